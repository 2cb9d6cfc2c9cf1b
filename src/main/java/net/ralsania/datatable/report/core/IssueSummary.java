/*
 * Immutable row pairing a dataset and core id with a message and issue count; Jackson fills it
 * through the Lombok builder.
 */
package net.ralsania.datatable.report.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

import net.ralsania.datatable.report.core.json.InterningStringDeserializer;

@Value
@Builder(toBuilder = true)
@Jacksonized
public class IssueSummary {
  @JsonProperty("dataset")
  @JsonDeserialize(using = InterningStringDeserializer.class)
  String dataset;

  @JsonProperty("core_id")
  @JsonDeserialize(using = InterningStringDeserializer.class)
  String coreId;

  @JsonProperty("message")
  @JsonDeserialize(using = InterningStringDeserializer.class)
  String message;

  /**
   * Boxed, so an absent or null "issues" key yields null, not zero.
   */
  @JsonProperty("issues")
  Integer issues;
}
