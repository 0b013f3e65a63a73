/*
 * Turns the result of the request that confirms an order address change into a toast, always
 * posted to the UI thread. It keeps the item view proxy and the context that the toasts use.
 * onSuccess maps result codes 0, 1 and 2 to messages, and onError shows the server message or a
 * fallback.
 */
package com.fenvolin.lib.im.extension.common;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;

/**
 * 确认修改订单地址接口回调
 */

class CheckOrderApplyCallback extends NetworkCallbackFactory.AbsCommonCallback<Integer> {

    final CheckOrderApplyMsgItemViewProxy proxy;
    final Context context;

    CheckOrderApplyCallback(CheckOrderApplyMsgItemViewProxy proxy, Context context) {
        this.proxy = proxy;
        this.context = context;
    }

    @Override
    public void onSuccess(final Integer integer) {
        ImLog.debug("-lz- 确认修改地址结果 " + integer);
        SystemUtils.runInUIThread(() -> {
            // Result codes other than 0, 1 and 2 show no toast and are only logged above.
            if (integer == 0) {
                ToastUtil2.showToast(context, "操作成功");
            } else if (integer == 1) {
                ToastUtil2.showToast(context, "目前订单状态已不允许修改信息");
            } else if (integer == 2) {
                ToastUtil2.showToast(context, "订单状态已设置");
            }
        });
    }

    @Override
    public void onError(int code, String message) {
        SystemUtils.runInUIThread(() -> {
            // Error code 19 falls back to a permission message, and other codes fall back to a
            // generic failure message; a non-empty server message is shown instead in both cases.
            if (code == 19) {
                ToastUtil2.showToast(context, TextUtils.isEmpty(message) ? "尚无操作权限,请联系店主开通" : message);
            } else {
                ToastUtil2.showToast(context, TextUtils.isEmpty(message) ? "确认修改订单地址失败，请稍后重试" : message);
            }
        });
        ImLog.debug("-lz- 确认修改地址结果 " + code + message);
    }
}
