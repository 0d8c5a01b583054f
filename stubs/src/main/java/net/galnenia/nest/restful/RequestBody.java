// Stand-in for the maker's net.galnenia.nest.restful library (not available): an argument or field put in the JSON body.
package net.galnenia.nest.restful;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface RequestBody {
    /** a dotted name nests (params.userid); empty means the field's own name */
    String value() default "";
}
