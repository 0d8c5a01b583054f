// Stand-in for the maker's net.galnenia.nest.restful library (not available): which part of the answer a call returns.
package net.galnenia.nest.restful;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Return {
    /** the dotted path of the part returned; empty returns the whole answer */
    String value() default "";
}
