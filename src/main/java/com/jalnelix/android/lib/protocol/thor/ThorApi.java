package com.jalnelix.android.lib.protocol.thor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service method as one gateway API: scope, name and version name the API; host, tag,
 * headers ("name=value") and callbackOnUI are optional.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ThorApi {
    String scope();

    String name();

    String version();

    String host() default "";

    String tag() default "";

    String[] headers() default {};

    boolean auth() default true;

    boolean callbackOnUI() default true;
}
