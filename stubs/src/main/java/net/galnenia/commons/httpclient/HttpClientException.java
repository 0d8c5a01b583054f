// Stand-in for the maker's net.galnenia.commons library (not available): an HTTP call that failed, with the HTTP status where there is one.
package net.galnenia.commons.httpclient;

import java.io.IOException;

public class HttpClientException extends IOException {
    public HttpClientException(String message) {
        super(message);
    }

    public HttpClientException(Throwable cause) {
        super(cause);
    }
}
