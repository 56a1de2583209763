/*
 * Documented method annotation, retained at runtime so reflection can read its single description
 * string.
 */
package app.tango.o;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Described {
    /**
     * Has no default, so every use of the annotation must supply a description.
     */
    String description();
}
