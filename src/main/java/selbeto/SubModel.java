/*
 * Declares what a submodel exposes: name, descriptive and build texts, single and batch scoring,
 * and a parameter map. Extends Serializable, so implementations can use Java serialization.
 */
package selbeto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

public interface SubModel extends Serializable{
    	
	public String getUniqueName();
	public String getMetaInfo();
	public String getScoringInfo();
	public String getBuildInfo();
	public double scoreEntity(BioEntity entity);
	public ArrayList scoreEntities(BioEntitySet entities);
    	public ArrayList scoreEntities(Vector entities);
    	
	public Map getParams();
	public void setParams(Map params);
}
