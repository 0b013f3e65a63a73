/*
 * Helpers for view touch areas and clipping. expandTouchArea grows the area in which a child view
 * receives touches by putting a TouchExpandDelegate on its parent, or by adding to one already
 * there, so several children of one parent share it. removeTouchArea drops a child's entry. The
 * parent passes events in its own coordinates to the delegate, which tests each target's grown
 * rectangle and redispatches a hit to that view. setClipOnAncestors and setClipRecursive walk up
 * the tree, setting clipChildren and clipToPadding on each group.
 */
package com.jalnelix.android.lib.wdaccount.utils;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

    /**
     * 为指定View设置一个扩张的响应热区
     *
     * @param view   目标View，该View的父容器必须是ViewGroup
     * @param top    上方增加的响应位置
     * @param bottom 下方增加的响应位置
     * @param left   左边增加的响应位置
     * @param right  右边增加的响应位置
     */
    public static void expandTouchArea(final View view, final int left, final int top, final int right, final int bottom) {
        if (view == null) {
            return;
        }

        // The delegate must be installed on a ViewGroup parent, because the hit rectangle is
        // computed in that parent's coordinates.
        if (!(view.getParent() instanceof ViewGroup)) {
            Log.e("ViewUtils", "the parent must instance of ViewGroup");
            return;
        }

        ViewGroup parent = ((ViewGroup) view.getParent());
        // An existing TouchExpandDelegate keeps its earlier targets; any other delegate on the
        // parent is replaced. The Rect holds growth per side, not coordinates: new Rect(10, 20,
        // 10, 20) adds 10 px left and right and 20 px top and bottom.
        if (parent.getTouchDelegate() instanceof TouchExpandDelegate) {
            ((TouchExpandDelegate) parent.getTouchDelegate()).addTarget(view, new Rect(left, top, right, bottom));
        } else {
            parent.setTouchDelegate(new TouchExpandDelegate(view, new Rect(left, top, right, bottom)));
        }
    }

    /**
     * 移除View的热区扩张效果
     */
    public static void removeTouchArea(final View view) {
        if (view.getParent() == null) {
            return;
        }

        ViewGroup parent = ((ViewGroup) view.getParent());
        // When the parent holds another kind of delegate, nothing changes. The delegate stays
        // installed even after its last target is removed.
        if (parent.getTouchDelegate() instanceof TouchExpandDelegate) {
            ((TouchExpandDelegate) parent.getTouchDelegate()).removeTarget(view);
        }
    }

    /**
     * 向上设置一个View全部父容器的ClipChildren/ClipToPadding属性
     *
     * @param view      一个有效的非空View
     * @param isRecursi 要设置的ClipChildren/ClipToPadding值
     */
    public static void setClipOnAncestors(View view, boolean isRecursi) {
        if (view == null) {
            return;
        }

        // Starts at the parent, so the view's own flags are left as they are.
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            setClipRecursive(viewGroup, isRecursi);
        }
    }

    /**
     * @param viewGroup 一个有效的非空ViewGroup对象
     * @param isRecur   要设置的ClipChildren/ClipToPadding值，对其及全部父容器递归向上设置
     */
    public static void setClipRecursive(ViewGroup viewGroup, boolean isRecur) {
        // The loop stops at the first parent that is not a ViewGroup, such as the root's
        // ViewParent.
        while (viewGroup != null) {
            viewGroup.setClipChildren(isRecur);
            viewGroup.setClipToPadding(isRecur);
            if (viewGroup != null && viewGroup.getParent() instanceof ViewGroup) {
                viewGroup = (ViewGroup) viewGroup.getParent();
            } else {
                viewGroup = null;
            }
        }
    }

    /**
     * The base TouchDelegate gets empty bounds, and all hit testing happens in dispatchToTarget.
     */
    static class TouchExpandDelegate extends TouchDelegate {
        /**
         * pressed marks a target that got ACTION_DOWN inside its rectangle, so later moves and ups
         * go to it. bounds holds the growth per side.
         */
        private class TouchTarget {
            View view;
            boolean pressed;
            Rect bounds;
        }

        /**
         * 需要设置触摸效果的View列表，如果需要支持多个View之间的响应，则向列表增加View
         */
        private List<TouchTarget> targets = new ArrayList<>();
        private Rect slopRect = new Rect();
        private Rect hitRect = new Rect();
        /**
         * Touch slop in pixels, taken from the first target's context and used for every target.
         */
        private int slop;
        /**
         * 用于计算View的响应热区
         */
        private RectF tmpRectF = new RectF();

        /**
         * The same inset on all four sides: 8 grows each side by 8 px.
         */
        public TouchExpandDelegate(View delegateView, int inset) {
            super(new Rect(), delegateView);
            slop = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();

            TouchTarget touchTarget = new TouchTarget();
            touchTarget.view = delegateView;
            touchTarget.bounds = new Rect(inset, inset, inset, inset);
            targets.add(touchTarget);
        }

        /**
         * Copies the Rect, so later changes by the caller do not reach the target.
         */
        public TouchExpandDelegate(View delegateView, Rect insent) {
            super(new Rect(), delegateView);
            slop = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();

            TouchTarget touchTarget = new TouchTarget();
            touchTarget.view = delegateView;
            touchTarget.bounds = new Rect(insent);
            targets.add(touchTarget);
        }

        public void addTarget(View delegateView, int inset) {
            TouchTarget touchTarget = new TouchTarget();
            touchTarget.view = delegateView;
            touchTarget.bounds = new Rect(inset, inset, inset, inset);
            targets.add(touchTarget);
        }

        public void addTarget(View delegateView, Rect insent) {
            TouchTarget touchTarget = new TouchTarget();
            touchTarget.view = delegateView;
            touchTarget.bounds = new Rect(insent);
            targets.add(touchTarget);
        }

        /**
         * Removes only the first entry for this view. The break stops iteration right after the
         * removal.
         */
        public void removeTarget(View delegateView) {
            for (TouchTarget target : targets) {
                if (target.view == delegateView) {
                    targets.remove(target);
                    break;
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean res = false;

            // 遍历每一个View进行重新分发，如果其中一个在响应范围内，就会返回true
            for (TouchTarget target : targets) {
                // The first target that handles the event ends the loop, so where rectangles
                // overlap, the target added earlier wins.
                if (dispatchToTarget(target, event)) {
                    res = true;
                    break;
                }
            }

            // 在新的响应区域Touch抬起接不到事件，需要手动将pressed的View设为false
            if (event.getActionMasked() == MotionEvent.ACTION_CANCEL
                    || event.getActionMasked() == MotionEvent.ACTION_UP) {
                for (TouchTarget target : targets) {
                    target.pressed = false;
                }
            }

            return res;
        }

        /**
         * 对于每一个需要扩展响应范围的View都执行一次测试
         */
        private boolean dispatchToTarget(TouchTarget touchTarget, MotionEvent event) {
            // Event coordinates are in the parent's space, because the parent calls its delegate.
            int x = (int) event.getX();
            int y = (int) event.getY();
            boolean sendToDelegate = false;
            boolean hit = true;
            boolean handled = false;
            View delegateView = touchTarget.view;
            // A hidden or disabled view never receives events and yields false.
            if (delegateView.getVisibility() != View.GONE
                    && delegateView.getVisibility() != View.INVISIBLE
                    && delegateView.isEnabled()) {
                // 放大目标View的响应区域，需要考虑Matrix变化
                tmpRectF.set(0, 0, delegateView.getWidth(), delegateView.getHeight());
                // The rect starts in the view's local coordinates and is moved into parent
                // coordinates, the space of event x and y, after the view matrix is applied.
                // Each side grows by the stored amount before the view matrix is applied.
                tmpRectF.left -= touchTarget.bounds.left;
                tmpRectF.top -= touchTarget.bounds.top;
                tmpRectF.right += touchTarget.bounds.right;
                tmpRectF.bottom += touchTarget.bounds.bottom;
                // mapRect applies the view's scale, rotation and translation, then the offset
                // moves the result to the parent. Example: a 100x40 view at left 50, top 200, with
                // bounds of 10 on each side and an identity matrix, gives hitRect (40, 190, 160,
                // 250).
                delegateView.getMatrix().mapRect(tmpRectF);
                tmpRectF.offset(delegateView.getLeft(), delegateView.getTop());
                tmpRectF.round(hitRect);

                // 点击在目标View内，则决定分发情况
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (hitRect.contains(x, y)) {
                            sendToDelegate = true;
                            touchTarget.pressed = true;
                        } else {
                            sendToDelegate = false;
                        }
                        break;
                    // Moves and ups go only to a pressed target. The slop band around the
                    // rectangle tolerates small drift, but past it hit becomes false.
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        sendToDelegate = touchTarget.pressed;
                        // 实现缓冲区
                        slopRect.set(hitRect);
                        slopRect.inset(-slop, -slop);
                        if (sendToDelegate && !slopRect.contains(x, y)) {
                            hit = false;
                        }
                        break;
                    // Cancel is forwarded to a pressed target and clears its pressed flag.
                    case MotionEvent.ACTION_CANCEL:
                        sendToDelegate = touchTarget.pressed;
                        touchTarget.pressed = false;
                        break;
                }

                // 手动分发，需要将event的x，y坐标重新映射
                if (sendToDelegate) {
                    // A copy is dispatched so the parent's event is left unchanged. The copy is
                    // recycled after use.
                    MotionEvent newE = MotionEvent.obtain(event);
                    if (hit) {
                        // The view's centre puts the touch inside its own bounds, while a point 2
                        // slop outside tells it the finger left, so it can drop its pressed state.
                        newE.setLocation(delegateView.getWidth() / 2, delegateView.getHeight() / 2);
                    } else {
                        newE.setLocation(-2 * slop, -2 * slop);
                    }
                    handled = delegateView.dispatchTouchEvent(newE);
                    newE.recycle();
                }
            }

            return handled;
        }
    }
}
