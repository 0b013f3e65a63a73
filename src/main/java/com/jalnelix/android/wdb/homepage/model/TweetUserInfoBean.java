package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TweetUserInfoBean implements Serializable {
    public String userId;
    public String userName;
    public String profileImageUrl;
}
