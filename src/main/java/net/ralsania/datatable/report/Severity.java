package net.ralsania.datatable.report;

/**
 * The severity of a finding.
 */
public enum Severity {
    WARNING
}
