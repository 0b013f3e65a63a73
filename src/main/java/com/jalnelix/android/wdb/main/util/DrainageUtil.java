package com.jalnelix.android.wdb.main.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.main.thor.model.DrainageRequest;
import com.jalnelix.android.wdb.main.ui.activity.DrainageActivity;
import com.jalnelix.android.wdb.main.ui.model.CommandResultBean;

import java.lang.ref.WeakReference;

import melrelor.thorapi.ThorFeedService;

/**
 * Turns a command string (share passphrase) the user copied into the page it points to: the
 * clipboard text is sent to the growth service, and a known one opens DrainageActivity with the
 * result. Each text is looked up once; an accepted one is cleared from the clipboard.
 */
public final class DrainageUtil {
    private static final DrainageUtil INSTANCE = new DrainageUtil();

    private String lastChecked;
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;
    private WeakReference<Activity> host = new WeakReference<>(null);

    private DrainageUtil() {
    }

    public static DrainageUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Once the start-up dialogs are done, strings copied while the page is open are checked too.
     */
    public void afterPermissionDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        host = new WeakReference<>(activity);
        if (clipListener != null) {
            return;
        }
        ClipboardManager manager = clipboard(activity);
        if (manager == null) {
            return;
        }
        clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                Activity current = host.get();
                if (current != null && !current.isFinishing()) {
                    checkCommandString(current);
                }
            }
        };
        manager.addPrimaryClipChangedListener(clipListener);
    }

    public void checkCommandString(final Activity activity) {
        if (activity == null) {
            return;
        }
        final String text = readClipboard(activity);
        if (TextUtils.isEmpty(text) || text.equals(lastChecked)) {
            return;
        }
        lastChecked = text;
        DrainageRequest request = new DrainageRequest();
        request.password = text;
        ThorManager.getInstance().getService(ThorFeedService.class).requestThirdFlowGuide(request,
                new ThorCallback<CommandResultBean>() {
                    @Override
                    public void onSuccess(ThorStatus status, CommandResultBean result) {
                        if (result == null || activity.isFinishing()) {
                            return;
                        }
                        clearClipboard(activity, text);
                        Intent intent = new Intent(activity, DrainageActivity.class);
                        intent.putExtra("data", result);
                        intent.putExtra("password", text);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        // Not a command string, or the service could not answer: nothing to open.
                    }
                });
    }

    public void unRegister(Activity activity) {
        if (clipListener != null && activity != null) {
            ClipboardManager manager = clipboard(activity);
            if (manager != null) {
                manager.removePrimaryClipChangedListener(clipListener);
            }
        }
        clipListener = null;
        host = new WeakReference<>(null);
    }

    private static ClipboardManager clipboard(Context context) {
        return (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static String readClipboard(Context context) {
        ClipboardManager manager = clipboard(context);
        if (manager == null || !manager.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString().trim();
    }

    private static void clearClipboard(Context context, String text) {
        ClipboardManager manager = clipboard(context);
        if (manager != null && text.equals(readClipboard(context))) {
            manager.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }
}
