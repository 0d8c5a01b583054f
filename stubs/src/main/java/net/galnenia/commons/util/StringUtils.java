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

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /** s with c put before it up to length */
    public static String leftPad(String s, int length, char c) {
        StringBuilder b = new StringBuilder();
        for (int i = s.length(); i < length; i++)
            b.append(c);
        return b.append(s).toString();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
