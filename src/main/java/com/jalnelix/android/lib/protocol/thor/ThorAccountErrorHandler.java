/*
 * Declares callbacks for account failures reported through a ThorStatus, and supplies DEFAULT as
 * the built-in handling. DEFAULT gets the Login adaptee from ThorManager's AdapteeManager and uses
 * it to restart the session. It shows short toasts when access rights are missing. For real-name
 * certification it reads an auth page URL from the status data and asks the user in a dialog
 * before opening that URL inside the app. Each method returns without doing anything when the
 * context or the data it needs is null, and a single field holds the dialog state across calls.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.adaptee.Login;

import org.json.JSONObject;

public interface ThorAccountErrorHandler {

    /**
     * the session is time out, need  relogin, logout first, then login for new session.
     */
    void onNeedLogin(Context context, ThorStatus rsp);

    /**
     * the access token is time out, need refresh accesstoken.
     */
    void onNeedRefreshToken(Context context, ThorStatus rsp);

    /**
     * have no permission to access remote service.
     */
    void onNeedAccessRight(Context context, ThorStatus rsp);

    /**
     * need user to do real certify.
     */
    void onNeedRealCertify(Context context, ThorStatus rsp);


    ThorAccountErrorHandler DEFAULT = new ThorAccountErrorHandler() {

        // Holds the one certification dialog on screen. It is set when the dialog is shown and
        // cleared by either button, and any earlier dialog is dismissed before a new one is built,
        // so repeated calls replace the dialog instead of stacking them.
        AlertDialog currentDialog = null;

        // Logs out before logging in, so the new login starts after the old session has ended;
        // when no Login adaptee is registered, nothing happens.
        @Override
        public void onNeedLogin(Context context, ThorStatus rsp) {
            if (context == null) {
                return;
            }
            final Login login = ThorManager.getInstance().getAdapteeManager().getLogin();
            if (login == null) {
                return;
            }
            // 退出重新登录
            login.logout(context, null);
            login.login(context, null);
        }

        @Override
        public void onNeedRefreshToken(Context context, ThorStatus rsp) {
            if (context == null) {
                return;
            }
            final Login login = ThorManager.getInstance().getAdapteeManager().getLogin();
            if (login == null) {
                return;
            }
            // autoRefresh reports success as a boolean. On true nothing more is done; on false the
            // same logout-then-login sequence as onNeedLogin runs.
            boolean refresh = login.autoRefresh(context);
            if (refresh) {
                // 刷新身份令牌成功
            } else {
                // 刷新身份令牌失败，需要重新登录
                login.logout(context, null);
                login.login(context, null);
                // Only the failure path logs out, starts a new login and shows a message.
                Toast.makeText(context, "刷新身份令牌失败，请重新登录。", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onNeedAccessRight(Context context, ThorStatus rsp) {
            if (context == null) {
                return;
            }
            // With no status a fixed message is shown; otherwise the status's own description is
            // shown unchanged.
            if (rsp == null) {
                Toast.makeText(context, "该功能暂未对子账户开放，尚无操作权限，请联系店主开通。", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, rsp.getDescription(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onNeedRealCertify(final Context context, ThorStatus rsp) {
            if (context == null) {
                return;
            }
            if (rsp == null) {
                return;
            }
            final Object data = rsp.getData();
            if (data == null) {
                return;
            }
            try {
                // The data object is turned into a string and parsed as JSON, so it may be a
                // JSONObject or JSON text. A parse failure lands in the catch below, which only
                // prints the trace. optString returns an empty string for a missing key, so the
                // length check below also covers an absent URL.
                JSONObject obj = new JSONObject(data.toString());
                String authPageUrl = obj.optString("authPageUrl");
                if (authPageUrl == null || authPageUrl.length() == 0) {
                    return;
                }
                final Uri uri = Uri.parse(authPageUrl);
                // A URL with no scheme, such as a bare path, is rejected before any dialog is
                // built.
                if (uri.getScheme() == null || uri.getScheme().length() == 0) {
                    return;
                }
                if (currentDialog != null) {
                    try {
                        currentDialog.dismiss();
                    } catch (Exception ignored) {
                    } finally {
                        currentDialog = null;
                    }
                }
                // The dialog is built on the top activity taken from ThorLifecycleCompat, not on
                // the passed context; any failure while building or showing it is caught below.
                AlertDialog.Builder builder = new AlertDialog.Builder(ThorLifecycleCompat.getInstance().getTopActivity());
                builder.setTitle("提示");
                builder.setMessage("根据最新《网络安全法》要求，当前操作需要进行实名认证。");
                builder.setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentDialog = null;
                        // do real certify
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Limiting the intent to this app's package means only an activity of this
                        // app can handle the auth URL; when Nav resolves no activity, the click
                        // does nothing.
                        intent.setPackage(context.getPackageName());
                        if (Nav.resolveActivity(context, intent) == null) {
                            return;
                        }
                        startActivity(context, intent);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentDialog = null;
                    }
                });
                // Because the dialog is not cancelable, the user can close it only through one of
                // its two buttons, and each button clears currentDialog.
                builder.setCancelable(false);
                currentDialog = builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Follows the ContextWrapper chain through getBaseContext until it reaches an Activity;
        // returns null for an application context or when the chain ends without one.
        Activity getActivity(Context context) {
            if (context == null) {
                return null;
            }
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }

        // FLAG_ACTIVITY_NEW_TASK is added only when no Activity wraps the context, because
        // starting an activity from a non-Activity context requires it.
        void startActivity(Context context, Intent intent) {
            if (context == null) {
                return;
            }
            Activity activity = getActivity(context);
            if (activity != null) {
                activity.startActivity(intent);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    };
}
