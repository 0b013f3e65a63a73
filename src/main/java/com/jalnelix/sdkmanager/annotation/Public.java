/*
 * Type-level annotation requiring an SDK name, with needMark false by default; kept in class files
 * but not at runtime.
 */
package com.jalnelix.sdkmanager.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = {ElementType.TYPE})
@Retention(value = RetentionPolicy.CLASS)
public @interface Public {
    /**
     * SDK名称
     */
    String sdkName();

    boolean needMark() default false;
}
