package com.jalnelix.vap.android;

/**
 * The callback of an older (vap) service method: the answer parsed to T, or the error status.
 */
public abstract class VapCallback<T> extends Callback<T> {
}
