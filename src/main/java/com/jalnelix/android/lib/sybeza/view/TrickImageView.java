/*
 * Shows a floating trick icon made of a picture and a close button inside a RelativeLayout, with a
 * bit set of STATE_ flags deciding whether it is visible. enable, disable, display and hide each
 * set or clear one bit and pass the result to updateState. updateState shows the layout only while
 * the enable, visible and load-success bits are all set, and otherwise makes it INVISIBLE.
 * Subclasses place the two child images in onInitView, which runs during construction. Clicking
 * either image reports to the WDTrickViewListener and then asks the ViewHideListener to hide this
 * view, while loadTrickUrl records the URL and activity id it accepts.
 */
package com.jalnelix.android.lib.sybeza.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.lib.sybeza.view.impl.ViewHideListener;
import com.jalnelix.android.lib.sybeza.view.impl.WDTrickViewListener;
import com.jalnelix.android.wdb.business.ui.WDImageView;

import java.util.Map;

/**
 * 精灵图标总控
 */
public class TrickImageView extends RelativeLayout {

    /** 图标的可见性 */
    public static final int     STATE_VISIBLE       = 0x1;

    /** 图标加载中 */
    public static final int     STATE_LOADING       = 0x2;

    /** 图标加载成功 */
    public static final int     STATE_LOAD_SUCCESS  = 0x4;

    /** 图标加载失败 */
    public static final int     STATE_LOAD_ERROR    = 0x8;

    /** 图标可用 */
    public static final int     STATE_ENABLE        = 0x10;

    /**
     * Both children are created in init before onInitView, so subclasses can lay them out; the
     * base class never adds them itself.
     */
    protected WDImageView         imageView;
    protected WDImageView         closeView;
    /** 图片点击回调 */
    protected WDTrickViewListener wdTrickViewListener;
    /** 取消显示回调 */
    protected ViewHideListener<TrickImageView> viewHideListener;
    /**
     * Bit set of the STATE_ flags; it starts at 0, so a new view has no bits set until something
     * calls updateState.
     */
    private int               state;
    /**
     * Starts true and is cleared by every loadTrickUrl call, including calls that return false.
     */
    private boolean isNew = true;
    /**
     * Last URL accepted by loadTrickUrl; the next call compares against it to skip repeats.
     */
    private String originUrl;
    private boolean shouldReload = false;
    private boolean shouldRemoveWhenConfigUpdate = true;
    private long actId;

    /**
     * Each constructor calls init, so the children and click listeners exist however the view is
     * built or inflated.
     */
    public TrickImageView(Context context) {
        super(context);
        init();
    }

    public TrickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrickImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TrickImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void disable() {
        // Example: state 0x15 becomes 0x05, so updateState makes the view INVISIBLE.
        updateState(state & ~STATE_ENABLE);
    }

    public void enable() {
        updateState(state | STATE_ENABLE);
    }

    public void display() {
        updateState(state | STATE_VISIBLE);
    }

    public void hide() {
        updateState(state & ~STATE_VISIBLE);
    }

    public int getState() {
        return state;
    }

    /**
     * True only when every bit of the argument is set: hasState(STATE_ENABLE | STATE_VISIBLE)
     * needs both bits, and hasState(0) is always true.
     */
    public boolean hasState(int state) {
        return (this.state & state) == state;
    }

    private void init() {
        imageView = new WDImageView(getContext());
        closeView = new WDImageView(getContext());
        // onInitView runs inside the superclass constructor, so subclass field initializers have
        // not run yet when an override executes.
        onInitView();
        // onOpen is reported before the hide request, so the listener sees the open first.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wdTrickViewListener != null) {
                    wdTrickViewListener.onOpen();
                }
                if (viewHideListener != null) {
                    viewHideListener.hide(TrickImageView.this);
                }
            }
        });

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wdTrickViewListener != null) {
                    wdTrickViewListener.onClose();
                }
                if (viewHideListener != null) {
                    viewHideListener.hide(TrickImageView.this);
                }
            }
        });
    }

    /**
     * Hook for subclasses to size, position and add imageView and closeView; the base version adds
     * nothing, so a plain TrickImageView has no visible children.
     */
    protected void onInitView() {}

    public void setBackgroundImage(int resId) {
        imageView.load(resId);
    }

    public void setBackgroundImage(String url) {
        imageView.load(url);
    }

    public void setCloseImage(String url) {
        closeView.load(url);
    }

    public void setCloseImage(int resId) {
        closeView.load(resId);
    }

    public void setWdTrickViewListener(WDTrickViewListener wdTrickViewListener) {
        this.wdTrickViewListener = wdTrickViewListener;
    }

    public boolean isShouldRemoveWhenConfigUpdate() {
        return shouldRemoveWhenConfigUpdate;
    }

    public void setShouldRemoveWhenConfigUpdate(boolean shouldRemoveWhenConfigUpdate) {
        this.shouldRemoveWhenConfigUpdate = shouldRemoveWhenConfigUpdate;
    }

    public boolean isShouldReload() {
        return shouldReload;
    }

    public void setShouldReload(boolean shouldReload) {
        this.shouldReload = shouldReload;
    }

    public ViewHideListener getViewHideListener() {
        return viewHideListener;
    }

    public void setViewHideListener(ViewHideListener viewHideListener) {
        this.viewHideListener = viewHideListener;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    /**
     * Returns true when the URL was accepted and stored together with actId; isNew is cleared
     * first, even when the method returns false.
     */
    public boolean loadTrickUrl(String orignUrl, Map<String, String> extraParams, boolean isDebug, long actId) {
        isNew = false;
        // While SybeZa reports isAppExamine, the view is hidden and nothing is stored.
        if (SybeZa.INSTANCE.isAppExamine()) {
            hide();
            return false;
        }

        // A null URL replaces the whole state with only STATE_LOAD_SUCCESS, which clears the
        // enable and visible bits and so makes the view INVISIBLE. If no URL was stored before, it
        // returns false; otherwise it falls through, forces VISIBLE, stores null and returns true.
        if (orignUrl == null) {
            updateState(STATE_LOAD_SUCCESS);
            if (TextUtils.isEmpty(originUrl)) {
                return false;
            }
        } else if (orignUrl.equals(originUrl) && !isDebug) {
            return false;
        }
        // setVisibility here bypasses updateState, so the visibility can disagree with the state
        // bits until the next updateState call.
        setVisibility(VISIBLE);
        originUrl = orignUrl;
        this.actId = actId;
        return true;
    }

    /**
     * Only removes the child views; listeners, state and the stored URL remain.
     */
    public void destroy() {
        removeAllViews();
    }

    /**
     * Example: newState 0x15 has all three required bits, so the view becomes VISIBLE; 0x05 lacks
     * STATE_ENABLE and becomes INVISIBLE, which keeps its layout space, unlike GONE.
     */
    public void updateState(int newState) {
        // Equal states return early only when the current visibility already matches them.
        boolean shown = (newState & (STATE_ENABLE | STATE_VISIBLE | STATE_LOAD_SUCCESS))
                == (STATE_ENABLE | STATE_VISIBLE | STATE_LOAD_SUCCESS);
        if (newState == state && getVisibility() == (shown ? VISIBLE : INVISIBLE)) {
            return;
        }
        state = newState;
        if (shown) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(INVISIBLE);
        }
    }

    /**
     * Returns true when every value, not key, is null, and also for an empty map.
     */
    private boolean isAllKeyNull(Map<String, String> extraParams) {
        for (String key : extraParams.keySet()) {
            if (extraParams.get(key) != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null and empty both come back as an empty string, so callers never receive null.
     */
    public String getOriginUrl() {
        return TextUtils.isEmpty(originUrl) ? "" : originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public long getActId() {
        return actId;
    }

    public void setActId(long actId) {
        this.actId = actId;
    }
}
