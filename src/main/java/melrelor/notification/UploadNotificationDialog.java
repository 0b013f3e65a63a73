/*
 * Shows a top-of-screen, full-width dialog that reports the result of one upload and closes itself
 * after a delay. The constructor inflates the layout, finds the views and places the window.
 * showStatus loads a thumbnail, picks the icon and text for success or failure, shows the dialog
 * and posts a delayed message to DismissHandler. DismissHandler holds the dialog only weakly, and
 * when the message arrives it closes the dialog unless its activity is destroyed. The overridden
 * dismiss clears every pending handler message, so no timer outlives a closed dialog.
 */
package melrelor.notification;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.base.util.CacheFileManager;
import com.jalnelix.android.lib.media.create.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.File;
import java.lang.ref.WeakReference;

public class UploadNotificationDialog extends Dialog {
    private static final String TAG = "UploadNotification";

    private WdImageView thumbnailView = null;
    private ImageView iconView = null;

    private TextView tipText = null;

    private ImageView closeButton = null;

    private static final int DISMISS_DELAY_MS = 5000;
    private static final int MSG_DISMISS = 17;

    /**
     * The no-argument Handler constructor binds this handler to the looper of the thread that
     * builds the dialog, so that thread must have a looper.
     */
    private DismissHandler dismissHandler = null;

    private View rootView = null;

    /**
     * Both constructors create dismissHandler here, so showStatus can use the handler on any
     * instance.
     */
    public UploadNotificationDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
        dismissHandler = new DismissHandler(this);

        setContentView(R.layout.wd_creative_layout_upload_file_status);
        rootView = findViewById(R.id.upload_tip_root_view);
        thumbnailView = findViewById(R.id.upload_file_thumbnail);
        iconView = findViewById(R.id.upload_tip_icon);
        tipText = findViewById(R.id.upload_tip_text);
        closeButton = findViewById(R.id.upload_close_tip_btn);
        // The close button only dismisses the dialog; showStatus makes it visible when the upload
        // failed.
        closeButton.setOnClickListener(defaultClickListener);

        // Anchors the window at the top centre, makes it full width and as tall as its content,
        // and takes its enter and exit animations from the UploadNotification style.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.windowAnimations = R.style.UploadNotification;

        getWindow().setAttributes(params);
        // From API 21 the status bar behind the dialog is made transparent; older releases get the
        // translucent status bar flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        getWindow().setBackgroundDrawableResource(R.drawable.wd_creative_upload_corner_bg_layer);

        // A tap outside the card cancels the dialog, and cancelling goes through the overridden
        // dismiss, so the pending timer is cleared as well.
        setCanceledOnTouchOutside(true);
    }

    public UploadNotificationDialog(@NonNull Context context) {
        this(context, R.style.UploadNotification);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Fills in and shows the dialog for one upload result; thumbnailExt is passed to loadThumbnail
     * as a URL or a local path. A non-empty msg replaces the default success or failure string,
     * and an empty or null msg falls back to msgId.
     */
    public void showStatus(final String thumbnailExt, boolean success, String msg, int errorCode) {

        loadThumbnail(thumbnailExt, thumbnailView);

        int iconId = R.drawable.wd_creative_upload_success_icon;
        int msgId = R.string.wd_creative_upload_success_tip;

        // On failure the close button is shown. On success the whole card becomes clickable
        // instead: it runs the user listener first and then closes the dialog.
        if (!success) {
            iconId = R.drawable.wd_creative_upload_fail_icon;
            msgId = R.string.wd_creative_upload_failed_tip;
            closeButton.setVisibility(View.VISIBLE);
        } else {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userClickListener != null) {
                        userClickListener.onClick(v);
                    }
                    dismiss();
                }
            });
        }

        // 12009 / 12010: upload error codes
        if (errorCode == 12009 || errorCode == 12010) {
            if (!TextUtils.isEmpty(msg)) {
                tipText.setText(msg);
            } else {
                tipText.setText(msgId);
            }
        } else if (!TextUtils.isEmpty(msg)) {
            tipText.setText(msg);
        } else {
            tipText.setText(msgId);
        }
        iconView.setImageResource(iconId);

        show();
        // The message fires 5000 ms after show. Any pending one is removed first, so an older
        // timer cannot close a newer status early.
        dismissHandler.removeMessages(MSG_DISMISS);
        dismissHandler.sendEmptyMessageDelayed(MSG_DISMISS, DISMISS_DELAY_MS);
    }

    private View.OnClickListener defaultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Optional. It is read only by the root click listener that showStatus installs for a
     * successful upload, and it runs before the dialog closes.
     */
    private View.OnClickListener userClickListener = null;
    public void setUserClickListener(View.OnClickListener listener) {
        userClickListener = listener;
    }

    /**
     * Static, and holds the dialog through a weak reference, so a queued message does not keep the
     * dialog or its context alive; if the dialog has been collected, the message is ignored.
     */
    private static class DismissHandler extends Handler {

        private WeakReference<UploadNotificationDialog> dialogRef = null;

        public DismissHandler(UploadNotificationDialog dialog) {
            dialogRef = new WeakReference<UploadNotificationDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            UploadNotificationDialog dialog = dialogRef.get();
            if (dialog == null)
                return;
            switch (msg.what) {
                case MSG_DISMISS:
                    // A dialog whose activity is already destroyed is left as it is rather than
                    // dismissed. A context with no Activity in its chain skips this check.
                    Activity a = findActivity(dialog.getContext());
                    if (a != null) {
                        if (a.isDestroyed())
                            return;
                    }
                    // isShowing prevents closing the dialog twice. An IllegalArgumentException
                    // from dismiss is logged rather than thrown on the handler's thread.
                    try {
                        if (dialog.isShowing())
                            dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        /**
         * Unwraps nested ContextWrapper layers through getBaseContext until it finds an Activity;
         * it returns null when the chain ends without one, for example with an application
         * context.
         */
        private static Activity findActivity(Context c) {
            while (c instanceof ContextWrapper) {
                if (c instanceof Activity)
                    return (Activity) c;
                c = ((ContextWrapper) c).getBaseContext();
            }
            return null;
        }
    }

    private void loadThumbnail(final String thumbnailUrl, WdImageView thumbnailView) {
        Log.i(TAG, " load thumbnail url: " + thumbnailUrl);
        if(TextUtils.isEmpty(thumbnailUrl) || thumbnailView == null)
            return;
        if (thumbnailUrl.startsWith("http://") || thumbnailUrl.startsWith("https://")) {
            thumbnailView.load(Uri.parse(thumbnailUrl));
        } else {
            try {
                thumbnailView.load(Uri.fromFile(new File(thumbnailUrl)));
                // After the local file load is requested, a background thread sleeps 2000 ms and
                // then passes the same path to CacheFileManager.deleteThumbnailCacheFile. An
                // interrupt during the sleep skips the delete.
                ShadowThread.setThreadName(ShadowThread.newThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(2000);
                                    CacheFileManager.deleteThumbnailCacheFile(thumbnailUrl);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, "\u200bcom.jalnelix.android.lib.media.upload.publish.PublishNotification"),
                        "\u200bcom.jalnelix.android.lib.media.upload.publish.PublishNotification").start();
            } catch (Exception e) {
                // Any exception from loading the file or starting the thread is logged, and
                // showStatus carries on setting the text and showing the dialog.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void dismiss() {
        // Removing all callbacks and messages first stops a pending auto-dismiss from firing after
        // the dialog has closed.
        if (dismissHandler != null) {
            dismissHandler.removeCallbacksAndMessages(null);
        }
        super.dismiss();
    }
}
