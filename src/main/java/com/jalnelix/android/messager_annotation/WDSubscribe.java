/*
 * Marks methods or fields as subscribers, kept at runtime so they can be found by reflection, with
 * an empty route and the POST thread unless set.
 */
package com.jalnelix.android.messager_annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 订阅注解：route 为订阅的路由，thread 为回调所在的线程
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface WDSubscribe {
    String route() default "";

    ThreadMode thread() default ThreadMode.POST;
}
