/*
 * Runtime-retained class annotation that NavCompactCallbacks reads through getAnnotation to mark
 * activities that need authorization.
 */
package com.qualator.android.lib.navcpt;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 导航权限注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NavAuth {
    /**
     * When true, an unauthorized open is intercepted only if the intent's data URL has forcelogin
     * set true.
     */
    boolean isH5() default false;
}
