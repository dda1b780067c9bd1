/*
 * Forwards every table-model query to a wrapped TableModel and passes that model's change events
 * on as its own, so a JTable listens to this object while subclasses change what it reports.
 * setModel must run before any cell, column name or column class is asked for; only the row and
 * column counts allow a missing model, and they report 0.
 */
package selbeto.gui;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model that stands between a table and the model holding the data. It answers every
 * question from that model and passes its changes on to its own listeners; subclasses change
 * what is passed on (TableSorter changes the order of the rows).
 */
public class TableMap extends AbstractTableModel implements TableModelListener {
    protected TableModel model;

    public TableModel getModel() {
        return model;
    }

    public void setModel(TableModel model) {
        this.model = model;
        // Registering here is what makes tableChanged run whenever the wrapped model fires an
        // event.
        model.addTableModelListener(this);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return model.getValueAt(rowIndex, columnIndex);
    }

    public int getRowCount() {
        return (model == null) ? 0 : model.getRowCount();
    }

    public int getColumnCount() {
        return (model == null) ? 0 : model.getColumnCount();
    }

    public String getColumnName(int columnIndex) {
        return model.getColumnName(columnIndex);
    }

    public Class getColumnClass(int columnIndex) {
        return model.getColumnClass(columnIndex);
    }

    public void tableChanged(TableModelEvent e) {
        fireTableChanged(e);
    }
}
