/*
 * An abstract Swing panel that shows a BioEntitySet as a sortable table with a row-header column
 * beside it and a button bar below it, and handles mouse, key, popup-menu and button events in one
 * place. Subclasses must install the models through setTableModel and setRowHeaderModel before any
 * event arrives, because every handler casts the table model to TableMap or TableSorter and its
 * inner model to GeneralTableModel. View rows are mapped to BioEntitySet indices through the
 * sorter's indexOfRow before any lookup or removal. The inputDialog and fileChooser fields keep
 * what one action opened, so that a later "dialogAdd" or "dialogLoad" command can read the user's
 * choices. After any data change, updateTableView refreshes the table and the row header together.
 */
package selbeto.gui;

import selbeto.BioEntity;
import selbeto.BioEntitySet;
import selbeto.util.EnsemblDBConnection;
import selbeto.util.GlobalProperties;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * The panel implements all listener interfaces itself and registers this one instance on the
 * table, the popup items and the dialogs, so every user action arrives in the methods below.
 */
public abstract class TablePanel extends JPanel
        implements
            ActionListener,
            MouseListener,
            MouseMotionListener,
            ItemListener,
            KeyListener{
    /** The owner of the table. */
    private Component owner;
    /** The pane containing the table. */
    private JScrollPane tablePane;
    /** The table. */
    private JTable table;
    /** The table showing the row headers. */
    private JTable rowHeader;
    /** The pane containing the buttons. */
    private JPanel buttonPane;
    /** The dialog asking the name and species for a BioEntity. */
    private InputDialog inputDialog;
    /** The chooser used to load and save BioEntitySet objects. */
    private JFileChooser fileChooser;
    /** The popup menu. */
    private JPopupMenu popup;
    /** The path the table was last loaded from or saved to. */
    private String saveToPath = "";

    /**
     * Creates the table panel.
     * @param owner the component owning this panel
     */
    protected TablePanel(Component owner) {
        super();
        // Set the owner of this object
        setOwner(owner);

        /* create the table */
        table = new JTable();
        // Light grid lines and a pale yellow background; Double cells are drawn by DoubleRenderer
        // instead of the default number renderer.
        table.setGridColor(Color.lightGray);
        table.setBackground(new Color(255,255,221));
        table.setRowSelectionAllowed(true);
        table.addMouseListener(this);
        table.addMouseMotionListener(this);
        table.addKeyListener(this);
        // Columns keep their own widths instead of being squeezed into the viewport, so a wide
        // table scrolls horizontally.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setDefaultRenderer(Double.class, new DoubleRenderer());

        /* create JTable to use as row header */
        rowHeader = new JTable();
        // Make it look like normal table header.
        LookAndFeel.installColorsAndFont(rowHeader,
                "TableHeader.background",
                "TableHeader.foreground",
                "TableHeader.font");
        // The row header is a second JTable shown beside the main one; zero cell spacing and the
        // main table's row height keep its rows lined up with the data rows while scrolling.
        rowHeader.setIntercellSpacing(new Dimension(0,0));
        Dimension d = rowHeader.getPreferredScrollableViewportSize();
        // Fixes the row-header viewport at 40 pixels wide, whatever preferred height the table
        // reports.
        d.width = 40;
        rowHeader.setPreferredScrollableViewportSize(d);
        rowHeader.setRowHeight(table.getRowHeight());
        rowHeader.setDefaultRenderer(Object.class, new RowHeaderRenderer());
        rowHeader.setRowSelectionAllowed(false);
        // The row header's own column header is placed in the scroll pane's upper-left corner;
        // locking reordering and resizing keeps that corner fixed.
        JTableHeader corner = rowHeader.getTableHeader();
        corner.setReorderingAllowed(false);
        corner.setResizingAllowed(false);

        /* create the tablePane */
        tablePane = new JScrollPane(table);
        // As the row-header view, the numbering column scrolls vertically with the data but stays
        // in place when the table scrolls sideways.
        tablePane.setRowHeaderView(rowHeader);
        tablePane.setCorner(JScrollPane.UPPER_LEFT_CORNER, corner);

        /* create the buttonPane */
        buttonPane = new JPanel();
        // The buttons run left to right; subclasses fill this pane through getButtonPane.
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));

        // Set up popup menu
        initPopup();
        /* create this panel */
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // The table sits above the button bar in a vertical box.
        add(tablePane);
        add(buttonPane);
    }

    public void mousePressed(MouseEvent me) {}
    public void mouseReleased(MouseEvent me) {}
    /**
     * A right click, or a click with Alt or Meta held, selects only the row under the pointer and
     * opens the popup; a plain left click on an "Ensembl" or "Entrez Gene" cell opens a browser
     * page for that cell's identifier.
     */
    public void mouseClicked(MouseEvent me) {
        Point pt = new Point(me.getX(), me.getY());
        // get the row under the mouse click
        int rowIndex = table.rowAtPoint(pt);
        // This check runs before the left-button test, so a popup click never reaches the link
        // handling below.
        if (me.getButton() == MouseEvent.BUTTON3
                || me.isAltDown() || me.isMetaDown()){
            table.clearSelection();
            table.addRowSelectionInterval(rowIndex, rowIndex);
            popup.show(me.getComponent(), me.getX(), me.getY());
            return;
        }
        // return if not left-clicked nor posessing the popup menu
        if (me.getButton() != MouseEvent.BUTTON1){
            return;
        }
        getBioEntitySet().get(rowIndex);

        // convert column of table to col in bioentityset
        int colIndex = table.convertColumnIndexToModel(table.columnAtPoint(pt));
        // get the corresponding column name
        String colName = getTableModel().getColumnName(colIndex);
        // get the value of column
        String value = getTableModel().getValueAt(rowIndex, colIndex).toString();
        String url;
        if (value != null){
            // parse the id's
            StringTokenizer tokenizer = new StringTokenizer(value, "|");
            url = "";
            if (colName.equals("Ensembl")){
                String fetch = "/geneview?gene=";
                // The clicked view row is mapped through the sorter to the model index, so that in
                // a sorted table the species comes from the entity actually shown; the species
                // string becomes part of the page path.
                String species = getBioEntitySet().get(((TableSorter) getTableModel()).indexOfRow(rowIndex)).getSpecies();
                url = "http://www.ensembl.org/"+species+fetch;
            }
            else if (colName.equals("Entrez Gene")) {
                url = "http://www.ncbi.nih.gov/entrez/query.fcgi?db=gene&cmd=Retrieve&dopt=summary&list_uids=";
            }
            // Other columns leave url empty, so clicks on them open nothing.
            if (!url.equals("")) {
                BrowserControl.displayURL(url+tokenizer.nextToken());
            }
        }
    }
    public void mouseEntered(MouseEvent me) {}

    public void mouseDragged(MouseEvent me) {}

    /**
     * Resets the panel cursor so a hand cursor set over a link column does not stay once the
     * pointer leaves the table.
     */
    public void mouseExited(MouseEvent me) {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Shows a hand cursor over exactly the two columns that mouseClicked turns into links,
     * matching on the model column so that dragged columns are still recognised.
     */
    public void mouseMoved(MouseEvent me) {
        Point pt = new Point(me.getX(), me.getY());
        int colIndex = table.convertColumnIndexToModel(table.columnAtPoint(pt));
        String colName = getTableModel().getColumnName(colIndex);
        // columns that link to a web page
        if (colName.equals("Ensembl") || colName.equals("Entrez Gene")){
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        }
        else {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Each column checkbox in the popup is labelled with its column name, and that label is passed
     * as is to showColumn or hideColumn on the GeneralTableModel, so labels and model column names
     * must match.
     */
    public void itemStateChanged(ItemEvent ie){
        JMenuItem source = (JMenuItem) ie.getSource();
        if (source.isSelected()){
            ((GeneralTableModel) getTableModel().getModel()).showColumn(source.getText());
        }
        else {
            ((GeneralTableModel) getTableModel().getModel()).hideColumn(source.getText());
        }
        // A refresh is needed so that the sorter and the row header pick up the changed column
        // set.
        updateTableView();
    }

    /**
     * Implemented for KeyListener interface.
     * @param ke a <code>KeyEvent</code> value
     */
    public void keyPressed(KeyEvent ke) {
        // If pressed key is delete button
        if (ke.getKeyCode() == KeyEvent.VK_DELETE){
            // Remove all selected rows
            int[] tableIndices = table.getSelectedRows();
            // Selected view rows are translated to BioEntitySet indices through the sorter before
            // anything is removed, since the view may be sorted.
            int[] besIndices = new int[tableIndices.length];
            for (int i=0;i<tableIndices.length;i++){
                besIndices[i]=((TableSorter) getTableModel()).indexOfRow(tableIndices[i]);
            }
            if (besIndices != null){
                // With no selection nothing is removed and the view is not refreshed.
                if (besIndices.length > 0){
                    for (int i=0;i<besIndices.length;i++){
                        // Each removed entity is reported on the status bar by its string form.
                        BioEntity be = ((GeneralTableModel) getTableModel().getModel()).removeBioEntity(besIndices[i]);
                        MainFrame.writeToStatus("Removed " + be + ".");
                    }
                    ((GeneralTableModel) getTableModel().getModel()).getBioEntitySet().trim();
                    // If there are no rows left
                    if (((GeneralTableModel) getTableModel().getModel()).getBioEntitySet().size() == 0){
                        // Make all columns visible
                        Component comp;
                        // Only JCheckBoxMenuItem entries are ticked again; the Gene Info item and
                        // the separator are skipped, so the popup agrees with the fully visible
                        // column set after the reset.
                        for (int i=0;i<popup.getComponentCount();i++){
                            comp = popup.getComponent(i);
                            if (comp instanceof JCheckBoxMenuItem){
                                ((JCheckBoxMenuItem) comp).setSelected(true);
                            }
                        }
                        // Reset the table
                        ((GeneralTableModel) getTableModel().getModel()).reset();
                    }
                    // The refresh also runs when rows remain, so the sorter and the row-header
                    // numbering follow the shorter set.
                    updateTableView();
                }
            }
            // Only an exact ResultsPanel, not a subclass, also refreshes the sprint panel image,
            // and in that case owner must be a MainFrame.
            if (getClass() == ResultsPanel.class){
                ((MainFrame) owner).getSprintPanel().setImg();
            }
        }
    }

    public void keyReleased(KeyEvent ke) {}

    public void keyTyped(KeyEvent ke) {}

    /**
     * Implemented for ActionListener interface.
     * @param ae an <code>ActionEvent</code> value
     */
    public void actionPerformed(ActionEvent ae){
        // Create content for dialog boxes
        JLabel nameLabel = new JLabel("Name: ");
        // These dialog widgets are built on every action, used or not, so the add and load dialogs
        // always open with fresh fields and default selections.
        JTextField nameInput = new JTextField(10);
        JLabel speciesLabel = new JLabel("Species: ");
        // Species are offered in lowercase underscore form; the add dialog stores the chosen one
        // in the new BioEntity, and that stored value is what mouseClicked puts into the Ensembl
        // page path.
        String[] species = {"homo_sapiens", "mus_musculus", "rattus_norvegicus", "danio_rerio",
                "fugu_rubripes", "anopheles_gambiae", "drosophila_melanogaster",
                "caenorhabditis_elegans", "caenorhabditis_briggsae"};
        JComboBox speciesCombo = new JComboBox(species);
        JLabel idLabel = new JLabel("Identifier: ");
        JTextField idInput = new JTextField(10);
        // The chosen identifier type is passed both to the BioEntity constructor and to addAllIds
        // when the entity is added.
        String[] ids = {"ensembl", "entrezgene", "hugo"};
        JComboBox idCombo = new JComboBox(ids);

        // If 'add' button was pressed
        if (ae.getActionCommand().equals("paneAdd")){
            // Create dialog.
            inputDialog = new InputDialog("Add a BioEntity to the List", this, this, "dialogAdd");
            // Create content for dialog
            Component[] comps1 = {nameLabel, nameInput, null};
            Component[] comps2 = {speciesLabel, speciesCombo, null};
            Component[] comps3 = {idLabel, idInput, idCombo};
            // A null third element leaves a row with no third widget; the row order matters,
            // because dialogAdd reads text field 0, combo 1, text field 2 and combo 2 by these
            // positions.
            try {
                inputDialog.addInputField(comps1);
                inputDialog.addInputField(comps2);
                inputDialog.addInputField(comps3);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            // Packing sizes the dialog to its three rows before it is shown; confirming sends the
            // "dialogAdd" command handled further down in this method.
            inputDialog.pack();
            inputDialog.visualize();
        }

        else if (ae.getActionCommand().equals("paneLoad")){
            try {
                // The chooser opens in the last used directory, or in the project directory when
                // none has been recorded yet.
                String workingDir = GlobalProperties.getWorkingDir().equals("") ?
                        GlobalProperties.getProjectDir() : GlobalProperties.getWorkingDir();
                fileChooser = new JFileChooser(workingDir);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            int returnVal = fileChooser.showOpenDialog(owner);
            if (returnVal == JFileChooser.APPROVE_OPTION){
                try {
                    File file = fileChooser.getSelectedFile();
                    // The chosen folder is remembered so that the next load or save starts there.
                    GlobalProperties.setWorkingDir(fileChooser.getCurrentDirectory().toString());
                    // The file is first read as a serialized BioEntitySet; the model is cleared
                    // and refilled only after that read succeeds, so a failed read leaves the
                    // table unchanged.
                    BioEntitySet bes = BioEntitySet.deserialize(file);
                    ((GeneralTableModel) getTableModel().getModel()).reset();
                    ((GeneralTableModel) getTableModel().getModel()).addBioEntitySet(bes);
                    updateTableView();
                    ((MainFrame) getOwner()).renameTab(this, file.getName());
                    setSaveToPath(file.getPath());
                    MainFrame.writeToStatus("BioEntitySet opened from file " + file);
                    // Show the results for a scored test set
                    if (this == ((MainFrame) getOwner()).getTestSetsPanel() && bes.getNrSmScored() > 0){
                        MainFrame mf = (MainFrame) owner;
                        ModelPanel mp = mf.getCurrentModelPanel();
                        mf.newResults(mp, bes);
                        mf.newSprint(mp, mf.getResultsPanel().getBioEntitySet());
                    }
                }
                catch (InvalidClassException ice){
                    JOptionPane.showMessageDialog(this, "Sorry, this bioentity set is no longer compatible.", "Error", JOptionPane.ERROR_MESSAGE);
                }
                catch (Exception e){
                    // Any other failure is taken to mean the file is not a serialized set: the
                    // user picks species and identifier type, and confirming sends "dialogLoad",
                    // which reads the same file still selected in fileChooser.
                    e.printStackTrace();
                    inputDialog = new InputDialog("Set Species and Identifier Type", this, this, "dialogLoad");
                    Component[] comps1 = {speciesLabel, speciesCombo};
                    Component[] comps2 = {idLabel, idCombo};
                    inputDialog.addInputField(comps1);
                    inputDialog.addInputField(comps2);
                    inputDialog.pack();
                    inputDialog.visualize();
                }
            }
        }

        // If the pane's remove button was pressed
        else if (ae.getActionCommand().equals("paneRemove")){
            // Remove all selected rows
            int[] tableIndices = table.getSelectedRows();
            // The same removal steps as the Delete key in keyPressed; the two blocks must be kept
            // in step when either changes.
            int[] besIndices = new int[tableIndices.length];
            for (int i=0;i<tableIndices.length;i++){
                besIndices[i]=((TableSorter) getTableModel()).indexOfRow(tableIndices[i]);
            }
            if (besIndices != null){
                if (besIndices.length > 0){
                    for (int i=0;i<besIndices.length;i++){
                        BioEntity be = ((GeneralTableModel) getTableModel().getModel()).removeBioEntity(besIndices[i]);
                        MainFrame.writeToStatus("Removed " + be + ".");
                    }
                    ((GeneralTableModel) getTableModel().getModel()).getBioEntitySet().trim();
                    // If there are no rows left
                    if (((GeneralTableModel) getTableModel().getModel()).getBioEntitySet().size() == 0){
                        // Make all columns visible
                        Component comp;
                        for (int i=0;i<popup.getComponentCount();i++){
                            comp = popup.getComponent(i);
                            if (comp instanceof JCheckBoxMenuItem){
                                ((JCheckBoxMenuItem) comp).setSelected(true);
                            }
                        }
                        // Reset the table
                        ((GeneralTableModel) getTableModel().getModel()).reset();
                    }
                    updateTableView();
                }
            }
            if (getClass() == ResultsPanel.class){
                ((MainFrame) owner).getSprintPanel().setImg();
            }
        }

        // If the pane's restart button was pressed
        else if (ae.getActionCommand().equals("paneRestart")){
            ((MainFrame) owner).resetCurrentModel();
            // Once the owner has reset the current model, the panel is unfrozen so its controls
            // can be used again before the model is initialised anew.
            unfreeze();
            MainFrame.writeToStatus("Model reseted, press 'Initialize' to re-initialize.");
        }

        else if (ae.getActionCommand().equals("paneSave")){
            try {
                String workingDir = GlobalProperties.getWorkingDir().equals("") ?
                        GlobalProperties.getProjectDir() : GlobalProperties.getWorkingDir();
                fileChooser = new JFileChooser(workingDir);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            int returnVal = fileChooser.showSaveDialog(owner);
            if (returnVal == JFileChooser.APPROVE_OPTION){
                try {
                    File file = fileChooser.getSelectedFile();
                    GlobalProperties.setWorkingDir(fileChooser.getCurrentDirectory().toString());
                    // An exact ResultsPanel is exported as tab-separated text of the rows and
                    // columns as the sorter presents them; every other panel serializes its
                    // BioEntitySet, the format that paneLoad reads back.
                    if (getClass() == ResultsPanel.class){
                        // The try-with-resources block closes the file even when reading a cell
                        // value throws.
                        try (PrintWriter pw = new PrintWriter(new FileOutputStream(file))) {
                            int nrOfCols = getTableModel().getColumnCount();
                            int nrOfRows = getTableModel().getRowCount();
                            for (int i=0;i<nrOfRows;i++){
                                // Every cell, the last one included, is followed by a tab, so each
                                // line ends in a tab; e.g. the cells "a" and "b" give the line
                                // "a\tb\t".
                                String row = "";
                                for (int j=0;j<nrOfCols;j++){
                                    row += getTableModel().getValueAt(i, j).toString()+'\t';
                                }
                                pw.println(row);
                            }
                            pw.flush();
                        }
                    }
                    else {
                        ((GeneralTableModel) getTableModel().getModel()).getBioEntitySet().serialize(file);
                        // Update the tabname with the name of the file
                        ((MainFrame) getOwner()).renameTab(this, file.getName());
                    }
                    // Reached only after a successful write, so a failed save keeps the previous
                    // path and tab name.
                    setSaveToPath(file.getPath());
                    MainFrame.writeToStatus("Saved data table to file " + file.getName());
                }
                catch (Exception e){
                    // Any failure, including a file that cannot be opened for writing, is printed
                    // and shown on the status bar.
                    e.printStackTrace();
                    MainFrame.writeToStatus(e.toString());
                    MainFrame.writeToStatus("Unable to save data! Check write permissions.");
                }
            }
        }

        // If user has pushed the OK button in dialogAdd
        else if (ae.getActionCommand().equals("dialogAdd")){
            // The dialog's panel
            Component[] comps = inputDialog.getContentPane().getComponents();
            // The panel containing the input fields
            JPanel inputPanel = (JPanel) comps[0];
            // The name provided
            String name = inputDialog.getTextField(0).getText();
            // Get the species provided
            String spec = (String) inputDialog.getComboBox(1).getSelectedItem();
            // Get the ID provided
            String id = inputDialog.getTextField(2).getText();
            // Get the type of ID provided
            String idType = (String) inputDialog.getComboBox(2).getSelectedItem();

            // Test connection to database.
            try {
                // A connection with the configured mart URL, user and password is opened and
                // closed at once, only to check that the database can be reached; if that fails
                // the outer handler shows the error and no entity is built.
                EnsemblDBConnection conn = new EnsemblDBConnection(GlobalProperties.getMartUrl(),
                        GlobalProperties.getMartUser(),
                        GlobalProperties.getMartPassword());
                conn.close();
                BioEntity be = new BioEntity(spec, name, idType, id, null);
                // Add the new BioEntity if no exception occurs.
                try {
                    // Other identifiers are filled in from the given type, then the disease
                    // probability; the entity reaches the model only if both calls succeed, so a
                    // half-filled entity is never added.
                    be.addAllIds(idType);
                    be.addDiseaseProb();
                    ((GeneralTableModel) getTableModel().getModel()).addBioEntity(be);
                    MainFrame.writeToStatus("Added " + be + ".");
                }
                catch (Exception e){
                    MainFrame.writeToStatus(e.toString());
                    MainFrame.writeToStatus("Failed to add BioEntity.");
                }
            }
            // Inform the user about the connection failure
            catch (Exception excep){
                JOptionPane.showMessageDialog(null, "The system was unable to connect to the database\n"+
                        " and load the necessary information to proceed.\n"+
                        " You can change the database specifications under\n"+
                        " Edit -> Global Properties -> EnsMART Database (EnsEMBL) tab.\n"+
                        " If the EnsEMBL site is down, you might want to try our\n"+
                        " local EnsEMBL install (slower connection via SOAP) at\n"+
                        " 'jdbc:mysql://mart.example/ensembl_mart_30',\n"+
                        " user: '<user>', password: '<password>'.",
                        "Unable to load BioEntity information", JOptionPane.ERROR_MESSAGE);
            }
            // Runs after success and after failure alike, then hides the dialog.
            updateTableView();
            inputDialog.setVisible(false);
        }

        // If user has pushed the OK button in dialogLoad
        else if (ae.getActionCommand().equals("dialogLoad")){
            // Load the BioEntities from the file in a new thread
            MainFrame.writeToStatus("Loading BioEntity information from file " +
                    fileChooser.getSelectedFile().getName() + "...");
            try {
                File file = fileChooser.getSelectedFile();
                LoadEntitiesTask loadTask = new LoadEntitiesTask(this, fileChooser.getSelectedFile(),
                        (String) inputDialog.getComboBox(0).getSelectedItem(),
                        (String) inputDialog.getComboBox(1).getSelectedItem());
                // The task is started as a separate thread, so this method returns at once; the
                // tab is renamed and the path stored before the rows have finished loading.
                loadTask.start();
                // Update the tabname with the name of the file
                ((MainFrame) getOwner()).renameTab(this, file.getName());
                setSaveToPath(file.getPath());
            }
            catch (Exception e){
                e.printStackTrace();
                MainFrame.writeToStatus(e.toString());
                MainFrame.writeToStatus("Unable to load data! Check your file.");
            }
            inputDialog.setVisible(false);
        }

        // If user has pushed the Cancel button in a dialog
        else if (ae.getActionCommand().equals("dialogCancel")){
            inputDialog.setVisible(false);
        }

        // Show information on the selected gene
        else if (ae.getActionCommand().equals("showGeneInfo")){
            // Only the first selected row is used; a right click has already made the clicked row
            // the only selection before the popup opened.
            int[] selectedRows = table.getSelectedRows();
            // Get the BioEntitySet of the table
            BioEntitySet bes = getBioEntitySet();
            // Get the selected BioEntity
            BioEntity be = bes.get(((TableSorter) getTableModel()).indexOfRow(selectedRows[0]));
            InfoFrame infoFrame = new InfoFrame("Gene Information for Gene "+
                    be.getId("ensembl"), be.getInfo());
            infoFrame.setVisible(true);
            // The info window is opened scrolled to its top.
            infoFrame.cursorToTop();
        }
    }

    /**
     * Selects the given rows of the table.
     * @param rows the indices of the rows to select
     */
    public void highLight(int[] rows){
        // The selection is cleared first so that only the given view rows stay selected; each
        // index is added as a one-row interval, so rows need not be adjacent, e.g. {2,5} selects
        // rows 2 and 5 and nothing in between.
        table.clearSelection();
        for (int i=0;i<rows.length;i++){
            table.addRowSelectionInterval(rows[i], rows[i]);
        }
    }

    /**
     * This method can be called whenever the BioEntitySet has been changed.
     */
    public void updateTableView(){
        ((TableSorter) getTableModel()).tableChanged(null);
        // The sorter is told of a change with a null event, then the row-header model fires a
        // structure change so that its row count follows the data.
        getRowHeaderModel().fireTableStructureChanged();
        System.out.println("Table view updated!");
    }

    /**
     * Sets the minimum width of a column so that its cells fit.
     * @param columnIndex the index of the column
     */
    private void adjustColumnWidth(int columnIndex){
        // Every cell is measured with the default renderer for the column's class, and the
        // column's minimum width becomes the widest width found plus 20 pixels, but never below
        // 50.
        TableColumn column = table.getColumnModel().getColumn(columnIndex);
        Component comp;
        int initWidth = 50;
        int cellWidth = 0;
        int newWidth;
        for (int i=0;i<table.getModel().getRowCount();i++){
            comp = table.getDefaultRenderer(table.getModel().getColumnClass(columnIndex)).
                    getTableCellRendererComponent(table,
                    table.getModel().getValueAt(i,columnIndex), false, false, 0, columnIndex);
            newWidth = comp.getPreferredSize().width;
            if (newWidth > cellWidth){
                // Trace: preferred widths 30 then 70 give 30>0 so cellWidth=50, then 70>50 so
                // cellWidth=90, and the minimum width is max(50,90)=90.
                cellWidth = newWidth + 20;
            }
        }
        column.setMinWidth(Math.max(initWidth, cellWidth));
    }

    /**
     * Freezes the table panel.
     */
    protected abstract void freeze();

    /**
     * Unfreezes the table panel.
     */
    protected abstract void unfreeze();

    /**
     * Method for setting a new BioEntitySet.
     * @param bes the BioEntitySet to add to the table
     */
    public void setBioEntitySet(BioEntitySet bes){
        // The set is added to what the model already holds rather than replacing it; callers
        // wanting only the new set reset the model first, as paneLoad does. The view is not
        // refreshed here, and failures go to the status bar.
        try {
            ((GeneralTableModel) getTableModel().getModel()).addBioEntitySet(bes);
        }
        catch (Exception e){
            e.printStackTrace();
            MainFrame.writeToStatus(e.toString());
            MainFrame.writeToStatus("Unable to open and load BioEntitySet to table.");
        }
    }

    /**
     * Returns the BioEntitySet loaded into the GeneralTableModel.
     * @return the BioEntitySet loaded into the GeneralTableModel.
     */
    public BioEntitySet getBioEntitySet(){
        // Reads through the sorter to the GeneralTableModel beneath it.
        return ((GeneralTableModel) getTableModel().getModel()).getBioEntitySet();
    }

    /**
     * Returns the index of a certain BioEntity.
     * @param be the BioEntity for which the index has to be found.
     * @return the index of a certain BioEntity.
     */
    public int indexOf(BioEntity be){
        // The index is in model order, not in the sorted view order.
        return ((GeneralTableModel) getTableModel().getModel()).indexOf(be);
    }

    /**
     * Method for setting the ownerComponent for the TablePanel.
     * @param comp the owner component
     */
    private void setOwner(Component comp){
        owner = comp;
    }

    /**
     * Method for getting the ownerComponent for the TablePanel.
     * @return the owner component
     */
    public Component getOwner(){
        return owner;
    }

    /**
     * Method for setting a new TableModel.
     * @param tm the new table model
     */
    protected void setTableModel(TableMap tm){
        // The model must be a TableMap, because getTableModel casts back to it and the event
        // handlers cast it further to TableSorter.
        table.setModel(tm);
    }

    /**
     * Method for getting the TableModel.
     * @return the table model
     */
    protected TableMap getTableModel(){
        return (TableMap) table.getModel();
    }

    /**
     * Method for setting a new RowHeaderModel.
     * @param rhm the new row header model
     */
    protected void setRowHeaderModel(RowHeaderModel rhm){
        // The model must be a RowHeaderModel, because getRowHeaderModel casts back to it and
        // updateTableView fires its structure change.
        rowHeader.setModel(rhm);
    }

    /**
     * Method for getting the RowHeaderModel.
     * @return the row header model
     */
    protected RowHeaderModel getRowHeaderModel(){
        return (RowHeaderModel) rowHeader.getModel();
    }

    /**
     * The method for getting the buttonPane containing the buttons on the bottom of TablePanel.
     * @return the buttonPane containing the buttons on the bottom of TablePanel.
     */
    protected JPanel getButtonPane(){
        return buttonPane;
    }

    /**
     * The method for getting the input dialog asking for the name and species for a BioEntity.
     * @return the input dialog asking for the name and species for a BioEntity.
     */
    protected InputDialog getInputDialog(){
        return inputDialog;
    }

    /**
     * The method for getting the chooser used to load and save BioEntitySet objects.
     * @return the chooser used to load and save BioEntitySet objects.
     */
    protected JFileChooser getFileChooser(){
        return fileChooser;
    }

    /**
     * The method for getting the popup menu.
     * @return the popup menu.
     */
    protected JPopupMenu getPopupMenu(){
        return popup;
    }

    /**
     * Method to set the path of the BioEntitySet to be saved.
     *
     */
    public void setSaveToPath(String path){
        // Also the source of the name returned by toString.
        saveToPath = path;
    }

    /**
     * Method to get the path of the BioEntitySet to be saved.
     *
     */
    public String getSaveToPath(){
        return saveToPath;
    }

    /**
     * Method for installing the TableHeaderListener.
     *
     */
    protected void installTableHeaderListener(){
        ((TableSorter) getTableModel()).addMouseListenerToHeaderInTable(table);
    }

    /**
     * Method for initializing the popup menu.
     *
     */
    private void initPopup(){
        // A new menu is built on every call, so a call from updatePopup drops every earlier column
        // checkbox; Gene Info and a separator always come first.
        popup = new JPopupMenu();
        JMenuItem geneInfo = new JMenuItem("Gene Info");
        geneInfo.addActionListener(this);
        geneInfo.setActionCommand("showGeneInfo");
        popup.add(geneInfo);
        popup.addSeparator();
    }

    /**
     * Method for updating the popup menu.
     * There is a column connected to each item in the popup menu.
     * The corresponding column will be made visible/invisible if the item is
     * selected/deselected.
     */
    public void updatePopup(){
        // One ticked checkbox is added for each original column, each reporting to
        // itemStateChanged; call this again whenever the model's column set changes.
        initPopup();
        JCheckBoxMenuItem item;
        for (int i=0;i<((GeneralTableModel) getTableModel().getModel()).getOriginalColumnCount();i++){
            item = new JCheckBoxMenuItem(((GeneralTableModel) getTableModel().getModel()).getOriginalColumnName(i), true);
            item.addItemListener(this);
            popup.add(item);
        }
    }

    public String toString(){
        // Gives only the file-name part of the last load or save path, e.g. "/data/set1.bes"
        // yields "set1.bes".
        return new File(saveToPath).getName();
    }


}// TablePanel
