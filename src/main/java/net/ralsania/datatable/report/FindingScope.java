package net.ralsania.datatable.report;

/**
 * What a finding points at: a record, a variable or a whole dataset.
 */
public enum FindingScope {
    RECORD, VARIABLE, DATASET
}
