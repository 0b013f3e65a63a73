package com.jalnelix.android.feedback.thor.model;

import java.io.Serializable;

/**
 * A new feedback message, replying to the last message of the talk (0 for none).
 */
public class CreateFeedbackRequest implements Serializable {
    public String content;
    public long replyId;
}
