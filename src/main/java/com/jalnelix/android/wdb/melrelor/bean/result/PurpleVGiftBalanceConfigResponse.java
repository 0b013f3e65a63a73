/*
 * Holds two balances and, for each, a jump link and an icon URL, plus one quick-recharge link, as
 * a serializable response bean with plain accessors and no checks.
 */
package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;

public class PurpleVGiftBalanceConfigResponse implements Serializable{
    //v币余额
    private long vTokenBalance;

    //视频币余额
    private long vCoinBalance;

    //v币UI跳转链接
    private String vTokenUrl;

    //视频币跳转UI跳转链接
    private String vCoinUrl;

    //充值链接(绑卡)
    private String vTokenQuickRechargeUrl;

    //v币充值 ICON
    private String vTokenImage;

    //视频币充值ICON
    private String vCoinImage;

    /**
     * Accessor names capitalise the letter after the lowercase v prefix, so for vTokenBalance the
     * getter is getVTokenBalance; property names derived from these accessors therefore differ in
     * case from the field names. Both balances are longs that read 0 when absent, so 0 cannot be
     * told apart from a missing balance.
     */
    public long getVTokenBalance() {
        return vTokenBalance;
    }

    public void setVTokenBalance(long vTokenBalance) {
        this.vTokenBalance = vTokenBalance;
    }

    public long getVCoinBalance() {
        return vCoinBalance;
    }

    public void setVCoinBalance(long vCoinBalance) {
        this.vCoinBalance = vCoinBalance;
    }

    public String getVTokenUrl() {
        return vTokenUrl;
    }

    public void setVTokenUrl(String vTokenUrl) {
        this.vTokenUrl = vTokenUrl;
    }

    public String getVCoinUrl() {
        return vCoinUrl;
    }

    public void setVCoinUrl(String vCoinUrl) {
        this.vCoinUrl = vCoinUrl;
    }

    public String getVTokenQuickRechargeUrl() {
        return vTokenQuickRechargeUrl;
    }

    public void setVTokenQuickRechargeUrl(String vTokenQuickRechargeUrl) {
        this.vTokenQuickRechargeUrl = vTokenQuickRechargeUrl;
    }

    public String getVTokenImage() {
        return vTokenImage;
    }

    public void setVTokenImage(String vTokenImage) {
        this.vTokenImage = vTokenImage;
    }

    public String getVCoinImage() {
        return vCoinImage;
    }

    public void setVCoinImage(String vCoinImage) {
        this.vCoinImage = vCoinImage;
    }
}
