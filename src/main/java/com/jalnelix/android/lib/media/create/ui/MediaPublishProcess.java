/*
 * Shows a floating publish-progress view and, when publishing ends, a result popup on top of the
 * current activity. show and hide each act once per cycle, guarded by the static started flag, and
 * updateProgress and setThumbnail write into the view returned by b.a().d(). init registers, at
 * most once, lifecycle callbacks that record the latest resumed activity in a weak reference and
 * pass each started or resumed activity to b.a().a. onPublishResult reads the result extras and
 * shows a ResultPopup on that recorded activity, so init has to run before a result arrives or no
 * popup appears.
 */
package com.jalnelix.android.lib.media.create.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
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

import framework.popup.ResultPopup;

public class MediaPublishProcess
{

    private static final String TAG = "MediaPublishProcess";
    /**
     * started pairs show with hide so each acts only once per cycle, and initialized keeps init
     * from registering the callbacks twice; both are static and so shared by the whole process.
     */
    private static boolean started,initialized;
    /**
     * Set in onActivityResumed and cleared in onActivityDestroyed; the WeakReference lets a
     * finished activity be collected even though this static field still points at it.
     */
    private static WeakReference<Activity> currentActivity;
    /**
     * Last thumbnail set through setThumbnail or supplied by a publish result; the result popup
     * shows it.
     */
    private static String thumbnailPath;

    public static void show()
    {
        if (started)
        {
            return;
        }
        // The flag is set before the b.a() calls, so a second show returns early even if those
        // calls throw.
        started = true;
        b.a().b(R.layout.wd_creative_layout_meida_process);
        b.a().a(0);
        b.a().c();
        ViewGroup.LayoutParams params = b.a().d().getLayoutParams();
        // Position is only changed when the view's layout params are FrameLayout params; otherwise
        // the view keeps its current placement.
        if (params instanceof FrameLayout.LayoutParams)
        {
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) params;
            params1.gravity = Gravity.START | Gravity.TOP;
            // Margins stay 0 when the view has no context; only left and top are replaced, while
            // right and bottom keep their current values.
            int margin = 0;
            int topMargin = 0;
            Context context = b.a().d().getContext();
            if (context != null)
            {
                margin = context.getResources().getDimensionPixelSize(R.dimen.creative_global_progress_margin_left);
                topMargin = context.getResources().getDimensionPixelSize(R.dimen.creative_global_progress_margin_top);
            }
            params1.setMargins(margin, topMargin, params1.rightMargin, params1.bottomMargin);
            b.a().a(params1);
        }
    }

    /**
     * Writes the value to the label and the bar, e.g. 42 gives "42%" and progress 42; the call
     * does nothing when b.a().d() returns null.
     */
    public static void updateProgress(int percent)
    {
        View view = b.a().d();
        if (view != null)
        {
            ImageView iconView = (ImageView) view.findViewById(R.id.icon);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(percent + "%");
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            progressBar.setProgress(percent);
        }

    }

    public static void setThumbnail(final String path)
    {
        // Skips reloading when the same non-empty path is already stored; an empty or null path
        // passes through and overwrites thumbnailPath.
        if (!TextUtils.isEmpty(path) && TextUtils.equals(path,thumbnailPath))
        {
            return;
        }

        View view = b.a().d();
        // Stored before the view check, so the result popup can reuse the path even when no view
        // is available yet.
        thumbnailPath = path;

        if (view != null)
        {
            WdImageView iconView = (WdImageView) view.findViewById(R.id.icon);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            if (!TextUtils.isEmpty(path))
            {
                Uri uri = null;
                // Paths starting with "http" (which includes "https") are parsed as remote URIs;
                // anything else is taken as a local file, e.g. "/sdcard/a.jpg" becomes a file URI.
                if (path.startsWith("http"))
                {
                    uri = Uri.parse(path);
                } else
                {
                    uri = Uri.fromFile(new File(path));
                }
                iconView.load(uri).setPlaceHolderImg(view.getContext().getResources().getDrawable(R.drawable.picker_default_image));
            } else
            {
                return;
            }
        }
    }

    public static void hide()
    {
        if (!started)
        {
            return;
        }
        started = false;
        b.a().b();
    }

    public static void init()
    {
        if (initialized){
            return;
        }
        initialized = true;
        registerLifecycleCallbacks();
    }

    /**
     * data must not be null, because fetchDataAndShow reads its extras without a check.
     */
    public static void onPublishResult(boolean result, Intent data)
    {
            fetchDataAndShow(result,data);
    }

    final static private void fetchDataAndShow(boolean result, Intent data)
    {
        final String feedUrl = data.getStringExtra("feedUrl");
        final String thumbnailFilePath = data.getStringExtra("thumbnailFilePath");
        final String failMessage = data.getStringExtra("failMessage");
        final int failCode = data.getIntExtra("failCode", 0);

        // A thumbnail path in the result replaces the one set through setThumbnail; a missing or
        // empty one keeps the earlier path.
        if (!TextUtils.isEmpty(thumbnailFilePath)) {
            //use the path in intent.
            thumbnailPath = thumbnailFilePath;
        }
        // No popup appears when no activity has been resumed since init or the recorded one has
        // been collected, though the thumbnail path above is still updated.
        if (currentActivity == null || currentActivity.get() == null)
            return;

        final Activity activity = currentActivity.get();
        final ResultPopup popup = new ResultPopup(activity);

        // The feed link is only wired up on success with a non-empty feedUrl; otherwise the popup
        // has no feed click handler.
        if (result && !TextUtils.isEmpty(feedUrl))
        {

            popup.setOnFeedClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Navigation errors are caught and printed so that a bad URL cannot crash the
                    // click handler.
                    try
                    {
                        Nav.from(v.getContext()).toUri(feedUrl);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }

        // failCode is 0 when the intent carries no "failCode" extra.
        popup.show(thumbnailPath, result, failMessage, failCode);
    }

    private static void registerLifecycleCallbacks()
    {
        WDUT.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            // One callback object serves every activity, so this flag is shared: it is set after
            // any attach attempt and reset when a stopping activity is passed to b.a().b, which
            // lets onActivityResumed skip attaching again right after onActivityStarted.
            boolean attached = false;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState)
            {

            }

            @Override
            public void onActivityStarted(Activity activity)
            {
                attachFloatingView(activity);
            }

            private void attachFloatingView(Activity activity)
            {
                // On IllegalStateException the view is removed from its current parent ViewGroup
                // and the call is retried once; errors from the retry are printed and ignored.
                try
                {
                    b.a().a(activity);
                } catch (IllegalStateException e)
                {
                    try
                    {
                        FloatingMagnetView view = b.a().d();
                        if (view != null)
                        {
                            if (view.getParent() instanceof ViewGroup)
                            {
                                ((ViewGroup) view.getParent()).removeView(view);
                            }
                        }
                        b.a().a(activity);
                    } catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                }
                // Set even when the retry failed, so onActivityResumed does not try again until a
                // stop resets the flag.
                attached = true;
            }

            @Override
            public void onActivityResumed(Activity activity)
            {
                // Each resumed activity becomes the target for the result popup and for the checks
                // in onActivityStopped.
                currentActivity = new WeakReference<>(activity);
                if (!attached)
                {
                    attachFloatingView(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity)
            {

            }

            @Override
            public void onActivityStopped(Activity activity)
            {
                // If the stopping activity is not the recorded one, e.g. A stops after B has
                // already resumed, the current activity B is passed to attachFloatingView instead
                // of passing A to b.a().b.
                if (currentActivity != null)
                {
                    Activity current = currentActivity.get();
                    if (current == activity)
                    {
                        b.a().b(activity);
                        attached = false;
                    } else
                    {
                        attachFloatingView(current);
                    }
                } else
                {
                    // With no activity recorded yet, the stopping activity goes to b.a().b and the
                    // flag is reset.
                    b.a().b(activity);
                    attached = false;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState)
            {

            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {
                // The reference is only cleared when the destroyed activity is the recorded one,
                // so destroying a background activity keeps the current target.
                if (currentActivity == null)
                {
                    return;
                }
                if (currentActivity.get() == activity)
                {
                    currentActivity.clear();
                }
            }
        });
    }
}
