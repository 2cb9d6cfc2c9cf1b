package net.ralsania.datatable.report;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Derives the columns a finding points at.
 */
public final class FindingLocations {

    private FindingLocations() {
    }

    /**
     * Returns the columns a finding points at: none for {@link FindingScope#DATASET}; where
     * variables are name markers, the values at their positions; otherwise the variables.
     *
     * @param aScope       the finding's scope
     * @param aVariables   the variables the finding reports
     * @param aValues      the values at the same positions
     * @param aNameMarkers variable names whose values name columns, e.g. {@code variable_name}
     * @return the column names
     */
    public static List<String> columnsFor(FindingScope aScope, List<String> aVariables,
            List<String> aValues, Set<String> aNameMarkers) {
        if (aScope == FindingScope.DATASET) {
            return List.of();
        }
        if (aVariables.stream().noneMatch(aNameMarkers::contains)) {
            return List.copyOf(aVariables);
        }
        List<String> columns = new ArrayList<>();
        for (int i = 0; i < aVariables.size() && i < aValues.size(); i++) {
            if (aNameMarkers.contains(aVariables.get(i)) && aValues.get(i) != null) {
                columns.add(aValues.get(i));
            }
        }
        return List.copyOf(columns);
    }
}
