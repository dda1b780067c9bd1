#!/usr/bin/perl
# Stand-in for the outside script IprProbsPerGene.pl that ipr.IprImpl execs:
#   IprProbsPerGene.pl -s SPECIES -t THRESHOLD -f LISTFILE
# prints the over-represented InterPro domains of the listed genes (Ensembl ids) against all genes of the seed
# table annotation.interpro, one tab-separated row per term (see SeedDb::enrichment).
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use SeedDb;

SeedDb::enrichment('interpro', 'ens', 1, @ARGV);
