/*
 * Draws row header cells with the table's colors and font, centered, with the border of a table
 * header cell.
 */
package selbeto.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Draws the cells of the row header like the cells of a table header.
 */
public class RowHeaderRenderer extends JLabel implements TableCellRenderer {

    public RowHeaderRenderer() {
        // Opaque, so the background set for each cell is actually painted; a JLabel is transparent
        // unless told otherwise.
        setOpaque(true);
        setHorizontalAlignment(CENTER);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // Colors and font are taken from the table on every call. Selection and focus are ignored,
        // so header cells are never highlighted.
        setForeground(table.getForeground());
        setBackground(table.getBackground());
        setFont(table.getFont());
        setText((value == null) ? "" : value.toString());
        return this;
    }
}
