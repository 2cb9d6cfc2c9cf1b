/*
 * Checks how CdiscCoreValidationReportProvider lifts CORE issues into members and findings. There
 * is one member per dataset with issues, and its domain comes from the file name. Issues of one
 * rule are merged, columns follow the scope, and issues without a dataset are dropped.
 */
package net.ralsania.datatable.report.core.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import net.ralsania.datatable.report.FindingRuleType;
import net.ralsania.datatable.report.FindingScope;
import net.ralsania.datatable.report.RowFindingSlab;
import net.ralsania.datatable.report.ValidationFinding;
import net.ralsania.datatable.report.ValidationReport;
import net.ralsania.datatable.report.ValidationReportMember;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CdiscCoreValidationReportProviderTest {

    @Test
    void liftsExampleReportIntoMembersAndFindings() throws IOException {
        ValidationReport report = new CdiscCoreValidationReportSupplier()
                .getProvider(Path.of("examples/report.json").toUri(), null)
                .provide(Path.of("examples/report.json").toUri(), null);
        // Members are sorted by file name so the assertions do not depend on the order the
        // provider returns them in.
        List<ValidationReportMember> members = report.getMembers().stream()
                .sorted(Comparator.comparing(ValidationReportMember::getFileName)).toList();
        assertEquals(2, members.size());

        ValidationReportMember ae = members.get(0);
        assertEquals("ae.xpt", ae.getFileName());
        // The test expects the domain to be the upper-cased file name without its extension:
        // ae.xpt gives AE, and lb.xpt gives LB.
        assertEquals("AE", ae.getDomain());
        assertEquals(2, ae.getFindings().size());

        // Two issues of one rule on rows 1 and 3 merge into one finding with rows 0 and 2.
        ValidationFinding dates = ae.getFindings().get(0);
        assertEquals(FindingScope.RECORD, dates.getScope());
        assertEquals(FindingRuleType.RECORD_DATA, dates.getRuleType());
        // USUBJID and SEQ follow the issue's own variables, so slab columns 2 and 3 carry subject
        // and sequence.
        assertEquals(List.of("AESTDTC", "AEENDTC", "USUBJID", "SEQ"), dates.getVariableNames());
        // The location keeps only the issue's own variables, not the two appended ones.
        assertEquals(List.of("AESTDTC", "AEENDTC"), dates.getLocation().getVariableNames());
        assertEquals("AE", dates.getLocation().getDataset());
        RowFindingSlab rows = dates.getRows();
        assertEquals(2, rows.getRowCount());
        assertEquals(0, rows.getRowIndex(0));
        assertEquals(2, rows.getRowIndex(1));
        // Slab row 1 comes from the report's row 3 issue. Its columns follow getVariableNames, so
        // column 1 is AEENDTC and column 3 is SEQ.
        assertEquals("2026-04-02", rows.getValue(1, 1));
        assertEquals("STUDY1-002", rows.getValue(1, 2));
        assertEquals("2", rows.getValue(1, 3));

        ValidationFinding label = ae.getFindings().get(1);
        assertEquals(FindingScope.VARIABLE, label.getScope());
        assertEquals(List.of("AETERM"), label.getLocation().getVariableNames());
        // Variable and dataset findings carry an empty slab, with no rows to show.
        assertEquals(0, label.getRows().getRowCount());

        ValidationFinding domain = members.get(1).getFindings().get(0);
        assertEquals("DM", members.get(1).getDomain());
        assertEquals(FindingScope.DATASET, domain.getScope());
        // DATASET scope names no columns at all.
        assertEquals(List.of(), domain.getLocation().getVariableNames());
        assertEquals(0, domain.getRows().getRowCount());
    }

    @Test
    void dropsIssuesWithoutDatasetAndGivesNoMembersWithoutIssues(@TempDir Path aDir) throws IOException {
        // The first issue lacks a dataset. The second has a dataset but no variables list.
        Path withOrphan = Files.writeString(aDir.resolve("orphan.json"), """
                {"Issue_Details": [
                  {"core_id": "CORE-000001", "message": "m", "row": 2, "variables": ["AETERM"], "values": [null]},
                  {"core_id": "CORE-000001", "message": "m", "dataset": "lb.xpt", "USUBJID": " "}
                ]}""");
        List<ValidationReportMember> members = new CdiscCoreValidationReportProvider()
                .provide(withOrphan.toUri(), null).getMembers();
        // Only lb.xpt remains, since the issue without a dataset yields no member.
        assertEquals(1, members.size());
        ValidationFinding finding = members.get(0).getFindings().get(0);
        assertEquals("LB", members.get(0).getDomain());
        // With no variables given, only the appended USUBJID and SEQ remain, even though the
        // issue's USUBJID is blank.
        assertEquals(List.of("USUBJID", "SEQ"), finding.getVariableNames());

        // A report without Issue_Details yields no members rather than failing.
        Path empty = Files.writeString(aDir.resolve("empty.json"), "{\"Conformance_Details\": {}}");
        assertTrue(new CdiscCoreValidationReportProvider().provide(empty.toUri(), null).getMembers().isEmpty());
    }
}
