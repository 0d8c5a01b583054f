// Stand-in for the maker's net.galnenia.commons library (not available): the body of a request.
package net.galnenia.commons.httpclient;

import java.io.OutputStream;

public interface HttpContent {
    void init(HttpRequest http) throws Exception;

    String getContentType(HttpRequest http) throws Exception;

    void write(OutputStream os) throws Exception;
}
