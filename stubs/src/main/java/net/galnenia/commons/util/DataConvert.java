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
}
