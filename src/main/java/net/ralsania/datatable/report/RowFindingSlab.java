package net.ralsania.datatable.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.jspecify.annotations.Nullable;

/**
 * The rows of one finding: for each row its index in the dataset and one value per column,
 * stored row after row in one array.
 */
@EqualsAndHashCode
@ToString
public final class RowFindingSlab {

    /** A slab with no rows and no columns. */
    public static final RowFindingSlab EMPTY = new RowFindingSlab(new int[0], new String[0], 0);

    private final int[] rowIndices;
    private final @Nullable String[] values;
    @Getter
    private final int columnCount;

    /**
     * @param aRowIndices  the 0-based dataset row of each slab row
     * @param aValues      {@code aColumnCount} values per row, row after row
     * @param aColumnCount the number of columns
     */
    public RowFindingSlab(int[] aRowIndices, @Nullable String[] aValues, int aColumnCount) {
        this.rowIndices = aRowIndices;
        this.values = aValues;
        this.columnCount = aColumnCount;
    }

    /** Returns a builder for a slab of {@code aColumnCount} columns. */
    public static Builder builder(int aColumnCount) {
        return new Builder(aColumnCount);
    }

    public int getRowCount() {
        return rowIndices.length;
    }

    /** Returns the 0-based dataset row of slab row {@code aRow}. */
    public int getRowIndex(int aRow) {
        return rowIndices[aRow];
    }

    /** Returns the value of slab row {@code aRow} in column {@code aColumn}. */
    public @Nullable String getValue(int aRow, int aColumn) {
        return values[aRow * columnCount + aColumn];
    }

    /** Collects rows, in the order they are added, into a {@link RowFindingSlab}. */
    public static final class Builder {
        private final int columnCount;
        private final List<Integer> rowIndices = new ArrayList<>();
        private final List<@Nullable String> values = new ArrayList<>();

        private Builder(int aColumnCount) {
            this.columnCount = aColumnCount;
        }

        /** Appends a row; {@code aValues} holds one value per column. */
        public Builder addRow(int aRowIndex, @Nullable String[] aValues) {
            rowIndices.add(aRowIndex);
            values.addAll(Arrays.asList(aValues));
            return this;
        }

        public RowFindingSlab build() {
            return new RowFindingSlab(rowIndices.stream().mapToInt(Integer::intValue).toArray(),
                    values.toArray(new String[0]), columnCount);
        }
    }
}
