#!/usr/bin/perl
# Stand-in for the outside script makeBlastDbFromEnsemblGenes.pl that blast.BlastImpl execs:
#   makeBlastDbFromEnsemblGenes.pl -e CORE -g "ENSG...|ENSG..."
# makes a nucleotide BLAST database (makeblastdb of ncbi-blast+) of the sequences that the core
# database CORE (a JDBC URL or a database name) holds for the genes, in BLAST_DB_DIR (environment,
# default the system temp directory), and prints its path as the last line; nothing when the seed
# has none of the genes.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use SeedDb;
use File::Path qw(make_path);
use File::Spec;

my $o = SeedDb::options(@ARGV);
my %seq = SeedDb::sequences($o->{e});
my %seen;
my @ids = grep { !$seen{$_}++ } split /\|/, defined $o->{g} ? $o->{g} : '';
my $dir = $ENV{BLAST_DB_DIR} || File::Spec->tmpdir();
make_path($dir);
my $db = "$dir/ensgenes_" . time() . "_$$";
if (SeedDb::fasta("$db.fa", \%seq, @ids) == 0) {
	unlink "$db.fa";
	exit 0;
}
# makeblastdb's report goes to standard error: standard output carries only the path
open(my $out, '>&', \*STDOUT);
open(STDOUT, '>&', \*STDERR);
system('makeblastdb', '-in', "$db.fa", '-dbtype', 'nucl', '-out', $db) == 0 or die "makeblastdb failed\n";
open(STDOUT, '>&', $out);
print "$db\n";
