/*
 * Exercises CoreReportParser2 against the sample report. Every input source must yield an equal
 * CoreValidationReport, and JSON written by toJson or writeToFile must parse back to it. A handler
 * can receive issue details one by one instead of the list. Malformed roots are rejected with
 * IOException.
 */
package net.ralsania.datatable.report.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreReportParser2Test {

    private static final Path EXAMPLE = Path.of("examples/report.json");

    private final CoreReportParser2 parser = new CoreReportParser2();

    @Test
    void parsesEverySourceAndWritesWhatParsesBack(@TempDir Path aDir) throws IOException {
        // Expected values come from the sample file: four issues and three rulesReport entries.
        CoreValidationReport report = parser.parse(EXAMPLE);
        assertEquals("V3.4", report.getConformanceDetails().getVersion());
        assertEquals("dm.xpt", report.getDatasetDetails().get(1).getFilename());
        assertEquals(3, report.getRulesReport().size());
        List<IssueDetail> issues = report.getIssueDetails();
        assertEquals(4, issues.size());
        // Equal values across issues share one instance.
        assertSame(issues.get(0).getCoreId(), issues.get(1).getCoreId());
        assertEquals(List.of("variable_name"), issues.get(2).getVariables());
        assertEquals(report, parser.parse(EXAMPLE.toFile()));
        assertEquals(report, parser.parse(EXAMPLE.toUri()));
        assertEquals(report, parser.parseString(Files.readString(EXAMPLE)));
        try (InputStream in = Files.newInputStream(EXAMPLE)) {
            assertEquals(report, parser.parse(in));
        }

        // Both round trips, through a string and through a temporary file, are compared by value
        // equality.
        assertEquals(report, parser.parseString(parser.toJson(report)));
        File out = aDir.resolve("out.json").toFile();
        parser.writeToFile(report, out);
        assertEquals(report, parser.parse(out));
    }

    @Test
    void streamsIssueDetailsToHandler() throws IOException {
        List<IssueDetail> seen = new ArrayList<>();
        // With a handler, issue details are passed to it and not kept in the report, while other
        // sections such as the issue summary are still filled.
        CoreValidationReport report = parser.parse(EXAMPLE.toUri(), seen::add);
        assertTrue(report.getIssueDetails().isEmpty());
        // The handler sees the same issues, in the same order, as a full parse puts in the list.
        assertEquals(parser.parse(EXAMPLE).getIssueDetails(), seen);
        assertEquals(3, report.getIssueSummary().size());

        seen.clear();
        try (InputStream in = Files.newInputStream(EXAMPLE)) {
            parser.parse(in, seen::add);
        }
        assertEquals(4, seen.size());
    }

    @Test
    void rejectsNonObjectRootAndNonArrayIssueDetails() {
        // A JSON array at the root fails, and so does an object in place of the Issue_Details
        // array.
        assertThrows(IOException.class, () -> parser.parseString("[]"));
        assertThrows(IOException.class, () -> parser.parse(
                new ByteArrayInputStream("{\"Issue_Details\": {}}".getBytes(StandardCharsets.UTF_8))));
    }
}
