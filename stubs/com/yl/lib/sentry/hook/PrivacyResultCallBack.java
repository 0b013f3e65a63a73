// Stand-in for the privacy sentry library (com.yl.lib): receives the collected privacy-call report.
package com.yl.lib.sentry.hook;

public interface PrivacyResultCallBack {
    void onResultCallBack(String result);
}
