/*
 * Holds immutable balances of two currencies, V coin and V electric, with their link,
 * quick-recharge and image strings. The constructor clamps a negative balance to 0 and turns each
 * null string into "", so getters never return null or a negative balance. The shorter
 * constructors fill the missing strings with "".
 */
package com.jalnelix.android.wdb.melrelor.purple;

import java.io.Serializable;

/**
 * 紫色 V 礼物余额信息。
 */
public class PurpleVGiftBalance implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Never negative after construction.
     */
    private final long vCoinBalance;
    private final long vElectricBalance;
    private final String vCoinUrl;
    private final String vElectricUrl;
    private final String vCoinQuickRechargeUrl;
    private final String vCoinImage;
    private final String vElectricImage;

    public PurpleVGiftBalance(long vCoinBalance, long vElectricBalance) {
        // Leaves all three URLs empty; PurpleVGiftBalanceSpec uses this form with zeros for a null
        // balance.
        this(vCoinBalance, vElectricBalance, "", "", "");
    }

    public PurpleVGiftBalance(long vCoinBalance, long vElectricBalance,
                              String vCoinUrl, String vElectricUrl, String vCoinQuickRechargeUrl) {
        // Leaves both image strings empty.
        this(vCoinBalance, vElectricBalance, vCoinUrl, vElectricUrl, vCoinQuickRechargeUrl, "", "");
    }

    public PurpleVGiftBalance(long vCoinBalance, long vElectricBalance,
                              String vCoinUrl, String vElectricUrl, String vCoinQuickRechargeUrl,
                              String vCoinImage, String vElectricImage) {
        // Math.max clamps the value: -5 becomes 0, and 12 stays 12.
        this.vCoinBalance = Math.max(0, vCoinBalance);
        this.vElectricBalance = Math.max(0, vElectricBalance);
        this.vCoinUrl = emptyIfNull(vCoinUrl);
        this.vElectricUrl = emptyIfNull(vElectricUrl);
        this.vCoinQuickRechargeUrl = emptyIfNull(vCoinQuickRechargeUrl);
        this.vCoinImage = emptyIfNull(vCoinImage);
        this.vElectricImage = emptyIfNull(vElectricImage);
    }

    public long getVCoinBalance() {
        return vCoinBalance;
    }

    public long getVElectricBalance() {
        return vElectricBalance;
    }

    public String getVCoinUrl() {
        return emptyIfNull(vCoinUrl);
    }

    public String getVElectricUrl() {
        return emptyIfNull(vElectricUrl);
    }

    public String getVCoinQuickRechargeUrl() {
        return emptyIfNull(vCoinQuickRechargeUrl);
    }

    public String getVCoinImage() {
        return emptyIfNull(vCoinImage);
    }

    public String getVElectricImage() {
        return emptyIfNull(vElectricImage);
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }
}
