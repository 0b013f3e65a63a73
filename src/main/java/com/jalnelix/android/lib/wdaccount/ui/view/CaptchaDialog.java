package com.jalnelix.android.lib.wdaccount.ui.view;

import android.content.Context;
import android.text.TextUtils;

/**
 * The picture-code dialog shown when sending a verification code needs a captcha: a title, the
 * server's reason, and confirm (session and answer) or cancel.
 */
public class CaptchaDialog extends ACPicVerifyCodeDialog {

    public interface CaptchaListener {
        void onConfirm(String session, String answer);

        void onCancel();
    }

    public CaptchaDialog(Context context) {
        super(context);
    }

    public void setMessage(String message) {
        setTitle(message);
    }

    /**
     * The server's reason for asking, shown under the title.
     */
    public void setErrorMessage(String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            super.setMessage(errorMessage);
        }
    }

    public void setListener(final CaptchaListener listener) {
        super.setListener(listener == null ? null : new PicVerifyCodeListener() {
            @Override
            public void onRefresh() {
                listener.onCancel();
            }

            @Override
            public void onConfirm(String sessionId, String code) {
                listener.onConfirm(sessionId, code);
            }
        });
    }
}
