// Stand-in for the maker's net.galnenia.commons library (not available): an object sent as JSON, UTF-8.
package net.galnenia.commons.httpclient;

import java.io.OutputStream;

import net.galnenia.commons.util.json.JsonSerializer;

public class JsonHttpContent implements HttpContent {
    private final Object object;

    public JsonHttpContent(Object object) {
        this.object = object;
    }

    public String getCharset() {
        return "UTF-8";
    }

    @Override
    public void init(HttpRequest http) {
    }

    @Override
    public String getContentType(HttpRequest http) {
        return "application/json; charset=" + getCharset();
    }

    @Override
    public void write(OutputStream os) throws Exception {
        os.write(new JsonSerializer().serialize(object).toString().getBytes(getCharset()));
    }
}
