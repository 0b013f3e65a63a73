package com.jalnelix.android.feedback.thor.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the feedback talk, whether an older page follows, and the server's time.
 */
public class QueryFeedbackResponse implements Serializable {
    public List<FeedbackItem> items;
    public boolean nextPage;
    public String serverTime;
}
