package com.jalnelix.vap.android.request;

/**
 * The gateway request a result callback answers.
 */
public interface Request {
}
