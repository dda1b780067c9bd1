/*
 * Shows a scored test set as a sortable table with a row header and Filter, Remove and Export
 * buttons, whose commands go to the listener this class inherits from TablePanel. The constructor
 * does all setup through init, which wraps a ResultsTableModel in a TableSorter, adds the header
 * listener and the buttons, then fills the table and popup once.
 */
package selbeto.gui;

import selbeto.BioEntitySet;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class ResultsPanel extends TablePanel 
{

    private JButton sortButton;
    private JButton filterButton;
    private JButton removeButton;
    private JButton saveButton;
    
    public ResultsPanel(Component owner, BioEntitySet testSet) {
    	super(owner);
    	init(testSet);
    }	
	
	protected void init(BioEntitySet testSet) {
		ResultsTableModel rtm = new ResultsTableModel(testSet);
		// The table gets the sorter, while the row header below is built on the unwrapped
		// ResultsTableModel.
		super.setTableModel(new TableSorter(rtm));
		
		super.setRowHeaderModel(new RowHeaderModel(rtm));
		super.installTableHeaderListener();
		
		filterButton = new JButton("Filter");
		filterButton.addActionListener(this);
		filterButton.setMnemonic('f');
		filterButton.setActionCommand("paneFilter");

		removeButton = new JButton("Remove");
		removeButton.addActionListener(this);
		removeButton.setMnemonic('r');
		removeButton.setActionCommand("paneRemove");
		
		saveButton = new JButton("Export to flat file");
		saveButton.addActionListener(this);
		saveButton.setMnemonic('s');
		saveButton.setActionCommand("paneSave");
		
		JPanel buttonPane = getButtonPane();
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		buttonPane.add(filterButton);
		buttonPane.add(Box.createRigidArea(new Dimension(2,0)));
       	buttonPane.add(removeButton);		
		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(saveButton);
		
		updateTableView();
		updatePopup();
	}
	
	
    /**
	*  the results table is never frozen; nothing to do here.
	*/
	protected void freeze() {
	}
		
	
	/**
	 * Also empty, like freeze.
	 */
	protected void unfreeze() {
	}
}
