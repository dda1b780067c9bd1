-- Stand-in for the text-mining database of the TalteLor server (the MEDLINE index of the genes in
-- GO terms, its vocabulary, gene info, LocusLink-PubMed links) and for the cross-reference tables of
-- the public Ensembl Mart databases ensembl_mart_22_1 and ensembl_mart_19_3 that
-- taltelor.rmi.TalteLorImpl reads. The 31 seed genes (seed.gene, 05_seed.sql); organism `ll` (ids are
-- Entrez Gene ids); corpus `medline`, vocabulary `go`; weighting schemes `tfidf` and `idf` (one
-- blob column each). Blobs follow taltelor.util.TypedBlob: type byte 'I' or 'D', 32-bit count,
-- big-endian elements.
DROP DATABASE IF EXISTS taltelor;
CREATE DATABASE taltelor;
USE taltelor;

CREATE TEMPORARY TABLE seed_genes (n INT PRIMARY KEY, grp VARCHAR(20), hugo VARCHAR(20),
	ensembl VARCHAR(20), entrez VARCHAR(20), refseq VARCHAR(20), swissprot VARCHAR(20),
	descr VARCHAR(100), term VARCHAR(100));
INSERT INTO seed_genes SELECT n, grp, hugo, ens, entrez, refseq, swissprot, description, term
	FROM seed.gene ORDER BY n;

-- Big-endian IEEE 754 bytes of a double >= 0 (the 'D' elements of a TypedBlob); dropped at the end.
CREATE FUNCTION be_exp(x DOUBLE) RETURNS INT DETERMINISTIC
RETURN FLOOR(LOG2(x)) - (x < POW(2, FLOOR(LOG2(x)))) + (x >= POW(2, FLOOR(LOG2(x)) + 1));
CREATE FUNCTION be_double(x DOUBLE) RETURNS VARBINARY(8) DETERMINISTIC
RETURN IF(x = 0, UNHEX('0000000000000000'), UNHEX(LPAD(HEX(((be_exp(x) + 1023) << 52)
	| CAST(ROUND((x / POW(2, be_exp(x)) - 1) * POW(2, 52)) AS UNSIGNED)), 16, '0')));
CREATE FUNCTION be_int(x INT) RETURNS VARBINARY(4) DETERMINISTIC
RETURN UNHEX(LPAD(HEX(x), 8, '0'));

-- The vocabulary: terms of all genes (owner '*'), of a group of related genes, of one gene.
CREATE TEMPORARY TABLE terms (word_id INT PRIMARY KEY, word_text VARCHAR(100), owner VARCHAR(20));
INSERT INTO terms VALUES (1,'protein binding','*'), (2,'cytoplasm','*'),
(3,'DNA repair','dnarepair'), (4,'response to DNA damage stimulus','dnarepair'),
(5,'cell cycle arrest','dnarepair'), (6,'regulation of cell cycle','dnarepair'),
(7,'insulin receptor signaling pathway','insulin'), (8,'glucose homeostasis','insulin'),
(9,'glucose metabolic process','insulin'), (10,'response to insulin stimulus','insulin'),
(11,'oxygen transport','globin'), (12,'oxygen binding','globin'),
(13,'heme binding','globin'), (14,'iron ion binding','globin');
INSERT INTO terms SELECT 14 + n, term, hugo FROM seed_genes;

CREATE TABLE dv_ll_medline_go (word_id INT PRIMARY KEY, word_text VARCHAR(255));
INSERT INTO dv_ll_medline_go SELECT word_id, word_text FROM terms;
CREATE TABLE dv_raw_medline_go (word_id INT PRIMARY KEY, word_text VARCHAR(255));
INSERT INTO dv_raw_medline_go SELECT word_id, word_text FROM terms;

CREATE TABLE loc2hugo (locuslink VARCHAR(20) PRIMARY KEY, hugo VARCHAR(20), KEY (hugo));
INSERT INTO loc2hugo SELECT entrez, hugo FROM seed_genes;

CREATE TABLE ll_info (ref VARCHAR(20) PRIMARY KEY, rifs TEXT, link VARCHAR(255));
INSERT INTO ll_info SELECT entrez, CONCAT(hugo, ' (', descr, '): ', term),
	CONCAT('https://www.ncbi.nlm.nih.gov/gene/', entrez) FROM seed_genes;

-- PubMed links: 1 to 3 papers of each gene alone, one review per group of related genes, and one
-- generic paper that cites every gene (what id2pmid's max leaves out).
CREATE TABLE loc2pmid (locusid VARCHAR(20), pmid VARCHAR(20), KEY (locusid), KEY (pmid));
INSERT INTO loc2pmid SELECT g.entrez, 10000000 + 10 * g.n + s.seq FROM seed_genes g
	JOIN seq_1_to_3 s ON s.seq <= 1 + g.n % 3;
INSERT INTO loc2pmid SELECT entrez, CASE grp WHEN 'dnarepair' THEN 20000001
	WHEN 'insulin' THEN 20000002 ELSE 20000003 END FROM seed_genes WHERE grp <> 'other';
INSERT INTO loc2pmid SELECT entrez, 19000000 FROM seed_genes;
CREATE TABLE ll_refcounts (pmid VARCHAR(20) PRIMARY KEY, count INT);
INSERT INTO ll_refcounts SELECT pmid, COUNT(*) FROM loc2pmid GROUP BY pmid;

-- Term frequencies: a gene has the terms of all genes, of its group and its own; a paper has the
-- terms that all the genes it cites have.
CREATE TEMPORARY TABLE gene_tf (ref VARCHAR(20), word_id INT, tf INT);
INSERT INTO gene_tf SELECT g.entrez, t.word_id, 1 + (g.entrez + t.word_id) % 4
	FROM seed_genes g JOIN terms t ON t.owner IN ('*', g.grp, g.hugo);
CREATE TEMPORARY TABLE doc_tf (ref VARCHAR(20), word_id INT, tf INT);
INSERT INTO doc_tf SELECT l.pmid, f.word_id, 1 + (l.pmid + f.word_id) % 3
	FROM loc2pmid l JOIN gene_tf f ON f.ref = l.locusid JOIN ll_refcounts r ON r.pmid = l.pmid
	GROUP BY l.pmid, f.word_id, r.count HAVING COUNT(*) = r.count;

-- Index tables: ref, word_ids and one weight blob per scheme: idf = ln(1 + N / df), tfidf = tf * idf.
SET @genes = (SELECT COUNT(*) FROM seed_genes), @docs = (SELECT COUNT(*) FROM ll_refcounts);
CREATE TEMPORARY TABLE gene_idf AS SELECT word_id, COUNT(*) df, 0E0 idf FROM gene_tf GROUP BY word_id;
UPDATE gene_idf SET idf = LN(1 + @genes / df);
CREATE TEMPORARY TABLE doc_idf AS SELECT word_id, COUNT(*) df, 0E0 idf FROM doc_tf GROUP BY word_id;
UPDATE doc_idf SET idf = LN(1 + @docs / df);
CREATE TABLE ix_ll_medline_go (ref VARCHAR(20) PRIMARY KEY, word_ids BLOB, tfidf BLOB, idf BLOB);
INSERT INTO ix_ll_medline_go SELECT f.ref,
	CONCAT('I', be_int(COUNT(*)), GROUP_CONCAT(be_int(f.word_id) ORDER BY f.word_id SEPARATOR '')),
	CONCAT('D', be_int(COUNT(*)), GROUP_CONCAT(be_double(f.tf * d.idf) ORDER BY f.word_id SEPARATOR '')),
	CONCAT('D', be_int(COUNT(*)), GROUP_CONCAT(be_double(d.idf) ORDER BY f.word_id SEPARATOR ''))
	FROM gene_tf f JOIN gene_idf d ON d.word_id = f.word_id GROUP BY f.ref;
CREATE TABLE ix_raw_medline_go LIKE ix_ll_medline_go;
INSERT INTO ix_raw_medline_go SELECT f.ref,
	CONCAT('I', be_int(COUNT(*)), GROUP_CONCAT(be_int(f.word_id) ORDER BY f.word_id SEPARATOR '')),
	CONCAT('D', be_int(COUNT(*)), GROUP_CONCAT(be_double(f.tf * d.idf) ORDER BY f.word_id SEPARATOR '')),
	CONCAT('D', be_int(COUNT(*)), GROUP_CONCAT(be_double(d.idf) ORDER BY f.word_id SEPARATOR ''))
	FROM doc_tf f JOIN doc_idf d ON d.word_id = f.word_id GROUP BY f.ref;

-- Info of the papers (pmid input reads organism `ml`).
CREATE TABLE ml_info (ref VARCHAR(20) PRIMARY KEY, rifs TEXT, link VARCHAR(255));
INSERT INTO ml_info SELECT l.pmid, CONCAT('Paper on ', GROUP_CONCAT(g.hugo ORDER BY g.n SEPARATOR ', ')),
	CONCAT('https://pubmed.ncbi.nlm.nih.gov/', l.pmid, '/')
	FROM loc2pmid l JOIN seed_genes g ON g.entrez = l.locusid GROUP BY l.pmid;

-- ==== BEGIN ensembl_mart_22_1 / ensembl_mart_19_3, TalteLor part: the cross-reference tables
-- <organism>_gene_ensembl__xref_<idtype>__dm that TalteLorImpl.id2ensembl (22_1) and
-- ensembl2id (19_3) query, for organism `ll` and id types locuslink, refseq, swissprot.
DROP DATABASE IF EXISTS ensembl_mart_22_1;
CREATE DATABASE ensembl_mart_22_1;
CREATE TABLE ensembl_mart_22_1.ll_gene_ensembl__xref_locuslink__dm (gene_stable_id VARCHAR(40),
	dbprimary_id VARCHAR(40), KEY (gene_stable_id), KEY (dbprimary_id));
CREATE TABLE ensembl_mart_22_1.ll_gene_ensembl__xref_refseq__dm
	LIKE ensembl_mart_22_1.ll_gene_ensembl__xref_locuslink__dm;
CREATE TABLE ensembl_mart_22_1.ll_gene_ensembl__xref_swissprot__dm
	LIKE ensembl_mart_22_1.ll_gene_ensembl__xref_locuslink__dm;
INSERT INTO ensembl_mart_22_1.ll_gene_ensembl__xref_locuslink__dm SELECT ensembl, entrez FROM seed_genes;
INSERT INTO ensembl_mart_22_1.ll_gene_ensembl__xref_refseq__dm SELECT ensembl, refseq FROM seed_genes;
INSERT INTO ensembl_mart_22_1.ll_gene_ensembl__xref_swissprot__dm SELECT ensembl, swissprot FROM seed_genes;

DROP DATABASE IF EXISTS ensembl_mart_19_3;
CREATE DATABASE ensembl_mart_19_3;
CREATE TABLE ensembl_mart_19_3.ll_gene_ensembl__xref_locuslink__dm
	AS SELECT * FROM ensembl_mart_22_1.ll_gene_ensembl__xref_locuslink__dm;
CREATE TABLE ensembl_mart_19_3.ll_gene_ensembl__xref_refseq__dm
	AS SELECT * FROM ensembl_mart_22_1.ll_gene_ensembl__xref_refseq__dm;
CREATE TABLE ensembl_mart_19_3.ll_gene_ensembl__xref_swissprot__dm
	AS SELECT * FROM ensembl_mart_22_1.ll_gene_ensembl__xref_swissprot__dm;
-- id2pmid converts to the id type spelt "LocusLink"; table names are case-sensitive here.
CREATE VIEW ensembl_mart_19_3.ll_gene_ensembl__xref_LocusLink__dm
	AS SELECT * FROM ensembl_mart_19_3.ll_gene_ensembl__xref_locuslink__dm;
-- ==== END ensembl_mart_22_1 / ensembl_mart_19_3, TalteLor part

DROP FUNCTION be_double;
DROP FUNCTION be_exp;
DROP FUNCTION be_int;
