package net.ralsania.datatable.report;

import java.util.List;

import lombok.Builder;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * One finding of a validation report; {@code rows} holds one value per name of
 * {@code variableNames} for each row it concerns.
 */
@Value
@Builder(toBuilder = true)
public class ValidationFinding {
    String source;
    @Nullable String ruleId;
    FindingKind kind;
    Severity severity;
    @Nullable String executability;
    @Nullable FindingRuleType ruleType;
    FindingScope scope;
    @Nullable String message;
    List<String> variableNames;
    ValidationFindingLocation location;
    RowFindingSlab rows;
}
