package net.ralsania.datatable.report.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Pins the toolchain versions and run-configuration limits used by the CORE engine when generating the
 * report.
 *
 * <p>The {@code Standard} and {@code Version} fields identify the standard the report was validated
 * against.
 */
@Builder(toBuilder = true)
@AllArgsConstructor
@Getter
@EqualsAndHashCode
@ToString
@JsonDeserialize(builder = ConformanceDetails.ConformanceDetailsBuilder.class)
public final class ConformanceDetails {

    /** Timestamp the report was generated at. */
    @JsonProperty("Report_Generation")
    private final String reportGeneration;

    /** Validation duration. */
    @JsonProperty("Total_Runtime")
    private final String totalRuntime;

    /** CORE engine version that produced the report. */
    @JsonProperty("CORE_Engine_Version")
    private final String coreEngineVersion;

    /** Issue limit per rule. */
    @JsonProperty("Issue_Limit_Per_Rule")
    private final String issueLimitPerRule;

    /** Issue limit per dataset. */
    @JsonProperty("Issue_Limit_Per_Dataset")
    private final String issueLimitPerDataset;

    /** Issue limit per sheet. */
    @JsonProperty("Issue_Limit_Per_Sheet")
    private final String issueLimitPerSheet;

    /** Conformance standard the dataset is checked against (e.g. {@code "SDTM IG"}, {@code "ADaM"}). */
    @JsonProperty("Standard")
    private final String standard;

    /** Standard version, multi-part allowed (e.g. {@code "3.4"}, {@code "1.2"}). */
    @JsonProperty("Version")
    private final String version;

    /** CT (controlled terminology) version used for the run. */
    @JsonProperty("CT_Version")
    private final String ctVersion;

    /** Define-XML version. */
    @JsonProperty("Define_XML_Version")
    private final String defineXmlVersion;

    /**
     * The empty prefix lets Jackson treat the Lombok-generated builder methods, named after the
     * fields, as setters, with build() creating the instance. This is what allows deserialising
     * into the final fields. Every field is a String, so timestamps, runtimes and issue limits
     * stay as the report text without conversion.
     */
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class ConformanceDetailsBuilder {
    }
}
