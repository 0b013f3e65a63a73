package com.jalnelix.expcommunity.vap.community.model.grouppage;

import java.io.Serializable;
import java.util.List;

/**
 * A topic of a group: its writer, text, pictures or link, label, pin (rank 1) and good (status 1) marks, and its group.
 */
public class GroupState implements Serializable {
    private long id;
    private int groupId;
    private int type;
    private String content;
    private List<String> pics;
    private String url;
    private String urlImage;
    private String urlTitle;
    private String createDate;
    private String creatorId;
    private String creatorName;
    private String creatorLogo;
    private String groupName;
    private String groupLogo;
    private String groupDescription;
    private int groupMemberCount;
    private int groupStateCount;
    private String groupStateShareUrl;
    private int rank;
    private int status;
    private long tagId;
    private String tagName;
    private boolean whetherLeader;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public String getUrlTitle() {
        return urlTitle;
    }

    public void setUrlTitle(String urlTitle) {
        this.urlTitle = urlTitle;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreatorLogo() {
        return creatorLogo;
    }

    public void setCreatorLogo(String creatorLogo) {
        this.creatorLogo = creatorLogo;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupLogo() {
        return groupLogo;
    }

    public void setGroupLogo(String groupLogo) {
        this.groupLogo = groupLogo;
    }

    public String getGroupDescription() {
        return groupDescription;
    }

    public void setGroupDescription(String groupDescription) {
        this.groupDescription = groupDescription;
    }

    public int getGroupMemberCount() {
        return groupMemberCount;
    }

    public void setGroupMemberCount(int groupMemberCount) {
        this.groupMemberCount = groupMemberCount;
    }

    public int getGroupStateCount() {
        return groupStateCount;
    }

    public void setGroupStateCount(int groupStateCount) {
        this.groupStateCount = groupStateCount;
    }

    public String getGroupStateShareUrl() {
        return groupStateShareUrl;
    }

    public void setGroupStateShareUrl(String groupStateShareUrl) {
        this.groupStateShareUrl = groupStateShareUrl;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public boolean isWhetherLeader() {
        return whetherLeader;
    }

    public void setWhetherLeader(boolean whetherLeader) {
        this.whetherLeader = whetherLeader;
    }

    /**
     * Set when the topic was flagged as risky; it is then shown folded.
     */
    public boolean isRisk;
}
