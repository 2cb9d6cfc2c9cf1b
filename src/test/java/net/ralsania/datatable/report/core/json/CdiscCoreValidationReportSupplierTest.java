/*
 * Checks which reports CdiscCoreValidationReportSupplier claims. Also checks that getProvider
 * returns a new CdiscCoreValidationReportProvider on each call, or null.
 */
package net.ralsania.datatable.report.core.json;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;

import net.ralsania.datatable.io.FileInfo;

import org.junit.jupiter.api.Test;

class CdiscCoreValidationReportSupplierTest {

    private final CdiscCoreValidationReportSupplier supplier = new CdiscCoreValidationReportSupplier();

    @Test
    void claimsCoreFileInfoOrJsonPath() {
        URI json = URI.create("file:///reports/core.json");
        FileInfo sameFormat = FileInfo.createFor("json", "CDISC Core Report", "06f3dbbb-7723-4249-833e-1008f622ce24");
        // A FileInfo describing the CORE report format is claimed even when the path does not end
        // in .json.
        assertTrue(supplier.canProvideFor(URI.create("file:///reports/core.txt"), sameFormat));
        // A FileInfo of another format overrides a .json path.
        assertFalse(supplier.canProvideFor(json, FileInfo.createFor("json", "Other Report", "other")));
        // Without a FileInfo, the decision rests on the extension alone, compared
        // case-sensitively, so .JSON is refused.
        assertTrue(supplier.canProvideFor(json, null));
        assertFalse(supplier.canProvideFor(URI.create("file:///reports/core.JSON"), null));
        assertFalse(supplier.canProvideFor(URI.create("file:///reports/core.csv"), null));
    }

    @Test
    void getProviderGivesFreshProviderOrNull() {
        URI json = URI.create("file:///reports/core.json");
        assertInstanceOf(CdiscCoreValidationReportProvider.class, supplier.getProvider(json, null));
        assertNotSame(supplier.getProvider(json, null), supplier.getProvider(json, null));
        // An unrecognised path gives null, the case ReadReport checks for.
        assertNull(supplier.getProvider(URI.create("file:///reports/core.csv"), null));
    }
}
