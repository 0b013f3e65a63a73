package com.jalnelix.android.feedback.thor.model;

import java.io.Serializable;

/**
 * Whether the message was kept, and the message as kept.
 */
public class CreateFeedbackResponse implements Serializable {
    public boolean result;
    public FeedbackItem feedbackDO;
}
