// Stand-in for the maker's net.galnenia.commons library (not available): value conversions.
package net.galnenia.commons.util;

public final class DataConvert {
    private DataConvert() {
    }

    public static int toInt(Object v) {
        if (v instanceof Number)
            return ((Number) v).intValue();
        return Integer.parseInt(v.toString().trim());
    }

    /** converts a value to Integer, Long or String; null stays null */
    public static Object convertType(Class<?> type, Object v) {
        if (v == null || type.isInstance(v))
            return v;
        if (type == Integer.class)
            return toInt(v);
        if (type == Long.class)
            return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim());
        if (type == String.class)
            return v.toString();
        throw new IllegalArgumentException("cannot convert to " + type.getName());
    }
}
