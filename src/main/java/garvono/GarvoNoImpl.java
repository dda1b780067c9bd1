/*
 * Compares two gene ids by running an external alignment script and returns the smallest value
 * found in column index 10 of its output. Only stdout lines that split into exactly 12
 * tab-separated fields count; all other lines are skipped. Double.MAX_VALUE comes back when no
 * line qualifies or the script fails before producing one. main binds one instance in an RMI
 * registry under the name GarvoNo.
 */
package garvono;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Time;
import java.util.StringTokenizer;
import java.util.Vector;

public class GarvoNoImpl extends UnicastRemoteObject
    implements GarvoNo {

    private final String tempfilePath = System.getProperty("tempfilePath", "/esat/val11/jdoe/inclusive/temp/");
    /**
     * Registry host; main overwrites it when it is given a first argument.
     */
    private static String rmi_server = "rmi.example";
    /**
     * The full path of the executable, which is run directly without a shell.
     */
    private final String align_script = System.getProperty("align_script", "/users/sista/asmith/perl/align2ensemblgenes.pl");
    
    public GarvoNoImpl() throws RemoteException {
    }

    /**
     * Exceptions inside the try block are printed, not rethrown, so the caller receives whatever
     * minimum had been found so far.
     */
    public double run(String geneid1, String geneid2) throws Exception {
        System.out.println("[GarvoNoImpl] "+ new Time(System.currentTimeMillis()) + " Received Request!");
        // This sentinel stays unchanged when no 12-field line appears, so callers must read
        // Double.MAX_VALUE as no result.
        double min = Double.MAX_VALUE;
        // One Vector is reused for every line and cleared before each one.
        Vector fields = new Vector();
        try{
            String cmd = align_script + " "+ geneid1 +" "+ geneid2;
            System.out.println("[GarvoNoImpl] Running command: " + cmd);
            
            // Each id is a separate argument, and a null id becomes the text "null".
            Process p = Runtime.getRuntime().exec(new String[] {
                    align_script,
                    String.valueOf(geneid1), String.valueOf(geneid2)});
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String input = in.readLine();
            // For lines with 12 tab-separated fields, keep the smallest value of field 10.
            while (input != null) {
                fields.clear();
                // StringTokenizer skips empty tokens, so "a\t\tb" yields 2 fields, not 3, and an
                // empty column shifts the ones after it.
                StringTokenizer  st = new StringTokenizer(input, "\t");
                while (st.hasMoreElements()){
                    fields.add(st.nextElement());
                }
                if (fields.size() == 12) {
                    // Index 10 is the eleventh column; values 0.5 and then 1e-20 leave min at
                    // 1e-20, and non-numeric text throws and ends the loop.
                    if (Double.parseDouble((String)fields.get(10)) < min) {
                        min = Double.parseDouble((String)fields.get(10));
                    }
                }
                input = in.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return min;
    }

    public static void main(String argv[])
        {
            // A security manager is installed only when none is set.
            if (System.getSecurityManager() == null) {
                System.setSecurityManager(new RMISecurityManager());
            }

            try
                {
                    System.out.println("[GarvoNo] Starting GarvoNoImpl...");
                    GarvoNoImpl obj = new GarvoNoImpl();
                    System.out.println("[GarvoNo] Binding...");

                    if(argv.length !=0 && argv[0] != null) { rmi_server = argv[0]; }

                    String bindString = "//"+ rmi_server + "/GarvoNo";
                    

                    // rebind replaces any existing binding under this name.
                    Naming.rebind(bindString,obj);

                    System.out.println("[GarvoNo] " + new Time(System.currentTimeMillis()) + ": GarvoNo bound in registry at " + bindString + ".");
                }
            catch(Exception ex)
                {
                    // On failure the error is only logged, and nothing is bound.
                    System.out.println("[GarvoNo] " + new Time(System.currentTimeMillis()) + ": GarvoNo exception " + ex.getMessage());
                    ex.printStackTrace();
                }

        }
}
