/*
 * Serves remote run calls by writing the received genes to a new temp file, running
 * IprProbsPerGene.pl on it with the organism and threshold, and turning each tab-separated output
 * line into a six-slot String row. main installs a security manager and binds one instance in the
 * RMI registry, after which IprImpl_Skel unpacks each incoming call and invokes run. The temp and
 * script directories come from system properties, and main may replace the static registry host
 * before binding.
 */
package ipr;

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

public class IprImpl extends UnicastRemoteObject implements Ipr
{
   private final String tempfilePath = System.getProperty("tempfilePath", "/esat/val11/someuser/inclusive/temp/");
   private static String rmi_server = "rmi.example";
   private final String perl_scripts_path = System.getProperty("perl_scripts_path", "/users/sista/svcuser/RMIServices/scripts/perl/");
   
   public IprImpl() throws RemoteException {
      super();
   }

   /**
    * Each gene is written with println, so its toString form becomes one input line. Any
    * exception, including a nonzero script exit, is printed and rethrown, and no rows are
    * returned.
    */
   public String[][] run(String organism,double threshold, Vector genes) throws Exception{
      System.out.println("[IprImpl] "+new Time(System.currentTimeMillis())+" Received Request!");
        Vector returnvals = new Vector();
        try
        {
            BufferedReader br;
			String writename = File.createTempFile("iprList_", "", new File(this.tempfilePath)).getPath();
            System.out.println("[IprImpl] Writing tempfile: "+writename);
            PrintWriter pw_tmp = new PrintWriter(new FileOutputStream(writename));
			for (Object vi : genes){
               pw_tmp.println(vi);
			}
            // The file is closed before the script starts, so the script reads the complete list.
            pw_tmp.close();
            // mycmd is used only in the log line; the process is started from cmdArgs.
            String mycmd = this.perl_scripts_path+"IprProbsPerGene.pl -s "+organism+" -t "+threshold + " -f " +writename+" 2>/dev/null";
            System.out.println("[IprImpl] Running command: "+mycmd);
            // arguments are passed one by one so the client's value cannot add further options; stderr is discarded
            String[] cmdArgs = {this.perl_scripts_path+"IprProbsPerGene.pl", "-s", String.valueOf(organism), "-t", String.valueOf(threshold), "-f", writename};
			Process p = new ProcessBuilder(cmdArgs).redirectError(ProcessBuilder.Redirect.DISCARD).start();

			br=new BufferedReader(new InputStreamReader(p.getInputStream()));

			// one tab-separated row of up to six fields per output line
			String s_read=br.readLine();
			// All of stdout is read before waitFor, so the script cannot block on a full output
			// pipe.
			while (s_read != null){
               StringTokenizer st = new StringTokenizer(s_read,"\t");
                String[] values = new String[6]; 

               // Runs of tabs count as one separator, so an empty field shifts later fields left.
               // Missing trailing fields stay null: "a\tb" gives {a, b, null, null, null, null}.
               // Fields after the sixth are dropped.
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
            if (p.waitFor() != 0) throw new Exception("IprProbsPerGene.pl ended with exit value "+p.exitValue());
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
         System.out.println("[Ipr] Starting IprImpl...");
         IprImpl obj = new IprImpl();
         System.out.println("[Ipr] Binding...");

         // A first argument replaces the registry host, so "host1" binds at //host1/Ipr. rebind
         // replaces any object already bound there, and a failure is only printed.
         if ((args.length == 0)||(args[0]== null)) {
         }else{
            rmi_server = args[0];

         }
         String bindLocation = "//" + rmi_server +"/Ipr";
         Naming.rebind(bindLocation, obj);
         System.out.println("[Ipr] "+ new Time(System.currentTimeMillis()) +" Ipr bound in registry at "+bindLocation);
      }
      catch (Exception e) {
          System.out.println("[IprImpl] " + new Time(System.currentTimeMillis()).toString() + ": Ipr exception "+ e.getMessage());
          e.printStackTrace();
			 }
   
	}
     
}
