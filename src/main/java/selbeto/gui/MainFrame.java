/*
 * The main application window and entry point: a tabbed pane of model panels on the left, a tabbed
 * pane of data tables on the right, and a status log underneath. Each ModelPanel holds its
 * training, test, results and sprint-plot panels. The data pane shows only the selected model's
 * panels and is rebuilt through stateChanged whenever the model selection changes. The status log
 * sits in static fields so other classes can call writeToStatus once a frame has been built.
 * testAvailableSubModels probes built-in and user-configured information models and caches the
 * names it finds available.
 */
package selbeto.gui;

import selbeto.BioEntity;
import selbeto.BioEntitySet;
import selbeto.GeneralSubModel;
import selbeto.Model;
import selbeto.SubModel;
import selbeto.util.GlobalProperties;
import selbeto.util.ResourceAnchor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MainFrame extends JFrame implements ChangeListener {
  /**
   * Fully qualified class names of the built-in information models; each is probed by
   * GeneralSubModel.isAvailable in testAvailableSubModels.
   */
  public static String[] SELBETO_SUBMODELS = {
      "selbeto.CisRegModule28Model", "selbeto.BINDModel2",
      "selbeto.SolraRioModel", "selbeto.ExpressionModel2_Son_et_al",
       "selbeto.ExpressionModel2_Su_et_al", "selbeto.DummyModel_prospectr",
      "selbeto.DummyModel_ouzounis", "selbeto.GOModel", "selbeto.IprModel",
      "selbeto.KeggModel", "selbeto.Motif28Model", "selbeto.TextModel",
      "selbeto.BlastModel"
  };
  /**
   * Names found available so far, kept sorted. The list only grows, so later checks skip names
   * already here, while names that failed are probed again.
   */
  private Vector availableSubModels = new Vector();

  private MainFrameMenu menuBar;
  /**
   * Static so that writeToStatus and clearStatus need no frame reference; they stay null until the
   * constructor runs.
   */
  private static JTextArea textPane;
  private static JScrollPane statusPane;
  private JTabbedPane modelPane;
  private JTabbedPane entitySetsPane;
  private JSplitPane mainSplit, totalSplit;
  public static OutputStream out;
  public static Image endeavourImg;
  public static URL imgUrl;
  public static String version = "1.0.1";

  public MainFrame(String title, int width, int height) {
    super(title);

    // The icon is looked up on the classpath first; if it is absent there, a relative path under
    // the working directory is tried.
    ClassLoader cl = ResourceAnchor.class.getClassLoader();
    imgUrl = cl.getResource("images/endeavour.jpg");

    if (imgUrl == null) {
      endeavourImg = Toolkit.getDefaultToolkit().getImage("images/endeavour.jpg");
    } else {
      System.out.println("url="+imgUrl);
      endeavourImg = Toolkit.getDefaultToolkit().getImage(imgUrl);
    }
    this.setIconImage(endeavourImg);
    this.setBounds(0, 0, width, height);

    menuBar = new MainFrameMenu(this);
    this.setJMenuBar(menuBar);

    textPane = new JTextArea();
    textPane.setEditable(false);
    statusPane = new JScrollPane(textPane);
    statusPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    statusPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    statusPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Status"), BorderFactory.createEmptyBorder(0, 0, 0, 0)));

    modelPane = new JTabbedPane();
    modelPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Model"), BorderFactory.createEmptyBorder(0, 0, 0, 0)));
    modelPane.addChangeListener(this);

    entitySetsPane = new JTabbedPane();
    entitySetsPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Data"), BorderFactory.createEmptyBorder(0, 0, 0, 0)));

    mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, modelPane, entitySetsPane);
    mainSplit.setDividerSize(5);
    // Dividers sit at a quarter of the width and three quarters of the height: for a 1280x1024
    // frame, that is 320 and 768 pixels.
    mainSplit.setDividerLocation(width * 25 / 100);
    totalSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mainSplit, statusPane);
    totalSplit.setDividerSize(5);
    totalSplit.setDividerLocation(height * 75 / 100);

    this.getContentPane().add(totalSplit);
    // Closing the window saves the global properties before the JVM exits.
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        GlobalProperties.writeProperties();
        System.exit(0);
      }
    });

    // Starts with one empty Untitled model so the current-model getters have a panel to return.
    this.newModel();
  }

  /**
   * Appends a line, then sets the scroll bar to the text height minus the visible height, which
   * scrolls to the bottom so the newest line shows.
   */
  public static void writeToStatus(String string) {
    textPane.append(string + "\n");
    statusPane.getVerticalScrollBar().setValue(textPane.getHeight() - textPane.getVisibleRect().height);
  }

  public static void clearStatus() {
    textPane.setText("");
  }

  /**
   * These getters delegate to the selected model tab; they require a selected model, since with
   * none getCurrentModelPanel returns null and the call throws NullPointerException.
   */
  public TablePanel getTrainSetPanel() {
    return this.getCurrentModelPanel().getTrainSetPanel();
  }

  public TablePanel getTestSetsPanel() {
    return this.getCurrentModelPanel().getTestSetsPanel();
  }

  public TablePanel getResultsPanel() {
    return this.getCurrentModelPanel().getResultsPanel();
  }

  public SprintPanel getSprintPanel() {
    return this.getCurrentModelPanel().getSprintPanel();
  }

  public ModelPanel getCurrentModelPanel() {
    return (ModelPanel)modelPane.getSelectedComponent();
  }

  public void renameTab(Component comp, String newTitle) {
    if (comp instanceof ModelPanel) {
      modelPane.setTitleAt(modelPane.indexOfComponent(comp), newTitle);
    }
    else if (comp instanceof TablePanel) {
      entitySetsPane.setTitleAt(entitySetsPane.indexOfComponent(comp), newTitle);
    }
  }

  public void setSelectedTablePanel(Component comp) {
    if (comp instanceof TablePanel || comp instanceof ResultsPanel) {
      entitySetsPane.setSelectedComponent(comp);
    }
  }

  public void setSelectedModelPanel(Component comp) {
    if (comp instanceof ModelPanel) {
      modelPane.setSelectedComponent(comp);
    }
  }

  /**
   * Replaces any earlier results tab of this model with a new ResultsPanel for the test set,
   * records it on the model panel and brings it to the front.
   */
  public TablePanel newResults(ModelPanel mp, BioEntitySet testSet) {
    this.setSelectedModelPanel(mp);

    if (mp.getResultsPanel() != null) entitySetsPane.remove(mp.getResultsPanel());

    TablePanel rp = new ResultsPanel(this, testSet);
    mp.setResultsPanel(rp);
    entitySetsPane.addTab("Results", rp);
    entitySetsPane.setSelectedComponent(rp);

    return rp;
  }

  public SprintPanel newSprint(ModelPanel mp, BioEntitySet testSet) {
    this.setSelectedModelPanel(mp);

    if (mp.getSprintPanel() != null) entitySetsPane.remove(mp.getSprintPanel());

      SprintPanel sp = new SprintPanel(this,testSet);
      mp.setSprintPanel(sp);
      entitySetsPane.addTab("SprintPlot", sp);
      entitySetsPane.setSelectedComponent(sp);

    return sp;
  }

  /**
   * Selecting the new tab fires stateChanged before the table panels below are attached, so the
   * data pane is cleared and rebuilt here once the two fresh tables are in place.
   */
  public void newModel() {
    ModelPanel treeViewPanel = new ModelPanel(this);
    modelPane.addTab("Untitled", treeViewPanel);
    modelPane.setSelectedComponent(treeViewPanel);

    TablePanel trainSetPanel = new EntityTablePanel(this);
    TablePanel testSetsPanel = new EntityTablePanel(this);

    treeViewPanel.setTrainSetPanel(trainSetPanel);
    treeViewPanel.setTestSetsPanel(testSetsPanel);

    entitySetsPane.removeAll();
    entitySetsPane.addTab("Training Set", trainSetPanel);
    entitySetsPane.addTab("Test Set", testSetsPanel);
  }

  /**
   * An untouched current model (no model object, both sets empty) is closed first, so opening a
   * file replaces a blank Untitled tab instead of leaving it beside the new one.
   */
  public void openModel(Model model, File file) {
    ModelPanel check = getCurrentModelPanel();

    if ((check != null) && check.getModel() == null && check.getTestSetsPanel().getBioEntitySet().size() == 0 && check.getTrainSetPanel().getBioEntitySet().size() == 0) this.closeCurrentModel();

    this.newModel();
    ModelPanel mp = getCurrentModelPanel();
    this.renameTab(mp, file.getName());
    mp.setSaveToPath(file.getPath());
    // Each submodel is added to the tree view by its unique name before initialize receives the
    // model.
    Iterator i = model.getSubModels().values().iterator();

    while (i.hasNext()) {
      SubModel sm = (SubModel)i.next();
      mp.addToView(sm.getUniqueName());
    }

    mp.initialize(model);
    TablePanel trainSetPanel = mp.getTrainSetPanel();
    trainSetPanel.setBioEntitySet(model.getEntities());
    trainSetPanel.updateTableView();
    BioEntitySet bes = model.getTestedEntities();

    if (bes != null) {
      TablePanel testsetPanel = mp.getTestSetsPanel();
      testsetPanel.setBioEntitySet(bes);
      testsetPanel.updateTableView();

      // Results and a sprint plot are rebuilt only when the first tested entity carries scores;
      // the sprint plot takes its set from the newly created results panel.
      if (bes.get(0).getScoreMap().keySet().size() > 0) {
        this.newResults(mp, bes);
        this.newSprint(mp,getResultsPanel().getBioEntitySet());
      }
    }
  }

  /**
   * Removing the tab lets the tabbed pane select another model, whose panels are then put back in
   * the data pane. Results and sprint plot are added as a pair, based on the results panel alone.
   */
  public void closeCurrentModel() {
    modelPane.remove(this.getCurrentModelPanel());
    entitySetsPane.removeAll();

    if (this.getCurrentModelPanel() != null) {
      entitySetsPane.addTab("Training Set", this.getCurrentModelPanel().getTrainSetPanel());
      entitySetsPane.addTab("Test Set", this.getCurrentModelPanel().getTestSetsPanel());

      if (this.getCurrentModelPanel().getResultsPanel() != null) {
        entitySetsPane.addTab("Results", this.getCurrentModelPanel().getResultsPanel());
        entitySetsPane.addTab("SprintPlot", this.getCurrentModelPanel().getSprintPanel());
      }
    }
  }

  public void closeAllModels() {
    modelPane.removeAll();
    entitySetsPane.removeAll();
  }

  /**
   * Reinitialises the selected model and drops its results and sprint-plot tabs from the data
   * pane.
   */
  public void resetCurrentModel() {
    ModelPanel panel = this.getCurrentModelPanel();
    panel.reinitialize();
    entitySetsPane.remove(panel.getResultsPanel());
    entitySetsPane.remove(panel.getSprintPanel());
  }

  /**
   * Runs on every model-tab selection change, including those caused by adding or removing tabs.
   * Tables are titled by the file name of their save path; an empty path yields an empty name, so
   * the default title is used. The save and close menu items are enabled only while a model is
   * selected.
   */
  public void stateChanged(ChangeEvent ce) {
    entitySetsPane.removeAll();
    if (this.getCurrentModelPanel() != null) {
      this.menuBar.enableSaveAndClose();
      TablePanel traintp = this.getCurrentModelPanel().getTrainSetPanel();
      if (traintp != null) {
        String trainTabName = new File(traintp.getSaveToPath()).getName();
        if (trainTabName == null || trainTabName.equals("")) trainTabName = "Training Set";
        entitySetsPane.addTab(trainTabName, traintp);
      }

      TablePanel testtp = this.getCurrentModelPanel().getTestSetsPanel();
      if (testtp != null) {
        String testTabName = new File(testtp.getSaveToPath()).getName();
        if (testTabName == null || testTabName.equals("")) testTabName = "Test Set";
        entitySetsPane.addTab(testTabName, testtp);
      }

      if (this.getCurrentModelPanel().getResultsPanel() != null) entitySetsPane.addTab("Results", this.getCurrentModelPanel().getResultsPanel());
      if (this.getCurrentModelPanel().getSprintPanel() != null) entitySetsPane.addTab("SprintPlot", this.getCurrentModelPanel().getSprintPanel());
    }
    else {
      this.menuBar.disableSaveAndClose();
    }
  }

  public void globalSelectionOf(BioEntity be) {
  }

  /**
   * Checks three groups in turn: the built-in class names, user expression databases named
   * ExpressionModel2_ plus the configured name, and user dummy sources named DummyModel_ plus the
   * name. The per-source vectors from GlobalProperties are read by the same index i, so each index
   * must describe one source. Newly found names are gathered in a set, then merged and sorted into
   * availableSubModels, which is returned.
   */
  public Vector testAvailableSubModels() {

    Set avsm = new HashSet();
    for (int i=0;i<SELBETO_SUBMODELS.length;i++) {
      System.out.println("Checking "+SELBETO_SUBMODELS[i]);
      // Is the submodel already in the available submodels vector?
      if (!this.availableSubModels.contains(SELBETO_SUBMODELS[i])) {
        if (GeneralSubModel.isAvailable(SELBETO_SUBMODELS[i])) {
          avsm.add(SELBETO_SUBMODELS[i]);
          System.out.println(" --> is ok");
        }
        else {
          writeToStatus("WARNING! "+SELBETO_SUBMODELS[i]+" is NOT available.");
        }
      }
    }

    //Check user-defined generic databases
    Vector names = new Vector();
    Vector drivers = new Vector();
    Vector dburls = new Vector();
    Vector users = new Vector();
    Vector passwords = new Vector();
    Vector files = new Vector();
    // If reading any of these property lists throws, the outer catch skips the whole expression
    // group, and the dummy group is still checked.
    try {
      names = GlobalProperties.getUserExpDbNames();
      drivers = GlobalProperties.getUserExpDbDrivers();
      dburls =  GlobalProperties.getUserExpDbUrls();
      users =  GlobalProperties.getUserExpDbUsers();
      passwords = GlobalProperties.getUserExpDbPasswords();
      for (int i=0;i<names.size();i++) {
        String modelName = "selbeto.ExpressionModel2_"+names.get(i);
        // Is the submodel already in the available submodels vector?
        if (!this.availableSubModels.contains(modelName)) {
          System.out.println("Checking "+modelName);
          try {
            // Loading the driver class by name lets it register with DriverManager. The connection
            // is closed as soon as it opens, since it only proves the database is reachable.
            Class.forName((String)drivers.get(i)).newInstance();
            DriverManager.getConnection((String)dburls.get(i),
                                        (String)users.get(i),
                                        (String)passwords.get(i)).close();
            avsm.add(modelName);
            System.out.println(" --> is ok");
          }
          catch (Exception e) {
            e.printStackTrace();
            writeToStatus("WARNING! "+modelName+" is NOT available.");
          }
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    //Check user-defined generic databases for DummyModels
    try {
      names = GlobalProperties.getUserDummyDbNames();
      drivers = GlobalProperties.getUserDummyDbDrivers();
      dburls =  GlobalProperties.getUserDummyDbUrls();
      users =  GlobalProperties.getUserDummyDbUsers();
      passwords = GlobalProperties.getUserDummyDbPasswords();
      files =  GlobalProperties.getUserDummyFiles();
      for (int i=0;i<names.size();i++) {
        String modelName = "selbeto.DummyModel_"+names.get(i);
        // Is the submodel already in the available submodels vector?
        if (!this.availableSubModels.contains(modelName)) {
          System.out.println("Checking "+modelName);
          // A null or empty file entry means the source is a database. Otherwise only the file's existence
          // is checked.
          if (files.get(i) == null || files.get(i).equals("")) {
            try {
              Class.forName((String)drivers.get(i)).newInstance();
              DriverManager.getConnection((String)dburls.get(i),
                                          (String)users.get(i),
                                          (String)passwords.get(i)).close();
              avsm.add(modelName);
              System.out.println(" --> is ok");
            }
            catch (Exception e) {
              e.printStackTrace();
              writeToStatus("WARNING! "+modelName+" is NOT available.");
            }
          }
          else {
            File file = new File((String)files.get(i));
            if (file.exists()) {
              avsm.add(modelName);
              System.out.println(" --> is ok");
            }
            else {
              writeToStatus("WARNING! "+modelName+" is NOT available.");
            }
          }
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    availableSubModels.addAll(avsm);
    // The names are Strings and sort in natural order, so the list is alphabetical.
    Collections.sort(availableSubModels);

    return availableSubModels;
  }

  /**
   * Re-runs the availability checks, so warnings for missing models go to the status pane, then
   * lists every available name in one message box.
   */
  public void showAvailableSubModels() {
    String message = "Overview of the available information models:\n";
    Vector subModels = testAvailableSubModels();
    Iterator it = subModels.iterator();
    while (it.hasNext()) {
      message = message+" - "+it.next()+" is available.\n";
    }
    JOptionPane.showMessageDialog(this, message, "Information Model Availability", JOptionPane.INFORMATION_MESSAGE);
  }

  public Vector getAvailableSubModels() {
    return this.availableSubModels;
  }

  /**
   * Properties are read before the frame is built, since the availability check that follows reads
   * database settings from them; the frame fills the whole screen.
   */
  public static void main(String[] args) throws Exception {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    GlobalProperties.readProperties();
    MainFrame mainFrame = new MainFrame("Endeavour", screenSize.width, screenSize.height);
    mainFrame.setVisible(true);
    mainFrame.showAvailableSubModels();
  }
}
