/*
 * Method-level annotation with an optional SDK name, a plugin flag that is true unless set, a
 * method name and parameter types; CLASS retention keeps it out of runtime reflection.
 */
package com.jalnelix.sdkmanager.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = {ElementType.METHOD})
@Retention(value = RetentionPolicy.CLASS)
public @interface Init {

    /**
     * SDK名称
     */
    String sdkName() default "";

    boolean isPlugin() default true;

    String methodName() default "";

    /**
     * 方法入参类型
     */
    Class<?>[] paramTypes() default {};
}
