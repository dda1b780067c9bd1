/*
 * Command-line helpers that build serialized BioEntitySet files of human entities identified by
 * Ensembl gene ids. makeBinarySet reads the ids from a file, while randomSet samples them from
 * every gene id fetched over JDBC from a MySQL mart database. Each entity gets all its identifiers
 * and a disease probability before it is added, and the set is then written with
 * BioEntitySet.serialize.
 */
package selbeto;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

public class Misc {

    public static void main(String[] args) throws Exception {
        // main only draws a 50-entity random set into a fixed directory.
        randomSet(50, "/home/jdoe/Projects/BioVec/validation/sets3", "50_random");
    }

    public static void makeBinarySet(String path) throws Exception {
        String species = "homo_sapiens";
        String idType = "ensembl";
        System.out.println("Reading " + path);
        ArrayList baseSet = ValidationStein.arrayListFromFile(path);

        BioEntitySet es = new BioEntitySet();

        for (Iterator it = baseSet.iterator(); it.hasNext();) {
            String ensid = (String)it.next();
            System.out.println(ensid);
            BioEntity be = new BioEntity(species, "", idType, ensid, null);
            be.addAllIds(idType);
            be.addDiseaseProb();
            if (be != null)
                es.add(be);
        }
        // The output file is the input path with .bin appended.
        es.serialize(new File(path + ".bin"));
        System.out.println("Size of = " + es.size());
    }

    public static void randomSet(int nr, String dir, String name) throws Exception {
        String species = "homo_sapiens";
        String idType = "ensembl";
        Connection martConn = null;
        // The host can be overridden with the ensembl.host system property.
        String dbURL = "jdbc:mysql://" + System.getProperty("ensembl.host", "kaka.sanger.ac.uk") + "/ensembl_mart_22_1?user=anonymous&password=";
        Statement s = null;
        ResultSet rs = null;
        // Loading the driver class registers it, so DriverManager can open the jdbc:mysql URL.
        Class.forName("org.gjt.mm.mysql.Driver").newInstance();
        martConn = DriverManager.getConnection(dbURL);
        s = martConn.createStatement();

        int nrOfDistinctGenes = 22287;
        System.out.println("Querying Ensembl for all Ensembl gene ids");
        rs = s.executeQuery("select distinct gene_stable_id from hsapiens_gene_ensembl__gene__main order by gene_stable_id");
        // The array is sized to nrOfDistinctGenes and filled in the query's sorted order.
        String[] ensids = new String[nrOfDistinctGenes];
        int i = 0;
        while (rs.next()) {
            ensids[i] = rs.getString("gene_stable_id");
            i++;
        }
        System.out.println("Got them all in a list");
        BioEntitySet bes = new BioEntitySet();
        for (i = 0; i < nr; i++) {
            // Math.random() lies in [0, 1), so the index runs from 0 to nrOfDistinctGenes - 1;
            // draws are independent, so the same gene can be picked twice.
            int randomNumber = (int)(Math.random() * nrOfDistinctGenes);
            BioEntity be = new BioEntity(species, "", idType, ensids[randomNumber], null);
            be.addAllIds(idType);
            be.addDiseaseProb();
            if (be != null)
                bes.add(be);
        }
        bes.serialize(new File(dir, name + ".bin"));
    }

}
