/*
 * Builds a submodel from an outside ranking source and scores each entity by the value that source
 * gives it, NaN where it gives none. The constructor picks the source by its position among the
 * configured dummy names. It reads a file source once into fileValues and marks the training
 * entities the source gives a value to. Every scoring call asks the source again through
 * getValues, which maps entities to values for both kinds of source.
 */
package selbeto;

import selbeto.ext.SOAPClient;
import selbeto.util.GlobalProperties;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Scores an entity by the rank or value that an outside source gives it (smaller is better): a
 * dummy source of the settings (DUMMY_i_*) or a user's custom ranks, found by name. A database
 * source runs its select, (ens) replaced by the entities' ids of its id type, and reads rows
 * [id, value]. A file source holds one entity per line: an id alone takes its line number as
 * rank, an id followed by a tab and a number takes that number; its ids are matched against all
 * ids of an entity.
 */
public class DummyModel extends GeneralSubModel {

    private String driver;
    private String url;
    private String user;
    private String password;
    private String select;
    private String idType;
    /** The values of a file source, read when the submodel is built; null for a database. */
    private Map fileValues;

    /**
     * Names, files and database settings are parallel lists, so a name found at index i takes the
     * entry at index i of every list.
     */
    public DummyModel(Model m, String name) throws Exception {
        super(m);
        setUniqueName("selbeto.DummyModel_" + name);
        int i = GlobalProperties.getDummyDbNames().indexOf(name);
        if (i < 0)
            throw new Exception("No dummy source named " + name);
        String file = (String) GlobalProperties.getDummyFiles().get(i);
        // A non-empty file wins; the database fields then stay null and getValues never reads
        // them.
        if (file != null && !file.equals("")) {
            fileValues = readFile(file);
        }
        else {
            driver = (String) GlobalProperties.getDummyDbDrivers().get(i);
            url = (String) GlobalProperties.getDummyDbUrls().get(i);
            user = (String) GlobalProperties.getDummyDbUsers().get(i);
            password = (String) GlobalProperties.getDummyDbPasswords().get(i);
            select = (String) GlobalProperties.getDummyDbSelects().get(i);
            idType = (String) GlobalProperties.getDummyDbIdTypes().get(i);
        }
        addToBuildInfo("<h2>Training information of submodel '" + getUniqueName() + "'</h2>");
        addToBuildInfo("This model scores genes by the ranks of " + (file != null && !file.equals("") ? "the file " + file : "the database " + url) + ".<br>");
        addToBuildInfo("Training genes ranked by this source:");
        // Only training entities that get a value are listed and marked as used to build.
        Vector ents = getParentModel().getEntities().getBioEnts();
        Map values = getValues(ents);
        Iterator it = ents.iterator();
        while (it.hasNext()) {
            BioEntity be = (BioEntity) it.next();
            if (values.containsKey(be)) {
                be.setUsedToBuild(getUniqueName());
                addToBuildInfo(" " + be.getId("hugo") + " (" + values.get(be) + ")");
            }
        }
    }

    /**
     * GeneralSubModel calls this before the constructor knows the source, so the constructor
     * builds.
     */
    protected void init() throws Exception {
    }

    public double scoreEntity(BioEntity entity) {
        Vector v = new Vector();
        v.add(entity);
        // For a database source, each call runs its own query.
        Double value = (Double) getValues(v).get(entity);
        return value == null ? Double.NaN : value.doubleValue();
    }

    public ArrayList scoreEntities(Vector entities) {
        resetScoringInfo();
        addToScoringInfo("Scoring information for scoring with submodel " + getUniqueName() + "\n");
        ArrayList results = new ArrayList();
        Map values = getValues(entities);
        for (int i = 0; i < entities.size(); i++) {
            BioEntity be = (BioEntity) entities.get(i);
            addToScoringInfo(be.toString());
            Double value = (Double) values.get(be);
            if (value == null)
                value = new Double(Double.NaN);
            // NaN is stored too, so a rerun replaces an earlier score of this submodel.
            be.setScore(getUniqueName(), value);
            results.add(i, value);
            addToScoringInfo(value.doubleValue() + "");
        }
        return results;
    }

    /**
     * Maps each entity that the source ranks to its value; the smallest value of an entity's ids
     * counts.
     */
    private Map getValues(Vector entities) {
        Map values = new HashMap();
        Map byId = fileValues;
        if (byId == null) {
            byId = new HashMap();
            String ids = "";
            for (int i = 0; i < entities.size(); i++) {
                String[] toks = ((BioEntity) entities.get(i)).getId(idType).split("\\|");
                for (int j = 0; j < toks.length; j++) {
                    // Ids of all entities go into one list: e.g. ids "A|B" and "C" give
                    // ",'A','B','C'", and substring(1) drops the leading comma.
                    if (!toks[j].equals("")) ids += ",'" + toks[j].replace("'", "''") + "'";
                }
            }
            // No ids means no query is run, and no entity gets a value.
            if (ids.equals(""))
                return values;
            try {
                String[][] result = SOAPClient.executeQuery(driver, url, user, password, select.replace("(ens)", "(" + ids.substring(1) + ")"));
                for (int r = 0; result != null && r < result.length; r++) {
                    // The first column is the id and the second must parse as a number. A row that
                    // does not parse ends the loop and the exception is printed; rows read before
                    // it are kept.
                    byId.put(result[r][0], new Double(result[r][1]));
                }
            }
            catch (Exception e) {
                System.out.println("Failed to retrieve ranks from database.");
                e.printStackTrace();
            }
        }
        for (int i = 0; i < entities.size(); i++) {
            BioEntity be = (BioEntity) entities.get(i);
            // A database source matches only the ids of its id type, while a file source matches
            // any id of any type the entity holds.
            Iterator it = fileValues == null ? Collections.singleton(be.getId(idType)).iterator() : be.getIds().values().iterator();
            while (it.hasNext()) {
                String[] toks = String.valueOf(it.next()).split("\\|");
                for (int j = 0; j < toks.length; j++) {
                    Double v = (Double) byId.get(toks[j]);
                    // The smallest value wins: ids "A|B" with A at 5 and B at 2 give 2.
                    if (v != null && (!values.containsKey(be) || v.doubleValue() < ((Double) values.get(be)).doubleValue()))
                        values.put(be, v);
                }
            }
        }
        return values;
    }

    private static Map readFile(String file) throws Exception {
        Map map = new HashMap();
        BufferedReader in = new BufferedReader(new FileReader(file));
        int rank = 0;
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            // Blank lines are skipped and take no rank. E.g. lines "X", "", "Y", tab, "0.3" and
            // "Z" give X 1, Y 0.3 and Z 3, because a line with its own value still advances the
            // rank. A repeated id keeps the value of its last line.
            if (line.trim().equals(""))
                continue;
            rank++;
            String[] cells = line.trim().split("\t");
            map.put(cells[0].trim(), new Double(cells.length > 1 ? Double.parseDouble(cells[1].trim()) : rank));
        }
        in.close();
        return map;
    }
}
