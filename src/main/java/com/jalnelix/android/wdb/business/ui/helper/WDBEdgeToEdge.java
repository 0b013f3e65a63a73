/*
 * Makes a window draw behind its system bars and keeps chosen views clear of them by turning
 * window insets into padding. enable prepares the window. applyPadding attaches an InsetsBinding
 * to a view through a view tag and records the view's padding and fitsSystemWindows setting once;
 * the binding recomputes padding from that saved base each time insets arrive or the view is
 * reattached. clearPadding removes the binding and restores the saved values. Below Lollipop all
 * three methods return without doing anything.
 */
package com.jalnelix.android.wdb.business.ui.helper;

import android.graphics.Color;
import android.graphics.Insets;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.jalnelix.android.wdb.compat.R;

/**
 * Lays out a window or view edge to edge by applying system window insets as padding.
 */

public final class WDBEdgeToEdge {

    /**
     * Side bits for the paddingFlags argument, combinable with bitwise OR; ALL is 0xF, and
     * BOTTOM_AND_SIDES is 0xD, which leaves the top unpadded.
     */
    public static final int LEFT = 0x1;
    public static final int TOP = 0x2;
    public static final int RIGHT = 0x4;
    public static final int BOTTOM = 0x8;
    public static final int ALL = LEFT | TOP | RIGHT | BOTTOM;
    public static final int BOTTOM_AND_SIDES = LEFT | RIGHT | BOTTOM;

    private WDBEdgeToEdge() {
        // no instance
    }

    /**
     * Enable EdgeToEdge on window.
     * <p>On Android L or above the NavigationBar and StatusBar of window will be transparent,
     * and DecorFitSystemWindow of window will be DISABLED.</p>
     * <p>On Android K or lower, this method do nothing.</p>
     *
     * @param window Target window.
     */
    public static void enable(Window window) {
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucent bar flags are cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added
            // because setStatusBarColor and setNavigationBarColor only take effect under those
            // conditions.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);

            //Support below version
            View decorView = window.getDecorView();
            // Existing visibility bits are kept and the layout flags are ORed in, so content is
            // laid out under the status and navigation bars on versions without
            // setDecorFitsSystemWindows.
            decorView.setSystemUiVisibility(
                    decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Without this, the system may draw a translucent scrim behind a button navigation
                // bar despite the transparent color.
                window.setNavigationBarContrastEnforced(false);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false);
            }
        }
    }

    /**
     * Add padding of view. Padding value same as system window insets.
     *
     * @param view       View to process.
     * @param paddingFlags Supported paddings.
     */
    public static void applyPadding(View view, int paddingFlags) {
        applyPadding(view, paddingFlags, false);
    }

    /**
     * Add padding of view. Padding value same as system window insets.
     *
     * @param view       View to process.
     * @param paddingFlags Supported paddings.
     * @param withIme    Whether add padding for IME
     */
    public static void applyPadding(View view, int paddingFlags, boolean withIme) {
        if (view == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The binding lives in a tag, so repeated calls reuse one binding and its recorded
            // base padding instead of treating padding already enlarged by insets as the new base.
            InsetsBinding binding = (InsetsBinding) view.getTag(R.id.wdb_compat_edge_to_edge_binding);
            if (binding == null) {
                binding = new InsetsBinding(view);
                view.setTag(R.id.wdb_compat_edge_to_edge_binding, binding);
                // fitsSystemWindows is turned off so the framework's own inset padding does not
                // compete with the binding; the earlier value stays in the binding for
                // clearPadding.
                view.setFitsSystemWindows(false);
                view.setOnApplyWindowInsetsListener(binding);
                view.addOnAttachStateChangeListener(binding);
            }

            binding.edgeFlags = paddingFlags;
            binding.includeIme = withIme;

            // When insets were already received, the new flags are applied at once from the cached
            // insets; requestApplyInsets then asks for a fresh dispatch, and the attach listener
            // repeats that request when the view is attached later.
            if (binding.lastInsets != null) {
                binding.onApplyWindowInsets(view, binding.lastInsets);
            }
            view.requestApplyInsets();
        }
    }

    /**
     * Reset view to defaults.
     *
     * @param view View to reset.
     */
    public static void clearPadding(View view) {
        if (view == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            InsetsBinding binding = (InsetsBinding) view.getTag(R.id.wdb_compat_edge_to_edge_binding);
            if (binding == null) {
                return;
            }
            view.setOnApplyWindowInsetsListener(null);
            view.removeOnAttachStateChangeListener(binding);
            view.setTag(R.id.wdb_compat_edge_to_edge_binding, null);
            // Padding goes back to the base captured when the binding was made, because
            // computePadding with zero flags returns just that base.
            view.setFitsSystemWindows(binding.fitsSystemWindows);
            binding.applyPaddings(view, binding.originalPadding.computePadding(0, 0, 0, 0, 0));
        }
    }

    private static final class InsetsBinding implements View.OnApplyWindowInsetsListener, View.OnAttachStateChangeListener {

        final InsetsPadding originalPadding;
        final boolean fitsSystemWindows;

        int edgeFlags;
        boolean includeIme;

        /**
         * Most recent insets, kept so a change of flags can be applied without waiting for a
         * dispatch; cleared on detach so they are not reused for a later window.
         */
        WindowInsets lastInsets;

        InsetsBinding(View view) {
            originalPadding = new InsetsPadding(view.getPaddingLeft(),
                    view.getPaddingTop(),
                    view.getPaddingRight(),
                    view.getPaddingBottom());
            fitsSystemWindows = view.getFitsSystemWindows();
        }

        @Override
        public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
            lastInsets = windowInsets;
            int left, top, right, bottom;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On R and later, bar, cutout and, when asked, IME insets are read as one combined
                // Insets value.
                int insetsType = WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout();
                if (includeIme) {
                    insetsType |= WindowInsets.Type.ime();
                }
                Insets insets = windowInsets.getInsets(insetsType);
                left = insets.left;
                top = insets.top;
                right = insets.right;
                bottom = insets.bottom;
            } else {
                left = windowInsets.getSystemWindowInsetLeft();
                top = windowInsets.getSystemWindowInsetTop();
                right = windowInsets.getSystemWindowInsetRight();

                if (includeIme) {
                    bottom = windowInsets.getSystemWindowInsetBottom();
                } else {
                    // Without IME, the bottom is limited to the stable bottom inset, which leaves
                    // out the keyboard; e.g. a system bottom inset of 900 with the keyboard open
                    // and a stable inset of 48 yields 48.
                    bottom = InsetsPadding.clamp(windowInsets.getSystemWindowInsetBottom(), windowInsets.getStableInsetBottom());
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    DisplayCutout cutout = windowInsets.getDisplayCutout();
                    if (cutout != null) {
                        // Each side takes the larger of the bar inset and the cutout safe inset,
                        // so content clears both.
                        left = Math.max(left, cutout.getSafeInsetLeft());
                        top = Math.max(top, cutout.getSafeInsetTop());
                        right = Math.max(right, cutout.getSafeInsetRight());
                        bottom = Math.max(bottom, cutout.getSafeInsetBottom());
                    }
                }
            }

            int[] padding = originalPadding.computePadding(edgeFlags,
                    left,
                    top,
                    right,
                    bottom);
            applyPaddings(view, padding);
            // The insets are returned unconsumed, so child views still receive them.
            return windowInsets;
        }

        void applyPaddings(View view, int[] padding) {
            // setPadding runs only when some value differs, avoiding a relayout on every dispatch
            // that carries the same insets.
            if (view.getPaddingLeft() != padding[0] || view.getPaddingTop() != padding[1] || view.getPaddingRight() != padding[2] || view.getPaddingBottom() != padding[3]) {
                view.setPadding(padding[0], padding[1], padding[2], padding[3]);
            }
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            // Asks for a fresh inset dispatch on every attach, so padding is recomputed after
            // lastInsets was cleared on detach.
            v.requestApplyInsets();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            lastInsets = null;
        }
    }
}
