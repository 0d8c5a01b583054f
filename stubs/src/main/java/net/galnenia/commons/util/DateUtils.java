// Stand-in for the maker's net.galnenia.commons library (not available): dates in the forms the platforms send them.
package net.galnenia.commons.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {
    private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyyMMddHHmmss",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyMMddHHmmss" };

    private DateUtils() {
    }

    public static DateFormat getDateFormat(String pattern) {
        return new SimpleDateFormat(pattern);
    }

    /** null for a blank string; a string in none of the known forms is an error */
    public static Date toDate(String s) {
        if (StringUtils.isBlank(s))
            return null;
        s = s.trim();
        for (String pattern : PATTERNS) {
            if (pattern.replace("'", "").length() != s.length())
                continue;
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(s, position);
            if (date != null && position.getIndex() == s.length())
                return date;
        }
        throw new UtilRuntimeException(new ParseException("unknown date: " + s, 0));
    }
}
