/*
 * Serializable response item for one group state post, built on BaseRequest. It wraps the
 * GroupState itself with its comment list, comment count and end-of-comments flag, the like data,
 * and the viewer's blacklist, member status and admin fields, plus medals, tags, a text-posting
 * flag and the group's join-verification setting and question. Methods are unchecked getters and
 * setters; the blacklist, admin, medal, tag, posting and verification fields are package-private
 * and the rest are private.
 */
package com.jalnelix.expcommunity.vap.community.model.grouppage;

import com.jalnelix.expcommunity.vap.community.model.response.LabelBean;
import com.jalnelix.expcommunity.vap.community.model.response.MedalBean;
import com.jalnelix.vap.android.BaseRequest;

import java.io.Serializable;
import java.util.List;

public class GroupStateInfo extends BaseRequest implements Serializable{

    boolean blackUser;
    String blackUserDesc;
    private int commentCount;
    /**
     * Holds ZanInfo objects rather than plain strings; stored by reference and null until set.
     */
    private List<ZanInfo> likedUserNames; //最新点赞用户的昵称
    /**
     * Null until set; the setter keeps the given list reference.
     */
    private List<GroupStateComment> commentList;
    private GroupState groupState;
    /**
     * Two accessor pairs reach this field, getIsCommentEnd/setIsCommentEnd and
     * isCommentEnd/setCommentEnd, so either pair sees writes made through the other.
     */
    private boolean isCommentEnd;
    private boolean hasLikeTopic; //我是否赞过
    /**
     * Kept separately from likedUserNames; nothing here keeps this total equal to that list's
     * size.
     */
    private long topicLikeNum; //赞的数量
    private int memberStatus;
    boolean whetherAdmin;
    List<MedalBean> medalDOS;
    List<LabelBean> groupStateTag;
    /**
     * Defaults to 0, which by its comment means text posting is allowed, until setMold runs.
     */
    int mold; //是否可以发文字 0 可以 1 不能
    /**
     * A new instance reports 0, meaning no verification, and a null verifyQuestion; setting verify
     * to 1 does not also set the question.
     */
    int verify = 0; //圈子是否需要验证 0 不需要 1 需要
    String verifyQuestion;//验证问题

    public boolean isBlackUser() {
        return blackUser;
    }

    public void setBlackUser(boolean blackUser) {
        this.blackUser = blackUser;
    }

    public String getBlackUserDesc() {
        return blackUserDesc;
    }

    public void setBlackUserDesc(String blackUserDesc) {
        this.blackUserDesc = blackUserDesc;
    }

    public boolean isWhetherAdmin() {
        return whetherAdmin;
    }

    public void setWhetherAdmin(boolean whetherAdmin) {
        this.whetherAdmin = whetherAdmin;
    }

    public List<GroupStateComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<GroupStateComment> commentList) {
        this.commentList = commentList;
    }


    public boolean getIsCommentEnd() {
        return isCommentEnd;
    }

    public void setIsCommentEnd(boolean isCommentEnd) {
        this.isCommentEnd = isCommentEnd;
    }



    public GroupState getGroupState() {
        return groupState;
    }

    public void setGroupState(GroupState groupState) {
        this.groupState = groupState;
    }

    /**
     * Bean-style twin of getIsCommentEnd; both return the same field.
     */
    public boolean isCommentEnd() {
        return isCommentEnd;
    }

    public void setCommentEnd(boolean commentEnd) {
        isCommentEnd = commentEnd;
    }

    public int getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(int memberStatus) {
        this.memberStatus = memberStatus;
    }

    public boolean isHasLikeTopic() {
        return hasLikeTopic;
    }

    public void setHasLikeTopic(boolean hasLikeTopic) {
        this.hasLikeTopic = hasLikeTopic;
    }

    public List<ZanInfo> getLikedUserNames() {
        return likedUserNames;
    }

    public void setLikedUserNames(List<ZanInfo> likedUserNames) {
        this.likedUserNames = likedUserNames;
    }

    public long getTopicLikeNum() {
        return topicLikeNum;
    }

    public void setTopicLikeNum(long topicLikeNum) {
        this.topicLikeNum = topicLikeNum;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }


    public int getMold() {
        return mold;
    }

    public void setMold(int mold) {
        this.mold = mold;
    }

    public int getVerify() {
        return verify;
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }

    public String getVerifyQuestion() {
        return verifyQuestion;
    }

    public void setVerifyQuestion(String verifyQuestion) {
        this.verifyQuestion = verifyQuestion;
    }

    public List<LabelBean> getGroupStateTag() {
        return groupStateTag;
    }

    public void setGroupStateTag(List<LabelBean> groupStateTag) {
        this.groupStateTag = groupStateTag;
    }

    public List<MedalBean> getMedalDOS() {
        return medalDOS;
    }

    public void setMedalDOS(List<MedalBean> medalDOS) {
        this.medalDOS = medalDOS;
    }
}
