package com.jalnelix.android.lib.media.video.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.jalnelix.android.lib.video.tx.app.VideoLifeCycleActivity;

/**
 * Base of the video pages. It reports each page's appear and disappear through
 * VideoLifeCycleActivity, with how the page was left ("push" or "back"), and hands the page's
 * result to the service that opened it: through the ResultReceiver in the "result_receiver" extra,
 * and as the activity result. Codes: RESULT_OK (-1) with the result extras, RESULT_CANCELED (0),
 * -2 for an error with its message under "result_message".
 */
public abstract class BaseVideoActivity extends VideoLifeCycleActivity {

    public static final String KEY_RESULT_RECEIVER = "result_receiver";
    public static final String KEY_RESULT_MESSAGE = "result_message";

    /** How the page is left, "push" until a page says otherwise. */
    protected String exitType = TYPE_PUSH;

    /** The page's name in the reports; the class name unless the page names itself. */
    public String pageName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getPageName() {
        return pageName();
    }

    protected void setExitType(String exitType) {
        this.exitType = exitType;
        setPageType(exitType);
    }

    protected void sendResult(int resultCode) {
        sendResult(resultCode, (Intent) null);
    }

    protected void sendResult(int resultCode, String message) {
        Intent data = new Intent();
        data.putExtra(KEY_RESULT_MESSAGE, message);
        sendResult(resultCode, data);
    }

    protected void sendResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        ResultReceiver receiver = getIntent() == null ? null : getIntent().getParcelableExtra(KEY_RESULT_RECEIVER);
        if (receiver != null) {
            Bundle extras = data == null ? null : data.getExtras();
            receiver.send(resultCode, extras == null ? new Bundle() : extras);
        }
    }
}
