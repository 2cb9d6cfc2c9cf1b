package net.ralsania.datatable.report;

import java.util.List;

import lombok.Builder;
import lombok.Value;

/**
 * A validation report: one member per validated file.
 */
@Value
@Builder(toBuilder = true)
public class ValidationReport {
    List<ValidationReportMember> members;
}
