/*
 * Runs manual checks of submodels: each static test routine builds a Model from a training list of
 * gene ids, adds one submodel configured with a parameter map, then scores a test list and prints
 * one line per test entity. Identifiers the submodel needs, such as "go", "interpro" or
 * "entrezgene", are added to the entities before the submodel is added. main runs only test, with
 * the training and test list files as its two arguments. The instance fields hold a reference
 * model and a test model for initSubModels, which gives each its own TextModel.
 */
package selbeto;

import selbeto.util.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class SelbeToMain {

	private Model refModel;
	private Model testModel;

	/**
	 * Wraps the two entity vectors in models labelled "Reference model" and "Test model"; the
	 * no-argument constructor leaves both null.
	 */
	public SelbeToMain(Vector ref, Vector test) {
		refModel = new Model(ref, "Reference model");
		testModel = new Model(test, "Test model");
	}

	public SelbeToMain() {
	}

	public static void main(String[] args)
		throws Exception {
		test(args);
	}

	public static void test(String[] args)
		throws Exception {
		// Both list files are read as homo_sapiens Ensembl ids, with args[0] as the training set
		// and args[1] as the test set, so fewer than two arguments throws.
		BioEntitySet train = Tools.createBeSetFromListFile(args[0],"homo_sapiens","ensembl");
        
        Model m = new Model(train, "testing12");

        // GO ids are added to the training set before the GO submodel is constructed with
        // threshold 1.0.
        train.addIdentifier("go");
        Map params = new HashMap();
        params.put("threshold", new Double(1.0));
        System.out.println("Building the GO Submodel");
        GeneralSubModel goModel = new GOModel(m);
        goModel.setParams(params);
        m.addSubModel(goModel);

		BioEntitySet test = Tools.createBeSetFromListFile(args[1],"homo_sapiens","ensembl");
		
		test.addIdentifier("go");

		System.out.println("Scoring GO...");
        goModel.scoreEntities(test);
		System.out.println("Scoring of submodels finished!");
		
		// The test set is sorted by the "selbeto.MotifModel" score name. Each printed row holds
		// the Ensembl id followed by the scores stored under seven submodel names, tab-separated
		// and in a fixed order.
		test.sort("selbeto.MotifModel");
			
		for (int i = 0; i < test.size(); i++){
			System.out.println(test.get(i).getId("ensembl") + "\t" + 
					test.get(i).getScore("selbeto.TextModel")  + "\t" +
					test.get(i).getScore("selbeto.GOModel")  + "\t" +
					test.get(i).getScore("selbeto.IprModel")  + "\t" +
					test.get(i).getScore("selbeto.ExpressionModel")  + "\t" +
					test.get(i).getScore("selbeto.ESTModel")  + "\t" +
					test.get(i).getScore("selbeto.MotifModel")  + "\t" +
					test.get(i).getScore("selbeto.SolraRioModel"));
		}
	}

	public static void testGO()
		throws Exception {
		Vector ents = new Vector();
		BufferedReader bufRead = new BufferedReader(new FileReader("d:\\user\\projects\\partner\\trainingset.txt"));
		String idType = "ensembl";
		// Reads one trimmed id per non-empty line into a human entity with idType ids; the test
		// file is read the same way below.
		String line = bufRead.readLine();
		while (line != null) {
			if (!line.equals("")) {
				ents.add(new BioEntity("human", "", idType, line.trim(), null));
			}
			line = bufRead.readLine();
		}
        // Prints each entity's id under idType and under "ensembl", then fetches and prints its GO
        // ids.
        Iterator it = ents.iterator();
        while (it.hasNext()){
            BioEntity be = (BioEntity)it.next();
            System.out.println(be.getIds().get(idType));
            System.out.println(be.getIds().get("ensembl"));
            be.addIdentifier("go");
            System.out.println(be.getIds().get("go"));
        }

		String descr =
			"We are testing the GO submodel.";
		Model m = new Model(ents, descr);

		//Build submodel
		Map params = new HashMap();
		params.put("threshold", new Double(1.0));
		System.out.println("Building a GO-Submodel");
		GeneralSubModel goModel = new GOModel(m);
		goModel.setParams(params);
		m.addSubModel(goModel);
		System.out.println("Model created");
		System.out.println("Loading test set");
		Vector test = new Vector();
		bufRead = new BufferedReader(new FileReader("d:\\user\\projects\\partner\\testset.txt"));
		line = bufRead.readLine();
		while (line != null) {
			if (!line.equals("")) {
				test.add(new BioEntity("human", "", idType, line.trim(), null));
			}
			line = bufRead.readLine();
		}
		// Each test entity gets its GO ids before scoreEntity, which scores it alone rather than
		// in a batch.
		Iterator it1 = test.iterator();
		while (it1.hasNext()) {
			BioEntity be = (BioEntity)it1.next();
			be.addIdentifier("go");
			System.out.println(be.getId("ensembl") + "\t" + goModel.scoreEntity(be));
		}
	}
	
	public static void testIpr()
		throws Exception {
		Vector ents = new Vector();
		BufferedReader bufRead = new BufferedReader(new FileReader("d:\\user\\projects\\partner\\trainingset.txt"));
		String idType = "ensembl";
		String line = bufRead.readLine();
		while (line != null) {
			if (!line.equals("")) {
				ents.add(new BioEntity("human", "", idType, line.trim(), null));
			}
			line = bufRead.readLine();
		}
        // Follows the same training flow as testGO, but fetches "interpro" ids for the IprModel.
        Iterator it = ents.iterator();
        while (it.hasNext()){
            BioEntity be = (BioEntity)it.next();
            System.out.println(be.getIds().get(idType));
            System.out.println(be.getIds().get("ensembl"));
            be.addIdentifier("interpro");
            System.out.println(be.getIds().get("interpro"));
        }

		String descr =
			"We are testing the Ipr submodel.";
		Model m = new Model(ents, descr);

		//Build submodel
		Map params = new HashMap();
		params.put("threshold", new Double(1.0));
		System.out.println("Building a GO-Submodel");
		GeneralSubModel iprModel = new IprModel(m);
		iprModel.setParams(params);
		m.addSubModel(iprModel);
		System.out.println("Model created");
		System.out.println("Loading test set");
		Vector test = new Vector();
		bufRead = new BufferedReader(new FileReader("d:\\user\\projects\\partner\\testset.txt"));
		line = bufRead.readLine();
		while (line != null) {
			if (!line.equals("")) {
				test.add(new BioEntity("human", "", idType, line.trim(), null));
			}
			line = bufRead.readLine();
		}
		// Each test entity gets its "interpro" ids before it is scored one at a time.
		Iterator it1 = test.iterator();
		while (it1.hasNext()) {
			BioEntity be = (BioEntity)it1.next();
			be.addIdentifier("interpro");
			System.out.println(be.getId("ensembl") + "\t" + iprModel.scoreEntity(be));
		}
	}

	public static void testEST ()
	throws Exception {

	}
	
	public static void testText ()
	throws Exception {
		BioEntitySet train = new BioEntitySet();
        Vector training = new Vector();
        BufferedReader bufRead1 = new BufferedReader(new FileReader("/home/user/temp/selbeto_trainingset.txt"));
        String line = bufRead1.readLine();
        while (line != null){
            if (!line.equals("")){
                training.add(new BioEntity("human", "", "ensembl", line.trim(), null));
            }
            line = bufRead1.readLine();
        }
        bufRead1.close();

		// Each training entity gets its "entrezgene" ids before the TextModel is built with the mu
		// and sigma parameters below.
		Iterator it = training.iterator();
        while (it.hasNext()){
            BioEntity be = (BioEntity)it.next();
            be.addIdentifier("entrezgene");
        }
        String descr =
            "We are testing the Text submodel.";
        Model m = new Model(training, descr);
		
		Map params = new HashMap();
        params.put("mu", new Double(0.189229131329218));
        params.put("sigma", new Double(0.26149649622284));
		System.out.println("Building the Text Submodel");
		GeneralSubModel textModel = new TextModel(m);
		textModel.setParams(params);
		m.addSubModel(textModel);
		
		Vector testset = new Vector();
        BufferedReader bufRead2 = new BufferedReader(new FileReader("/home/user/temp/selbeto_testset.txt"));
        line = bufRead2.readLine();
        while (line != null){
            if (!line.equals("")){
                testset.add(new BioEntity("human", "", "ensembl", line.trim(), null));
            }
            line = bufRead2.readLine();
        }
        bufRead2.close();
        
        Iterator it1 = testset.iterator();
        while (it1.hasNext()){
        	BioEntity be = (BioEntity)it1.next();
        	be.addIdentifier("entrezgene");
        }
        // scoreEntities returns one value per test entity. The print loop pairs result i with test
        // entity i, so it relies on the results keeping the input order.
        ArrayList results = textModel.scoreEntities(testset);
		
        for (int i = 0; i < results.size(); i++){
        	System.out.println(((Double)results.get(i)).toString() + '\t' + ((BioEntity)testset.get(i)).getId("ensembl"));
        }
	}

	/**
	 * Builds a TextModel with an empty parameter map for the reference model, then one for the
	 * test model. A caught constructor exception only prints its message and leaves any submodel
	 * not yet built null.
	 */
	private void initSubModels()
		throws Exception {
		Map params = new HashMap();

		SubModel refSubModel = null;
		SubModel testSubModel = null;
		try {
			refSubModel = new TextModel(refModel);
			refSubModel.setParams(params);
			testSubModel = new TextModel(testModel);
			testSubModel.setParams(params);
		} catch (ClassNotFoundException e) {
			System.out.println(e.getMessage());
		} catch (IllegalAccessException e) {
			System.out.println(e.getMessage());
		} catch (InstantiationException e) {
			System.out.println(e.getMessage());
		}

		// Adding a submodel that is already in the model is reported by message rather than
		// thrown.
		try {
			refModel.addSubModel(refSubModel);
			testModel.addSubModel(testSubModel);
		} catch (SubModelAlreadyInModelException e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Creates one "Test" entity per non-empty trimmed line, each with an empty id map; the Vector
	 * starts at capacity 5 and grows by 5.
	 */
	private static Vector readAccessionsFile(File accsFile)
		throws IOException {
		Vector result = new Vector(5, 5);
		BufferedReader bufRead = new BufferedReader(new FileReader(accsFile));
		String line = bufRead.readLine();
		while (line != null) {
			if (!line.equals("")) {
				result.add(new BioEntity("Test", line.trim(), new HashMap(), null));
			}
			line = bufRead.readLine();
		}
		return result;
	}

	private static Map readWeightsFile(File weightsFile)
		throws IOException {
		// HashMap(5, 5) means an initial capacity of 5 with a load factor of 5.
		Map result = new HashMap(5, 5);
		BufferedReader bufRead = new BufferedReader(new FileReader(weightsFile));
		String line = bufRead.readLine();
		while (line != null) {
			if (!line.equals("")) {
				StringTokenizer strTok = new StringTokenizer(line, "\t");
				// Each non-empty line holds a key, a tab and a number, so "text", tab, "0.5" maps
				// "text" to 0.5. A later duplicate key replaces the earlier one. A line without a
				// tab throws NoSuchElementException, and a non-numeric value throws
				// NumberFormatException.
				result.put(strTok.nextToken().trim(), new Double(strTok.nextToken().trim()));
			}
			line = bufRead.readLine();
		}
		return result;
	}

}
