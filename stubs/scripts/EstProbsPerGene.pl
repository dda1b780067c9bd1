#!/usr/bin/perl
# Stand-in for the outside script EstProbsPerGene.pl that solrario.SolraRioImpl execs:
#   EstProbsPerGene.pl -s SPECIES -t THRESHOLD -f LISTFILE
# prints the over-represented EST libraries of the listed genes (Ensembl ids) against all genes of the seed
# table annotation.est, one tab-separated row per term without a description (see SeedDb::enrichment).
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use SeedDb;

SeedDb::enrichment('est', 'ens', 0, @ARGV);
