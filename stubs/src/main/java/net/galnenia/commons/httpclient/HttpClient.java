// Stand-in for the maker's net.galnenia.commons library (not available): HTTP requests on the JDK's HttpURLConnection.
package net.galnenia.commons.httpclient;

public class HttpClient {
    public HttpRequest post(String url) {
        return new HttpRequest("POST", url);
    }

    /** requests relative to baseUrl */
    public HttpHelper getHelper(String baseUrl) {
        return new HttpHelper(this, baseUrl);
    }
}
