// Stand-in for the maker's net.galnenia.nest.restful library (not available): a method of the API object called before each call.
package net.galnenia.nest.restful;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface BeforeCall {
    /** a public method without arguments of the API object */
    String value();
}
