-- Stand-in for the outside databases that the submodels read (database `submodels`): the
-- expression datasets (EXP_i_*), the dummy sources' ranks (DUMMY_i_*), the motif names and the
-- motif scores of gene regions (MOTIF_DB_*, MOTIF_28_DB_*), the BIND and DIP protein interactions
-- (bind_human, dip_human on DIP_DB_*) and the Ensembl Compara orthologs (COMPARA_URL,
-- AVAILABLE_ORTHOS). The genes and their ids are the real ones of the shared seed list; all values
-- are made up: each related group (1 dnarepair, 2 insulin, 3 globin) has its own expression
-- pattern, motifs, orthologs, interactions and good ranks, the unrelated genes (0) have not.
DROP DATABASE IF EXISTS submodels;
CREATE DATABASE submodels;
USE submodels;

CREATE TEMPORARY TABLE seed (n INT, ens VARCHAR(20), refseq VARCHAR(20), swissprot VARCHAR(20), g INT);
INSERT INTO seed SELECT n, ens, refseq, swissprot,
  CASE grp WHEN 'dnarepair' THEN 1 WHEN 'insulin' THEN 2 WHEN 'globin' THEN 3 ELSE 0 END
  FROM seed.gene ORDER BY n;

-- Deterministic noise in [0, 1].
CREATE FUNCTION noise(a DOUBLE) RETURNS DOUBLE DETERMINISTIC RETURN SIN(a * 12.9898) * 0.5 + 0.5;
-- Expression (log ratio) of gene n of group g in condition k (1..12) of dataset d: each group is
-- high in its own four conditions.
CREATE FUNCTION expr(g INT, n INT, k INT, d INT) RETURNS DOUBLE DETERMINISTIC
  RETURN ROUND(IF(g = 0, 3 * noise(n * 7 + k * 3 + d) - 1.5,
                  IF(CEIL(k / 4) = g, 2, -1) + noise(n * 5 + k * 11 + d) - 0.5), 3);

-- Expression datasets: exp_<name>(ens, c1..c12), the genes of the seed in all nine
CREATE TABLE exp_all (d INT, ens VARCHAR(20), c1 DOUBLE, c2 DOUBLE, c3 DOUBLE, c4 DOUBLE,
  c5 DOUBLE, c6 DOUBLE, c7 DOUBLE, c8 DOUBLE, c9 DOUBLE, c10 DOUBLE, c11 DOUBLE, c12 DOUBLE,
  KEY (d, ens));
INSERT INTO exp_all SELECT d.seq, s.ens, expr(g,n,1,d.seq), expr(g,n,2,d.seq), expr(g,n,3,d.seq),
  expr(g,n,4,d.seq), expr(g,n,5,d.seq), expr(g,n,6,d.seq), expr(g,n,7,d.seq), expr(g,n,8,d.seq),
  expr(g,n,9,d.seq), expr(g,n,10,d.seq), expr(g,n,11,d.seq), expr(g,n,12,d.seq)
  FROM seed s, seq_0_to_8 d;
CREATE TABLE exp_names (d INT, name VARCHAR(20));
INSERT INTO exp_names VALUES (0,'su_et_al'),(1,'son_et_al'),(2,'dataset_2'),(3,'dataset_3'),
  (4,'dataset_4'),(5,'dataset_5'),(6,'dataset_6'),(7,'dataset_7'),(8,'geo_atlas');
DELIMITER //
FOR e IN (SELECT d, name FROM exp_names) DO
  EXECUTE IMMEDIATE CONCAT('CREATE VIEW exp_', e.name, ' AS SELECT ens, c1, c2, c3, c4, c5, c6, ',
    'c7, c8, c9, c10, c11, c12 FROM exp_all WHERE d = ', e.d);
END FOR //
DELIMITER ;

-- Dummy sources: dummy_<name>(ens, score), a rank (1 best); related genes rank first.
-- ouzounis does not rank TTN.
CREATE TABLE dummy_prospectr (ens VARCHAR(20) PRIMARY KEY, score DOUBLE);
INSERT INTO dummy_prospectr SELECT ens, n FROM seed;
CREATE TABLE dummy_ouzounis (ens VARCHAR(20) PRIMARY KEY, score DOUBLE);
INSERT INTO dummy_ouzounis SELECT ens, IF(g = 0, 51 - n, 20 - n) FROM seed WHERE n <> 23;

-- Motifs: names, and per gene two regions of scores joined by ';' in the order of the names;
-- a group scores high on its own three motifs, every gene a little on the rest
CREATE TABLE motif_names (id INT PRIMARY KEY, name VARCHAR(20));
INSERT INTO motif_names VALUES (1,'V$P53_01'),(2,'V$E2F_01'),(3,'V$NFY_01'),(4,'V$HNF1_01'),
  (5,'V$PPARG_01'),(6,'V$CREB_01'),(7,'V$GATA1_01'),(8,'V$EKLF_01'),(9,'V$NFE2_01'),(10,'V$SP1_01');
CREATE TABLE motif28_names LIKE motif_names;
INSERT INTO motif28_names SELECT id, REPLACE(name, '_01', '_Q6') FROM motif_names;
CREATE TABLE motif (ens VARCHAR(20), scores VARCHAR(200), KEY (ens));
INSERT INTO motif SELECT s.ens, GROUP_CONCAT(ROUND(IF(CEIL(m.id / 3) = s.g, 3, 0)
    + noise(s.n * 3 + m.id * 7 + r.seq), 2) ORDER BY m.id SEPARATOR ';')
  FROM seed s, motif_names m, seq_1_to_2 r GROUP BY s.ens, r.seq;
CREATE TABLE motif28 LIKE motif;
INSERT INTO motif28 SELECT s.ens, GROUP_CONCAT(ROUND(IF(CEIL(m.id / 3) = s.g, 3, 0)
    + noise(s.n * 11 + m.id * 5 + r.seq), 2) ORDER BY m.id SEPARATOR ';')
  FROM seed s, motif28_names m, seq_1_to_2 r GROUP BY s.ens, r.seq;

-- Interactions between seed genes (by number), stored in bind_human with both the RefSeq ids
-- (BioEntity.getBINDInteractions) and the ids of DIP_DB_IDTYPE (BINDModel2), in dip_human with
-- the SwissProt ids
CREATE TEMPORARY TABLE pairs (a INT, b INT);
INSERT INTO pairs VALUES (1,7),(1,4),(1,5),(1,8),(2,3),(2,6),(3,6),(4,5),(7,8),(2,4),
  (9,10),(10,11),(11,14),(11,13),(12,9),(10,13),
  (15,16),(15,17),(15,18),(16,19),(17,18),
  (20,23),(21,27),(22,25),(29,30),(26,28),(31,30);
CREATE TABLE bind_human (Aacc VARCHAR(20), Bacc VARCHAR(20), KEY (Aacc), KEY (Bacc));
INSERT INTO bind_human SELECT x.refseq, y.refseq FROM pairs, seed x, seed y WHERE x.n = a AND y.n = b
  UNION ALL SELECT x.swissprot, y.swissprot FROM pairs, seed x, seed y WHERE x.n = a AND y.n = b
  UNION ALL SELECT refseq, 'NA' FROM seed WHERE n = 24;
CREATE TABLE dip_human LIKE bind_human;
INSERT INTO dip_human SELECT x.swissprot, y.swissprot FROM pairs, seed x, seed y WHERE x.n = a AND y.n = b;

-- Compara: the best ortholog of a gene in each species of AVAILABLE_ORTHOS (percent identity);
-- DNA repair genes have orthologs in all species, insulin genes in mammals and invertebrates,
-- globins in mammals and fish, the unrelated genes in mammals only
CREATE TABLE ortholog (ens VARCHAR(20), species VARCHAR(40), perc_id DOUBLE, KEY (ens));
CREATE TEMPORARY TABLE species (k INT, name VARCHAR(40));
INSERT INTO species VALUES (1,'mus_musculus'),(2,'rattus_norvegicus'),(3,'danio_rerio'),
  (4,'fugu_rubripes'),(5,'anopheles_gambiae'),(6,'drosophila_melanogaster'),
  (7,'caenorhabditis_elegans'),(8,'caenorhabditis_briggsae');
INSERT INTO ortholog SELECT s.ens, p.name, ROUND(40 + 55 * noise(s.n * 17 + p.k), 1) FROM seed s, species p
  WHERE p.k <= 2 OR s.g = 1 OR (s.g = 2 AND p.k >= 5) OR (s.g = 3 AND p.k <= 4);
