package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CommentEvent implements Serializable {
    public String feedId;
    public int totalNum;
}
