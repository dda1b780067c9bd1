#!/usr/bin/perl
# Stand-in for the outside script GOprobsPerGene.pl that go4g.GO4GImpl execs:
#   GOprobsPerGene.pl -s SPECIES -t THRESHOLD -f LISTFILE
# prints the over-represented GO terms of the listed genes (ens ids) against all genes of the seed
# table annotation.go, one tab-separated row per term (see SeedDb::enrichment).
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use SeedDb;

SeedDb::enrichment('go', 'ens', 1, @ARGV);
