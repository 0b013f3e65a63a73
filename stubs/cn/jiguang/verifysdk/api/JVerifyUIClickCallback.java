// Stand-in for the JiGuang verification SDK: a click on a view added to the authorisation page.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
