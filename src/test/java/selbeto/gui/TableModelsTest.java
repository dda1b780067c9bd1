/*
 * Checks the column and row rules of EntityTableModel and the sorting of TableSorter over a
 * ResultsTableModel; the JTable and its header get events without ever being shown.
 */
package selbeto.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import org.junit.Test;

import selbeto.BioEntity;
import selbeto.BioEntitySet;

/**
 * The rules of the set tables and of the sorter; they need no display.
 */
public class TableModelsTest {

    private static BioEntity gene(String name, String ens) {
        return new BioEntity("homo_sapiens", name, "ensembl", ens);
    }

    /**
     * Column names of the current view, joined by commas.
     */
    private static String columns(GeneralTableModel tm) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < tm.getColumnCount(); i++) sb.append(i == 0 ? "" : ",").append(tm.getColumnName(i));
        return sb.toString();
    }

    @Test
    public void hiddenColumnsComeBackInTheirPlaceRemovedOnesDoNot() {
        EntityTableModel tm = new EntityTableModel();
        assertEquals("Name,Ensembl,Entrez Gene,HUGO,RefSeq,SwissProt,UniGene,Disease Prob.", columns(tm));
        tm.hideColumn("HUGO");
        tm.hideColumn("Ensembl");
        // HUGO comes back in its original place between Entrez Gene and RefSeq; Ensembl stays
        // hidden.
        tm.showColumn("HUGO");
        assertEquals("Name,Entrez Gene,HUGO,RefSeq,SwissProt,UniGene,Disease Prob.", columns(tm));

        tm.removeColumn("RefSeq");
        // A removed column does not come back. The original count drops from 8 to 7, and original
        // index 4 is now SwissProt.
        tm.showColumn("RefSeq");
        assertEquals(7, tm.getOriginalColumnCount());
        assertEquals("SwissProt", tm.getOriginalColumnName(4));

        // reset shows every column still there, on an empty set of its own
        BioEntitySet bes = new BioEntitySet();
        bes.add(gene("TP53", "ENSG00000141510"));
        tm.addBioEntitySet(bes);
        // Reset shows Ensembl again, but not RefSeq. The model then has no rows, while bes still
        // holds its gene.
        tm.reset();
        assertEquals("Name,Ensembl,Entrez Gene,HUGO,SwissProt,UniGene,Disease Prob.", columns(tm));
        assertEquals(0, tm.getRowCount());
        assertEquals(1, bes.size());
    }

    @Test
    public void removedRowsStayEmptyUntilTheSetIsTrimmed() {
        EntityTableModel tm = new EntityTableModel();
        BioEntitySet bes = new BioEntitySet();
        tm.addBioEntitySet(bes);
        BioEntity tp53 = gene("TP53", "ENSG00000141510");
        BioEntity atm = gene("ATM", "ENSG00000149311");
        tm.addBioEntity(tp53);
        tm.addBioEntity(gene("BRCA1", "ENSG00000012048"));
        tm.addBioEntity(atm);
        assertSame(bes, tm.getBioEntitySet());

        // the callers remove several rows by their indices, then trim
        assertEquals("BRCA1", tm.removeBioEntity(1).getName());
        // Removing index 1 leaves a hole instead of shifting the rows, so index 2 is still ATM;
        // callers can remove several rows by their first indices.
        assertSame(atm, tm.removeBioEntity(2));
        assertNull(tm.getValueAt(1, 0));
        // trim drops the holes: TP53 is left as row 0.
        bes.trim();
        assertEquals(1, tm.getRowCount());
        assertEquals(0, tm.indexOf(tp53));
        assertEquals("ENSG00000141510", tm.getValueAt(0, 1));
    }

    @Test
    public void aClickOnAHeaderSortsByThatColumn() {
        BioEntitySet bes = new BioEntitySet();
        String[] names = {"A", "B", "C", "D"};
        // B has no score (NaN), so sorting has to place it.
        double[] scores = {3, Double.NaN, 1, 2};
        for (int i = 0; i < names.length; i++) {
            BioEntity be = gene(names[i], "ENSG0" + i);
            be.setScore("selbeto.DummyModel_x", scores[i]);
            bes.add(be);
        }
        ResultsTableModel rtm = new ResultsTableModel(bes);
        TableSorter sorter = new TableSorter(rtm);
        JTable table = new JTable(sorter);
        sorter.addMouseListenerToHeaderInTable(table);
        JTableHeader header = table.getTableHeader();
        // Column 2 is the score column of "selbeto.DummyModel_x".
        int x = header.getHeaderRect(2).x + 5;

        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false, MouseEvent.BUTTON1));
        // Ascending by score: C 1, D 2, A 3, then B with NaN last. indexOfRow(0) gives C's model
        // index, 2.
        assertEquals("C,D,A,B", rows(sorter));
        assertEquals(2, sorter.indexOfRow(0));
        // shift-click: descending, the gene without a score first
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, MouseEvent.SHIFT_DOWN_MASK, x, 5, 1, false, MouseEvent.BUTTON1));
        assertEquals("B,A,D,C", rows(sorter));
        // any change shows the model's order again
        sorter.tableChanged(null);
        assertEquals("A,B,C,D", rows(sorter));
        // Six columns, among them the score column at index 2 used for the clicks.
        assertEquals(6, table.getColumnCount());
    }

    private static String rows(TableSorter sorter) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < sorter.getRowCount(); i++) sb.append(i == 0 ? "" : ",").append(sorter.getValueAt(i, 0));
        return sb.toString();
    }
}
