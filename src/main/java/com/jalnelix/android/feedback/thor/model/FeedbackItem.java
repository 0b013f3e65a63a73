package com.jalnelix.android.feedback.thor.model;

import java.io.Serializable;

/**
 * One message of the feedback talk: the user's (roleType 0) or the service's (roleType 1), with
 * the id it replies to and when it was written.
 */
public class FeedbackItem implements Serializable {
    public long feedbackId;
    public long replyId;
    public int roleType;
    public String content;
    public long createTime;
}
