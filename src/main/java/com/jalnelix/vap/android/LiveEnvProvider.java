package com.jalnelix.vap.android;

/**
 * The callback parameter of an older (vap) service method; T is the result type.
 */
public interface LiveEnvProvider<T> {
}
