// Stand-in for the maker's net.galnenia.nest.restful library (not available): where the value at code is present and differs from successCode, the call throws RestfulException with the text at message.
package net.galnenia.nest.restful;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Fail {
    String code();

    String successCode() default "0";

    String message();
}
