/*
 * A TablePanel for an entity set. It puts an EntityTableModel inside a TableSorter, adds a
 * row-number header over the same model, and lays out the Add, Load, Remove, Restart and Save
 * buttons. Each button sends its action command (such as "paneAdd") to this panel as listener.
 * freeze and unfreeze switch between the editable state and the locked state, in which only
 * Restart and Save can be used.
 */
package selbeto.gui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The table of a training or test set, with the buttons to add, load, remove and save its
 * BioEntities. Once a model is built on the training set, its panel is frozen: the set can no
 * longer change, and Restart drops the model instead.
 */
public class EntityTablePanel extends TablePanel 
{

    private JButton addButton;
    private JButton loadButton;
    private JButton removeButton;
    private JButton saveButton;
    private JButton restartButton;
    
    public EntityTablePanel(Component owner) {
    	super(owner);
    	init();
    }	
	
	protected void init() {
		EntityTableModel etm = new EntityTableModel();
		// The table sees the model through the sorter, so rows can be shown in sorted order.
		super.setTableModel(new TableSorter(etm));
		
		// The row header reads the unsorted model, but it only shows row numbers, so sorting does
		// not change it.
		super.setRowHeaderModel(new RowHeaderModel(etm));
		super.installTableHeaderListener();
		
		addButton = new JButton("Add");
		addButton.addActionListener(this);
		addButton.setMnemonic('a');
		addButton.setActionCommand("paneAdd");

		loadButton = new JButton("Load");
		loadButton.addActionListener(this);
		loadButton.setMnemonic('l');
		loadButton.setActionCommand("paneLoad");

		removeButton = new JButton("Remove");
		removeButton.addActionListener(this);
		removeButton.setMnemonic('r');
		removeButton.setActionCommand("paneRemove");
		
		restartButton = new JButton("Restart");
		restartButton.addActionListener(this);
		restartButton.setMnemonic('t');
		restartButton.setActionCommand("paneRestart");
		// Restart stays hidden until freeze shows it.
		restartButton.setVisible(false);

		saveButton = new JButton("Save");
		saveButton.addActionListener(this);
		saveButton.setMnemonic('s');
		saveButton.setActionCommand("paneSave");
		
		JPanel buttonPane = getButtonPane();
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		buttonPane.add(addButton);
		buttonPane.add(Box.createRigidArea(new Dimension(2,0)));
		buttonPane.add(loadButton);
		buttonPane.add(Box.createRigidArea(new Dimension(2,0)));
       	buttonPane.add(removeButton);		
		buttonPane.add(Box.createRigidArea(new Dimension(2,0)));
       	buttonPane.add(restartButton);		
		// The glue takes up the free width, which keeps Save at the right end apart from the other
		// buttons.
		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(saveButton);
		
		// Called last, once the table model and all the buttons exist.
		updateTableView();
		updatePopup();
	}
	
	
	/**
	 * The set can no longer change: only Restart and Save are offered.
	 */
	protected void freeze() {
		// Save is left enabled, so a frozen set can still be written out.
		addButton.setEnabled(false);
		loadButton.setEnabled(false);
		removeButton.setEnabled(false);
		restartButton.setVisible(true);
	}
		
	
	protected void unfreeze() {
		addButton.setEnabled(true);
		loadButton.setEnabled(true);
		removeButton.setEnabled(true);
		restartButton.setVisible(false);
	}
}
