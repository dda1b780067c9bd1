-- Stand-in for the public Ensembl Mart releases the command-line programs read
-- (selbeto.Misc, selbeto.Validation*, selbeto.util.Tests) and for the su_atlas expression
-- profiles of selbeto.RandomProfiles. Owns ensembl_mart_25_1, ensembl_mart_28_1 and
-- ensembl_mart_30; adds only its own tables to ensembl_mart_22_1 (whose xref tables come from
-- 30_taltelor.sql) and to the selbeto database.
-- Each gene table holds the 31 genes of the shared seed list plus generated genes
-- (ENSG9..., known to the main Mart by their Ensembl id alone), so that it has the gene count the code expects:
-- 22287 in release 22_1 (Misc.randomSet), 22216 in 28_1 (Validation.randomSet).

-- Release 22_1: the database and its xref tables belong to 30_taltelor.sql.
CREATE DATABASE IF NOT EXISTS ensembl_mart_22_1;
USE ensembl_mart_22_1;

CREATE TEMPORARY TABLE seed_gene (grp VARCHAR(20), ens VARCHAR(40), chr VARCHAR(5), start INT);
INSERT INTO seed_gene SELECT grp, ens, chr, chr_start FROM seed.gene ORDER BY n;

DROP TABLE IF EXISTS ensembl_mart_22_1.hsapiens_gene_ensembl__gene__main;
CREATE TABLE ensembl_mart_22_1.hsapiens_gene_ensembl__gene__main (
	gene_stable_id VARCHAR(40) NOT NULL,
	chr_name VARCHAR(40),
	gene_chrom_start INT,
	KEY (gene_stable_id),
	KEY (chr_name, gene_chrom_start)
);
INSERT INTO ensembl_mart_22_1.hsapiens_gene_ensembl__gene__main
	SELECT ens, chr, start FROM seed_gene;
-- generated genes spread over chromosomes 1-22, X and Y
INSERT INTO ensembl_mart_22_1.hsapiens_gene_ensembl__gene__main
	SELECT CONCAT('ENSG9', LPAD(seq, 10, '0')),
		CASE seq % 24 WHEN 22 THEN 'X' WHEN 23 THEN 'Y' ELSE seq % 24 + 1 END,
		(seq DIV 24) * 150000 + (seq * 7919) % 100000
	FROM seq_1_to_22256;

-- The Mart of MART_URL (10_mart.sql) knows the generated genes too: the random sets of
-- Misc and Validation take their ids from it, with no other identifiers.
DELETE FROM ensembl_mart_41.hsapiens_gene_ensembl__gene__main WHERE gene_stable_id LIKE 'ENSG9%';
INSERT INTO ensembl_mart_41.hsapiens_gene_ensembl__gene__main (gene_stable_id, chr_name, gene_chrom_start)
	SELECT gene_stable_id, chr_name, gene_chrom_start FROM ensembl_mart_22_1.hsapiens_gene_ensembl__gene__main
	WHERE gene_stable_id LIKE 'ENSG9%';

-- Release 28_1 (Validation, ValidationBert)
DROP DATABASE IF EXISTS ensembl_mart_28_1;
CREATE DATABASE ensembl_mart_28_1;
CREATE TABLE ensembl_mart_28_1.hsapiens_gene_ensembl__gene__main
	LIKE ensembl_mart_22_1.hsapiens_gene_ensembl__gene__main;
INSERT INTO ensembl_mart_28_1.hsapiens_gene_ensembl__gene__main
	SELECT * FROM ensembl_mart_22_1.hsapiens_gene_ensembl__gene__main
	WHERE gene_stable_id < CONCAT('ENSG9', LPAD(22186, 10, '0'));

-- Release 25_1 (ValidationStein's genes around ENSG00000134242, PTPN22 on chromosome 1)
DROP DATABASE IF EXISTS ensembl_mart_25_1;
CREATE DATABASE ensembl_mart_25_1;
CREATE TABLE ensembl_mart_25_1.hsapiens_gene_ensembl__gene__main
	LIKE ensembl_mart_22_1.hsapiens_gene_ensembl__gene__main;
INSERT INTO ensembl_mart_25_1.hsapiens_gene_ensembl__gene__main
	SELECT * FROM ensembl_mart_28_1.hsapiens_gene_ensembl__gene__main;
INSERT INTO ensembl_mart_25_1.hsapiens_gene_ensembl__gene__main
	VALUES ('ENSG00000134242', '1', 113813811);

-- Release 30: selbeto.util.Tests only connects to it.
DROP DATABASE IF EXISTS ensembl_mart_30;
CREATE DATABASE ensembl_mart_30;

-- Expression profiles over 79 tissues (RandomProfiles); related genes share a pattern.
CREATE DATABASE IF NOT EXISTS selbeto;
DROP TABLE IF EXISTS selbeto.su_atlas;
CREATE TABLE selbeto.su_atlas (
	ensembl VARCHAR(40) NOT NULL,
	tissue INT NOT NULL,
	value DOUBLE,
	PRIMARY KEY (ensembl, tissue)
);
INSERT INTO selbeto.su_atlas
	SELECT ens, seq, ROUND(CRC32(CONCAT(IF(grp = 'other', ens, grp), seq)) % 1000 / 100
		+ CRC32(CONCAT(ens, seq)) % 300 / 100, 2)
	FROM seed_gene, seq_1_to_79;

DROP TEMPORARY TABLE seed_gene;
