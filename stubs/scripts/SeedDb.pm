# Shared part of the stand-ins in this folder for the outside scripts that the RMI servers exec
# (GOprobsPerGene.pl, IprProbsPerGene.pl, KeggProbsPerGene.pl, EstProbsPerGene.pl,
# makeBlastDbFromEnsemblGenes.pl, BlastEnsemblGenesLocal.pl, align2ensemblgenes.pl,
# getRegionsFromDb.pl): reads the seed (stubs/db/20_annotation.sql) with the mysql command-line
# client. Settings (environment): MYSQL_HOST (127.0.0.1), MYSQL_PORT (3306), MYSQL_USER and
# MYSQL_PASSWORD (selbeto).
package SeedDb;
use strict;
use warnings;
use POSIX qw(lgamma);

# The rows of a query without values (the tables are small: the scripts filter in Perl).
sub rows {
	my ($db, $sql) = @_;
	local $ENV{MYSQL_PWD} = defined $ENV{MYSQL_PASSWORD} ? $ENV{MYSQL_PASSWORD} : 'selbeto';
	open(my $fh, '-|', 'mysql', '-h', $ENV{MYSQL_HOST} || '127.0.0.1', '-P', $ENV{MYSQL_PORT} || 3306,
		'-u', $ENV{MYSQL_USER} || 'selbeto', '-N', '-B', $db, '-e', $sql) or die "mysql: $!\n";
	my @rows = map { chomp; [split /\t/, $_, -1] } <$fh>;
	close($fh) or die "mysql could not read $db\n";
	return @rows;
}

# Options "-x VALUE" into a hash; anything else is left out.
sub options {
	my %o;
	while (@_) {
		my $a = shift;
		$o{$1} = shift if $a =~ /^-(\w)$/ && @_;
	}
	return \%o;
}

# The ids of a list file, one per line, in their order, without repeats.
sub list {
	my ($file) = @_;
	open(my $fh, '<', $file) or die "cannot read the list $file\n";
	my (%seen, @ids);
	while (<$fh>) {
		s/^\s+|\s+$//g;
		push @ids, $_ if length && !$seen{$_}++;
	}
	return @ids;
}

# Ensembl gene id => sequence, from the core database that a JDBC URL (or a plain name) names.
sub sequences {
	my ($core) = @_;
	my $db = defined $core && $core =~ m{([\w]+)(\?.*)?$} ? $1 : 'homo_sapiens_core';
	return map { $_->[0] => $_->[1] } rows($db, 'select stable_id, sequence from gene');
}

# Writes the sequences of the given ids (those the seed has) as FASTA; returns how many.
sub fasta {
	my ($file, $seq, @ids) = @_;
	open(my $fh, '>', $file) or die "cannot write $file\n";
	my $n = 0;
	for my $id (@ids) {
		next unless $seq->{$id};
		print $fh ">$id\n$seq->{$id}\n";
		$n++;
	}
	close($fh);
	return $n;
}

# Hits of BLAST weaker than this E-value are left out (the seed's unrelated sequences are random).
our $EVALUE = '0.01';

sub logc { my ($n, $k) = @_; return lgamma($n + 1) - lgamma($k + 1) - lgamma($n - $k + 1); }

# P(X >= k) for X hypergeometric: n drawn from N of which K are marked.
sub upper_tail {
	my ($N, $K, $n, $k) = @_;
	my $p = 0;
	for my $x ($k .. ($K < $n ? $K : $n)) {
		next if $n - $x > $N - $K;
		$p += exp(logc($K, $x) + logc($N - $K, $n - $x) - logc($N, $n));
	}
	return $p > 1 ? 1 : $p;
}

# The *ProbsPerGene.pl scripts: -t THRESHOLD -f LISTFILE (and -s SPECIES, which the seed, holding
# only human genes, does not need). For every term that a listed gene has, over-representation among
# the listed genes that the table annotates against all genes it annotates: one tab-separated row
# "term, description (when $desc), listed genes with it, their fraction, hypergeometric p-value,
# Bonferroni-corrected p-value" by p-value, leaving out rows corrected above the threshold.
sub enrichment {
	my ($table, $idcol, $desc, @args) = @_;
	my $o = options(@args);
	my $threshold = defined $o->{t} ? $o->{t} : 1;
	my (%terms, %with, %description);
	for my $r (rows('annotation', "select $idcol, term" . ($desc ? ', description' : '') . " from $table")) {
		my ($id, $term, $d) = @$r;
		push @{$terms{$id}}, $term;
		$with{$term}++;
		$description{$term} = $d;
	}
	my @listed = grep { $terms{$_} } list($o->{f});
	return unless @listed;
	my %k;
	$k{$_}++ for map { @{$terms{$_}} } @listed;
	my ($N, $n, $m) = (scalar(keys %terms), scalar(@listed), scalar(keys %k));
	my %p = map { $_ => upper_tail($N, $with{$_}, $n, $k{$_}) } keys %k;
	for my $term (sort { $p{$a} <=> $p{$b} || $a cmp $b } keys %k) {
		my $corrected = $p{$term} * $m > 1 ? 1 : $p{$term} * $m;
		next if $corrected > $threshold;
		print join("\t", $term, ($desc ? $description{$term} : ()), $k{$term}, sprintf('%.3g', $k{$term} / $n),
			sprintf('%.3g', $p{$term}), sprintf('%.3g', $corrected)), "\n";
	}
}

1;
