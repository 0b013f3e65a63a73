/*
 * Exception that carries only a message, with no cause or code.
 */
package com.jalnelix.android.lib.media.create.mapcheck

class MapCheckException(message: String) : Exception(message)
