package net.ralsania.datatable.report;

import java.util.List;

import lombok.Builder;
import lombok.Value;

/**
 * The findings of one validated file.
 */
@Value
@Builder(toBuilder = true)
public class ValidationReportMember {
    String fileName;
    String domain;
    List<ValidationFinding> findings;
}
