package net.ralsania.datatable.impl.report;

import lombok.Getter;
import lombok.Setter;

import net.ralsania.datatable.report.IValidationReportProvider;

import org.jspecify.annotations.Nullable;

/**
 * Base of the report providers: holds the name and description shown to the user.
 */
@Getter
@Setter
public abstract class AbstractValidationReportProvider implements IValidationReportProvider {
    private @Nullable String name;
    private @Nullable String description;
}
