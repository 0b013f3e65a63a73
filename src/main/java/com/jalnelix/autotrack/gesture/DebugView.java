/*
 * Debug overlay that draws a gesture screenshot over the current activity and offers a slide-out
 * menu to tune how it is rendered. The constructor builds the view and the menu, then posts the
 * attachment to the decor view so it happens on a later pass of the UI thread. Menu listeners are
 * built around this view, and draftSettings has package access. computeScroll, driven by drawing,
 * keeps re-invalidating the view and copies the draft into settings; it asks GestureManager to
 * render only when some value changed. GestureManager.enabled decides whether the overlay's
 * children are shown at all.
 */
package com.jalnelix.autotrack.gesture;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;

import com.android.internal.util.Predicate;
import com.jalnelix.autotrack.R;
import com.jalnelix.autotrack.util.PageUtil;
import com.jalnelix.autotrack.view.SlideMenu;

public class DebugView extends RelativeLayout {
    /**
     * The last applied values, compared against draftSettings to decide whether to render again.
     */
    private Settings settings = new Settings();
    private Activity activity;
    private ImageView screenshotView;
    /**
     * Working copy that the menu starts from; computeScroll fills in the current page path and
     * target index.
     */
    Settings draftSettings = new Settings();

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    protected DebugView(Activity activity) {
        super(activity);
        this.activity = activity;

        final ViewGroup decorView = (ViewGroup) this.activity.getWindow().getDecorView();
        // The view is added by a posted runnable rather than here, so it joins the decor view
        // after this constructor returns.
        decorView.post(new AttachRunnable(decorView, this));

        screenshotView = new ImageView(getContext());
        screenshotView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // The screenshot fills the overlay and is added first, so it is child 0.
        addView(screenshotView);

        ScrollView panel = new GestureMenuScrollView(this, getContext());
        panel.setVerticalScrollBarEnabled(false);
        panel.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        SlideMenu.attachPanel(decorView, panel);
        setupMenu(panel);
    }

    private void setupMenu(ViewGroup container) {
        inflate(getContext(), R.layout.at_gesture_menu, container);

        ViewGroup groupLayout = (ViewGroup) container.findViewById(R.id.at_group);
        // Counts only radio buttons, so other children in the group do not shift the index: the
        // first radio is 0, the second 1, and so on.
        int child = -1;
        for (int i = 0; i < groupLayout.getChildCount(); i ++) {
            View subView = groupLayout.getChildAt(i);
            if (subView instanceof RadioButton) {
                child ++;
                if (draftSettings.selectedIndex == child) {
                    ((RadioButton) subView).setChecked(true);
                }
                ((RadioButton) subView).setOnCheckedChangeListener(new ModeCheckedListener(this, child, groupLayout));
            }
        }

        // With the default scale 0.5, the progress becomes (0.5 - 0.1) * 100 / 0.9 = 44.4,
        // truncated to 44.
        SeekBar scaleSeekbar = (SeekBar) container.findViewById(R.id.at_scale_sb);
        // Scale range 0.1..1.0 mapped onto progress 0..100
        scaleSeekbar.setProgress((int) ((draftSettings.scale - 0.1f)* 100/0.9f));
        scaleSeekbar.setOnSeekBarChangeListener(new ScaleSeekListener(this));

        SeekBar alphaSeekbar = (SeekBar) container.findViewById(R.id.at_alpha_sb);
        // Alpha maps straight to percent, so the default 0.5 gives progress 50.
        alphaSeekbar.setProgress((int) (draftSettings.alpha * 100));
        alphaSeekbar.setOnSeekBarChangeListener(new AlphaSeekListener(this));

        Switch exactSwithes = (Switch) container.findViewById(R.id.at_exact_s);
        // The switch starts from the applied settings, not the draft; both default to true.
        exactSwithes.setChecked(settings.exactMatch);
        exactSwithes.setOnCheckedChangeListener(new ExactMatchSwitchListener(this));
    }

    @Override
    public void computeScroll() {
        // Requests another draw, which calls computeScroll again, so this check repeats on every
        // frame while the view is drawn.
        postInvalidate();
        if (syncChildVisibility()) {
            draftSettings.path = PageUtil.getPath(activity);
            int index = GestureManager.getInstance().getTargetIndex();
            // A negative index keeps the last known target instead of overwriting it.
            if (index >= 0) {
                draftSettings.targetIndex = index;
            }
            if (settings.applyIfChanged(draftSettings)) {
                // Alpha is set only when it differs, which avoids a redundant view update on each
                // change.
                if (screenshotView.getAlpha() != settings.alpha) {
                    screenshotView.setAlpha(settings.alpha);
                }
                GestureManager.getInstance().render(activity, settings.exactMatch, settings.selectedIndex, settings.scale, screenshotView);
            }
        }
    }

    /**
     * Shows all children and returns true when GestureManager is enabled; otherwise it makes them
     * invisible and returns false, which skips the update in computeScroll. Visibility is changed
     * only where it differs from the wanted state.
     */
    private boolean syncChildVisibility() {
        boolean visible = false;
        if (!GestureManager.enabled) {
            for (int i = 0; i < getChildCount(); i ++) {
                View view = getChildAt(i);
                if (view.getVisibility() != INVISIBLE)  {
                    view.setVisibility(INVISIBLE);
                }
            }
        } else {
            for (int i = 0; i < getChildCount(); i ++) {
                View view = getChildAt(i);
                if (view.getVisibility() != VISIBLE) {
                    view.setVisibility(VISIBLE);
                }
            }
            visible = true;
        }
        return visible;
    }

    /**
     * Rendering parameters, with defaults of scale 0.5, alpha 0.5, exact match on, first mode
     * selected and no target index (-1).
     */
    static class Settings {
        private String path = "";
        private int targetIndex = -1;
        boolean exactMatch = true;
        int selectedIndex = 0;
        float scale = 0.5f;
        float alpha = 0.5f;

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        /**
         * Private, but DebugView can still call it as the enclosing class.
         */
        private Settings() {
        }

        // Copies the other settings over when any value differs; returns whether they differed
        private boolean applyIfChanged(Settings another) {
            // All six fields are compared before any copy, so a change in any one replaces every
            // value at once; the floats are compared exactly.
            boolean applied = false;
            if (!path.equals(another.path)) {
                applied = true;
            }
            if (targetIndex != another.targetIndex) {
                applied = true;
            }
            if (exactMatch != another.exactMatch) {
                applied = true;
            }
            if (selectedIndex != another.selectedIndex) {
                applied = true;
            }

            if (scale != another.scale) {
                applied = true;
            }

            if (alpha != another.alpha) {
                applied = true;
            }

            if (applied) {
                path = another.path;
                targetIndex = another.targetIndex;
                exactMatch = another.exactMatch;
                selectedIndex = another.selectedIndex;
                scale = another.scale;
                alpha = another.alpha;
            }

            return applied;
        }

    }

    /**
     * Attaches the debug view to the decor view once, then releases both references.
     */
    private static class AttachRunnable implements Runnable {
        private ViewGroup parent;
        private View child;

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        private AttachRunnable(ViewGroup parent, View child) {
            this.parent = parent;
            this.child = child;
        }

        @Override
        public void run() {
            if (parent != null && child != null) {
                // Drop any debug view attached earlier before adding this one
                for (int i = parent.getChildCount() - 1; i >= 0; i --) {
                    // Walks from the end, so removing a child does not shift the indices still to
                    // be visited.
                    if (parent.getChildAt(i) instanceof DebugView) {
                        parent.removeViewAt(i);
                    }
                }

                // Sizes the overlay to the parent's area inside its padding, using the parent's
                // size at the moment the runnable runs.
                child.setLayoutParams(new ViewGroup.LayoutParams(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(),
                        parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom()));
                parent.addView(child);
            }
            // Cleared after running, so the posted runnable no longer holds the views.
            parent = null;
            child = null;
        }

    }
}
