package com.jalnelix.expcommunity.vap.community.model.grouppage;

import java.io.Serializable;

/**
 * A group: name, logo, cover and description, its counts, and its settings (privacy 0 public, verify 0 open join, mold, topic check and push switches, whether members may edit it).
 */
public class GroupDO implements Serializable {
    private Integer id;
    private String name;
    private String logo;
    private String background;
    private String description;
    private int groupMemberCount;
    private Integer groupStateCount;
    private Integer privacy;
    private int verify;
    private String verifyQuestion;
    private int mold;
    private int checkAllTopic;
    private int pushSwitchForAdmin;
    private int permitUpdate;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getGroupMemberCount() {
        return groupMemberCount;
    }

    public void setGroupMemberCount(int groupMemberCount) {
        this.groupMemberCount = groupMemberCount;
    }

    public Integer getGroupStateCount() {
        return groupStateCount;
    }

    public void setGroupStateCount(Integer groupStateCount) {
        this.groupStateCount = groupStateCount;
    }

    public Integer getPrivacy() {
        return privacy;
    }

    public void setPrivacy(Integer privacy) {
        this.privacy = privacy;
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

    public int getMold() {
        return mold;
    }

    public void setMold(int mold) {
        this.mold = mold;
    }

    public int getCheckAllTopic() {
        return checkAllTopic;
    }

    public void setCheckAllTopic(int checkAllTopic) {
        this.checkAllTopic = checkAllTopic;
    }

    public int getPushSwitchForAdmin() {
        return pushSwitchForAdmin;
    }

    public void setPushSwitchForAdmin(int pushSwitchForAdmin) {
        this.pushSwitchForAdmin = pushSwitchForAdmin;
    }

    public int getPermitUpdate() {
        return permitUpdate;
    }

    public void setPermitUpdate(int permitUpdate) {
        this.permitUpdate = permitUpdate;
    }
}
