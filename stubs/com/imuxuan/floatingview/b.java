// Stand-in for the FloatingView manager of the FloatingView library (com.imuxuan:floatingview), which no registry serves.
package com.imuxuan.floatingview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * One floating view per process, shown over the content of the activity it is attached to.
 * b(layout) picks its layout, c() creates it, a(activity) / b(activity) attach and detach it,
 * b() removes it.
 */
public final class b {

    private static final b INSTANCE = new b();

    private int layoutId;
    private int iconId;
    private FloatingMagnetView view;
    private ViewGroup.LayoutParams layoutParams = defaultParams();
    private WeakReference<FrameLayout> container;

    private b() {
    }

    public static b a() {
        return INSTANCE;
    }

    /** The layout inflated into the floating view. */
    public b b(int layoutRes) {
        layoutId = layoutRes;
        return this;
    }

    /** The icon of the default layout; 0 keeps the custom layout only. */
    public b a(int iconRes) {
        iconId = iconRes;
        return this;
    }

    /** Creates the floating view, once, and shows it in the attached container if there is one. */
    public b c() {
        if (view == null) {
            Context context = currentContext();
            if (context == null) {
                return this;
            }
            view = new FloatingMagnetView(context);
            view.setLayoutParams(layoutParams);
            if (layoutId != 0) {
                LayoutInflater.from(context).inflate(layoutId, view, true);
            }
            FrameLayout parent = container == null ? null : container.get();
            if (parent != null) {
                parent.addView(view);
            }
        }
        return this;
    }

    /** Removes the floating view; c() makes a new one. */
    public b b() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        return this;
    }

    public FloatingMagnetView d() {
        return view;
    }

    public b a(ViewGroup.LayoutParams params) {
        layoutParams = params;
        if (view != null) {
            view.setLayoutParams(params);
        }
        return this;
    }

    /**
     * Moves the view over this activity's content. Throws IllegalStateException, as addView does,
     * when the view still sits in another parent.
     */
    public b a(Activity activity) {
        FrameLayout parent = contentOf(activity);
        if (parent == null) {
            return this;
        }
        container = new WeakReference<>(parent);
        if (view != null && view.getParent() != parent) {
            parent.addView(view);
        }
        return this;
    }

    /** Takes the view off this activity's content. */
    public b b(Activity activity) {
        FrameLayout parent = contentOf(activity);
        if (parent != null && view != null && view.getParent() == parent) {
            parent.removeView(view);
        }
        if (container != null && container.get() == parent) {
            container = null;
        }
        return this;
    }

    private Context currentContext() {
        FrameLayout parent = container == null ? null : container.get();
        return parent == null ? null : parent.getContext();
    }

    private static FrameLayout contentOf(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return content instanceof FrameLayout ? (FrameLayout) content : null;
    }

    private static ViewGroup.LayoutParams defaultParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.START;
        return params;
    }
}
