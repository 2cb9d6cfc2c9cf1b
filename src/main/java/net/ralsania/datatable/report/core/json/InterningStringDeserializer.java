package net.ralsania.datatable.report.core.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.ralsania.datatable.help.CDT;

import org.jspecify.annotations.Nullable;

/**
 * Custom deserializer that interns cdisc CORE JSON string fields.
 * <p>
 * Many strings in a CORE report repeat, so duplicates are folded at parse time.
 * A per-parse {@link HashMap} is kept on the {@link DeserializationContext}
 * attribute bag, keyed by {@link #CACHE_KEY}; it goes away together with the context.
 * <p>
 * <b>Methods.</b>
 * <ul>
 *   <li>{@link #deserialize} — reads one string token, returns the interned value.</li>
 *   <li>{@link #intern} — static accessor so other deserializers (e.g.
 *       {@link ScalarOrStringListDeserializer}) can share the same cache.</li>
 * </ul>
 */
public final class InterningStringDeserializer extends StdScalarDeserializer<String> {

    private static final long serialVersionUID = 1L;

    /** Context-attribute key holding the per-parse {@code Map<String,String>}. */
    public static final Object CACHE_KEY = InterningStringDeserializer.class;

    public InterningStringDeserializer() {
        super(String.class);
    }

    @Override
    public @Nullable String deserialize(JsonParser aParser, DeserializationContext aCtx) throws IOException {
        // A token with no string form gives null, which passes through uncached.
        return intern(aCtx, aParser.getValueAsString());
    }

    /**
     * Look up / add {@code aValue} in the per-parse cache, returning the canonical
     * instance. {@code null} passes through unchanged.
     */
    public static @Nullable String intern(DeserializationContext aCtx, @Nullable String aValue) {
        if (aValue == null) { return null; }
        // The first instance seen for a value becomes canonical for the rest of the parse.
        // requireNonNull makes a null from CDT.intern fail here instead of silently storing
        // nothing.
        return cacheFor(aCtx).computeIfAbsent(aValue, k -> Objects.requireNonNull(CDT.intern(k)));
    }

    private static Map<String, String> cacheFor(DeserializationContext aCtx) {
        // The map is created lazily on the first string of a parse. Later calls with the same
        // context reuse it, so pooling never spans two parses.
        Map<String, String> cache = (Map<String, String>) aCtx.getAttribute(CACHE_KEY);
        if (cache == null) {
            cache = new HashMap<>();
            aCtx.setAttribute(CACHE_KEY, cache);
        }
        return cache;
    }
}
