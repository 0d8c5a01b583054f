// Stand-in for the maker's net.galnenia.commons library (not available): URL encoding, UTF-8.
package net.galnenia.commons.util.io;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class WebUtils {
    private WebUtils() {
    }

    public static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
