package net.ralsania.datatable.report;

import java.io.IOException;
import java.net.URI;

import net.ralsania.datatable.io.FileInfo;

import org.jspecify.annotations.Nullable;

/**
 * Reads one report format into a {@link ValidationReport}.
 */
public interface IValidationReportProvider {

    /** Reads the report at {@code aUri}. */
    ValidationReport provide(URI aUri, @Nullable FileInfo aFileInfo) throws IOException;
}
