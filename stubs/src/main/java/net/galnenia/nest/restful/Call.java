// Stand-in for the maker's net.galnenia.nest.restful library (not available): an abstract method that makes an HTTP call.
package net.galnenia.nest.restful;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Call {
    HttpMethod method() default HttpMethod.GET;

    /** the path after the server and @Prefix; it may carry a query already */
    String path();
}
