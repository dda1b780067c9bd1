-- Stand-in for the Ensembl Mart (release 41 layout, human only) that selbeto loads genes from
-- (MART_URL), and for the `selbeto` database with the disease probabilities of genes (DP_DB_URL).
-- The genes and their HUGO, Entrez, RefSeq and SwissProt ids are the real ones of the shared seed
-- list; chromosome positions, UniGene clusters and probabilities are made up.
DROP DATABASE IF EXISTS ensembl_mart_41;
CREATE DATABASE ensembl_mart_41;
USE ensembl_mart_41;

CREATE TEMPORARY TABLE seed (n INT, ens VARCHAR(20), hugo VARCHAR(20), entrez VARCHAR(20),
  refseq VARCHAR(20), swissprot VARCHAR(20), chr VARCHAR(5), description VARCHAR(100), grp VARCHAR(20));
INSERT INTO seed SELECT n, ens, hugo, entrez, refseq, swissprot, chr, description, grp FROM seed.gene ORDER BY n;

CREATE TABLE hsapiens_gene_ensembl__gene__main (gene_stable_id VARCHAR(20) PRIMARY KEY,
  display_id VARCHAR(40), description VARCHAR(255), chr_name VARCHAR(10), gene_chrom_start INT,
  gene_chrom_end INT, KEY (chr_name, gene_chrom_start));
INSERT INTO hsapiens_gene_ensembl__gene__main
  SELECT ens, hugo, description, chr, 1000000 * n, 1000000 * n + 20000 + 1000 * n FROM seed;

CREATE TABLE hsapiens_gene_ensembl__xref_hugo__dm (gene_stable_id VARCHAR(20), dbprimary_id VARCHAR(40), KEY (gene_stable_id), KEY (dbprimary_id));
CREATE TABLE hsapiens_gene_ensembl__xref_entrezgene__dm LIKE hsapiens_gene_ensembl__xref_hugo__dm;
CREATE TABLE hsapiens_gene_ensembl__xref_refseq__dm LIKE hsapiens_gene_ensembl__xref_hugo__dm;
CREATE TABLE hsapiens_gene_ensembl__xref_swissprot__dm LIKE hsapiens_gene_ensembl__xref_hugo__dm;
CREATE TABLE hsapiens_gene_ensembl__xref_unigene__dm LIKE hsapiens_gene_ensembl__xref_hugo__dm;
INSERT INTO hsapiens_gene_ensembl__xref_hugo__dm SELECT ens, hugo FROM seed;
INSERT INTO hsapiens_gene_ensembl__xref_entrezgene__dm SELECT ens, entrez FROM seed;
INSERT INTO hsapiens_gene_ensembl__xref_refseq__dm SELECT ens, refseq FROM seed;
INSERT INTO hsapiens_gene_ensembl__xref_swissprot__dm SELECT ens, swissprot FROM seed;
INSERT INTO hsapiens_gene_ensembl__xref_unigene__dm SELECT ens, CONCAT('Hs.', 500000 + 37 * n) FROM seed;

DROP DATABASE IF EXISTS selbeto;
CREATE DATABASE selbeto;
CREATE TABLE selbeto.disease_probs (ens VARCHAR(20) PRIMARY KEY, prob DOUBLE);
-- the related genes are more likely disease genes than the others
INSERT INTO selbeto.disease_probs
  SELECT ens, IF(grp = 'other', 0.1, 0.5) + ROUND(0.01 * (n % 10), 2) FROM seed;
