package net.ralsania.datatable.report;

import java.util.List;

import lombok.Builder;
import lombok.Value;

/**
 * Where a finding points: its dataset and the columns it names.
 */
@Value
@Builder(toBuilder = true)
public class ValidationFindingLocation {
    String dataset;
    List<String> variableNames;
}
