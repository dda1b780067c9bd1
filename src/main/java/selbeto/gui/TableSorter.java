/*
 * Shows the rows of a wrapped model in sorted order through indexes, which maps each shown row to
 * a model row, so the model itself is never reordered. The header mouse listener calls
 * sortByColumn, which insertion-sorts indexes using compare and then fires a change of the whole
 * table. A model event, or a row count that no longer matches indexes, resets the map to the
 * model's own order. A sort therefore lasts only until the data changes.
 */
package selbeto.gui;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Shows the rows of its model in sorted order, without changing the model. indexes[i] is the
 * row of the model shown as row i. A click on a column header sorts by that column, ascending;
 * a shift-click sorts descending. Any change of the model (also one that no event tells of, as
 * when the set is changed elsewhere) shows the rows in the model's order again.
 */
public class TableSorter extends TableMap {
    /**
     * Shown row i reads model row indexes[i]; after a reset the map is the identity, e.g. {0, 1,
     * 2} for three rows.
     */
    private int[] indexes = new int[0];
    /**
     * compare reads this field and ascending rather than taking them as parameters, so
     * sortByColumn sets both before its loop starts.
     */
    private int sortColumn;
    private boolean ascending = true;

    public TableSorter(TableModel model) {
        setModel(model);
    }

    public void setModel(TableModel model) {
        super.setModel(model);
        reallocateIndexes();
    }

    /**
     * @param viewRow a row as the table shows it
     * @return the row of the model shown there
     */
    public int indexOfRow(int viewRow) {
        // Checking first means rows added or removed without an event yield a fresh identity map
        // instead of a stale or out-of-range entry.
        checkModel();
        return indexes[viewRow];
    }

    /**
     * Passes a change of the model on; null stands for "anything may have changed", the rows
     * as well as the columns.
     */
    public void tableChanged(TableModelEvent e) {
        // The map is rebuilt before the event goes out, so listeners that read rows in response
        // already see the new row count; any current sort is dropped.
        reallocateIndexes();
        // An event for HEADER_ROW tells a JTable that the structure may have changed, so it
        // rebuilds its columns as well as its rows.
        if (e == null) e = new TableModelEvent(this, TableModelEvent.HEADER_ROW);
        super.tableChanged(e);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        checkModel();
        return model.getValueAt(indexes[rowIndex], columnIndex);
    }

    public int getRowCount() {
        checkModel();
        return indexes.length;
    }

    private void sortByColumn(int column, boolean ascending) {
        this.sortColumn = column;
        this.ascending = ascending;
        checkModel();
        // insertion sort keeps rows with equal values in their order
        for (int i = 1; i < indexes.length; i++) {
            int row = indexes[i];
            int j = i;
            // The strict > leaves equal values in their current order, and the sort starts from
            // the current indexes. Example: indexes [2,0,1] holding the values 5, 3, 5. Row 0
            // moves to the front, giving [0,2,1], and rows 2 and 1 keep their order because
            // compare returns 0 for them.
            while (j > 0 && compare(indexes[j - 1], row) > 0) {
                indexes[j] = indexes[j - 1];
                j--;
            }
            indexes[j] = row;
        }
        // An event with no row range tells listeners that every row may have changed.
        fireTableChanged(new TableModelEvent(this));
    }

    /**
     * Makes a click on a column header of the table sort the table by that column.
     */
    public void addMouseListenerToHeaderInTable(JTable table) {
        final TableSorter sorter = this;
        final JTable tableView = table;
        tableView.setColumnSelectionAllowed(false);
        MouseAdapter listMouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = tableView.getColumnModel();
                // The result is -1 for a click to the right of the last column.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                if (viewColumn == -1) return;
                // This converts the position of a possibly dragged view column back to the model
                // column, which is the column compare reads.
                int column = tableView.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 1 && column != -1) {
                    int shiftPressed = e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK;
                    sorter.sortByColumn(column, shiftPressed == 0);
                }
            }
        };
        JTableHeader th = tableView.getTableHeader();
        th.addMouseListener(listMouseListener);
    }

    /**
     * Compares two rows of the model in the sort column; empty cells come first, NaN after every
     * number.
     */
    private int compare(int row1, int row2) {
        Object o1 = model.getValueAt(row1, sortColumn);
        Object o2 = model.getValueAt(row2, sortColumn);
        int result;
        if (o1 == null && o2 == null) result = 0;
        else if (o1 == null) result = -1;
        else if (o2 == null) result = 1;
        else if (o1 instanceof Comparable && o1.getClass() == o2.getClass()) result = ((Comparable) o1).compareTo(o2);
        else result = o1.toString().compareTo(o2.toString());
        return ascending ? result : -result;
    }

    private void reallocateIndexes() {
        int rowCount = model.getRowCount();
        indexes = new int[rowCount];
        for (int row = 0; row < rowCount; row++) {
            indexes[row] = row;
        }
    }

    /**
     * A mismatch resets the map to identity order, which drops any sort in effect.
     */
    private void checkModel() {
        if (indexes.length != model.getRowCount()) {
            reallocateIndexes();
        }
    }
}
