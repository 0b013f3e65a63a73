package com.jalnelix.android.wdb.talk.link.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a ProtoType constant: the content class its message's "content" is parsed into.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ToMessageContent {
    Class<?> getMessageDetail();
}
