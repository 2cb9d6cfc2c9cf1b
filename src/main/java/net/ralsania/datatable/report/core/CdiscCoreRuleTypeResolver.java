package net.ralsania.datatable.report.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.ralsania.datatable.report.FindingRuleType;

import org.jspecify.annotations.Nullable;

/**
 * Resolves the {@link FindingRuleType} for a CDISC CORE finding given its rule id and the standard
 * + version pairing that produced it.
 *
 * <p>Backed by the bundled TSV index at {@code /rules/core-rule-types.tsv}.
 *
 * <p>The resolver caches its index for the JVM lifetime — TSV loading is a one-shot cost. Calls to
 * {@link #resolve(String, String, String)} are non-blocking after the first invocation.
 *
 * <h2>Standard / version normalisation</h2>
 *
 * <p>Callers pass the {@code Standard} and {@code Version} fields exactly as they appear in the CDISC
 * CORE conformance JSON ({@code "Conformance_Details.Standard"} + {@code "Conformance_Details.Version"}).
 * Common forms (e.g. {@code "SDTM IG"} + {@code "3.4"}, mixed case, drifting aliases) are normalised
 * internally so the index lookup lands on the canonical {@code <standard>-<version>} key.
 *
 * <h2>Fallback</h2>
 *
 * <p>If the exact {@code <standard>-<version>} lookup misses (e.g. the user's report covers a version
 * in a different minor release than the bundle), the resolver also consults a combined index keyed only
 * by CORE id. The fallback returns the type recorded from the first package that listed the id.
 */
public final class CdiscCoreRuleTypeResolver {

    private static final System.Logger LOGGER = System.getLogger(
            CdiscCoreRuleTypeResolver.class.getName());

    /**
     * The leading slash resolves the path from the classpath root, not relative to this class's
     * package.
     */
    private static final String INDEX_RESOURCE = "/rules/core-rule-types.tsv";

    /**
     * Maps the lower-cased, alphanumeric-only standard token to the canonical key used by the TSV.
     *
     * <p>The canonical CDISC CORE keys are the {@code …ig} forms, so the short standard names are
     * mapped onto them.
     */
    private static final Map<String, String> STANDARD_ALIASES = Map.of(
            "sdtm", "sdtmig",
            "adam", "adamig",
            "send", "sendig",
            "cdash", "cdashig"
    );

    /** Process-wide singleton. */
    private static final CdiscCoreRuleTypeResolver INSTANCE = new CdiscCoreRuleTypeResolver();

    /** Cached parsed index. {@code null} until first access. */
    private volatile @Nullable Index index;

    /* package */ CdiscCoreRuleTypeResolver() {
    }

    /** Returns the singleton instance. */
    public static CdiscCoreRuleTypeResolver getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the {@link FindingRuleType} for the given CORE rule id within the given
     * standard + version context, or empty if the bundle does not know that id.
     *
     * @param aRuleId the {@code core_id} as it appears in {@code Rules Report[].core_id}; empty is
     *     returned for {@code null} or blank ids
     * @param aStandard the {@code Standard} field from the conformance JSON, in any of: {@code
     *     "SDTM IG"}, {@code "sdtm"}, {@code "SDTM_IG"}, etc.
     * @param aVersion the {@code Version} field from the conformance JSON, in any of: {@code "3.4"},
     *     {@code "V3.4"}, {@code "v3.4"}, {@code "3-4"}.
     *
     * @return the resolved type, or {@link Optional#empty()} if the id is not in the bundle
     */
    public Optional<FindingRuleType> resolve(final String aRuleId,
            final @Nullable String aStandard,
            final @Nullable String aVersion) {
        if (aRuleId == null || aRuleId.isBlank()) {
            return Optional.empty();
        }

        final String std = normaliseStandard(aStandard);
        final String ver = normaliseVersion(aVersion);

        final Index idx = getIndex();

        // Both parts must normalise to non-null. Otherwise the package lookup is skipped and only
        // the combined index is consulted.
        if (std != null && ver != null) {
            // E.g. "SDTM IG" + "V3.4" gives "sdtmig" + "3-4", so the key is "sdtmig-3-4".
            final String key = std + "-" + ver;
            final Map<String, FindingRuleType> perPackage = idx.perPackage.get(key);
            if (perPackage != null) {
                // A matching package is authoritative: an id absent from it yields empty, without
                // falling back to the combined index.
                return Optional.ofNullable(perPackage.get(aRuleId));
            }
        }

        // Fallback — used when the user's standard + version doesn't match any package in
        // the TSV (different minor, version drift between report and bundle, etc).
        return Optional.ofNullable(idx.combined.get(aRuleId));
    }

    /**
     * Normalises a standard token to the CORE convention.
     *
     * <p>Accepts forms like {@code "SDTM"}, {@code "SDTM IG"}, {@code "sdtm"}, {@code "sdtmig"},
     * {@code "Send IG"}, {@code "MEDICAL DEVICES"}, {@code "IIC_CLINICAL"}. Lower-cases the input,
     * strips every non-alphanumeric character and returns the canonical TSV token, or the stripped
     * token as-is when it has no alias mapping.
     *
     * @param aStandard raw standard string; may be {@code null}
     * @return normalised lowercase token, or {@code null} if input was null or had no alphanumerics
     */
    static @Nullable String normaliseStandard(final @Nullable String aStandard) {
        if (aStandard == null) {
            return null;
        }
        // Locale.ROOT keeps lower-casing independent of the default locale. "SDTM_IG" and "Sdtm
        // Ig" both become "sdtmig".
        final String norm = aStandard.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        if (norm.isEmpty()) {
            return null;
        }
        // Only the bare short names are aliased, so "sdtmig" or "iicclinical" pass through
        // unchanged.
        return STANDARD_ALIASES.getOrDefault(norm, norm);
    }

    /**
     * Normalises a version token to CORE's hyphenated form, dropping trailing zero subversions
     * while at least two parts remain ({@code "1.2.0" → "1-2"}, {@code "3.4" → "3-4"},
     * {@code "2.0" → "2-0"}).
     *
     * <p>Trims the input, strips a leading {@code V} / {@code v} and replaces every dot with a hyphen.
     *
     * @param aVersion raw version string; may be {@code null}
     * @return normalised version, or {@code null} if input was null / blank
     */
    /* package */ static @Nullable String normaliseVersion(final @Nullable String aVersion) {
        if (aVersion == null) {
            return null;
        }
        String s = aVersion.trim();
        if (s.isEmpty()) {
            return null;
        }
        if (s.charAt(0) == 'V' || s.charAt(0) == 'v') {
            s = s.substring(1);
        }
        s = s.replace('.', '-');
        // Trim trailing '-0' subversions, but never below two parts.
        while (s.endsWith("-0") && s.substring(0, s.length() - 2).contains("-")) {
            s = s.substring(0, s.length() - 2);
        }
        // A lone "v" or "V" leaves an empty string, which is reported as null like blank input.
        return s.isEmpty() ? null : s;
    }

    /**
     * Loads and indexes the TSV on first call.
     *
     * <p>Lines starting with {@code #} are ignored; empty lines are skipped. Each remaining line
     * must have exactly three tab-separated columns. Unknown {@link FindingRuleType} values are
     * logged at {@code WARNING} and the row is skipped.
     */
    private Index getIndex() {
        // Double-checked locking: the volatile read serves every call after the first without
        // locking. The re-read under the lock stops concurrent first callers from loading twice.
        Index local = index;
        if (local != null) {
            return local;
        }
        synchronized (this) {
            local = index;
            if (local == null) {
                // If loading throws, the field stays null and the next call retries. A missing
                // resource instead caches an empty index for good.
                local = loadIndex();
                index = local;
            }
            return local;
        }
    }

    private static Index loadIndex() {
        final Map<String, Map<String, FindingRuleType>> perPackage = new HashMap<>();
        final Map<String, FindingRuleType> combined = new LinkedHashMap<>();
        final Set<String> packageKeys = new LinkedHashSet<>();

        try (InputStream is = CdiscCoreRuleTypeResolver.class.getResourceAsStream(INDEX_RESOURCE)) {
            if (is == null) {
                LOGGER.log(System.Logger.Level.WARNING,
                        () -> "Rule-type index not on classpath: " + INDEX_RESOURCE);
                return Index.empty();
            }
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is, StandardCharsets.UTF_8))) {
                String line;
                int lineNumber = 0;
                while ((line = reader.readLine()) != null) {
                    lineNumber++;
                    if (line.isEmpty() || line.charAt(0) == '#') {
                        continue;
                    }
                    // Limit -1 keeps trailing empty strings, so "k\tid\t" splits into three
                    // columns and its empty type is reported as unknown.
                    final String[] cols = line.split("\t", -1);
                    if (cols.length != 3) {
                        final int ln = lineNumber;
                        LOGGER.log(System.Logger.Level.WARNING,
                                () -> INDEX_RESOURCE + ":" + ln
                                        + ": expected 3 tab-separated columns, got " + cols.length);
                        continue;
                    }
                    final String packageKey = cols[0];
                    final String coreId = cols[1];
                    final FindingRuleType type = parseFindingRuleType(cols[2], lineNumber);
                    if (type == null) {
                        continue;
                    }
                    packageKeys.add(packageKey);
                    // Rows under the exact package key use put, so a later duplicate id in the
                    // same package replaces an earlier one.
                    perPackage
                            .computeIfAbsent(packageKey, s -> new HashMap<>())
                            .put(coreId, type);

                    // E.g. "cdisc-adamig-1-1" is also filed under "adamig-1-1". putIfAbsent never
                    // displaces an entry already present under that key, while a later exact-key
                    // row still overwrites an alias-derived one.
                    final String alias = stdVerAlias(packageKey);
                    if (alias != null) {
                        perPackage
                                .computeIfAbsent(alias, s -> new HashMap<>())
                                .putIfAbsent(coreId, type);
                    }

                    // The first row in file order wins for each id. LinkedHashMap keeps that
                    // insertion order.
                    final FindingRuleType prev = combined.putIfAbsent(coreId, type);
                    if (prev != null && prev != type) {
                        // Two packages map the same id to different types — first wins.
                        LOGGER.log(System.Logger.Level.INFO,
                                () -> "Rule-type collision for " + coreId + " in package "
                                        + packageKey + ": kept " + prev + ", ignored " + type);
                    }
                }
            }
        } catch (final IOException ex) {
            LOGGER.log(System.Logger.Level.WARNING,
                    () -> "Failed to read " + INDEX_RESOURCE, ex);
            throw new UncheckedIOException(ex);
        }

        final Map<String, Map<String, FindingRuleType>> immutablePerPackage = new HashMap<>();
        perPackage.forEach((k, v) -> immutablePerPackage.put(k, Collections.unmodifiableMap(v)));
        return new Index(
                Collections.unmodifiableMap(immutablePerPackage),
                Collections.unmodifiableMap(combined),
                Set.copyOf(packageKeys));
    }

    /**
     * Vendor / status tokens that prefix the {@code std-ver} body in CORE package keys. These are
     * stripped before the standard+version split runs.
     */
    /* package */ static final Set<String> KNOWN_FAMILIES =
            Set.of("cdisc", "core", "draft", "fda", "pmda");

    /**
     * Computes the {@code <standard>-<version>} alias for a CORE package key, or {@code null} when
     * none is meaningful.
     *
     * <p>CORE uses {@code <prefix>-<std>-<ver>} shapes in its package directory names, e.g.
     * {@code cdisc-adamig-1-1} &rarr; {@code adamig-1-1} (vendor prefix dropped).
     *
     * <p>The splitter walks the tokens after any leading vendor / status prefix; the first
     * all-numeric token marks where the version starts. The alias is only returned when it
     * differs from the original key — for already canonical entries the original key already
     * covers the lookup.
     *
     * @param aPackageKey the original package directory name
     * @return the alias key, or {@code null}
     */
    /* package */ static @Nullable String stdVerAlias(final String aPackageKey) {
        // split drops trailing empty strings but keeps inner ones, so "a--b" yields an empty
        // token.
        final String[] tokens = aPackageKey.split("-");

        int start = 0;
        // Only the first token is checked, case-insensitively, and only when another token
        // follows. A key without a hyphen is never stripped.
        if (tokens.length > 1 && KNOWN_FAMILIES.contains(tokens[0].toLowerCase(Locale.ROOT))) {
            start = 1;
        }

        int versionStart = -1;
        for (int i = start; i < tokens.length; i++) {
            final String token = tokens[i];
            // allMatch is true on an empty stream, so the isEmpty check stops an empty token from
            // marking the version start.
            if (!token.isEmpty() && token.chars().allMatch(Character::isDigit)) {
                versionStart = i;
                break;
            }
        }
        // This rejects keys with no numeric token (-1) and keys whose first token after the prefix
        // is numeric, which leaves no standard part, e.g. "cdisc-3-4".
        if (versionStart <= start) {
            return null;
        }

        final StringBuilder std = new StringBuilder();
        for (int i = start; i < versionStart; i++) {
            // Standard tokens are joined without separators: "fda-sdtm-ig-3-4" gives "sdtmig" and
            // the alias "sdtmig-3-4".
            std.append(tokens[i].toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", ""));
        }
        final StringBuilder ver = new StringBuilder();
        // Every token from the version start on is kept verbatim, numeric or not, with no
        // trailing-zero trimming.
        for (int i = versionStart; i < tokens.length; i++) {
            if (ver.length() > 0) {
                ver.append('-');
            }
            ver.append(tokens[i]);
        }
        final String alias = std + "-" + ver;
        // Already canonical keys such as "adamig-1-1" return null, since the exact-key entry
        // covers them.
        return alias.equals(aPackageKey) ? null : alias;
    }

    private static @Nullable FindingRuleType parseFindingRuleType(final String aRawValue,
            final int aLineNumber) {
        try {
            // valueOf needs the exact constant name, so differing case or surrounding spaces make
            // the row unknown.
            return FindingRuleType.valueOf(aRawValue);
        } catch (final IllegalArgumentException e) {
            LOGGER.log(System.Logger.Level.WARNING,
                    () -> INDEX_RESOURCE + ":" + aLineNumber + ": unknown FindingRuleType '"
                            + aRawValue + "'");
            return null;
        }
    }

    /**
     * perPackage holds the exact package keys plus their std-ver aliases. combined holds one type
     * per id.
     */
    private record Index(
            Map<String, Map<String, FindingRuleType>> perPackage,
            Map<String, FindingRuleType> combined,
            Set<String> bundledPackageKeys) {

        static Index empty() {
            return new Index(Map.of(), Map.of(), Set.of());
        }
    }
}
