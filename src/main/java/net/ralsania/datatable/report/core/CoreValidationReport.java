package net.ralsania.datatable.report.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.jspecify.annotations.Nullable;

/**
 * Represents the top-level structure of a CORE Validation Report JSON v2 document.
 *
 * <p>This immutable class maps directly to the JSON structure
 * of CORE Report v2 files, including all major sections:</p>
 * <ul>
 *   <li>{@code conformanceDetails}: {@code Conformance_Details}</li>
 *   <li>{@code datasetDetails}: {@code Dataset_Details}</li>
 *   <li>{@code issueSummary}: {@code Issue_Summary}</li>
 *   <li>{@code issueDetails}: {@code Issue_Details}</li>
 *   <li>{@code rulesReport}: {@code Rules_Report}</li>
 * </ul>
 */
@Getter
@Builder(toBuilder = true)
@EqualsAndHashCode
@ToString
@JsonDeserialize(builder = CoreValidationReport.CoreValidationReportBuilder.class)
public final class CoreValidationReport {

    /**
     * These underscore names are used for both reading and writing, so toJson emits the same
     * section names the parser accepts.
     */
    @JsonProperty("Conformance_Details")
    private final @Nullable ConformanceDetails conformanceDetails;

    @JsonProperty("Dataset_Details")
    private final @Nullable List<DatasetDetail> datasetDetails;

    @JsonProperty("Issue_Summary")
    private final @Nullable List<IssueSummary> issueSummary;

    @JsonProperty("Issue_Details")
    private final @Nullable List<IssueDetail> issueDetails;

    @JsonProperty("Rules_Report")
    private final @Nullable List<RuleReport> rulesReport;

    /**
     * Jackson expects builder methods prefixed with "with" by default. Lombok names them after the
     * fields, so the prefix is cleared.
     */
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class CoreValidationReportBuilder {
        // Lombok generates the fluent setters and build() method.
    }
}
