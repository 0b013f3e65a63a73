package melrelor.qqlogin;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Wraps a caller's IUiListener for the QQ SDK. A successful reply loads and caches the stored
 * session, then hands it to the caller; any other reply starts a fresh full login. Errors and
 * cancels pass straight through.
 */
class QqSessionListener implements IUiListener {
    private Tencent tencent;
    private Activity activity;
    private IUiListener listener;

    public QqSessionListener(Activity activity, Tencent tencent, IUiListener listener) {
        this.activity = activity;
        this.tencent = tencent;
        this.listener = listener;
    }

    @Override
    public void onComplete(Object result) {
        // The result must be a JSONObject or the cast throws; a missing "ret" reads as -1 and so
        // triggers a new login.
        int ret = ((JSONObject) result).optInt("ret", -1);
        if (ret == 0) {
            // The session is loaded for the instance's own app id and put into the SDK cache
            // before the caller gets it, so the Tencent instance is usable when onComplete runs.
            JSONObject session = tencent.loadSession(tencent.getAppId());
            tencent.initSessionCache(session);
            QqLoginHelper.logger.d("get qq session data success!");
            if (listener != null) {
                listener.onComplete(session);
            }
        } else {
            // The retry uses the inner listener directly, so the caller receives that login's
            // outcome and this wrapper is not involved again.
            tencent.login(activity, "all", listener);
        }
    }

    @Override
    public void onError(UiError uiError) {
        // Forwarded without a null check, so a wrapper built with a null listener fails here and
        // in onCancel.
        listener.onError(uiError);
    }

    @Override
    public void onCancel() {
        listener.onCancel();
    }
}
