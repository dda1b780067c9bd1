/*
 * Builds a vector submodel from expression data. The constructor stores the database settings,
 * then build fetches the training entities' profiles, averages them into the model profile and
 * writes an HTML table of what it found. Scoring fetches one entity's profile the same way and
 * turns its cosine with the model profile into a distance. getProfiles runs the select once per
 * entity over one connection, and addProfiles averages the rows that belong to each entity.
 */
package selbeto;

import selbeto.util.VectorRepresentation;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Scores an entity by the similarity of its expression profile to the mean profile of the
 * training entities. The configured select holds the literal (ens); each row it returns is an id
 * (of the configured id type) followed by one value per condition, and several rows of one id are
 * averaged. This submodel reads its database itself, one query per entity.
 */
public class ExpressionModel extends VectorSubModel {

    /**
     * Database settings; the constructor sets them before build, which needs them.
     */
    protected String name;
    protected String driver;
    protected String url;
    protected String user;
    protected String password;
    protected String idType;
    protected String select;

    public ExpressionModel(Model m, String name, String driver, String url, String user, String password, String idType, String select) throws Exception {
        super(m);
        this.name = name;
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
        this.idType = idType;
        this.select = select;
        this.setUniqueName(this.getClass().getName() + "_" + name);
        this.setMetaInfo("This submodel retrieves the average expression profile " +
                "for the specified set of biological entities.");
        // Runs last, after the settings are stored; it throws when no training entity has a
        // profile, so the constructor fails then.
        build();
    }

    /**
     * GeneralSubModel calls this before the constructor has stored the database settings, so the
     * constructor builds the profile.
     */
    protected void init() throws Exception {
    }

    private void build() throws Exception {
        final BioEntitySet entities = this.getParentModel().getEntities();
        // The set is copied into a Vector because getProfiles indexes it and takes sublists of it.
        Vector ents = new Vector(entities.size());
        Iterator it = entities.iterator();
        while (it.hasNext()) ents.add(it.next());
        Map profiles = getProfiles(ents);
        addToBuildInfo("<h2>Training information of submodel '" + getUniqueName() + "'</h2>");
        addToBuildInfo("<h3>Fetched profiles:</h3>");
        addToBuildInfo("<table border=1 cellpadding=1 cellspacing=0>");
        addToBuildInfo("<tr><td><b>HUGO</b></td><td><b>" + idType + "</b></td><td><b>Profile</b></td></tr>");
        double[] result = null;
        int nrProfiles = 0;
        it = ents.iterator();
        while (it.hasNext()) {
            BioEntity be = (BioEntity) it.next();
            // Profiles are keyed by the whole "|"-joined id string, the same key addProfiles uses.
            VectorRepresentation profile = (VectorRepresentation) profiles.get(be.getId(idType));
            addToBuildInfo("<tr><td>" + be.getId("hugo") + "</td><td>" + be.getId(idType) + "</td><td>");
            // Profiles for which isNaN holds are left out of the mean and do not mark the entity
            // as used.
            if (profile != null && !profile.isNaN()) {
                // The first usable profile fixes the length; a longer profile that comes later
                // adds only its first elements.
                if (result == null) result = new double[profile.getElements().length];
                for (int j = 0; j < result.length; j++) {
                    result[j] += profile.getElement(j);
                }
                nrProfiles++;
                be.setUsedToBuild(this.getUniqueName());
                addToBuildInfo(profile.toString());
            }
            else {
                addToBuildInfo("No expression profile found.");
            }
            addToBuildInfo("</td></tr>");
        }
        if (result == null) {
            addToBuildInfo("</table>No expression profile found for the training set!");
            throw new Exception("No expression profile found for the training set!");
        }
        // Divides by the number of profiles used, not by the training size: [1, 2] and [3, 4],
        // with a third entity lacking data, give [2, 3].
        for (int j = 0; j < result.length; j++) {
            result[j] /= nrProfiles;
        }
        VectorRepresentation vr = new VectorRepresentation(result);
        this.setProfile(vr);
        addToBuildInfo("<tr><td colspan=2>Average</td><td>" + vr.toString() + "</td></tr></table>");
        System.out.println(new Date() + ": " + getUniqueName() + " built.");
    }

    public double scoreEntity(BioEntity entity) {
        Vector v = new Vector();
        v.add(entity);
        return score((VectorRepresentation) getProfiles(v).get(entity.getId(idType)));
    }

    /**
     * 1 minus the cosine with the model profile; NaN when the entity has no profile, 1 when the
     * cosine throws.
     */
    protected double score(VectorRepresentation vec) {
        double result = 1;
        // An entity without data gets NaN rather than a distance.
        if (vec == null || vec.isNaN()) {
            this.addToScoringInfo("No expression profile found for this entity");
            return Double.NaN;
        }
        this.addToScoringInfo(vec.toString());
        try {
            // A cosine of 1 gives 0, the best score, and orthogonal profiles give 1.
            result = 1 - this.getProfile().cosineOfAngleWith(vec);
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return result;
    }

    /**
     * Returns the profiles of the entities, keyed by their id of the configured type; entities
     * without rows are left out. Each entity is read with its own query.
     */
    protected Map getProfiles(Vector entities) {
        Map retMap = new HashMap();
        Connection conn = null;
        try {
            // Instantiating the driver registers it with DriverManager; one connection serves all
            // entities and is closed in finally.
            Class.forName(driver).newInstance();
            conn = DriverManager.getConnection(url, user, password);
            for (int i = 0; i < entities.size(); i++) {
                String id = ((BioEntity) entities.get(i)).getId(idType);
                if (id.equals("")) continue;
                String[] ids = id.split("\\|");
                String marks = "(?";
                // One placeholder per id: "a|b|c" gives (?,?,?), and each id is bound as a
                // parameter instead of being quoted into the SQL.
                for (int j = 1; j < ids.length; j++) marks += ",?";
                PreparedStatement ps = conn.prepareStatement(select.replace("(ens)", marks + ")"));
                for (int j = 0; j < ids.length; j++) ps.setString(j + 1, ids[j]);
                ResultSet rs = ps.executeQuery();
                int nrCols = rs.getMetaData().getColumnCount();
                ArrayList rows = new ArrayList();
                while (rs.next()) {
                    String[] row = new String[nrCols];
                    for (int c = 0; c < nrCols; c++) row[c] = rs.getString(c + 1);
                    rows.add(row);
                }
                ps.close();
                // Only this entity is passed, so its rows cannot be credited to another entity.
                addProfiles(retMap, (String[][]) rows.toArray(new String[0][]), entities.subList(i, i + 1));
            }
        }
        catch (Exception e) {
            System.out.println("Failed to retrieve profiles from database.");
            e.printStackTrace();
        }
        finally {
            try {
                if (conn != null) conn.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retMap;
    }

    /**
     * Puts into map the mean over the rows of each entity (rows whose first cell is one of its
     * "|"-separated ids), keyed by the entity's id; a cell that is not a number counts as NaN.
     */
    protected void addProfiles(Map map, String[][] rows, List entities) {
        for (int i = 0; i < entities.size(); i++) {
            BioEntity be = (BioEntity) entities.get(i);
            String key = be.getId(idType);
            if (key.equals("")) continue;
            // Both ends are padded with "|" so that row id "12" matches key "12|34" but not "112".
            String ids = "|" + key + "|";
            double[] sum = null;
            int nrRows = 0;
            for (int r = 0; r < rows.length; r++) {
                if (rows[r].length < 2 || ids.indexOf("|" + rows[r][0] + "|") < 0) continue;
                // The first matching row fixes the length; shorter rows leave the remaining sums
                // unchanged but still count in nrRows.
                if (sum == null) sum = new double[rows[r].length - 1];
                for (int c = 0; c < sum.length && c + 1 < rows[r].length; c++) {
                    try {
                        sum[c] += Double.parseDouble(rows[r][c + 1]);
                    }
                    catch (Exception e) {
                        // Once set, NaN stays, because NaN plus a number is NaN: rows (a, 1, 2)
                        // and (b, 3, x) for key "a|b" give [2, NaN].
                        sum[c] = Double.NaN;
                    }
                }
                nrRows++;
            }
            if (sum != null) {
                for (int c = 0; c < sum.length; c++) sum[c] /= nrRows;
                // An entity with no matching rows gets no entry, which build and scoreEntity treat
                // as having no profile.
                map.put(key, new VectorRepresentation(sum));
            }
        }
    }
}
