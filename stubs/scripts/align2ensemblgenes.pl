#!/usr/bin/perl
# Stand-in for the outside script align2ensemblgenes.pl that garvono.GarvoNoImpl execs:
#   align2ensemblgenes.pl ENSG1 ENSG2
# aligns the sequences of the two genes in the core database (CORE_DB in the environment, default
# homo_sapiens_core) with blastn of ncbi-blast+ and prints its 12-column tabular hits (E-value in
# column 11); nothing when a gene is missing or the sequences are unrelated.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use SeedDb;
use File::Temp qw(tempdir);

exit 0 unless @ARGV >= 2;
my %seq = SeedDb::sequences($ENV{CORE_DB});
my $tmp = tempdir(CLEANUP => 1);
exit 0 unless SeedDb::fasta("$tmp/1.fa", \%seq, $ARGV[0]) && SeedDb::fasta("$tmp/2.fa", \%seq, $ARGV[1]);
system('blastn', '-task', 'blastn', '-query', "$tmp/1.fa", '-subject', "$tmp/2.fa",
	'-evalue', $SeedDb::EVALUE, '-outfmt', '6');
