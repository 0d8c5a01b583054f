// Stand-in for the maker's net.galnenia.nest.restful library (not available): how the JSON body is encoded before it is sent.
package net.galnenia.nest.restful;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface BodyEncoder {
    Class<? extends Encoder> value();

    /** turns the JSON of a body into what is sent */
    interface Encoder {
        byte[] encode(byte[] json) throws Exception;

        String getContentType();
    }
}
