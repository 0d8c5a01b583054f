// Stand-in for the maker's net.galnenia.commons library (not available): a form posted as application/x-www-form-urlencoded, UTF-8.
package net.galnenia.commons.httpclient;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class HttpForm implements HttpContent {
    private final StringBuilder body = new StringBuilder();

    /** a null value is left out */
    public void addParameter(String name, String value) {
        if (value == null)
            return;
        if (body.length() > 0)
            body.append('&');
        body.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    @Override
    public void init(HttpRequest http) {
    }

    @Override
    public String getContentType(HttpRequest http) {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public void write(OutputStream os) throws Exception {
        os.write(body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
