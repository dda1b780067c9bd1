/*
 * A one-column model of row numbers for a table's row header, as long as the wrapped model and
 * with empty header text.
 */
package selbeto.gui;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * The one column of row numbers (1, 2, ...) shown left of a table, as long as the table's model.
 */
public class RowHeaderModel extends AbstractTableModel {
    private TableModel model;

    public RowHeaderModel(TableModel model) {
        this.model = model;
    }

    public int getRowCount() {
        // The wrapped model is asked on every call, so the header grows and shrinks with the
        // table. A value depends only on its row index, so row 0 shows 1.
        return model.getRowCount();
    }

    public int getColumnCount() {
        return 1;
    }

    public String getColumnName(int column) {
        return "";
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return new Integer(rowIndex + 1);
    }
}
