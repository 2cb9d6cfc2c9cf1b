package net.ralsania.datatable.report.core.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Deserializer for string-list fields that may be emitted as a scalar:
 * <ul>
 *   <li>JSON {@code null}              → {@code null}.</li>
 *   <li>JSON string                    → a single-element list, or {@code null} when empty.</li>
 *   <li>JSON array                     → list of the elements' string values.</li>
 * </ul>
 * <p>
 * Each value is routed through {@link InterningStringDeserializer#intern} so every
 * list element joins the same per-parse value pool as the standalone string fields.
 */
public final class ScalarOrStringListDeserializer extends StdDeserializer<List<String>> {

    private static final long serialVersionUID = 1L;

    public ScalarOrStringListDeserializer() {
        super(List.class);
    }

    @Override
    public @Nullable List<String> deserialize(JsonParser aParser, DeserializationContext aCtx) throws IOException {
        JsonToken token = aParser.currentToken();
        if (token == JsonToken.VALUE_NULL) { return null; }
        if (token == JsonToken.VALUE_STRING) {
            // A scalar where a list is expected — normalise to a 1-element list.
            String raw = aParser.getText();
            // An empty string maps to null, the same as JSON null, not to an empty list.
            return (raw == null || raw.isEmpty()) ? null : List.of(InterningStringDeserializer.intern(aCtx, raw));
        }
        if (token == JsonToken.START_ARRAY) {
            List<String> out = new ArrayList<>();
            while (aParser.nextToken() != JsonToken.END_ARRAY) {
                // Each element goes through the shared pool. A JSON null element stays as a null
                // entry, and empty strings are kept, unlike the scalar case.
                out.add(InterningStringDeserializer.intern(aCtx, aParser.getValueAsString()));
            }
            return out;
        }
        // Unexpected (number / boolean / object): let the context report it.
        aCtx.handleUnexpectedToken(List.class, aParser);
        return null;
    }
}
