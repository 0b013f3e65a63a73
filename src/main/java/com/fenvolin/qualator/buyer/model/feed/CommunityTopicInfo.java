/*
 * Groups a description, a list of CommunityTopics and an index URL string.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.util.List;

public class CommunityTopicInfo {

    /**
     * 话题介绍
     **/
    public String desc;


    public List<CommunityTopics> communityTopics;

    public String communityIndexUrl;
}
