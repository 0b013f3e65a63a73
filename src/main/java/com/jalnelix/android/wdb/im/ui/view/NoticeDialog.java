/*
 * Group notice popup shown as a dialog fragment. The constructor takes the group id, notice type,
 * notice text and an optional activity link, and onCreateView picks one of two layouts by whether
 * that link is empty. onViewCreated wires the text and close button, plus an activity button in
 * the link layout, and caps the scroll area at 40% of screen height. onStart applies cancel
 * behaviour, window size, position, animation and dimming from the fields. dismiss clears the
 * shown flag and, for notice type 10, sends a read-status request for the group through
 * AresService.
 */
package com.jalnelix.android.wdb.im.ui.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.lib.im.IMChatConfig;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.text.HttpTextView;
import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.thor.AresService;
import com.jalnelix.android.wdb.homepage.widget.WDDialogFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class NoticeDialog extends WDDialogFragment {

    HttpTextView noticeText;
    Button activityButton;
    ImageView closeButton;
    ImageView gradientBackground;
    View scrollView;

    /**
     * Values in (0, 1] are a fraction of screen width. Any other value is cast and used directly
     * as the window width in applyWindowLayout.
     */
    private float widthRatio = 1.0f;
    /**
     * When positive, onStart caps the content view's height at this fraction of screen height.
     */
    private float heightRatio = 1.0f;
    /**
     * Non-zero means onStart applies these flags to the decor view; zero leaves system UI
     * untouched.
     */
    private int systemUiVisibility;
    private boolean cancelOnTouchOutside = false;
    private boolean cancelable = true;
    private int gravity = Gravity.CENTER;
    /**
     * Optional left, top, right and bottom padding for the decor view. When set, the window width
     * becomes match-parent and widthRatio is overridden.
     */
    private int[] padding;
    /**
     * The x and y offsets go straight into the window params and are interpreted relative to
     * gravity.
     */
    private int offsetX;
    private int offsetY;
    private float alpha = 1.0f;
    /**
     * A value of 0 means no window animation is set.
     */
    int windowAnimStyle = R.style.wdb_im_DialogStyle;
    private boolean dimBehind = true;
    /**
     * Set by both show overloads, cleared by dismiss and dismissAllowingStateLoss, and read
     * through isShown.
     */
    boolean shown = false;
    /**
     * Kept so a repeated onStart removes its previous listener before adding a new one, instead of
     * stacking them.
     */
    private ViewTreeObserver.OnGlobalLayoutListener heightCapListener;

    String activityUrl;
    String urlText;

    int noticeType;//为10时，关闭后标记群通知已读
    long groupId;

    public NoticeDialog(long groupId, int noticeType, String urlText, String activityUrl) {
        super();
        this.activityUrl = activityUrl;
        this.urlText = urlText;
        this.noticeType = noticeType;
        this.groupId = groupId;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme; only the title bar is removed.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        removeSelf();
    }

    public void removeSelf() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager
                .beginTransaction();
        transaction.remove(this);
        transaction.addToBackStack(null);
    }

    @Override
    public void onStart() {
        // The height cap is attached only when a content view exists and the ratio is positive.
        if (getView() != null && heightRatio > 0) {
            if (heightCapListener != null) {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(heightCapListener);
            }
            heightCapListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs after every layout pass until the view first grows past the cap, then
                    // removes itself and pins the height. Example: a 2000 px screen with ratio 1.0
                    // caps at 2000 px.
                    int realHeight = getView().getHeight();
                    int mHeight = (int) ((AppUtil.getScreenHeight(getContext())) * heightRatio);
                    if (realHeight > mHeight) {
                        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Replaces the layout params with new FrameLayout params: match-parent
                        // width and the capped height.
                        getView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mHeight));
                    }
                }
            };
            getView().getViewTreeObserver().addOnGlobalLayoutListener(heightCapListener);
        }

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            dialog.setCancelable(cancelable);

            // Window attributes are applied before super.onStart, which is where the dialog gets
            // shown.
            applyWindowLayout(dialog);

            // With custom system UI flags, the window is made not focusable across super.onStart.
            // Once the flags are on the decor view below, focusability is restored, so the
            // ordering of these three steps matters.
            if (systemUiVisibility != 0) {
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
        super.onStart();

        // Runs after super.onStart, when the dialog is showing and its decor view exists.
        if (dialog != null && systemUiVisibility != 0) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            dialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // An empty or null link selects the v1 layout. onViewCreated branches on the same test, so
        // the ids it looks up must exist in whichever layout was chosen.
        if (TextUtils.isEmpty(activityUrl)) {
            return inflater.inflate(R.layout.wdb_im_dialog_notice_v1, container);
        } else {
            return inflater.inflate(R.layout.wdb_im_dialog_notice, container);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setAlpha(alpha);
        if (TextUtils.isEmpty(activityUrl)) {
            noticeText = view.findViewById(R.id.tv_notice_msg);
            closeButton = view.findViewById(R.id.iv_close);
            noticeText.setUrlClickListener(new HttpTextView.UrlClickListener() {
                @Override
                public void onClick(String url) {
                    // A link click inside the text only closes the dialog; the url is not used
                    // here.
                    dismiss();
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Tracked as closeLayer with an empty payload, after the dialog is dismissed.
                    WDUT.trackClickEvent("closeLayer", new JSONObject());
                }
            });
            scrollView = view.findViewById(R.id.scroll_view);
            // Runs once before the first draw, once scrollView has been measured. Its height is
            // capped at 40% of screen height, e.g. 800 px on a 2000 px screen.
            noticeText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int textHeight = scrollView.getMeasuredHeight();
                    int maxHeight = (int) (AppUtil.getScreenHeight(getContext()) * 0.4);
                    if (textHeight > maxHeight) {
                        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                        params.height = maxHeight;
                        scrollView.setLayoutParams(params);
                    }
                    noticeText.getViewTreeObserver().removeOnPreDrawListener(this);
                    // The listener has already removed itself, so returning false cancels only
                    // this frame, and the next draw uses the new height.
                    return false;
                }
            });
            noticeText.setLinkUrlText("网页链接");
            noticeText.setUrlText(urlText);
        } else {
            noticeText = view.findViewById(R.id.tv_notice_msg);
            activityButton = view.findViewById(R.id.btn_activity);
            closeButton = view.findViewById(R.id.iv_close);
            gradientBackground = view.findViewById(R.id.bg_gradient);
            scrollView = view.findViewById(R.id.scroll_view);
            noticeText.setUrlClickListener(new HttpTextView.UrlClickListener() {
                @Override
                public void onClick(String url) {
                    dismiss();
                }
            });
            noticeText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Here the text's own height decides the gradient, while the scroll
                    // container's height decides the cap.
                    int textHeight = noticeText.getMeasuredHeight();
                    int scrollHeight = scrollView.getMeasuredHeight();
                    int maxHeight = (int) (AppUtil.getScreenHeight(getContext()) * 0.4);
                    if (scrollHeight > maxHeight) {
                        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                        params.height = maxHeight;
                        scrollView.setLayoutParams(params);
                    }


                    // Text taller than 320 dp shows the gradient overlay; otherwise it is hidden.
                    // On a density-3 screen that threshold is 960 px.
                    if (textHeight > AppUtil.DensityUtil.dip2px(getContext(), 320f)) {
                        gradientBackground.setVisibility(View.VISIBLE);
                    } else {
                        gradientBackground.setVisibility(View.GONE);
                    }
                    noticeText.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    WDUT.trackClickEvent("closeLayer", new JSONObject());
                }
            });

            if (TextUtils.isEmpty(activityUrl)) {
                activityButton.setVisibility(View.GONE);
            } else {
                activityButton.setVisibility(View.VISIBLE);
                activityButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Navigates to the link first, then dismisses, then tracks activityDetail
                        // with the url. If the JSON put fails, the error is only printed and an
                        // empty payload is still tracked.
                        Nav.from(getContext()).toUri(activityUrl);
                        dismiss();
                        org.json.JSONObject jsonObject = new org.json.JSONObject();
                        try {
                            jsonObject.put("url", activityUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        WDUT.trackClickEvent("activityDetail", jsonObject);
                    }
                });
            }
            noticeText.setLinkUrlText("网页链接");
            noticeText.setUrlText(urlText);
        }
    }

    /**
     * Only updates the fields. It matters only if called before onCreateView and onViewCreated,
     * which read both values.
     */
    public void setContent(String urlText, String activityUrl) {
        this.activityUrl = activityUrl;
        this.urlText = urlText;
    }

    private void applyWindowLayout(Dialog dialog) {
        Window window = dialog.getWindow();
        // The transparent background lets the inflated layout supply the dialog's visible shape.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams windowParams = window.getAttributes();
        int tmpWidth = AppUtil.getScreenWidth(getContext());
        int tmpHeight = AppUtil.getScreenHeight(getContext());

        // Example: a 1080 px screen with ratio 0.8 gives 864 px, while a ratio of 600 is taken as
        // 600 px. Negative values are cast too, so -1 and -2 become the match-parent and
        // wrap-content constants.
        if (widthRatio > 0 && widthRatio <= 1) {
            windowParams.width = (int) (tmpWidth * widthRatio);
        } else {
            windowParams.width = (int) widthRatio;
        }

        windowParams.gravity = gravity;

        windowParams.x = offsetX;
        windowParams.y = offsetY;

        if (padding != null) {
            //设置了自定义边距
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.getDecorView().setPadding(padding[0], padding[1], padding[2], padding[3]);
        }

        // The edited params take effect only once written back to the window here.
        window.setAttributes(windowParams);

        //动画
        if (windowAnimStyle != 0) {
            window.setWindowAnimations(windowAnimStyle);
        }
        if (dimBehind) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void dismiss() {
        // Dismisses first, then clears the chat-top flag in IMChatConfig. For noticeType 10 it
        // then sends the read-status request for groupId.
        super.dismiss();
        IMChatConfig.setShowChatTop(false);
        shown = false;
        if (10 == noticeType) {
            markNoticeRead();
        }
    }

    private void markNoticeRead() {
        Map<String, String> requestParam = new HashMap<>(1);
        // The request carries only groupId, as a decimal string.
        requestParam.put("groupId", String.valueOf(groupId));
        ThorManager.getInstance().getService(AresService.class).updateNoticeReadStatus(requestParam, new ThorCallback<Boolean>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Boolean toUpdate) {
                handleStatus(thorStatus, toUpdate);
            }

            @Override
            public void onFailure(ThorException e) {

            }

            public void handleStatus(ThorStatus thorStatus, Boolean toUpdate) {

            }

        });
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        super.show(fragmentManager, tag);
        shown = true;
        // Every show through this overload records a groupTip exposure on the current page.
        WDUT.trackExposure(new org.json.JSONObject(), WDUT.getCurPage(), "groupTip");
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Unlike the FragmentManager overload, this one marks shown and tracks exposure before
        // super.show runs.
        shown = true;
        WDUT.trackExposure(new org.json.JSONObject(), WDUT.getCurPage(), "groupTip");
        return super.show(transaction, tag);
    }

    public boolean isShown() {
        return shown;
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Clears shown, but unlike dismiss it skips the chat-top reset and the read-status
        // request.
        shown = false;
        super.dismissAllowingStateLoss();
    }

}
