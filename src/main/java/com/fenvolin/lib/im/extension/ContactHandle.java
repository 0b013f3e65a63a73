package com.fenvolin.lib.im.extension;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标在配置类的 int 常量上：常量值为联系人类型，show 为最近联系人列表里显示它的类，isHide 时列表不显示这类联系人
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ContactHandle {

    boolean isHide() default false;

    Class<?> show() default Object.class;
}
