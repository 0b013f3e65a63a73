/*
 * Drives a floating upload-progress view through calls on b.a(), and shows the publish result
 * dialog over the activity that was last resumed. init() must run first. It registers activity
 * lifecycle callbacks that attach the floating view to each started or resumed activity and keep
 * that activity in a weak reference. show(), updateProgress(), setThumbnail() and hide() then work
 * on the view returned by b.a().d(). onPublishResult() reads the result Intent and builds the
 * dialog from the shared thumbnail path and the current activity.
 */
package com.jalnelix.android.lib.media.create.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.imuxuan.floatingview.FloatingMagnetView;
import com.imuxuan.floatingview.b;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.media.create.R;
import com.jalnelix.android.lib.ut.WDUT;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.File;
import java.lang.ref.WeakReference;

import melrelor.notification.UploadNotificationDialog;

public class MediaPublishProcessHelper {
    private static final String LOG_TAG = "MediaPublishProcess";
    /**
     * Makes repeated show() calls do nothing; hide() clears it, so a later show() runs its setup
     * again.
     */
    private static boolean shown = false;
    /**
     * Set by the first init() call, so later calls do not register the lifecycle callbacks again.
     */
    private static boolean lifecycleRegistered = false;
    /**
     * Holds the last thumbnail path. setThumbnail() writes it, and so does onPublishResult() when
     * the result carries a path; the result dialog reads it.
     */
    private static String thumbnailPath;
    /**
     * Holds the activity from the latest onActivityResumed. It is held weakly so that a finished
     * activity can still be garbage collected, and onActivityDestroyed clears it.
     */
    private static WeakReference<Activity> currentActivity;

    public static void show() {
        if (shown) {
            return;
        }
        shown = true;
        b.a().b(R.layout.wd_creative_layout_meida_process);
        b.a().a(0);
        b.a().c();
        // Moves the view to the top-start corner with left and top margins taken from dimension
        // resources, and keeps the existing right and bottom margins. A margin falls back to 0
        // when the view has no Context, and nothing changes unless the view uses FrameLayout
        // params.
        ViewGroup.LayoutParams layoutParams = b.a().d().getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
            params.gravity = Gravity.START | Gravity.TOP;
            params.setMargins(
                    b.a().d().getContext() == null ? 0 : b.a().d().getContext()
                            .getResources().getDimensionPixelSize(R.dimen.creative_global_progress_margin_left),
                    b.a().d().getContext() == null ? 0 : b.a().d().getContext()
                            .getResources().getDimensionPixelSize(R.dimen.creative_global_progress_margin_top),
                    params.rightMargin,
                    params.bottomMargin);
            b.a().a(params);
        }
    }

    /**
     * Writes the value into both the label and the progress bar, so 42 shows as "42%". Nothing
     * happens while b.a().d() returns null.
     */
    public static void updateProgress(int progress) {
        View view = b.a().d();
        if (view != null) {
            ImageView imageView = view.findViewById(R.id.icon);
            TextView textView = view.findViewById(R.id.text);
            textView.setText(progress + "%");
            ProgressBar progressBar = view.findViewById(R.id.progressbar);
            progressBar.setProgress(progress);
        }
    }

    public static void setThumbnail(String imagePath) {
        // Reloads only when the path is empty or differs from the stored one, so passing the same
        // non-empty path twice skips the second load. The path is stored even when no view exists
        // yet.
        if (TextUtils.isEmpty(imagePath) || !TextUtils.equals(imagePath, thumbnailPath)) {
            View view = b.a().d();
            thumbnailPath = imagePath;
            if (view != null) {
                WdImageView imageView = view.findViewById(R.id.icon);
                ProgressBar progressBar = view.findViewById(R.id.progressbar);
                // An empty path is remembered, but the current image stays in place.
                if (TextUtils.isEmpty(imagePath)) {
                    return;
                }
                Uri uri;
                // Any value starting with "http", which includes https, is parsed as a URL; every
                // other value is treated as a local file path.
                if (imagePath.startsWith("http")) {
                    uri = Uri.parse(imagePath);
                } else {
                    uri = Uri.fromFile(new File(imagePath));
                }
                imageView.load(uri).setPlaceHolderImg(
                        view.getContext().getResources().getDrawable(R.drawable.picker_default_image));
            }
        }
    }

    public static void hide() {
        if (shown) {
            shown = false;
            b.a().b();
        }
    }

    public static void init() {
        if (lifecycleRegistered) {
            return;
        }
        lifecycleRegistered = true;
        registerLifecycleCallbacks();
    }

    /**
     * data must be non-null, because its extras are read without a check. A non-empty
     * thumbnailFilePath extra replaces the stored path; without one, the path from setThumbnail()
     * is shown. failCode is 0 when the extra is absent, and the dialog appears only while a
     * resumed activity is still referenced.
     */
    public static void onPublishResult(boolean isSuccess, Intent data) {
        String feedUrl = data.getStringExtra("feedUrl");
        String thumbnailPath = data.getStringExtra("thumbnailFilePath");
        String failMessage = data.getStringExtra("failMessage");
        int failCode = data.getIntExtra("failCode", 0);
        if (!TextUtils.isEmpty(thumbnailPath)) {
            MediaPublishProcessHelper.thumbnailPath = thumbnailPath;
        }
        if (currentActivity != null && currentActivity.get() != null) {
            Activity activity = currentActivity.get();
            UploadNotificationDialog dialog = new UploadNotificationDialog(activity);
            // Tapping the dialog opens the feed only for a success that carries a feedUrl.
            // Navigation errors are printed, not rethrown.
            if (isSuccess && !TextUtils.isEmpty(feedUrl)) {
                dialog.setUserClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Nav.from(v.getContext()).toUri(feedUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            dialog.showStatus(MediaPublishProcessHelper.thumbnailPath, isSuccess, failMessage, failCode);
        }
    }

    private static void registerLifecycleCallbacks() {
        Application application = WDUT.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Shared by these callbacks. It is true after an attach and false after the current
            // activity stops, so onActivityResumed re-attaches only when needed.
            boolean attached = false;

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Attaches on every start, so the view follows each activity that becomes visible.
                attachFloatingView(activity);
            }

            // If b.a().a(activity) throws IllegalStateException, the view is removed from the
            // ViewGroup that holds it and the call is retried once; a second failure is only
            // printed. attached is set to true in both cases.
            private void attachFloatingView(Activity activity) {
                try {
                    b.a().a(activity);
                } catch (IllegalStateException e) {
                    try {
                        FloatingMagnetView view = b.a().d();
                        if (view != null && view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                        b.a().a(activity);
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
                attached = true;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Recorded before attaching, so that onActivityStopped and onPublishResult treat
                // this activity as current.
                currentActivity = new WeakReference<>(activity);
                if (!attached) {
                    attachFloatingView(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Android resumes a newly opened activity before it stops the previous one. A
                // stopped activity that is no longer current therefore means the view must move to
                // the current one. Only when the current activity itself stops does b.a().b() get
                // called with it, and attached is reset.
                if (currentActivity != null) {
                    Activity floatingAttachedActivity = currentActivity.get();
                    if (floatingAttachedActivity == activity) {
                        b.a().b(activity);
                        attached = false;
                    } else {
                        // 重新attach到当前的Activity上
                        attachFloatingView(floatingAttachedActivity);
                    }
                } else {
                    // With no activity recorded yet, b.a().b() is called with the stopped activity
                    // directly.
                    b.a().b(activity);
                    attached = false;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == null) {
                    return;
                }
                // Clears the reference only if it points at the destroyed activity, so destroying
                // an older activity does not drop a newer one.
                if (currentActivity.get() == activity) {
                    currentActivity.clear();
                }
            }
        });
    }
}
