-- Stand-in for the outside annotation databases and the Ensembl human core database that the RMI
-- servers' scripts (stubs/scripts/) read and that conf/selbeto.conf's GO/INTERPRO/KEGG/EST selects
-- read on the client side, for the 31 seed genes (seed.gene, 05_seed.sql):
--   annotation: go, interpro, kegg (by Entrez Gene id), est (EST libraries), one row per gene and term;
--   homo_sapiens_core: gene (Ensembl id, symbol, Entrez id, group, a short made-up DNA sequence),
--     regulatory_region (one upstream region per gene; TTN and LEP have none) and motif_site.
-- The groups dnarepair, insulin and globin share terms and a module of five motif sites within
-- 130 bp; the globins' sequences descend from one ancestor; all other sequences are unrelated.
-- Everything else is generated from the gene number n and the place k of a gene in its group.
DROP DATABASE IF EXISTS annotation;
DROP DATABASE IF EXISTS homo_sapiens_core;
CREATE DATABASE annotation;
CREATE DATABASE homo_sapiens_core;
USE homo_sapiens_core;
SET SESSION group_concat_max_len = 100000;

CREATE TABLE gene (n INT PRIMARY KEY, stable_id VARCHAR(20) NOT NULL UNIQUE, hugo VARCHAR(20), entrez VARCHAR(20),
	grp VARCHAR(12), k INT, sequence TEXT);
INSERT INTO gene (n, grp, hugo, stable_id, entrez) SELECT n, grp, hugo, ens, entrez FROM seed.gene ORDER BY n;
UPDATE gene g SET k = n - (SELECT MIN(n) FROM (SELECT * FROM gene) h WHERE h.grp = g.grp);

-- 300 bases per gene, from MD5 of the gene id; a globin takes each base from the shared ancestor
-- unless a hex digit of its own hash is below 1 + k DIV 2 (about 5 to 15 % of the bases change).
UPDATE gene g SET sequence = (SELECT GROUP_CONCAT(SUBSTR('ACGT', 1 + CONV(SUBSTR(MD5(CONCAT(
		IF(g.grp = 'globin' AND CONV(SUBSTR(MD5(CONCAT(g.stable_id, '/', s.seq DIV 32)), s.seq % 32 + 1, 1), 16, 10) >= 1 + g.k DIV 2,
			'globin', g.stable_id), '-', s.seq DIV 32)), s.seq % 32 + 1, 1), 16, 10) % 4, 1) ORDER BY s.seq SEPARATOR '')
	FROM seq_0_to_299 s);

-- Motifs: five per related group (place j of the module), eight background motifs (grp bg).
CREATE TEMPORARY TABLE motif (grp VARCHAR(12), j INT, name VARCHAR(20));
INSERT INTO motif VALUES ('dnarepair',0,'P53_01'), ('dnarepair',1,'E2F_01'), ('dnarepair',2,'NFY_01'),
('dnarepair',3,'SP1_01'), ('dnarepair',4,'CREB_01'), ('insulin',0,'PDX1_01'), ('insulin',1,'HNF1_01'),
('insulin',2,'FOXO1_01'), ('insulin',3,'PPARG_01'), ('insulin',4,'CEBPA_01'), ('globin',0,'GATA1_01'),
('globin',1,'KLF1_01'), ('globin',2,'NFE2_01'), ('globin',3,'TAL1_01'), ('globin',4,'RUNX1_01'),
('bg',0,'AP1_01'), ('bg',1,'MYB_01'), ('bg',2,'OCT1_01'), ('bg',3,'ETS1_01'), ('bg',4,'STAT3_01'),
('bg',5,'NFKB_01'), ('bg',6,'SRF_01'), ('bg',7,'MEF2_01');

CREATE TABLE regulatory_region (region_id VARCHAR(30) PRIMARY KEY, stable_id VARCHAR(20) NOT NULL,
	seq_region_start INT, seq_region_end INT, INDEX (stable_id));
INSERT INTO regulatory_region SELECT CONCAT(stable_id, '_up'), stable_id, 1, 1000 FROM gene WHERE hugo NOT IN ('TTN', 'LEP');

CREATE TABLE motif_site (region_id VARCHAR(30) NOT NULL, motif VARCHAR(20), seq_start INT, seq_end INT,
	score DOUBLE, strand CHAR(1), INDEX (region_id));
-- a related gene: its group's module, the five sites 30 bp apart in a gene-dependent order
INSERT INTO motif_site SELECT CONCAT(g.stable_id, '_up'), m.name, 100 + 30 * ((m.j + g.k) % 5), 109 + 30 * ((m.j + g.k) % 5),
	0.80 + ((g.n + m.j) % 4) * 0.05, IF((g.n + m.j) % 2 = 0, '+', '-')
	FROM gene g JOIN motif m ON m.grp = g.grp;
-- an unrelated gene with a region: one site of some group's motif
INSERT INTO motif_site SELECT CONCAT(g.stable_id, '_up'), m.name, 100, 109, 0.85, '+'
	FROM gene g JOIN motif m ON m.grp <> 'bg' AND g.n % 15 = 5 * (m.grp = 'insulin') + 10 * (m.grp = 'globin') + m.j
	WHERE g.grp = 'other' AND g.hugo NOT IN ('TTN', 'LEP');
-- every region: two background sites, 300 bp apart and far from the module
INSERT INTO motif_site SELECT CONCAT(g.stable_id, '_up'), m.name, 500 + 300 * s.seq, 509 + 300 * s.seq, 0.75, '+'
	FROM gene g JOIN seq_0_to_1 s JOIN motif m ON m.grp = 'bg' AND m.j = (g.n * 3 + s.seq * 5) % 8
	WHERE g.hugo NOT IN ('TTN', 'LEP');

-- Terms: a group's terms go to the members whose k % m = r, group all to every gene, group other
-- to the unrelated genes by k % m = r.
CREATE TEMPORARY TABLE term (src VARCHAR(8), grp VARCHAR(12), m INT, r INT, term VARCHAR(30), description VARCHAR(100));
INSERT INTO term VALUES
('go','dnarepair',1,0,'GO:0006281','DNA repair'), ('go','dnarepair',1,0,'GO:0006974','cellular response to DNA damage stimulus'),
('go','dnarepair',2,0,'GO:0000077','DNA damage checkpoint'), ('go','insulin',1,0,'GO:0008286','insulin receptor signaling pathway'),
('go','insulin',1,0,'GO:0042593','glucose homeostasis'), ('go','globin',1,0,'GO:0015671','oxygen transport'),
('go','globin',1,0,'GO:0005344','oxygen carrier activity'), ('go','globin',2,1,'GO:0020037','heme binding'),
('go','all',1,0,'GO:0005515','protein binding'), ('go','other',3,0,'GO:0007155','cell adhesion'),
('go','other',3,0,'GO:0006955','immune response'), ('go','other',3,1,'GO:0007165','signal transduction'),
('go','other',3,1,'GO:0008283','cell population proliferation'), ('go','other',3,2,'GO:0006629','lipid metabolic process'),
('go','other',3,2,'GO:0006811','ion transport'),
('ipr','dnarepair',1,0,'IPR036420','BRCT domain superfamily'), ('ipr','dnarepair',1,0,'IPR008967','p53-like transcription factor, DNA-binding'),
('ipr','insulin',1,0,'IPR016179','Insulin-like'), ('ipr','insulin',1,0,'IPR000719','Protein kinase domain'),
('ipr','globin',1,0,'IPR000971','Globin'), ('ipr','globin',1,0,'IPR009050','Globin-like superfamily'),
('ipr','all',1,0,'IPR036388','Winged helix-like DNA-binding domain superfamily'), ('ipr','other',3,0,'IPR000742','EGF-like domain'),
('ipr','other',3,0,'IPR003961','Fibronectin type III'), ('ipr','other',3,1,'IPR007110','Immunoglobulin-like domain'),
('ipr','other',3,1,'IPR001806','Small GTPase'), ('ipr','other',3,2,'IPR011992','EF-hand domain pair'),
('ipr','other',3,2,'IPR000276','G protein-coupled receptor, rhodopsin-like'),
('kegg','dnarepair',1,0,'hsa04115','p53 signaling pathway'), ('kegg','dnarepair',2,0,'hsa03440','Homologous recombination'),
('kegg','insulin',1,0,'hsa04910','Insulin signaling pathway'), ('kegg','insulin',1,0,'hsa04930','Type II diabetes mellitus'),
('kegg','globin',1,0,'hsa05144','Malaria'), ('kegg','all',1,0,'hsa01100','Metabolic pathways'),
('kegg','other',3,0,'hsa04010','MAPK signaling pathway'), ('kegg','other',3,0,'hsa04060','Cytokine-cytokine receptor interaction'),
('kegg','other',3,1,'hsa04810','Regulation of actin cytoskeleton'), ('kegg','other',3,1,'hsa04151','PI3K-Akt signaling pathway'),
('kegg','other',3,2,'hsa05200','Pathways in cancer'), ('kegg','other',3,2,'hsa04370','VEGF signaling pathway'),
('est','dnarepair',1,0,'lymphoblast, proliferating',NULL), ('est','dnarepair',1,0,'thymus',NULL),
('est','insulin',1,0,'pancreatic islet',NULL), ('est','insulin',1,0,'adipose tissue',NULL),
('est','globin',1,0,'bone marrow',NULL), ('est','globin',1,0,'reticulocyte',NULL), ('est','all',1,0,'pooled tissues',NULL),
('est','other',3,0,'liver',NULL), ('est','other',3,0,'brain',NULL), ('est','other',3,1,'skeletal muscle',NULL),
('est','other',3,1,'lung',NULL), ('est','other',3,2,'kidney',NULL), ('est','other',3,2,'placenta',NULL);

USE annotation;
CREATE TABLE go (ens VARCHAR(20) NOT NULL, term VARCHAR(30) NOT NULL, description VARCHAR(100), INDEX (ens));
CREATE TABLE interpro LIKE go;
CREATE TABLE kegg (entrez VARCHAR(20) NOT NULL, term VARCHAR(30) NOT NULL, description VARCHAR(100), INDEX (entrez));
CREATE TABLE est (ens VARCHAR(20) NOT NULL, term VARCHAR(30) NOT NULL, INDEX (ens));
INSERT INTO go SELECT g.stable_id, t.term, t.description FROM homo_sapiens_core.gene g
	JOIN homo_sapiens_core.term t ON t.src = 'go' AND t.grp IN (g.grp, 'all') AND g.k % t.m = t.r ORDER BY g.n;
INSERT INTO interpro SELECT g.stable_id, t.term, t.description FROM homo_sapiens_core.gene g
	JOIN homo_sapiens_core.term t ON t.src = 'ipr' AND t.grp IN (g.grp, 'all') AND g.k % t.m = t.r ORDER BY g.n;
INSERT INTO kegg SELECT g.entrez, t.term, t.description FROM homo_sapiens_core.gene g
	JOIN homo_sapiens_core.term t ON t.src = 'kegg' AND t.grp IN (g.grp, 'all') AND g.k % t.m = t.r ORDER BY g.n;
INSERT INTO est SELECT g.stable_id, t.term FROM homo_sapiens_core.gene g
	JOIN homo_sapiens_core.term t ON t.src = 'est' AND t.grp IN (g.grp, 'all') AND g.k % t.m = t.r ORDER BY g.n;
