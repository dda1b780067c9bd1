/*
 * Shows the loaded Model as a tree of submodel names and runs its life cycle from one row of
 * buttons and a right-click popup menu. The panel starts with a disabled tree and an Initialize
 * button. paneNew builds a Model from the owner's training set, and initialize then turns that
 * button into Add, which opens a check-box dialog where each ticked name starts a
 * BuildSubModelTask. Score hands the test set to a ScoreEntitiesTask, and Remove drops the
 * selected submodel from the tree, the model and any results table. Every handler shares the tree,
 * the model field and the panels given through the setters, and finds a submodel by the text of
 * its tree node.
 */
package selbeto.gui;

import selbeto.BioEntity;
import selbeto.BioEntitySet;
import selbeto.Model;
import selbeto.SubModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
*  class: ModelPanel
*  desc:  creates the model pane and it's contents, constantly updated
* 		  to show the currently loaded model
*/

public class ModelPanel extends JPanel implements ActionListener, 
												  MouseListener, 
												  ItemListener
{
	/**
	 * Used as the parent of dialogs and cast to MainFrame in mouseClicked, actionPerformed and
	 * ScoreEntitiesTask, so those paths need a MainFrame here.
	 */
	private Component owner;
	
	protected JScrollPane viewPane;
    protected JPanel buttonPane;
    
    /**
     * Has two roles: with command paneNew it creates the model; initialize relabels it Add and
     * switches it to paneAdd, and reinitialize switches it back.
     */
    private JButton buildButton;
    private JButton removeButton;
    private JButton buildAllButton;
    private JButton scoreButton;
    
    private JTree tree;
    private DefaultTreeModel treeModel;
    /**
     * Has one child per submodel, whose user object is that submodel's unique name;
     * getSelectedSubModel and removeFromView depend on that string.
     */
    private DefaultMutableTreeNode root;
    
    /**
     * Offers build and scoring info for the selected submodel; mouseClicked shows it only while a
     * tree node is selected.
     */
    private JPopupMenu popup;
    
    private JTextArea textPane;
    
    /**
     * The Add New Submodel dialog from the last paneAdd; dialogAdd, selectAll, selectNone and
     * dialogCancel all act on this instance, so paneAdd must have run first.
     */
    private InputDialog inputDialog;

    private JTextField modelName;
    private JTextField dbDriverIn;
    private JTextField dbURLIn;
    private JTextField dbUserIn;
    private JTextField dbPasswIn;
    private JTextField dbIdIn;
    private JTextField dbSelectIn;
    
    /**
     * Null until paneNew passes a model to initialize; paneScore checks it for null, while
     * getSelectedSubModel, paneRemove and reinitialize use it directly.
     */
    private Model model;
    
    private JComboBox submodelCombo;
    
    /**
     * Set from outside through the setters; initialize calls freeze on the train set panel,
     * paneScore reads its set from the test sets panel, and paneRemove updates the results and
     * sprint panels.
     */
    private TablePanel trainSetPanel = null;
    private TablePanel testSetsPanel = null;
 	private TablePanel resultsPanel = null;
    private SprintPanel sprintPanel = null;
    
    /**
     * Only stored and returned by this class.
     */
    private String saveToPath = "";
    
    
    /**
     * Until a model is initialized, the tree is disabled and only the Initialize and Score buttons
     * are visible.
     */
    public ModelPanel (Component owner) {
    	super();
    	setOwner(owner);
        init();
    }

    
	/**
	*  method: init()
	*  desc:   capsulates GUI component definition and aggregation
	*/
    private void init() {
        buildButton = new JButton("Initialize Model");
        buildButton.addActionListener(this);
        buildButton.setMnemonic('n');
        buildButton.setActionCommand("paneNew");
        
        removeButton = new JButton("Remove");
        removeButton.addActionListener(this);
        removeButton.setMnemonic('r');
        removeButton.setActionCommand("paneRemove");
        // Remove and Add all stay hidden until initialize makes them visible.
        removeButton.setVisible(false);
        
        buildAllButton = new JButton("Add all");
        buildAllButton.addActionListener(this);
        buildAllButton.setMnemonic('l');
        buildAllButton.setActionCommand("paneAddAll");
        buildAllButton.setVisible(false);
        
        scoreButton = new JButton("Score");
        scoreButton.addActionListener(this);
        scoreButton.setMnemonic('s');
        scoreButton.setActionCommand("paneScore");
         
        buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
        buttonPane.add(buildButton);
        buttonPane.add(Box.createRigidArea(new Dimension(2,0)));
        buttonPane.add(removeButton);
        // The glue pushes Score to the right end of the row.
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(scoreButton);
        
        root = new DefaultMutableTreeNode("Model");
        treeModel = new DefaultTreeModel(root);
        tree = new JTree(treeModel);
        tree.addMouseListener(this);
        // Stays disabled until initializeView runs, so no submodel can be selected before a model
        // exists.
        tree.setEnabled(false);
        viewPane = new JScrollPane(tree);
        
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(viewPane);
        this.add(buttonPane);
        
        popup = new JPopupMenu();
        JMenuItem buildInfo = new JMenuItem("Build Info");
        buildInfo.addActionListener(this);
        // Both menu items report to this panel; actionPerformed applies them to the current tree
        // selection.
        buildInfo.setActionCommand("showBuildInfo");
        popup.add(buildInfo);
        JMenuItem scoringInfo = new JMenuItem("Scoring Info");
        scoringInfo.addActionListener(this);
        scoringInfo.setActionCommand("showScoringInfo");
        popup.add(scoringInfo);
    }
    
    
    /**
    *  method: initializeView
    *  desc:   enables the submodel tree once the model is initialized
    */
    private void initializeView() {
    	tree.setEnabled(true);
    }
    
    
    /**
	*  method: addToView()
	*  desc:   add submodel to gui component tree
	*/
    public void addToView(String subModelName) {
    	DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(subModelName);
    	// Appends after root's last child, so tree order follows the order in which submodels were
    	// added; the same name added twice gives two nodes.
    	treeModel.insertNodeInto(newNode,root,root.getChildCount());
    	treeModel.reload();
    }
    
    
    /**
     * Removes each child of root whose user object, read as a String, equals subModelName, then
     * reloads the tree model so the JTree redraws.
     */
    public void removeFromView(String subModelName) {
    	Enumeration e = root.children();
    	while (e.hasMoreElements()) {
    		DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
    		if ( ((String) node.getUserObject()).equals(subModelName) ) {
    			treeModel.removeNodeFromParent(node);
    		}
    	}
    	treeModel.reload();
    }
    
    
    public void removeAllFromView() {
    	// Children are removed from root directly rather than through treeModel, so the reload
    	// that follows is what makes the tree refresh.
    	root.removeAllChildren();
    	treeModel.reload();	
    }
    
    
    /**
	*  method: getSelectedSubModel
	*  desc:   returns the currently selected (from user from gui) submodel
	*/
    public SubModel getSelectedSubModel() {
		// Returns null when nothing or the root is selected. Otherwise the node's text is used as
		// the submodel's unique name, as passed to addToView().
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		if (node == null || node == root) {
			return null;
		}
    	return model.getSubModel((String) node.getUserObject());		
    }
    

    /**
     * Returns the tree to its start state: no submodel nodes, root collapsed (row 0 is the root),
     * and disabled until initializeView runs again.
     */
    public void resetView() {
    	removeAllFromView();
    	tree.collapseRow(0);
    	treeModel.reload();
    	tree.setEnabled(false);
    }
    
    /**
     * The three checks below are separate if statements, not an else chain, so one click can meet
     * more than one of them.
     */
    public void mouseClicked(MouseEvent me) {
    	// BUTTON3 is the right mouse button; a selection is required because the popup's items act
    	// on getSelectedSubModel.
    	if (me.getButton() == MouseEvent.BUTTON3
            && tree.getLastSelectedPathComponent() != null) {

			popup.show(me.getComponent(),me.getX(),me.getY());
    	}
		
		// a click with a modifier key also opens the popup
		if ( (me.isControlDown() || 
			  me.isAltDown() || 
			  me.isMetaDown() ||
			  me.isPopupTrigger() ||
			  me.isShiftDown()) &&
			  tree.getLastSelectedPathComponent() != null) {
			popup.show(me.getComponent(),me.getX(),me.getY());
		}
		
		// if double click, hilight entities in train set
		if (me.getClickCount() == 2 && getSelectedSubModel() != null) {
			// Takes the train set from the owner's panel, not from the trainSetPanel field.
			TablePanel traintp = ((MainFrame) owner).getTrainSetPanel();
			BioEntitySet bes = traintp.getBioEntitySet();
			String smName = getSelectedSubModel().getUniqueName();
			Vector indices = new Vector(20,10);
			Iterator i = bes.iterator();
			
			// Collects the position, found with indexOf, of every entity marked as used to build
			// the selected submodel; if only entities 0 and 3 are marked, highLight receives {0,
			// 3}.
			while (i.hasNext()) {
				BioEntity be = (BioEntity) i.next();
				if (be.checkUsedToBuild(smName)) {
					indices.add(new Integer(bes.indexOf(be)));
				}
			}
			// convert to primitive array for highLight()
			int[] inds = new int[indices.size()];
			for (int i2 = 0; i2 < indices.size(); i2++) {
				inds[i2] = ((Integer) indices.get(i2)).intValue();
			}
			traintp.highLight(inds);
			
		}
    }

    public void mousePressed(MouseEvent me){}
    public void mouseReleased(MouseEvent me){}
    public void mouseEntered(MouseEvent me){}
    public void mouseExited(MouseEvent me){} 
    
    public void itemStateChanged(ItemEvent ie) {
    	// Reacts only to the item whose text is "selbeto.ExpressionModel": its input fields are
    	// enabled when it is selected and disabled when it is deselected. Other items are ignored.
    	if (ie.getItem().toString().equals("selbeto.ExpressionModel")) {
    		if (ie.getStateChange() == ItemEvent.SELECTED) {
				modelName.setEnabled(true);
		    	dbDriverIn.setEnabled(true);
		    	dbURLIn.setEnabled(true);
		    	dbUserIn.setEnabled(true);
		    	dbPasswIn.setEnabled(true);
		    	dbIdIn.setEnabled(true);
		    	dbSelectIn.setEnabled(true);
    		} else if(ie.getStateChange() == ItemEvent.DESELECTED) {
				modelName.setEnabled(false);
		    	dbDriverIn.setEnabled(false);
		    	dbURLIn.setEnabled(false);
		    	dbUserIn.setEnabled(false);
		    	dbPasswIn.setEnabled(false);
		    	dbIdIn.setEnabled(false);
		    	dbSelectIn.setEnabled(false);
    		}
    	}
    }
    

	/**
	*  method: actionPerformed() 
	*  desc:   handles events occurring from the GUI
	*/
    public void actionPerformed(ActionEvent ae) {
    	// Every button and popup item here, and the Add dialog, report to this method; the action
    	// command string picks the branch, and an unknown command does nothing.
    	if (ae.getActionCommand().equals("paneNew")) {
    		TablePanel trainSetPanel = ((MainFrame) owner).getTrainSetPanel();
    		BioEntitySet trainSet = trainSetPanel.getBioEntitySet();
    		// An empty training set stops creation; otherwise a new Model is built on that set and
    		// initialize switches the panel to its Add mode.
    		if (trainSet.size() != 0) {    			
				Model model = new Model(trainSet,"");
				initialize(model);
				MainFrame.writeToStatus("Model initialized.");
    		} else {
    			JOptionPane.showMessageDialog(owner,"Model cannot be built. " + 
    											"No BioEntities loaded to train the model!",
    											"Initialize Model Error",
    											JOptionPane.ERROR_MESSAGE);
    		}
    		
    	} else if (ae.getActionCommand().equals("paneAdd")) {
			// Row 0 of the dialog is the Select All / Select None panel; each later row is one
			// check box for an available submodel name, all ticked at first.
			inputDialog = new InputDialog("Add New Submodel",this,this,"dialogAdd");

			JButton allButton = new JButton("Select All");
			allButton.addActionListener(this);
			allButton.setActionCommand("selectAll");
			JButton noneButton = new JButton("Select None");
			noneButton.addActionListener(this);
			noneButton.setActionCommand("selectNone");
			JPanel panel = new JPanel();
			panel.add(allButton);
			panel.add(noneButton);
			Component[] buttons = {panel};
			inputDialog.addInputField(buttons);
			Vector submodels = ((MainFrame) owner).getAvailableSubModels();
			// Falls back to testAvailableSubModels when the owner has no cached list or that list
			// is empty.
			if (submodels == null || submodels.size() == 0) {
				submodels = ((MainFrame) owner).testAvailableSubModels();
			}
			Iterator it = submodels.iterator();
			while (it.hasNext()) {
				Component[] comps = { new JCheckBox((String) it.next(),true) };
				inputDialog.addInputField(comps);
			}
			inputDialog.pack();
			inputDialog.visualize();
    	} else if (ae.getActionCommand().equals("paneRemove")) {
    		// Does nothing when no submodel is selected or when only the root is selected.
    		SubModel subModel = getSelectedSubModel();
    		if (subModel != null) { 			
    			String subModelName = subModel.getUniqueName();
    			removeFromView(subModelName); 	// remove from model panel

    			System.out.print("removing submodel...");
    			model.removeSubModel(subModelName);	// remove from model
				System.out.println("done");
				// remove all scores, so it no longer interferes with ranks and pvals
    			TablePanel rp = getResultsPanel();
    			SprintPanel sp = getSprintPanel();
    			if (rp != null) { 						// if there is a result panel already
    				BioEntitySet bes = rp.getBioEntitySet();    			
	    			bes.resetScoresFor(subModelName);
	    			System.out.println("Scores reset!");
	    			bes.resetRankingsFor(subModelName);
	    			System.out.println("Ranks reset!");
	    			bes.resetPvals();	
	    			System.out.println("Pvals reset!");
	    			((GeneralTableModel) rp.getTableModel().getModel()).removeColumn(subModelName); // remove column!
	    			System.out.println("Column removed!");
	    			rp.updateTableView();
	    			System.out.println("Table view updated!");
					rp.updatePopup();	    			
					System.out.println("Popup updated!");
					System.out.println("Setting image...");
					sp.setImg();
					System.out.println("Image set!");	    			
    			}
    		} 
    									
    	} else if (ae.getActionCommand().equals("paneScore")) {
    		
    		if (getModel() == null) {
    			JOptionPane.showMessageDialog(owner,"Scoring not " + 
    												"possible! First build and " + 
    												"train a model.", 
    												"Scoring Error", 
    												JOptionPane.ERROR_MESSAGE);
    		} else {

    			// When no results panel exists yet, the dialog is skipped and option stays
    			// YES_OPTION, so the first scoring run always rescores.
    			int option = JOptionPane.YES_OPTION;
    			if (getResultsPanel() != null) {
	    			// YES keeps rescore true, NO scores only submodels the test set has not yet
	    			// been scored with, and CANCEL starts no task; any other return, such as from
	    			// closing the dialog, also keeps rescore true.
	    			option = JOptionPane.showOptionDialog(owner,
						   "Overwrite existing scores?",  
						   "Scoring Information Models...",
						   JOptionPane.YES_NO_CANCEL_OPTION,
						   JOptionPane.QUESTION_MESSAGE,
						   null,	// icon
						   null,	// choices
						   null);	// initial choice
    			}

				BioEntitySet testSet = getTestSetsPanel().getBioEntitySet();
				// P-values are cleared before the size check, so they are reset even when scoring
				// then stops with the error below.
				if (testSet != null && option != JOptionPane.CANCEL_OPTION) testSet.resetPvals();
				if (testSet == null || testSet.size() == 0) {
        			JOptionPane.showMessageDialog(owner,"Scoring failed. " +
        											"No BioEntities loaded to " + 
        											"score!","Scoring Error",
        											JOptionPane.ERROR_MESSAGE);
				} else {	    			
	    			MainFrame.writeToStatus("Scoring entities in test set...");
	    			boolean rescore = true; // default rescore command
	    			
	    			// CANCEL creates no task.
	    			if (option == JOptionPane.CANCEL_OPTION) {
						;
	    			} else {
		    			if (option == JOptionPane.NO_OPTION) {
							rescore = false;
		    			}

						System.out.println("option is: " + option + ", rescore is: " + rescore);

						// A full rescore clears all earlier scores and rankings so every submodel
						// is scored again; p-values are cleared in both cases.
						if (rescore) {
							testSet.resetScores(); 
							testSet.resetRankings();
						}
						testSet.resetPvals();

						// An exception thrown while starting the task is printed and reported on
						// the status line.
						ScoreEntitiesTask scoreTask = new ScoreEntitiesTask(this, model, testSet, rescore);
						try {
				      		scoreTask.start();
	    	 			} catch (Exception e) {
				  			e.printStackTrace();
					 		MainFrame.writeToStatus(
	      									"Scoring failed, check error log " + 
	      									"for details.");
						}
					}
				}
    		}
    		
    	} else if (ae.getActionCommand().equals("dialogAdd")) {
			// Starts at row 1 because row 0 holds the select buttons; a ClassCastException in a
			// row is ignored, and any other failure is written to the status line with the
			// submodel name. Each ticked box starts its own BuildSubModelTask.
			for (int i = 1; i < inputDialog.getRowCount(); i++) {
				String smName = null;
				try {
					JCheckBox checkBox = inputDialog.getCheckBox(i);
					if (checkBox.isSelected()) {
						smName = checkBox.getText();
						System.out.println(new Date() + ": Building " + smName);
			    		BuildSubModelTask buildSubModel = new BuildSubModelTask(this, smName);
			    		buildSubModel.start();
					}
				} catch (ClassCastException cce) {
				} catch (Exception e) {
					MainFrame.writeToStatus(e.toString());
					MainFrame.writeToStatus("Unable to build " + smName + ".");
				}
			}
			// The dialog is hidden, not disposed; the next paneAdd creates a new one.
			inputDialog.setVisible(false);
    		
    	} else if (ae.getActionCommand().equals("dialogCancel")) {
    		inputDialog.setVisible(false);	
    		   		
    	} else if (ae.getActionCommand().equals("showBuildInfo")) {
    		// Shows the build info of the submodel selected in the tree in a new InfoFrame.
    		String info = getSelectedSubModel().getBuildInfo();
    		InfoFrame infoFrame = new InfoFrame("Build Information for Submodel " + getSelectedSubModel().getUniqueName(),
    			info);
    		infoFrame.setVisible(true);

    	} else if (ae.getActionCommand().equals("showScoringInfo")) {
    		String info = getSelectedSubModel().getScoringInfo();
    		// An empty scoring-info string is replaced by a fixed message before it is shown.
    		if (info.equals("")) {
    			info = "No scoring information available.";
    		}
    		InfoFrame infoFrame = new InfoFrame("Scoring Information for Submodel " + getSelectedSubModel().getUniqueName(),
    			info);
    		infoFrame.setVisible(true);

    	} else if (ae.getActionCommand().equals("selectAll")) {
			// Unlike dialogAdd, this loop starts at row 0 and skips any row for which getCheckBox
			// returns null.
			for (int i = 0; i < inputDialog.getRowCount(); i++) {
				JCheckBox checkbox = inputDialog.getCheckBox(i);
				if (checkbox != null) {
					checkbox.setSelected(true);
				}
			}
			
    	} else if (ae.getActionCommand().equals("selectNone")) {
			for (int i = 0; i < inputDialog.getRowCount(); i++) {
				JCheckBox checkbox = inputDialog.getCheckBox(i);
				if (checkbox != null) {
					checkbox.setSelected(false);
				}
			}
    		
    	}
    }
    
    
    /**
     * Stores m and switches the panel to Add mode: the build button is relabelled, Remove and Add
     * all are shown, the train set panel is frozen and the tree is enabled. trainSetPanel must be
     * set first.
     */
    public void initialize(Model model) {
    	setModel(model);         
		buildButton.setText("Add");
		buildButton.setActionCommand("paneAdd");
		removeButton.setVisible(true);
		buildAllButton.setVisible(true);
		trainSetPanel.freeze();
		initializeView();
    }  
    
    /**
     * Undoes initialize: the button returns to paneNew, all submodels are removed from the model,
     * and the tree is cleared and disabled; the Model object stays in the model field.
     */
    public void reinitialize() {
    	buildButton.setText("Initialize Model");
		buildButton.setActionCommand("paneNew");
		removeButton.setVisible(false);
		buildAllButton.setVisible(false);
		model.removeSubModels();		
		resetView();
    }

    
    public void setTrainSetPanel(TablePanel panel) {
    	trainSetPanel = panel;
    }
    
    
    public TablePanel getTrainSetPanel() {
    	return trainSetPanel;
    }


	public void setTestSetsPanel(TablePanel pane) {
    	testSetsPanel = pane;
    }


    public TablePanel getTestSetsPanel() {
    	return testSetsPanel;
    }
    
    
    /**
     * paneScore and paneRemove treat a null results panel as no scores existing yet.
     */
    public void setResultsPanel(TablePanel panel) {
    	resultsPanel = panel;
    }
    
    
    /**
     * Used by paneRemove only when a results panel is also present.
     */
    public void setSprintPanel(SprintPanel panel) {
    	sprintPanel = panel;
    }
    
    
    public TablePanel getResultsPanel() {
    	return resultsPanel;
    }
    
    
    public SprintPanel getSprintPanel() {
    	return sprintPanel;
    }
    
    
    private void setModel(Model m) {
    	model = m;
    }    
    
    
    public Model getModel() {
    	return model;
    }
    
    
    private void setOwner(Component comp) {
    	owner = comp;
    }
        
    
    public Component getOwner() {
    	return owner;
    }
   
    
    public void setSaveToPath(String path) {
    	saveToPath = path;
    }
    
    
    public String getSaveToPath() {
    	return saveToPath;
    }	
}
