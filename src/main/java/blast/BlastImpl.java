/*
 * Serves the Blast remote calls by running Perl scripts as child processes and handing their text
 * output back to the caller. Each call first runs pwd and echoes the working directory to standard
 * output, then executes a script from perl_scripts_path with the caller's values as separate
 * argument entries. createBlastDb returns only the last line the script writes to stdout, while
 * blastOnDb returns all stdout lines joined together. main installs a security manager and binds
 * one instance in an RMI registry under the name Blast.
 */
package blast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Time;

public class BlastImpl extends UnicastRemoteObject implements Blast {

    private final String tempfilePath = System.getProperty("tempfilePath", "/esat/val11/jdoe/endeavour/blastdbs/");
    /**
     * Host part of the registry URL; it is static so main can replace it with its first argument
     * before binding.
     */
    private static String rmi_server   = "rmi.example";
    /**
     * Joined directly to the script name, so the value must end with a path separator:
     * "/opt/scripts" would give "/opt/scriptsmakeBlastDbFromEnsemblGenes.pl".
     */
    private final String perl_scripts_path = System.getProperty("perl_scripts_path", "/users/sista/svcuser/RMIServices/scripts/perl/");

    /**
     * The UnicastRemoteObject superconstructor exports the object; a RemoteException here means
     * the export failed.
     */
    public BlastImpl() throws RemoteException {
    }

    /**
     * Exceptions raised inside the try block are printed and not passed to the caller, who then
     * gets "" or whatever line was last read.
     */
    public String createBlastDb(String ensembl, String genes) throws Exception {
        String path = "";
        System.out.println("[BlastImpl] " + new Time(System.currentTimeMillis()) + " Received Request!");
        try{
            // Print the working directory.
            Process pwd = Runtime.getRuntime().exec("pwd");
            // The pwd output is read only for logging; its error stream is not read.
            BufferedReader pwdout = new BufferedReader(new InputStreamReader(pwd.getInputStream()));
            String line = pwdout.readLine();
            while (line != null) {
                System.out.println(line + "\n");
                line = pwdout.readLine();
            }

            // Run the makeBlastDbFromEnsemblGenes.pl script.
            String cmd = perl_scripts_path + "makeBlastDbFromEnsemblGenes.pl -e "+ ensembl +" -g "+ genes;

            // This string is only logged; exec receives an argument array, so a space inside
            // ensembl or genes stays within one argument.
            System.out.println("[BlastImpl] Running command: " + cmd);

            // String.valueOf turns a null argument into the text "null" instead of failing.
            Process p = Runtime.getRuntime().exec(new String[] {
                    perl_scripts_path + "makeBlastDbFromEnsemblGenes.pl",
                    "-e", String.valueOf(ensembl), "-g", String.valueOf(genes)});
            // Stderr is drained first, so stdout is read only after the script closes stderr or
            // exits.
            BufferedReader err = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            String input = err.readLine();
            while (input != null) {
                System.out.println(input + "\n");
                input = err.readLine();
            }

            // Keep the last line the script prints.
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String outline = out.readLine();
            // Each line overwrites path, so output "building\n/db/x" returns "/db/x"; the exit
            // status is not checked.
            while (outline != null) {
                path = outline;
                outline = out.readLine();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }


    /**
     * Stderr of the script is never read here; only stdout contributes to the result.
     */
    public String blastOnDb(String ensembl, String genes, String dbpath) throws Exception {
        System.out.println("[BlastImpl] " + new Time(System.currentTimeMillis()) + " Received Request!");
        String output = "";
        try{
            // Print the working directory.
            Process pwd = Runtime.getRuntime().exec("pwd");
            BufferedReader pwdout = new BufferedReader(new InputStreamReader(pwd.getInputStream()));
            String line = pwdout.readLine();
            while (line != null) {
                System.out.println(line + "\n");
                line = pwdout.readLine();
            }

            // Logged only; the real call passes the three values as separate arguments.
            String cmd = perl_scripts_path + "BlastEnsemblGenesLocal.pl -e "+ ensembl +" -g "+ genes + " -d " + dbpath;

            System.out.println("[BlastImpl] Running command: " + cmd);

            Process p = Runtime.getRuntime().exec(new String[] {
                    perl_scripts_path + "BlastEnsemblGenesLocal.pl",
                    "-e", String.valueOf(ensembl), "-g", String.valueOf(genes), "-d", String.valueOf(dbpath)});
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String input = in.readLine();
            while (input != null) {
                // Lines are joined with no separator, so "a" then "b" gives "ab" and the line
                // breaks are lost.
                output += input;
                input = in.readLine();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // If reading fails midway, the lines gathered so far are returned.
        return output;
    }

    public static void main(String argv[])
        {

            // A security manager is installed only if none is already set.
            if (System.getSecurityManager() == null) {
                System.setSecurityManager(new RMISecurityManager());
            }


            try
                {
                    System.out.println("[BlastImpl] Starting BlastImpl...");
                    BlastImpl obj = new BlastImpl();
                    System.out.println("[Blast] Binding...");

                    // Only the first argument is used, and only as the registry host.
                    if(argv.length !=0 && argv[0] != null) { rmi_server = argv[0]; }

                    // With no port in the URL, Naming uses the default registry port 1099.
                    String bindString = "//"+ rmi_server + "/Blast";


                    // rebind replaces any object already bound under this name.
                    Naming.rebind(bindString,obj);

                    System.out.println("[Blast] " + new Time(System.currentTimeMillis()) + ": Blast bound in registry at " + bindString);
                }
            catch(Exception e)
                {
                    // On failure the error is only logged and main returns without a binding.
                    System.out.println("[Blast] " + System.currentTimeMillis() + ": Blast exception " + e.getMessage());
                    e.printStackTrace();
                }
        }

}
