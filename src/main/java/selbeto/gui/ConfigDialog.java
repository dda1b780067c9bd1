/*
 * Presents a modal, tabbed Swing dialog for editing the program's settings, filling every input
 * from the static GlobalProperties store when built and when Defaults is pressed. Values are
 * written back in two ways: Ok stores the project directory and the EnsMart URLs and login, while
 * expression databases, dummy databases and SOAP servers are stored as soon as each add, edit or
 * remove is confirmed. Every button, including those in the secondary InputDialog forms, reports
 * to actionPerformed, which dispatches on the action-command string. An Add or Edit branch builds
 * an InputDialog whose confirm command names a second branch, and that branch reads back the input
 * components the first one stored in this class's fields, so the two always run as a pair on the
 * same fields. Edits and removals find a stored entry by the position of the selected name in
 * GlobalProperties' name vector and use that index in the parallel vectors.
 */
package selbeto.gui;

import selbeto.util.GlobalProperties;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * This class serves as our configuration dialog.
 */
public class ConfigDialog extends JDialog implements ActionListener {

  /**
   * Identifier choices shared by every "Use Identifier" combo box; the chosen entry's toString is
   * what the confirm branches store as the id type.
   */
  private String [] idTypes = { "ensembl", "entrezgene", "hugo" };

  private String [] drivers = { "com.mysql.jdbc.Driver" };
  // MART:
  JLabel martURLLabel = new JLabel("EnsMart URL: ");
  JTextField martURLInput = new JTextField(35);
  // COMPARA:
  JLabel comparaURLLabel = new JLabel("Compara URL: ");
  JTextField comparaURLInput = new JTextField(35);
  // ENSEMBL:
  JLabel ensemblUserLabel = new JLabel("Database User: ");
  JTextField ensemblUserInput = new JTextField(10);
  JLabel ensemblPasswdLabel = new JLabel("Database Password: ");
  /**
   * A plain text field, so Ok reads the password with getText rather than getPassword.
   */
  JTextField ensemblPasswdInput = new JTextField(10);

  // EXPRESSION DBS (used in tab view):
  JList expDbsList;
  /**
   * Names of the user expression databases, filled in GlobalProperties order by
   * setFromGlobalProperties and then kept in step by the add, edit and remove branches.
   */
  DefaultListModel expDbsListModel  = new DefaultListModel();
  JScrollPane expDbsScrollPane;
  // EXPRESSION DBS (inputs in add/edit dialog):
  JTextField expDbNameInput = new JTextField();
  /**
   * The add branch replaces these components with fresh ones each time it builds its form, and the
   * edit branch replaces the combo boxes; the confirm branch reads whichever components the latest
   * form showed.
   */
  JComboBox expDbDrivers = new JComboBox(drivers);
  JTextField expDbURLInput = new JTextField();
  JTextField expDbUserInput = new JTextField();
  JPasswordField expDbPasswdInput = new JPasswordField();
  JComboBox expDbIdTypes = new JComboBox(idTypes);
  JTextField expDbSelectInput = new JTextField();
  // EXPRESSION DBS (buttons at right):
  JPanel expButtonPane = new JPanel();
  JButton expAddButton;
  JButton expEditButton;
  JButton expRemoveButton;

  // DUMMY DBS (used in tab view):
  JList dummyDbsList;
  DefaultListModel dummyDbsListModel  = new DefaultListModel();
  JScrollPane dummyDbsScrollPane;
  // DUMMY DBS (inputs in add/edit dialog):
  JTextField dummyDbNameInput = new JTextField();
  JComboBox dummyDbDrivers = new JComboBox(drivers);
  JTextField dummyDbURLInput = new JTextField();
  JTextField dummyDbUserInput = new JTextField();
  JPasswordField dummyDbPasswdInput = new JPasswordField();
  JComboBox dummyDbIdTypes = new JComboBox(idTypes);
  JTextField dummyDbSelectInput = new JTextField();
  /**
   * Path of a file-based dummy entry; it is empty for database entries, and the edit branch uses
   * that to choose between the database form and the file form.
   */
  JTextField dummyFileInput = new JTextField();
  // DUMMY DBS (buttons at right):
  JPanel dummyButtonPane = new JPanel();
  JButton dummyAddDBButton;
  JButton dummyAddFileButton;
  JButton dummyEditButton;
  JButton dummyRemoveButton;

  // ESTIMATION DB:
  JLabel estDriverLabel = new JLabel("Database Driver: ");
  JComboBox estDrivers = new JComboBox(drivers);
  JLabel estURLLabel = new JLabel("Database URL: ");
  JTextField estURLInput = new JTextField(30);
  JLabel estUserLabel = new JLabel("Database User: ");
  JTextField estUserInput = new JTextField(10);
  JLabel estPasswdLabel = new JLabel("Database Password: ");
  JPasswordField estPasswdInput = new JPasswordField(10);
  JLabel estIdTypeLabel = new JLabel("Use Identifier: ");
  JComboBox estIdTypeInput = new JComboBox(idTypes);

  // GO DB:
  JLabel goDriverLabel = new JLabel("Database Driver: ");
  JComboBox goDrivers = new JComboBox(drivers);
  JLabel goURLLabel = new JLabel("Database URL: ");
  JTextField goURLInput = new JTextField(30);
  JLabel goUserLabel = new JLabel("Database User: ");
  JTextField goUserInput = new JTextField(10);
  JLabel goPasswdLabel = new JLabel("Database Password: ");
  JPasswordField goPasswdInput = new JPasswordField(10);
  JLabel goIdTypeLabel = new JLabel("Use Identifier: ");
  JComboBox goIdTypeInput = new JComboBox(idTypes);

  // IPR DB:
  JLabel iprDriverLabel = new JLabel("Database Driver: ");
  JComboBox iprDrivers = new JComboBox(drivers);
  JLabel iprURLLabel = new JLabel("Database URL: ");
  JTextField iprURLInput = new JTextField(30);
  JLabel iprUserLabel = new JLabel("Database User: ");
  JTextField iprUserInput = new JTextField(10);
  JLabel iprPasswdLabel = new JLabel("Database Password: ");
  JPasswordField iprPasswdInput = new JPasswordField(10);
  JLabel iprIdTypeLabel = new JLabel("Use Identifier: ");
  JComboBox iprIdTypeInput = new JComboBox(idTypes);

  // KEGG DB:
  JLabel keggDriverLabel = new JLabel("Database Driver: ");
  JComboBox keggDrivers = new JComboBox(drivers);
  JLabel keggURLLabel = new JLabel("Database URL: ");
  JTextField keggURLInput = new JTextField(30);
  JLabel keggUserLabel = new JLabel("Database User: ");
  JTextField keggUserInput = new JTextField(10);
  JLabel keggPasswdLabel = new JLabel("Database Password: ");
  JPasswordField keggPasswdInput = new JPasswordField(10);
  JLabel keggIdTypeLabel = new JLabel("Use Identifier: ");
  JComboBox keggIdTypeInput = new JComboBox(idTypes);

  // MOTIF DB:
  JLabel motifDriverLabel = new JLabel("Database Driver: ");
  JComboBox motifDrivers = new JComboBox(drivers);
  JLabel motifURLLabel = new JLabel("Database URL: ");
  JTextField motifURLInput = new JTextField(30);
  JLabel motifUserLabel = new JLabel("Database User: ");
  JTextField motifUserInput = new JTextField(10);
  JLabel motifPasswdLabel = new JLabel("Database Password: ");
  JPasswordField motifPasswdInput = new JPasswordField(10);
  JLabel motifIdTypeLabel = new JLabel("Use Identifier: ");
  JComboBox motifIdTypeInput = new JComboBox(idTypes);


  String [] corpi = {"medline"};
  JLabel textCorpusLabel = new JLabel("Text Corpus: ");
  JComboBox textCorpi = new JComboBox(corpi);
  String [] domvocs = {"go"};
  JLabel textDomvocLabel = new JLabel("Domain Vocabulary: ");
  JComboBox textDomvocs = new JComboBox(domvocs);
  JLabel textIdTypeLabel = new JLabel("Use Identifier: ");
  JComboBox textIdTypeInput = new JComboBox(idTypes);

  JLabel projectDirLabel = new JLabel("Project Directory: ");
  JTextField projectDirInput = new JTextField(30);

  // SOAP SERVER (used in tab view):
  JList soapServerList;

  /**
   * Model behind soapServerList; its entries are the server URLs themselves, and removal passes
   * the selected URL to GlobalProperties rather than an index.
   */
  DefaultListModel soapServerListModel  = new DefaultListModel();

  JScrollPane soapServerScrollPane;

  // SOAP Servers (input in add/edit dialog):
  JTextField soapServerInput = new JTextField();

  // SOAP Servers (buttons at right):
  JPanel soapServerButtonPane = new JPanel();
  JButton soapServerAddButton;
  JButton soapServerRemoveButton;

  /**
   * The add or edit form currently open; each Add or Edit branch replaces it, the matching confirm
   * branch hides it, and the file chooser branch repaints it.
   */
  InputDialog inputDialog;


  /**
   * Constructs a new modal configuration dialog.
   *
   * @param owner the frame instance, which the dialog is dependent on
   */
  public ConfigDialog(Frame owner) {
    super(owner, "Configuration");
    // Being modal, the dialog blocks the caller of setVisible(true) in visualize until Ok or
    // Cancel hides it.
    setModal(true);
    // Builds all tabs before the dialog can be shown, so visualize can rely on the size that pack
    // gives.
    init();
  }

  /**
   * Initialises all elements we need for our configuration dialog.
   */
  private void init() {
    // Has to run before the tabs are built, because it creates the three JLists that the tab code
    // below configures and wraps in scroll panes.
    setFromGlobalProperties();


    JTabbedPane configPane = new JTabbedPane();
    // Tabs sit down the left side and scroll instead of wrapping into extra rows when they do not
    // fit.
    configPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
    configPane.setTabPlacement(JTabbedPane.LEFT);

    // One GridBagLayout and one constraints object serve every tab; setConstraints stores a copy
    // of constr for each component, so constr can be changed between calls, and any value not
    // reset carries over to the next component, even in a later tab.
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints constr = new GridBagConstraints();
    constr.anchor = GridBagConstraints.NORTHWEST;
    // Each component is pinned to the top left of its cell and given 20 pixels of extra internal
    // width.
    constr.ipadx = 20;


    // first tab add general options
    JPanel userPanel = new JPanel();
    userPanel.setLayout( gridbag );
    // At this point fill is still NONE and both weights are 0, so the label and the field keep
    // their preferred sizes.
    constr.gridx = 0; constr.gridy = 0;
    gridbag.setConstraints( projectDirLabel, constr );
    constr.gridx = 1; constr.gridy = 0;
    gridbag.setConstraints( projectDirInput, constr );
    userPanel.add( projectDirLabel );
    userPanel.add( projectDirInput );

    configPane.addTab( "General Properties", userPanel );

    // second tab SOAP Servers
    JPanel soapServerPanel = new JPanel();
    soapServerPanel.setLayout( gridbag );
    // Single selection means Remove always acts on exactly one entry, the one whose URL
    // getSelectedValue returns.
    soapServerList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    soapServerScrollPane = new JScrollPane(soapServerList);

    // The list's cell stretches in both directions and, with weight 1.0, takes all spare space;
    // the button column in cell (1,0) then gets weight 0 and keeps its preferred size.
    constr.fill = GridBagConstraints.BOTH;
    constr.gridx = 0; constr.gridy = 0;
    constr.weightx = 1.0; constr.weighty = 1.0;
    gridbag.setConstraints( soapServerScrollPane, constr );
    soapServerPanel.add( soapServerScrollPane );

    // Back to NONE and zero weights; these values carry over into the EnsEMBL tab, so its labels
    // and fields keep their preferred sizes.
    constr.fill = GridBagConstraints.NONE;
    constr.gridx = 1; constr.gridy = 0;
    constr.weightx = 0.0; constr.weighty = 0.0;
    soapServerAddButton = new JButton("Add...");
    soapServerAddButton.setMnemonic('a');
    soapServerAddButton.addActionListener(this);
    soapServerAddButton.setActionCommand("addSoapServer");
    soapServerRemoveButton = new JButton("Remove");
    soapServerRemoveButton.setMnemonic('r');
    soapServerRemoveButton.addActionListener(this);
    soapServerRemoveButton.setActionCommand("removeSoapServer");
    // Zero rows and one column stack any number of buttons vertically in equally sized cells.
    soapServerButtonPane.setLayout(new GridLayout(0, 1));
    soapServerButtonPane.add(soapServerAddButton);
    soapServerButtonPane.add(soapServerRemoveButton);
    gridbag.setConstraints( soapServerButtonPane, constr );
    soapServerPanel.add( soapServerButtonPane );

    configPane.addTab( "SOAP Servers", soapServerPanel );

    // third tab add the EnsEMBL options
    JPanel ensemblPanel = new JPanel();
    ensemblPanel.setLayout(gridbag);
    // Four rows follow, each with its label in column 0 and its input in column 1.
    constr.gridx = 0; constr.gridy = 0;
    gridbag.setConstraints(martURLLabel, constr);
    constr.gridx = 1; constr.gridy = 0;
    gridbag.setConstraints(martURLInput, constr);
    ensemblPanel.add(martURLLabel);
    ensemblPanel.add(martURLInput);
    constr.gridx = 0; constr.gridy = 1;
    gridbag.setConstraints(comparaURLLabel, constr);
    constr.gridx = 1; constr.gridy = 1;
    gridbag.setConstraints(comparaURLInput, constr);
    ensemblPanel.add(comparaURLLabel);
    ensemblPanel.add(comparaURLInput);
    constr.gridx = 0; constr.gridy = 2;
    gridbag.setConstraints(ensemblUserLabel, constr);
    constr.gridx = 1; constr.gridy = 2;
    gridbag.setConstraints(ensemblUserInput, constr);
    ensemblPanel.add(ensemblUserLabel);
    ensemblPanel.add(ensemblUserInput);
    constr.gridx = 0; constr.gridy = 3;
    gridbag.setConstraints(ensemblPasswdLabel, constr);
    constr.gridx = 1; constr.gridy = 3;
    gridbag.setConstraints(ensemblPasswdInput, constr);
    ensemblPanel.add(ensemblPasswdLabel);
    ensemblPanel.add(ensemblPasswdInput);

    configPane.addTab("EnsMART Database (EnsEMBL)", ensemblPanel);




    // fourth tab local expression databases
    JPanel expressionPanel = new JPanel();
    expressionPanel.setLayout( gridbag );
    // Same single-selection rule as the SOAP list, so Edit and Remove act on one database.
    expDbsList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    expDbsScrollPane = new JScrollPane(expDbsList);

    // Same layout as the SOAP tab: a stretching list on the left and a fixed-size button column on
    // its right.
    constr.fill = GridBagConstraints.BOTH;
    constr.gridx = 0; constr.gridy = 0;
    constr.weightx = 1.0; constr.weighty = 1.0;
    gridbag.setConstraints( expDbsScrollPane, constr );
    expressionPanel.add( expDbsScrollPane );

    constr.fill = GridBagConstraints.NONE;
    constr.gridx = 1; constr.gridy = 0;
    constr.weightx = 0.0; constr.weighty = 0.0;
    expAddButton = new JButton("Add...");
    expAddButton.setMnemonic('a');
    expAddButton.addActionListener(this);
    expAddButton.setActionCommand("addExpDb");
    expEditButton = new JButton("Edit...");
    expEditButton.setMnemonic('e');
    expEditButton.addActionListener(this);
    expEditButton.setActionCommand("editExpDb");
    expRemoveButton = new JButton("Remove");
    expRemoveButton.setMnemonic('r');
    expRemoveButton.addActionListener(this);
    expRemoveButton.setActionCommand("removeExpDb");
    // One column of equal buttons: Add, Edit and Remove in that order.
    expButtonPane.setLayout(new GridLayout(0, 1));
    expButtonPane.add(expAddButton);
    expButtonPane.add(expEditButton);
    expButtonPane.add(expRemoveButton);
    gridbag.setConstraints( expButtonPane, constr );
    expressionPanel.add( expButtonPane );

    configPane.addTab( "Local Expression Databases", expressionPanel );



    // fifth tab local dummy databases
    JPanel dummyPanel = new JPanel();
    dummyPanel.setLayout( gridbag );
    // Single selection keeps Edit and Remove on one entry; the selected name is what they look up
    // in GlobalProperties.
    dummyDbsList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    dummyDbsScrollPane = new JScrollPane(dummyDbsList);

    constr.fill = GridBagConstraints.BOTH;
    constr.gridx = 0; constr.gridy = 0;
    constr.weightx = 1.0; constr.weighty = 1.0;
    gridbag.setConstraints( dummyDbsScrollPane, constr );
    dummyPanel.add( dummyDbsScrollPane );

    constr.fill = GridBagConstraints.NONE;
    constr.gridx = 1; constr.gridy = 0;
    constr.weightx = 0.0; constr.weighty = 0.0;
    // Two add buttons because a dummy entry is either a database or a file; both end in the same
    // list.
    dummyAddDBButton = new JButton("Add DB...");
    dummyAddDBButton.addActionListener(this);
    dummyAddDBButton.setActionCommand("addDummyDb");
    dummyAddFileButton = new JButton("Add File...");
    dummyAddFileButton.addActionListener(this);
    dummyAddFileButton.setActionCommand("addDummyFile");
    dummyEditButton = new JButton("Edit...");
    dummyEditButton.addActionListener(this);
    dummyEditButton.setActionCommand("editDummyDb");
    dummyRemoveButton = new JButton("Remove");
    dummyRemoveButton.addActionListener(this);
    dummyRemoveButton.setActionCommand("removeDummyDb");
    dummyButtonPane.setLayout(new GridLayout(0, 1));
    dummyButtonPane.add(dummyAddDBButton);
    dummyButtonPane.add(dummyAddFileButton);
    dummyButtonPane.add(dummyEditButton);
    dummyButtonPane.add(dummyRemoveButton);
    gridbag.setConstraints( dummyButtonPane, constr );
    dummyPanel.add( dummyButtonPane );

    configPane.addTab( "Local Dummy Databases", dummyPanel );



    // Ok, Cancel and Defaults reach actionPerformed through the commands confDialogOk,
    // confDialogCancel and confDialogReset.
    JPanel buttonPane = new JPanel();
    JButton okButton = new JButton("Ok");
    okButton.addActionListener(this);
    okButton.setMnemonic('o');
    okButton.setActionCommand("confDialogOk");
    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);
    cancelButton.setMnemonic('c');
    cancelButton.setActionCommand("confDialogCancel");
    JButton resetButton = new JButton("Defaults");
    resetButton.addActionListener(this);
    resetButton.setMnemonic('r');
    resetButton.setActionCommand("confDialogReset");

    // The glue before the buttons pushes them to the right edge, rigid areas keep 10-pixel gaps
    // between them, and the empty border leaves 10 pixels on the left, right and bottom.
    buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
    buttonPane.setBorder(BorderFactory.createEmptyBorder(0,10,10,10));
    buttonPane.add(Box.createHorizontalGlue());
    buttonPane.add(okButton);
    buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
    buttonPane.add(cancelButton);
    buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
    buttonPane.add(resetButton);


    // add all elements
    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
    getContentPane().add(configPane);
    getContentPane().add(Box.createRigidArea(new Dimension(0,20)));
    getContentPane().add(buttonPane);

    // Sizes the dialog to its components' preferred sizes; visualize enlarges this result before
    // showing it.
    pack();

  }

  /**
   * Visualises the configuration dialog.
   */
  public void visualize() {
    // Grows the packed size and centres it on screen; for a 600 by 400 dialog on a 1280 by 1024
    // screen, the size becomes 620 by 450 and the location ((1280-620)/2, (1024-450)/2) = (330,
    // 287).
    Rectangle rect = this.getBounds();
    int height = rect.height + 50;
    int width = rect.width + 20;
    setSize(width, height);
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation( (screenSize.width - width)/2, (screenSize.height - height)/2 );
    // Returns only once the dialog is hidden again, because it is modal.
    setVisible( true );
  }

  /**
   * Buttons in this dialog and in every InputDialog it builds all report here; the action command
   * selects one branch, and a command that matches none does nothing.
   */
  public void actionPerformed(ActionEvent ae) {
    // Ok writes only the General and EnsEMBL tab fields; the list tabs were already written as
    // each entry was confirmed, so Cancel hides the dialog without undoing them.
    if ( ae.getActionCommand().equals("confDialogOk") ) {
      // store general options
      GlobalProperties.setProjectDir(projectDirInput.getText());
      // store Ensembl options
      GlobalProperties.setMartUrl(martURLInput.getText());
      GlobalProperties.setComparaUrl(comparaURLInput.getText());
      GlobalProperties.setMartUser(ensemblUserInput.getText());
      GlobalProperties.setMartPassword(ensemblPasswdInput.getText());
      setVisible(false);
    } else if ( ae.getActionCommand().equals("confDialogReset") ) {
      // Defaults rereads the stored settings and refills every input and list, replacing values
      // typed but not yet stored.
      reset();
    } else if ( ae.getActionCommand().equals("confDialogCancel") ) {
      // Only hides the dialog; typed values stay in the fields and would be stored by a later Ok
      // unless Defaults refills them first.
      setVisible( false );


    //        ##### Handling of add/edit/delete events in tab views: #####


    // ################
    // EXPRESSION DBS:
    // ################

    } else if ( ae.getActionCommand().equals( "addExpDb" ) ) {
      // create add DB dialog (just the inputs):
      inputDialog = new InputDialog( "Add Local Expression Database...", this, this, "dialogAddExpDb" );

      Component [] comps1 = { new JLabel("Unique Name:"), expDbNameInput = new JTextField() };
      Component [] comps2 = { new JLabel("Database Driver:"), expDbDrivers = new JComboBox(drivers) };
      Component [] comps3 = { new JLabel("Database URL:"), expDbURLInput = new JTextField("jdbc:mysql://") };
      Component [] comps4 = { new JLabel("Database User:"), expDbUserInput = new JTextField() };
      Component [] comps5 = { new JLabel("Database Password:"), expDbPasswdInput = new JPasswordField() };
      Component [] comps6 = { new JLabel("Use Identifier:"), expDbIdTypes = new JComboBox(idTypes) };
      Component [] comps7 = { new JLabel("Select Statement:"), expDbSelectInput = new JTextField() };

      // The last row has no label, only an invisible rigid area 250 pixels wide and zero high.
      Component [] comps8 = { null, Box.createRigidArea( new Dimension(250, 0) ) };

      inputDialog.addInputField( comps1 );
      inputDialog.addInputField( comps2 );
      inputDialog.addInputField( comps3 );
      inputDialog.addInputField( comps4 );
      inputDialog.addInputField( comps5 );
      inputDialog.addInputField( comps6 );
      inputDialog.addInputField( comps7 );
      inputDialog.addInputField( comps8 );

      // While this modal form is open the list selection in this dialog cannot change, so the
      // confirm branch sees the same selection.
      inputDialog.setModal( true ); // this dialog has to be closed first
      inputDialog.pack();
      inputDialog.visualize();

    } else if ( ae.getActionCommand().equals("dialogAddExpDb") ) {
      // add database to expression databases list:
      System.out.println("Adding database");
      // Runs when the form fires the "dialogAddExpDb" command given to its InputDialog, and reads
      // the components that the add branch stored in the fields.
      String name = expDbNameInput.getText();
      System.out.println(name);
      // getSelectedItem is not null here, because a combo box built from a non-empty array starts
      // with its first item selected.
      String driver = expDbDrivers.getSelectedItem().toString();
      String url = expDbURLInput.getText();
      String user = expDbUserInput.getText();
      String password = new String(expDbPasswdInput.getPassword());
      String idtype = expDbIdTypes.getSelectedItem().toString();
      String select = expDbSelectInput.getText();
      // The select statement is passed before the id type, unlike the order of the form's rows.
      GlobalProperties.addExpressionDatabase(name, driver, url, user, password, select, idtype); // add database to expression databases
      // Names are not checked for duplicates: a repeated name is added again, and setSelectedValue
      // selects the first matching entry and scrolls to it.
      expDbsListModel.addElement(name); // add database to list in tab view
      expDbsList.setSelectedValue(name, true); // select added database
      inputDialog.setVisible( false );

      ((MainFrame)this.getParent()).testAvailableSubModels();


    } else if ( ae.getActionCommand().equals("editExpDb") ) {

      // The confirm command "dialogEditExpDb" sends the finished form to the branch that replaces
      // the stored entry.
      inputDialog = new InputDialog( "Edit Local Expression Database...", this, this, "dialogEditExpDb" );

      // get selected item
      expDbDrivers = new JComboBox(drivers);
      // The combo boxes are always fresh, while the text fields are those left by the last add or
      // edit form and are overwritten below.
      expDbIdTypes = new JComboBox(idTypes);
      try {
        Vector names = GlobalProperties.getUserExpDbNames();
        // The stored entry is located by the selected name's position in the name vector, and that
        // index then reads the parallel driver, URL, user, password, id-type and select vectors;
        // with nothing selected the value is null, indexOf gives -1 and get(-1) throws, which the
        // catch turns into the "select a data source" message.
        int index = names.indexOf(expDbsList.getSelectedValue());
        expDbNameInput.setText((String)expDbsList.getSelectedValue());
        // On a non-editable combo box, a stored driver that is not in drivers leaves the first
        // item selected.
        expDbDrivers.setSelectedItem(GlobalProperties.getUserExpDbDrivers().get(index));
        expDbURLInput.setText((String)GlobalProperties.getUserExpDbUrls().get(index));
        expDbUserInput.setText((String)GlobalProperties.getUserExpDbUsers().get(index));
        expDbPasswdInput.setText((String)GlobalProperties.getUserExpDbPasswords().get(index));
        expDbIdTypes.setSelectedItem(GlobalProperties.getUserExpDbIdTypes().get(index));
        expDbSelectInput.setText((String)GlobalProperties.getUserExpDbSelects().get(index));
        // A column count gives the field a fixed preferred width, so a long stored select
        // statement does not widen the form.
        expDbSelectInput.setColumns(10);



        Component[] comps1 = {new JLabel("Unique Name:"), expDbNameInput};
        Component[] comps2 = {new JLabel("Database Driver:"), expDbDrivers};
        Component[] comps3 = {new JLabel("Database URL:"), expDbURLInput};
        Component[] comps4 = {new JLabel("Database User:"), expDbUserInput};
        Component[] comps5 = {new JLabel("Database Password:"), expDbPasswdInput};
        Component[] comps6 = {new JLabel("Use Identifier:"), expDbIdTypes};
        Component[] comps7 = {new JLabel("Select Statement:"), expDbSelectInput};

        Component[] comps8 = {null, Box.createRigidArea(new Dimension(250, 0))};

        inputDialog.addInputField(comps1);
        inputDialog.addInputField(comps2);
        inputDialog.addInputField(comps3);
        inputDialog.addInputField(comps4);
        inputDialog.addInputField(comps5);
        inputDialog.addInputField(comps6);
        inputDialog.addInputField(comps7);
        inputDialog.addInputField(comps8);

        inputDialog.setModal(true); // this dialog has to be closed first
        inputDialog.pack();
        inputDialog.visualize();
      }
      catch (Exception ex) {

        // Any failure while filling or showing the form ends here with the same message, not only
        // a missing selection.
        JOptionPane.showMessageDialog(this, "Please select a data source first!",
                                      "No data source selected", JOptionPane.ERROR_MESSAGE);
      }

    } else if ( ae.getActionCommand().equals("dialogEditExpDb") ) {

      // remove the old entry of the selected item
      try {
        Vector names = GlobalProperties.getUserExpDbNames();
        // The old entry is found by the name still selected in the list, even if the Unique Name
        // field was changed in the form.
        int index = names.indexOf(expDbsList.getSelectedValue());
        // Removing by index shifts later entries down, so the new entry appended below ends up
        // last.
        GlobalProperties.removeExpressionDatabase(index);
      }
      catch (Exception ex) {
        // When the lookup fails, the old stored entry stays and the new one is still appended
        // below.
        ex.printStackTrace();
      }

      // add database to expression databases list:
      String name = expDbNameInput.getText();
      String driver = expDbDrivers.getSelectedItem().toString();
      String url = expDbURLInput.getText();
      String user = expDbUserInput.getText();
      String password = new String(expDbPasswdInput.getPassword());
      String idtype = expDbIdTypes.getSelectedItem().toString();
      String select = expDbSelectInput.getText();
      // The edited entry is appended, so it moves to the end of the stored lists, and so does its
      // name in the tab list.
      GlobalProperties.addExpressionDatabase(name, driver, url, user, password, select, idtype);
      // For the list [a, b, c] with b renamed to b2, this removes position 1 and then appends,
      // giving [a, c, b2], the same order as the stored vectors.
      expDbsListModel.removeElementAt(expDbsList.getSelectedIndex());
      expDbsListModel.addElement(name);
      expDbsList.setSelectedValue(name, true);

      inputDialog.setVisible( false );

    } else if ( ae.getActionCommand().equals("removeExpDb") ) {

      // remove database
      try {
        Vector names = GlobalProperties.getUserExpDbNames();
        int index = names.indexOf(expDbsList.getSelectedValue());
        // The same name-to-index lookup as in edit; with nothing selected the index is -1, and the
        // exception is only printed.
        GlobalProperties.removeExpressionDatabase(index);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }

      // remove database from list in tab view:
	expDbsListModel.removeElementAt(expDbsList.getSelectedIndex());

      ((MainFrame)this.getParent()).testAvailableSubModels();

    } else if ( ae.getActionCommand().equals("addDummyDb") ) {

      // create add DB dialog (just the inputs):
      inputDialog = new InputDialog( "Add Local Dummy Database...", this, this, "dialogAddDummyDb" );

      // Fresh components as for the expression form, so the dummy confirm branch reads exactly
      // these fields.
      Component [] comps1 = { new JLabel("Unique Name:"), dummyDbNameInput = new JTextField() };
      Component [] comps2 = { new JLabel("Database Driver:"), dummyDbDrivers = new JComboBox(drivers) };
      Component [] comps3 = { new JLabel("Database URL:"), dummyDbURLInput = new JTextField("jdbc:mysql://") };
      Component [] comps4 = { new JLabel("Database User:"), dummyDbUserInput = new JTextField() };
      Component [] comps5 = { new JLabel("Database Password:"), dummyDbPasswdInput = new JPasswordField() };
      Component [] comps6 = { new JLabel("Use Identifier:"), dummyDbIdTypes = new JComboBox( idTypes ) };
      Component [] comps7 = { new JLabel("Select Statement:"), dummyDbSelectInput = new JTextField() };
      dummyFileInput = new JTextField(); // a database entry has no file path

      Component [] comps8 = { null, Box.createRigidArea( new Dimension(250, 0) ) };

      inputDialog.addInputField( comps1 );
      inputDialog.addInputField( comps2 );
      inputDialog.addInputField( comps3 );
      inputDialog.addInputField( comps4 );
      inputDialog.addInputField( comps5 );
      inputDialog.addInputField( comps6 );
      inputDialog.addInputField( comps7 );
      inputDialog.addInputField( comps8 );

      inputDialog.setModal( true ); // this dialog has to be closed first
      inputDialog.pack();
      inputDialog.visualize();

    } else if ( ae.getActionCommand().equals("addDummyFile") ) {

      // create add file dialog (just the inputs):
      inputDialog = new InputDialog( "Add Custom Ranks from File...", this, this, "dialogAddDummyFile" );

      // Browse runs the "chooseFile" branch, which writes the chosen path into dummyFileInput, the
      // field created for the path row below.
      JButton fileChoose = new JButton("Browse..."); fileChoose.addActionListener(this); fileChoose.setActionCommand("chooseFile");

      Component [] comps1 = { new JLabel("Unique Name:"), dummyDbNameInput = new JTextField() };
      // This row holds three components: the label, the path field and the Browse button.
      Component [] comps2 = { new JLabel("Path to file:"), dummyFileInput = new JTextField(), fileChoose };

      Component [] comps8 = { null, Box.createRigidArea( new Dimension(250, 0) ) };

      inputDialog.addInputField( comps1 );
      inputDialog.addInputField( comps2 );
      inputDialog.addInputField( comps8 );

      inputDialog.setModal( true ); // this dialog has to be closed first
      inputDialog.pack();
      inputDialog.visualize();

    } else if ( ae.getActionCommand().equals("chooseFile") ) {

      // open FileChooser to specify the file path
      JFileChooser fileChooser;
      try {
        // Opens in the stored working directory; if reading it throws, the chooser falls back to
        // its default directory.
        fileChooser = new JFileChooser (GlobalProperties.getWorkingDir());
      } catch (Exception e) {
        fileChooser = new JFileChooser ();
      }
      // The return value is not checked: getSelectedFile is read either way, and a cancelled fresh
      // chooser gives null, which leaves the path field as it was.
      fileChooser.showOpenDialog (this);
      File file = fileChooser.getSelectedFile ();
      if (file != null) {
        dummyFileInput.setText(file.getAbsolutePath());
      }
      // Repaints the open form so the new path appears at once.
      inputDialog.repaint();

    } else if ( ae.getActionCommand().equals("dialogAddDummyDb") ) {

      // add database to dummy databases list:
      System.out.println("Adding ranking from file");
      // Reads the components built by the "addDummyDb" branch; dummyFileInput is the empty field
      // made there, so the entry is stored with an empty file path.
      String name = dummyDbNameInput.getText();
      System.out.println(name);
      String driver = dummyDbDrivers.getSelectedItem().toString();
      String url = dummyDbURLInput.getText();
      String user = dummyDbUserInput.getText();
      String password = new String( dummyDbPasswdInput.getPassword() );
      String idtype = dummyDbIdTypes.getSelectedItem().toString();
      String select = dummyDbSelectInput.getText();
      String file = dummyFileInput.getText();
      // The file path is the last argument, after the same seven database values as for an
      // expression database.
      GlobalProperties.addDummyDatabase(name, driver, url, user, password, select, idtype, file); // add database to dummy databases
      dummyDbsListModel.addElement(name); // add database to list in tab view
      dummyDbsList.setSelectedValue(name, true); // select added database
      inputDialog.setVisible( false );
      ((MainFrame)this.getParent()).testAvailableSubModels();

    } else if ( ae.getActionCommand().equals("dialogAddDummyFile") ) {

      // add file to dummy databases list:
      System.out.println("Adding database");
      String name = dummyDbNameInput.getText();
      System.out.println(name);
      String file = dummyFileInput.getText();
      // Only the name and the path are stored; every database argument is null.
      GlobalProperties.addDummyDatabase(name, null, null, null, null, null, null, file); // add file to dummy databases
      dummyDbsListModel.addElement(name); // add database to list in tab view
      dummyDbsList.setSelectedValue(name, true); // select added database
      inputDialog.setVisible( false );
      ((MainFrame)this.getParent()).testAvailableSubModels();

    } else if ( ae.getActionCommand().equals("editDummyDb") ) {

      // get selected item
      dummyDbDrivers = new JComboBox(drivers);
      // Fresh combo boxes as in the expression edit branch; all other fields are reused and
      // overwritten below.
      dummyDbIdTypes = new JComboBox(idTypes);
      try {
        // The same lookup as for expression databases: with nothing selected, get(-1) throws and
        // the catch shows the selection message.
        Vector names = GlobalProperties.getUserDummyDbNames();
        int index = names.indexOf(dummyDbsList.getSelectedValue());
        dummyDbNameInput.setText((String)dummyDbsList.getSelectedValue());
        dummyDbDrivers.setSelectedItem(GlobalProperties.getUserDummyDbDrivers().get(index));
        dummyDbURLInput.setText((String)GlobalProperties.getUserDummyDbUrls().get(index));
        dummyDbUserInput.setText((String)GlobalProperties.getUserDummyDbUsers().get(index));
        dummyDbPasswdInput.setText((String)GlobalProperties.getUserDummyDbPasswords().get(index));
        dummyDbIdTypes.setSelectedItem(GlobalProperties.getUserDummyDbIdTypes().get(index));
        dummyDbSelectInput.setText((String)GlobalProperties.getUserDummyDbSelects().get(index));
        dummyFileInput.setText((String)GlobalProperties.getUserDummyFiles().get(index));
        // The stored file path picks the form: null or empty means a database entry, anything else
        // a file entry.
        if ( ( dummyFileInput.getText() == null ) || ( dummyFileInput.getText().equals( "" ) ) ) {
          // Both forms send "dialogEditDummyDb", so one confirm branch stores all eight values
          // from whatever the fields now hold.
          inputDialog = new InputDialog( "Edit Local Dummy Database...", this, this, "dialogEditDummyDb" );

          Component [] comps1 = { new JLabel("Unique Name:"), dummyDbNameInput };
          Component [] comps2 = { new JLabel("Database Driver:"), dummyDbDrivers };
          Component [] comps3 = { new JLabel("Database URL:"), dummyDbURLInput };
          Component [] comps4 = { new JLabel("Database User:"), dummyDbUserInput };
          Component [] comps5 = { new JLabel("Database Password:"), dummyDbPasswdInput };
          Component [] comps6 = { new JLabel("Use Identifier:"), dummyDbIdTypes };
          Component [] comps7 = { new JLabel("Select Statement:"), dummyDbSelectInput };

          inputDialog.addInputField( comps1 );
          inputDialog.addInputField( comps2 );
          inputDialog.addInputField( comps3 );
          inputDialog.addInputField( comps4 );
          inputDialog.addInputField( comps5 );
          inputDialog.addInputField( comps6 );
          inputDialog.addInputField( comps7 );

        } else {
          // In the file form the database fields are not shown but keep the values just loaded,
          // and the confirm branch stores them again.
          inputDialog = new InputDialog( "Edit Custom Ranks from File...", this, this, "dialogEditDummyDb" );

          // Browse writes into dummyFileInput, the same field shown in the path row.
          JButton fileChoose = new JButton("Browse..."); fileChoose.addActionListener(this); fileChoose.setActionCommand("chooseFile");

          Component [] comps1 = { new JLabel("Unique Name:"), dummyDbNameInput };
          Component [] comps2 = { new JLabel("Path to file:"), dummyFileInput, fileChoose };
          Component [] comps3 = { null, Box.createRigidArea( new Dimension(250, 0) ) };

          inputDialog.addInputField( comps1 );
          inputDialog.addInputField( comps2 );
          inputDialog.addInputField( comps3 );
        }

        // Modal, so the list selection stays fixed until the form is closed.
        inputDialog.setModal(true); // this dialog has to be closed first
        inputDialog.pack();
        inputDialog.visualize();
      }
      catch (Exception ex) {
        JOptionPane.showMessageDialog(this, "Please select a data source first!",
                                      "No data source selected", JOptionPane.ERROR_MESSAGE);
      }

    } else if ( ae.getActionCommand().equals("dialogEditDummyDb") ) {

      // remove the old entry of the selected item
      try {
        Vector names = GlobalProperties.getUserDummyDbNames();
        // The old entry is found by the name still selected in the list, before the edited copy is
        // appended.
        int index = names.indexOf(dummyDbsList.getSelectedValue());
        GlobalProperties.removeDummyDatabase(index);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }

      // add database to dummy databases list:
      String name = dummyDbNameInput.getText();
      // A file entry added in this session has no driver and id type, so its combo boxes hold no
      // selection; they are stored as "null", as a saved file entry reads them back.
      String driver = String.valueOf( dummyDbDrivers.getSelectedItem() );
      String url = dummyDbURLInput.getText();
      String user = dummyDbUserInput.getText();
      String password = new String( dummyDbPasswdInput.getPassword() );
      String idtype = String.valueOf( dummyDbIdTypes.getSelectedItem() );
      String select = dummyDbSelectInput.getText();
      String file = dummyFileInput.getText();
      // Appended, so the edited entry moves to the end of the stored vectors, as the list update
      // below mirrors.
      GlobalProperties.addDummyDatabase(name, driver, url, user, password, select, idtype, file);
      // Removes the old name at its list position and appends the new name, keeping the list in
      // the stored order.
      dummyDbsListModel.removeElementAt(dummyDbsList.getSelectedIndex());
      dummyDbsListModel.addElement(name);
      dummyDbsList.setSelectedValue(name, true);

      inputDialog.setVisible( false );

    } else if ( ae.getActionCommand().equals("removeDummyDb") ) {

      // remove database
      try {
        Vector names = GlobalProperties.getUserDummyDbNames();
        int index = names.indexOf(dummyDbsList.getSelectedValue());
        // With nothing selected the index is -1, and the exception is only printed.
        GlobalProperties.removeDummyDatabase(index);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }

      // remove database from list in tab view:
      dummyDbsListModel.removeElementAt(dummyDbsList.getSelectedIndex());
      ((MainFrame)this.getParent()).testAvailableSubModels();


    // #############
    // SOAP SERVER:
    // #############
      } else if ( ae.getActionCommand().equals( "addSoapServer" ) ) {

      inputDialog = new InputDialog( "Add SOAP Server...", this, this, "dialogAddSoapServer" );

      Component [] comps1 = { new JLabel("SOAP Server URL:"), soapServerInput = new JTextField("http://") };
      inputDialog.addInputField( comps1 );

      inputDialog.setModal( true ); // this dialog has to be closed first
      inputDialog.pack();
      inputDialog.visualize();

    } else if ( ae.getActionCommand().equals("dialogAddSoapServer") ) {

      // add server to SOAP server list:
      System.out.println("Adding SOAP Server");
      // Reads the field made by the "addSoapServer" branch, the one shown in the form just
      // confirmed.
      String url = soapServerInput.getText();
      GlobalProperties.addSOAPServer( url );
      // Duplicate URLs are not checked; a repeated one is added again and setSelectedValue selects
      // its first occurrence.
      soapServerListModel.addElement( url ); // add entry to list in tab view
      soapServerList.setSelectedValue(url, true);
      inputDialog.setVisible( false );
      ((MainFrame)this.getParent()).testAvailableSubModels();

    } else if ( ae.getActionCommand().equals("removeSoapServer") ) {

      // remove SOAP Server
      try {
        // The server is removed by its URL value; with nothing selected the value is null, and any
        // exception is only printed.
        GlobalProperties.removeSOAPServer((String)soapServerList.getSelectedValue());
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }

      // remove server from list in tab view:
      soapServerListModel.removeElementAt(soapServerList.getSelectedIndex());


    }
  }





  /**
   * Refills every input and list model from GlobalProperties. The models are cleared first so
   * repeated calls do not duplicate entries. The JLists are created on the first call only, so the
   * lists shown keep showing these models and hold the selection that edit and remove read.
   */
  private void setFromGlobalProperties() {
    // One try covers the whole refill, so an exception stops it at that point, and later fields
    // and models keep what they held before.
    try {
      // The EnsEMBL tab fields take the stored mart URL, compara URL, user and password.
      martURLInput.setText( GlobalProperties.getMartUrl() );
      comparaURLInput.setText( GlobalProperties.getComparaUrl() );
      ensemblUserInput.setText( GlobalProperties.getMartUser() );
      ensemblPasswdInput.setText( GlobalProperties.getMartPassword() );

      expDbsListModel.clear();

      // Names are added in the order GlobalProperties returns them, which the edit and remove
      // branches' index lookups expect.
      Iterator it = GlobalProperties.getUserExpDbNames().iterator();
      while ( it.hasNext() ) {
        expDbsListModel.addElement( it.next() );
      }
      if ( expDbsList == null ) expDbsList = new JList( expDbsListModel );

      dummyDbsListModel.clear();

      Iterator it1 = GlobalProperties.getUserDummyDbNames().iterator();
      while ( it1.hasNext() ) {
        dummyDbsListModel.addElement( it1.next() );
      }
      if ( dummyDbsList == null ) dummyDbsList = new JList( dummyDbsListModel );

      // The General tab's only input, the project directory.
      projectDirInput.setText( GlobalProperties.getProjectDir() );

      soapServerListModel.clear();
      Iterator it2 = GlobalProperties.getSOAPServers().iterator();
      while ( it2.hasNext() ) {
        soapServerListModel.addElement( it2.next() );
      }
      if ( soapServerList == null ) soapServerList = new JList(soapServerListModel);

    } catch (Exception e) {
      // Besides the stack trace, the failure is shown through the static MainFrame.writeToStatus.
      e.printStackTrace();
      MainFrame owner = (MainFrame)this.getOwner();
      MainFrame.writeToStatus("Unable to read properties file!");
    }
  }

  /**
   * Handles Defaults: rereads GlobalProperties from its file, then refills every input and list
   * model from it.
   */
  private void reset() {
    GlobalProperties.reReadFromFile();
    setFromGlobalProperties();
  }

  /**
   * Opens the dialog on its own, owned by a new JFrame that is never shown.
   */
  public static void main(String [] args) {
    ConfigDialog test = new ConfigDialog(new JFrame());
    // Blocks until the dialog is hidden, because the dialog is modal.
    test.visualize();
    // visualize returns when the dialog is closed; disposing its frame (and so the dialog) lets
    // the program end
    test.getOwner().dispose();
  }

}
