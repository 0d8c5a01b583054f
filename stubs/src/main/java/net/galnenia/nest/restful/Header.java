// Stand-in for the maker's net.galnenia.nest.restful library (not available): a header put on the request.
package net.galnenia.nest.restful;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Repeatable(Headers.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Header {
    String name();

    String value();
}
