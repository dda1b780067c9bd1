/*
 * Builds a reference motif vector from per-entity rows fetched by one remote query and scores
 * entities against it. init asks getMotif28Profiles for profiles of the parent model's entities,
 * keeps those that exist and hold no NaN, averages them element-wise into the stored profile, and
 * writes an HTML table of every entity plus the average to the build info. scoreEntities fetches
 * profiles the same way and scores each entity as one minus the cosine with the stored profile, or
 * NaN when no profile came back. getMotif28Profiles also stores an HTML description on each entity
 * that got rows.
 */
package selbeto;

import selbeto.ext.SOAPClient;
import selbeto.util.GlobalProperties;
import selbeto.util.VectorRepresentation;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

public class Motif28Model extends VectorSubModel {
	
    public Motif28Model(Model m) throws Exception {
        super(m);
        this.setUniqueName(this.getClass().getName());
        this.setMetaInfo("This submodel retrieves the average motif profile" +
        		"for the specified set of biological entities.");
    }

    protected void init() throws Exception {
        final BioEntitySet entities = this.getParentModel().getEntities();
        final Vector profiles = new Vector(entities.size());
        int nrOfElements = 0;
        // Reads the first entity's Motif28 id, so the entity set is expected to hold at least one
        // entity.
        addToBuildInfo(entities.get(0).getId("Motif28"));
        addToBuildInfo("<h2>Training information of submodel 'selbeto.Motif28Model'</h2>");
        addToBuildInfo("<h3>Fetched profiles:</h3>");
        addToBuildInfo("<table border=1 cellpadding=1 cellspacing=0>");
        addToBuildInfo("<tr><td><b>HUGO</b></td><td><b>Ensembl</b></td>");
        // The column count comes from the name list, not from the fetched profiles; the averaged
        // vector and the colspan of rows without a profile both use it.
        Iterator it = GlobalProperties.getMotif28NameList().iterator();
        while (it.hasNext()) {
        	    addToBuildInfo("<td><b>" + it.next() + "</b></td>");
        	    nrOfElements++;
        }
        addToBuildInfo("</tr>");
        // getMotif28Profiles takes a Vector, so the set is copied into one in iteration order
        // before the single fetch.
        Vector entityVector = new Vector(entities.size());
        Iterator it1 = entities.iterator();
        while(it1.hasNext()) entityVector.add(it1.next());
        Map fetchedProfiles = getMotif28Profiles(entityVector);
        Iterator i = entities.iterator();
        while (i.hasNext()) {
            BioEntity be = (BioEntity) i.next();
            // The lookup key is the entity's id of the configured type, the same key
            // getMotif28Profiles uses when filling its map.
            VectorRepresentation profile = (VectorRepresentation) fetchedProfiles.get(be.getId(GlobalProperties.getMotif28DbIdType()));
            addToBuildInfo("<tr><td>" + be.getId("hugo")+"</td>");
            addToBuildInfo("<td>" + be.getId("ensembl")+"</td>");
            // Entities with no rows, or whose profile holds NaN, are left out of the average and
            // are not marked as used to build.
            if (profile != null && !profile.isNaN()) {
                profiles.add(profile);
                be.setUsedToBuild(this.getUniqueName());
                String rec = "";
                for (int j=0;j<profile.getElements().length;j++) {
                    // Multiplying by 1000, flooring and dividing cuts to three decimals toward
                    // negative infinity, so 0.12345 shows as 0.123 and -0.0005 as -0.001.
                    rec += "<td>"+Math.floor(profile.getElement(j)*1000)/1000+"</td>";
                }
                addToBuildInfo(rec);
            }
            else {
                addToBuildInfo("<td colspan="+nrOfElements+">No ortholog or conserved non-coding sequences found.</td>");            
            } 
            addToBuildInfo("</tr>");
        }
        // The averaged vector has one element per motif name, whatever length the fetched profiles
        // have.
        double[] result = new double[nrOfElements];
        for (int i1 = 0; i1 < result.length; i1++) {
            result[i1] = 0;
        }
        Iterator i1 = profiles.iterator();
        while (i1.hasNext()) {
            VectorRepresentation vr = (VectorRepresentation) i1.next();
            // Element-wise average over the kept profiles, up to the name-list length.
            for (int j = 0; j < result.length; j++) {
                // Dividing each term by the kept count builds the mean as it goes: kept values 0.2
                // and 0.6 add 0.1 and 0.3 for 0.4. With no kept profiles the loop never runs and
                // the average stays all zeros.
                result[j] += vr.getElement(j) / profiles.size();
            }
        }
        VectorRepresentation vr = new VectorRepresentation(result);
        // scoreEntities compares every entity against this stored vector.
        this.setProfile(vr);
        addToBuildInfo("<tr><td colspan=2>Average</td>");
        String rec = "";
        for (int j=0;j<vr.getElements().length;j++) {
            rec += "<td>"+Math.floor(vr.getElement(j)*1000)/1000+"</td>";
        }
        addToBuildInfo(rec+"</tr></table>");
        System.out.println(new Date() + ": Motif28Model built.");
    }

    public ArrayList scoreEntities(Vector entities) {
        this.resetScoringInfo();
        this.addToScoringInfo("Scoring information for scoring with submodel " + this.getUniqueName() + "\n");
        ArrayList results = new ArrayList();
    	// One query serves the whole batch; entities missing from the returned map score NaN
    	// below.
    	Map vecs = getMotif28Profiles(entities);
        for (int i = 0; i < entities.size(); i++) {
        		BioEntity be = (BioEntity) entities.get(i);
            	this.addToScoringInfo(be.toString());
            	try {
                VectorRepresentation vec = (VectorRepresentation) vecs.get(be.getId(GlobalProperties.getMotif28DbIdType()));
                double similarity = 0;
				double result = 1;             
				if (vec != null) {
                    this.addToScoringInfo(vec.toString());
                    try {
                        // A score of one minus the cosine gives 0 for the same direction, 1 for
                        // orthogonal and 2 for opposite; cosine 0.8 gives 0.2. If the cosine
                        // throws, the score stays at its initial 1.
                        similarity = this.getProfile().cosineOfAngleWith(vec);
						result = 1 - similarity;
                    }
                    catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }
                else {
                    this.addToScoringInfo("No vector representation found for this entity");
                    result = Double.NaN;
                }
				Double pval = new Double(result);
				// The score is written both onto the entity, under this submodel's name, and into
				// the returned list at the entity's index.
				be.setScore(this.getUniqueName(), pval);
				results.add(i,pval);
                this.addToScoringInfo(pval.doubleValue()+"");                
        	}
        	catch(Exception exc) {
        		exc.printStackTrace();
        	}
        }
    	return results;
    }
    
    public double scoreEntity(BioEntity entity) {
        return 0;
    }
    
    /*
     * get the motif28 profiles for entities
     */
    @SuppressWarnings("unchecked")
	public Map getMotif28Profiles(Vector entities) {
        
        double[] motifarray = null;
		int index = 0;
		double nrRows = 0;
        TreeMap retMap = new TreeMap();
		try {
	        // get the ids
	        String entitiesString = "(";
	        for (int i=0;i<entities.size();i++) {
	            BioEntity be = (BioEntity) entities.get(i);
	            entitiesString += "'"+be.getId(GlobalProperties.getMotif28DbIdType()).replace("'", "''")+"'";
	            if (i < (entities.size()-1)) entitiesString += ",";
	        }
	        entitiesString += ")";
	        // generate sql query
	        String sql = GlobalProperties.getMotif28DbSelect().replaceAll("\\(ens\\)", entitiesString);
	        // Each returned row is read as an id in column 0 and a delimited string of numbers in
	        // column 1.
	        String[][] result = SOAPClient.executeQuery(GlobalProperties.getMotif28DbDriver(), GlobalProperties.getMotif28DbUrl(), GlobalProperties.getMotif28DbUser(), GlobalProperties.getMotif28DbPassword(), sql);
            StringTokenizer tok = null;
            int countTokens = 0;
            // The first row's token count sets the array width for every entity. A later row with
            // more tokens overruns the array, and the outer catch then returns only the entities
            // finished before it.
            if (result.length > 0) {
                tok = new StringTokenizer(result[0][1],GlobalProperties.getMotif28DbDelimiter());
                countTokens = tok.countTokens();
            }
	        for (int j=0 ; j<entities.size() ; j++) {
	            BioEntity be = (BioEntity) entities.get(j);
	            motifarray = new double[countTokens];
	            nrRows = 0;
                int nrOfRegions = 0;
	            // Every row is scanned once per entity, collecting all rows whose id matches this
	            // entity.
	            for (int i=0;i<result.length; i++) {
	                if (result[i][0].equals(be.getId(GlobalProperties.getMotif28DbIdType()))) {
                        nrOfRegions++;
	                    tok = new StringTokenizer(result[i][1],GlobalProperties.getMotif28DbDelimiter());
                        index=0;
						nrRows++;
						while (tok.hasMoreElements()) {
	                      String el = (String)tok.nextElement();
						  // Values at the same position are summed across all of the entity's
						  // rows.
						  motifarray[index] += Double.parseDouble(el);
						  index++;
						}
	                }
	            }
                String nameStr="";
                String scoreStr="";
                if (nrOfRegions !=0) {
                  for (int l=0;l<motifarray.length;l++) {
                      // Dividing by the row count gives the per-position mean over the entity's
                      // regions: rows 1,3 and 3,5 give 2 and 4.
                      motifarray[l] /= nrRows;
                      try {
                        // A name list shorter than the profile throws here. The stack trace is
                        // printed and the score column is still added.
                        nameStr += "<td>"+GlobalProperties.getMotif28NameList().get(l)+"</td>";
                      }
                      catch (Exception e) {e.printStackTrace();}
                      scoreStr += "<td>"+motifarray[l]+"</td>";
                  }
                  be.getDescrMap().put("Motif28","<table border=1 cellpadding=1 cellspacing=0><tr>"+nameStr+"</tr><tr>"+scoreStr+"</tr></table>");
                  // Only entities with at least one row get a map entry; absent keys are what the
                  // callers treat as no profile.
                  retMap.put(be.getId(GlobalProperties.getMotif28DbIdType()),new VectorRepresentation(motifarray));
                }
	        }
		}
		catch(Exception e) {
			System.out.println("Failed to retrieve profiles from database.");
			e.printStackTrace();
		}
        return retMap;
    }
}
