/*
 * Static wrappers for remote SOAP operations, called through Apache Axis. Each remote wrapper gets
 * a fresh Call from buildCall, declares its named input parameters and its return XML type, and
 * packs its arguments into an array in the same order. It then hands the Call to invoke, which
 * tries the servers from GlobalProperties.getSOAPServers() one by one until one answers. Failures
 * are printed and swallowed, so callers see null, NaN or false instead of an exception. Gene lists
 * go out as one string through Tools.vector1DToString, and table results come back through
 * Tools.stringToArray2D.
 */
package selbeto.ext;

import selbeto.util.GlobalProperties;
import selbeto.util.Tools;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;

import taltelor.util.DocTermVector;

/**
 * Has only static members and no state, so each wrapper call builds its own Service and Call and
 * nothing is shared between calls.
 */
public class SOAPClient {

    /**
     * Sends the two ids to the remote operation runBlast2Seq and unboxes the returned xsd:double
     * into a primitive.
     */
    public static double runGarvoNo(String ensemblId1, String ensemblId2) throws Exception {

        Call call = buildCall("runBlast2Seq");
        // Parameters are bound by position, so the addParameter order must match the order of the
        // objects array below.
        call.addParameter("id1", XMLType.XSD_STRING, ParameterMode.IN);
        call.addParameter("id2", XMLType.XSD_STRING, ParameterMode.IN);
        call.setReturnType(XMLType.XSD_DOUBLE);
        final Object[] objects = {ensemblId1, ensemblId2};

        // Stays null if invoke throws (every server failed) or returns null (no servers
        // configured).
        Double ret = null;
        try {
            ret = (Double) invoke(call, objects);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // NaN when every server failed or none is configured.
        return ret == null ? Double.NaN : ret.doubleValue();
    }

    /**
     * Asks the remote createBlastDb operation for a string result built from the core database
     * name and the genes string.
     */
    public static String createBlastDb(String ensCoreDb, String genes) throws Exception {

        Call call = buildCall("createBlastDb");
        call.addParameter("ensCoreDb", XMLType.XSD_STRING, ParameterMode.IN);
        call.addParameter("genes", XMLType.XSD_STRING, ParameterMode.IN);
        call.setReturnType(XMLType.XSD_STRING);
        final Object[] objects = {ensCoreDb, genes};

        String ret = null;
        try {
            ret = (String) invoke(call, objects);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when every server failed, since the exception is only printed.
        return ret;
    }

    /**
     * Same pattern as createBlastDb, with a third argument naming a local database file, sent to
     * the blastOnDb operation.
     */
    public static String blastOnDb(String ensCoreDb, String genes, String localDbFile) throws Exception {

        Call call = buildCall("blastOnDb");
        call.addParameter("ensCoreDb", XMLType.XSD_STRING, ParameterMode.IN);
        call.addParameter("genes", XMLType.XSD_STRING, ParameterMode.IN);
        call.addParameter("localDbFile", XMLType.XSD_STRING, ParameterMode.IN);
        call.setReturnType(XMLType.XSD_STRING);
        final Object[] objects = {ensCoreDb, genes, localDbFile};

        String ret = null;
        try {
            ret = (String) invoke(call, objects);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Sends two ints and the gene list to runCRMSearch and returns the server's raw string.
     */
    public static String runCRMSearch(int tfs, int bpWindow, Vector geneList) throws Exception {

        Call call = buildCall("runCRMSearch");
        call.addParameter("tfs", XMLType.XSD_INT, ParameterMode.IN);
        call.addParameter("bpWindow", XMLType.XSD_INT, ParameterMode.IN);
        // The Vector is flattened into one string because the operation declares entries as
        // xsd:string.
        String entries = Tools.vector1DToString(geneList);
        call.addParameter("entries", XMLType.XSD_STRING, ParameterMode.IN);
        call.setReturnType(XMLType.XSD_STRING);
        // The ints are boxed because Call.invoke takes an Object array.
        final Object[] objects = {new Integer(tfs), new Integer(bpWindow), entries};

        String ret = null;
        try {
            ret = (String) invoke(call, objects);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Unlike runGarvoNo, the boxed Double is returned as is, so a failed call gives null rather
     * than NaN.
     */
    public static Double runCRMScan(String module, Vector geneList, int bpWindow) throws Exception {

        Call call = buildCall("runCRMScan");
        call.addParameter("module", XMLType.XSD_STRING, ParameterMode.IN);
        String entries = Tools.vector1DToString(geneList);
        call.addParameter("entries", XMLType.XSD_STRING, ParameterMode.IN);
        call.addParameter("bpWindow", XMLType.XSD_INT, ParameterMode.IN);
        call.setReturnType(XMLType.XSD_DOUBLE);
        final Object[] objects = {module, entries, new Integer(bpWindow)};

        Double ret = null;
        try {
            ret = (Double) invoke(call, objects);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers must check for null before unboxing.
        return ret;
    }

    /**
     * Same parameter layout and string result as runCRMSearch, sent to the runCRM28Search
     * operation.
     */
    public static String runCRM28Search(int tfs, int bpWindow, Vector geneList) throws Exception {

        Call call = buildCall("runCRM28Search");
        call.addParameter("tfs", XMLType.XSD_INT, ParameterMode.IN);
        call.addParameter("bpWindow", XMLType.XSD_INT, ParameterMode.IN);
        String entries = Tools.vector1DToString(geneList);
        call.addParameter("entries", XMLType.XSD_STRING, ParameterMode.IN);
        call.setReturnType(XMLType.XSD_STRING);
        final Object[] objects = {new Integer(tfs), new Integer(bpWindow), entries};

        String ret = null;
        try {
            ret = (String) invoke(call, objects);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same argument order as runCRMScan (module, entries, bpWindow), but the result is declared as
     * xsd:string and is returned unconverted.
     */
    public static String runCRM28Scan(String module, Vector geneList, int bpWindow) throws Exception {

        Call call = buildCall("runCRM28Scan");
        call.addParameter("module", XMLType.XSD_STRING, ParameterMode.IN);
        String entries = Tools.vector1DToString(geneList);
        call.addParameter("entries", XMLType.XSD_STRING, ParameterMode.IN);
        call.addParameter("bpWindow", XMLType.XSD_INT, ParameterMode.IN);
        call.setReturnType(XMLType.XSD_STRING);
        final Object[] objects = {module, entries, new Integer(bpWindow)};

        String ret = null;
        try {
            ret = (String) invoke(call, objects);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Sends species, threshold and flattened gene list to runSolraRio and turns the string reply
     * into a 2-D array.
     */
    public static String[][] runSolraRio(String species, double threshold, Vector geneList) throws Exception {

        Call call = buildCall("runSolraRio");
        call.addParameter("species", XMLType.XSD_STRING, ParameterMode.IN);
        call.addParameter("threshold", XMLType.XSD_DOUBLE, ParameterMode.IN);
        String entries = Tools.vector1DToString(geneList);
        call.addParameter("entries", XMLType.XSD_STRING, ParameterMode.IN);
        call.setReturnType(XMLType.XSD_STRING);
        final Object[] objects = {species, new Double(threshold), entries};

        String ret = null;
        try {
            ret = (String) invoke(call, objects);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ret is null when every server failed and is passed to Tools.stringToArray2D unchanged.
        return Tools.stringToArray2D(ret);
    }

    /**
     * Same argument layout and conversion as runSolraRio, sent to the runGO4G operation.
     */
    public static String[][] runGO4G(String species, double threshold, Vector geneList) throws Exception {

        Call call = buildCall("runGO4G");
        call.addParameter("species", XMLType.XSD_STRING, ParameterMode.IN);
        call.addParameter("threshold", XMLType.XSD_DOUBLE, ParameterMode.IN);
        String entries = Tools.vector1DToString(geneList);
        call.addParameter("entries", XMLType.XSD_STRING, ParameterMode.IN);
        call.setReturnType(XMLType.XSD_STRING);
        final Object[] objects = {species, new Double(threshold), entries};

        String ret = null;
        try {
            ret = (String) invoke(call, objects);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Tools.stringToArray2D(ret);
    }

    /**
     * Same layout as runSolraRio for the runIpr operation, with each argument and the raw reply
     * echoed to standard output.
     */
    public static String[][] runIpr(String species, double threshold, Vector geneList) throws Exception {

        Call call = buildCall("runIpr");
        // The printing is interleaved with the parameter declarations and has no effect on the
        // Call.
        System.out.println("Parameters are: ");
        call.addParameter("species", XMLType.XSD_STRING, ParameterMode.IN);
        System.out.println("\tspecies=" + species);
        call.addParameter("threshold", XMLType.XSD_DOUBLE, ParameterMode.IN);
        System.out.println("\tthreshold=" + threshold);
        String entries = Tools.vector1DToString(geneList);
        call.addParameter("entries", XMLType.XSD_STRING, ParameterMode.IN);
        System.out.println("\tentries=\n" + entries);
        call.setReturnType(XMLType.XSD_STRING);
        final Object[] objects = {species, new Double(threshold), entries};

        String ret = null;
        try {
            ret = (String) invoke(call, objects);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("Return is:\n>>" + ret + "<<");
        return Tools.stringToArray2D(ret);
    }

    /**
     * Takes no species argument, so only threshold and entries are declared, in that order.
     */
    public static String[][] runKegg(double threshold, Vector geneList) throws Exception {

        Call call = buildCall("runKegg");
        call.addParameter("threshold", XMLType.XSD_DOUBLE, ParameterMode.IN);
        String entries = Tools.vector1DToString(geneList);
        call.addParameter("entries", XMLType.XSD_STRING, ParameterMode.IN);
        call.setReturnType(XMLType.XSD_STRING);
        final Object[] objects = {new Double(threshold), entries};

        String ret = null;
        try {
            ret = (String) invoke(call, objects);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Tools.stringToArray2D(ret);
    }

    /**
     * Sends six string arguments to runTXTGate and parses the tab-separated reply into the
     * parallel arrays of a DocTermVector.
     */
    public static DocTermVector runTXTGate(String organism, Vector geneList, String idtype, String corpus, String domvoc, String weightingScheme) throws Exception {

        Call call = buildCall("runTXTGate");
        System.out.println("Parameters are: ");
        call.addParameter("organism", XMLType.XSD_STRING, ParameterMode.IN);
        System.out.println("\torganism=" + organism);
        String entries = Tools.vector1DToString(geneList);
        call.addParameter("entries", XMLType.XSD_STRING, ParameterMode.IN);
        System.out.println("\tentries=\n" + entries);
        call.addParameter("idtype", XMLType.XSD_STRING, ParameterMode.IN);
        System.out.println("\tidtype=" + idtype);
        call.addParameter("corpus", XMLType.XSD_STRING, ParameterMode.IN);
        System.out.println("\tcorpus=" + corpus);
        call.addParameter("domvoc", XMLType.XSD_STRING, ParameterMode.IN);
        System.out.println("\tdomvoc=" + domvoc);
        call.addParameter("weighting", XMLType.XSD_STRING, ParameterMode.IN);
        System.out.println("\tweighting=" + weightingScheme);
        // The weightingScheme argument travels under the SOAP parameter name weighting.
        call.setReturnType(XMLType.XSD_STRING);
        final Object[] objects = {organism, entries, idtype, corpus, domvoc, weightingScheme};

        String ret = null;
        try {
            ret = (String) invoke(call, objects);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("Return is:\n>>" + ret + "<<");
        // No answer gives no vector, as the callers expect.
        if (ret == null) return null;

        // Each line is "id<TAB>term<TAB>weight"
        StringTokenizer n_tokener = new StringTokenizer(ret, "\n");
        // StringTokenizer skips empty tokens, so blank lines are not counted and the arrays are
        // sized exactly. An empty reply gives zero-length arrays.
        int nrOfTerms = n_tokener.countTokens();
        int i = 0;
        int[] w_ids = new int[nrOfTerms];
        String[] w_terms = new String[nrOfTerms];
        double[] w_weights = new double[nrOfTerms];
        // Example: the reply "3\tgene\t0.5\n7\tcell\t1.2" fills ids [3, 7], terms [gene, cell] and
        // weights [0.5, 1.2].
        while (n_tokener.hasMoreTokens()) {
            String line = n_tokener.nextToken();
            StringTokenizer t_tokener = new StringTokenizer(line, "\t");
            // A line with fewer than three tab-separated fields or a non-numeric id or weight
            // throws here, and that exception is not caught in this method.
            w_ids[i] = Integer.parseInt(t_tokener.nextToken());
            w_terms[i] = t_tokener.nextToken();
            w_weights[i] = Double.parseDouble(t_tokener.nextToken());
            i++;
        }

        // The three arrays share one index per term, and DocTermVector receives them in id, term,
        // weight order.
        return new DocTermVector(w_ids, w_terms, w_weights);
    }

    /**
     * Passes JDBC-style connection settings and a query string to the remote executeQuery
     * operation and returns the reply as a 2-D array.
     */
    public static String[][] executeQuery(String dbDriver, String dbURL, String dbUser, String dbPassword, String dbQuery) throws Exception {

        Call call = buildCall("executeQuery");
        call.addParameter("dbDriver", XMLType.XSD_STRING, ParameterMode.IN);
        call.addParameter("dbURL", XMLType.XSD_STRING, ParameterMode.IN);
        call.addParameter("dbUser", XMLType.XSD_STRING, ParameterMode.IN);
        call.addParameter("dbPassword", XMLType.XSD_STRING, ParameterMode.IN);
        call.addParameter("dbQuery", XMLType.XSD_STRING, ParameterMode.IN);
        call.setReturnType(XMLType.XSD_STRING);
        final Object[] objects = {dbDriver, dbURL, dbUser, dbPassword, dbQuery};

        String ret = null;
        try {
            ret = (String) invoke(call, objects);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Tools.stringToArray2D(ret);
    }

    /**
     * Asks the remote isAvailable operation whether a named model can be used. It picks the
     * database settings to send from GlobalProperties by matching serviceName, and any exception,
     * including a null serviceName, yields false.
     */
    public static boolean isAvailable(String serviceName) {

        try {
            Call call = buildCall("isAvailable");
            call.setReturnType(XMLType.XSD_BOOLEAN);
            // Stays null if no branch below performs an invocation, which the final unboxing turns
            // into an exception and so a false result.
            Object[] objects = null;
            Boolean ret = null;

            // Each database branch declares the same four parameters in the same order, so the
            // remote side sees one signature whichever settings are used.
            if (serviceName.equals("selbeto.DIPModel")) {
                String dbDriver = GlobalProperties.getDIPDbDriver();
                call.addParameter("dbDriver", XMLType.XSD_STRING, ParameterMode.IN);
                System.out.println("\tdbDriver: " + dbDriver);
                String dbURL = GlobalProperties.getDIPDbUrl();
                call.addParameter("dbURL", XMLType.XSD_STRING, ParameterMode.IN);
                System.out.println("\tdbURL: " + dbURL);
                String dbUser = GlobalProperties.getDIPDbUser();
                call.addParameter("dbUser", XMLType.XSD_STRING, ParameterMode.IN);
                System.out.println("\tdbUser: " + dbUser);
                String dbPassword = GlobalProperties.getDIPDbPassword();
                call.addParameter("dbPassword", XMLType.XSD_STRING, ParameterMode.IN);
                // The password is sent in the objects array but masked in the console output.
                System.out.println("\tdbPassword: ********");
                objects = new Object[]{dbDriver, dbURL, dbUser, dbPassword};
                ret = (Boolean) invoke(call, objects);
            } else if (serviceName.equals("selbeto.BINDModel2") || serviceName.equals("selbeto.BINDModel2")) {
                // Uses the DIP database parameters
                String dbDriver = GlobalProperties.getDIPDbDriver();
                call.addParameter("dbDriver", XMLType.XSD_STRING, ParameterMode.IN);
                System.out.println("\tdbDriver: " + dbDriver);
                String dbURL = GlobalProperties.getDIPDbUrl();
                call.addParameter("dbURL", XMLType.XSD_STRING, ParameterMode.IN);
                System.out.println("\tdbURL: " + dbURL);
                String dbUser = GlobalProperties.getDIPDbUser();
                call.addParameter("dbUser", XMLType.XSD_STRING, ParameterMode.IN);
                System.out.println("\tdbUser: " + dbUser);
                String dbPassword = GlobalProperties.getDIPDbPassword();
                call.addParameter("dbPassword", XMLType.XSD_STRING, ParameterMode.IN);
                System.out.println("\tdbPassword: ********");
                objects = new Object[]{dbDriver, dbURL, dbUser, dbPassword};
                ret = (Boolean) invoke(call, objects);
            } else if (serviceName.equals("selbeto.PhyloModel")) {
                String dbDriver = GlobalProperties.getMartDbDriver();
                call.addParameter("dbDriver", XMLType.XSD_STRING, ParameterMode.IN);
                System.out.println("\tdbDriver: " + dbDriver);
                String dbURL = GlobalProperties.getComparaUrl();
                call.addParameter("dbURL", XMLType.XSD_STRING, ParameterMode.IN);
                System.out.println("\tdbURL: " + dbURL);
                String dbUser = GlobalProperties.getMartUser();
                call.addParameter("dbUser", XMLType.XSD_STRING, ParameterMode.IN);
                System.out.println("\tdbUser: " + dbUser);
                String dbPassword = GlobalProperties.getMartPassword();
                call.addParameter("dbPassword", XMLType.XSD_STRING, ParameterMode.IN);
                System.out.println("\tdbPassword: ********");
                objects = new Object[]{dbDriver, dbURL, dbUser, dbPassword};
                ret = (Boolean) invoke(call, objects);
            } else if (serviceName.equals("selbeto.Motif28Model")) {
                String dbDriver = GlobalProperties.getMotif28DbDriver();
                call.addParameter("dbDriver", XMLType.XSD_STRING, ParameterMode.IN);
                System.out.println("\tdbDriver: " + dbDriver);
                String dbURL = GlobalProperties.getMotif28DbUrl();
                call.addParameter("dbURL", XMLType.XSD_STRING, ParameterMode.IN);
                System.out.println("\tdbURL: " + dbURL);
                String dbUser = GlobalProperties.getMotif28DbUser();
                call.addParameter("dbUser", XMLType.XSD_STRING, ParameterMode.IN);
                System.out.println("\tdbUser: " + dbUser);
                String dbPassword = GlobalProperties.getMotif28DbPassword();
                call.addParameter("dbPassword", XMLType.XSD_STRING, ParameterMode.IN);
                System.out.println("\tdbPassword: ********");
                objects = new Object[]{dbDriver, dbURL, dbUser, dbPassword};
                ret = (Boolean) invoke(call, objects);
            } else if (serviceName.startsWith("selbeto.ExpressionModel2")) {
                Vector names = GlobalProperties.getExpDbNames();
                Vector drivers = GlobalProperties.getExpDbDrivers();
                Vector dburls = GlobalProperties.getExpDbUrls();
                Vector users = GlobalProperties.getExpDbUsers();
                Vector passwords = GlobalProperties.getExpDbPasswords();
                // names, drivers, dburls, users and passwords are read as parallel Vectors: index
                // i in each describes the same database.
                for (int i = 0; i < names.size(); i++) {
                    String name = (String) names.get(i);
                    // The part after the first underscore names the database. For example,
                    // selbeto.ExpressionModel2_liver matches the entry liver. With no underscore,
                    // indexOf gives -1, so the whole service name is compared.
                    if (name.equals(serviceName.substring(serviceName.indexOf("_") + 1))) {
                        String dbDriver = (String) drivers.get(i);
                        call.addParameter("dbDriver", XMLType.XSD_STRING, ParameterMode.IN);
                        System.out.println("\tdbDriver: " + dbDriver);
                        String dbURL = (String) dburls.get(i);
                        call.addParameter("dbURL", XMLType.XSD_STRING, ParameterMode.IN);
                        System.out.println("\tdbURL: " + dbURL);
                        String dbUser = (String) users.get(i);
                        call.addParameter("dbUser", XMLType.XSD_STRING, ParameterMode.IN);
                        System.out.println("\tdbUser: " + dbUser);
                        String dbPassword = (String) passwords.get(i);
                        call.addParameter("dbPassword", XMLType.XSD_STRING, ParameterMode.IN);
                        System.out.println("\tdbPassword: ********");
                        objects = new Object[]{dbDriver, dbURL, dbUser, dbPassword};
                        ret = (Boolean) invoke(call, objects);
                        // Stops at the first matching name, so the Call is invoked at most once.
                        // If nothing matches, ret stays null and the method returns false through
                        // the catch.
                        break;
                    }
                }
            } else if (serviceName.startsWith("selbeto.DummyModel")) {
                // Same matching by the suffix after the first underscore as the expression branch,
                // using the Dummy settings.
                Vector names = GlobalProperties.getDummyDbNames();
                Vector drivers = GlobalProperties.getDummyDbDrivers();
                Vector dburls = GlobalProperties.getDummyDbUrls();
                Vector users = GlobalProperties.getDummyDbUsers();
                Vector passwords = GlobalProperties.getDummyDbPasswords();
                for (int i = 0; i < names.size(); i++) {
                    String name = (String) names.get(i);
                    if (name.equals(serviceName.substring(serviceName.indexOf("_") + 1))) {
                        String dbDriver = (String) drivers.get(i);
                        call.addParameter("dbDriver", XMLType.XSD_STRING, ParameterMode.IN);
                        System.out.println("\tdbDriver: " + dbDriver);
                        String dbURL = (String) dburls.get(i);
                        call.addParameter("dbURL", XMLType.XSD_STRING, ParameterMode.IN);
                        System.out.println("\tdbURL: " + dbURL);
                        String dbUser = (String) users.get(i);
                        call.addParameter("dbUser", XMLType.XSD_STRING, ParameterMode.IN);
                        System.out.println("\tdbUser: " + dbUser);
                        String dbPassword = (String) passwords.get(i);
                        call.addParameter("dbPassword", XMLType.XSD_STRING, ParameterMode.IN);
                        System.out.println("\tdbPassword: ********");
                        objects = new Object[]{dbDriver, dbURL, dbUser, dbPassword};
                        ret = (Boolean) invoke(call, objects);
                        break;
                    }
                }
            } else {
                // For any other service, only the name itself is sent, under the parameter
                // serviceName.
                call.addParameter("serviceName", XMLType.XSD_STRING, ParameterMode.IN);
                System.out.println("\tserviceName: " + serviceName);
                objects = new Object[]{serviceName};
                ret = (Boolean) invoke(call, objects);
            }

            System.out.println("Return is: " + ret);
            // Throws NullPointerException when ret is null, which the catch below turns into
            // false.
            return ret.booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
            // Catching here means isAvailable never throws, unlike the other wrappers, which
            // declare Exception.
            return false;
        }
    }

    /**
     * Builds a Call for one operation name without an endpoint; invoke sets the endpoint for each
     * server it tries.
     */
    private static Call buildCall(String method) throws Exception {

        // A new Service per call means no Call object is reused between wrapper invocations.
        Service service = new Service();
        Call call = (Call) service.createCall();
        call.setOperationName(method);
        // Time out after 30 minutes.
        call.setTimeout(new Integer(1800000));
        return call;
    }

    // Tries each configured SOAP server in turn until one answers.
    private static Object invoke(Call call, Object[] objects) throws Exception {

        // Returned as null when the server list is empty, because the loop then never runs and
        // nothing is thrown.
        Object ret = null;

        // The order of this Vector is the order of preference: the first server that answers wins.
        Vector soapServers = GlobalProperties.getSOAPServers();
        for (int i = 0; i < soapServers.size(); i++) {
            System.out.println("Trying SOAP server " + soapServers.get(i) + "... ");
            try {
                // The same Call is pointed at each server in turn, so only the endpoint changes
                // between attempts.
                call.setTargetEndpointAddress((String) soapServers.get(i));
                System.out.println("soap: " + soapServers.get(i));
                System.out.println(objects);
                // Null arguments are replaced by the empty string in the caller's array itself.
                // After the first attempt there are no nulls left, so later passes change nothing.
                for (int j = 0; j < objects.length; j++) {
                    System.out.println(objects[j]);
                    // Example: runGarvoNo(null, "X") goes out as {"", "X"}.
                    if (objects[j] == null) {
                        objects[j] = "";
                    }
                }
                ret = call.invoke(objects);
                System.out.println("ret: >>" + ret + "<<");
            } catch (Exception e) {
                e.printStackTrace();
                // Only a failure on the last server is raised. Earlier failures are printed and
                // the loop moves on, so with three servers, failures on the first two are silent
                // retries.
                if (i == soapServers.size() - 1) {
                    throw new Exception("All SOAP servers failed!");
                } else {
                    System.out.println("Failed!");
                    continue;
                }
            }
            // Reached only after a successful call.invoke, so the first answering server ends the
            // loop.
            break;
        }
        // A successful invocation may itself return null, which callers treat the same as a
        // failure.
        return ret;
    }

    /**
     * Builds a Vector of four identifier strings in the form the Vector-taking wrappers pass
     * through Tools.vector1DToString.
     */
    public static void main(String[] args) throws Exception {
		Vector genes = new Vector();
		genes.add("1");
		genes.add("10");
		genes.add("11");
		genes.add("12");
	}
}
