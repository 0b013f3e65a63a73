/*
 * A final class whose private constructor keeps it from being instantiated.
 */
package com.jalnelix.channel;

public final class ChannelUtils {

    private ChannelUtils() {
    }

}
