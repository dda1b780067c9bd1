/*
 * Supplies the columns of a training or test set table: the name, one column per identifier type,
 * and the disease probability. getValueAt finds a column by its shown name, not by its position,
 * so hiding columns in GeneralTableModel does not shift the values.
 */
package selbeto.gui;

import selbeto.BioEntity;

/**
 * The table of a training or test set: the name, the identifiers and the disease probability
 * of each BioEntity.
 */
public class EntityTableModel extends GeneralTableModel {
    /** The column names and the identifier types they show. */
    private static final String[] COLUMNS = {"Ensembl", "Entrez Gene", "HUGO", "RefSeq", "SwissProt", "UniGene"};
    /**
     * Parallel to COLUMNS: the identifier type at an index is the one fetched for the column name
     * at the same index.
     */
    private static final String[] ID_TYPES = {"ensembl", "entrezgene", "hugo", "refseq", "swissprot", "unigene"};

    public void init() {
        addColumnName("Name");
        for (int i = 0; i < COLUMNS.length; i++) {
            addColumnName(COLUMNS[i]);
        }
        addColumnName("Disease Prob.");
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        BioEntity be = getBioEntitySet().get(rowIndex);
        // A removed row holds null until the set is trimmed, and it shows as an empty cell.
        if (be == null) return null;
        String colName = getColumnName(columnIndex);
        if (colName.equals("Name")) return be.getName();
        // Wrapped as a Double, so getColumnClass reports Double for this column.
        if (colName.equals("Disease Prob.")) return new Double(be.getDiseaseProb());
        for (int i = 0; i < COLUMNS.length; i++) {
            if (colName.equals(COLUMNS[i])) return be.getId(ID_TYPES[i]);
        }
        return null;
    }
}
