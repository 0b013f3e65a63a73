/*
 * Lays one inflated panel over a page's content children. The panel shows a loading animation, an
 * error or empty message with an optional retry button, two lines of tips, or a view the caller
 * supplies. The content children and the panel are shown alternately, and updateLoadingState is
 * the single switch between them: every showXxx helper and deprecated method only builds a
 * LoadingState and passes it there. The last state applied is kept so that retry clicks can hand
 * on its extra and a repeated loading state does not reset the animation. A background set on this
 * view is moved onto the panel, so it appears only while the panel is shown.
 */
package com.jalnelix.android.wdb.business.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.lib.pulltorefresh.base.loadview.DefaultLoadingAnimation;
import com.jalnelix.lib.pulltorefresh.base.loadview.ILoadingAnimation;

/**
 *
 * 通用可重试的LoadingView
 * - {@link LoadingState}
 * - 通过updateLoadingState(LoadingState state)来切换状态
 *
 */

public class WDLoadingLayout extends FrameLayout {
    private ImageView loadingImg;
    private View errorLayout;
    private View textLayout;
    private FrameLayout customLayout;
    private ImageView imgError;
    private TextView tvError;
    private TextView tvRetry;
    /**
     * Bound to loadingImg in init. It is started, reset and ended only by updateLoadingState and
     * endLoadingAnim.
     */
    private ILoadingAnimation animation;
    private TextView tvTxtTip;
    private TextView tvTxtTip2;
    /**
     * The root of the inflated panel. It is the only child that showContent and hideContent skip,
     * and it receives every background set on this view once init has run.
     */
    private View parent;
    private OnRetryListener retryListener;

    public WDLoadingLayout(Context context) {
        super(context);
        init();
    }

    public WDLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WDLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WDLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    /**
     * During the super constructor, parent is still null, so a background from XML attributes
     * lands on this view itself. Init then reads that background back and passes it here again
     * once parent exists. From then on, each background goes to the panel and this view's own
     * background is cleared.
     */
    @Override
    public void setBackground(Drawable background) {
        if (parent != null) {
            parent.setBackground(background);
            super.setBackground(null);
            return;
        }
        super.setBackground(background);
    }

    /** The loading overlay's background; a transparent one lets the page beneath show while it loads. */
    public void setLoadingLayoutBackGround(Drawable background) {
        setBackground(background);
    }

    /**
     * Runs from every constructor after the super constructor. The layout is inflated with this
     * view as its parent, so the panel becomes one of this view's children, next to the content
     * children.
     */
    private void init() {
        this.setClickable(false);
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_ui_layout_loading_layout, this, true);
        parent = findViewById(R.id.layout_parent);
        // The panel, not this view, is clickable, so the panel consumes touches while it is shown.
        // When it is GONE in the normal state, touches go to the content children.
        parent.setClickable(true);
        // A background from XML, or white when there is none, is applied again so that the
        // override above moves it onto the panel.
        Drawable drawable = getBackground();
        if (drawable == null) {
            drawable = new ColorDrawable(0xffffffff);
        }
        setBackground(drawable);
        loadingLayout = findViewById(R.id.layout_loading_parent);
        loadingImg = findViewById(R.id.load_progress);
        errorLayout = findViewById(R.id.layout_error);
        textLayout = findViewById(R.id.layout_text);
        customLayout = findViewById(R.id.layout_custom);
        imgError = findViewById(R.id.img_error);
        tvError = findViewById(R.id.tv_error);
        tvRetry = findViewById(R.id.tv_retry);
        tvTxtTip = findViewById(R.id.tv_text_tip);
        tvTxtTip2 = findViewById(R.id.tv_text_tip2);
        animation = new DefaultLoadingAnimation(getContext());
        animation.bind(loadingImg);
        tvRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the extra of the state that is current at click time, or null if there is
                // none. showLoading runs after the listener returns, so any state the listener
                // applies synchronously is replaced by loading.
                if (retryListener != null) {
                    retryListener.onRetry(loadingState == null ? null : loadingState.retryExtra);
                }
                showLoading();
            }
        });
    }

    /**
     * {@link OnRetryListener#onRetry(Object)}回调用于接收{@link LoadingState#setRetryExtra(Object)}的数据
     */
    public void setOnRetryListener(OnRetryListener l) {
        retryListener = l;
    }

    public interface OnRetryListener {
        void onRetry(Object extra);
    }

    /**
     * 页面正常显示
     */
    public void showNormal() {
        // Null takes the same path in updateLoadingState as a state of PAGE_STATE_NORMAL.
        updateLoadingState(null);
    }

    /**
     * 页面正在加载中
     */
    public void showLoading() {
        updateLoadingState(LoadingState.loading());
    }

    /**
     * 关闭加载动画
     */
    public void endLoadingAnim() {
        // Only stops the animation. The visibility of the panel and the content is left as it is.
        if (animation != null) {
            animation.end();
        }
    }

    /**
     * 显示缺省内容，显示缺失图片，缺失文字，重试按钮
     */
    public void showError() {
        updateLoadingState(LoadingState.error());
    }

    /**
     * 显示缺省内容，显示缺失图片，缺失文字，重试按钮
     *
     * @param retryContent 缺失文字，为空则不显示文字
     */
    public void showError(String retryContent) {
        // error() already fills in a default message, icon and retry text. Only the message is
        // replaced here, and an empty message hides the message line.
        updateLoadingState(LoadingState.error().setErrorContent(retryContent));
    }

    /**
     * 显示缺省内容，显示缺失图片，缺失文字，重试按钮
     *
     * @param retryContent 缺失文字，为空则不显示文字
     * @param errorIconRes 显示的图片的iconid
     */
    public void showError(String retryContent, int errorIconRes) {
        // In updateLoadingState an icon id greater than zero takes precedence over any icon
        // drawable.
        updateLoadingState(LoadingState.error().setErrorContent(retryContent).setErrorIconId(errorIconRes));
    }

    /**
     * 显示缺省内容，显示缺失图片，缺失文字，重试按钮
     *
     * @param retryContent 缺失文字，为空则不显示文字
     * @param errorIcon    显示的图片
     */
    public void showError(String retryContent, Drawable errorIcon) {
        // The id is set to zero because error() presets a default icon id, which would otherwise
        // win over the drawable. A null drawable therefore hides the icon.
        updateLoadingState(LoadingState.error().setErrorContent(retryContent).setErrorIconId(0).setErrorIconDrawable(errorIcon));
    }

    /**
     * 请求失败：文字取异常的描述（没有描述时用缺省文字），带重试按钮
     */
    public void showError(ThorException e) {
        LoadingState state = LoadingState.error();
        // With a null exception or an empty description, the default message from error() is kept.
        if (e != null && !TextUtils.isEmpty(e.getDescription())) {
            state.setErrorContent(e.getDescription());
        }
        updateLoadingState(state);
    }

    /**
     * 是否正在显示加载中
     */
    public boolean isLoading() {
        // Reads the last state stored by updateLoadingState, so it is false after showNormal or
        // after any state that is not loading.
        return loadingState != null && loadingState.getPageState() == LoadingState.PAGE_STATE_LOADING;
    }

    /**
     * 缺省内容区，可改它的重试按钮
     */
    public ErrorLayout getErrorLayout() {
        // Each call returns a new wrapper, but every wrapper hands back the same tvRetry owned by
        // this layout.
        return new ErrorLayout();
    }

    public class ErrorLayout {
        public TextView getButtonView() {
            return tvRetry;
        }
    }

    public void showEmpty() {
        updateLoadingState(LoadingState.empty());
    }

    /**
     * 显示自定义View，不为null才会更改状态
     *
     * @param view 自定义view
     */
    public void showCustomView(View view) {
        // A null view leaves the current state as it is; it does not clear the custom area.
        if (view != null) {
            updateLoadingState(LoadingState.custom(view));
        }
    }

    /**
     * Applies a state in a fixed order: the content or the panel, then which of the four panel
     * areas is visible, then that area's details, then the animation. The state is stored last,
     * because the animation step compares against the previous state.
     */
    public void updateLoadingState(@Nullable LoadingState state) {
        // Null and a normal state both end here. The panel areas keep their old visibility until
        // the next state that is not normal overwrites it.
        if (state == null || state.getPageState() == LoadingState.PAGE_STATE_NORMAL) {
            loadingState = state;
            showContent();
            endLoadingAnim();
            return;
        } else {
            hideContent();
        }
        // A pageState outside the five constants matches no case. The panel is then shown with its
        // areas as the previous state left them.
        switch (state.getPageState()) {
            case LoadingState.PAGE_STATE_LOADING:
                loadingLayout.setVisibility(VISIBLE);
                errorLayout.setVisibility(GONE);
                customLayout.setVisibility(GONE);
                textLayout.setVisibility(GONE);
                break;
            case LoadingState.PAGE_STATE_ERROR:
                customLayout.setVisibility(GONE);
                loadingLayout.setVisibility(GONE);
                errorLayout.setVisibility(VISIBLE);
                textLayout.setVisibility(GONE);
                break;
            case LoadingState.PAGE_STATE_TIPS:
                textLayout.setVisibility(VISIBLE);
                customLayout.setVisibility(GONE);
                loadingLayout.setVisibility(GONE);
                errorLayout.setVisibility(GONE);
                break;
            case LoadingState.PAGE_CUSTOM_VIEW:
                textLayout.setVisibility(GONE);
                customLayout.setVisibility(VISIBLE);
                loadingLayout.setVisibility(GONE);
                errorLayout.setVisibility(GONE);
                break;
        }
        if (state.getPageState() == LoadingState.PAGE_STATE_ERROR) {
            // The retry button is shown only when it has text. A background or text colour of zero
            // leaves the button as earlier states set it, because nothing here restores the
            // defaults.
            if (TextUtils.isEmpty(state.retryContent)) {
                tvRetry.setVisibility(GONE);
            } else {
                tvRetry.setVisibility(VISIBLE);
                tvRetry.setText(state.retryContent);
                if (state.retryBg != 0) {
                    tvRetry.setBackgroundResource(state.retryBg);
                }
                if (state.retryTextColor != 0) {
                    // retryTextColor is a colour resource id resolved through getResources, not a
                    // packed colour value.
                    tvRetry.setTextColor(getResources().getColor(state.retryTextColor));
                }
            }

            // The id is checked first. The drawable is used only when the id is zero or less, and
            // with neither the icon is hidden.
            if (state.errorIconId > 0) {
                imgError.setVisibility(VISIBLE);
                imgError.setImageResource(state.errorIconId);
            } else if (state.errorIconDrawable != null) {
                imgError.setVisibility(VISIBLE);
                imgError.setImageDrawable(state.errorIconDrawable);
            } else {
                imgError.setVisibility(GONE);
            }

            // Empty or null text hides the message line instead of showing a blank one.
            if (TextUtils.isEmpty(state.errorContent)) {
                tvError.setVisibility(GONE);
            } else {
                tvError.setVisibility(VISIBLE);
                tvError.setText(state.errorContent);
            }
        } else if (state.getPageState() == LoadingState.PAGE_STATE_TIPS) {
            // Both lines are set even when their text is null, which TextView shows as empty text.
            tvTxtTip.setText(state.tipContent);
            tvTxtTip2.setText(state.tip2Content);
        } else if (state.getPageState() == LoadingState.PAGE_CUSTOM_VIEW) {
            // The area is cleared first so that only the newest custom view is shown. A state
            // whose view is null leaves the area empty.
            customLayout.removeAllViews();
            if (state.customView != null) {
                customLayout.addView(state.customView);
            }
        }
        if (state.getPageState() == LoadingState.PAGE_STATE_LOADING) {
            // The deprecated callback runs on every loading state, including those started by
            // retry clicks, and runs before the animation starts.
            if (mLoadingCallback != null) {
                mLoadingCallback.onLoading();
            }
            // The animation is reset only when the previous state was not loading. Calling
            // showLoading twice in a row therefore continues the running animation instead of
            // restarting it.
            if (loadingState == null || loadingState.pageState != LoadingState.PAGE_STATE_LOADING) {
                animation.reset();
            }
            animation.start();
        } else {
            endLoadingAnim();
        }
        // Stored only after the animation check above, which needs the previous state.
        loadingState = state;
    }

    /**
     * Hides the panel and makes every other child VISIBLE. A content child that was GONE before
     * the panel appeared becomes visible too.
     */
    private void showContent() {
        parent.setVisibility(GONE);
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View view = getChildAt(i);
            if (view != parent) {
                view.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * The panel is shown and every other child is set to GONE.
     */
    private void hideContent() {
        parent.setVisibility(VISIBLE);
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View view = getChildAt(i);
            if (view != parent) {
                view.setVisibility(GONE);
            }
        }
    }

    /**
     * Null means the content is shown. The field is read by the retry click, by isLoading and by
     * the reset check in updateLoadingState.
     */
    @Nullable
    private LoadingState loadingState;
    private View loadingLayout;

    /**
     * 页面状态封装类，包括正常、填充、加载动画、文本tip、自定义view的状态,
     * 切换状态后，自动显示相应的view，并隐藏其他状态对应的view
     */
    public static class LoadingState {
        public static final int PAGE_STATE_NORMAL = 0x01;
        public static final int PAGE_STATE_LOADING = 0x02;
        public static final int PAGE_STATE_ERROR = 0x03;
        public static final int PAGE_STATE_TIPS = 0x04;
        public static final int PAGE_CUSTOM_VIEW = 0x05;

        /**
         * A new instance is normal until setPageState changes it. Passing new LoadingState() to
         * updateLoadingState therefore shows the content.
         */
        private int pageState = PAGE_STATE_NORMAL;

        /*state of error*/
        @DrawableRes
        private int errorIconId;
        /**
         * Used only when errorIconId is zero or less.
         */
        private Drawable errorIconDrawable;
        private String errorContent;
        private String retryContent;
        @DrawableRes
        private int retryBg;
        /**
         * A colour resource id. Zero means the button's colour is left unchanged.
         */
        private int retryTextColor;

        /*state of tips */
        private String tipContent;
        private String tip2Content;

        /*state of custom_view*/
        private View customView;
        /*retry event extras*/
        private Object retryExtra;

        public static LoadingState loading() {
            return new LoadingState().setPageState(PAGE_STATE_LOADING);
        }

        public static LoadingState normal() {
            return new LoadingState().setPageState(PAGE_STATE_NORMAL);
        }

        /**
         * Each call returns a new mutable instance, so setters chained on it do not affect any
         * other state.
         */
        public static LoadingState error() {
            return new LoadingState().setPageState(PAGE_STATE_ERROR)
                    .setErrorIconId(R.drawable.wdb_system_error)
                    .setErrorContent("系统有点累啦")
                    .setRetryContent("重新加载");
        }

        /**
         * Uses the error page but sets no retry text. The retry button is hidden, so
         * OnRetryListener cannot be fired from this state.
         */
        public static LoadingState empty() {
            return new LoadingState().setPageState(PAGE_STATE_ERROR)
                    .setErrorIconId(R.drawable.wdb_no_data)
                    .setErrorContent("暂无数据");
        }

        /**
         * A null view is accepted here; showCustomView filters out null before it gets this far.
         */
        public static LoadingState custom(View customView) {
            return new LoadingState()
                    .setPageState(PAGE_CUSTOM_VIEW)
                    .setCustomView(customView);
        }

        public int getPageState() {
            return pageState;
        }

        /**
         * Any int is accepted. updateLoadingState shows how values outside the constants behave.
         */
        public LoadingState setPageState(int pageState) {
            this.pageState = pageState;
            return this;
        }

        public int getErrorIconId() {
            return errorIconId;
        }

        public LoadingState setErrorIconId(int errorIconId) {
            this.errorIconId = errorIconId;
            return this;
        }

        public Drawable getErrorIconDrawable() {
            return errorIconDrawable;
        }

        public LoadingState setErrorIconDrawable(Drawable errorIconDrawable) {
            this.errorIconDrawable = errorIconDrawable;
            return this;
        }

        public String getErrorContent() {
            return errorContent;
        }

        public LoadingState setErrorContent(String errorContent) {
            this.errorContent = errorContent;
            return this;
        }

        public String getTipContent() {
            return tipContent;
        }

        public LoadingState setTipContent(String tipContent) {
            this.tipContent = tipContent;
            return this;
        }

        public String getTip2Content() {
            return tip2Content;
        }

        public LoadingState setTip2Content(String tip2Content) {
            this.tip2Content = tip2Content;
            return this;
        }

        public String getRetryContent() {
            return retryContent;
        }

        public LoadingState setRetryContent(String retryContent) {
            this.retryContent = retryContent;
            return this;
        }

        /**
         * Zero, the default, means the retry button's background is not changed.
         */
        public LoadingState setRetryBg(@DrawableRes int retryBg) {
            this.retryBg = retryBg;
            return this;
        }

        public LoadingState setRetryTextColor(int retryTextColor) {
            this.retryTextColor = retryTextColor;
            return this;
        }

        public Object getRetryExtra() {
            return retryExtra;
        }

        /**
         * Passed to OnRetryListener.onRetry when the retry button is clicked while this state is
         * current.
         */
        public LoadingState setRetryExtra(Object retryExtra) {
            this.retryExtra = retryExtra;
            return this;
        }

        public View getCustomView() {
            return customView;
        }

        public LoadingState setCustomView(View customView) {
            this.customView = customView;
            return this;
        }
    }

    /**
     * Set by the first call to showLoadingOnlyFirst and never cleared. Only that first call shows
     * the loading panel for the lifetime of this view.
     */
    private boolean isFirstLoad = false;
    /**
     * 采用updateLoadingState来代替。
     * @deprecated
     */
    @Deprecated
    private LoadingCallback mLoadingCallback;

    /**
     * 采用updateLoadingState来代替。
     * @deprecated
     */
    @Deprecated
    public void showLoading(LoadingCallback callback) {
        // The callback stays stored and fires on every later loading state, not only this one.
        mLoadingCallback = callback;
        showLoading();
    }

    /**
     * 采用updateLoadingState来代替。
     * @deprecated
     */
    @Deprecated
    public void showLoadingOnlyFirst(LoadingCallback callback) {
        // Later calls switch straight to the content and invoke the callback directly, without
        // storing it.
        if (!isFirstLoad) {
            isFirstLoad = true;
            showLoading(callback);
        } else {
            updateLoadingState(LoadingState.normal());
            if (callback != null) {
                callback.onLoading();
            }
        }
    }

    /**
     * 采用updateLoadingState来代替。
     * @deprecated
     */
    @Deprecated
    public void dimissLoading() {
        // Stops the animation only; the panel stays visible until another state is applied.
        endLoadingAnim();
    }

    /**
     * 采用updateLoadingState来代替。
     * @deprecated
     */
    @Deprecated
    public void showData() {
        updateLoadingState(null);
    }

    /**
     * 采用updateLoadingState来代替。
     * @deprecated
     */
    @Deprecated
    public void showNoNetwork() {
        // Same as showError(String): the default icon and retry text are kept.
        showError("网络中断");
    }

    /**
     * 采用updateLoadingState来代替。
     * @deprecated
     */
    @Deprecated
    public void showRetry() {
        showError();
    }

    /**
     * 采用updateLoadingState来代替。
     * @deprecated
     */
    @Deprecated
    public void showImageMessage(String retryContent, int errorRes) {
        // Clearing the retry text hides the retry button, and an errorRes of zero or less hides
        // the icon.
        updateLoadingState(LoadingState.error().setRetryContent(null).setErrorContent(retryContent).setErrorIconId(errorRes));
    }

    /**
     * 采用updateLoadingState来代替。
     * @deprecated
     */
    @Deprecated
    public void showTextMessage(String retryContent) {
        // Keeps the default icon from error() but hides the retry button.
        updateLoadingState(LoadingState.error().setRetryContent(null).setErrorContent(retryContent));
    }

    /**
     * 采用updateLoadingState来代替。
     * @deprecated
     */
    @Deprecated
    public void showTextMessage(String tvTxtTipContent, String tvTxtTip2Content) {
        // Among these helpers, this is the only one that reaches PAGE_STATE_TIPS.
        updateLoadingState(new LoadingState().setPageState(LoadingState.PAGE_STATE_TIPS).setTipContent(tvTxtTipContent).setTip2Content(tvTxtTip2Content));
    }

    /**
     * 采用updateLoadingState来代替。
     * @deprecated
     */
    @Deprecated
    public void setLoadingCallback(LoadingCallback loadingCallback) {
        mLoadingCallback = loadingCallback;
    }

    /**
     * 此回调采用OnRetryListener来代替。
     * @deprecated
     */
    @Deprecated
    public interface LoadingCallback {
        /**
         * Called from updateLoadingState each time a loading state is applied.
         */
        void onLoading();
    }
}
