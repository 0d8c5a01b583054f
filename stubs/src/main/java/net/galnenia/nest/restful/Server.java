// Stand-in for the maker's net.galnenia.nest.restful library (not available): the server, unless ServiceCall.setServer names one.
package net.galnenia.nest.restful;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Server {
    String value();
}
