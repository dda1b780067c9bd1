/*
 * Holds one data set: a training BioEntitySet, an optional tested set, a name, a description and
 * the submodels trained on it, keyed by unique name in insertion order. scoreEntity asks every
 * submodel for a p-value on one entity and merges them with Fisher's method, while scoreEntities
 * hands the whole list to each submodel so that scores land on the entities themselves. The whole
 * object graph is saved and restored with Java serialization.
 */
package selbeto;

import distributions.ChiSquareDistribution;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * This class stores all the necessary infromation for the testing of one
 * BioEntitySet (a range of BioEntity).
 *
 */
public class Model implements Serializable {
    /** The set of BioEntity to train the submodels of this model. */
    private BioEntitySet entities;
    /** The set of BioEntity to test the submodels of this model. */
    private BioEntitySet testedEntities;
    /** The name of this model */
    private String name;
    /** The description of this model. */
    private String description;
    /** The submodels of this model. */
    private Map subModels;

    /** Empty Model without any entities, subModels, ... */
    public Model() {
        // The model starts with an empty set and an empty description, and its name and tested set
        // stay null until set.
        this(new BioEntitySet(), "");
    }

    /**
     * Constructor for a Vector of entities.
     *
     * @param bioEnts starting set of bioentities
     * @param description the description of this model
     */
    public Model(Vector bioEnts, String description) {
        this(new BioEntitySet(bioEnts), description);
    }

    /**
     * Constructor for a set of entities.
     *
     * @param bioEnts starting set of bioentity
     * @param description the description of this model.
     */
    public Model(BioEntitySet bioEnts, String description) {
        setEntities(bioEnts);
        setDescription(description);
        // A LinkedHashMap keeps insertion order, so submodels are always visited in the order they
        // were added.
        subModels = new LinkedHashMap(1, 1.0f);
    }

    /**
     * Updates the entities for this dataset.
     *
     * @param bioEnts the new entities for this dataset.
     */
    private void setEntities(BioEntitySet bioEnts) {
        entities = bioEnts;
    }

    public void setTestedEntities(BioEntitySet bioEnts) {
        testedEntities = bioEnts;
    }

    /**
     * Updates the description for this dataset.
     *
     * @param descr the new description for this dataset.
     */
    private void setDescription(String descr) {
        description = descr;
    }

    public void setName(String nm) {
        name = nm;
    }

    public String getName() {
        return name;
    }

    public BioEntitySet getEntities() {
        return entities;
    }

    public BioEntitySet getTestedEntities() {
        return testedEntities;
    }

    public String getDescription() {
        return description;
    }

    public Map getSubModels() {
        return subModels;
    }

    /**
     * An unknown key throws instead of returning null.
     */
    public SubModel getSubModel(String key) throws NoSuchElementException {
        if (!getSubModels().containsKey(key))
            throw new NoSuchElementException("SubModel not in Model.");
        else
            return (SubModel)getSubModels().get(key);
    }

    /**
     * Adds the current Submodel to the Collection of submodels for this model.
     *
     * @param subModel the SubModel to add.
     *
     * @throws SubModelAlreadyInModelException when the current submodel is
     * already included in this model.
     * @throws NullPointerException when the current SubModel is null.
     */
    public void addSubModel(SubModel subModel) throws SubModelAlreadyInModelException {
        // Submodels are keyed by unique name, so a second submodel with the same name is rejected
        // rather than replacing the first.
        if (getSubModels().containsKey(subModel.getUniqueName()))
            throw new SubModelAlreadyInModelException(subModel);
        else if (subModel == null)
            throw new NullPointerException();
        else
            getSubModels().put(subModel.getUniqueName(), subModel);
    }

    /**
     * Combines the score for this moodel on the given BioEntity.
     * Ad-hoc method to way to combine the results of all submodels. Check the
     * single scoring methods of all submodels too.
     *
     * @param entity The BioEntity to score.
     *
     * @return the combined result of all submodels.
     */
    public double scoreEntity(BioEntity entity) {
        // There is one slot per submodel, filled in map iteration order.
        double results[] = new double[getSubModels().size()];
        int x = 0;
        for (Iterator i = getSubModels().values().iterator(); i.hasNext();) {
            SubModel sm = (SubModel)i.next();
            results[x] = sm.scoreEntity(entity);
            x++;
        }
        // Fisher's method: -2 * sum(ln p) follows a chi-square distribution
        double sum2logp = 0;
        // A NaN from any submodel makes the sum NaN, and a p-value of 0 makes it positive
        // infinity.
        for (int j = 0; j < results.length; j++)
            sum2logp -= 2 * Math.log(results[j]);
        // The result is the upper tail of a chi-square with 2k degrees of freedom for k submodels;
        // p-values 0.01 and 0.05 give a sum of 15.20, 4 degrees of freedom and e^(-7.6) * (1 +
        // 7.6), about 0.0043.
        return 1 - new ChiSquareDistribution(2 * results.length).getCDF(sum2logp);
    }

    /**
     * Scoring for a single BioEntity for one specific SubModel.
     */
    public double scoreEntity(BioEntity entity, String subModel) throws NoSuchElementException {
        // Throws NoSuchElementException through getSubModel when no submodel has that name.
        return getSubModel(subModel).scoreEntity(entity);
    }

    /**
     * Scoring method for al BioEntities. Scores all entities with each
     * SubModel.
     *
     * @param bes The BioEntitySet to test.
     *
     * @see #scoreEntities(Vector)
     */

    public void scoreEntities(BioEntitySet bes) {
        // This goes through the Vector overload, so each submodel only scores the entities and no
        // rankings are assigned on this path.
        scoreEntities(bes.getBioEnts());
    }

    /**
     * Scoring method for all BioEntities in a Vector. Scores all entities with
     * each SubModel.
     *
     * @param entities The Vector of BioEntities to test.
     *
     * @see #scoreEntity(BioEntity, String)
     */
    public void scoreEntities(Vector entities) {
        for (Iterator i = getSubModels().values().iterator(); i.hasNext();) {
            SubModel sm = (SubModel)i.next();
            sm.scoreEntities(entities);
        }
    }

    /**
     * Method to remove a submodel
     */
    public void removeSubModel(String smName) {
        subModels.remove(smName);
    }

    /**
     * Method to remove all submodels
     */
    public void removeSubModels() {
        subModels.clear();
    }

    /** Saves this Model to a file. */
    public void serialize(File file) throws Exception {
        FileOutputStream f = new FileOutputStream(file);
        ObjectOutputStream s = new ObjectOutputStream(f);
        // Every object reachable from this model, including the entity sets and submodels, must be
        // serializable, or writeObject throws NotSerializableException.
        s.writeObject(this);
        s.flush();
        s.close();
    }

    /**Load a Model from a file.*/
    public static Model deserialize(File file) throws Exception {
        FileInputStream in = new FileInputStream(file);
        ObjectInputStream s = new ObjectInputStream(in);
        // Any read failure or a stored object that is not a Model is passed to the caller as the
        // declared Exception.
        return (Model)s.readObject();
    }
}
