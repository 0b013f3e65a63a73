/*
 * Shared string keys for page parameters: tab id, homepage-loading dismissal and native scroll
 * interception.
 */
package melrelor.shop3;

/**
 * 页面参数的键值
 */
public class PageParamKeys {
    public static final String TAB_ID = "tabId";
    public static final String DISMISS_HOMEPAGE_LOADING = "dismiss_homepage_loading";
    public static final String INTERCEPT_NATIVE_SCROLL = "intercept_native_scroll";
}
