// Stand-in for the maker's net.galnenia.nest.restful library (not available): sends the JSON body as Base64 text.
package net.galnenia.nest.restful;

import java.util.Base64;

public class Base64JsonBodyEncoder implements BodyEncoder.Encoder {
    @Override
    public byte[] encode(byte[] json) {
        return Base64.getEncoder().encode(json);
    }

    @Override
    public String getContentType() {
        return "text/plain; charset=UTF-8";
    }
}
