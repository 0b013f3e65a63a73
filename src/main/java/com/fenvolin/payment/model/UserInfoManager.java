/*
 * Process-wide holder of the signed-in user's session ids and payment settings. It is created
 * eagerly as one instance and reached through getInstance. The getters backed by UserInfo fall
 * back to an empty string, false, 0 or a fixed page address when setUserInfo has stored null.
 */
package com.fenvolin.payment.model;

public class UserInfoManager {
    private static final UserInfoManager instance = new UserInfoManager();
    /**
     * Starts as an empty UserInfo so the getters work before any login data arrives; only
     * setUserInfo can make it null.
     */
    private UserInfo userInfo = new UserInfo();
    private String userId = "";
    private String uss = "";
    private String uid = "";

    public static UserInfoManager getInstance() {
        return instance;
    }

    /** The buyer's id at the cashier server, as the gateway gave it. */
    public synchronized String getUid() {
        return uid;
    }

    public synchronized void setUid(String uid) {
        // A null uid is stored as an empty string, so getUid never returns null. setUserId and
        // setUss store whatever they receive, null included.
        this.uid = uid == null ? "" : uid;
    }

    private UserInfoManager() {
    }

    public synchronized void setUserInfo(UserInfo userInfo) {
        // The reference is stored as given, so the setters below write into the caller's own
        // object.
        this.userInfo = userInfo;
    }

    public synchronized String getUserName() {
        return userInfo != null ? userInfo.name : "";
    }

    public synchronized String getPublickKey() {
        return userInfo != null ? userInfo.publicKey : "";
    }

    public synchronized boolean hasPassword() {
        if (userInfo != null) {
            return userInfo.hasPassword;
        }
        return false;
    }

    public synchronized boolean hasEnablePwdFree() {
        if (userInfo != null) {
            return userInfo.enablePwdFree;
        }
        return false;
    }

    public synchronized int getPwdFreeMoney() {
        if (userInfo != null) {
            return userInfo.pwdFreeMoney;
        }
        return 0;
    }

    public synchronized void setPwdFreeMoney(int freeMoney) {
        // With no UserInfo the value is dropped rather than kept elsewhere; the same holds for
        // every setter here that writes into userInfo.
        if (userInfo != null) {
            userInfo.pwdFreeMoney = freeMoney;
        }

    }

    public synchronized void setEnablePwdFree(boolean enablePwdFree) {
        if (userInfo != null) {
            userInfo.enablePwdFree = enablePwdFree;
        }
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized String getUss() {
        return uss;
    }

    public synchronized void setUss(String uss) {
        this.uss = uss;
    }


    public synchronized String  getFreePwdAgreementUrl(){
        if(userInfo!=null){
            return userInfo.freePwdUrl;
        }
        return "https://www.shop.example/";
    }

    public String getFreePwdDesc() {
        // Reads the field once into a local, so the null check and the dereference see the same
        // object.
        UserInfo info = userInfo;
        return info != null ? info.freePwdDesc : "";
    }

    public void setFreePwdDesc(String freePwdDesc) {
        if(userInfo!=null){
            userInfo.freePwdDesc = freePwdDesc;
        }
    }

    public boolean getFreePwdSwitch() {
        if (userInfo != null) {
            return userInfo.showFreePwd;
        }
        return false;
    }

    public String getFingerprintAgreementUrl() {
        if (userInfo != null) {
            return userInfo.fingerprintUrl;
        }
        return "https://www.shop.example/";
    }

    public boolean getFingerPrintSwitch() {
        if (userInfo != null) {
            return userInfo.fingerPrintSwitch;
        }
        return false;
    }

    public void setFingerprintStatus(boolean status) {
        if (userInfo != null) {
            userInfo.fingerPrintEnable = status;
        }
    }

    public boolean getFingerprintStatus() {
        if (userInfo != null) {
            return userInfo.fingerPrintEnable;
        }
        return false;
    }
}
