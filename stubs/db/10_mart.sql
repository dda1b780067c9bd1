-- Stand-in for the Ensembl Mart (release 41 layout, human only) that selbeto loads genes from
-- (MART_URL), and for the `selbeto` database with the disease probabilities of genes (DP_DB_URL).
-- The genes and their HUGO, Entrez, RefSeq and SwissProt ids are the real ones of the shared seed
-- list; chromosome positions, UniGene clusters and probabilities are made up.
DROP DATABASE IF EXISTS ensembl_mart_41;
CREATE DATABASE ensembl_mart_41;
USE ensembl_mart_41;

CREATE TEMPORARY TABLE seed (n INT, ens VARCHAR(20), hugo VARCHAR(20), entrez VARCHAR(20),
  refseq VARCHAR(20), swissprot VARCHAR(20), chr VARCHAR(5), description VARCHAR(100), grp VARCHAR(20));
INSERT INTO seed VALUES
(1,'ENSG00000141510','TP53','7157','NM_000546','P04637','17','tumor protein p53','dnarepair'),
(2,'ENSG00000012048','BRCA1','672','NM_007294','P38398','17','breast cancer 1, early onset','dnarepair'),
(3,'ENSG00000139618','BRCA2','675','NM_000059','P51587','13','breast cancer 2, early onset','dnarepair'),
(4,'ENSG00000149311','ATM','472','NM_000051','Q13315','11','ataxia telangiectasia mutated','dnarepair'),
(5,'ENSG00000183765','CHEK2','11200','NM_007194','O96017','22','CHK2 checkpoint homolog','dnarepair'),
(6,'ENSG00000051180','RAD51','5888','NM_002875','Q06609','15','RAD51 homolog','dnarepair'),
(7,'ENSG00000135679','MDM2','4193','NM_002392','Q00987','12','Mdm2 p53 binding protein homolog','dnarepair'),
(8,'ENSG00000124762','CDKN1A','1026','NM_000389','P38936','6','cyclin-dependent kinase inhibitor 1A','dnarepair'),
(9,'ENSG00000254647','INS','3630','NM_000207','P01308','11','insulin','insulin'),
(10,'ENSG00000171105','INSR','3643','NM_000208','P06213','19','insulin receptor','insulin'),
(11,'ENSG00000169047','IRS1','3667','NM_005544','P35568','2','insulin receptor substrate 1','insulin'),
(12,'ENSG00000106633','GCK','2645','NM_000162','P35557','7','glucokinase','insulin'),
(13,'ENSG00000181856','SLC2A4','6517','NM_001042','P14672','17','solute carrier family 2 member 4','insulin'),
(14,'ENSG00000132170','PPARG','5468','NM_015869','P37231','3','peroxisome proliferator-activated receptor gamma','insulin'),
(15,'ENSG00000206172','HBA1','3039','NM_000558','P69905','16','hemoglobin, alpha 1','globin'),
(16,'ENSG00000244734','HBB','3043','NM_000518','P68871','11','hemoglobin, beta','globin'),
(17,'ENSG00000223609','HBD','3045','NM_000519','P02042','11','hemoglobin, delta','globin'),
(18,'ENSG00000213934','HBG1','3047','NM_000559','P69891','11','hemoglobin, gamma A','globin'),
(19,'ENSG00000198125','MB','4151','NM_005368','P02144','22','myoglobin','globin'),
(20,'ENSG00000075624','ACTB','60','NM_001101','P60709','7','actin, beta','other'),
(21,'ENSG00000111640','GAPDH','2597','NM_002046','P04406','12','glyceraldehyde-3-phosphate dehydrogenase','other'),
(22,'ENSG00000163631','ALB','213','NM_000477','P02768','4','albumin','other'),
(23,'ENSG00000155657','TTN','7273','NM_133378','Q8WZ42','2','titin','other'),
(24,'ENSG00000001626','CFTR','1080','NM_000492','P13569','7','cystic fibrosis transmembrane conductance regulator','other'),
(25,'ENSG00000130203','APOE','348','NM_000041','P02649','19','apolipoprotein E','other'),
(26,'ENSG00000146648','EGFR','1956','NM_005228','P00533','7','epidermal growth factor receptor','other'),
(27,'ENSG00000136997','MYC','4609','NM_002467','P01106','8','v-myc myelocytomatosis viral oncogene homolog','other'),
(28,'ENSG00000112715','VEGFA','7422','NM_003376','P15692','6','vascular endothelial growth factor A','other'),
(29,'ENSG00000232810','TNF','7124','NM_000594','P01375','6','tumor necrosis factor','other'),
(30,'ENSG00000136244','IL6','3569','NM_000600','P05231','7','interleukin 6','other'),
(31,'ENSG00000174697','LEP','3952','NM_000230','P41159','7','leptin','other');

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
