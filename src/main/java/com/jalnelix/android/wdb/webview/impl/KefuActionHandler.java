/*
 * Handles back and close for customer-service pages, which are recognised by URL host. Back is
 * passed on to the next handler in the chain. Close asks the Thor service for the dialog status.
 * If it reports an active session, a confirmation dialog is shown; its confirm button closes the
 * session. Otherwise, or if the status query fails, close falls back to the chained back action.
 * Both the close click and the confirm click are tracked as analytics events.
 */
package com.jalnelix.android.wdb.webview.impl;

import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.Globals;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.webview.interfaces.IActionHandler;
import com.qualator.configcenter.ConfigCenter;

import java.util.regex.Pattern;

import melrelor.thor.InnerThorApi;

public class KefuActionHandler implements IActionHandler {

    /**
     * Used when the config center has no non-blank "wdKefURLPattern". It is treated as a regular
     * expression, so its dots match any character.
     */
    private static final String KEFU_HOST = "support.shop.example";
    private View view;
    private IActionHandler nextHandler;
    private AlertDialog closeDialog;

    /**
     * Pattern.matches needs the whole host to match. For example, "support.shop.example" matches
     * the default pattern but "m.support.shop.example" does not. An empty URL returns false before
     * the config is read.
     */
    public static boolean isKefuUrl(String url) {
        if(TextUtils.isEmpty(url)) {
            return false;
        } else {
            Uri uri = Uri.parse(url);
            ConfigCenter configCenter = ConfigCenter.getInstance();
            // The pattern is read from the config center synchronously on every call.
            String regex = configCenter.getConfigSync(Globals.getApplication(), "wdKefURLPattern", String.class);
            if(TextUtils.isEmpty(regex) || TextUtils.isEmpty(regex.trim())) {
                regex = KEFU_HOST;
            }
            // URLs with no host part, such as relative paths, are never treated as
            // customer-service URLs.
            if(uri != null && !TextUtils.isEmpty(uri.getHost())) {
                return Pattern.matches(regex, uri.getHost());
            }
            return false;
        }
    }

    public KefuActionHandler(IActionHandler nextHandler, View view) {
        this.nextHandler = nextHandler;
        this.view = view;
        // Without a view no dialog is built. A close request with an active session then has
        // nothing to show.
        if (null == view) {
            return;
        }
        closeDialog = new AlertDialog.Builder(view.getContext())
                .setTitle("确定结束当前会话")
                .setPositiveButton("结束", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endSession();
                        // The field is read at click time, after create() has assigned it below.
                        closeDialog.dismiss();
                        WDUT.trackClickEvent("msg_close_confirm");
                    }
                })
                .setNegativeButton("取消", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeDialog.dismiss();
                    }
                })
                .create();
    }

    private void endSession() {
        ThorManager.getInstance().getService(InnerThorApi.class).closeSession();
    }

    private void confirmEndSession() {
        // The status query is asynchronous; what close does is decided in this callback.
        ThorManager.getInstance().getService(InnerThorApi.class).getDialogStatus(new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object data) {
                handleSessionState(status, (JSONObject)data);
            }

            public void handleSessionState(ThorStatus status, JSONObject data) {
                // A true "data" value in the response means a session is in progress and needs
                // confirmation before closing.
                if(data != null && data.getBoolean("data")) {
                    if(closeDialog != null) {
                        closeDialog.show();
                    }
                } else {
                    onBackAction();
                }
            }

            @Override
            public void onFailure(ThorException e) {
                onBackAction();
            }
        });
    }

    @Override
    public void onActive() {
        if (null == view) {
            return;
        }
        // Makes the view visible; nothing here hides it again.
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackAction() {
        // With no next handler, back presses are ignored.
        if (nextHandler != null) {
            nextHandler.onBackAction();
        }
    }

    @Override
    public void onCloseAction() {
        confirmEndSession();
        WDUT.trackClickEvent("msg_close");
    }
}
