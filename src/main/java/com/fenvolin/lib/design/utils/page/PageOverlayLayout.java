/*
 * Hosts three overlays over the page content, for the loading, error and blank states. Each is
 * inflated from a layout attribute or bound to an existing child whose id an attribute gives.
 * Getters create overlays lazily. Setters swap in a new overlay, carrying its listeners across.
 * show attaches the view here in the hidden state and subscribes to the overlay's show and hide
 * callbacks. Through those callbacks the layout tracks the last dismissible overlay shown and
 * hides it whenever a different one appears; the loading overlay is not dismissible, so it is
 * never hidden or tracked this way.
 */
package com.fenvolin.lib.design.utils.page;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.view.ViewCompat;

import com.fenvolin.lib.design.R;

import java.util.ArrayList;
import java.util.List;

public class PageOverlayLayout extends RelativeLayout {

    /**
     * Layout resources inflated when the matching id attribute is unset; NO_ID when the attribute
     * is absent.
     */
    private int loadingLayoutRes;
    private int errorLayoutRes;
    private int blankLayoutRes;

    /**
     * Ids of children declared inside this layout to use as overlay views; createOverlay prefers
     * these over the layout resources.
     */
    private int loadingLayoutId;
    private int errorLayoutId;
    private int blankLayoutId;

    private Overlay loadingOverlay;
    private Overlay errorOverlay;
    private Overlay blankOverlay;

    /**
     * Last dismissible overlay shown and not yet hidden; onOverlayShown hides it when a different
     * overlay appears.
     */
    private Overlay currentOverlay;

    public PageOverlayLayout(Context context) {
        this(context, null);
    }

    public PageOverlayLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.pageOverlayLayout);
    }

    public PageOverlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PageOverlayLayout, defStyleAttr, 0);

        loadingLayoutRes = array.getResourceId(R.styleable.PageOverlayLayout_ld_loadingLayout, NO_ID);
        errorLayoutRes = array.getResourceId(R.styleable.PageOverlayLayout_ld_errorLayout, NO_ID);
        blankLayoutRes = array.getResourceId(R.styleable.PageOverlayLayout_ld_blankLayout, NO_ID);

        loadingLayoutId = array.getResourceId(R.styleable.PageOverlayLayout_ld_loadingLayoutId, NO_ID);
        errorLayoutId = array.getResourceId(R.styleable.PageOverlayLayout_ld_errorLayoutId, NO_ID);
        blankLayoutId = array.getResourceId(R.styleable.PageOverlayLayout_ld_blankLayoutId, NO_ID);

        array.recycle();


        //设置子view绘图顺序倒置
        ViewCompat.setChildrenDrawingOrderEnabled(this, true);
    }

    /**
     * Attaching hides the overlay before this layout subscribes, so that first silent hide never
     * reaches onOverlayHidden; the overlay stays hidden until its own show is called.
     */
    public void show(Overlay overlay) {
        if (overlay != null) {
            attachOverlay(overlay);
            overlay.addOverlayListener(this.overlayListener);
        }
    }

    public void hide(Overlay overlay) {
        if (overlay != null) {
            View overlayView = overlay.view;

            // Acts only on overlays whose view is a child here. The listener is removed only after
            // the silent hide, so onOverlayHidden can still clear currentOverlay.
            if (overlayView != null && this.indexOfChild(overlayView) > -1) {
                removeView(overlayView);
                //不显示动画
                overlay.hide(false);
                overlay.removeOverlayListener(this.overlayListener);
            }
        }
    }


    /**
     * A set id wins over layoutRes and must match a child already in this layout, otherwise this
     * throws; dismissible and retain pass to the Overlay unchanged.
     */
    private Overlay createOverlay(int viewId, int layoutRes, boolean dismissible, boolean retain) {
        if (viewId != NO_ID) {
            View view = findViewById(viewId);
            if (view != null) {
                return new Overlay(getContext(), view, dismissible, retain);
            } else {
                throw new IllegalStateException("没有找到 ID:" + getResources().getResourceName(viewId) + " 的 view,请检查属性设置!");
            }
        } else {
            return new Overlay(getContext(), layoutRes, dismissible, retain);
        }
    }


    /**
     * 获取 加载中布局
     */
    public Overlay getLoadingOverlay() {
        if (loadingOverlay == null) {
            // Loading is created non-dismissible and kept: other overlays appearing never hide it,
            // kept overlays come to the front on each show, and by default it fades in and out.
            setLoadingOverlay(createOverlay(loadingLayoutId, loadingLayoutRes, false, true));
        }
        return loadingOverlay;
    }

    /**
     * 设置 加载中布局
     *
     * @param overlay ...
     */
    public void setLoadingOverlay(@Nullable Overlay overlay) {
        // Ignores null and the overlay already set. The old overlay is hidden and detached, a
        // declared loading child that is not the new view is removed, and the old overlay's
        // listeners are copied so callers keep their callbacks.
        if (overlay != null && loadingOverlay != overlay) {

            hide(loadingOverlay);

            //移除加载中layout
            if (loadingLayoutId != NO_ID) {
                View loadingView = findViewById(loadingLayoutId);
                if (loadingView != null && loadingView != overlay.view) {
                    removeView(loadingView);
                }
            }

            if (loadingOverlay != null) {
                overlay.overlayListeners.addAll(loadingOverlay.overlayListeners);
                overlay.clickListeners.addAll(loadingOverlay.clickListeners);
            }

            loadingOverlay = overlay;
            show(loadingOverlay);

        }
    }

    /**
     * 获取 错误布局
     */
    public Overlay getErrorOverlay() {
        if (errorOverlay == null) {
            // Error and blank are dismissible and not kept, so showing either hides whichever of
            // them was shown before.
            setErrorOverlay(createOverlay(errorLayoutId, errorLayoutRes, true, false));
        }
        return errorOverlay;
    }

    /**
     * 设置 错误布局
     *
     * @param overlay ...
     */
    public void setErrorOverlay(@Nullable Overlay overlay) {
        // Same swap as setLoadingOverlay: hide and detach the old overlay, drop the declared error
        // child unless the new overlay wraps it, copy listeners, then attach.
        if (overlay == null || errorOverlay == overlay) return;

        hide(errorOverlay);

        //移除错误布局layout
        if (errorLayoutId != NO_ID) {
            View errorView = findViewById(errorLayoutId);
            if (errorView != null && errorView != overlay.view) {
                removeView(errorView);
            }
        }
        if (errorOverlay != null) {
            overlay.overlayListeners.addAll(errorOverlay.overlayListeners);
            overlay.clickListeners.addAll(errorOverlay.clickListeners);
        }

        errorOverlay = overlay;
        show(errorOverlay);
    }

    /**
     * 获取 空数据布局
     */
    public Overlay getBlankOverlay() {
        if (blankOverlay == null) {
            setBlankOverlay(createOverlay(blankLayoutId, blankLayoutRes, true, false));
        }
        return blankOverlay;
    }

    /**
     * 设置 空数据布局
     *
     * @param overlay ...
     */
    public void setBlankOverlay(@Nullable Overlay overlay) {
        // Same swap for the blank overlay and its declared child.
        if (overlay == null || blankOverlay == overlay) return;

        hide(blankOverlay);

        //移除空列表布局layout
        if (blankLayoutId != NO_ID) {
            View blankView = findViewById(blankLayoutId);
            if (blankView != null && blankView != overlay.view) {
                removeView(blankView);
            }
        }
        if (blankOverlay != null) {
            overlay.overlayListeners.addAll(blankOverlay.overlayListeners);
            overlay.clickListeners.addAll(blankOverlay.clickListeners);
        }

        blankOverlay = overlay;
        show(blankOverlay);
    }


    /**
     * An overlay view may belong only to this layout: a parentless view is added with MATCH_PARENT
     * params unless it has its own, a view already here stays in place, and any other parent
     * throws.
     */
    private void attachOverlay(Overlay overlay) {
        View overlayView = overlay.getView();
        overlay.hide(false);

        if (overlayView.getParent() == null) {
            if (overlayView.getLayoutParams() == null) {
                overlayView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            addView(overlayView);
        } else if (overlayView.getParent() != this) {
            throw new IllegalStateException("Overlay#mView 已经被其他 ViewGroup 添加过了,你必须先调用 removeOverlay() 移除掉");
        }
    }


    /**
     * Example: blank is current and error is shown, so blank is hidden and error becomes current;
     * showing loading then hides error but leaves currentOverlay empty.
     */
    private void onOverlayShown(Overlay overlay) {
        if (currentOverlay != null && currentOverlay.isDismissible() && currentOverlay != overlay) {
            currentOverlay.hide();
        }
        //可取消 记录最后一个显示的Overlay
        if (overlay == null || overlay.isDismissible()) {
            currentOverlay = overlay;
        }
    }

    /**
     * Only the tracked overlay clears the slot; hiding any other overlay leaves it.
     */
    private void onOverlayHidden(Overlay overlay) {
        if (currentOverlay == overlay) {
            currentOverlay = null;
        }
    }


    /**
     * One listener shared by every overlay this layout shows; the contains check in
     * addOverlayListener keeps it from being registered twice.
     */
    OverlayListener overlayListener = new OverlayListener() {
        @Override
        public void onOverlayShown(Overlay overlay, View view) {
            PageOverlayLayout.this.onOverlayShown(overlay);
        }

        @Override
        public void onOverlayHidden(Overlay overlay, View view) {
            PageOverlayLayout.this.onOverlayHidden(overlay);
        }
    };


    /**
     * Overlay 显示/隐藏的回调
     */
    public interface OverlayListener {

        void onOverlayShown(Overlay overlay, final View view);

        void onOverlayHidden(Overlay overlay, final View view);
    }

    /**
     * Reverses drawing order, which the constructor enables: with 3 children, position 0 draws
     * child 2 and position 2 draws child 0, so index 0 is drawn last and appears on top.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        return (childCount - 1 - drawingPosition);
    }


    public static class Overlay {

        /**
         * dismissible lets the host layout hide this overlay when another shows; keepView moves
         * the view to the top on every show and turns animation on by default.
         */
        final boolean dismissible;
        final boolean keepView;

        private static final int DEFAULT_DURATION_MS = 150;
        private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateDecelerateInterpolator();
        private static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

        List<View.OnClickListener> clickListeners = new ArrayList<>();

        int layoutRes;
        Context context;
        final View view;
        List<OverlayListener> overlayListeners = new ArrayList<>();

        private TextView titleView;
        private ImageView iconView;
        private PageTipsView tipsView;

        /**
         * Starts true so the silent hide done when the overlay is first attached takes effect and
         * leaves the view GONE.
         */
        private boolean shown = true;

        /**
         * Installed as the view's only click listener; forwards each click to every registered
         * listener in order.
         */
        private View.OnClickListener clickDispatcher = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (View.OnClickListener l : clickListeners) {
                    if (l != null) {
                        l.onClick(view);
                    }
                }
            }
        };

        public Overlay(Context context, @LayoutRes int layoutRes) {
            this(context, layoutRes, true, false);
        }

        public Overlay(Context context, View view) {
            this(context, view, true, false);
        }

        public Overlay(Context context, @LayoutRes int layoutRes, boolean dismissible, boolean keepView) {
            this(context, layoutRes, null, dismissible, keepView);
        }

        public Overlay(Context context, View view, boolean dismissible, boolean keepView) {
            this(context, 0, view, dismissible, keepView);
        }

        /**
         * Inflation is tried only when no view was given and layoutRes is not NO_ID; on every path
         * a null view throws, so later methods can rely on view.
         */
        private Overlay(Context context, @LayoutRes int layoutRes, View view, boolean dismissible, boolean keepView) {
            this.layoutRes = layoutRes;
            this.context = context;
            this.dismissible = dismissible;
            this.keepView = keepView;
            //保留的,显示/隐藏时默认使用动画
            animate = keepView;

            if (view == null && layoutRes != NO_ID) {
                this.view = LayoutInflater.from(context).inflate(this.layoutRes, null);
            } else {
                this.view = view;
            }

            if (this.view == null) {
                //在某些情况下，view可能是由资源创建的空值。提供有意义的诊断信息。
                throw new IllegalStateException("View 创建失败  mLayout = " + this.layoutRes);
            }
            bindView(this.view);
        }

        protected View getView() {
            return view;
        }

        /**
         * A PageTipsView takes text and image itself; any other view is searched for
         * android.R.id.title and android.R.id.icon children, and when those are absent setTips and
         * setImage change nothing.
         */
        protected void bindView(View view) {
            if (clickListeners != null) {
                view.setOnClickListener(clickDispatcher);
            }
            if (view instanceof PageTipsView) {
                tipsView = (PageTipsView) view;
            } else {
                titleView = view.findViewById(android.R.id.title);
                iconView = view.findViewById(android.R.id.icon);
            }
        }


        private boolean animate = false;

        public void setAnimate(boolean animate) {
            this.animate = animate;
        }

        public void setBackgroundRes(@DrawableRes int id) {
            view.setBackgroundResource(id);
        }

        public Overlay setImageRes(@DrawableRes int id) {
            return setImage(getContext2().getResources().getDrawable(id));
        }

        public Overlay setImage(Drawable drawable) {
            if (tipsView != null) {
                tipsView.setImage(drawable);
            } else if (iconView != null) {
                iconView.setImageDrawable(drawable);
            }
            return this;
        }

        public Overlay setTipsRes(@StringRes int id) {
            return setTips(getContext2().getText(id));
        }

        public Overlay setTips(CharSequence text) {
            if (tipsView != null) {
                tipsView.setTips(text);
            } else if (titleView != null) {
                titleView.setText(text);
            }
            return this;
        }


        protected void onShow(View view) {
        }

        protected void onHide(View view) {
        }

        public final void show() {
            show(animate);
        }

        public final void show(boolean anim) {
            // An overlay already shown returns with no callbacks. Fading needs API 21 or later;
            // below that the view appears at once.
            if (isShown()) return;


            shown = true;
            final boolean animating = anim && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

            // Index 0 is drawn on top in the host's reversed order, so a kept overlay comes to the
            // front each time it shows.
            if (isKeepView()) {
                moveToFront(view);
            }
            view.setVisibility(View.VISIBLE);

            if (animating) {
                // A fully opaque view would make the fade-in invisible, so it starts from 0; a
                // partial alpha left by a cancelled fade-out is continued from there.
                if (view.getAlpha() == 1) view.setAlpha(0f);
                animateAlpha(1, ACCELERATE_INTERPOLATOR, null).start();
            } else {
                // Cancelling marks a running fade-out as cancelled, so its end callback does not
                // set the view GONE after this show.
                view.animate().cancel();
                view.setAlpha(1f);
            }

            // The onShow hook and then the listeners run when the call starts, not when the fade
            // ends.
            onShow(view);

            //callback
            for (OverlayListener overlayListener : overlayListeners) {
                if (overlayListener != null) {
                    overlayListener.onOverlayShown(this, view);
                }
            }

        }


        /**
         * A view without a parent is left alone.
         */
        private void moveToFront(View view) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (null != parent) {
                parent.removeView(view);
                parent.addView(view, 0);
            }
        }

        public final boolean isShown() {
            return shown;
        }

        /**
         * Cancelling first means the previous animation's listener sees a cancel before the new
         * target, 150 ms duration and listener are set.
         */
        private ViewPropertyAnimator animateAlpha(final int alphaTo, Interpolator interpolator, Animator.AnimatorListener listener) {
            ViewPropertyAnimator animator = view.animate();
            animator.cancel();
            animator.setDuration((long) (DEFAULT_DURATION_MS))
                    .setInterpolator(interpolator)
                    .alpha(alphaTo)
                    .setListener(listener);
            return animator;
        }

        public final void hide() {
            hide(animate);
        }

        public final void hide(boolean anim) {
            //未显示的不处理
            if (!isShown()) return;
            // shown flips and listeners fire at once, while an animated hide only makes the view
            // GONE when the fade ends.
            shown = false;

            final boolean animating = anim && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            if (animating) {
                if (view.getAlpha() == 0) view.setAlpha(1f);
                ViewPropertyAnimator fadeOut = animateAlpha(0, DECELERATE_INTERPOLATOR, animatorListener);
                fadeOut.start();
            } else {
                view.setVisibility(View.GONE);
            }

            onHide(view);
            //callback
            for (OverlayListener overlayListener : overlayListeners) {
                if (overlayListener != null) {
                    overlayListener.onOverlayHidden(this, view);
                }
            }
        }


        /**
         * Sets the view GONE only when a fade-out finishes uncancelled; a show that cancels the
         * fade keeps the view visible.
         */
        Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
            boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                cancelled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!cancelled) {
                    view.setVisibility(View.GONE);
                }
            }
        };


        /**
         * Ignores null and duplicates, so each listener runs at most once per click.
         */
        public void addClickListener(View.OnClickListener listener) {
            if (listener == null) {
                return;
            }
            if (!clickListeners.contains(listener)) {
                clickListeners.add(listener);
            }
        }

        /**
         * Ignores null and duplicates, so each listener gets each callback once.
         */
        public void addOverlayListener(OverlayListener listener) {
            if (listener == null) {
                return;
            }
            if (!overlayListeners.contains(listener)) {
                overlayListeners.add(listener);
            }
        }

        public void removeOverlayListener(OverlayListener listener) {
            if (listener == null) {
                return;
            }
            overlayListeners.remove(listener);
        }

        public final Context getContext2() {
            return context;
        }

        public final boolean isDismissible() {
            return dismissible;
        }

        public final boolean isKeepView() {
            return keepView;
        }
    }

}
