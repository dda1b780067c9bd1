/*
 * Scores a test set with every submodel of a model under a progress monitor, then has the owning
 * MainFrame rebuild the results and sprint panels from that set.
 */
package selbeto.gui;

import selbeto.BioEntitySet;
import selbeto.Model;
import selbeto.SubModel;

import java.util.Iterator;

import javax.swing.JOptionPane;

/**
*	class: ScoreEntitiesTask.java
*	desc:  extension to EndeavourTask, to score an entityset with a model
*/
public class ScoreEntitiesTask extends EndeavourTask 
{
    private Model model;
    private ModelPanel parent;
    private BioEntitySet testSet;
    private boolean rescore;
    
    
    public ScoreEntitiesTask(ModelPanel owner, Model model, BioEntitySet testSet, boolean rescore)
    {
    	super(owner.getOwner(),"Scoring BioEntities in TestSet...");
    	setParent(owner);
    	setModel(model);
    	setTestSet(testSet);
    	setRescore(rescore);
    	// One progress step per submodel.
    	lengthOfTask = model.getSubModels().size();
    }
    
    
    public void run() {

    	current = 0;

    	progMon.setMaximum(lengthOfTask);
		progMon.setNote("Scoring submodels ...");
		progMon.setProgress(0);
		Iterator i = model.getSubModels().keySet().iterator();
		// Cancelling the monitor ends the loop, but the results and sprint panels below are still
		// rebuilt.
		while (i.hasNext() && progMon.isCanceled() == false) {				
			String smName = (String) i.next();
			SubModel sm = model.getSubModel(smName);
			// A submodel is scored when the set has no scores from it yet or rescore is true;
			// skipped ones still count, so with three submodels and one skipped the progress still
			// goes 1, 2, 3.
			if (testSet.scoredWith(smName) == false || rescore) {
				progMon.setNote("Scoring submodel " + smName + " ...");
				try {
					sm.scoreEntities(testSet);	
					MainFrame.writeToStatus("Scoring of " + smName + " succesful.");
				} catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(owner,"Scoring of " + smName + " failed. " + 
						"Exception: " + e.getMessage(),
						"Scoring Error",
						JOptionPane.ERROR_MESSAGE);
					MainFrame.writeToStatus(e.getStackTrace().toString());
				}

			}
			current++;
			progMon.setProgress(current);
		}
		
		System.out.println("Making new results panel");
		MainFrame mf = (MainFrame) parent.getOwner();
		mf.newResults( parent, testSet );	
		
		System.out.println("Making new sprint panel");
		// Reads mf.getResultsPanel(), so this must come after newResults.
		mf.newSprint( parent, mf.getResultsPanel().getBioEntitySet() );

		MainFrame.writeToStatus("Scoring Finished succesfully.");
    }
    
    
	private void setModel(Model m) { model = m; }  

	private void setTestSet(BioEntitySet bes) { testSet = bes; }
	
	private void setRescore(boolean rs) { rescore = rs; }
		
	private void setParent(ModelPanel owner) { parent = owner; }
	
}
