// Stand-in for the maker's net.galnenia.commons library (not available): string helpers.
package net.galnenia.commons.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    /** null stays null */
    public static String toString(Object o) {
        return o == null ? null : o.toString();
    }

    /** the strings joined with sep */
    public static String concat(String[] ss, String sep) {
        return ss == null ? null : String.join(sep, ss);
    }
}
