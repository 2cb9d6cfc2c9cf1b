package net.ralsania.datatable.report.core;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.ralsania.datatable.report.core.json.InterningStringDeserializer;

import org.jspecify.annotations.Nullable;

/**
 * Parser for CORE Report JSON v2 files.
 *
 * <p>This parser handles the following top-level sections:
 * <ul>
 *   <li>{@code Conformance_Details}</li>
 *   <li>{@code Dataset_Details}</li>
 *   <li>{@code Issue_Summary}</li>
 *   <li>{@code Issue_Details}</li>
 *   <li>{@code Rules_Report}</li>
 * </ul>
 * Unknown top-level sections and unknown properties are ignored.
 */
public class CoreReportParser2 {

    /**
     * Configured once in the constructor and reused for every parse and write.
     */
    private final ObjectMapper objectMapper;
    private final JsonFactory jsonFactory;

    /**
     * Creates a new CoreReportParser2.
     */
    public CoreReportParser2() {
        this.objectMapper = new ObjectMapper();
        // Sections are bound leniently, so extra properties inside a section are skipped instead
        // of failing the whole report.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Parsers come from the mapper's own factory, so token streams and object readers share
        // one configuration.
        this.jsonFactory = objectMapper.getFactory();
    }

    /**
     * Parses a CORE Report from a file.
     *
     * @param aFile the JSON file to parse
     * @return the parsed report
     * @throws IOException if an I/O error occurs
     */
    public CoreValidationReport parse(File aFile) throws IOException {
        // This closes the stream it opens. Closing the Jackson parser further down also closes it
        // by default, which is harmless here.
        try (var in = Files.newInputStream(aFile.toPath())) {
            return parse(in);
        }
    }

    /**
     * Parses a CORE Report from a URI.
     * <p>
     * The data is streamed from the URI instead of being loaded at once.
     *
     * @param aUri a {@link URI}.
     * @return the parsed report
     * @throws IOException if an I/O error occurs
     */
    public CoreValidationReport parse(URI aUri) throws IOException {
        // Throws IllegalArgumentException for a relative URI.
        try (var in = aUri.toURL().openStream()) {
            return parse(in);
        }
    }

    /**
     * Parses a CORE Report from a {@link Path}.
     *
     * @param aPath a {@link Path}.
     * @return the parsed report
     * @throws IOException if an I/O error occurs
     */
    public CoreValidationReport parse(Path aPath) throws IOException {
        try (var in = Files.newInputStream(aPath)) {
            return parse(in);
        }
    }

    /**
     * Parses a CORE Report from a JSON string.
     *
     * @param aJson the JSON content
     * @return the parsed report
     * @throws IOException if an I/O error occurs
     */
    public CoreValidationReport parseString(String aJson) throws IOException {
        // Always buffers every issue detail into the returned report.
        try (var parser = jsonFactory.createParser(aJson)) {
            return parse(parser, null);
        }
    }

    /**
     * Parses a CORE Report from an input stream.
     *
     * @param aInputStream the input stream containing JSON
     * @return the parsed report
     * @throws IOException if an I/O error occurs
     */
    public CoreValidationReport parse(InputStream aInputStream) throws IOException {
        // A null handler means every Issue_Details entry is kept in the returned report.
        return parse(aInputStream, null);
    }

    /**
     * Parses a CORE Report from a URI, streaming each entry of {@code Issue_Details} to {@code aHandler}.
     * <p>
     * The {@code Issue_Details} array is parsed token-by-token and each {@link IssueDetail} instance is handed to
     * the handler instead of being retained. The other sections ({@code Conformance_Details}, {@code Dataset_Details},
     * {@code Issue_Summary}, {@code Rules_Report}) are still materialised onto the returned {@link CoreValidationReport}.
     * </p>
     *
     * @param aUri     the report location
     * @param aHandler consumer invoked once per issue detail entry
     * @return the parsed report; {@link CoreValidationReport#getIssueDetails()} is an empty list because every entry
     * was streamed to the handler
     * @throws IOException if an I/O error occurs
     */
    public CoreValidationReport parse(URI aUri, Consumer<IssueDetail> aHandler) throws IOException {
        try (var in = aUri.toURL().openStream()) {
            return parse(in, aHandler);
        }
    }

    /**
     * Streaming variant of {@link #parse(InputStream)}: each {@link IssueDetail} is delivered to {@code aHandler}
     * and not retained in the returned report.
     *
     * @param aInputStream the input stream containing JSON
     * @param aHandler     consumer invoked once per issue detail entry; may be {@code null} to buffer all issues in
     *                     the returned report (equivalent to {@link #parse(InputStream)})
     * @return the parsed report
     * @throws IOException if an I/O error occurs
     */
    public CoreValidationReport parse(InputStream aInputStream, @Nullable Consumer<IssueDetail> aHandler)
            throws IOException {
        try (var parser = jsonFactory.createParser(aInputStream)) {
            return parse(parser, aHandler);
        }
    }

    /**
     * Converts a CoreValidationReport to a JSON string.
     *
     * @param aReport the report to serialize
     * @return the JSON string
     * @throws IOException if an I/O error occurs
     */
    public String toJson(CoreValidationReport aReport) throws IOException {
        // Output uses the JSON names of the @JsonProperty annotations, so a parsed report writes
        // back with the same section names.
        return objectMapper.writerWithDefaultPrettyPrinter()
                .writeValueAsString(aReport);
    }

    /**
     * Writes a CoreValidationReport to a file.
     *
     * @param aReport the report to serialize
     * @param aFile   the destination file
     * @throws IOException if an I/O error occurs
     */
    public void writeToFile(CoreValidationReport aReport, File aFile) throws IOException {
        objectMapper.writerWithDefaultPrettyPrinter()
                .writeValue(aFile, aReport);
    }

    /**
     * Streams the document with {@code aParser} and materialises the report sections.
     * <p>
     * When {@code aHandler} is non-{@code null}, each {@link IssueDetail} entry is handed to the handler and discarded;
     * otherwise all entries are buffered into the returned report's {@code Issue_Details} list.
     * </p>
     *
     * @param aParser  the token stream parser offering the JSON document
     * @param aHandler consumer invoked once per issue detail entry, or {@code null} to buffer them in the returned report
     * @return the parsed report
     * @throws IOException if an I/O error occurs or the document violates the expected top-level schema
     */
    private CoreValidationReport parse(JsonParser aParser, @Nullable Consumer<IssueDetail> aHandler) throws IOException {
        // One intern map shared by all sections, so equal string values are deduplicated across the whole report.
        var internCache = new HashMap<String, String>();

        // Empty input also lands here, with the current token reported as null.
        if (aParser.nextToken() != JsonToken.START_OBJECT) {
            throw new IOException("expected JSON object at root, got " + aParser.currentToken());
        }

        ConformanceDetails conformanceDetails = null;
        List<DatasetDetail> datasetDetails = null;
        List<IssueSummary> issueSummary = null;
        // Issue_Details is never null in the result. It is an empty list when the section is
        // absent, null, or streamed to a handler. The other sections stay null when absent.
        var issueDetails = aHandler == null ? new ArrayList<IssueDetail>() : new ArrayList<IssueDetail>(0);
        List<RuleReport> rulesReport = null;

        while (aParser.nextToken() != JsonToken.END_OBJECT) {
            var fieldName = aParser.currentName();
            // Every reader below expects the parser to sit on the first token of the section's
            // value.
            aParser.nextToken(); // advance to the field's value

            if (fieldName == null) {
                continue;
            }

            switch (fieldName) {
                // If a section key appears twice, the later value replaces the earlier one.
                // Issue_Details is the exception: both arrays are appended or streamed.
                case "Conformance_Details" -> conformanceDetails = readSingle(aParser, internCache, ConformanceDetails.class);
                case "Dataset_Details" -> datasetDetails = readList(aParser, internCache, DatasetDetail.class);
                case "Issue_Summary" -> issueSummary = readList(aParser, internCache, IssueSummary.class);
                case "Issue_Details" -> readIssueDetailsArray(aParser, internCache, aHandler, issueDetails);
                case "Rules_Report" -> rulesReport = readList(aParser, internCache, RuleReport.class);
                // This skips a whole object or array; on a scalar value it does nothing.
                default -> aParser.skipChildren();
            }
        }

        // Sections that were absent or explicitly null stay null here.
        return CoreValidationReport.builder()
                .conformanceDetails(conformanceDetails)
                .datasetDetails(datasetDetails)
                .issueSummary(issueSummary)
                .issueDetails(issueDetails)
                .rulesReport(rulesReport)
                .build();
    }

    /**
     * Reads the {@code Issue_Details} array element by element and delivers each {@link IssueDetail} to
     * {@code aHandler} (or appends it to {@code aSink} if no handler is configured).
     *
     * @param aParser     parser positioned on the first token of {@code Issue_Details} value
     * @param aInternCache dedup map shared across sections
     * @param aHandler    optional handler; when {@code null} entries are appended to {@code aSink}
     * @param aSink       destination list used when no handler is configured
     * @throws IOException if the value is neither {@link JsonToken#VALUE_NULL} nor an array, or JSON parsing fails
     */
    private void readIssueDetailsArray(JsonParser aParser, Map<String, String> aInternCache,
                                       @Nullable Consumer<IssueDetail> aHandler, List<IssueDetail> aSink)
            throws IOException {
        // A null value leaves the sink untouched.
        if (aParser.currentToken() == JsonToken.VALUE_NULL) {
            return;
        }
        if (aParser.currentToken() != JsonToken.START_ARRAY) {
            throw new IOException("expected array for Issue_Details, got " + aParser.currentToken());
        }

        // One reader is built per array and reused for every element.
        var reader = readerFor(IssueDetail.class, aInternCache);
        // Each readValue consumes exactly one element and leaves the parser on that element's last
        // token. nextToken then reaches the next element or END_ARRAY.
        while (aParser.nextToken() != JsonToken.END_ARRAY) {
            IssueDetail issue = reader.readValue(aParser);
            if (aHandler != null) {
                // An exception from the handler is not caught; it aborts the parse, and the stream
                // is still closed by the caller's try-with-resources.
                aHandler.accept(issue);
            } else {
                aSink.add(issue);
            }
        }
    }

    /**
     * Reads a single value (object) at the parser's current position.
     *
     * @return the deserialized value, or {@code null} if the value is {@link JsonToken#VALUE_NULL}
     */
    private <T> @Nullable T readSingle(JsonParser aParser, Map<String, String> aInternCache, Class<T> aType)
            throws IOException {
        // Any non-null token goes straight to the reader, which decides whether it can bind it.
        if (aParser.currentToken() == JsonToken.VALUE_NULL) {
            return null;
        }
        return readerFor(aType, aInternCache).readValue(aParser);
    }

    /**
     * Reads a JSON array at the parser's current position and returns its elements as a list.
     *
     * @return the deserialized list, or {@code null} if the value is {@link JsonToken#VALUE_NULL}
     */
    private <T> @Nullable List<T> readList(JsonParser aParser, Map<String, String> aInternCache, Class<T> aElementType)
            throws IOException {
        if (aParser.currentToken() == JsonToken.VALUE_NULL) {
            return null;
        }
        if (aParser.currentToken() != JsonToken.START_ARRAY) {
            throw new IOException("expected array, got " + aParser.currentToken());
        }

        List<T> result = new ArrayList<>();
        var reader = readerFor(aElementType, aInternCache);
        // Same positioning rule as the Issue_Details loop: each readValue leaves the parser on the
        // element's last token.
        while (aParser.nextToken() != JsonToken.END_ARRAY) {
            result.add(reader.readValue(aParser));
        }
        return result;
    }

    /**
     * Builds an {@link ObjectReader} that interns strings through {@code aInternCache} via the
     * {@link InterningStringDeserializer} context attribute.
     */
    private <T> ObjectReader readerFor(Class<T> aType, Map<String, String> aInternCache) {
        // The cache map is passed by reference, so every reader built during one parse fills the
        // same map. Each parse creates its own HashMap, so separate parses never share it. Every
        // distinct string stays referenced until the parse returns.
        return objectMapper.readerFor(aType)
                .withAttribute(InterningStringDeserializer.CACHE_KEY, aInternCache);
    }
}
