package com.fenvolin.lib.im.extension;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标在配置类的 int 常量上：常量值为显示类型，mediaType 为媒体类型，content、show、event 为处理这种消息的类；
 * 不是对应基类的类由 ExtensionConfigManager 换成文本的缺省处理
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MessageHandle {

    int mediaType() default 0;

    Class<?> content() default Object.class;

    Class<?> show() default Object.class;

    Class<?> event() default Object.class;
}
