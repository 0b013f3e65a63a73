package com.jalnelix.android.wdb.push.thor.api.model;

import java.io.Serializable;

/**
 * One channel's token as push.uploadToken takes it.
 */
public class PushToken implements Serializable {
    public String token;
    public int channelStatus;
    public int tokenType;
    public int refreshed;
}
