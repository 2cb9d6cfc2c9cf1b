package net.ralsania.datatable.report.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import net.ralsania.datatable.report.core.json.InterningStringDeserializer;
import net.ralsania.datatable.report.core.json.ScalarOrStringListDeserializer;

/**
 * Detailed information about a specific validation error.
 */
@Getter
@Builder(toBuilder = true)
@EqualsAndHashCode
@ToString
@JsonDeserialize(builder = IssueDetail.IssueDetailBuilder.class)
public final class IssueDetail {

    /**
     * Interned through the cache the parser attaches, so repeated values share one String instance
     * across the whole report.
     */
    @JsonProperty("core_id")
    @JsonDeserialize(using = InterningStringDeserializer.class)
    private final String coreId;

    @JsonProperty("message")
    @JsonDeserialize(using = InterningStringDeserializer.class)
    private final String message;

    @JsonProperty("executability")
    @JsonDeserialize(using = InterningStringDeserializer.class)
    private final String executability;

    @JsonProperty("dataset")
    @JsonDeserialize(using = InterningStringDeserializer.class)
    private final String dataset;

    @JsonProperty("USUBJID")
    @JsonDeserialize(using = InterningStringDeserializer.class)
    private final String usubjid;

    /**
     * Boxed so an absent row stays null rather than becoming 0.
     */
    @JsonProperty("row")
    private final Integer row;

    @JsonProperty("SEQ")
    @JsonDeserialize(using = InterningStringDeserializer.class)
    private final String seq;

    /**
     * Bound through ScalarOrStringListDeserializer instead of Jackson's default list handling.
     */
    @JsonProperty("variables")
    @JsonDeserialize(using = ScalarOrStringListDeserializer.class)
    private final List<String> variables;

    @JsonProperty("values")
    @JsonDeserialize(using = ScalarOrStringListDeserializer.class)
    private final List<String> values;

    /**
     * Returns the zero-indexed row reference from the {@code row} value.
     * <p>The JSON records the erroneous row number one-indexed.</p>
     *
     * @return the zero-indexed row reference, or {@code -1} if no row is set
     */
    @JsonIgnore
    public int getRowIndex() {
        // Example: row 1 gives 0 and row 5 gives 4. A row of 0 also gives -1, the same as a
        // missing row.
        return row != null ? row - 1 : -1;
    }

    /**
     * Same prefix rule as the report builder: Lombok setters carry no "with" prefix.
     */
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class IssueDetailBuilder {
        // Lombok generates the fluent setters and build() method.
    }
}
