package com.jalnelix.android.wdb.talk.conversation.message;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the content class that a {@link MessageType} constant is read into; read at run time by
 * AbsMessageContent.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MessageTypeHandler {
    Class<? extends AbsMessageContent> getMessageContent();
}
