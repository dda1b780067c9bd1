/*
 * Base for submodels that keeps the parent model, a unique name under which each BioEntity stores
 * this submodel's score and ranking, a parameter map, meta-info and two text logs. The constructor
 * stores the parent, creates both logs and sets the name to the runtime class name before calling
 * the abstract init(), so a subclass builds itself before its own constructor body runs.
 * scoreEntities(Vector) calls each subclass's scoreEntity and stores the results on the entities,
 * and scoreEntities(BioEntitySet) adds a sort and rank pass on top.
 */
package selbeto;

import selbeto.ext.SOAPClient;
import selbeto.util.Tools;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

/**
 * An abstract implementation of a submodel. 
 * This class has an hierarchical level above the subclasses to abstract all
 * common properties of the subclausses like logging and unique name.
 * 
 */
public abstract class GeneralSubModel implements SubModel {

    /** A (hopefully) unique name for this submodel. */
    protected String uniqueName;
    /** The model this submodel is part of. @see selbeto.Model */
    protected Model parentModel;
    /** A map containing all parameters necessary to train this submodel. */
    private Map params;
    /**
     * A short string to identify the exact parameters used in the construction
     * of this submodel.
     */
    protected String metaInfo;
    /**
     * Stores the information of the last scoring action, for logging purposes.
     */
    protected StringBuffer scoringInfo;

    /** Stores the information of the build for logging purposes. */
    private StringBuffer buildInfo;

    /**
     * Sole constructor.
     *
     * @param m The model this sub model is part of.
     *
     * @throws Exception when the submodel cannot be built.
     */
    public GeneralSubModel(Model m) throws Exception {
        // The parent is set before init() because subclasses read the training entities from it
        // there.
        setParentModel(m);
        scoringInfo = new StringBuffer();
        buildInfo = new StringBuffer();
        // Entities marked during init() are tagged with this default name, so a name set later
        // must equal it for build and score entries to share one key.
        setUniqueName(getClass().getName());
        // Because init() runs inside the superclass constructor, a subclass field initializer
        // would run after it and overwrite whatever init() assigned to that field.
        init();
    }

    // Default setters
    /**
     * Sets the unique name for this SubModel.
     *
     * @param name the unique name
     */
    protected void setUniqueName(String name) {
        uniqueName = name;
    }

    /**
     * Sets the human readable meta-information for this SubModel.
     *
     * @param mi the meta-information
     */
    protected void setMetaInfo(String mi) {
        metaInfo = mi;
    }

    /**
     * Adds a line of text to the {@link #scoringInfo scoreinfo} buffer.
     *
     * @param info the line of text to add. A \n is added by this method.
     */
    protected void addToScoringInfo(String info) {
        scoringInfo.append(info + "\n");
    }

    /**
     * Resets the {@link #scoringInfo scoreinfo} data to zero length.
     */
    protected void resetScoringInfo() {
        scoringInfo = new StringBuffer();
    }

    /**
     * Adds a line of text to the {@link #buildInfo build info} buffer.
     *
     * @param info the line of text to add.
     */
    protected void addToBuildInfo(String info) {
        // No separator is added, so callers pass whole HTML fragments and the log reads as one
        // HTML string.
        buildInfo.append(info);
    }

    /**
     * Sets the model this submodel is part of as a 'parent' to this
     * submodel.
     *
     * @param m the parent model for this submodel.
     */
    private void setParentModel(Model m) {
        parentModel = m;
    }

    /**
     * Sets the parameters used to build this submodel.
     *
     * @param p a Map containing the parameter needed to train this submodel.
     */
    public void setParams(Map p) {
        params = p;
    }
    // Default select methods
    /**
     * Returns the short, unique name for this submodel.
     *
     * @return the unique name of this submodel, or null when the name isn't
     * initialised properly.
     */
    public String getUniqueName() {
        return uniqueName;
    }
    /**
     * Returns the meta-information for this submodel.
     *
     * @return the meta-info of this submodel, or <tt>null</tt> when the name
     * isn't initialised properly.
     */
    public String getMetaInfo() {
        return metaInfo;
    }
    /**
     * Returns the information of the last call to a scoring method.
     *
     * @return information on the last call to a scoring method. May be
     * incomplete.
     */
    public String getScoringInfo() {
        return scoringInfo.toString();
    }

    /**
     * Returns the information of the build process of the submodel.
     *
     * @return the information
     */
    public String getBuildInfo() {
        return buildInfo.toString();
    }

    /**
     * Returns the model this submodel is part of.
     *
     * @return the parent model for this submodel.
     */
    protected Model getParentModel() {
        return parentModel;
    }

    /**
     * Returns the parameters used to build this submodel.
     *
     * @return a Map containing the parameter needed to train this submodel.
     */
    public Map getParams() {
        return params;
    }

    // Methods to overwrite
    /**
     * Constructs this submodel.
     *
     * @throws Exception when the parameters are not valid.
     */
    protected abstract void init() throws Exception;

    /**
     * Scores all BioEntities in a BioEntitySet and set the score and ranking
     * for all these entities.
     *
     * @param bes the BioEntitySet to score.
     *
     * @return a list of scores for all BioEntities.
     */
    public ArrayList scoreEntities(BioEntitySet bes) {
        // Scores are stored on each entity here, and everything after this only derives rankings
        // from those stored scores.
        ArrayList result = scoreEntities(bes.getBioEnts());

        // Now generate rankings
        // First sort
        bes.sort(getUniqueName());
        // Ties are detected only against the previous entity, so the sort must place equal scores
        // next to each other.
        double prevKey;
        int index, cnt;
        index = 1;
        // prevKey starts at negative infinity so that the first ranked entity opens the first
        // group at index 1.
        prevKey = Double.NEGATIVE_INFINITY;
        cnt = 0;
        int nrNans = 0;
        int nrMaxDis = 0;
        // In this first pass, NaN scores get ranking -1 and are counted in nrNans, and maximal
        // scores are counted in nrMaxDis so that they can share one rank later.
        for (int i = 0; i < bes.size(); i++) 
        {
        	BioEntity be = bes.get(i);
        	if (Double.isNaN(be.getScore(getUniqueName()))) 
        	{
        		be.setRanking(getUniqueName(), -1);
        		nrNans++;
        	}
        	// For these four submodels a score of exactly 1.0 counts as maximal, and for all
        	// submodels positive infinity and Double.MAX_VALUE do.
        	if ((getUniqueName().equals("selbeto.KeggModel") || getUniqueName().equals("selbeto.IprModel") || getUniqueName().equals("selbeto.GOModel") || getUniqueName().equals("selbeto.SolraRioModel"))) 
        	{
        		if (be.getScore(getUniqueName())==1.0) nrMaxDis++;
        	}
        	if (be.getScore(getUniqueName())== Double.POSITIVE_INFINITY || be.getScore(getUniqueName())== Double.MAX_VALUE) nrMaxDis++;
        }
        
        for (int i = 0; i < bes.size(); i++) {
            BioEntity be = bes.get(i);
            // Check for not determinable scores
            if (Double.isNaN(be.getScore(getUniqueName()))) continue;
            if ((getUniqueName().equals("selbeto.KeggModel") || getUniqueName().equals("selbeto.IprModel") || getUniqueName().equals("selbeto.GOModel") || getUniqueName().equals("selbeto.SolraRioModel"))) 
            {
            	// All maximal entities get rank size - nrNans - nrMaxDis/2 using integer division,
            	// so 10 entities with 2 NaN and 4 maximal all get 10 - 2 - 2 = 6; prevKey is not
            	// updated for them.
            	if (be.getScore(getUniqueName())==1.0) { be.setRanking(getUniqueName(), bes.size() - nrNans - nrMaxDis/2); continue; }
            }
            if (be.getScore(getUniqueName())== Double.POSITIVE_INFINITY || be.getScore(getUniqueName())== Double.MAX_VALUE) { be.setRanking(getUniqueName(), bes.size() - nrNans - nrMaxDis/2); continue; }
            
            // Checked all 'cannot calculate' submodels
            if (Tools.compare(be.getScore(getUniqueName()), prevKey, 1e-300)) {
                // A score matching the previous one shares its index, and cnt counts the size of
                // the current tie group.
                be.setRanking(getUniqueName(), index);
                cnt++;
            }
            else {
                // A new score skips past the whole previous group, giving ranks like 1, 1, 3: for
                // 0.01, 0.01, 0.05 the third entity gets 1 + 2 = 3.
                index += cnt;
                cnt = 1;
                be.setRanking(getUniqueName(), index);
            }
            prevKey = be.getScore(getUniqueName());
        }
        bes.countScored(getUniqueName());

        return result;
    }

    /**
     * Scores all BioEntities in a Vector and set the score for all these
     * entities.
     *
     * @param entities The Vector to score.
     *
     * @return a list of scores for all BioEntities.
     */
    public ArrayList scoreEntities(Vector entities) {
        // The log is cleared first, so it only ever covers the latest call.
        resetScoringInfo();
        addToScoringInfo(
            "Scoring information for scoring with submodel " 
                + getUniqueName() + "\n");
        ArrayList results = new ArrayList();
        for (int i = 0; i < entities.size(); i++) {
            BioEntity be = (BioEntity) entities.get(i);
            addToScoringInfo(be.toString());
            // scoreEntity may also write to the scoring log, so its lines fall between the
            // entity's description and its score.
            Double pval = new Double(scoreEntity(be));
            be.setScore(getUniqueName(), pval);
            // Result index i matches input index i, and the same value is stored on the entity
            // under this submodel's name.
            results.add(i, pval);
            addToScoringInfo(pval.doubleValue() + "");
        }
        return results;
    }

    public static boolean isAvailable(String subModelName) {
        return SOAPClient.isAvailable(subModelName);
    }
}
