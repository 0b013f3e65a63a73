package com.jalnelix.android.dance.effect.node

import kotlin.properties.ReadWriteProperty

/**
 * A node property that may hold null, starting at [defaultValue].
 */
@Suppress("UNCHECKED_CAST")
fun <T> BaseNode.createProperty(defaultValue: T = null as T): ReadWriteProperty<BaseNode, T> =
    nullableProperty<T>(initialValue = defaultValue) as ReadWriteProperty<BaseNode, T>

/**
 * A node property that never holds null, starting at [defaultValue].
 */
fun <T> BaseNode.property(defaultValue: T): ReadWriteProperty<BaseNode, T> =
    nonNullProperty(initialValue = defaultValue)

fun <T> BaseNode.valueProperty(initialValue: T): ReadWriteProperty<BaseNode, T> =
    nonNullProperty(initialValue = initialValue)
