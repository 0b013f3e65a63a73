package com.fenvolin.qualator.buyer.request.comment;

import com.fenvolin.qualator.buyer.model.comment.CommentModel;

import java.util.ArrayList;

/**
 * One page of a manicurist's comments with the counts by star type.
 */
public class CommentListResponse {
    private int totalCount;
    private int goodCount;
    private int mediumCount;
    private int badCount;
    private ArrayList<CommentModel> comments = new ArrayList<>();

    public int getTotalCount() {
        return totalCount;
    }

    public int getGoodCount() {
        return goodCount;
    }

    public int getMediumCount() {
        return mediumCount;
    }

    public int getBadCount() {
        return badCount;
    }

    public ArrayList<CommentModel> getComments() {
        return comments;
    }

    void setCounts(int totalCount, int goodCount, int mediumCount, int badCount) {
        this.totalCount = totalCount;
        this.goodCount = goodCount;
        this.mediumCount = mediumCount;
        this.badCount = badCount;
    }
}
