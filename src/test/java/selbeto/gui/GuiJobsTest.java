/*
 * Drives the desktop classes directly. Tasks are run on the test thread, and actions are sent to
 * the panels and to ConfigDialog as ActionEvents, mostly through the event thread. Each test gets
 * a new MainFrame. GlobalProperties is static and shared, so tearDown disposes every window and
 * removes the user databases the tests add under the fixed gui* names. Work that runs in the
 * background, such as BuildSubModelTask.start or "paneScore", is awaited by polling with
 * Thread.sleep and a bounded number of tries.
 */
package selbeto.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import selbeto.BioEntity;
import selbeto.BioEntitySet;
import selbeto.Model;
import selbeto.util.GlobalProperties;

/**
 * The jobs of the desktop program that a test can drive: they need a display (xvfb-run) and the
 * seed; without a display they are skipped. No back end is needed: the submodel is the user's
 * custom ranks from a file.
 */
public class GuiJobsTest {
    /**
     * A new frame per test, built in setUp.
     */
    private MainFrame mf;
    /**
     * Folder for the list and rank files the tests write; it is created under buildDir, which
     * defaults to "target".
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Without a display the test is skipped, not failed.
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        // loads the settings unless they are loaded (other tests may have set their servers)
        GlobalProperties.getSOAPServers();
        dir = new File(System.getProperty("buildDir", "target"), "guitest");
        dir.mkdirs();
        // Title "test" and a 1000 by 700 size.
        mf = new MainFrame("test", 1000, 700);
    }

    @After
    public void tearDown() throws Exception {
        // Also disposes dialogs left open by a test that failed.
        for (Window w : Window.getWindows()) w.dispose();
        // Must list every database name a test adds; one left behind would stay in the shared
        // settings for later tests.
        String[] names = {"guibuild", "guiscore", "guidb", "guifile", "guirenamed"};
        for (int i = 0; i < names.length; i++) {
            // The index is looked up once per name. Both lists are checked because "guidb" is
            // added as a dummy and as an expression database.
            int ix = GlobalProperties.getUserDummyDbNames().indexOf(names[i]);
            if (ix != -1) GlobalProperties.removeDummyDatabase(ix);
            ix = GlobalProperties.getUserExpDbNames().indexOf(names[i]);
            if (ix != -1) GlobalProperties.removeExpressionDatabase(ix);
        }
    }

    /**
     * Overwrites any earlier file of that name, so repeated runs start from the given text.
     */
    private File write(String name, String text) throws Exception {
        File f = new File(dir, name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /**
     * The name is "G" plus the id from index 9, e.g. ENSG00000051180 becomes "G051180";
     * scoringFillsTheResultsTable finds its rows by these names.
     */
    private static BioEntitySet genes(String[] ens) {
        BioEntitySet bes = new BioEntitySet();
        for (int i = 0; i < ens.length; i++) bes.add(new BioEntity("homo_sapiens", "G" + ens[i].substring(9), "ensembl", ens[i]));
        return bes;
    }

    /** A model on TP53, BRCA2, ATM and the ranks RAD51, TP53, ATM as the custom-ranks source "name". */
    private ModelPanel modelWithRanks(String name) throws Exception {
        // The line order gives the ranks: RAD51 1, TP53 2, ATM 3.
        File ranks = write(name + ".txt", "ENSG00000051180\nENSG00000141510\nENSG00000149311\n");
        // Null database settings plus a file path make this a custom-ranks source read from the
        // file.
        GlobalProperties.addDummyDatabase(name, null, null, null, null, null, null, ranks.getPath());
        mf.getTrainSetPanel().setBioEntitySet(genes(new String[] {"ENSG00000141510", "ENSG00000139618", "ENSG00000149311"}));
        ModelPanel mp = mf.getCurrentModelPanel();
        // "paneNew" makes the model that the submodel is then added to.
        mp.actionPerformed(new ActionEvent(mp, 0, "paneNew"));
        // run() on the test thread, so the submodel exists once this returns.
        new BuildSubModelTask(mp, "selbeto.DummyModel_" + name).run();
        return mp;
    }

    @Test
    public void aListFileLoadsIntoTheSetPanelWithTheMartIds() throws Exception {
        // A blank line and an id the Mart does not know, between two known ids.
        File list = write("entrez.txt", "672\n\n7157\n99999999\n");
        TablePanel tp = mf.getTrainSetPanel();
        // Run synchronously, with the ids read as entrezgene for homo_sapiens.
        new LoadEntitiesTask(tp, list, "homo_sapiens", "entrezgene").run();

        // the blank line and the id the Mart does not know add no row
        TableModel tm = tp.getTableModel();
        assertEquals(2, tm.getRowCount());
        assertEquals("Ensembl", tm.getColumnName(1));
        assertEquals("Entrez Gene", tm.getColumnName(2));
        // Rows follow the file order: 672 (BRCA1) first, then 7157.
        assertEquals("BRCA1", tm.getValueAt(0, 0));
        assertEquals("ENSG00000012048", tm.getValueAt(0, 1));
        assertEquals("672", tm.getValueAt(0, 2));
        assertEquals("ENSG00000141510", tm.getValueAt(1, 1));
        assertEquals(2, tp.getBioEntitySet().size());
    }

    @Test
    public void buildSubModelTaskAddsTheSubmodelToModelAndTree() throws Exception {
        ModelPanel mp = modelWithRanks("guibuild");
        Model model = mp.getModel();
        assertTrue(model.getSubModels().containsKey("selbeto.DummyModel_guibuild"));
        // Searches the panel's components for its first JTree.
        TreeNode root = (TreeNode) ((JTree) find(mp, JTree.class)).getModel().getRoot();
        assertEquals(1, root.getChildCount());
        assertEquals("selbeto.DummyModel_guibuild", root.getChildAt(0).toString());
        BioEntitySet train = mf.getTrainSetPanel().getBioEntitySet();
        // TP53 is both trained and ranked, so it counts as used to build the submodel; BRCA2 is
        // not in the rank file, so it does not.
        assertTrue(train.get(0).checkUsedToBuild("selbeto.DummyModel_guibuild"));
        assertFalse(train.get(1).checkUsedToBuild("selbeto.DummyModel_guibuild"));

        // a source the settings do not name: the error is shown and the model stays as it was
        new BuildSubModelTask(mp, "selbeto.DummyModel_nosuch").start();
        JDialog error = null;
        for (int i = 0; i < 100 && error == null; i++) {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && "Build Error".equals(((JDialog) w).getTitle())) error = (JDialog) w;
            Thread.sleep(100);
        }
        assertTrue(error != null);
        error.dispose();
        // The failed build adds nothing: the model still has only its one submodel.
        assertEquals(1, model.getSubModels().size());
    }

    @Test
    public void scoringFillsTheResultsTable() throws Exception {
        ModelPanel mp = modelWithRanks("guiscore");
        mf.getTestSetsPanel().setBioEntitySet(genes(new String[] {"ENSG00000075624", "ENSG00000149311", "ENSG00000051180"}));
        // Scoring runs in the background; the sprint panel appears only once it has finished,
        // waited for at most 20 s.
        mp.actionPerformed(new ActionEvent(mp, 0, "paneScore"));
        for (int i = 0; i < 200 && mf.getSprintPanel() == null; i++) Thread.sleep(100);
        assertTrue(mf.getSprintPanel() != null);

        TableModel rt = mf.getResultsPanel().getTableModel();
        assertEquals("selbeto.DummyModel_guiscore,AvgRank,Q-value,P-value",
            rt.getColumnName(2) + "," + rt.getColumnName(3) + "," + rt.getColumnName(4) + "," + rt.getColumnName(5));
        // Rows are found by name because their order in the results table is not fixed.
        int rad51 = row(rt, "G051180"), atm = row(rt, "G149311"), actb = row(rt, "G075624");
        assertEquals(1.0, ((Double) rt.getValueAt(rad51, 2)).doubleValue(), 0);
        assertEquals(1.0, ((Double) rt.getValueAt(rad51, 3)).doubleValue(), 0);
        // ATM's score is its file rank 3, but its average rank is 2: of the test genes, only RAD51
        // ranks ahead of it.
        assertEquals(3.0, ((Double) rt.getValueAt(atm, 2)).doubleValue(), 0);
        assertEquals(2.0, ((Double) rt.getValueAt(atm, 3)).doubleValue(), 0);
        // The P-value in column 5 is smaller for the better-ranked RAD51.
        assertTrue(((Double) rt.getValueAt(rad51, 5)).doubleValue() < ((Double) rt.getValueAt(atm, 5)).doubleValue());
        // the gene the source does not rank: no score, no rank
        assertTrue(((Double) rt.getValueAt(actb, 2)).isNaN());
        assertTrue(((Double) rt.getValueAt(actb, 3)).isNaN());
    }

    @Test
    public void aUserDummyDatabaseWithoutFileIsCheckedAsADatabase() throws Exception {
        GlobalProperties.addDummyDatabase("guidb", "com.mysql.jdbc.Driver", "jdbc:mysql://127.0.0.1:3306/submodels",
            "selbeto", "selbeto", "select ens, rank from dummy_prospectr where ens in (ens)", "ensembl", "");
        assertTrue(mf.testAvailableSubModels().contains("selbeto.DummyModel_guidb"));
    }

    /** Opens the Global Properties sub-dialog of command on the event thread, as its button does. */
    private static void open(final ConfigDialog cd, final String command) throws Exception {
        // Cleared first, so the loop waits for the new sub-dialog and not for one left from an
        // earlier call.
        cd.inputDialog = null;
        // invokeLater, not invokeAndWait: a modal sub-dialog would block the call until it closed.
        // The loop polls every 50 ms with no limit.
        SwingUtilities.invokeLater(() -> cd.actionPerformed(new ActionEvent(cd, 0, command)));
        while (cd.inputDialog == null || !cd.inputDialog.isVisible()) Thread.sleep(50);
    }

    /** The sub-dialog's OK button; returns when the sub-dialog is closed. */
    private static void ok(final ConfigDialog cd, final String command) throws Exception {
        SwingUtilities.invokeAndWait(() -> cd.actionPerformed(new ActionEvent(cd, 0, command)));
        // An empty task waits until the events queued by the OK action, such as the dialog
        // closing, have run.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    public void aDummyDatabaseAddedAfterCustomRanksFromAFileGetsNoFilePath() throws Exception {
        ConfigDialog cd = new ConfigDialog(mf);
        open(cd, "addDummyFile");
        cd.dummyDbNameInput.setText("guifile");
        cd.dummyFileInput.setText(write("guifile.txt", "ENSG00000141510\n").getPath());
        ok(cd, "dialogAddDummyFile");
        open(cd, "addDummyDb");
        cd.dummyDbNameInput.setText("guidb");
        cd.dummyDbURLInput.setText("jdbc:mysql://127.0.0.1:3306/submodels");
        ok(cd, "dialogAddDummyDb");
        // The database entry added after the file entry must get "" as its file, not the path
        // typed for "guifile".
        assertEquals("", GlobalProperties.getUserDummyFiles().get(GlobalProperties.getUserDummyDbNames().indexOf("guidb")));
    }

    @Test
    public void anEditedExpressionDatabaseShowsItsNewNameInTheList() throws Exception {
        GlobalProperties.addExpressionDatabase("guidb", "com.mysql.jdbc.Driver", "jdbc:mysql://127.0.0.1:3306/submodels",
            "selbeto", "selbeto", "select ens from dummy_prospectr where ens in (ens)", "ensembl");
        ConfigDialog cd = new ConfigDialog(mf);
        cd.expDbsList.setSelectedValue("guidb", false);
        open(cd, "editExpDb");
        cd.expDbNameInput.setText("guirenamed");
        ok(cd, "dialogEditExpDb");
        // The shown list model must hold the same names, in the same order, as the settings after
        // the rename.
        assertEquals(GlobalProperties.getUserExpDbNames(), java.util.Arrays.asList(cd.expDbsListModel.toArray()));
    }

    @Test
    public void anEditedDummyDatabaseShowsItsNewNameInTheList() throws Exception {
        GlobalProperties.addDummyDatabase("guidb", "com.mysql.jdbc.Driver", "jdbc:mysql://127.0.0.1:3306/submodels",
            "selbeto", "selbeto", "select ens, rank from dummy_prospectr where ens in (ens)", "ensembl", "");
        ConfigDialog cd = new ConfigDialog(mf);
        cd.dummyDbsList.setSelectedValue("guidb", false);
        open(cd, "editDummyDb");
        cd.dummyDbNameInput.setText("guirenamed");
        ok(cd, "dialogEditDummyDb");
        assertEquals(GlobalProperties.getUserDummyDbNames(), java.util.Arrays.asList(cd.dummyDbsListModel.toArray()));
    }

    @Test
    public void customRanksFromAFileAddedThisSessionSurviveAnEdit() throws Exception {
        String path = write("guifile.txt", "ENSG00000141510\n").getPath();
        GlobalProperties.addDummyDatabase("guifile", null, null, null, null, null, null, path);
        ConfigDialog cd = new ConfigDialog(mf);
        cd.dummyDbsList.setSelectedValue("guifile", false);
        open(cd, "editDummyDb");
        // OK with nothing changed must keep the file path of a source added during this session.
        ok(cd, "dialogEditDummyDb");
        assertEquals(path, GlobalProperties.getUserDummyFiles().get(GlobalProperties.getUserDummyDbNames().indexOf("guifile")));
    }

    @Test
    public void afterDefaultsRemoveTakesTheEntrySelectedInTheShownList() throws Exception {
        final ConfigDialog cd = new ConfigDialog(mf);
        // The reset to defaults comes first, so the removal below acts on the list as it is after
        // the reset.
        SwingUtilities.invokeAndWait(() -> cd.actionPerformed(new ActionEvent(cd, 0, "confDialogReset")));
        String[] names = {"guifile", "guibuild"};
        for (int i = 0; i < names.length; i++) {
            open(cd, "addDummyFile");
            cd.dummyDbNameInput.setText(names[i]);
            cd.dummyFileInput.setText(write(names[i] + ".txt", "ENSG00000141510\n").getPath());
            ok(cd, "dialogAddDummyFile");
        }
        // The list is taken from the scroll pane's viewport, so the selection is made in the list
        // actually shown.
        final JList shown = (JList) cd.dummyDbsScrollPane.getViewport().getView();
        SwingUtilities.invokeAndWait(() -> shown.setSelectedValue("guifile", false));
        SwingUtilities.invokeAndWait(() -> cd.actionPerformed(new ActionEvent(cd, 0, "removeDummyDb")));
        assertFalse(GlobalProperties.getUserDummyDbNames().contains("guifile"));
        // Only the selected entry is removed; the other one added stays.
        assertTrue(GlobalProperties.getUserDummyDbNames().contains("guibuild"));
    }

    @Test
    public void aDoubleClickOnTheModelsRootHighlightsNothing() throws Exception {
        ModelPanel mp = modelWithRanks("guibuild");
        final JTree tree = (JTree) find(mp, JTree.class);
        tree.setSelectionRow(0);
        // Click count 2 on the selected row 0, the tree's root.
        mp.mouseClicked(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
        // A double-click on the root must select no rows of the training table.
        assertEquals(0, ((JTable) find(mf.getTrainSetPanel(), JTable.class)).getSelectedRowCount());
    }

    @Test
    public void anEnsemblLinkOfASortedTableNamesTheSpeciesOfItsRow() throws Exception {
        BioEntitySet bes = new BioEntitySet();
        bes.add(new BioEntity("homo_sapiens", "TP53", "ensembl", "ENSG00000141510"));
        bes.add(new BioEntity("mus_musculus", "Atm", "ensembl", "ENSMUSG00000034218"));
        TablePanel tp = mf.getTrainSetPanel();
        tp.setBioEntitySet(bes);
        JTable table = (JTable) find(tp, JTable.class);
        // a click on the Name header sorts the rows by name: Atm comes first
        table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        assertEquals("Atm", table.getValueAt(0, 0));
        // Row 0, column 1 (Ensembl) of the sorted view, which now holds the mouse row.
        Rectangle cell = table.getCellRect(0, 1, true);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The link is printed, so System.out is captured and then restored in finally, even if the
        // click throws.
        System.setOut(new PrintStream(printed, true));
        try {
            // no browser here: the link is printed
            tp.mouseClicked(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
        } finally {
            System.setOut(out);
        }
        // The link must name mus_musculus, the species of the shown row 0, not of row 0 in the
        // model (homo_sapiens).
        assertTrue(printed.toString(), printed.toString().contains("http://www.ensembl.org/mus_musculus/geneview?gene=ENSMUSG00000034218"));
    }

    private static int row(TableModel tm, String name) {
        // Matches column 0, the name; -1 when no row has it.
        for (int i = 0; i < tm.getRowCount(); i++) if (name.equals(tm.getValueAt(i, 0))) return i;
        return -1;
    }

    /**
     * Depth first, in component order; returns the first component of class k, or null.
     */
    private static java.awt.Component find(java.awt.Container c, Class k) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            java.awt.Component ch = c.getComponent(i);
            if (k.isInstance(ch)) return ch;
            if (ch instanceof java.awt.Container && find((java.awt.Container) ch, k) != null) return find((java.awt.Container) ch, k);
        }
        return null;
    }
}
