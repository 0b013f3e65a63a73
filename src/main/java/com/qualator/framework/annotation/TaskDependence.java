package com.qualator.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names what an InitTask waits for: other tasks (by class name) and bundles (by package name)
 * whose check tasks must have run.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TaskDependence {
    String[] tasks() default {};

    String[] bundles() default {};
}
