/*
 * Checks that CoreReportParser gives an equal CoreValidationReport from a Path, File, URI, string
 * and stream of the sample report. JSON it writes with toJson or writeToFile must parse back to
 * the same value.
 */
package net.ralsania.datatable.report.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreReportParserTest {

    private static final Path EXAMPLE = Path.of("examples/report.json");

    @Test
    void parsesEverySourceAndWritesWhatParsesBack(@TempDir Path aDir) throws IOException {
        CoreReportParser parser = new CoreReportParser();
        CoreValidationReport report = parser.parse(EXAMPLE);
        assertEquals("SDTMIG", report.getConformanceDetails().getStandard());
        // The size is compared as a double, so the sample's size is read as a number, not as text.
        assertEquals(12.5, report.getDatasetDetails().get(0).getSizeKb());
        // All four issues of the sample are kept in the list when no handler is given.
        assertEquals(4, report.getIssueDetails().size());
        assertEquals(report, parser.parse(EXAMPLE.toFile()));
        assertEquals(report, parser.parse(EXAMPLE.toUri()));
        assertEquals(report, parser.parseString(Files.readString(EXAMPLE)));
        try (InputStream in = Files.newInputStream(EXAMPLE)) {
            assertEquals(report, parser.parse(in));
        }

        assertEquals(report, parser.parseString(parser.toJson(report)));
        File out = aDir.resolve("out.json").toFile();
        parser.writeToFile(report, out);
        assertEquals(report, parser.parse(out));
    }
}
