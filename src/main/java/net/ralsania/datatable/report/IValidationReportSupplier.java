package net.ralsania.datatable.report;

import java.net.URI;

import net.ralsania.datatable.io.FileInfo;

import org.jspecify.annotations.Nullable;

/**
 * Hands out a {@link IValidationReportProvider} for the report formats it recognises.
 */
public interface IValidationReportSupplier {

    /**
     * Returns a provider able to read the report at {@code aUri}, or {@code null} when the format
     * is not recognised.
     */
    @Nullable IValidationReportProvider getProvider(URI aUri, @Nullable FileInfo aFileInfo);
}
