/*
 * String constants used as event names, type labels and a key when logging and tracking payment
 * steps. For example, UnionPayHelper passes unionPayInitEvent as the message to PayLogger.
 */
package com.fenvolin.payment.util;

public class PayEventNames {

    /**
     * Each name is sent as its literal value, so changing a value changes what the log or tracking
     * call receives.
     */
    public static final String initPaySdkEvent = "initPaySDK";

    public static final String quickPayPopupShowEvent = "quickPay_popup_show";

    public static final String quickPayPopupActionEvent = "quickPay_popup_action";

    public static final String payEvent = "pay";

    public static final String degradeConfEvent = "degradeConf";

    public static final String payResultEvent = "payResult";

    public static final String startVerifyEvent = "startVerify";

    public static final String startLoginVerifyEvent = "startLoginVerify";

    public static final String verifyResultEvent = "verifyResult";

    /**
     * This name and the two quickPay popup names use snake_case, unlike the camelCase names around
     * them; the exact spelling is what gets sent.
     */
    public static final String clientFingerprintEnableEvent = "client_fingerprint_enable";

    public static final String prepareFingerprintAuthKeyEvent = "prepareFingerprintAuthKey";

    public static final String fingerprintAuthenticateEvent = "fingerprintAuthenticate";

    public static final String getChallengeStrEvent = "getChallengeStr";

    public static final String jsbridgeNotSupportEvent = "jsbridgeNotSupport";

    public static final String disableFingerprintEvent = "disableFingerprint";

    public static final String unionPayResultEvent = "unionPayResult";

    public static final String startPayByUnionPayEvent = "startPayByUnionPay";

    public static final String unionPayInitEvent = "unionPayInit";

    public static final String wxRespEvent = "wxResp";

    public static final String alipayResultEvent = "alipayResult";

    public static final String enterPayEvent = "enterPay";

    public static final String enableBioPayH5Event = "enableBioPayH5";

    public static final String payByBioInfoH5Event = "payByBioInfoH5";

    public static final String enableBioPayNativeEvent = "enableBioPayNative";

    public static final String payByBioInfoNativeEvent = "payByBioInfoNative";

    /**
     * h5Type and nativeType are short labels, not event names, and sceneKey below is a key name.
     * None of these three is an event.
     */
    public static final String h5Type = "h5";

    public static final String nativeType = "native";

    public static final String sceneKey = "scene";

    public static final String initSoterEvent = "initSoter";
}
