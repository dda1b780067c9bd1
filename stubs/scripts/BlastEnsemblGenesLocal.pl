#!/usr/bin/perl
# Stand-in for the outside script BlastEnsemblGenesLocal.pl that blast.BlastImpl execs:
#   BlastEnsemblGenesLocal.pl -e CORE -g ENSG... -d DBPATH
# BLASTs (blastn of ncbi-blast+) the sequence that the core database CORE holds for the gene against
# the database DBPATH made by makeBlastDbFromEnsemblGenes.pl and prints the best hit as one line
# "query hit evalue"; nothing when the gene, the database or a hit is missing.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use SeedDb;
use File::Temp qw(tempdir);

my $o = SeedDb::options(@ARGV);
my %seq = SeedDb::sequences($o->{e});
exit 0 unless defined $o->{g} && defined $o->{d} && -e "$o->{d}.nsq";
my $tmp = tempdir(CLEANUP => 1);
exit 0 unless SeedDb::fasta("$tmp/q.fa", \%seq, $o->{g});
open(my $b, '-|', 'blastn', '-task', 'blastn', '-query', "$tmp/q.fa", '-db', $o->{d},
	'-evalue', $SeedDb::EVALUE, '-outfmt', '6 qseqid sseqid evalue') or die "blastn: $!\n";
my @best;
while (<$b>) {
	chomp;
	my @f = split /\t/;
	@best = @f if !@best || $f[2] < $best[2];
}
close($b);
print "@best\n" if @best;
