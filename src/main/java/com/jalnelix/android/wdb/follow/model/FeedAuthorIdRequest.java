package com.jalnelix.android.wdb.follow.model;

import com.jalnelix.android.wdb.homepage.request.*;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FeedAuthorIdRequest implements Serializable {
    public long feedId;
    public String authorId;
}
