/*
 * Has no members; its only constructor is private, so no instance can be created outside the
 * class.
 */
package com.jalnelix.android.lib.protocol.thor.extension;

/**
 * Not instantiable.
 */
public final class ThorExtensions {

    private ThorExtensions() {
    }
}
