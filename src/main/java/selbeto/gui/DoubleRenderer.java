/*
 * Renders Double table cells right-aligned, picking a plain or a scientific format by magnitude.
 * Any other value is drawn as the default renderer draws it.
 */
package selbeto.gui;

import java.text.DecimalFormat;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws Double cells right-aligned with four significant digits, very small or large values
 * (p-values) in scientific notation.
 */
public class DoubleRenderer extends DefaultTableCellRenderer {
    private DecimalFormat plain = new DecimalFormat("0.####");
    private DecimalFormat scientific = new DecimalFormat("0.###E0");

    public DoubleRenderer() {
        setHorizontalAlignment(RIGHT);
    }

    protected void setValue(Object value) {
        if (!(value instanceof Double)) {
            super.setValue(value);
            return;
        }
        double d = ((Double) value).doubleValue();
        // NaN and infinities show as Java prints them. Zero stays plain. Magnitudes below 0.001,
        // or of a million and up, go scientific: 0.00025 shows as "2.5E-4", while 3.14159 shows as
        // "3.1416".
        if (Double.isNaN(d) || Double.isInfinite(d)) setText(value.toString());
        else if (d != 0 && (Math.abs(d) < 0.001 || Math.abs(d) >= 1e6)) setText(scientific.format(d));
        else setText(plain.format(d));
    }
}
