/*
 * Feed entry that points at another feed entry, both by id and as a nested BaseFeedBean, together
 * with a user info object.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.android.internal.util.Predicate;

/**
 * 引用单品的列表
 */
public class ReferenceFeedFlowBean extends BaseFeedBean{

	public String referenceId;
	public FeedFlowUserInfo user;
	public BaseFeedBean referenceBean;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
