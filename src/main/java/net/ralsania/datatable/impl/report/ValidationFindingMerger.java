package net.ralsania.datatable.impl.report;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.ralsania.datatable.report.RowFindingSlab;
import net.ralsania.datatable.report.ValidationFinding;

import org.jspecify.annotations.Nullable;

/**
 * Merges findings that differ only in their rows.
 */
public final class ValidationFindingMerger {

    private ValidationFindingMerger() {
    }

    /**
     * Returns the findings with those that agree in everything but their rows merged into one,
     * whose slab holds all their rows in input order. Findings keep the order of their first
     * appearance.
     */
    public static List<ValidationFinding> merge(List<ValidationFinding> aFindings) {
        Map<ValidationFinding, List<ValidationFinding>> groups = new LinkedHashMap<>();
        for (ValidationFinding finding : aFindings) {
            groups.computeIfAbsent(finding.toBuilder().rows(null).build(), k -> new ArrayList<>())
                    .add(finding);
        }
        List<ValidationFinding> merged = new ArrayList<>(groups.size());
        for (List<ValidationFinding> group : groups.values()) {
            ValidationFinding first = group.get(0);
            if (group.size() == 1) {
                merged.add(first);
                continue;
            }
            int columnCount = first.getRows().getColumnCount();
            RowFindingSlab.Builder slab = RowFindingSlab.builder(columnCount);
            for (ValidationFinding finding : group) {
                RowFindingSlab rows = finding.getRows();
                for (int r = 0; r < rows.getRowCount(); r++) {
                    @Nullable String[] values = new @Nullable String[columnCount];
                    for (int c = 0; c < columnCount; c++) {
                        values[c] = rows.getValue(r, c);
                    }
                    slab.addRow(rows.getRowIndex(r), values);
                }
            }
            merged.add(first.toBuilder().rows(slab.build()).build());
        }
        return merged;
    }
}
