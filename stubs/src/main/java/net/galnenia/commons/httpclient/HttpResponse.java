// Stand-in for the maker's net.galnenia.commons library (not available): the answer to a request.
package net.galnenia.commons.httpclient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class HttpResponse {
    private final HttpURLConnection conn;

    HttpResponse(HttpURLConnection conn) {
        this.conn = conn;
    }

    public InputStream getInputStream() throws IOException {
        return conn.getInputStream();
    }

    /** the body, in the charset that its content type names, else UTF-8 */
    public String getString() throws IOException {
        Charset charset = StandardCharsets.UTF_8;
        String type = conn.getContentType();
        if (type != null && type.toLowerCase().contains("charset="))
            charset = Charset.forName(type.substring(type.toLowerCase().indexOf("charset=") + 8).trim());
        try (InputStream in = getInputStream()) {
            return new String(in.readAllBytes(), charset);
        }
    }
}
