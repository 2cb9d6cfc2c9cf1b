package net.ralsania.datatable.help;

import org.jspecify.annotations.Nullable;

/**
 * Program-wide string helpers.
 */
public final class CDT {

    private CDT() {
    }

    /**
     * Returns the program-wide canonical instance of {@code aStr}, so equal strings share one
     * instance.
     *
     * @param aStr the string to pool; may be {@code null}
     * @return the pooled instance, or {@code null} for {@code null}
     */
    public static @Nullable String intern(@Nullable String aStr) {
        return aStr != null ? aStr.intern() : null;
    }

    /** Returns whether {@code aStr} is {@code null}, empty or whitespace only. */
    public static boolean isBlankOrNull(@Nullable String aStr) {
        return aStr == null || aStr.isBlank();
    }
}
