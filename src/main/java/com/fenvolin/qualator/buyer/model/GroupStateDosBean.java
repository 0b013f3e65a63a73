/*
 * Bundles lists of PersonGroupInfo, PersonGroupStateInfo and PersonExperienceInfo entries with a
 * creator logo, a creator name and an isEnd flag. Each field is public and also has a getter and a
 * setter that return or assign it directly, with no copy and no check. Code that uses the field
 * and code that uses the accessor therefore see the same list object.
 */
package com.fenvolin.qualator.buyer.model;

import java.util.List;

public class GroupStateDosBean {

    public List<PersonGroupInfo> personGroupInfos;

    public List<PersonGroupStateInfo> personGroupStateInfos;

    public List<PersonExperienceInfo> personExperienceInfoList;

    public boolean isEnd;

    public String creatorLogo;
    public String creatorName;

    public List<PersonGroupInfo> getPersonGroupInfos() {
        return personGroupInfos;
    }

    public void setPersonGroupInfos(List<PersonGroupInfo> personGroupInfos) {
        this.personGroupInfos = personGroupInfos;
    }

    public List<PersonGroupStateInfo> getPersonGroupStateInfos() {
        return personGroupStateInfos;
    }

    public void setPersonGroupStateInfos(List<PersonGroupStateInfo> personGroupStateInfos) {
        this.personGroupStateInfos = personGroupStateInfos;
    }

    public List<PersonExperienceInfo> getPersonExperienceInfoList() {
        return personExperienceInfoList;
    }

    public void setPersonExperienceInfoList(List<PersonExperienceInfo> personExperienceInfoList) {
        this.personExperienceInfoList = personExperienceInfoList;
    }

    /**
     * The accessors use the property name end: isEnd() reads the isEnd field and setEnd() writes
     * it.
     */
    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    public String getCreatorLogo() {
        return creatorLogo;
    }

    public void setCreatorLogo(String creatorLogo) {
        this.creatorLogo = creatorLogo;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }
}
