/*
 * Wraps a caller's IUiListener for QQ login. A successful response is turned into the stored
 * session, which is then handed on. Errors and cancels pass straight through.
 */
package framework.qqlogin;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ login listener
 *
 */
class QqLoginListener implements IUiListener {

    private Activity activity;
    private Tencent tencent;
    private IUiListener listener;

    public QqLoginListener(Activity activity, Tencent api, IUiListener listener) {
        this.activity = activity;
        this.tencent = api;
        this.listener = listener;
    }


    @Override
    public void onComplete(Object o) {
        JSONObject response = (JSONObject) o;
        int ret = response.optInt("ret", -1);
        // A missing ret counts as -1, so it also starts another login. That login reports to the
        // wrapped listener, not to this one.
        if (ret != 0) {
            // 如果异常则重新拉取授权登陆
            tencent.login(activity, "all", listener);
            return;
        }
        // The listener receives the loaded session data, not the original response.
        JSONObject data = tencent.loadSession(tencent.getAppId());
        tencent.initSessionCache(data);
        QqLoginHelper.LOGGER.d("get qq session data success!");

        if (listener != null) {
            listener.onComplete(data);
        }
    }

    @Override
    public void onError(UiError uiError) {
        listener.onError(uiError);
    }

    @Override
    public void onCancel() {
        listener.onCancel();
    }

}
