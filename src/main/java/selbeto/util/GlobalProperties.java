/*
 * Holds the program's configuration in static fields loaded from two property files: a base
 * conf/selbeto.conf and an optional selbeto.conf in the user.dir directory. readProperties fills
 * every single-valued field and the base dataset and server vectors from the base file. It fills
 * separate user-side vectors (SOAP servers, expression and dummy datasets) and the project
 * directory from the user file, then sets isUpdated. Nearly every getter calls readProperties
 * first when isUpdated is false, so reReadFromFile forces a fresh load on the next get and drops
 * most in-memory changes. Combined getters return base entries followed by user entries, and
 * writeProperties saves only the user-side state back to user.dir/selbeto.conf.
 */
package selbeto.util;

import selbeto.ext.SOAPClient;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * In this class the most important program-parameters/informations will be
 * stored.
 */

public class GlobalProperties implements Serializable {

  /**
   * Set only from PROJECT_DIR in the user file or through setProjectDir. readProperties leaves it
   * unchanged when the user file lacks that key, so a previous value survives a reload.
   * writeProperties always writes it, including an empty string.
   */
  private static String projectDir = "";

  /**
   * Never read from or written to either file; it holds only what setWorkingDir stored, and starts
   * as an empty string.
   */
  private static String workingDir = "";

  /**
   * Servers from the base conf/selbeto.conf. userSoapServers holds those from the user's
   * selbeto.conf, and only those are saved back.
   */
  private static Vector soapServers;

  private static Vector userSoapServers;

  private static String martUrl;

  private static String martUser;

  private static String martPassword;

  private static String comparaUrl;

  private static String humanCoreUrl;

  private static String martDbDriver;

  private static String availableOrthosStr;

  private static String matrixNamesSelect;

  private static String matrixNames28Select;

  private static String estDbDriver;

  private static String estDbUrl;

  private static String estDbUser;

  private static String estDbPassword;

  private static String estDbSelect;

  private static String estDbIdType;

  private static String estLibDbUser;

  private static String estLibDbPassword;

  private static String estLibDbUrl;

  private static String estLibDbSelect;

  private static String goDbDriver;

  private static String goDbUrl;

  private static String goDbUser;

  private static String goDbPassword;

  private static String goDbSelect;

  private static String goDbIdType;

  private static String iprDbUrl;

  private static String iprDbUser;

  private static String iprDbPassword;

  private static String iprDbSelect;

  private static String iprDbIdType;

  private static String iprDbDriver;

  private static String keggDbUrl;

  private static String keggDbUser;

  private static String keggDbPassword;

  private static String keggDbSelect;

  private static String keggDbIdType;

  private static String keggDbDriver;

  /**
   * Parsed from EXP_NR_DATASETS in the base file; each base expression vector below gets exactly
   * this many elements, with null where a numbered key is absent.
   */
  private static int nrOfExpDbs;

  /**
   * The seven base expression vectors are parallel: element i of each belongs to dataset EXP_i, so
   * they must keep the same length and order.
   */
  private static Vector expDbUsers;

  private static Vector expDbPasswords;

  private static Vector expDbUrls;

  private static Vector expDbSelects;

  private static Vector expDbIdTypes;

  private static Vector expDbDrivers;

  private static Vector expDbNames;

  /**
   * Count of user expression datasets. writeProperties loops up to it and reads element i of each
   * user vector, so it has to equal their sizes; addExpressionDatabase and
   * removeExpressionDatabase keep the two in step.
   */
  private static int nrOfUserExpDbs;

  /**
   * The seven user expression vectors are parallel in the same way as the base ones, but numbered
   * from 0 independently of them.
   */
  private static Vector userExpDbUsers;

  private static Vector userExpDbPasswords;

  private static Vector userExpDbUrls;

  private static Vector userExpDbSelects;

  private static Vector userExpDbIdTypes;

  private static Vector userExpDbDrivers;

  private static Vector userExpDbNames;

  /**
   * Parsed from DUMMY_NR_DATASETS; the eight base dummy vectors, dummyFiles included, each get
   * this many elements.
   */
  private static int nrOfDummyDbs;

  private static Vector dummyDbUsers;

  private static Vector dummyDbPasswords;

  private static Vector dummyDbUrls;

  private static Vector dummyDbSelects;

  private static Vector dummyDbIdTypes;

  private static Vector dummyDbDrivers;

  private static Vector dummyDbNames;

  private static Vector dummyFiles;

  /**
   * Count of user dummy datasets; like nrOfUserExpDbs, it must match the sizes of the eight user
   * dummy vectors because writeProperties indexes them up to it.
   */
  private static int nrOfUserDummyDbs;

  private static Vector userDummyDbUsers;

  private static Vector userDummyDbPasswords;

  private static Vector userDummyDbUrls;

  private static Vector userDummyDbSelects;

  private static Vector userDummyDbIdTypes;

  private static Vector userDummyDbDrivers;

  private static Vector userDummyDbNames;

  private static Vector userDummyFiles;

  private static String motifDbUser;

  private static String motifDbPassword;

  private static String motifDbUrl;

  private static String motifDbSelect;

  private static String motifDbIdType;

  private static String motifDbDelimiter;

  private static String motifDbDriver;

  /**
   * Filled lazily by getMotifNameList from a query result and then kept. readProperties does not
   * reset it, so neither a reload nor a new select string rebuilds it.
   */
  private static ArrayList motifNameList;

  private static String motif28DbUser;

  private static String motif28DbPassword;

  private static String motif28DbUrl;

  private static String motif28DbSelect;

  private static String motif28DbIdType;

  private static String motif28DbDelimiter;

  private static String motif28DbDriver;

  /**
   * Lazy cache for the MOTIF_28 names, with the same lifetime rules as motifNameList.
   */
  private static ArrayList motif28NameList;

  private static String dipDbDriver;

  private static String dipDbUrl;

  private static String dipDbUser;

  private static String dipDbPassword;

  private static String dipDbIdType;

  private static String dpDbDriver;

  private static String dpDbUrl;

  private static String dpDbUser;

  private static String dpDbPassword;

  private static String txtCorpus;

  private static String txtIdType;

  private static String txtDomVoc;

  private static String txtRMIUrl;

  private static String txtWScheme;

  /**
   * props holds conf/selbeto.conf from the classpath or working directory. userprops holds
   * selbeto.conf from user.dir, the file writeProperties rewrites.
   */
  private static Properties props;

  private static Properties userprops;

  /**
   * False until readProperties reaches its last statement, and false again after reReadFromFile.
   * The getters test it to decide whether to load the files before returning a value.
   */
  private static boolean isUpdated = false;

  /**
   * All state is static, so every instance shares it; constructing one only triggers a load, and
   * readProperties replaces the props object created here.
   */
  public GlobalProperties() {
    props = new Properties();

    readProperties();
  }

  /**
   * Rebuilds configuration from scratch: new props and userprops objects, new vectors, and every
   * base field reassigned. Values given through setters and user entries added since the last load
   * are dropped unless writeProperties saved them first. The base file must define EXP_NR_DATASETS
   * and DUMMY_NR_DATASETS; if either is absent, Integer.parseInt receives null and throws
   * NumberFormatException. That exception is not caught, so isUpdated stays false and later
   * getters try the load again.
   */
  public static void readProperties() {

    props = new Properties();
    userprops = new Properties();

    try {

      // Resources are looked up through the class loader of selbeto.util.ResourceAnchor, so
      // conf/selbeto.conf is found on that class's classpath.
      ClassLoader cl = ResourceAnchor.class.getClassLoader();
      // getResourceAsStream returns null rather than throwing when the resource is absent, which
      // is what the null test below relies on.
      InputStream in = cl.getResourceAsStream( "conf/selbeto.conf" );
      // Falls back to conf/selbeto.conf relative to the current working directory. If that file is
      // missing too, the FileNotFoundException is caught below and props stays empty.
      if ( in == null ) {
        in = new FileInputStream( "conf/selbeto.conf" );
      }
      System.out.println( "Reading properties from conf dir" );
      // Properties.load reads key=value lines in ISO 8859-1; when a key repeats, the later line
      // wins.
      props.load( in );
      in.close();

    } catch ( IOException ioe ) {
      // Only the stack trace is printed; execution continues with whatever props holds, so the
      // parseInt below then fails on the missing count.
      ioe.printStackTrace( System.out );
    }

    try {
      System.out.println( "Checking for user properties from " + System.getProperty( "user.dir" ) );
      // The user file is optional. Any failure to open or parse it is swallowed, userprops stays
      // empty, and the whole user-side block further down is skipped.
      InputStream userIn = new FileInputStream( System.getProperty( "user.dir" ) + "/selbeto.conf" );
      userprops.load( userIn );
      userIn.close();
    } catch ( Exception exc ) {
      System.out.println( "No user properties loaded." );
    }

    expDbUsers = new Vector();
    expDbPasswords = new Vector();
    expDbUrls = new Vector();
    expDbSelects = new Vector();
    expDbIdTypes = new Vector();
    expDbDrivers = new Vector();
    expDbNames = new Vector();
    userExpDbUsers = new Vector();
    userExpDbPasswords = new Vector();
    userExpDbUrls = new Vector();
    userExpDbSelects = new Vector();
    userExpDbIdTypes = new Vector();
    userExpDbDrivers = new Vector();
    userExpDbNames = new Vector();

    // With EXP_NR_DATASETS=2 the loop reads the EXP_0_ and EXP_1_ keys. A key missing for one
    // index adds null at that position, which keeps the parallel vectors aligned.
    nrOfExpDbs = Integer.parseInt( props.getProperty( "EXP_NR_DATASETS" ) );

    for ( int i = 0; i < nrOfExpDbs; i++ ) {

      expDbUsers.add( props.getProperty( "EXP_" + i + "_DB_USER" ) );
      expDbPasswords.add( props.getProperty( "EXP_" + i + "_DB_PASSWORD" ) );
      expDbUrls.add( props.getProperty( "EXP_" + i + "_DB_URL" ) );
      expDbSelects.add( props.getProperty( "EXP_" + i + "_DB_SELECT" ) );
      expDbIdTypes.add( props.getProperty( "EXP_" + i + "_DB_IDTYPE" ) );
      expDbDrivers.add( props.getProperty( "EXP_" + i + "_DB_JDBC_DRIVER" ) );
      expDbNames.add( props.getProperty( "EXP_" + i + "_DB_NAME" ) );

    }

    dummyDbUsers = new Vector();
    dummyDbPasswords = new Vector();
    dummyDbUrls = new Vector();
    dummyDbSelects = new Vector();
    dummyDbIdTypes = new Vector();
    dummyDbDrivers = new Vector();
    dummyDbNames = new Vector();
    dummyFiles = new Vector();
    userDummyDbUsers = new Vector();
    userDummyDbPasswords = new Vector();
    userDummyDbUrls = new Vector();
    userDummyDbSelects = new Vector();
    userDummyDbIdTypes = new Vector();
    userDummyDbDrivers = new Vector();
    userDummyDbNames = new Vector();
    userDummyFiles = new Vector();

    // Same scheme for dummy datasets, with an extra DUMMY_i_FILE entry per index;
    // DUMMY_NR_DATASETS=0 leaves all eight vectors empty.
    nrOfDummyDbs = Integer.parseInt( props.getProperty( "DUMMY_NR_DATASETS" ) );

    for ( int i = 0; i < nrOfDummyDbs; i++ ) {

      dummyDbUsers.add( props.getProperty( "DUMMY_" + i + "_DB_USER" ) );
      dummyDbPasswords.add( props.getProperty( "DUMMY_" + i + "_DB_PASSWORD" ) );
      dummyDbUrls.add( props.getProperty( "DUMMY_" + i + "_DB_URL" ) );
      dummyDbSelects.add( props.getProperty( "DUMMY_" + i + "_DB_SELECT" ) );
      dummyDbIdTypes.add( props.getProperty( "DUMMY_" + i + "_DB_IDTYPE" ) );
      dummyDbDrivers.add( props.getProperty( "DUMMY_" + i + "_DB_JDBC_DRIVER" ) );
      dummyDbNames.add( props.getProperty( "DUMMY_" + i + "_DB_NAME" ) );
      dummyFiles.add( props.getProperty( "DUMMY_" + i + "_FILE" ) );

    }

    // Single-valued settings come straight from the base file. An absent key leaves the field
    // null, and the matching getter then returns null.
    motifDbUser = props.getProperty( "MOTIF_DB_USER" );
    motifDbPassword = props.getProperty( "MOTIF_DB_PASSWORD" );
    motifDbUrl = props.getProperty( "MOTIF_DB_URL" );
    motifDbSelect = props.getProperty( "MOTIF_DB_SELECT" );
    motifDbIdType = props.getProperty( "MOTIF_DB_IDTYPE" );
    motifDbDelimiter = props.getProperty( "MOTIF_DB_DELIMITER" );
    motifDbDriver = props.getProperty( "MOTIF_DB_JDBC_DRIVER" );
    motif28DbUser = props.getProperty( "MOTIF_28_DB_USER" );
    motif28DbPassword = props.getProperty( "MOTIF_28_DB_PASSWORD" );
    motif28DbUrl = props.getProperty( "MOTIF_28_DB_URL" );
    motif28DbSelect = props.getProperty( "MOTIF_28_DB_SELECT" );
    motif28DbIdType = props.getProperty( "MOTIF_28_DB_IDTYPE" );
    motif28DbDelimiter = props.getProperty( "MOTIF_28_DB_DELIMITER" );
    motif28DbDriver = props.getProperty( "MOTIF_28_DB_JDBC_DRIVER" );
    iprDbUrl = props.getProperty( "INTERPRO_DB_URL" );
    iprDbUser = props.getProperty( "INTERPRO_DB_USER" );
    iprDbPassword = props.getProperty( "INTERPRO_DB_PASSWORD" );
    iprDbSelect = props.getProperty( "INTERPRO_DB_SELECT" );
    iprDbIdType = props.getProperty( "INTERPRO_DB_IDTYPE" );
    iprDbDriver = props.getProperty( "INTERPRO_DB_JDBC_DRIVER" );
    keggDbUrl = props.getProperty( "KEGG_DB_URL" );
    keggDbUser = props.getProperty( "KEGG_DB_USER" );
    keggDbPassword = props.getProperty( "KEGG_DB_PASSWORD" );
    keggDbSelect = props.getProperty( "KEGG_DB_SELECT" );
    keggDbIdType = props.getProperty( "KEGG_DB_IDTYPE" );
    keggDbDriver = props.getProperty( "KEGG_DB_JDBC_DRIVER" );
    estDbDriver = props.getProperty( "EST_DB_JDBC_DRIVER" );
    estDbUrl = props.getProperty( "EST_DB_URL" );
    estDbUser = props.getProperty( "EST_DB_USER" );
    estDbPassword = props.getProperty( "EST_DB_PASSWORD" );
    estDbSelect = props.getProperty( "EST_DB_SELECT" );
    estDbIdType = props.getProperty( "EST_DB_IDTYPE" );
    dipDbUser = props.getProperty( "DIP_DB_USER" );
    dipDbPassword = props.getProperty( "DIP_DB_PASSWORD" );
    dipDbUrl = props.getProperty( "DIP_DB_URL" );
    dipDbDriver = props.getProperty( "DIP_DB_JDBC_DRIVER" );
    dipDbIdType = props.getProperty( "DIP_DB_IDTYPE" );
    dpDbUser = props.getProperty( "DP_DB_USER" );
    dpDbPassword = props.getProperty( "DP_DB_PASSWORD" );
    dpDbUrl = props.getProperty( "DP_DB_URL" );
    dpDbDriver = props.getProperty( "DP_DB_JDBC_DRIVER" );
    goDbDriver = props.getProperty( "GO_DB_JDBC_DRIVER" );
    goDbUrl = props.getProperty( "GO_DB_URL" );
    goDbUser = props.getProperty( "GO_DB_USER" );
    goDbPassword = props.getProperty( "GO_DB_PASSWORD" );
    goDbSelect = props.getProperty( "GO_DB_SELECT" );
    goDbIdType = props.getProperty( "GO_DB_IDTYPE" );
    martUrl = props.getProperty( "MART_URL" );
    martUser = props.getProperty( "MART_USER" );
    martPassword = props.getProperty( "MART_PASSWORD" );
    // MART_PASSWORD is the only single value given a default: an absent key becomes the empty
    // string instead of null.
    if ( martPassword == null )
      martPassword = "";
    comparaUrl = props.getProperty( "COMPARA_URL" );
    martDbDriver = props.getProperty( "MART_DB_JDBC_DRIVER" );
    humanCoreUrl = props.getProperty( "HUMAN_CORE_URL" );

    txtCorpus = props.getProperty( "TXT_CORPUS" );
    txtIdType = props.getProperty( "TXT_IDTYPE" );
    txtDomVoc = props.getProperty( "TXT_DOMVOC" );
    txtRMIUrl = props.getProperty( "TXT_RMI_URL" );
    txtWScheme = props.getProperty( "TXT_WEIGHTING" );

    estLibDbUser = props.getProperty( "ESTLIB_DB_USER" );
    estLibDbPassword = props.getProperty( "ESTLIB_DB_PASSWORD" );
    estLibDbUrl = props.getProperty( "ESTLIB_DB_URL" );
    estLibDbSelect = props.getProperty( "ESTLIB_DB_SELECT" );

    // Stored unsplit; getAvailableOrthos splits it on commas at each call.
    availableOrthosStr = props.getProperty( "AVAILABLE_ORTHOS" );

    // These select strings are the queries getMotifNameList and getMotif28NameList run to list
    // matrix names.
    matrixNamesSelect = props.getProperty( "MOTIF_DB_NAMES" );
    matrixNames28Select = props.getProperty( "MOTIF_28_DB_NAMES" );

    soapServers = new Vector();
    userSoapServers = new Vector();

    // The server count is the number of keys beginning with SOAP_SERVER_, and the servers are then
    // fetched by index from 0, so the keys must be numbered 0, 1, 2 without gaps. With
    // SOAP_SERVER_0 and SOAP_SERVER_2 the count is 2, indexes 0 and 1 are read, the second lookup
    // yields null, and SOAP_SERVER_2 is not read.
    int nrOfServers = 0;
    Enumeration en = props.propertyNames();
    for ( ; en.hasMoreElements(); ) {
      String property = (String) en.nextElement();
      if ( property.startsWith( "SOAP_SERVER_" ) ) {
        nrOfServers++;
      }
    }

    for ( int i = 0; i < nrOfServers; i++ ) {

      String server = props.getProperty( "SOAP_SERVER_" + i );
      System.out.println( server );
      // Base servers keep their numeric order in soapServers.
      soapServers.add( server );

    }

    // A non-empty user file must carry EXP_NR_DATASETS and DUMMY_NR_DATASETS, as writeProperties
    // always writes them. Otherwise parseInt(null) throws and the load stops before isUpdated is
    // set.
    if ( !userprops.isEmpty() ) {
      nrOfUserExpDbs = Integer.parseInt( userprops.getProperty( "EXP_NR_DATASETS" ) );

      // User datasets start again at EXP_0, so EXP_0 in the user file and EXP_0 in the base file
      // are different datasets; the combined getters place the user ones after the base ones.
      for ( int i = 0; i < nrOfUserExpDbs; i++ ) {

        userExpDbUsers.add( userprops.getProperty( "EXP_" + i + "_DB_USER" ) );
        userExpDbPasswords.add( userprops.getProperty( "EXP_" + i + "_DB_PASSWORD" ) );
        userExpDbUrls.add( userprops.getProperty( "EXP_" + i + "_DB_URL" ) );
        userExpDbSelects.add( userprops.getProperty( "EXP_" + i + "_DB_SELECT" ) );
        userExpDbIdTypes.add( userprops.getProperty( "EXP_" + i + "_DB_IDTYPE" ) );
        userExpDbDrivers.add( userprops.getProperty( "EXP_" + i + "_DB_JDBC_DRIVER" ) );
        userExpDbNames.add( userprops.getProperty( "EXP_" + i + "_DB_NAME" ) );

      }

      nrOfUserDummyDbs = Integer.parseInt( userprops.getProperty( "DUMMY_NR_DATASETS" ) );

      for ( int i = 0; i < nrOfUserDummyDbs; i++ ) {

        userDummyDbUsers.add( userprops.getProperty( "DUMMY_" + i + "_DB_USER" ) );
        userDummyDbPasswords.add( userprops.getProperty( "DUMMY_" + i + "_DB_PASSWORD" ) );
        userDummyDbUrls.add( userprops.getProperty( "DUMMY_" + i + "_DB_URL" ) );
        userDummyDbSelects.add( userprops.getProperty( "DUMMY_" + i + "_DB_SELECT" ) );
        userDummyDbIdTypes.add( userprops.getProperty( "DUMMY_" + i + "_DB_IDTYPE" ) );
        userDummyDbDrivers.add( userprops.getProperty( "DUMMY_" + i + "_DB_JDBC_DRIVER" ) );
        userDummyDbNames.add( userprops.getProperty( "DUMMY_" + i + "_DB_NAME" ) );
        userDummyFiles.add( userprops.getProperty( "DUMMY_" + i + "_FILE" ) );

      }

      // User servers are collected by walking all keys, so their order follows the hash-based
      // enumeration of Properties rather than the numbers in the keys. Any key that starts with
      // SOAP_SERVER counts, and writeProperties renumbers the servers 0, 1, ... in the order
      // gathered here.
      Enumeration en1 = userprops.propertyNames();
      for ( ; en1.hasMoreElements(); ) {

        String propName = (String) en1.nextElement();

        if ( propName.startsWith( "SOAP_SERVER" ) )
          userSoapServers.add( userprops.getProperty( propName ) );

        else if ( propName.equals( "PROJECT_DIR" ) )
          projectDir = userprops.getProperty( "PROJECT_DIR" );

      }

    }

    // Set only after both files have been processed, so an exception anywhere above leaves the
    // flag false.
    isUpdated = true;

  }

  /**
   * Writes the modified parameters into the property-file.
   */
  public static void writeProperties() {

    // Any exception is printed and swallowed, so callers get no signal that saving failed. Because
    // FileOutputStream truncates the file when it opens it, a failure after that point leaves the
    // file incomplete.
    try {

      // Overwrites user.dir/selbeto.conf entirely with only the user-side state: PROJECT_DIR, user
      // SOAP servers, and user expression and dummy datasets. Base values and values changed
      // through setters are not written. With one server and no datasets the file gets
      // PROJECT_DIR, SOAP_SERVER_0, EXP_NR_DATASETS=0 and DUMMY_NR_DATASETS=0.
      PrintWriter out = new PrintWriter( new FileOutputStream( System.getProperty( "user.dir" ) + "/selbeto.conf" ) );

      // Values are joined with plain string concatenation, so a null entry is written as the text
      // null and comes back from readProperties as that string.
      out.println( "PROJECT_DIR=" + projectDir );

      for ( int i = 0; i < userSoapServers.size(); i++ ) {

        // Servers are renumbered from 0 in vector order; the numbers they had in the file are not
        // kept.
        out.println( "SOAP_SERVER_" + i + "=" + userSoapServers.get( i ) );

      }

      // The loop below reads element i of each user vector up to this count. If any vector were
      // shorter, get would throw, and the catch would leave a truncated file.
      out.println( "EXP_NR_DATASETS=" + nrOfUserExpDbs );

      for ( int i = 0; i < nrOfUserExpDbs; i++ ) {

        out.println( "EXP_" + i + "_DB_USER=" + userExpDbUsers.get( i ) );
        out.println( "EXP_" + i + "_DB_PASSWORD=" + userExpDbPasswords.get( i ) );
        out.println( "EXP_" + i + "_DB_URL=" + userExpDbUrls.get( i ) );
        out.println( "EXP_" + i + "_DB_SELECT=" + userExpDbSelects.get( i ) );
        out.println( "EXP_" + i + "_DB_IDTYPE=" + userExpDbIdTypes.get( i ) );
        out.println( "EXP_" + i + "_DB_JDBC_DRIVER=" + userExpDbDrivers.get( i ) );
        out.println( "EXP_" + i + "_DB_NAME=" + userExpDbNames.get( i ) );

      }

      // The count is always written, even when it is zero, so a later readProperties can parse
      // DUMMY_NR_DATASETS from a non-empty user file.
      out.println( "DUMMY_NR_DATASETS=" + nrOfUserDummyDbs );

      for ( int i = 0; i < nrOfUserDummyDbs; i++ ) {

        out.println( "DUMMY_" + i + "_DB_USER=" + userDummyDbUsers.get( i ) );
        out.println( "DUMMY_" + i + "_DB_PASSWORD=" + userDummyDbPasswords.get( i ) );
        out.println( "DUMMY_" + i + "_DB_URL=" + userDummyDbUrls.get( i ) );
        out.println( "DUMMY_" + i + "_DB_SELECT=" + userDummyDbSelects.get( i ) );
        out.println( "DUMMY_" + i + "_DB_IDTYPE=" + userDummyDbIdTypes.get( i ) );
        out.println( "DUMMY_" + i + "_DB_JDBC_DRIVER=" + userDummyDbDrivers.get( i ) );
        out.println( "DUMMY_" + i + "_DB_NAME=" + userDummyDbNames.get( i ) );
        out.println( "DUMMY_" + i + "_FILE=" + userDummyFiles.get( i ) );
      }

      // Closing flushes the buffered writer. PrintWriter does not throw on write errors, so only
      // exceptions from the code above reach the catch.
      out.close();

    } catch ( Exception ex ) {
      ex.printStackTrace();
    }

  }

  /**
   * Sets the globale variable isUpdated to false to indicate that the
   * variables has to be re-read from the property-file.
   * 
   */

  public static void reReadFromFile() {
    // Only clears the flag; the reload happens lazily inside the next getter that checks it and
    // drops setter values and unsaved user entries. The working directory, a projectDir absent
    // from the file, and both cached motif name lists survive it.
    isUpdated = false;
  }

  /**
   * Kept in memory and saved by writeProperties. A later reload overwrites it only when the user
   * file contains PROJECT_DIR.
   */
  public static void setProjectDir( String input ) {
    projectDir = input;
  }

  /**
   * PROJECT_DIR is read only from the user file; a value for it in the base file is ignored.
   */
  public static String getProjectDir() throws IOException {
    if ( isUpdated == true ) {
      return projectDir;
    } else {
      readProperties();
      return projectDir;
    }
  }

  public static void setWorkingDir( String input ) {
    workingDir = input;
  }

  /**
   * Unlike the other getters, this one never triggers a load, because workingDir has no file key.
   */
  public static String getWorkingDir() throws IOException {
    return workingDir;
  }

  /**
   * Adds only to the user list, the one writeProperties saves. readProperties must have run first,
   * since this vector is created there. A later reload drops the addition unless it was saved in
   * between.
   */
  public static void addSOAPServer( String input ) {
    userSoapServers.add( input );
  }

  /**
   * Removes the first equal string from the user list only; a server from the base file stays in
   * the result of getSOAPServers.
   */
  public static void removeSOAPServer( String input ) {
    userSoapServers.remove( input );
  }

  /**
   * Builds a new vector with the base servers first and the user servers after; duplicates are
   * kept, and changing the result leaves both stored lists untouched.
   */
  public static Vector getSOAPServers() {

    if ( !isUpdated ) {
      readProperties();
    }
    Vector combined = new Vector( soapServers );
    combined.addAll( userSoapServers );
    return combined;

  }

  /**
   * With AVAILABLE_ORTHOS=a,b,c the result is {a, b, c}. String.split keeps inner empty fields but
   * drops trailing ones, so a,,b gives three elements and a,b, gives two. An absent key leaves the
   * string null, and split then throws NullPointerException.
   */
  public static String[] getAvailableOrthos() throws IOException {

    if ( isUpdated == true ) {
      return availableOrthosStr.split( "," );
    } else {
      readProperties();
      // The recursive call ends in the first branch because a successful readProperties sets
      // isUpdated; if the load throws, the exception ends the recursion instead.
      return getAvailableOrthos();
    }
  }

  /**
   * Updates the field and the in-memory props. props is never written to disk, so both are lost on
   * the next reload, and an already cached motifNameList is not rebuilt from the new select.
   */
  public static void setMatrixNames( String input ) {
    matrixNamesSelect = input;
    props.setProperty( "MOTIF_DB_NAMES", matrixNamesSelect );
  }

  /**
   * Same as setMatrixNames for the MOTIF_28 select; the cached motif28NameList is likewise left as
   * it is.
   */
  public static void setMatrixNames28( String input ) {
    matrixNames28Select = input;
    props.setProperty( "MOTIF_28_DB_NAMES", matrixNames28Select );
  }

  /**
   * Supplies the query that getMotifNameList runs against the motif database.
   */
  public static String getMatrixNamesSelect() throws IOException {
    if ( isUpdated == true )
      return matrixNamesSelect;
    else {
      readProperties();
      return matrixNamesSelect;
    }
  }

  public static String getMatrixNames28Select() throws IOException {
    if ( isUpdated == true )
      return matrixNames28Select;
    else {
      readProperties();
      return matrixNames28Select;
    }
  }

  /**
   * Runs the MOTIF_DB_NAMES select once through SOAPClient.executeQuery with the motif driver,
   * URL, user and password, and keeps the first column of each row: rows {A, x} and {B, y} give
   * [A, B]. The list is cached even when the query fails. An error therefore leaves an empty or
   * partly filled list that later calls return without retrying.
   */
  public static ArrayList getMotifNameList() throws Exception {

    if ( isUpdated == true && motifNameList != null )
      return motifNameList;
    else {
      // The files are loaded only when the flag is false; a list that is already cached is
      // returned unchanged even after a reload.
      if ( !isUpdated )
        readProperties();

      // The query runs only while the cache is null, so at most one successful or failed attempt
      // fills it.
      if ( motifNameList == null ) {

        motifNameList = new ArrayList();

        try {
          // The nested getters could each trigger a load, but the flag is already true at this
          // point, so they return the current fields.
          String[][] matrixNames = SOAPClient.executeQuery( getMotifDbDriver(), getMotifDbUrl(), getMotifDbUser(),
              getMotifDbPassword(), getMatrixNamesSelect() );

          for ( int i = 0; i < matrixNames.length; i++ ) {
            motifNameList.add( matrixNames[i][0] );
          }
        } catch ( Exception e ) {
          e.printStackTrace();
        }

      }

      return motifNameList;
    }
  }

  /**
   * Works like getMotifNameList, using the MOTIF_28 connection settings and the MOTIF_28_DB_NAMES
   * select, and caches into its own list.
   */
  public static ArrayList getMotif28NameList() throws Exception {

    if ( isUpdated == true && motif28NameList != null )
      return motif28NameList;
    else {
      if ( !isUpdated )
        readProperties();

      if ( motif28NameList == null ) {

        motif28NameList = new ArrayList();

        try {
          String[][] matrixNames = SOAPClient.executeQuery( getMotif28DbDriver(), getMotif28DbUrl(), getMotif28DbUser(),
              getMotif28DbPassword(), getMatrixNames28Select() );

          for ( int i = 0; i < matrixNames.length; i++ ) {
            motif28NameList.add( matrixNames[i][0] );
          }
        } catch ( Exception e ) {
          e.printStackTrace();
        }

      }

      return motif28NameList;
    }
  }

  /**
   * Setters in this style mirror the value into the in-memory props as well as the field.
   * Properties.setProperty throws NullPointerException for null after the field is already
   * assigned. Neither copy survives readProperties, and writeProperties saves neither.
   */
  public static void setMartDbDriver( String input ) {
    martDbDriver = input;
    props.setProperty( "MART_DB_JDBC_DRIVER", martDbDriver );
  }

  /**
   * Like the other single-value getters, it loads both files on first use or after reReadFromFile,
   * then returns whatever the field holds, which is null if the key was absent.
   */
  public static String getMartDbDriver() throws IOException {
    if ( isUpdated == true )
      return martDbDriver;
    else {
      readProperties();
      return martDbDriver;
    }

  }

  public static void setMartUrl( String input ) {
    martUrl = input;
    props.setProperty( "MART_URL", martUrl );
  }

  public static String getMartUrl() throws IOException {
    if ( isUpdated == true )
      return martUrl;
    else {
      readProperties();
      return martUrl;
    }

  }

  public static void setMartUser( String input ) {
    martUser = input;
    props.setProperty( "MART_USER", martUser );
  }

  public static String getMartUser() throws IOException {
    if ( isUpdated == true )
      return martUser;
    else {
      readProperties();
      return martUser;
    }

  }

  public static void setMartPassword( String input ) {
    martPassword = input;
    props.setProperty( "MART_PASSWORD", martPassword );
  }

  /**
   * After a load this is never null, because readProperties turns a missing MART_PASSWORD into an
   * empty string.
   */
  public static String getMartPassword() throws IOException {
    if ( isUpdated == true )
      return martPassword;
    else {
      readProperties();
      return martPassword;
    }

  }

  public static void setComparaUrl( String input ) {
    comparaUrl = input;
    props.setProperty( "COMPARA_URL", comparaUrl );
  }

  /**
   * Returns COMPARA_URL from the base file, or the value given to setComparaUrl since the last
   * load.
   */
  public static String getComparaUrl() throws IOException {
    if ( isUpdated == true )
      return comparaUrl;
    else {
      readProperties();
      return comparaUrl;
    }

  }

  public static void setHumanCoreUrl( String input ) {
    humanCoreUrl = input;
    props.setProperty( "HUMAN_CORE_URL", humanCoreUrl );
  }

  public static String getHumanCoreUrl() throws IOException {
    if ( isUpdated == true )
      return humanCoreUrl;
    else {
      readProperties();
      return humanCoreUrl;
    }

  }

  /**
   * Base names come first and user names after. With two base datasets and one user dataset,
   * position 2 holds user dataset 0. The other combined expression getters use the same order, so
   * one index selects the same dataset in all of them.
   */
  public static Vector getExpDbNames() throws IOException {
    if ( !isUpdated ) {
      readProperties();
    }
    Vector combined = new Vector( expDbNames );
    combined.addAll( userExpDbNames );
    return combined;
  }

  /**
   * Base-then-user copy in the same order as getExpDbNames; editing the result leaves the stored
   * vectors unchanged.
   */
  public static Vector getExpDbDrivers() throws IOException {
    if ( !isUpdated ) {
      readProperties();
    }
    Vector combined = new Vector( expDbDrivers );
    combined.addAll( userExpDbDrivers );
    return combined;
  }

  public static Vector getExpDbUrls() throws IOException {
    if ( !isUpdated ) {
      readProperties();
    }
    Vector combined = new Vector( expDbUrls );
    combined.addAll( userExpDbUrls );
    return combined;
  }

  /**
   * Position i here pairs with position i of getExpDbUrls and getExpDbPasswords for the same
   * connection.
   */
  public static Vector getExpDbUsers() throws IOException {
    if ( !isUpdated ) {
      readProperties();
    }
    Vector combined = new Vector( expDbUsers );
    combined.addAll( userExpDbUsers );
    return combined;
  }

  public static Vector getExpDbPasswords() throws IOException {
    if ( !isUpdated ) {
      readProperties();
    }
    Vector combined = new Vector( expDbPasswords );
    combined.addAll( userExpDbPasswords );
    return combined;
  }

  public static Vector getExpDbSelects() throws IOException {
    if ( !isUpdated ) {
      readProperties();
    }
    Vector combined = new Vector( expDbSelects );
    combined.addAll( userExpDbSelects );
    return combined;
  }

  /**
   * Completes the set of seven parallel combined expression getters; all of them grow and shrink
   * together through the add and remove methods.
   */
  public static Vector getExpDbIdTypes() throws IOException {
    if ( !isUpdated ) {
      readProperties();
    }
    Vector combined = new Vector( expDbIdTypes );
    combined.addAll( userExpDbIdTypes );
    return combined;
  }

  /**
   * Returns the live user vector rather than a copy, so a caller that edits it changes what
   * writeProperties saves. nrOfUserExpDbs is not adjusted by such edits; adding and removing
   * belong in addExpressionDatabase and removeExpressionDatabase.
   */
  public static Vector getUserExpDbNames() throws IOException {
    if ( isUpdated == true )
      return userExpDbNames;
    else {
      readProperties();
      return userExpDbNames;
    }

  }

  public static Vector getUserExpDbDrivers() throws IOException {
    if ( isUpdated == true )
      return userExpDbDrivers;
    else {
      readProperties();
      return userExpDbDrivers;
    }

  }

  public static Vector getUserExpDbUrls() throws IOException {
    if ( isUpdated == true )
      return userExpDbUrls;
    else {
      readProperties();
      return userExpDbUrls;
    }

  }

  public static Vector getUserExpDbUsers() throws IOException {
    if ( isUpdated == true )
      return userExpDbUsers;
    else {
      readProperties();
      return userExpDbUsers;
    }

  }

  /**
   * Also live: a changed password here is saved by the next writeProperties.
   */
  public static Vector getUserExpDbPasswords() throws IOException {
    if ( isUpdated == true )
      return userExpDbPasswords;
    else {
      readProperties();
      return userExpDbPasswords;
    }

  }

  public static Vector getUserExpDbSelects() throws IOException {
    if ( isUpdated == true )
      return userExpDbSelects;
    else {
      readProperties();
      return userExpDbSelects;
    }

  }

  public static Vector getUserExpDbIdTypes() throws IOException {
    if ( isUpdated == true )
      return userExpDbIdTypes;
    else {
      readProperties();
      return userExpDbIdTypes;
    }

  }

  /**
   * Appends one user expression dataset to the end of all seven user vectors and raises the count,
   * keeping them parallel. After the call the new dataset sits at user index nrOfUserExpDbs - 1
   * and last in each combined getter's result. It exists only in memory until writeProperties
   * runs, and a reload before then drops it.
   */
  public static void addExpressionDatabase( String name, String driver, String url, String user, String passwd,
      String select, String idType ) {
    nrOfUserExpDbs++;

    int index = nrOfUserExpDbs - 1;

    for ( int i = 0; i < nrOfUserExpDbs; i++ ) {
      if ( props.getProperty( "EXP_" + i + "_DB_USER" ) == null ) {
        index = i;
        break;
      }
    }

    System.out.println( "Index is " + index );
    // Appending in the same order to every vector is what keeps element i of each one on the same
    // dataset.
    userExpDbUsers.add( user );
    userExpDbPasswords.add( passwd );
    userExpDbUrls.add( url );
    userExpDbSelects.add( select );
    userExpDbIdTypes.add( idType );
    userExpDbDrivers.add( driver );
    userExpDbNames.add( name );
  }

  /**
   * The index counts within the user datasets, not the combined vectors: with three base datasets,
   * combined position 4 is user index 1. The count is lowered before the removals, so an
   * out-of-range index throws ArrayIndexOutOfBoundsException after the count has changed and
   * before any vector has.
   */
  public static void removeExpressionDatabase( int index ) {
    nrOfUserExpDbs--;
    userExpDbUsers.remove( index );
    userExpDbPasswords.remove( index );
    userExpDbUrls.remove( index );
    userExpDbSelects.remove( index );
    userExpDbIdTypes.remove( index );
    userExpDbDrivers.remove( index );
    userExpDbNames.remove( index );
  }

  /**
   * Base dummy names first, then user ones, with the same position rules as the combined
   * expression getters.
   */
  public static Vector getDummyDbNames() throws IOException {
    if ( !isUpdated ) {
      readProperties();
    }
    Vector combined = new Vector( dummyDbNames );
    combined.addAll( userDummyDbNames );
    return combined;
  }

  public static Vector getDummyDbDrivers() throws IOException {
    if ( !isUpdated ) {
      readProperties();
    }
    Vector combined = new Vector( dummyDbDrivers );
    combined.addAll( userDummyDbDrivers );
    return combined;
  }

  public static Vector getDummyDbUrls() throws IOException {
    if ( !isUpdated ) {
      readProperties();
    }
    Vector combined = new Vector( dummyDbUrls );
    combined.addAll( userDummyDbUrls );
    return combined;
  }

  public static Vector getDummyDbUsers() throws IOException {
    if ( !isUpdated ) {
      readProperties();
    }
    Vector combined = new Vector( dummyDbUsers );
    combined.addAll( userDummyDbUsers );
    return combined;
  }

  public static Vector getDummyDbPasswords() throws IOException {
    if ( !isUpdated ) {
      readProperties();
    }
    Vector combined = new Vector( dummyDbPasswords );
    combined.addAll( userDummyDbPasswords );
    return combined;
  }

  public static Vector getDummyDbSelects() throws IOException {
    if ( !isUpdated ) {
      readProperties();
    }
    Vector combined = new Vector( dummyDbSelects );
    combined.addAll( userDummyDbSelects );
    return combined;
  }

  public static Vector getDummyDbIdTypes() throws IOException {
    if ( !isUpdated ) {
      readProperties();
    }
    Vector combined = new Vector( dummyDbIdTypes );
    combined.addAll( userDummyDbIdTypes );
    return combined;
  }

  /**
   * The file list follows the same base-then-user order, so position i matches position i of the
   * other dummy getters.
   */
  public static Vector getDummyFiles() throws IOException {
    if ( !isUpdated ) {
      readProperties();
    }
    Vector combined = new Vector( dummyFiles );
    combined.addAll( userDummyFiles );
    return combined;

  }

  /**
   * Live user vector, like getUserExpDbNames; edits change what writeProperties saves but leave
   * nrOfUserDummyDbs unchanged.
   */
  public static Vector getUserDummyDbNames() throws IOException {
    if ( isUpdated == true )
      return userDummyDbNames;
    else {
      readProperties();
      return userDummyDbNames;
    }

  }

  public static Vector getUserDummyDbDrivers() throws IOException {
    if ( isUpdated == true )
      return userDummyDbDrivers;
    else {
      readProperties();
      return userDummyDbDrivers;
    }

  }

  public static Vector getUserDummyDbUrls() throws IOException {
    if ( isUpdated == true )
      return userDummyDbUrls;
    else {
      readProperties();
      return userDummyDbUrls;
    }

  }

  public static Vector getUserDummyDbUsers() throws IOException {
    if ( isUpdated == true )
      return userDummyDbUsers;
    else {
      readProperties();
      return userDummyDbUsers;
    }

  }

  public static Vector getUserDummyDbPasswords() throws IOException {
    if ( isUpdated == true )
      return userDummyDbPasswords;
    else {
      readProperties();
      return userDummyDbPasswords;
    }

  }

  public static Vector getUserDummyDbSelects() throws IOException {
    if ( isUpdated == true )
      return userDummyDbSelects;
    else {
      readProperties();
      return userDummyDbSelects;
    }

  }

  public static Vector getUserDummyDbIdTypes() throws IOException {
    if ( isUpdated == true )
      return userDummyDbIdTypes;
    else {
      readProperties();
      return userDummyDbIdTypes;
    }

  }

  /**
   * Live vector of DUMMY_i_FILE values from the user file or from addDummyDatabase.
   */
  public static Vector getUserDummyFiles() throws IOException {
    if ( isUpdated == true )
      return userDummyFiles;
    else {
      readProperties();
      return userDummyFiles;
    }

  }

  /**
   * Like addExpressionDatabase, appends to all eight user dummy vectors, file included, and raises
   * the count, so the new entry comes last in every combined dummy getter.
   */
  public static void addDummyDatabase( String name, String driver, String url, String user, String passwd,
      String select, String idType, String file ) {
    nrOfUserDummyDbs++;

    int index = nrOfUserDummyDbs - 1;

    for ( int i = 0; i < nrOfUserDummyDbs; i++ ) {
      if ( props.getProperty( "DUMMY_" + i + "_DB_NAME" ) == null ) {
        index = i;
        break;
      }
    }

    userDummyDbUsers.add( user );
    userDummyDbPasswords.add( passwd );
    userDummyDbUrls.add( url );
    userDummyDbSelects.add( select );
    userDummyDbIdTypes.add( idType );
    userDummyDbDrivers.add( driver );
    userDummyDbNames.add( name );
    userDummyFiles.add( file );
  }

  /**
   * Takes a user-side index, not a combined one; as in removeExpressionDatabase, the count drops
   * before the vectors are touched.
   */
  public static void removeDummyDatabase( int index ) {
    nrOfUserDummyDbs--;
    userDummyDbUsers.remove( index );
    userDummyDbPasswords.remove( index );
    userDummyDbUrls.remove( index );
    userDummyDbSelects.remove( index );
    userDummyDbIdTypes.remove( index );
    userDummyDbDrivers.remove( index );
    userDummyDbNames.remove( index );
    userDummyFiles.remove( index );
  }

  /**
   * Setters for the ESTLIB, MOTIF, MOTIF_28, INTERPRO and KEGG values change only the field, not
   * props. The value holds until the next readProperties reassigns it from the base file.
   */
  public static void setEstLibDbUser( String input ) {
    estLibDbUser = input;
  }

  /**
   * Returns ESTLIB_DB_USER after a lazy load, or the value set since then.
   */
  public static String getEstLibDbUser() throws IOException {
    if ( isUpdated == true )
      return estLibDbUser;
    else {
      readProperties();
      return estLibDbUser;
    }

  }

  public static void setEstLibDbPassword( String input ) {
    estLibDbPassword = input;
  }

  public static String getEstLibDbPassword() throws IOException {
    if ( isUpdated == true )
      return estLibDbPassword;
    else {
      readProperties();
      return estLibDbPassword;
    }

  }

  public static void setEstLibDbUrl( String input ) {
    estLibDbUrl = input;
  }

  public static String getEstLibDbUrl() throws IOException {
    if ( isUpdated == true )
      return estLibDbUrl;
    else {
      readProperties();
      return estLibDbUrl;
    }

  }

  public static void setEstLibDbSelect( String input ) {
    estLibDbSelect = input;
  }

  public static String getEstLibDbSelect() throws IOException {
    if ( isUpdated == true )
      return estLibDbSelect;
    else {
      readProperties();
      return estLibDbSelect;
    }

  }

  public static void setMotifDbDriver( String input ) {
    motifDbDriver = input;
  }

  /**
   * getMotifNameList reads its connection driver through this getter, so a value set here before
   * the first list request is used for that query.
   */
  public static String getMotifDbDriver() throws IOException {
    if ( isUpdated == true )
      return motifDbDriver;
    else {
      readProperties();
      return motifDbDriver;
    }

  }

  public static void setMotifDbUrl( String input ) {
    motifDbUrl = input;
  }

  /**
   * Also read by getMotifNameList as the connection URL; once the list is cached, later changes
   * here no longer affect it.
   */
  public static String getMotifDbUrl() throws IOException {
    if ( isUpdated == true )
      return motifDbUrl;
    else {
      readProperties();
      return motifDbUrl;
    }

  }

  public static void setMotifDbUser( String input ) {
    motifDbUser = input;
  }

  public static String getMotifDbUser() throws IOException {
    if ( isUpdated == true )
      return motifDbUser;
    else {
      readProperties();
      return motifDbUser;
    }

  }

  public static void setMotifDbPassword( String input ) {
    motifDbPassword = input;
  }

  public static String getMotifDbPassword() throws IOException {
    if ( isUpdated == true )
      return motifDbPassword;
    else {
      readProperties();
      return motifDbPassword;
    }

  }

  public static void setMotifDbSelect( String input ) {
    motifDbSelect = input;
  }

  public static String getMotifDbSelect() throws IOException {
    if ( isUpdated == true )
      return motifDbSelect;
    else {
      readProperties();
      return motifDbSelect;
    }

  }

  public static void setMotifDbIdType( String input ) {
    motifDbIdType = input;
  }

  public static String getMotifDbIdType() throws IOException {
    if ( isUpdated == true )
      return motifDbIdType;
    else {
      readProperties();
      return motifDbIdType;
    }

  }

  public static void setMotifDbDelimiter( String input ) {
    motifDbDelimiter = input;
  }

  /**
   * Holds MOTIF_DB_DELIMITER as a plain string; this class does not use it.
   */
  public static String getMotifDbDelimiter() throws IOException {
    if ( isUpdated == true )
      return motifDbDelimiter;
    else {
      readProperties();
      return motifDbDelimiter;
    }

  }

  public static void setMotif28DbDriver( String input ) {
    motif28DbDriver = input;
  }

  /**
   * getMotif28NameList reads its driver through this getter, with the same cache rule as the motif
   * getters.
   */
  public static String getMotif28DbDriver() throws IOException {
    if ( isUpdated == true )
      return motif28DbDriver;
    else {
      readProperties();
      return motif28DbDriver;
    }

  }

  public static void setMotif28DbUrl( String input ) {
    motif28DbUrl = input;
  }

  public static String getMotif28DbUrl() throws IOException {
    if ( isUpdated == true )
      return motif28DbUrl;
    else {
      readProperties();
      return motif28DbUrl;
    }

  }

  public static void setMotif28DbUser( String input ) {
    motif28DbUser = input;
  }

  public static String getMotif28DbUser() throws IOException {
    if ( isUpdated == true )
      return motif28DbUser;
    else {
      readProperties();
      return motif28DbUser;
    }

  }

  public static void setMotif28DbPassword( String input ) {
    motif28DbPassword = input;
  }

  public static String getMotif28DbPassword() throws IOException {
    if ( isUpdated == true )
      return motif28DbPassword;
    else {
      readProperties();
      return motif28DbPassword;
    }

  }

  public static void setMotif28DbSelect( String input ) {
    motif28DbSelect = input;
  }

  public static String getMotif28DbSelect() throws IOException {
    if ( isUpdated == true )
      return motif28DbSelect;
    else {
      readProperties();
      return motif28DbSelect;
    }

  }

  public static void setMotif28DbIdType( String input ) {
    motif28DbIdType = input;
  }

  public static String getMotif28DbIdType() throws IOException {
    if ( isUpdated == true )
      return motif28DbIdType;
    else {
      readProperties();
      return motif28DbIdType;
    }

  }

  public static void setMotif28DbDelimiter( String input ) {
    motif28DbDelimiter = input;
  }

  /**
   * Returns MOTIF_28_DB_DELIMITER; like the motif delimiter, it is only stored and handed out
   * here.
   */
  public static String getMotif28DbDelimiter() throws IOException {
    if ( isUpdated == true )
      return motif28DbDelimiter;
    else {
      readProperties();
      return motif28DbDelimiter;
    }

  }

  public static void setIprDbUrl( String input ) {
    iprDbUrl = input;
  }

  /**
   * INTERPRO values come from keys with the INTERPRO_ prefix, although the fields use the ipr
   * prefix.
   */
  public static String getIprDbUrl() throws IOException {
    if ( isUpdated == true )
      return iprDbUrl;
    else {
      readProperties();
      return iprDbUrl;
    }

  }

  public static void setIprDbUser( String input ) {
    iprDbUser = input;
  }

  public static String getIprDbUser() throws IOException {
    if ( isUpdated == true )
      return iprDbUser;
    else {
      readProperties();
      return iprDbUser;
    }

  }

  public static void setIprDbPassword( String input ) {
    iprDbPassword = input;
  }

  public static String getIprDbPassword() throws IOException {
    if ( isUpdated == true )
      return iprDbPassword;
    else {
      readProperties();
      return iprDbPassword;
    }

  }

  public static void setIprDbDriver( String input ) {
    iprDbDriver = input;
  }

  public static String getIprDbDriver() throws IOException {
    if ( isUpdated == true )
      return iprDbDriver;
    else {
      readProperties();
      return iprDbDriver;
    }

  }

  public static void setIprDbSelect( String input ) {
    iprDbSelect = input;
  }

  public static String getIprDbSelect() throws IOException {
    if ( isUpdated == true )
      return iprDbSelect;
    else {
      readProperties();
      return iprDbSelect;
    }

  }

  public static void setIprDbIdType( String input ) {
    iprDbIdType = input;
  }

  public static String getIprDbIdType() throws IOException {
    if ( isUpdated == true )
      return iprDbIdType;
    else {
      readProperties();
      return iprDbIdType;
    }

  }

  public static void setKeggDbUrl( String input ) {
    keggDbUrl = input;
  }

  /**
   * Returns KEGG_DB_URL after a lazy load; setKeggDbUrl affects only the field until the next
   * reload.
   */
  public static String getKeggDbUrl() throws IOException {
    if ( isUpdated == true )
      return keggDbUrl;
    else {
      readProperties();
      return keggDbUrl;
    }

  }

  public static void setKeggDbUser( String input ) {
    keggDbUser = input;
  }

  public static String getKeggDbUser() throws IOException {
    if ( isUpdated == true )
      return keggDbUser;
    else {
      readProperties();
      return keggDbUser;
    }

  }

  public static void setKeggDbPassword( String input ) {
    keggDbPassword = input;
  }

  public static String getKeggDbPassword() throws IOException {
    if ( isUpdated == true )
      return keggDbPassword;
    else {
      readProperties();
      return keggDbPassword;
    }

  }

  public static void setKeggDbDriver( String input ) {
    keggDbDriver = input;
  }

  public static String getKeggDbDriver() throws IOException {
    if ( isUpdated == true )
      return keggDbDriver;
    else {
      readProperties();
      return keggDbDriver;
    }

  }

  public static void setKeggDbSelect( String input ) {
    keggDbSelect = input;
  }

  public static String getKeggDbSelect() throws IOException {
    if ( isUpdated == true )
      return keggDbSelect;
    else {
      readProperties();
      return keggDbSelect;
    }

  }

  public static void setKeggDbIdType( String input ) {
    keggDbIdType = input;
  }

  public static String getKeggDbIdType() throws IOException {
    if ( isUpdated == true )
      return keggDbIdType;
    else {
      readProperties();
      return keggDbIdType;
    }

  }

  /**
   * From here on the setters mirror into props again, like the mart setters; props.setProperty
   * throws on null.
   */
  public static void setGoDbDriver( String input ) {
    goDbDriver = input;
    props.setProperty( "GO_DB_JDBC_DRIVER", goDbDriver );
  }

  /**
   * Returns GO_DB_JDBC_DRIVER, loading both files first if the flag is false.
   */
  public static String getGoDbDriver() throws IOException {
    if ( isUpdated == true )
      return goDbDriver;
    else {
      readProperties();
      return goDbDriver;
    }
  }

  public static void setGoDbUrl( String input ) {
    goDbUrl = input;
    props.setProperty( "GO_DB_URL", goDbUrl );
  }

  public static String getGoDbUrl() throws IOException {
    if ( isUpdated == true )
      return goDbUrl;
    else {
      readProperties();
      return goDbUrl;
    }
  }

  public static void setGoDbSelect( String input ) {
    goDbSelect = input;
    props.setProperty( "GO_DB_SELECT", goDbSelect );
  }

  public static String getGoDbSelect() throws IOException {
    if ( isUpdated == true )
      return goDbSelect;
    else {
      readProperties();
      return goDbSelect;
    }
  }

  public static void setGoDbUser( String input ) {
    goDbUser = input;
    props.setProperty( "GO_DB_USER", goDbUser );
  }

  public static String getGoDbUser() throws IOException {
    if ( isUpdated == true )
      return goDbUser;
    else {
      readProperties();
      return goDbUser;
    }

  }

  public static void setGoDbPassword( String input ) {
    goDbPassword = input;
    props.setProperty( "GO_DB_PASSWORD", goDbPassword );
  }

  public static String getGoDbPassword() throws IOException {
    if ( isUpdated == true )
      return goDbPassword;
    else {
      readProperties();
      return goDbPassword;
    }

  }

  public static void setGoDbIdType( String input ) {
    goDbIdType = input;
    props.setProperty( "GO_DB_IDTYPE", goDbIdType );
  }

  public static String getGoDbIdType() throws IOException {
    if ( isUpdated == true )
      return goDbIdType;
    else {
      readProperties();
      return goDbIdType;
    }

  }

  /**
   * EST values use EST_DB_ keys and are separate from the ESTLIB_ values above.
   */
  public static void setEstDbDriver( String input ) {
    estDbDriver = input;
    props.setProperty( "EST_DB_JDBC_DRIVER", estDbDriver );
  }

  public static String getEstDbDriver() throws IOException {
    if ( isUpdated == true )
      return estDbDriver;
    else {
      readProperties();
      return estDbDriver;
    }

  }

  public static void setEstDbUrl( String input ) {
    estDbUrl = input;
    props.setProperty( "EST_DB_URL", estDbUrl );
  }

  public static String getEstDbUrl() throws IOException {
    if ( isUpdated == true )
      return estDbUrl;
    else {
      readProperties();
      return estDbUrl;
    }

  }

  public static void setEstDbUser( String input ) {
    estDbUser = input;
    props.setProperty( "EST_DB_USER", estDbUser );
  }

  public static String getEstDbUser() throws IOException {
    if ( isUpdated == true )
      return estDbUser;
    else {
      readProperties();
      return estDbUser;
    }

  }

  public static void setEstDbPassword( String input ) {
    estDbPassword = input;
    props.setProperty( "EST_DB_PASSWORD", estDbPassword );
  }

  public static String getEstDbPassword() throws IOException {
    if ( isUpdated == true )
      return estDbPassword;
    else {
      readProperties();
      return estDbPassword;
    }

  }

  public static void setEstDbSelect( String input ) {
    estDbSelect = input;
    props.setProperty( "EST_DB_SELECT", estDbSelect );
  }

  public static String getEstDbSelect() throws IOException {
    if ( isUpdated == true )
      return estDbSelect;
    else {
      readProperties();
      return estDbSelect;
    }

  }

  public static void setEstDbIdType( String input ) {
    estDbIdType = input;
    props.setProperty( "EST_DB_IDTYPE", estDbIdType );
  }

  public static String getEstDbIdType() throws IOException {
    if ( isUpdated == true )
      return estDbIdType;
    else {
      readProperties();
      return estDbIdType;
    }

  }

  /**
   * The TXT values are single strings from TXT_ keys, each with its own lazy getter.
   */
  public static void setTxtCorpus( String input ) {
    txtCorpus = input;
    props.setProperty( "TXT_CORPUS", txtCorpus );
  }

  public static String getTxtCorpus() throws IOException {
    if ( isUpdated == true )
      return txtCorpus;
    else {
      readProperties();
      return txtCorpus;
    }

  }

  public static void setTxtIdType( String input ) {
    txtIdType = input;
    props.setProperty( "TXT_IDTYPE", txtIdType );
  }

  public static String getTxtIdType() throws IOException {
    if ( isUpdated == true )
      return txtIdType;
    else {
      readProperties();
      return txtIdType;
    }

  }

  public static void setTxtDomVoc( String input ) {
    txtDomVoc = input;
    props.setProperty( "TXT_DOMVOC", txtDomVoc );
  }

  public static String getTxtDomVoc() throws IOException {
    if ( isUpdated == true )
      return txtDomVoc;
    else {
      readProperties();
      return txtDomVoc;
    }

  }

  /**
   * Stores TXT_WEIGHTING in txtWScheme; getTxtWeighting returns the same field.
   */
  public static void setTxtWeighting( String input ) {
    txtWScheme = input;
    props.setProperty( "TXT_WEIGHTING", txtWScheme );
  }

  public static String getTxtWeighting() throws IOException {
    if ( isUpdated == true )
      return txtWScheme;
    else {
      readProperties();
      return txtWScheme;
    }

  }

  /**
   * Keeps TXT_RMI_URL as given; this class does not parse or contact it.
   */
  public static void setTxtRMIUrl( String input ) {
    txtRMIUrl = input;
    props.setProperty( "TXT_RMI_URL", txtRMIUrl );
  }

  public static String getTxtRMIUrl() throws IOException {
    if ( isUpdated == true )
      return txtRMIUrl;
    else {
      readProperties();
      return txtRMIUrl;
    }

  }

  /**
   * DIP settings have no select key; readProperties loads only driver, URL, user, password and id
   * type for them.
   */
  public static void setDIPDbDriver( String input ) {
    dipDbDriver = input;
    props.setProperty( "DIP_DB_JDBC_DRIVER", dipDbDriver );
  }

  public static String getDIPDbDriver() throws IOException {
    if ( isUpdated == true )
      return dipDbDriver;
    else {
      readProperties();
      return dipDbDriver;
    }

  }

  public static void setDIPDbUrl( String input ) {
    dipDbUrl = input;
    props.setProperty( "DIP_DB_URL", dipDbUrl );
  }

  public static String getDIPDbUrl() throws IOException {
    if ( isUpdated == true )
      return dipDbUrl;
    else {
      readProperties();
      return dipDbUrl;
    }

  }

  public static void setDIPDbUser( String input ) {
    dipDbUser = input;
    props.setProperty( "DIP_DB_USER", dipDbUser );
  }

  public static String getDIPDbUser() throws IOException {
    if ( isUpdated == true )
      return dipDbUser;
    else {
      readProperties();
      return dipDbUser;
    }

  }

  public static void setDIPDbPassword( String input ) {
    dipDbPassword = input;
    props.setProperty( "DIP_DB_PASSWORD", dipDbPassword );
  }

  public static String getDIPDbPassword() throws IOException {
    if ( isUpdated == true )
      return dipDbPassword;
    else {
      readProperties();
      return dipDbPassword;
    }

  }

  public static void setDIPDbIdType( String input ) {
    dipDbIdType = input;
    props.setProperty( "DIP_DB_IDTYPE", dipDbIdType );
  }

  public static String getDIPDbIdType() throws IOException {
    if ( isUpdated == true )
      return dipDbIdType;
    else {
      readProperties();
      return dipDbIdType;
    }

  }

  /**
   * DP settings have neither a select nor an id type key; only driver, URL, user and password are
   * loaded.
   */
  public static void setDPDbDriver( String input ) {
    dpDbDriver = input;
    props.setProperty( "DP_DB_JDBC_DRIVER", dpDbDriver );
  }

  public static String getDPDbDriver() throws IOException {
    if ( isUpdated == true )
      return dpDbDriver;
    else {
      readProperties();
      return dpDbDriver;
    }

  }

  public static void setDPDbUrl( String input ) {
    dpDbUrl = input;
    props.setProperty( "DP_DB_URL", dpDbUrl );
  }

  public static String getDPDbUrl() throws IOException {
    if ( isUpdated == true )
      return dpDbUrl;
    else {
      readProperties();
      return dpDbUrl;
    }

  }

  public static void setDPDbUser( String input ) {
    dpDbUser = input;
    props.setProperty( "DP_DB_USER", dpDbUser );
  }

  public static String getDPDbUser() throws IOException {
    if ( isUpdated == true )
      return dpDbUser;
    else {
      readProperties();
      return dpDbUser;
    }

  }

  public static void setDPDbPassword( String input ) {
    dpDbPassword = input;
    props.setProperty( "DP_DB_PASSWORD", dpDbPassword );
  }

  /**
   * Like every lazy getter here, a load triggered from this call rebuilds all fields, not just
   * this one.
   */
  public static String getDPDbPassword() throws IOException {
    if ( isUpdated == true )
      return dpDbPassword;
    else {
      readProperties();
      return dpDbPassword;
    }

  }

}
