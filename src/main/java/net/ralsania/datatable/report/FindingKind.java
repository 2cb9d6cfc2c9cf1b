package net.ralsania.datatable.report;

/**
 * The kind of a finding.
 */
public enum FindingKind {
    RULE_VIOLATION
}
