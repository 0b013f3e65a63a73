/*
 * Marks a class with the message event class, message type, send flag and sub-type it handles.
 * Runtime retention lets these values be read by reflection, and unset fields default to TEXT,
 * false and 0.
 */
package com.jalnelix.android.wdb.talk.annotation

import com.jalnelix.android.wdb.talk.conversation.message.MessageType
import com.jalnelix.android.wdb.talk.ui.event.MsgEvent

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.reflect.KClass

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class MessageHolderAnnotation(val event: KClass<out MsgEvent>,
                                         val messageType: MessageType = MessageType.TEXT,
                                         val send: Boolean = false,
                                         val subType: Int = 0)
