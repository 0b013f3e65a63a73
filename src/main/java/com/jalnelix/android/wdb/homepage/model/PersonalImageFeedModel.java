package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PersonalImageFeedModel extends HomeBaseFeedBean implements Serializable {
    public PersonalCommonFeedBean feed;
}
