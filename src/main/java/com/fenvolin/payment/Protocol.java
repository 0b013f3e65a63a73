package com.fenvolin.payment;

import com.fenvolin.lib.analysis.AnalysisAgent;
import com.qualator.framework.annotation.Export;

@Export
public class Protocol {

    public static final String ONLINE_URL = "https://shop.example/cashier-server/";
    public static final String PRE_ONLINE_URL = "https://payteam.test.shop.example/pay79/cashier-server/";
    public static final String TEST_URL = "http://payteam.test.shop.example/cashier-server/";
    public static final String DEV_URL_95 = "http://payteam.test.shop.example/pay95/cashier-server/";
    public static final String DEV_URL_96 = "http://payteam.test.shop.example/pay96/cashier-server/";

    public static final String UDC_BY_USERID_ONLINE_URL = "https://login.account.example/shop/paygetPaymentIdByUID";
    public static final String UDC_BY_USERID_PRE_URL = "http://10.2.128.108:8080/udc/payment/getPaymentIdByUID";
    public static final String UDC_BY_USERID_TEST_URL = "http://10.1.122.88:8080/udc/payment/getPaymentIdByUID";

    public static final String PAGE_FAQ = "https://shop.example/cashier/faq/list.html?isApp=true";

    /**
     * HOST and UDC_GET_UID_BY_USERID are mutable process-wide state that start at the online
     * values. Each changeTo* method sets both of them together, so callers read them at request
     * time rather than caching them. The setting "cashier.url" (a system property), read here and
     * by each switch, puts another cashier server in place of the test, pre-online and online ones.
     */
    public static String HOST = System.getProperty("cashier.url", ONLINE_URL);
    public static String UDC_GET_UID_BY_USERID = UDC_BY_USERID_ONLINE_URL;

    public static void changeToTest() {
        HOST = System.getProperty("cashier.url", TEST_URL);
        UDC_GET_UID_BY_USERID = UDC_BY_USERID_TEST_URL;
        AnalysisAgent.setDebug(true);
    }

    public static void changeToOnline() {
        HOST = System.getProperty("cashier.url", ONLINE_URL);
        UDC_GET_UID_BY_USERID = UDC_BY_USERID_ONLINE_URL;
        AnalysisAgent.setDebug(false);
    }

    /**
     * Unlike the other switches, this one leaves the AnalysisAgent debug flag as it was before.
     */
    public static void changeToPreOnline() {
        HOST = System.getProperty("cashier.url", PRE_ONLINE_URL);
        UDC_GET_UID_BY_USERID = UDC_BY_USERID_PRE_URL;
    }

    public static void changeToDev95() {
        HOST = DEV_URL_95;
        UDC_GET_UID_BY_USERID = UDC_BY_USERID_TEST_URL;
        AnalysisAgent.setDebug(true);
    }
    public static void changeToDev96() {
        HOST = DEV_URL_96;
        UDC_GET_UID_BY_USERID = UDC_BY_USERID_TEST_URL;
        AnalysisAgent.setDebug(true);
    }

    /**
     * True only when HOST ends with the whole online base URL, so every test, dev or pre-online
     * host gives false.
     */
    public static boolean isOnline() {
        return HOST.endsWith(Protocol.ONLINE_URL);
    }

    public static boolean isPreOnline() {
        return HOST.endsWith(Protocol.PRE_ONLINE_URL);
    }

}
