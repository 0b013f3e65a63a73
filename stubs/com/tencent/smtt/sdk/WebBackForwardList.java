// Stand-in for the X5 WebView SDK (com.tencent.smtt): hands on to android.webkit.WebBackForwardList.
package com.tencent.smtt.sdk;

public class WebBackForwardList {
    private final android.webkit.WebBackForwardList list;

    WebBackForwardList(android.webkit.WebBackForwardList list) {
        this.list = list;
    }

    public int getCurrentIndex() {
        return list.getCurrentIndex();
    }

    public WebHistoryItem getItemAtIndex(int index) {
        android.webkit.WebHistoryItem item = list.getItemAtIndex(index);
        return item == null ? null : new WebHistoryItem(item);
    }
}
