package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FeedTweetEvent implements Serializable {
    public boolean isTweet;
    public String feedId;
}
