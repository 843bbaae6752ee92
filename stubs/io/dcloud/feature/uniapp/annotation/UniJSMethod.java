// Stand-in for the uni-app runtime's annotation, which no registry serves. It marks the methods
// that the host exposes to JS.
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod {
    // whether the host calls the method on the UI thread
    boolean uiThread() default true;
}
