package com.jalnelix.android.wdb.follow.model;

import java.io.Serializable;

/**
 * A points notice on the follow page: its text and the page a tap opens.
 */
public class CheckVPointBean implements Serializable {
    public String description;
    public String redirectUrl;
}
