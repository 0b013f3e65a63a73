package com.fenvolin.strict;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Limits how many live instances of an activity class may exist; when a new one is created past
 * the limit the oldest is finished (see BaseApplication). 0 or less means no limit.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActivityInstance {
    int instanceLimit() default 0;
}
