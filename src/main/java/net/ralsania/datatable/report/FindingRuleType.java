package net.ralsania.datatable.report;

/**
 * CDISC CORE rule types, named in upper snake case as in the bundled rule-type index.
 */
public enum FindingRuleType {
    RECORD_DATA,
    DATASET_METADATA_CHECK,
    VARIABLE_METADATA_CHECK,
    DOMAIN_PRESENCE_CHECK,
    VALUE_LEVEL_METADATA_CHECK_AGAINST_DEFINE_XML,
    DEFINE_ITEM_METADATA_CHECK
}
