// Stand-in for the maker's net.galnenia.commons library (not available): one request; connect() sends it with its content and returns the response.
package net.galnenia.commons.httpclient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {
    private final String method;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private int timeout = 30000;

    public HttpRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public HttpResponse connect(HttpContent content) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        try {
            if (content != null) {
                content.init(this);
                conn.setRequestProperty("Content-Type", content.getContentType(this));
            }
            headers.forEach(conn::setRequestProperty);
            if (content != null) {
                conn.setDoOutput(true);
                try (OutputStream os = conn.getOutputStream()) {
                    content.write(os);
                }
            }
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpClientException(ex);
        }
        int status = conn.getResponseCode();
        if (status >= 400)
            throw new HttpClientException("HTTP " + status + " " + conn.getResponseMessage() + ": " + url);
        return new HttpResponse(conn);
    }
}
