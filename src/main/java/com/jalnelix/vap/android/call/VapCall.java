package com.jalnelix.vap.android.call;

/**
 * The gateway call a vap callback answers.
 */
public interface VapCall {
}
