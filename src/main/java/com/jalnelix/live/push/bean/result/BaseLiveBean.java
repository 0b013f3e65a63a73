package com.jalnelix.live.push.bean.result;

import java.io.Serializable;

/**
 * Base of the live server's answers: the status every answer carries beside its data. Each is
 * read from JSON and may be passed on in an intent, so all are Serializable.
 */
public class BaseLiveBean implements Serializable {
    public long currentTime; // server time of the answer
    public int errorCode;
    public String errorMsg;
    public boolean success;
    public int totalCount; // of a paged list, all pages together
}
