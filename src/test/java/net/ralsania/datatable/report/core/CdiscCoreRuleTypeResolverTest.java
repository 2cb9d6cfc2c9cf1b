/*
 * Checks that CdiscCoreRuleTypeResolver maps a CORE rule id, together with a standard and version,
 * to a FindingRuleType through its bundled rule-type index.
 */
package net.ralsania.datatable.report.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Optional;

import net.ralsania.datatable.report.FindingRuleType;

import org.junit.jupiter.api.Test;

class CdiscCoreRuleTypeResolverTest {

    private final CdiscCoreRuleTypeResolver resolver = CdiscCoreRuleTypeResolver.getInstance();

    @Test
    void resolvesThroughBundledIndex() {
        // CORE-000020 is listed by both packages with different types.
        assertEquals(Optional.of(FindingRuleType.DATASET_METADATA_CHECK), resolver.resolve("CORE-000020", "SDTM IG", "3.4"));
        // The test expects a lower-case standard without a space, and a V-prefixed version, to
        // select the same package as SDTM IG 3.4.
        assertEquals(Optional.of(FindingRuleType.DATASET_METADATA_CHECK), resolver.resolve("CORE-000020", "sdtmig", "V3.4"));
        assertEquals(Optional.of(FindingRuleType.DEFINE_ITEM_METADATA_CHECK), resolver.resolve("CORE-000020", "ADaM", "1.1"));
        // A matching package without the id: no fallback.
        assertEquals(Optional.empty(), resolver.resolve("CORE-000101", "SDTM IG", "3.4"));
        assertEquals(Optional.empty(), resolver.resolve("CORE-000101", "sdtmig", "V3.4"));
        assertEquals(Optional.empty(), resolver.resolve("CORE-000001", "ADaM", "1.1"));
        // No matching package: the first row that lists the id.
        assertEquals(Optional.of(FindingRuleType.DATASET_METADATA_CHECK), resolver.resolve("CORE-000020", "SEND IG", "3.1"));
        // A null standard and version match no package, so the first row that lists the id
        // decides.
        assertEquals(Optional.of(FindingRuleType.RECORD_DATA), resolver.resolve("CORE-000101", null, null));
        // A blank rule id resolves to nothing, even when the package matches.
        assertEquals(Optional.empty(), resolver.resolve(" ", "SDTM IG", "3.4"));
    }
}
