/*
 * PortData retains stored values and releases values it replaces or drops.
 */
package com.jalnelix.android.dance.effect.node

interface RetentionPolicy2 {
    fun retain(data: Any): Any

    fun release(data: Any)
}
