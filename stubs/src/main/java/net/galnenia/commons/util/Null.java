// Stand-in for the maker's net.galnenia.commons library (not available): null checks.
package net.galnenia.commons.util;

public final class Null {
    private Null() {
    }

    public static boolean isNull(Object o) {
        return o == null;
    }
}
