package com.fenvolin.qualator.buyer.fragment;

/**
 * An activity hosting CommentFragment that wants the comment counts by star type.
 */
public interface CommentCallback {
    void onCommentSummary(int totalCount, int goodCount, int mediumCount, int badCount);
}
