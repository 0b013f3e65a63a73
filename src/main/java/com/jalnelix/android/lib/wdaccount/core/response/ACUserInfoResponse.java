package com.jalnelix.android.lib.wdaccount.core.response;

import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;

import java.util.Map;

/**
 * The signed-in user's profile. info is the raw extra-info JSON and infoMap the same as a map.
 * postResolve keeps the profile in ACDataManager.
 */
public class ACUserInfoResponse extends ACAbsResponse {

    private String nickname;
    private String headurl;
    private String gender;
    private String birthday;
    private String introduction;
    private String background;
    private boolean examined;
    private String info;
    private Map<String, String> infoMap;

    @Override
    public void postResolve(String json) {
        ACUserInfoResponse userInfo = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(json, ACUserInfoResponse.class);
        if (userInfo != null) {
            ACDataManager.INSTANCE.saveAccountInfo(userInfo);
        }
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public boolean isExamined() {
        return examined;
    }

    public void setExamined(boolean examined) {
        this.examined = examined;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Map<String, String> getInfoMap() {
        return infoMap;
    }

    public void setInfoMap(Map<String, String> infoMap) {
        this.infoMap = infoMap;
    }
}
