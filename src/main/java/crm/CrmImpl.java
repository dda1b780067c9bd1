/*
 * Serves the CRM remote calls by staging work on disk and running external programs. Each call
 * writes the gene identifiers to a reserved temp file and runs the region script to turn them into
 * a GFF file. It then runs a ModuleSearcher or ModuleScanner JVM on that GFF and reads the child's
 * standard output for the answer. Both steps use one reserved name under tempfilePath, so they
 * must run in that order. main creates the object and binds it in the RMI registry.
 */
package crm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Time;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * This class implements the CRM service.
 * It uses the contents of a given vector of Ensembl gene identifiers 
 * to execute a ModuleSearch run (modulesearch.ModuleSearcher.java).
 */
public class CrmImpl extends UnicastRemoteObject implements Crm {
	
	// Attributes
	private final String tempfilePath = System.getProperty("tempfilePath", "/esat/val11/jdoe/inclusive/temp/");
	/**
	 * Registry host used by main. It is static and mutable because the first command-line argument
	 * replaces it.
	 */
	private static String rmi_server = "rmi.example";
	/**
	 * Colon-separated class path passed as the single -classpath value to both child JVMs. Each of
	 * these settings can be overridden by a system property of the same name.
	 */
	private final String modulesearch_classpath = System.getProperty("modulesearch_classpath", "/users/sista/asmith/Projects/biojava/biojava-live/ant-build/biojava.jar:/users/sista/asmith/Projects/ModuleSearcher/modulesearch.jar:/users/sista/asmith/Projects/jars/jargs.jar:/users/sista/asmith/Projects/jars/ant.jar");
	private final String modulesearch_matrix = System.getProperty("modulesearch_matrix", "/users/sista/asmith/Projects/toucan/files/V_transfac_73_02.mc");
	/**
	 * Joined directly with the script name, so it must end with a path separator. tempfilePath has
	 * the same rule, since it is joined directly with the reserved name.
	 */
	private final String perl_scripts_path = System.getProperty("perl_scripts_path", "/users/sista/svcuser/RMIServices/scripts/perl/");
	
	// Constructor
	public CrmImpl() throws RemoteException {
		// The UnicastRemoteObject constructor exports this object, so it can take calls as soon as
		// it exists.
		super();
		
	}
	
	/**
	 * Failures inside either try block are only printed. A failed region step still lets
	 * ModuleSearcher run on a GFF that may be missing, and the caller then gets the default
	 * message instead of an exception.
	 */
	public String modSearch(int n, int size, Vector list) throws Exception {
		
		System.out.println("[CrmImpl] " + new Time(System.currentTimeMillis()) + " Received Request!");
		// Throws before any step runs if tempfilePath does not exist. The full path is kept
		// because the identifiers are written into this file.
		String listFile = File.createTempFile("crmList_", "", new File(tempfilePath)).getPath();
		// the reserved name keeps the files of calls in the same millisecond apart
		String outfile = File.createTempFile("crmserv_", "", new File(tempfilePath)).getName();
		// First write list to file
        try {
        	// Open list file for writing
        	System.out.println("[CrmImpl] Writing tempfile: " + listFile);
        	PrintWriter listwriter = new PrintWriter(new FileOutputStream(listFile));
       		// Print all identifiers to file
       		for(Object id : list){
        		// Writes each element's toString on its own line, which is the layout the script
        		// reads through -f. An empty vector gives an empty file.
        		listwriter.println(id);
       		}
       		// Close list file
      		listwriter.close();
      		
      		// Get regions from DB
       		String getregionsCommand = perl_scripts_path + "getRegionsFromDb.pl -f " + listFile + " -g " + tempfilePath + outfile + ".gff";
       		System.out.println("[CrmImpl] Running command: " + getregionsCommand);
       		// The script writes to the reserved name plus .gff, which is the same path
       		// ModuleSearcher later reads through -f.
       		String[] getregionsArgs = {perl_scripts_path + "getRegionsFromDb.pl", "-f", listFile, "-g", tempfilePath + outfile + ".gff"};
       		// Standard error is discarded, so only standard output has to be drained.
       		Process getregions = new ProcessBuilder(getregionsArgs).redirectError(ProcessBuilder.Redirect.DISCARD).start();
       		BufferedReader regionsreader = new BufferedReader(new InputStreamReader(getregions.getInputStream()) );
       	    // Reads output to its end so the child cannot block on a full pipe. This step also
       	    // finishes only once the script has closed its output.
       	    String regline = regionsreader.readLine();
       	    while (regline != null) {
       	    	// Drain script output
       			regline = regionsreader.readLine();
       	    }
		} catch (Exception e){
			e.printStackTrace();
		}
		
		String result = "No module found...?";
		
		try {
			// Execute ModuleSearch
			String command = "java -Xmx500m -classpath " + modulesearch_classpath + " modulesearch.ModuleSearcher -f " + tempfilePath + outfile + ".gff -n " + n + " -s " + size + " -o " + tempfilePath + outfile + "_crmHits.gff -g -z 20 -c " + modulesearch_matrix + " 2>/dev/null";
 			System.out.println("[CrmImpl] Running command: " + command);
			// Pass arguments separately; stderr is discarded as the redirect in the printed command says
			String[] commandArgs = {"java", "-Xmx500m", "-classpath", modulesearch_classpath, "modulesearch.ModuleSearcher", "-f", tempfilePath+outfile+".gff", "-n", ""+n, "-s", ""+size, "-o", tempfilePath+outfile+"_crmHits.gff", "-g", "-z", "20", "-c", modulesearch_matrix};
			Process modulesearcher = new ProcessBuilder(commandArgs).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(modulesearcher.getInputStream()) );
		    String line = reader.readLine();
		    // Every line is echoed to the log. For output '[a]', 'x', '[b]', the result ends as
		    // '[b]'.
		    while (line != null) {
		    	// Keep the last line starting with '['
		    	if(line.startsWith("[")) result = line;
		    	System.out.println(line);					    		
				line = reader.readLine();
		    }		    
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return result;
		
	}
	
	/**
	* Runs modulesearch.ModuleScanner for a module against the regions of the given genes
	* Input: String module, Vector of Ensembl geneIDs, int size
	* Output: Double containing the highest score, or -1 if the region script reports 0
	*/          
	public Double modScan(String module, Vector list, int size) throws Exception {

		System.out.println("[CrmImpl] " + new Time(System.currentTimeMillis()) + " Received Request!");
		String listFile = File.createTempFile("crmList_", "", new File(tempfilePath)).getPath();
		// the reserved name keeps the files of calls in the same millisecond apart
		String outfile = File.createTempFile("crmserv_", "", new File(tempfilePath)).getName();
		// Starts at 0, so a score at or below 0 never replaces it. The call returns 0 when no gene
		// line scores higher.
		double maxscore = 0;
		
		// First write list to file
        try {
        	// Open list file for writing
        	System.out.println("[CrmImpl] Writing tempfile: " + listFile);
        	PrintWriter listwriter = new PrintWriter(new FileOutputStream(listFile));
       		// Print all identifiers to file
       		for(Object eid : list){
        		listwriter.println(eid);
       		}
       		// Close list file
      		listwriter.close();
      		
      		// Get regions from DB
       		String getregionsCommand = perl_scripts_path + "getRegionsFromDb.pl -f " + listFile + " -g " + tempfilePath + outfile + ".gff";
       		System.out.println("[CrmImpl] Running command: " + getregionsCommand);
       		String[] getregionsArgs = {perl_scripts_path + "getRegionsFromDb.pl", "-f", listFile, "-g", tempfilePath + outfile + ".gff"};
       		Process getregions = new ProcessBuilder(getregionsArgs).redirectError(ProcessBuilder.Redirect.DISCARD).start();
       		BufferedReader regionsreader = new BufferedReader(new InputStreamReader(getregions.getInputStream()) );
       	    String regline = regionsreader.readLine();
       	    while (regline != null) {
       	    	// A line that is exactly 0 ends the call with -1 before ModuleScanner runs.
       	    	if(regline.equals("0")){
       	    		return new Double(-1);
       	    	}
       			regline = regionsreader.readLine();
       	    }
		} catch (Exception e){
			e.printStackTrace();
		}
		
		try {			
			// Execute ModuleScan
			String command = "java -Xmx500m -classpath " + modulesearch_classpath + " modulesearch.ModuleScanner -i \""+module+"\" -s "+size+" -o "+tempfilePath+outfile+"_crmScan.out -g "+tempfilePath+outfile+"_crmScan.gff -r "+tempfilePath+outfile+"_crmScan.reg -b "+tempfilePath+outfile+".gff 2>/dev/null";
			System.out.println("[CrmImpl] Running command: " + command);
			// Pass arguments separately so the module stays a single argument; stderr is discarded as the redirect in the printed command says
			String[] commandArgs = {"java", "-Xmx500m", "-classpath", modulesearch_classpath, "modulesearch.ModuleScanner", "-i", "\""+module+"\"", "-s", ""+size, "-o", tempfilePath+outfile+"_crmScan.out", "-g", tempfilePath+outfile+"_crmScan.gff", "-r", tempfilePath+outfile+"_crmScan.reg", "-b", tempfilePath+outfile+".gff"};
			// The region GFF goes in through -b. The scanner writes its .out, .gff and .reg files
			// under the same reserved name, but only its standard output is used.
			Process modulescanner = new ProcessBuilder(commandArgs).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(modulescanner.getInputStream()) );
		    String line = reader.readLine();
		    // Reused across lines. A line with fewer than three tab-separated fields throws on
		    // nextElement and is skipped before any stale field is used.
		    String[] elements = new String[3];
		    while (line != null) {
		    	System.out.println("temp="+line);
		    	// For 'm1\tENSG0001\t3.5' the fields become m1, ENSG0001 and 3.5, and any fourth
		    	// field is ignored.
		    	StringTokenizer st = new StringTokenizer(line, "\t");
		    	try {
			    	elements[0] = (String)st.nextElement();
			    	elements[1] = (String)st.nextElement();
			    	elements[2] = (String)st.nextElement();
			    	System.out.println(elements[0] + "\t" + elements[1] + "\t" + elements[2]);
			    	
			    	// Only lines whose second field starts with ENSG count toward the score.
			    	if(elements[1].startsWith("ENSG")){
			    		// Get score
				    	double score = Double.parseDouble(elements[2]);
				    	System.out.println("Score= " + score);
				    	
				    	// The strict comparison keeps the first line that reaches a maximum. With
				    	// scores 2.0, 3.5, 3.5 only the second is logged as scored, and the result
				    	// is 3.5. A third field that is not a number throws, and the line is
				    	// skipped.
				    	if(score>maxscore){
				    		System.out.println("Scored: " + elements[1] + "   " + score);
				    		maxscore = score;
				    	}
			    	}
		    	} catch (Exception e) {
		    		// Skip malformed lines
		    	}
				line = reader.readLine();
		    }		    
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return new Double(maxscore);
	}
	
	/**
	 * Any failure is printed and main returns without retrying.
	 */
	public static void main(String[] args) {
		String name = "Crm";
		// Create and install a securitymanager
		if (System.getSecurityManager() == null) {
			System.setSecurityManager(new RMISecurityManager());
		}

		// Register at registry
		try {
			System.out.println("[Crm] Starting CrmImpl...");
			CrmImpl obj = new CrmImpl();
		    System.out.println("[Crm] Binding...");
		    // Use argument to deduce host name:
		    if (args.length != 0 && args[0]!=null) rmi_server = args[0];
		    // With the argument reghost the name becomes //reghost/Crm.
		    name = "//" + rmi_server + "/" + name;
			// rebind replaces any object already bound under this name.
			Naming.rebind(name, obj);
			System.out.println("[Crm] " + new Time(System.currentTimeMillis()) + ": Crm bound in registry at " + name);
	
		} catch (Exception e) {
			System.out.println("[Crm] " + new Time(System.currentTimeMillis()) + ": Crm exception " + e.getMessage());
			e.printStackTrace();
		}
	}
	
}
