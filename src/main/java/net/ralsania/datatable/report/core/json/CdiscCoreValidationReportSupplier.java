package net.ralsania.datatable.report.core.json;

import java.net.URI;
import java.util.List;

import net.ralsania.datatable.io.FileInfo;
import net.ralsania.datatable.report.IValidationReportProvider;
import net.ralsania.datatable.report.IValidationReportSupplier;

import org.jspecify.annotations.Nullable;

/**
 * Factory that maps a {@code cdisc} CORE JSON report URL onto the
 * {@link CdiscCoreValidationReportProvider}.
 * <p>
 * Recognises the {@code cdisc} CORE report format by {@link FileInfo}
 * or by a {@code .json} path suffix when no {@link FileInfo} is supplied.
 * Returns {@code null} for any other format.
 *
 * @see CdiscCoreValidationReportProvider
 */
public class CdiscCoreValidationReportSupplier implements IValidationReportSupplier {

    private static final String ID_CDISC_JSON = "06f3dbbb-7723-4249-833e-1008f622ce24";

    /** {@link FileInfo} for the CDISC CORE JSON report format. */
    public static final FileInfo FI_CDISC_JSON = FileInfo.createFor("json", "CDISC Core Report", ID_CDISC_JSON);

    /** Returns the single {@link #FI_CDISC_JSON}. */
    public List<FileInfo> getSupportedFileInfos() { return List.of(FI_CDISC_JSON); }

    /**
     * Claims when given a {@link FileInfo} equal to {@link #FI_CDISC_JSON},
     * or, when the info is {@code null}, when the URI path ends with
     * {@code .json}.
     */
    public boolean canProvideFor(URI aUri, @Nullable FileInfo aFileInfo) {
        // A supplied FileInfo decides alone. Any other FileInfo is rejected even for a .json path.
        if (aFileInfo != null) { return aFileInfo.equals(FI_CDISC_JSON); }
        // No file info: filename-extension heuristic.
        String path = aUri.getPath();
        // Opaque URIs have a null path and are rejected. The suffix test is case-sensitive, so
        // ".JSON" is not claimed.
        return (path != null) && (path.endsWith(".json"));
    }

    /**
     * Returns a fresh {@link CdiscCoreValidationReportProvider} when
     * the format matches, {@code null} otherwise.
     */
    @Override
    public @Nullable IValidationReportProvider getProvider(URI aUri, @Nullable FileInfo aFileInfo) {
        if (!canProvideFor(aUri, aFileInfo)) {
            // Not ours.
            return null;
        }
        // A new provider is created per call; no provider instance is shared between reports.
        return new CdiscCoreValidationReportProvider();
    }
}
