package net.ralsania.datatable.report.core.json;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.ralsania.datatable.help.CDT;
import net.ralsania.datatable.impl.report.AbstractValidationReportProvider;
import net.ralsania.datatable.impl.report.ValidationFindingMerger;
import net.ralsania.datatable.io.FileInfo;
import net.ralsania.datatable.report.FindingKind;
import net.ralsania.datatable.report.FindingLocations;
import net.ralsania.datatable.report.FindingRuleType;
import net.ralsania.datatable.report.FindingScope;
import net.ralsania.datatable.report.RowFindingSlab;
import net.ralsania.datatable.report.Severity;
import net.ralsania.datatable.report.ValidationFinding;
import net.ralsania.datatable.report.ValidationFindingLocation;
import net.ralsania.datatable.report.ValidationReport;
import net.ralsania.datatable.report.ValidationReportMember;
import net.ralsania.datatable.report.core.CdiscCoreRuleTypeResolver;
import net.ralsania.datatable.report.core.ConformanceDetails;
import net.ralsania.datatable.report.core.CoreReportParser2;
import net.ralsania.datatable.report.core.CoreValidationReport;
import net.ralsania.datatable.report.core.IssueDetail;

import org.jspecify.annotations.Nullable;

/**
 * Adapter that lifts a {@code cdisc} CORE JSON report into datatable's
 * {@link ValidationReport}.
 * <p>
 * Issues are grouped by dataset into one {@link ValidationReportMember} each, and every
 * {@link IssueDetail} becomes one {@link ValidationFinding}. The finding carries:
 * <ul>
 *   <li>{@code source} — {@value #SOURCE}.</li>
 *   <li>{@code ruleId} — the raw {@code core_id}; no remapping.</li>
 *   <li>{@code kind} — {@link FindingKind#RULE_VIOLATION}.</li>
 *   <li>{@code severity} — always {@link Severity#WARNING}.</li>
 *   <li>{@code scope} — {@link FindingScope#RECORD} when cdisc emitted a row index,
 *       {@link FindingScope#VARIABLE} when it emitted variable names but no row,
 *       {@link FindingScope#DATASET} otherwise.</li>
 *   <li>{@code rows} — a {@link RowFindingSlab} carrying one row (or none
 *       for VARIABLE/DATASET-scope findings), one column per cdisc
 *       {@code variables[i]}/{@code values[i]} pair plus the scalar metadata columns
 *       {@code USUBJID} and {@code SEQ}.</li>
 *   <li>{@code message} — the cdisc {@code message} string verbatim.</li>
 *   <li>{@code location} — carries the host dataset; {@code variableNames} is derived via
 *       {@link FindingLocations#columnsFor}.</li>
 * </ul>
 * <p>
 * Findings for the same member are then routed through {@link ValidationFindingMerger}.
 */
public class CdiscCoreValidationReportProvider extends AbstractValidationReportProvider {

    /** Source identifier for {@link ValidationFinding#getSource()} of findings produced by this provider. */
    public static final String SOURCE = "cdisc.core";

    // Scalar metadata columns cdisc surfaces alongside variables / values.
    private static final String USUBJID = "USUBJID";
    private static final String SEQ     = "SEQ";

    /**
     * Column names marking a column as holding variable names; passed to
     * {@link FindingLocations#columnsFor} when deriving the location columns.
     */
    private static final Set<String> NAME_MARKERS = Set.of(
            "variable_name"
    );

    public CdiscCoreValidationReportProvider() {
        super();
        setName("cdisc CORE JSON Provider");
        setDescription("Can load validation reports in cdisc CORE JSON Format");
    }

    public List<FileInfo> getSupportedFileInfos() {
        return List.of(CdiscCoreValidationReportSupplier.FI_CDISC_JSON);
    }

    @Override
    public ValidationReport provide(URI aUri, @Nullable FileInfo aFileInfo) throws IOException {
        // Parse failures surface as the IOException thrown by this method; no partial report is
        // built.
        CoreValidationReport cvr = new CoreReportParser2().parse(aUri);

        List<IssueDetail> issues = cvr.getIssueDetails();
        // No issues yields a report with an empty, modifiable member list rather than null. The
        // rule-type resolver is not touched.
        if (issues == null || issues.isEmpty()) {
            return ValidationReport.builder().members(new ArrayList<>()).build();
        }

        // Per-report rule-type resolution context, so the resolver sees this
        // report's standard/version metadata.
        ResolutionContext ctx = resolutionContextOf(cvr);

        // Group issues by dataset.
        Map<String, List<IssueDetail>> memberMap = new HashMap<>();
        // Issues with no dataset are dropped. Within a dataset the input order is kept. Member
        // order follows HashMap iteration, not the order in the report.
        for (IssueDetail issue : issues) {
            String dataset = issue.getDataset();
            if (dataset == null) { continue; } // skip issues without a dataset
            memberMap.computeIfAbsent(dataset, s -> new ArrayList<>()).add(issue);
        }

        // toList() gives an unmodifiable member list.
        List<ValidationReportMember> members = memberMap.entrySet().stream()
                .map(e -> wrap(e.getKey(), e.getValue(), ctx))
                .toList();

        return ValidationReport.builder().members(members).build();
    }

    /**
     * Per-report context threaded through the per-issue {@link ValidationFinding}
     * conversion. Holds the CORE rule-type resolver and the report-level
     * standard / version pair, either of which can be {@code null}.
     */
    private record ResolutionContext(
            CdiscCoreRuleTypeResolver resolver,
            @Nullable String standard,
            @Nullable String version
    ) {
        /** Resolves the rule type for one core id under this context. */
        @Nullable FindingRuleType resolveRuleType(@Nullable String aCoreId) {
            // A missing core id resolves to no rule type without consulting the resolver.
            if (aCoreId == null) { return null; }
            return resolver.resolve(aCoreId, standard, version).orElse(null);
        }
    }

    private static ResolutionContext resolutionContextOf(CoreValidationReport aReport) {
        ConformanceDetails cd = aReport.getConformanceDetails();
        // Without conformance details, standard and version are both null for every issue in this
        // report.
        String standard = cd != null ? cd.getStandard() : null;
        String version  = cd != null ? cd.getVersion()  : null;
        return new ResolutionContext(CdiscCoreRuleTypeResolver.getInstance(), standard, version);
    }

    private ValidationReportMember wrap(String aDataSetName, List<IssueDetail> aIssues,
            ResolutionContext aContext) {
        // Strip the file extension, uppercase the rest.
        String domain = aDataSetName;
        // Only text before the first dot is kept, so "ae.xpt" gives "AE" and "dm.v2.xpt" gives
        // "DM". A name starting with a dot (idx 0) is kept whole and only uppercased.
        int idx = domain.indexOf('.');
        if (idx > 0) { domain = domain.substring(0, idx); }
        domain = domain.toUpperCase(Locale.ROOT);

        final String memberDomain = domain;
        List<ValidationFinding> findings = aIssues.stream()
                .map(i -> wrap(i, memberDomain, aContext))
                .toList();
        // Merging runs per member, after conversion, so only findings sharing this domain are
        // merged.
        findings = ValidationFindingMerger.merge(findings);
        return ValidationReportMember.builder()
                .fileName(aDataSetName) // keep original (with extension) as fileName
                .domain(domain)
                .findings(findings)
                .build();
    }

    /**
     * Run {@code aStr} through the datatable-wide {@link CDT#intern} so equal values
     * across findings share one String instance.
     */
    private static @Nullable String intern(@Nullable String aStr) {
        return CDT.intern(aStr);
    }

    private ValidationFinding wrap(IssueDetail aIssue, String aDomain, ResolutionContext aContext) {
        // ── 1. Row resolution: cdisc emits 1-based; datatable slabs are 0-based ────
        Integer orgRow = aIssue.getRow();
        // cdisc row 1 becomes slab row 0. The -1 is a placeholder; it only reaches the slab under
        // RECORD scope, which requires a row.
        int     rowIdx = (orgRow != null) ? (orgRow - 1) : -1;

        // ── 2. Column extraction ────────────────────────────────────────────────
        List<String> ruleVars = (aIssue.getVariables() != null) ? aIssue.getVariables() : List.of();
        List<String> ruleVals = (aIssue.getValues()    != null) ? aIssue.getValues()    : List.of();

        // ── 3. Scope: row index / named variables / dataset fallback ────────────
        //        - RECORD when cdisc gave us a row index (per-row finding).
        //        - VARIABLE when cdisc gave us column names but no row.
        //        - DATASET when neither was provided.
        final boolean hasRuleVars = !ruleVars.isEmpty();
        FindingScope scope;
        // A row index wins over variable names, so an issue with both becomes RECORD.
        if      (orgRow != null)   { scope = FindingScope.RECORD; }
        else if (hasRuleVars)      { scope = FindingScope.VARIABLE; }
        else                       { scope = FindingScope.DATASET; }

        // ── 4. Columns: cdisc rule-specified vars + scalars ─────────────────────
        //      USUBJID and SEQ are always present (value = null when cdisc's scalar
        //      is blank); variables with no matching value get null.
        //      LinkedHashMap preserves arrival order: rule vars first, meta second.
        LinkedHashMap<String, String> rowMap = new LinkedHashMap<>();
        // A repeated variable name keeps its first position but takes the later value. Values
        // beyond the variable count are dropped.
        for (int i = 0; i < ruleVars.size(); i++) {
            String name = ruleVars.get(i);
            String value = (i < ruleVals.size()) ? ruleVals.get(i) : null;
            rowMap.put(name, value);
        }
        String usubjid = aIssue.getUsubjid();
        // The column is always added, even when blank, so every finding carries USUBJID and SEQ. A
        // rule variable already named USUBJID or SEQ keeps its position but gets this scalar
        // value.
        rowMap.put(USUBJID, (!CDT.isBlankOrNull(usubjid)) ? intern(usubjid) : null);
        String seq = aIssue.getSeq();
        rowMap.put(SEQ, (!CDT.isBlankOrNull(seq)) ? intern(seq) : null);

        // ── 5. Build the row slab ─────────────────────────────────────────────
        List<String> names = List.copyOf(rowMap.keySet());
        int          vc    = names.size();

        RowFindingSlab slab;
        // With no row there is nothing to store, but the column count still matches names.
        if (scope == FindingScope.DATASET || scope == FindingScope.VARIABLE) {
            // No row to anchor: an empty slab with the column count only,
            // or EMPTY when there are no columns at all.
            slab = (vc == 0) ? RowFindingSlab.EMPTY : new RowFindingSlab(new int[0], new String[0], vc);
        } else {
            // Values are filled in names order, so slab column i lines up with variableNames i of
            // the finding.
            @Nullable String[] values = new @Nullable String[vc];
            int           i      = 0;
            for (String name : names) { values[i++] = rowMap.get(name); }
            // RECORD scope: one row at the 0-based row index.
            slab = RowFindingSlab.builder(vc).addRow(rowIdx, values).build();
        }

        // ── 6. Resolve the CORE rule type from the cdisc 'core_id' ──────────────
        //        null when no core id is present or the resolver has no entry.
        String             coreId   = intern(aIssue.getCoreId());
        FindingRuleType    ruleType = aContext.resolveRuleType(coreId);

        // ── 7. ValidationFindingLocation: dataset + columns from FindingLocations ──
        List<String>            locationColumns = FindingLocations.columnsFor(scope, ruleVars, ruleVals, NAME_MARKERS);
        ValidationFindingLocation loc = ValidationFindingLocation.builder()
                .dataset(aDomain)
                .variableNames(locationColumns)
                .build();

        // ── 8. Build the ValidationFinding ───────────────────────────────────────
        return ValidationFinding.builder()
                .source(SOURCE)
                .ruleId(coreId)
                .kind(FindingKind.RULE_VIOLATION)
                .severity(Severity.WARNING)
                .executability(intern(aIssue.getExecutability()))
                .ruleType(ruleType)
                .scope(scope)
                .message(intern(aIssue.getMessage()))
                .variableNames(names)
                .location(loc)
                .rows(slab)
                .build();
    }
}
