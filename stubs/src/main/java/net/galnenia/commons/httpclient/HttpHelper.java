// Stand-in for the maker's net.galnenia.commons library (not available): requests to paths under one base URL.
package net.galnenia.commons.httpclient;

public class HttpHelper {
    private final HttpClient client;
    private final String baseUrl;

    HttpHelper(HttpClient client, String baseUrl) {
        this.client = client;
        this.baseUrl = baseUrl;
    }

    public HttpRequest post(String path) {
        return client.post(baseUrl + path);
    }
}
