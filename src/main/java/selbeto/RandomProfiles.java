/*
 * Samples random gene pairs from the su_atlas table and writes the cosine of their profiles to a
 * text file, one value per line after a population-size header. A JDBC connection built from
 * GlobalProperties settings supplies the distinct ensembl ids. Each of the n draws picks two ids
 * uniformly with replacement and fetches each profile with one prepared query, drawing again when
 * either gene has no rows.
 */
package selbeto;

import selbeto.util.GlobalProperties;
import selbeto.util.VectorRepresentation;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Random;
import java.util.Vector;

public class RandomProfiles {

	public RandomProfiles() {
		super();
	}

	public static void main(String[] args) throws Exception {
		
		// The number of cosine values written.
		int n = 1000;
		
		Vector specSet = new Vector();
	    Class.forName("org.gjt.mm.mysql.Driver").newInstance();
	    Connection conn = DriverManager.getConnection(GlobalProperties.getDPDbUrl(),GlobalProperties.getDPDbUser(),GlobalProperties.getDPDbPassword());
		Statement s = conn.createStatement();
		ResultSet rs=s.executeQuery("select distinct ensembl from su_atlas");
	    while (rs.next()) {
	    	specSet.add(rs.getString("ensembl"));
	    }
	    
	    PrintWriter pw = new PrintWriter(new FileOutputStream("d:\\user\\Projects\\biovec\\suAtlas_vec_dist_tot_n"+n+".txt"));
	    pw.println("Size of population: "+specSet.size());
	    
		try {
		
        for (int i=0; i<n;i++) {
            Random rand= new Random();
            // The two draws are independent, so the same id can be picked twice and paired with
            // itself.
            int r1=rand.nextInt(specSet.size());
            String ens1=(String)specSet.get(r1);
            int r2=rand.nextInt(specSet.size());
            String ens2=(String)specSet.get(r2);
						
			new BioEntity("hsapiens","random1", "ensembl", ens1+"" ,null);
			new BioEntity("hsapiens","random2", "ensembl", ens2+"" ,null);
			VectorRepresentation vec1=profile(conn,ens1);
			VectorRepresentation vec2=profile(conn,ens2);
			if (vec1!=null && vec2 !=null) {
			    vec1.cosineOfAngleWith(vec2);
                pw.println(vec1.cosineOfAngleWith(vec2));
			}
            else {
                // Stepping the counter back makes a failed draw not count toward n.
                i--;
            }
		}
		} catch (Exception e) {e.printStackTrace();}
		finally {
			pw.close();
		}
	}

	/**
	 * The su_atlas profile of one gene, its values in tissue order, or null when it has none.
	 */
	private static VectorRepresentation profile(Connection conn, String ens) throws Exception {
		// Ordering by tissue puts values at matching positions across genes only when both genes
		// have rows for the same tissues.
		PreparedStatement ps=conn.prepareStatement("select value from su_atlas where ensembl=? order by tissue");
		ps.setString(1,ens);
		ResultSet rs=ps.executeQuery();
		Vector values=new Vector();
		while (rs.next()) {
			values.add(new Double(rs.getDouble("value")));
		}
		ps.close();
		// A gene with no rows yields null, which main treats as a failed draw.
		if (values.isEmpty())
			return null;
		double[] elems=new double[values.size()];
		for (int i=0;i<elems.length;i++)
			elems[i]=((Double)values.get(i)).doubleValue();
		return new VectorRepresentation(elems);
	}

}
