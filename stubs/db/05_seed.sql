-- The shared gene list of the seed stand-in databases: the 31 seed genes,
-- which 10_mart.sql, 20_annotation.sql, 30_taltelor.sql, 40_submodels.sql and 50_cli.sql read
-- from seed.gene. n numbers the genes; grp is dnarepair, insulin, globin or other (unrelated);
-- the Ensembl, HUGO, Entrez Gene, RefSeq and SwissProt ids and the chromosomes are the real ones;
-- chr_start is the chromosome start of the gene tables of 50_cli.sql (10_mart.sql makes up its
-- own positions); term is the gene's own term in the vocabulary of 30_taltelor.sql.
DROP DATABASE IF EXISTS seed;
CREATE DATABASE seed;
USE seed;

CREATE TABLE gene (n INT PRIMARY KEY, grp VARCHAR(20), ens VARCHAR(20) NOT NULL UNIQUE, hugo VARCHAR(20),
	entrez VARCHAR(20), refseq VARCHAR(20), swissprot VARCHAR(20), chr VARCHAR(5), chr_start INT,
	description VARCHAR(100), term VARCHAR(100));
INSERT INTO gene VALUES
(1,'dnarepair','ENSG00000141510','TP53','7157','NM_000546','P04637','17',7661779,'tumor protein p53','induction of apoptosis'),
(2,'dnarepair','ENSG00000012048','BRCA1','672','NM_007294','P38398','17',43044295,'breast cancer 1, early onset','protein ubiquitination'),
(3,'dnarepair','ENSG00000139618','BRCA2','675','NM_000059','P51587','13',32315474,'breast cancer 2, early onset','double-strand break repair via homologous recombination'),
(4,'dnarepair','ENSG00000149311','ATM','472','NM_000051','Q13315','11',108222484,'ataxia telangiectasia mutated','protein serine/threonine kinase activity'),
(5,'dnarepair','ENSG00000183765','CHEK2','11200','NM_007194','O96017','22',28687743,'CHK2 checkpoint homolog','G2/M transition DNA damage checkpoint'),
(6,'dnarepair','ENSG00000051180','RAD51','5888','NM_002875','Q06609','15',40694733,'RAD51 homolog','meiotic recombination'),
(7,'dnarepair','ENSG00000135679','MDM2','4193','NM_002392','Q00987','12',68808177,'Mdm2 p53 binding protein homolog','ubiquitin-protein ligase activity'),
(8,'dnarepair','ENSG00000124762','CDKN1A','1026','NM_000389','P38936','6',36676460,'cyclin-dependent kinase inhibitor 1A','cyclin-dependent protein kinase inhibitor activity'),
(9,'insulin','ENSG00000254647','INS','3630','NM_000207','P01308','11',2159779,'insulin','hormone activity'),
(10,'insulin','ENSG00000171105','INSR','3643','NM_000208','P06213','19',7112255,'insulin receptor','insulin receptor activity'),
(11,'insulin','ENSG00000169047','IRS1','3667','NM_005544','P35568','2',226731317,'insulin receptor substrate 1','insulin receptor binding'),
(12,'insulin','ENSG00000106633','GCK','2645','NM_000162','P35557','7',44145576,'glucokinase','glucokinase activity'),
(13,'insulin','ENSG00000181856','SLC2A4','6517','NM_001042','P14672','17',7281666,'solute carrier family 2 member 4','glucose transmembrane transporter activity'),
(14,'insulin','ENSG00000132170','PPARG','5468','NM_015869','P37231','3',12287368,'peroxisome proliferator-activated receptor gamma','fat cell differentiation'),
(15,'globin','ENSG00000206172','HBA1','3039','NM_000558','P69905','16',176680,'hemoglobin, alpha 1','hemoglobin complex'),
(16,'globin','ENSG00000244734','HBB','3043','NM_000518','P68871','11',5225464,'hemoglobin, beta','haptoglobin binding'),
(17,'globin','ENSG00000223609','HBD','3045','NM_000519','P02042','11',5232838,'hemoglobin, delta','cellular oxidant detoxification'),
(18,'globin','ENSG00000213934','HBG1','3047','NM_000559','P69891','11',5248269,'hemoglobin, gamma A','embryonic hemopoiesis'),
(19,'globin','ENSG00000198125','MB','4151','NM_005368','P02144','22',35606764,'myoglobin','oxygen storage'),
(20,'other','ENSG00000075624','ACTB','60','NM_001101','P60709','7',5527148,'actin, beta','actin filament'),
(21,'other','ENSG00000111640','GAPDH','2597','NM_002046','P04406','12',6534512,'glyceraldehyde-3-phosphate dehydrogenase','glycolysis'),
(22,'other','ENSG00000163631','ALB','213','NM_000477','P02768','4',73404256,'albumin','blood plasma'),
(23,'other','ENSG00000155657','TTN','7273','NM_133378','Q8WZ42','2',178525989,'titin','sarcomere organization'),
(24,'other','ENSG00000001626','CFTR','1080','NM_000492','P13569','7',117287120,'cystic fibrosis transmembrane conductance regulator','chloride channel activity'),
(25,'other','ENSG00000130203','APOE','348','NM_000041','P02649','19',44905791,'apolipoprotein E','lipoprotein metabolic process'),
(26,'other','ENSG00000146648','EGFR','1956','NM_005228','P00533','7',55019017,'epidermal growth factor receptor','epidermal growth factor receptor activity'),
(27,'other','ENSG00000136997','MYC','4609','NM_002467','P01106','8',127735434,'v-myc myelocytomatosis viral oncogene homolog','cell proliferation'),
(28,'other','ENSG00000112715','VEGFA','7422','NM_003376','P15692','6',43770209,'vascular endothelial growth factor A','angiogenesis'),
(29,'other','ENSG00000232810','TNF','7124','NM_000594','P01375','6',31575565,'tumor necrosis factor','inflammatory response'),
(30,'other','ENSG00000136244','IL6','3569','NM_000600','P05231','7',22725884,'interleukin 6','acute-phase response'),
(31,'other','ENSG00000174697','LEP','3952','NM_000230','P41159','7',128241278,'leptin','eating behavior');
