/*
 * Immutable per-rule report entry read from JSON: Jackson builds it through the Lombok builder,
 * every field is a string passed through InterningStringDeserializer, and toBuilder gives modified
 * copies.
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
public class RuleReport {
  @JsonProperty("core_id")
  @JsonDeserialize(using = InterningStringDeserializer.class)
  String coreId;

  @JsonProperty("version")
  @JsonDeserialize(using = InterningStringDeserializer.class)
  String version;

  /**
   * Each rule id key is optional; a key missing from the JSON leaves its field null, since the
   * builder sets no defaults.
   */
  @JsonProperty("cdisc_rule_id")
  @JsonDeserialize(using = InterningStringDeserializer.class)
  String cdiscRuleId;

  @JsonProperty("fda_rule_id")
  @JsonDeserialize(using = InterningStringDeserializer.class)
  String fdaRuleId;

  @JsonProperty("message")
  @JsonDeserialize(using = InterningStringDeserializer.class)
  String message;

  @JsonProperty("status")
  @JsonDeserialize(using = InterningStringDeserializer.class)
  String status;
}
