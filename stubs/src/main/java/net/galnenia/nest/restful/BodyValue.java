// Stand-in for the maker's net.galnenia.nest.restful library (not available): a fixed value in the JSON body of every call.
package net.galnenia.nest.restful;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface BodyValue {
    String name();

    /** ${methodName} stands for the Java method's name */
    String value();
}
