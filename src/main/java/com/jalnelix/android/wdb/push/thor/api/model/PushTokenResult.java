package com.jalnelix.android.wdb.push.thor.api.model;

import java.io.Serializable;

/**
 * The answer of push.uploadToken.
 */
public class PushTokenResult implements Serializable {
    public boolean success;
}
