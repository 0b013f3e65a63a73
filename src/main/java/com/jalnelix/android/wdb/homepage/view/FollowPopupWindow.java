/*
 * Shows a bottom popup with a user's avatar, name and follow button, sliding it up on show and
 * down before it closes. showAt resets the follow state, shows the popup at the bottom of the
 * parent's window and may post autoDismissTask. hide runs once per showing because of the
 * dismissing flag: it cancels the pending task, stores whether to animate, then calls dismiss.
 * dismiss either slides out and calls dismissNow when the slide ends, or calls dismissNow at once.
 * A follow success from the button marks the text selected, hides the shadow, notifies the
 * listener and hides the popup 500 ms later.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.collect.CommonCollectBtn;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.PersonalHeaderModel;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class FollowPopupWindow extends PopupWindow {

    /**
     * Length in ms of both the slide-in and the slide-out.
     */
    private final int animDuration = 300;

    private View popupView;
    private WdImageView userLogo;
    private TextView userName;
    private View closeBtn;
    private CommonCollectBtn collectBtn;
    private View collectText;
    private View collectShadow;
    private PersonalHeaderModel headerModel;
    /**
     * Read by dismiss(): true slides out first, false closes at once. Each hide call sets it. It
     * starts true, so a plain dismiss() call also animates.
     */
    private boolean autoDismiss = true;
    /**
     * Set by hide and cleared only by resetCollectState in showAt. A second hide while the
     * slide-out runs therefore does nothing.
     */
    private boolean dismissing = false;

    /**
     * Set through setListener3 and called with (false, 2) from the follow button's UI callback;
     * may be null.
     */
    private PersonalVideosHeaderV2.HeaderActionListener listener;

    public FollowPopupWindow(Context context, PersonalHeaderModel headerModel, String userId) {
        this.headerModel = headerModel;

        popupView = LayoutInflater.from(context).inflate(R.layout.wdb_homepage_follow_pop, null);
        setContentView(popupView);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.wdb_homepage_pop_style);

        userLogo = popupView.findViewById(R.id.user_logo);
        userName = popupView.findViewById(R.id.user_name);
        collectShadow = popupView.findViewById(R.id.collect_shadow);
        collectText = popupView.findViewById(R.id.collect_txt);
        collectBtn = popupView.findViewById(R.id.collect_btn);
        closeBtn = popupView.findViewById(R.id.close_btn);

        // With a null model or null feed, the logo and name stay as the layout left them.
        if (headerModel != null && headerModel.feed != null) {
            userLogo.load(headerModel.feed.getFinalLogoStr());
            userName.setText(headerModel.feed.getFinalNameStr());
        }

        collectBtn.setUserId(userId);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(true);
                WDUT.trackClickEvent("close");
            }
        });
        collectBtn.setEnabled(true);
        // This local variable hides the field of the same name, which is why the callbacks below
        // reach the field through FollowPopupWindow.this.
        CommonCollectBtn.CollectStatusServerListener listener = new CommonCollectBtn.CollectStatusServerListener() {
            @Override
            public void onServerCallbackFailure(String itemId, boolean toggleVal, ThorException thorExc) {
                // A failure without a description shows nothing.
                if(thorExc != null && !TextUtils.isEmpty(thorExc.getDescription())) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), thorExc.getDescription());
                }
            }

            @Override
            public void onUiCallback(String itemId, boolean collectBool) {
                // Runs for both values of collectBool, so the popup closes 500 ms after any UI
                // callback.
                onCollectSucceeded();
                if (FollowPopupWindow.this.listener != null) {
                    FollowPopupWindow.this.listener.onHeaderAction(false, 2);
                }
            }

            @Override
            public void onServerCallback(String itemId, boolean collectBool) {
                // collectBool picks between the follow-success and unfollow-success toasts.
                ToastManager.appDefaultToast(AppUtil.getAppContext(), collectBool ? "关注成功" : "取消关注成功");
            }
        };
        collectBtn.setCollectStatusListener(listener);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        // The slide-in runs later on the anchor's message queue, not here. slideIn reads
        // popupView's height, which is only useful once the newly shown popup has had a chance to
        // lay out.
        scheduleSlideIn(anchor);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        scheduleSlideIn(parent);
    }

    private void scheduleSlideIn(View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideIn();
            }
        }, 1L);
    }

    private void slideIn() {
        // Starts one full height below its place and rises to 0. For example, a 240 px popup
        // starts at translationY 240.
        int height = popupView.getHeight();
        popupView.setTranslationY(height);
        // setListener(null) clears any slide-out listener left on the view's shared
        // ViewPropertyAnimator, so a slide-in cannot end by dismissing the popup.
        popupView.animate()
                .translationY(0)
                .setDuration(animDuration)
                .setListener(null)
                .start();
    }

    /**
     * Closes without animation. The onAnimationEnd path in dismiss also ends here.
     */
    public void dismissNow() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // Slides out only when the last hide asked for it and the device runs API 23 or later;
        // otherwise it closes at once.
        if (autoDismiss && !isLegacyDevice()) {
            slideOutThen(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    dismissNow();
                }
            });
        } else {
            dismissNow();
        }
    }

    private boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT < 23;
    }

    private void slideOutThen(final Animator.AnimatorListener listener) {
        int height = popupView.getHeight();
        popupView.animate()
                .translationY(height)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        listener.onAnimationEnd(animation);
                        // Clears the listener after it fires, so later animations on the same view
                        // do not call it again.
                        popupView.animate().setListener(null);
                    }
                })
                .setDuration(animDuration)
                .start();
    }

    public void onCollectSucceeded() {
        // Shows the followed look at once; the 500 ms delay keeps it visible before the popup
        // hides.
        collectText.setSelected(true);
        collectShadow.setVisibility(View.INVISIBLE);
        collectText.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide(true);
            }
        }, 500);
    }


    /**
     * parent is any view attached to the page's window, whose token the popup uses. autoDismissTime
     * is in ms. 0 or below means the popup stays open until closed.
     */
    public void showAt(View parent, int autoDismissTime) {
        // Needed for a reused popup: it clears the followed look and the dismissing flag, without
        // which hide would ignore every call.
        resetCollectState();
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        // A value of 0 or less posts nothing, so only hide or the close button closes the popup.
        if (autoDismissTime > 0) {
            popupView.postDelayed(autoDismissTask, autoDismissTime);
        }
    }

    private void resetCollectState() {
        collectText.setSelected(false);
        collectShadow.setVisibility(View.VISIBLE);
        collectBtn.setSelected(false);
        dismissing = false;
    }

    public void hide(boolean autoDismiss) {
        if (isShowing() && !dismissing) {
            dismissing = true;
            // Removing the task keeps one posted by an earlier showAt from closing a later
            // showing.
            popupView.removeCallbacks(autoDismissTask);

            this.autoDismiss = autoDismiss;
            dismiss();
        }
    }

    /**
     * Posted on popupView by showAt and removed by hide; when it runs it hides with the slide-out.
     */
    private Runnable autoDismissTask = new Runnable() {
        @Override
        public void run() {
            hide(true);
        }
    };

    public void setListener3(PersonalVideosHeaderV2.HeaderActionListener listener) {
        this.listener = listener;
    }
}
