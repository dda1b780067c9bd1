#!/usr/bin/perl
# Stand-in for the outside script KeggProbsPerGene.pl that kegg.KeggImpl execs:
#   KeggProbsPerGene.pl -t THRESHOLD -f LISTFILE
# prints the over-represented KEGG pathways of the listed genes (Entrez Gene ids) against all genes of the seed
# table annotation.kegg, one tab-separated row per term (see SeedDb::enrichment).
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use SeedDb;

SeedDb::enrichment('kegg', 'entrez', 1, @ARGV);
