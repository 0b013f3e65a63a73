/*
 * Shows, hides and queries the soft keyboard through InputMethodManager, and watches window layout
 * to report keyboard visibility. createKeyboardListener attaches a global layout listener to the
 * activity's decor view. It compares the visible display frame with the content area's bounds and
 * calls a KeyboardListener only when visibility or keyboard height changes.
 * listenKeyboardVisibility uses it to lift a view above the keyboard and slide it back on hide.
 */
package com.jalnelix.android.wdb.talk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.jalnelix.android.wdb.business.tool.AppUtil;

public class SoftInputUtil {

    /**
     * Show soft keyboard for the specified view.
     *
     * @param in The view that receives inputs from soft keyboard
     */
    @SuppressWarnings("JavadocReference")
    public static void showKeyboard(View in) {
        if (in == null) {
            return;
        }

        View view = in;
        // requestFocus may pass focus to a descendant, so findFocus picks the view that actually
        // holds it; if none does, no keyboard is shown.
        if (!view.hasFocus()) {
            view.requestFocus();
            view = view.findFocus();
            if (view == null) {
                return;
            }
        }

        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Toggle a soft keyboard. Sometimes you show a keyboard on app start no matter if there is
     * currently focused view to receive inputs.
     *
     * @param context The context
     */
    public static void toggleKeyboard(Context context) {
        if (context == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Flips the keyboard between shown and hidden; HIDE_NOT_ALWAYS means a keyboard shown with
        // SHOW_FORCED is not hidden by this call.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 延时弹出软键盘
     */

    public static void showKeyboardDelayed(final View in, final long delayed) {
        if (in == null) {
            return;
        }

        // Posts through the view so showKeyboard runs on its UI thread after the given
        // milliseconds.
        in.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(in);
            }
        }, delayed);
    }

    public static void close(Activity activity) {
        if (activity == null) {
            return;
        }

        // Any view in the window supplies the window token, so the decor root is used and no
        // focused view is needed.
        View view = activity.getWindow().getDecorView().getRootView();
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void close(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Flag 0 hides the keyboard however it was shown, unlike HIDE_NOT_ALWAYS in
                // close(Activity).
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether any view is active for input in the application-context input manager;
     * exceptions give false.
     */
    public static boolean isKeyboardActive() {
        try {
            InputMethodManager imm = (InputMethodManager) AppUtil.getAppContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                return imm.isActive();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isInputActive(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) AppUtil.getAppContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // True only if this view is the one the input method is serving.
                return imm.isActive(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static ViewTreeObserver.OnGlobalLayoutListener listenKeyboardVisibility(final View view, Activity activity) {
        if (view == null) {
            return null;
        }
        if (activity == null) {
            return null;
        }
        return createKeyboardListener(activity, new KeyboardListener() {
            // Reused buffer for the view's screen position.
            private int[] location = new int[2];
            @Override
            public void onKeyboardVisibilityChanged(Rect keyboardRect, boolean visible) {
                if (visible) {
                    view.getLocationOnScreen(location);
                    // A negative offset lifts the view: keyboard top 1200 and view bottom 900 +
                    // 400 = 1300 give -100, so the view moves 100 px up on top of its current
                    // translation.
                    int offset = keyboardRect.top - (location[1] + view.getHeight());
                    view.setTranslationY(view.getTranslationY() + offset);
                } else {
                    // On hide the view slides back to its untranslated place over 300 ms after a
                    // 100 ms delay.
                    view.animate()
                            .translationY(0)
                            .setDuration(300)
                            .setStartDelay(100)
                            .start();
                }
            }
        });
    }

    public static ViewTreeObserver.OnGlobalLayoutListener createKeyboardListener(Activity activity, final KeyboardListener listener) {
        if (activity == null || listener == null) {
            return null;
        }
        final View decorView = activity.getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            Rect visibleFrame = new Rect();
            Rect keyboardRect = new Rect();
            Rect contentRect = new Rect();
            boolean keyboardVisible;
            int lastHeight;

            @Override
            public void onGlobalLayout() {
                View decor = decorView.findViewById(android.R.id.content);
                if (decor == null) {
                    return;
                }
                // Content bounds are captured once, from the ancestor of the content view that is
                // a direct child of the decor, so later resizing does not move the baseline.
                if (contentRect.isEmpty()) {
                    ViewParent parent = decor.getParent();
                    while (parent.getParent() != decorView && parent.getParent() instanceof View) {
                        parent = parent.getParent();
                    }
                    contentRect.set(((View)parent).getLeft(), ((View)parent).getTop()
                            , ((View)parent).getRight(), ((View)parent).getBottom());
                }
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                // The keyboard area runs from the visible frame's bottom to the content's bottom.
                keyboardRect.set(visibleFrame.left, visibleFrame.bottom, visibleFrame.right, contentRect.bottom);
                // Visible only if taller than a quarter of the content height and the input
                // manager is active: with content 2000 px tall the threshold is 500, so an 800 px
                // gap counts.
                boolean visible = keyboardRect.height() > (contentRect.height() >> 2) && SoftInputUtil.isKeyboardActive();
                // Skips unchanged states so the callback fires only on a change of visibility or
                // height.
                if (visible == keyboardVisible && keyboardRect.height() == lastHeight) {
                    return;
                }
                keyboardVisible = visible;
                lastHeight = keyboardRect.height();
                listener.onKeyboardVisibilityChanged(keyboardRect, visible);
            }
        };
        registerLayoutListener(decorView, keyboardLayoutListener);
        // Returned so the caller can later remove it from the decor view's observer.
        return keyboardLayoutListener;
    }

    @SuppressWarnings("deprecation")
    public static void registerLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener) {
        try {
            // Removing first keeps a second registration of the same listener from adding a
            // duplicate; failures are ignored.
            view.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            view.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        } catch (Exception ignored) {
        }
    }

    public interface KeyboardListener {
        void onKeyboardVisibilityChanged(Rect keyboardRect, boolean visible);
    }
}
