/*
 * Static helpers that read a RecyclerView's layout manager to find adapter positions: first and
 * last visible, first and last completely visible, and a range whose end items each show more than
 * a given share of their area. Linear and grid managers are queried directly, while staggered
 * grids return one position per span, which is reduced to a minimum or a maximum.
 * calculateStartEndPosition picks a strategy from the proportion: 0 uses the visible range, 1 or
 * more uses the completely visible range, and anything else shrinks the visible range from both
 * ends using calculateViewPartVisible. Exceptions from a manager are printed, and the default
 * value is returned.
 */
package com.jalnelix.android.lib.exposure.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Recycler工具类
 */
public class ExposureUtil {

    /**
     * Default delay in milliseconds that the exposure listeners use with postDelayed.
     */
    public static final int DEFAULT_TIME = 500;
    /**
     * 获取第一个可视的Child的Position
     */
    public static int getFirstVisiblePosition(RecyclerView recyclerView) {
        // Stays 0 when the layout manager is null or of another type.
        int firstPosition = 0;
        try {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // GridLayoutManager extends LinearLayoutManager, so one cast serves both.
            if (manager instanceof LinearLayoutManager || manager instanceof GridLayoutManager) {
                LinearLayoutManager tmp = (LinearLayoutManager) manager;
                firstPosition = tmp.findFirstVisibleItemPosition();
            }
            if (manager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager tmp = (StaggeredGridLayoutManager) manager;
                int[] firstPositions = tmp.findFirstVisibleItemPositions(null);
                // Minimum over the spans, skipping -1 for empty spans; for example, [7, -1, 5]
                // gives 5. If every span is -1, first stays -1 and is clamped to 0 below.
                int first = -1;
                for (int i = 0; i < firstPositions.length; i++) {
                    if (firstPositions[i] == -1) {
                        continue;
                    }
                    //如果first比当前的第i个大,或者first还没被赋值过,则赋值为第i位
                    if (first > firstPositions[i] || first == -1) {
                        first = firstPositions[i];
                    }
                }
                firstPosition = first;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Negative results become 0, so callers never see -1 from this method.
        return filterErrorPosition(firstPosition);
    }

    /**
     * 获取第一个完全可视的Child的Position
     */
    public static int getFirstCompletelyVisiblePosition(RecyclerView recyclerView) {
        // Unlike getFirstVisiblePosition, the result is not clamped, so a -1 for no fully visible
        // item reaches the caller; calculateStartEndPosition checks for it.
        int firstPosition = 0;
        try {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager || manager instanceof GridLayoutManager) {
                LinearLayoutManager tmp = (LinearLayoutManager) manager;
                firstPosition = tmp.findFirstCompletelyVisibleItemPosition();
            }

            if (manager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager tmp = (StaggeredGridLayoutManager) manager;
                int[] firstPositions = tmp.findFirstCompletelyVisibleItemPositions(null);
                int first = -1;
                for (int i = 0; i < firstPositions.length; i++) {
                    if (firstPositions[i] == -1) {
                        continue;
                    }
                    //如果first比当前的第i个大,或者first还没被赋值过,则赋值为第i位
                    if (first > firstPositions[i] || first == -1) {
                        first = firstPositions[i];
                    }
                }
                firstPosition = first;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return firstPosition;
    }

    /**
     * 获取最后一个可视的Child的Position
     */
    public static int getLastVisiblePosition(RecyclerView recyclerView) {
        int lastPosition = 0;
        try {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager || manager instanceof GridLayoutManager) {
                LinearLayoutManager tmp = (LinearLayoutManager) manager;
                lastPosition = tmp.findLastVisibleItemPosition();
            }
            if (manager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager tmp = (StaggeredGridLayoutManager) manager;
                int[] lastPositions = tmp.findLastVisibleItemPositions(null);
                // Maximum over the spans starting from 0, skipping -1; for example, [9, 12, -1]
                // gives 12, and all -1 gives 0.
                int first = 0;
                for (int i = 0; i < lastPositions.length; i++) {
                    if (lastPositions[i] == -1) {
                        continue;
                    }
                    //如果first比当前的第i个小
                    if (first < lastPositions[i]) {
                        first = lastPositions[i];
                    }
                }
                lastPosition = first;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filterErrorPosition(lastPosition);
    }

    /**
     * 获取最后完全可视的Child的Position
     */
    public static int getLastCompleteVisiblePosition(RecyclerView recyclerView) {
        // Not clamped either; a linear manager can return -1 here, while the staggered loop starts
        // from 0 and cannot go below it.
        int lastPosition = 0;
        try {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager || manager instanceof GridLayoutManager) {
                LinearLayoutManager tmp = (LinearLayoutManager) manager;
                lastPosition = tmp.findLastCompletelyVisibleItemPosition();
            }

            if (manager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager tmp = (StaggeredGridLayoutManager) manager;
                int[] lastPositions = tmp.findLastCompletelyVisibleItemPositions(null);
                int first = 0;
                for (int i = 0; i < lastPositions.length; i++) {
                    if (lastPositions[i] == -1) {
                        continue;
                    }
                    //如果first比当前的第i个小
                    if (first < lastPositions[i]) {
                        first = lastPositions[i];
                    }
                }
                lastPosition = first;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastPosition;
    }

    /**
     * 根据部分可见的比例,获取第一个数据
     *
     * @param recyclerView               : RecyclerView item：
     * @param partiallyVisibleProportion : 部分可见的比例     |---|全部可见是1,只要可见是0
     * @return 第一个可视的item
     */
    public static int getFirstPartVisiblePosition(RecyclerView recyclerView, float partiallyVisibleProportion) {

        // A proportion of exactly 0 goes straight to the clamped visible position. Any other value
        // runs calculateStartEndPosition, which computes both ends and keeps only ints[0].
        if (partiallyVisibleProportion == 0) {
            return getFirstVisiblePosition(recyclerView);
        }
        int[] ints = calculateStartEndPosition(partiallyVisibleProportion, recyclerView);
        return ints[0];
    }

    /**
     * 根据部分可见的比例,获取最后一个数据
     *
     * @param recyclerView               : RecyclerView item：
     * @param partiallyVisibleProportion : 部分可见的比例     |---|全部可见是1,只要可见是0
     * @return 最后一个可视的item
     */
    public static int getLastPartVisiblePosition(RecyclerView recyclerView, float partiallyVisibleProportion) {
        // Mirrors getFirstPartVisiblePosition and keeps ints[1], so both ends are computed again
        // on each call.
        if (partiallyVisibleProportion == 0) {
            return getLastVisiblePosition(recyclerView);
        }
        int[] ints = calculateStartEndPosition(partiallyVisibleProportion, recyclerView);
        return ints[1];
    }

    /**
     * @param partiallyVisibleProportion :部分可见的比例
     * @param recyclerView               :RecyclerView
     * @return [position_0,position_1] 数组的两个位置代表 start和end
     */
    public static int[] calculateStartEndPosition(float partiallyVisibleProportion, RecyclerView recyclerView) {
        // Both ends default to -1, which stands for no qualifying item.
        int[] ints = {-1, -1};
        if (partiallyVisibleProportion == 0) {
            ints[0] = getFirstVisiblePosition(recyclerView);
            ints[1] = getLastVisiblePosition(recyclerView);
        } else if (partiallyVisibleProportion >= 1f) {
            ints[0] = getFirstCompletelyVisiblePosition(recyclerView);
            ints[1] = getLastCompleteVisiblePosition(recyclerView);
            //尝试下直接获取是否可以
            if (ints[0] == ints[1] && ints[0] == -1) {
                //只有一个可见
                int position = getFirstVisiblePosition(recyclerView);
                if (position == getLastVisiblePosition(recyclerView)) {
                    ints[1] = position;
                    ints[0] = position;
                }
            }
        } else {
            //获取可见范围
            int start = getFirstVisiblePosition(recyclerView);
            int end = getLastVisiblePosition(recyclerView);
            //如果只有一个直接返回该位置
            if (start == end) {
                ints[1] = start;
                ints[0] = start;
                return ints;
            }
            View firstVisibleView = findItemViewByPosition(start, recyclerView);
            View lastVisibleView = findItemViewByPosition(end, recyclerView);
            boolean startViewContions = calculateViewPartVisible(firstVisibleView, partiallyVisibleProportion);
            boolean endViewContions = calculateViewPartVisible(lastVisibleView, partiallyVisibleProportion);
            //两端都不满足,且元素之间相隔不超过1个元素,直接返回
            if (!endViewContions && !startViewContions && (end - start) <= 1) {
                ints[1] = -1;
                ints[0] = -1;
                return ints;
            }
            //从外循环开始判断,直到满足条件
            while (!startViewContions && start < end) {
                // start moves inward until an item qualifies or it reaches end; a position whose
                // view is not found counts as failing.
                start += 1;
                //重新计算afterView
                View afterView = findItemViewByPosition(start, recyclerView);
                startViewContions = calculateViewPartVisible(afterView, partiallyVisibleProportion);
            }
            //可见范围内没有满足条件的元素,直接返回
            if (!startViewContions) {
                ints[1] = -1;
                ints[0] = -1;
                return ints;
            }
            //从外循环开始判断,直到满足条件
            while (!endViewContions) {
                // Stops at start at the latest, because the first loop proved that start qualifies
                // and end never passes it. For example, start 2 and end 6, with item 6 failing and
                // item 5 passing, gives [2, 5].
                end -= 1;
                //重新计算beforeView
                View beforeView = findItemViewByPosition(end, recyclerView);
                endViewContions = calculateViewPartVisible(beforeView, partiallyVisibleProportion);
            }
            ints[0] = start;
            ints[1] = end;
        }
        return ints;
    }

    /**
     * 根据position,返回PositionView,这里默认已经是在ValidPosition里面了,因为PartVisible
     */
    private static View findItemViewByPosition(int position, RecyclerView recyclerView) {
        // Stays null when the position has no attached view or the manager is neither linear nor
        // staggered; calculateViewPartVisible treats null as failing.
        View afterView = null;
        try {
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager tmp = (LinearLayoutManager) layoutManager;
                afterView = tmp.findViewByPosition(position);
            }
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager tmp = (StaggeredGridLayoutManager) layoutManager;
                afterView = tmp.findViewByPosition(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return afterView;
    }


    /**
     * 计算View的可视范围,是否满足 可见占比
     *
     * @param view                       :指定的Item
     * @param partiallyVisibleProportion : 部分可见的比例,1代表全部可见
     * @return 是否可见
     */
    public static boolean calculateViewPartVisible(View view, float partiallyVisibleProportion) {
        boolean supportParentScroll = false;
        // Null views and views that are not VISIBLE count as failing.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            // 在屏幕上完全不可见时直接返回
            if (!view.getGlobalVisibleRect(rect)) {
                return false;
            }
            // 可见面积超过View面积的指定比例即满足
            float partViewVisibleArea = (float) rect.width() * rect.height();
            float userfulViewArea = (float) view.getWidth() * view.getHeight();
            // Uses a strict greater-than against the full area times the proportion. For example,
            // a 100x200 view (20000) at 0.5 needs more than 10000, so 100x120 visible (12000)
            // qualifies.
            if (partViewVisibleArea > userfulViewArea * partiallyVisibleProportion) {
                //部分可以
                supportParentScroll = true;
            }
        }
        return supportParentScroll;
    }

    private static int filterErrorPosition(int position){
        // For example, -1 becomes 0 and 7 stays 7.
        return Math.max(position,0);
    }
}
