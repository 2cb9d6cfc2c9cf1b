/*
 * Maps one Dataset_Details entry of a CORE JSON report, which Jackson builds through the Lombok
 * builder. The four text fields are read with InterningStringDeserializer. sizeKb and length are
 * boxed numbers that stay null when their key is absent.
 */
package net.ralsania.datatable.report.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

import net.ralsania.datatable.report.core.json.InterningStringDeserializer;

/**
 * One entry of {@code Dataset_Details}: a validated dataset file.
 */
@Value
@Builder(toBuilder = true)
@Jacksonized
public class DatasetDetail {
  @JsonProperty("filename")
  @JsonDeserialize(using = InterningStringDeserializer.class)
  String filename;

  @JsonProperty("label")
  @JsonDeserialize(using = InterningStringDeserializer.class)
  String label;

  @JsonProperty("path")
  @JsonDeserialize(using = InterningStringDeserializer.class)
  String path;

  @JsonProperty("modification_date")
  @JsonDeserialize(using = InterningStringDeserializer.class)
  String modificationDate;

  @JsonProperty("size_kb")
  Double sizeKb;

  @JsonProperty("length")
  Integer length;
}
