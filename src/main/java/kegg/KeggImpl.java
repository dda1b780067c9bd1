/*
 * Handles remote run calls by writing the received genes to a fresh temp file, running
 * KeggProbsPerGene.pl on it with the threshold, and parsing each tab-separated output line into a
 * six-slot String row. main installs a security manager and binds one instance in the RMI
 * registry, and KeggImpl_Skel then unpacks each call and invokes run. The temp and script
 * directories come from system properties, and main may override the static registry host before
 * binding.
 */
package kegg;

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
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class KeggImpl extends UnicastRemoteObject implements Kegg
{
   private final String tempfilePath = System.getProperty("tempfilePath", "/esat/val11/someuser/inclusive/temp/");
   private static String rmi_server = "rmi.example";
   private final String perl_scripts_path = System.getProperty("perl_scripts_path", "/users/sista/svcuser/RMIServices/scripts/perl/");

   public KeggImpl() throws RemoteException {
      super();
   }

   /**
    * Genes are written one per line in their toString form. Any exception, including a nonzero
    * script exit, is printed and rethrown, so the caller never receives partial rows.
    */
   public String[][] run(double threshold, Vector genes) throws Exception{
      System.out.println("[KeggImpl] "+new Time(System.currentTimeMillis())+" Received Request!");
        Vector returnvals = new Vector();
        try 
        {
			String writename = File.createTempFile("keggList_", "", new File(this.tempfilePath)).getPath();
			BufferedReader br;
            System.out.println("[KeggImpl] Writing tempfile: "+writename);
            PrintWriter pw_tmp = new PrintWriter(new FileOutputStream(writename));
			for (Object vi : genes) {
                pw_tmp.println(vi);
            }
            // Closing flushes the list before the script opens the file.
            pw_tmp.close();
            // mycmd is used only in the log line; cmdArgs is what actually starts the process.
            String mycmd = this.perl_scripts_path+"KeggProbsPerGene.pl -t "+threshold+" -f "+writename+" 2>/dev/null";
            System.out.println("[KeggImpl] Running command: "+mycmd);
			// arguments are passed one by one, without a shell; stderr is discarded
			String[] cmdArgs = {this.perl_scripts_path+"KeggProbsPerGene.pl", "-t", String.valueOf(threshold), "-f", writename};
			Process p = new ProcessBuilder(cmdArgs).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			
			// Use a BufferedReader to read the output
			br=new BufferedReader(new InputStreamReader(p.getInputStream()));
			
			// Read the output of the script
				String s_read=br.readLine();
				// Reading stdout to its end before waitFor keeps the script from blocking on a
				// full pipe.
				while (s_read != null) {
                   StringTokenizer st = new StringTokenizer(s_read,"\t");
                   String[] values = new String[6];
                   // Consecutive tabs act as one separator, so an empty field shifts later fields
                   // left. A short line leaves its trailing slots null: "x\ty\tz" gives {x, y, z,
                   // null, null, null}. Fields after the sixth are ignored.
                   try{
                       values[0]= (String)st.nextElement();
                       values[1]= (String)st.nextElement();
                       values[2]= (String)st.nextElement();
                       values[3]= (String)st.nextElement();
                       values[4]= (String)st.nextElement();
                       values[5]= (String)st.nextElement();
                   } catch (NoSuchElementException e){
                   }
                   returnvals.add(values);
                   s_read=br.readLine();
                }
            br.close();
            if (p.waitFor() != 0) throw new Exception("KeggProbsPerGene.pl ended with exit value "+p.exitValue());
        } 
        catch (Exception e) 
		{
			e.printStackTrace();
			throw e;
		}
        String[][] rv = new String[returnvals.size()][6];
        for(int i=0;i<returnvals.size();i++){
           rv[i] = (String[])returnvals.elementAt(i);
        }
		return rv;
	}

   public static void main(String args[]) {

      if (System.getSecurityManager() == null) {
         System.setSecurityManager(new RMISecurityManager());
      }
      try {
         System.out.println("[Kegg] Starting IprImpl...");
         KeggImpl obj = new KeggImpl();
         System.out.println("[Kegg] Binding...");

         // A first argument overrides the registry host, so "host1" binds at //host1/Kegg. rebind
         // replaces any existing binding of that name, and errors are only printed.
         if ((args.length == 0)||(args[0]== null)) {
         }else{
            rmi_server = args[0];
            
         }
         String bindLocation = "//" + rmi_server +"/Kegg";
         Naming.rebind(bindLocation, obj);
         System.out.println("[Kegg] "+ new Time(System.currentTimeMillis()) +" Kegg bound in registry at "+bindLocation);
      }
      catch (Exception e) {
          System.out.println("[Kegg] " + new Time(System.currentTimeMillis()) + ": Kegg exception "+ e.getMessage());
          e.printStackTrace();
			 }
   
	}
     
}
