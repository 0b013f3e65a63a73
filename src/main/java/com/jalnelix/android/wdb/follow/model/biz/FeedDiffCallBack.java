package com.jalnelix.android.wdb.follow.model.biz;

import melrelor.feedstate.FeedDiffCallback;

/**
 * The follow feed list's diff: the feed state's FeedDiffCallback under the name the adapter uses.
 */
public class FeedDiffCallBack extends FeedDiffCallback {
}
