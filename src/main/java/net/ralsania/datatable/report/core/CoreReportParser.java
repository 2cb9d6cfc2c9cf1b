/*
 * Reads CORE validation reports from JSON and writes them back, sharing one Jackson mapper across
 * every overload; each parse overload converts its source into a CoreValidationReport, and the URI
 * overload opens a stream and hands it to the InputStream overload.
 */
package net.ralsania.datatable.report.core;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Path;

public class CoreReportParser {

    private final ObjectMapper objectMapper;

    public CoreReportParser() {
        this.objectMapper = new ObjectMapper();
        // Unknown JSON properties are skipped rather than raising an error, so report fields
        // without a matching Java property do not abort parsing.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public CoreValidationReport parse(final File file) throws IOException {
        return objectMapper.readValue(file, CoreValidationReport.class);
    }

    public CoreValidationReport parse(final URI aUri) throws IOException {
        // Try-with-resources closes the URL stream here, whether the read succeeds or throws.
        try (InputStream in = aUri.toURL().openStream()) {
            return parse(in);
        }
    }

    public CoreValidationReport parse(final Path path) throws IOException {
        return objectMapper.readValue(path.toFile(), CoreValidationReport.class);
    }

    public CoreValidationReport parseString(final String json) throws IOException {
        return objectMapper.readValue(json, CoreValidationReport.class);
    }

    public CoreValidationReport parse(final InputStream inputStream) throws IOException {
        return objectMapper.readValue(inputStream, CoreValidationReport.class);
    }

    /**
     * Both writers use the default pretty printer, so the string and file output share the same
     * indented layout.
     */
    public String toJson(final CoreValidationReport report) throws IOException {
        return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(report);
    }

    public void writeToFile(final CoreValidationReport report, final File file) throws IOException {
        objectMapper.writerWithDefaultPrettyPrinter().writeValue(file, report);
    }
}
