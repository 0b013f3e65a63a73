package com.fenvolin.lib.push;

/**
 * A channel's push token as the debug screen lists it.
 */
public class PushToken extends TokenInfo {
    public PushToken(PushConstants.PushType type, String token) {
        super(type, token);
    }
}
