/*
 * Prints a CORE JSON report as text. The first command-line argument is turned into an absolute
 * file URI, and the supplier picks a provider for it. The provider's report is then walked member
 * by member, finding by finding and row by row.
 */
import java.nio.file.Path;

import net.ralsania.datatable.report.IValidationReportProvider;
import net.ralsania.datatable.report.RowFindingSlab;
import net.ralsania.datatable.report.ValidationFinding;
import net.ralsania.datatable.report.ValidationReport;
import net.ralsania.datatable.report.ValidationReportMember;
import net.ralsania.datatable.report.core.json.CdiscCoreValidationReportSupplier;

/** Reads the CORE report named on the command line and prints its members and findings. */
public class ReadReport {
    public static void main(String[] aArgs) throws Exception {
        var uri = Path.of(aArgs[0]).toAbsolutePath().toUri();
        // A null FileInfo leaves the supplier to recognise the report from its URI alone.
        IValidationReportProvider provider = new CdiscCoreValidationReportSupplier().getProvider(uri, null);
        if (provider == null) {
            System.out.println("not a CORE report: " + uri);
            return;
        }
        ValidationReport report = provider.provide(uri, null);
        for (ValidationReportMember member : report.getMembers()) {
            System.out.println(member.getFileName() + " (" + member.getDomain() + ")");
            for (ValidationFinding f : member.getFindings()) {
                System.out.println("  " + f.getRuleId() + " " + f.getRuleType() + " " + f.getScope()
                        + " columns=" + f.getLocation().getVariableNames() + ": " + f.getMessage());
                RowFindingSlab rows = f.getRows();
                for (int r = 0; r < rows.getRowCount(); r++) {
                    // Row indices in the slab are 0-based dataset rows.
                    StringBuilder line = new StringBuilder("    row " + rows.getRowIndex(r) + ":");
                    for (int c = 0; c < rows.getColumnCount(); c++) {
                        // Slab column c holds the value of the finding's c-th variable name, so
                        // the two are paired by position.
                        line.append(' ').append(f.getVariableNames().get(c)).append('=').append(rows.getValue(r, c));
                    }
                    System.out.println(line);
                }
            }
        }
    }
}
