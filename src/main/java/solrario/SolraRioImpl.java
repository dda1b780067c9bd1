/*
 * Serves SolraRio over RMI by wrapping EstProbsPerGene.pl. run writes the genes to a fresh temp
 * file, starts the script on that file, and turns every tab-separated stdout line into a five-slot
 * row of the returned matrix. Any failure, including a nonzero exit status, is printed and
 * rethrown to the caller. main binds one instance in the registry under the name SolraRio.
 */
package solrario;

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
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class SolraRioImpl extends UnicastRemoteObject implements SolraRio{
	/**
	 * Read once per instance; the directory must exist, or createTempFile throws IOException.
	 */
	private final String tempfilePath = System.getProperty("tempfilePath", "/data/vol1/jdoe/inclusive/temp/");
	/**
	 * Default registry host, overwritten by main's first argument before binding.
	 */
	private static String rmi_server = "rmi.host.example";
	/**
	 * Needs a trailing separator, since the script name is appended directly.
	 */
	private final String perl_scripts_path = System.getProperty("perl_scripts_path", "/users/lab/svcuser/RMIServices/scripts/perl/");
	
	public SolraRioImpl() throws RemoteException {
	super();
	}
	
	public String[][] run(String organism, double treshold, Vector genes) throws Exception {
		System.out.println("[SolraRioImpl] "+new Time(System.currentTimeMillis())+" Received Request!");
		Vector v_results = new Vector();
		
		
		try{
			String line="";
			
			
			// TEMPFILE MAKING
			String listfilename = File.createTempFile("estList_", "", new File(tempfilePath)).getPath();

			
			//write a searchterm list
			System.out.println("[SolraRioImpl] Writing tempfile: "+listfilename);

			// Each gene is written with its toString on its own line, which gives the
			// one-entry-per-line list the script reads.
			PrintWriter to_listfile = new PrintWriter(new FileOutputStream(listfilename)) ;
			Iterator itr = genes.iterator();
			while(itr.hasNext()){
				to_listfile.println(itr.next());
			}
			to_listfile.close();
			
			
			// read tabdelimited output from perlscript and put it in a vector
			String command = perl_scripts_path+"EstProbsPerGene.pl -s "+organism+" -t "+treshold+" -f "+listfilename+" 2>/dev/null";
			
			System.out.println("[SolraRioImpl] Running command: "+command);
	
			// the organism is passed as a single argument so it cannot add further options; stderr is discarded
			String[] cmdarray = {perl_scripts_path+"EstProbsPerGene.pl", "-s", String.valueOf(organism), "-t", String.valueOf(treshold), "-f", listfilename};
			// The threshold is passed in Double.toString form, so 0.1 becomes "0.1" while 0.0001
			// becomes "1.0E-4".
			Process script = new ProcessBuilder(cmdarray).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			BufferedReader from_script = new BufferedReader(new InputStreamReader(script.getInputStream()));

			line = from_script.readLine();
			
			while(line != null){
				StringTokenizer line_tk = new StringTokenizer(line,"\t");
				// Consecutive tabs count as one separator. A line with three tokens leaves data[3]
				// and data[4] null, because the fourth nextElement throws and the exception is
				// swallowed. Tokens past the fifth are ignored, and an empty line still adds an
				// all-null row.
				String[] data = new String[5];
				try{
				data[0]=(String)line_tk.nextElement();
				data[1]=(String)line_tk.nextElement();
				data[2]=(String)line_tk.nextElement();
				data[3]=(String)line_tk.nextElement();
				data[4]=(String)line_tk.nextElement();
				}
				catch(NoSuchElementException e){}
				v_results.add(data);
				line = from_script.readLine();
			}
			from_script.close();
			// All output is consumed before waitFor, so a full pipe cannot block the script. A
			// nonzero exit throws, and the rows gathered so far are discarded.
			if(script.waitFor() != 0) throw new Exception("EstProbsPerGene.pl ended with exit value "+script.exitValue());
		
		}

  				
		catch(Exception e){
			e.printStackTrace();
			throw e;
			}
			
			
  // put results in stringmatrix and return
  
  		String[][] results = new String[v_results.size()][5];
  		
  	
  	
  		// The preallocated rows are replaced by the parsed arrays, so each row keeps exactly five
  		// slots.
  		for(int i =0; i<v_results.size();i++){
  			results[i]=(String[])v_results.get(i);
  		}

	return results;
	}
	
	public static void main(String[] args) { 
	if (System.getSecurityManager() == null) { 
		System.setSecurityManager(new RMISecurityManager());
	}
	try { 
		System.out.println("[SolraRio] Starting SolraRioImpl...");
		SolraRioImpl obj = new SolraRioImpl(); 
		System.out.println("[SolraRio] Binding...");
		// rebind overwrites any existing binding under this name; exceptions below are only
		// logged.
		if (args.length != 0 && args[0] != null){rmi_server = args[0];}
		String bindLocation = "//"+rmi_server+"/SolraRio";
		Naming.rebind(bindLocation, obj); 
		System.out.println("[SolraRio] "+(new Time(System.currentTimeMillis())) 
					+": SolraRio bound in registry at "+bindLocation); 
	}catch (Exception e) { 
		System.out.println("[SolraRio] "+(new Time(System.currentTimeMillis())) 
					+": SolraRio exception "+ e.getMessage());
			e.printStackTrace();
	} 
	} 
}
