#!/usr/bin/perl
# Stand-in for the outside script getRegionsFromDb.pl that crm.CrmImpl execs:
#   getRegionsFromDb.pl -f LISTFILE -g OUT.gff
# writes the regulatory regions of the listed Ensembl genes, from homo_sapiens_core (CORE_DB in the
# environment), with the motif sites in them as GFF (sequence name = region; feature "region" for
# the region itself, the motif name for a site; attribute gene_id) and prints the number of
# regions, 0 for none.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use SeedDb;

my $o = SeedDb::options(@ARGV);
die "usage: getRegionsFromDb.pl -f LISTFILE -g OUT.gff\n" unless defined $o->{f} && defined $o->{g};
my $db = $ENV{CORE_DB} || 'homo_sapiens_core';
my (%regions, %sites);
push @{$regions{$_->[1]}}, $_ for SeedDb::rows($db, 'select region_id, stable_id, seq_region_start, seq_region_end from regulatory_region order by region_id');
push @{$sites{$_->[0]}}, $_ for SeedDb::rows($db, 'select region_id, motif, seq_start, seq_end, score, strand from motif_site order by region_id, seq_start');
open(my $gff, '>', $o->{g}) or die "cannot write $o->{g}\n";
my $n = 0;
for my $gene (SeedDb::list($o->{f})) {
	for my $r (@{$regions{$gene} || []}) {
		my ($region, undef, $start, $end) = @$r;
		print $gff join("\t", $region, 'seed', 'region', $start, $end, '.', '+', '.', "gene_id=$gene"), "\n";
		for my $s (@{$sites{$region} || []}) {
			print $gff join("\t", $region, 'seed', @$s[1 .. 5], '.', "gene_id=$gene"), "\n";
		}
		$n++;
	}
}
close($gff);
print "$n\n";
