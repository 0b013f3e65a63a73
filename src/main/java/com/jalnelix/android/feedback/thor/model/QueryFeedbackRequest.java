package com.jalnelix.android.feedback.thor.model;

import java.io.Serializable;

/**
 * Asks one page (1-based) of the user's feedback talk; later pages carry the server time of the
 * first one.
 */
public class QueryFeedbackRequest implements Serializable {
    public int pageNumber = 1;
    public String time;
}
