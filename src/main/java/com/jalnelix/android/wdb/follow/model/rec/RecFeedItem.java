package com.jalnelix.android.wdb.follow.model.rec;

import com.jalnelix.android.wdb.follow.model.BaseFeedBean;
import com.jalnelix.android.wdb.follow.model.VapFeedUserInfo;

/**
 * One recommended feed under a dynamic's detail: its type (frontType, 0 for a picture feed),
 * author, the viewer's relation to it and the feed itself.
 */
public class RecFeedItem extends BaseFeedBean {
    public AuthorInfo authorInfo;
    public VapFeedUserInfo currentUserInfo;
    public Feed feed;
}
