/*
 * Method annotation for any HTTP method, naming the method, a relative path and whether a body is
 * sent. Only method has no default.
 */
package retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface HTTP {
    boolean hasBody() default false;

    String method();

    String path() default "";
}
