/*
 * Converts JSON text to plain Java values and back through one shared Jackson mapper; both
 * directions rethrow Jackson's checked errors through D.e, so callers see no checked exception.
 */
package kd.ai.gai.flow.misc;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.ai.gai.flow.dt.D;

/**
 * JSON text to and from plain values (Map, List, String, Number, Boolean, null) through Jackson.
 * Dates are written in DATE_TIME_FORMAT.
 */
public final class Json {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance; the mapper keeps
     * a separate one with the same pattern.
     */
    public static final ThreadLocal<DateFormat> DATE_TIME_FORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

    private static final ObjectMapper MAPPER = new ObjectMapper().setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

    private Json() {
    }

    public static boolean isDateTime(Object v) {
        return v instanceof Date;
    }

    /**
     * Also reads the "json:"-prefixed text that AbstractCollectionDataType.forSave writes.
     */
    public static Object toObject(String json) {
        // Drops the 5-character prefix, so "json:[1,2]" is parsed as "[1,2]".
        if (json.startsWith("json:")) {
            json = json.substring(5);
        }
        try {
            // With Object.class, Jackson gives LinkedHashMap for objects, ArrayList for arrays,
            // and String, Number, Boolean or null for the rest.
            return MAPPER.readValue(json, Object.class);
        } catch (JsonProcessingException e) {
            throw D.e(e);
        }
    }

    public static String toString(Object v) {
        return toString(v, false);
    }

    public static String toString(Object v, boolean pretty) {
        try {
            return pretty ? MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(v) : MAPPER.writeValueAsString(v);
        } catch (JsonProcessingException e) {
            throw D.e(e);
        }
    }
}
