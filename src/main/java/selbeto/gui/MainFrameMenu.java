/*
 * Builds the File, Edit, Tools and Help menus for the main window and sends every item except
 * About through actionPerformed, which tells items apart only by their action command string. Most
 * branches cast the owner to MainFrame and hand it the work of creating, opening, closing and
 * listing models or writing to the status window. Open and save use a JFileChooser started in the
 * remembered working directory. Both save branches copy the test set into the model and then go
 * through saveAs, which serializes the model, renames the tab and stores the path. The inputDialog
 * field is shared by the set-management and full-genome dialogs, whose buttons call back into
 * actionPerformed, so the find and remove branches depend on the management dialog having been
 * opened last.
 */
package selbeto.gui;

import selbeto.BioEntity;
import selbeto.BioEntitySet;
import selbeto.FullGenomeScoring;
import selbeto.Model;
import selbeto.util.GlobalProperties;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.InvalidClassException;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Menu bar of the main frame.
 */

public class MainFrameMenu extends JMenuBar implements ActionListener{

    // owner Frame
    private Component owner;


    // menus
    private JMenu file;
    private JMenu edit;
    private JMenu tools;
    private JMenu help;
    // file items
    private JMenuItem newModel;
    private JMenuItem openModel;
    private JMenuItem saveModel;
    private JMenuItem saveModelAs;
    private JMenuItem closeModel;
    private JMenuItem closeAll;
    private JMenuItem exit;
    // edit menu
    private JMenuItem showAvail;
    private JMenuItem clearStatus;
    // global prop
    private JMenuItem config;
    // tools menu
    private JMenuItem fullGenome;
    private JMenuItem besManage;

    /**
     * Shared by the manage-sets and full-genome dialogs; each opening replaces it, and the later
     * button, close and cancel commands, as well as getSelectedSet, read whichever dialog was
     * created last.
     */
    private InputDialog inputDialog;

    // dialog Full Genome Items
    private JLabel outputFileLabel;
    /**
     * Full-genome dialog components; the dialogFullGenome branch reads their values back through
     * inputDialog's text fields by index, 0 for the output file and 1 for top n.
     */
    private JLabel fullReturnLabel;
    private JTextField outputFileTxtField;
    private JTextField fullReturnTxt;


    /**
     * Constructor for the MainFrameMenu
     * @param owner the owning frame
     */
    public MainFrameMenu(Component owner) {
        // Stored before any item is built because the About listener and every command branch read
        // it; most branches cast it to MainFrame and config casts it to Frame, so an owner of
        // another type throws ClassCastException on those items.
        this.setOwner(owner);

        // FILE menu
        file = new JMenu("File");
        this.add(file);

        // New Model menu item
        newModel = new JMenuItem("New Model...", KeyEvent.VK_N);
        newModel.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
                                                       InputEvent.CTRL_MASK));
        // actionPerformed compares this string with equals, so it must match the literal checked
        // there exactly or the item does nothing.
        newModel.setActionCommand("new");
        newModel.addActionListener(this);
        file.add(newModel);

        // open model menu item
        openModel = new JMenuItem("Open Model...", KeyEvent.VK_O);
        openModel.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
                                                        InputEvent.CTRL_MASK));
        openModel.setActionCommand("open");
        openModel.addActionListener(this);
        file.add(openModel);

        // save model menu item
        saveModel = new JMenuItem("Save Model", KeyEvent.VK_S);
        saveModel.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
                                                        InputEvent.CTRL_MASK));
        saveModel.setActionCommand("save");
        saveModel.addActionListener(this);
        file.add(saveModel);

        // save model as menu item
        saveModelAs = new JMenuItem("Save Model As...", KeyEvent.VK_A);
        // Save As gets a mnemonic but no accelerator, unlike Save.
        saveModelAs.setActionCommand("saveAs");
        saveModelAs.addActionListener(this);
        file.add(saveModelAs);

        // close model menu item
        closeModel = new JMenuItem("Close Current Model", KeyEvent.VK_C);
        // Close Current Model uses Ctrl+F4 as its accelerator while its mnemonic is C.
        closeModel.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4,
                                                         InputEvent.CTRL_MASK));
        closeModel.setActionCommand("close");
        closeModel.addActionListener(this);
        file.add(closeModel);

        closeAll = new JMenuItem("Close All Models");
        closeAll.setActionCommand("closeAll");
        closeAll.addActionListener(this);
        file.add(closeAll);

        // exit program menu item
        file.addSeparator();
        exit = new JMenuItem("Exit", KeyEvent.VK_X);
        exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,
                                                   InputEvent.CTRL_MASK));
        exit.setActionCommand("exit");
        exit.addActionListener(this);
        file.add(exit);


        // EDIT menu
        edit = new JMenu("Edit");
        this.add(edit);

        showAvail = new JMenuItem("Available Information Models...");
        showAvail.setActionCommand("showAvail");
        showAvail.addActionListener(this);
        edit.add(showAvail); 

        config = new JMenuItem("Global Properties...");
        // Ctrl+P opens the global properties dialog through the config branch.
        config.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
                                                     InputEvent.CTRL_MASK));
        config.setActionCommand("config");
        config.addActionListener(this);
        edit.add(config);

        clearStatus = new JMenuItem("Clear Status Window");
        clearStatus.setActionCommand("clearStatus");
        clearStatus.addActionListener(this);
        edit.add(clearStatus);

        // TOOLS menu
        tools = new JMenu("Tools");
        this.add(tools);


        // full genome (created but not added to the menu)
        fullGenome = new JMenuItem("Full Genome Scoring...");
        fullGenome.setActionCommand("fullgenome");
        fullGenome.addActionListener(this);

        besManage = new JMenuItem("Manage BioEntity Sets...");
        besManage.setActionCommand("manageBes");
        besManage.addActionListener(this);
        tools.add(besManage);

        // HELP menu
        help = new JMenu("Help");
        this.add(help);
        JMenuItem aboutItem = new JMenuItem("About");
        // About has its own anonymous listener instead of an action command, so actionPerformed
        // never sees it; it shows the version text with an icon when MainFrame.imgUrl is set and
        // without one otherwise.
        aboutItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (MainFrame.imgUrl == null) {
                    JOptionPane.showMessageDialog(owner,
                                                  "Endeavour v." +
                                                  MainFrame.version +
                                                  " \n\n first.author@mail.example \n second.author@mail.example \n\n http://www.bioinfo-lab.example/ \n 2005 Copyright Example Lab",
                                                  "About",
                                                  JOptionPane.INFORMATION_MESSAGE);
                } else {
                    ImageIcon icon = new ImageIcon(MainFrame.imgUrl);
                    JOptionPane.showMessageDialog(owner,
                                                  "Endeavour v." +
                                                  MainFrame.version +
                                                  " \n\n first.author@mail.example \n second.author@mail.example \n\n http://www.bioinfo-lab.example/ \n 2005 Copyright Example Lab",
                                                  "About",
                                                  JOptionPane.INFORMATION_MESSAGE,
                                                  icon);
                }
            }
        });
        help.add(aboutItem);

    }

    /**
     * Method setOwner This sets the parent window
     * @param comp Component
     */
    private void setOwner(Component comp) {
        owner = comp;
    }


    /**
     * Method getOwner This returns the parent window
     * @return Component
     */
    public Component getOwner() {
        return owner;
    }


    /**
     * Method actionPerformed
     * This method reacts to an action performed, it handles
     * eg. the menu options, e.g. New Model, Open Model, Exit, etc.
     * @param event ActionEvent
     */
    public void actionPerformed(ActionEvent event) {

        // Left null for branches that need no dialog; open, save and saveAs each assign a new
        // chooser before showing it.
        JFileChooser fileChooser = null;

        // if the action was: new model
        if (event.getActionCommand().equals("new")) {
            ( (MainFrame) owner).newModel();

            // if the action was: open model
        } else if (event.getActionCommand().equals("open")) {

            try {
                // Starts the chooser in the directory last stored in GlobalProperties, and falls
                // back to the project directory when no working directory has been stored yet.
                String workingDir = GlobalProperties.getWorkingDir().equals("") ? GlobalProperties.getProjectDir() : GlobalProperties.getWorkingDir();
                fileChooser = new JFileChooser(workingDir);
            } catch (Exception e) {
                e.printStackTrace();
            }

            int returnVal = fileChooser.showOpenDialog(owner);

            // if the user pressed the open button, then do open the model
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                try {
                    File file = fileChooser.getSelectedFile();
                    // The directory is remembered before the model is deserialized, so it is kept
                    // even when reading the file then fails.
                    GlobalProperties.setWorkingDir(fileChooser.getCurrentDirectory().toString());
                    //get the selected model and forward to Master Frame
                    ( (MainFrame) owner).openModel(Model.deserialize(file), file);
                    MainFrame.writeToStatus("Opened model from file " +
                                            file.getName());

                } catch (InvalidClassException ice) {
                    // Caught before the generic handler because Java serialization throws
                    // InvalidClassException when a stored class no longer matches the current one;
                    // this case gets an error dialog instead of status messages.
                    JOptionPane.showMessageDialog(owner,
                                                  "Sorry, this model is no longer compatible.",
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                    ice.printStackTrace();

                } catch (Exception e) {
                    // if something went wrong! (eg. no read rights to the file)
                    e.printStackTrace();
                    MainFrame.writeToStatus(e.toString());
                    MainFrame.writeToStatus(
                            "Unable to open model! Check read permissions.");
                }
            }

            // if the action was: save model
        } else if (event.getActionCommand().equals("save")) {

            // The path is empty when the current model has never been saved; saveAs stores the
            // absolute path, so later saves of this model skip the chooser.
            Model model = ( (MainFrame) owner).getCurrentModelPanel().getModel();
            String saveToPath = ( (MainFrame) owner).getCurrentModelPanel().getSaveToPath();
            BioEntitySet testedEntities = ( (MainFrame) owner).getTestSetsPanel().getBioEntitySet();
            // The test panel's entities are attached to the model before writing so they are
            // serialized with it; an empty set is stored as null, e.g. 0 test entities gives
            // setTestedEntities(null).
            if (testedEntities.size() > 0) {
                model.setTestedEntities(testedEntities);
            } else {
                model.setTestedEntities(null);
            }

            try {
                // if there is no saveToPath and unknown filename, then perform saveAs
                if (saveToPath.equals("")) {
                    String workingDir = GlobalProperties.getWorkingDir().equals("") ? GlobalProperties.getProjectDir() : GlobalProperties.getWorkingDir();
                    fileChooser = new JFileChooser(workingDir);

                    int returnVal = fileChooser.showSaveDialog(owner);
                    // if the user pressed the save button, then do
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        saveAs(model, fileChooser.getSelectedFile());
                        // Runs only after saveAs returns; if serialization throws, the catch below
                        // reports it and the directory is not remembered.
                        GlobalProperties.setWorkingDir(fileChooser.getCurrentDirectory().toString());
                    }
                } else {
                    saveAs(model, new File(saveToPath));
                }
            } catch (Exception e) {
                e.printStackTrace();
                MainFrame.writeToStatus(e.toString());
                MainFrame.writeToStatus(
                        "Unable to save model! Check write permissions.");
            }

            // if the action was: save model as
        } else if (event.getActionCommand().equals("saveAs")) {
            // Same tested-entity copy as in save, but this branch always asks for a file, whatever
            // path is stored.
            Model model = ( (MainFrame) owner).getCurrentModelPanel().getModel();
            BioEntitySet testedEntities = ( (MainFrame) owner).getTestSetsPanel().getBioEntitySet();
            if (testedEntities.size() > 0) {
                model.setTestedEntities(testedEntities);
            } else {
                model.setTestedEntities(null);
            }

            try {
                String workingDir = GlobalProperties.getWorkingDir().equals("") ? GlobalProperties.getProjectDir() : GlobalProperties.getWorkingDir();
                fileChooser = new JFileChooser(workingDir);

                int returnVal = fileChooser.showSaveDialog(owner);

                // if the user pressed the save button, then do
                if (returnVal == JFileChooser.APPROVE_OPTION) {

                    saveAs(model, fileChooser.getSelectedFile());
                    GlobalProperties.setWorkingDir(fileChooser.getCurrentDirectory().toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                MainFrame.writeToStatus(e.toString());
                MainFrame.writeToStatus(
                        "Unable to save model! Check write permissions.");
            }

            // if the action was: close model
        } else if (event.getActionCommand().equals("close")) {

            ( (MainFrame) owner).getCurrentModelPanel().getModel();
            int answer = JOptionPane.YES_OPTION;

            // only close the model if answer equals OK
            if (answer == JOptionPane.YES_OPTION) {
                ( (MainFrame) owner).closeCurrentModel();
            }

        } else if (event.getActionCommand().equals("closeAll")) {
            ( (MainFrame) owner).closeAllModels();
        } else if (event.getActionCommand().equals("exit")) {
            // Ends the JVM with status 0 directly, without calling into MainFrame.
            System.exit(0);
        }

        else if(event.getActionCommand().equals("showAvail")) {
            try {
                ( (MainFrame) owner).showAvailableSubModels();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Global properties
        else if(event.getActionCommand().equals("config")) {
            // The owner is cast to Frame here to act as the dialog's parent.
            ConfigDialog dialog = new ConfigDialog( (Frame) owner);
            dialog.visualize();
        } else if (event.getActionCommand().equals("manageBes")){
            // The dialog is given this menu as listener with the command closeManageDialog,
            // handled further down; it is made non-modal below so the main window stays usable
            // while sets are edited.
            inputDialog = new InputDialog("Manage Train and Test Set", getOwner(), this, "closeManageDialog");

            // This combo becomes combo index 0, which getSelectedSet and the removeRedun message
            // read; its item strings must match the "Train Set" literal compared in
            // getSelectedSet.
            String[] comboVals = {"Train Set", "Test Set"};
            JComboBox combo = new JComboBox(comboVals);
            JButton findRedun = new JButton("Find");
            findRedun.setActionCommand("findRedun");
            findRedun.addActionListener(this);
            JButton removeRedun = new JButton("Remove");
            removeRedun.setActionCommand("removeRedun");
            removeRedun.addActionListener(this);
            Component[] comps1 = {new JLabel("Find Redundancy Of Set: "), combo, findRedun, removeRedun};
            inputDialog.addInputField(comps1);

            JButton findOverlap = new JButton("Find");
            findOverlap.setActionCommand("findOverlap");
            findOverlap.addActionListener(this);
            JButton removeOverlap = new JButton("Remove");
            removeOverlap.setActionCommand("removeOverlap");
            removeOverlap.addActionListener(this);
            // Glue fills the slot the combo takes in the first row, so both rows hold a label, a
            // middle component and two buttons.
            Component[] comps2 = {new JLabel("Find Overlap Train and Test Set: "), Box.createHorizontalGlue(), findOverlap, removeOverlap};
            inputDialog.addInputField(comps2);

            inputDialog.setModal(false);
            inputDialog.pack();
            inputDialog.visualize();

        } else if (event.getActionCommand().equals("closeManageDialog")){
            // Refreshes the tables of the current model panel after the sets may have changed in
            // the dialog; the results and sprint panels are optional and skipped when null.
            MainFrame mf =  (MainFrame) owner;
            ModelPanel mp = mf.getCurrentModelPanel();
            mp.getTrainSetPanel().updateTableView();
            mp.getTestSetsPanel().updateTableView();
            if (mp.getResultsPanel() != null) mp.getResultsPanel().updateTableView();
            if (mp.getSprintPanel() != null) mp.getSprintPanel().setImg();
            inputDialog.setVisible(false);
        } else if (event.getActionCommand().equals("findRedun")){
            BioEntitySet bes = getSelectedSet();
            // Find only shows the redundancy set in a separate 500 by 500 window at (50, 50); the
            // selected set is not passed to any mutator in this branch.
            BioEntitySet redun = bes.getRedundancy();

            JFrame output = new JFrame("Redundant Entities Are...");
            output.setBounds(0, 0, 500, 500);
            output.setLocation(50, 50);

            // setBioEntitySet must come before updateTableView so the table is filled from the new
            // set.
            TablePanel tp = new EntityTablePanel(output);
            tp.setBioEntitySet(redun);
            tp.updateTableView();

            output.getContentPane().add(tp);

            output.setVisible(true);
        } else if (event.getActionCommand().equals("removeRedun")){
           BioEntitySet bes = getSelectedSet();
           BioEntitySet redun = bes.getRedundancy();
           Iterator it = redun.iterator();

           // For each entity in the redundancy set, remove and then add are called on the selected
           // set, in that order; the message then reports the redundancy set's size, e.g. 3
           // redundant entities in the train set gives "Removed 3 entities from Train Set".
           while (it.hasNext()){
               BioEntity be = (BioEntity)it.next();
               bes.remove(be);
               bes.add(be);
           }
           JOptionPane.showMessageDialog(owner, "Removed " + redun.size() + " entities from " + inputDialog.getComboBox(0).getSelectedItem());
        } else if (event.getActionCommand().equals("findOverlap")){
            // Overlap is computed by getOverlap as the intersection of the train set with the test
            // set.
            BioEntitySet overlap = getOverlap();
            JFrame output = new JFrame("Overlapping Entities Are...");
            output.setBounds(0, 0, 500, 500);
            output.setLocation(50, 50);

            TablePanel tp = new EntityTablePanel(output);
            tp.setBioEntitySet(overlap);
            tp.updateTableView();

            output.getContentPane().add(tp);

            output.setVisible(true);
        } else if (event.getActionCommand().equals("removeOverlap")){
            // Only the test set loses the overlapping entities and the train set is left as it is;
            // the reported count is the size of the intersection.
            BioEntitySet overlap = getOverlap();
            BioEntitySet test = ( (MainFrame) owner).getTestSetsPanel().getBioEntitySet();
            Iterator it = overlap.iterator();
            while(it.hasNext()){
                test.remove((BioEntity)it.next());
            }
            JOptionPane.showMessageDialog(owner, "Removed " + overlap.size() + " entities from Test Set");
        }
        else if(event.getActionCommand().equals("fullgenome")){

          try {

            // This menu is both owner and listener of the dialog; its confirm command
            // dialogFullGenome is handled in the next branch.
            inputDialog = new InputDialog("Score full genome",
                                          this,
                                          this,
                                          "dialogFullGenome");


                // add components
                outputFileLabel = new JLabel("Tab delimited output:");
                // The default output file is placed in the project directory, joined with a
                // backslash separator.
                outputFileTxtField = new JTextField(GlobalProperties.getProjectDir() +
                "\\fullGenomeScoring.txt");
                Component[] comps1 = {
                    outputFileLabel, outputFileTxtField};
                inputDialog.addInputField(comps1);

                fullReturnLabel = new JLabel("Show top n:");
                // Defaults to showing the top 100 entities.
                fullReturnTxt = new JTextField("100");
                Component[] comps2 = {
                    fullReturnLabel, fullReturnTxt};
                inputDialog.addInputField(comps2);

                inputDialog.pack();
                inputDialog.visualize();
          }
          catch(Exception e){
            e.printStackTrace();
          }
        }
        else if(event.getActionCommand().equals(
            "dialogFullGenome")){
            try{
              System.out.println("txtfield 1: " + inputDialog.getTextField(0).getText());
              System.out.println("txtfield : " + inputDialog.getTextField(1).getText());
              // The top-n text is parsed with Integer.parseInt, so non-numeric input throws
              // NumberFormatException into the catch below and the dialog stays open. Scoring runs
              // on the current model, and the returned set becomes a new results view.
              BioEntitySet bes = FullGenomeScoring.score((( (MainFrame) owner).getCurrentModelPanel().getModel()),
              "d:\\data\\projects\\biovec\\fullgenome_r18.bin",
              inputDialog.getTextField(0).getText(),
              Integer.parseInt(inputDialog.getTextField(1).getText()));
              MainFrame mf =  (MainFrame) owner;
              mf.newResults(mf.getCurrentModelPanel(), bes);
              // The sprint view is built from the results panel's set, so newResults must run
              // first.
              mf.newSprint(mf.getCurrentModelPanel(), mf.getResultsPanel().getBioEntitySet());

              // Hidden only after scoring and both new views succeed.
              inputDialog.setVisible(false);
              }
              catch(Exception e){
                e.printStackTrace();
              }

        }
        else if(event.getActionCommand().equals("dialogCancel")){
            // Hides whichever dialog inputDialog currently refers to.
            inputDialog.setVisible(false);
        }
        // if the action was: clear status window
        else if (event.getActionCommand().equals("clearStatus")) {
            MainFrame.clearStatus();
        }
    }


    /**
     * Method saveAs
     * @param model Model, the model that is saved
     * @param file File, name of the file model
     * @throws Exception
     */
    private void saveAs(final Model model, final File file)
        throws Exception {

        // write the model to disk
        model.serialize(file);

        // rename the current model tab name
        ModelPanel mp = ( (MainFrame) owner).getCurrentModelPanel();
        ( (MainFrame) owner).renameTab(mp,
                                       file.getName());

        // remember the path and report to the status panel
        mp.setSaveToPath(file.getAbsolutePath());
        // Reached only when serialize did not throw; any exception propagates to the calling save
        // branch, which prints it and writes the permission hint to the status window.
        MainFrame.writeToStatus("Saved model to file " + file.getName());
    }


    /**
     * Method disableSaveAndClose
     */
    public void disableSaveAndClose() {
        // Disables the four save and close items; New, Open, Exit and the other menus stay
        // enabled.
        saveModel.setEnabled(false);
        saveModelAs.setEnabled(false);
        closeModel.setEnabled(false);
        closeAll.setEnabled(false);
    }


    /**
     * Method enableSaveAndClose
     */
    public void enableSaveAndClose() {
        // Counterpart of disableSaveAndClose that re-enables the same four items.
        saveModel.setEnabled(true);
        saveModelAs.setEnabled(true);
        closeModel.setEnabled(true);
        closeAll.setEnabled(true);
    }

    /**
     * Reads combo 0 of inputDialog, so it is valid only while the management dialog is the last
     * one created; any selection other than "Train Set" returns the test set.
     */
    private BioEntitySet getSelectedSet(){
        String set = (String)inputDialog.getComboBox(0).getSelectedItem();
        if (set.equals("Train Set")){
            return ( (MainFrame) owner).getTrainSetPanel().getBioEntitySet();
        } else{
            return ( (MainFrame) owner).getTestSetsPanel().getBioEntitySet();
        }
    }

    private BioEntitySet getOverlap(){
        BioEntitySet train = ( (MainFrame) owner).getTrainSetPanel().getBioEntitySet();
        BioEntitySet test = ( (MainFrame) owner).getTestSetsPanel().getBioEntitySet();
        // intersectionWith is called on the train set with the test set, and the result feeds both
        // the findOverlap and removeOverlap branches.
        return train.intersectionWith(test);
    }

}
