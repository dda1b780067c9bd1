/*
 * Scores a vector of BioEntities against expression profiles that come from one database query for
 * the whole vector, not one query per entity. scoreEntities clears the scoring log and calls
 * getProfiles once. It then passes each entity's profile to the inherited score method and stores
 * the result both on the entity and in a list. getProfiles builds a quoted, comma-separated list
 * from each entity's idType identifier and puts it into the select text in place of "(ens)". It
 * then hands the returned rows to the inherited addProfiles.
 */
package selbeto;

import selbeto.ext.SOAPClient;
import selbeto.util.VectorRepresentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The batched form of ExpressionModel: the profiles of all entities come from one query through
 * SOAPClient.executeQuery, as in Motif28Model.
 */
public class ExpressionModel2 extends ExpressionModel {

    public ExpressionModel2(Model m, String name, String driver, String url, String user, String password, String idType, String select) throws Exception {
        super(m, name, driver, url, user, password, idType, select);
    }

    public ArrayList scoreEntities(Vector entities) {
        this.resetScoringInfo();
        this.addToScoringInfo("Scoring information for scoring with submodel " + this.getUniqueName() + "\n");
        ArrayList results = new ArrayList();
        Map vecs = getProfiles(entities);
        for (int i = 0; i < entities.size(); i++) {
            BioEntity be = (BioEntity) entities.get(i);
            this.addToScoringInfo(be.toString());
            // The profile is looked up by the entity's whole idType identifier; an entity without
            // a profile in the map passes null to score.
            Double pval = new Double(score((VectorRepresentation) vecs.get(be.getId(idType))));
            be.setScore(this.getUniqueName(), pval);
            // The results keep the order of the input vector: index i holds the score of entity i.
            results.add(i, pval);
            this.addToScoringInfo(pval.doubleValue() + "");
        }
        return results;
    }

    protected Map getProfiles(Vector entities) {
        Map retMap = new HashMap();
        String entitiesString = "";
        for (int i = 0; i < entities.size(); i++) {
            // One identifier may hold several ids separated by "|", and each becomes its own
            // quoted entry; for example, "A|B" adds ",'A','B'".
            String[] ids = ((BioEntity) entities.get(i)).getId(idType).split("\\|");
            for (int j = 0; j < ids.length; j++) {
                // Empty parts, as in "A||B", are skipped. Single quotes are doubled, so the id O'X
                // becomes the SQL literal 'O''X'.
                if (!ids[j].equals("")) entitiesString += ",'" + ids[j].replace("'", "''") + "'";
            }
        }
        // Without a single id no query is sent, and the empty map is returned.
        if (entitiesString.equals("")) return retMap;
        // substring(1) drops the leading comma, so ",'A','B'" becomes "('A','B')" in the select.
        String sql = select.replace("(ens)", "(" + entitiesString.substring(1) + ")");
        try {
            String[][] result = SOAPClient.executeQuery(driver, url, user, password, sql);
            if (result != null) addProfiles(retMap, result, entities);
        }
        catch (Exception e) {
            System.out.println("Failed to retrieve profiles from database.");
            e.printStackTrace();
        }
        return retMap;
    }
}
