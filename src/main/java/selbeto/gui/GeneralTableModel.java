/*
 * Base table model over one BioEntitySet. A subclass declares its columns in init, which the
 * constructor calls, and supplies getValueAt. Two vectors track the columns: originalColumnNames
 * is the full ordered list, and columnNames is the shown subset in the same order. showColumn puts
 * a column back by counting the shown columns that come before it. Row changes fire row events,
 * while column changes fire structure changes so the JTable rebuilds its columns.
 */
package selbeto.gui;

import selbeto.BioEntity;
import selbeto.BioEntitySet;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * A table over one BioEntitySet, one row per BioEntity. The columns are named; a hidden column
 * keeps its place among the original columns and comes back there when it is shown again.
 */
public abstract class GeneralTableModel extends AbstractTableModel {
    /** The set shown; kept as given, so other holders of it see the changes. */
    private BioEntitySet bes = new BioEntitySet();
    /** Every column, in order. */
    private Vector originalColumnNames = new Vector();
    /** The columns shown, in the order of originalColumnNames. */
    private Vector columnNames = new Vector();

    public GeneralTableModel() {
        // Called from this constructor, init runs before the fields of the subclass are
        // initialized. This class's own vectors already exist at that point, so addColumnName
        // works.
        init();
    }

    /**
     * Sets up the columns of the table.
     */
    public abstract void init();

    public void addColumnName(String name) {
        // Adding a name twice lists it twice, and removing or hiding that name then drops only its
        // first occurrence.
        originalColumnNames.add(name);
        columnNames.add(name);
    }

    public void addBioEntitySet(BioEntitySet set) {
        bes = set;
        fireTableDataChanged();
    }

    public BioEntitySet getBioEntitySet() {
        return bes;
    }

    public void addBioEntity(BioEntity be) {
        bes.add(be);
        // Only the new last row is reported as inserted.
        fireTableRowsInserted(bes.size() - 1, bes.size() - 1);
    }

    /**
     * Takes the BioEntity out of its row and leaves the row empty (null), so the indices of the
     * other rows stay valid; the caller trims the set afterwards.
     * @return the BioEntity removed
     */
    public BioEntity removeBioEntity(int row) {
        // No table event is fired here, so the caller has to trim the set and refresh the view.
        return bes.set(row, null);
    }

    public int indexOf(BioEntity be) {
        return bes.indexOf(be);
    }

    /**
     * Empties the table (a new set, the old one is left as it is) and shows every column again.
     */
    public void reset() {
        // The old set is replaced rather than cleared, so anyone else holding it keeps its
        // contents.
        bes = new BioEntitySet();
        // A copy, so that hiding a column later does not change the original list.
        columnNames = new Vector(originalColumnNames);
        fireTableStructureChanged();
    }

    /**
     * Removes a column for good, from the shown and the original columns.
     */
    public void removeColumn(String name) {
        originalColumnNames.remove(name);
        columnNames.remove(name);
        fireTableStructureChanged();
    }

    public void showColumn(String name) {
        // A name that is already shown, or that was never added, is ignored.
        if (columnNames.contains(name) || !originalColumnNames.contains(name)) return;
        // For example, with original [Name, A, B, C] and shown [Name, C], showing B counts only
        // Name before it, since A is hidden. So pos is 1, and the result is [Name, B, C].
        int pos = 0;
        for (int i = 0; i < originalColumnNames.indexOf(name); i++) {
            if (columnNames.contains(originalColumnNames.get(i))) pos++;
        }
        columnNames.add(pos, name);
        fireTableStructureChanged();
    }

    public void hideColumn(String name) {
        columnNames.remove(name);
        fireTableStructureChanged();
    }

    public int getOriginalColumnCount() {
        return originalColumnNames.size();
    }

    public String getOriginalColumnName(int column) {
        return (String) originalColumnNames.get(column);
    }

    public int getRowCount() {
        return bes.size();
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(int column) {
        return (String) columnNames.get(column);
    }

    /**
     * The class of the column's first value, so that numbers get their own renderer and sort as
     * numbers.
     */
    public Class getColumnClass(int column) {
        // Null values, as in emptied rows, are skipped. A column with no rows or only nulls
        // reports Object, and if values of different classes are mixed, the first one found
        // decides.
        for (int i = 0; i < getRowCount(); i++) {
            Object value = getValueAt(i, column);
            if (value != null) return value.getClass();
        }
        return Object.class;
    }
}
