/*
 * Base fragment for a footprint list: it caches its root view, keeps an optional date filter,
 * switches an edit mode, and changes the list's look as it scrolls. Subclasses supply the content
 * view, view setup, first load and date load. onViewCreated runs initViews and then loadData only
 * the first time, because later views reuse the cached rootView. filterByDate and resetDateFilter
 * go through loadByDate and keep currentDate and dateFiltered in step. enterEditMode and
 * exitEditMode set editing and tell the ManageListener so the host can redraw its buttons.
 * initScrollListener needs recyclerView to be assigned first.
 */
package com.jalnelix.android.wdb.footprint.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.footprint.R;
import com.jalnelix.android.wdb.footprint.bean.BaseFootprintBean;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import melrelor.footprint.SwipeDeleteAdapter;

public abstract class BaseFootprintFragment extends UTFragment implements OnRefreshListener, IForbidPage {

    /**
     * Load modes tell a subclass whether to restart paging (refresh) or fetch the next page
     * (more); the target types are compared with each item's getTargetType().
     */
    public static final int LOAD_MODE_REFRESH = 0;
    public static final int LOAD_MODE_MORE = 1;
    public static final int TARGET_TYPE_CONTENT = 0;
    public static final int TARGET_TYPE_TIME = 1;

    protected int pageIndex = 1;// 加载更多获取的页码

    /**
     * An empty value means no date is selected; hasDataForDate treats an empty date as matching
     * any non-empty result.
     */
    String currentDate = "";
    /**
     * Set by filterByDate even when the date has not changed; cleared only by resetDateFilter.
     */
    boolean dateFiltered = false;

    public String getCurrentDate() {
        return currentDate;
    }

    /**
     * currentDate changes only when the load reports content. If the new date has nothing, the
     * previous date stays current, and the callback still receives noContent = true. Asking for
     * the date already shown skips the load and reports content straight away.
     */
    public void filterByDate(String date, DateLoadCallback callback) {
        dateFiltered = true;
        if(TextUtils.equals(date, currentDate)){
            // if the date is the same, report the loaded content without reloading
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        loadByDate(date, new DateLoadCallback() {
            @Override
            public void onResult(boolean noContent) {
                if (!noContent) {
                    currentDate = date;
                }
                if (callback != null) {
                    callback.onResult(noContent);
                }
            }
        });
    }

    /**
     * The listener is told to refresh before the reload starts. The reload uses an empty date and
     * no callback, so hasDataForDate accepts any non-empty result.
     */
    public void resetDateFilter() {
        currentDate = "";
        dateFiltered = false;
        if(listener != null) {
            listener.refresh();
        }
        loadByDate("", null);
    }

    public boolean isDateFiltered() {
        return dateFiltered;
    }

    // get date after one day
    public Date addOneDay(Date date) {
        // Calendar.add rolls across month and year ends, so the last day of a month becomes the
        // first day of the next; the default time zone and locale apply.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, 1);
        return c.getTime();
    }

    /**
     * noContent is true when the load found nothing for the requested date.
     */
    public interface DateLoadCallback{
        void onResult(boolean noContent);
    }

    /**
     * Cleared in onDestroy, so every call site checks it for null.
     */
    protected ManageListener listener;

    /**
     * Pixel offset from computeVerticalScrollOffset, rewritten on every scroll event.
     */
    private double scrollOffset = 0.0;
    protected ImageView backToTopButton;
    /**
     * Starts true, so the first scroll event with an offset under the threshold switches to the
     * drawable background.
     */
    private boolean headerLight = true;

    protected View footerView;
    // 回到顶部
    private boolean backToTopVisible = false;

    protected WdRecyclerView recyclerView;

    public interface ManageListener {
        void setButtonGroups();

        void refresh();
    }

    protected void initScrollListener() {

        recyclerView.addHeaderView(this.createHeaderView());
        // The 30 dp threshold is converted to pixels; at a density of 3 it is 90 px.
        int scrollThreshold = AppUtil.DensityUtil.dip2px(getContext(), 30);
        recyclerView.getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                scrollOffset = rv.computeVerticalScrollOffset();
                // headerLight makes the background change only when the offset crosses the
                // threshold, not on every scroll event.
                if (scrollOffset >= scrollThreshold && !headerLight) {
                    headerLight = true;
                    recyclerView.setBackgroundResource(R.color.wdb_footprint_background_light);
                } else if (scrollOffset < scrollThreshold && headerLight) {
                    headerLight = false;
                    recyclerView.setBackgroundResource(R.drawable.wdb_footprint_viewpag_bg);
                }
                // The back-to-top button fades in past 2000 px of offset. A fade starts only when
                // the flag and the current visibility agree, so scroll events during the 500 ms
                // fade do not start another one. The button is shown before it fades in and is
                // hidden when the fade-out ends.
                if (backToTopButton != null && scrollOffset >= 2000 && !backToTopVisible && backToTopButton.getVisibility() == View.GONE) {
                    backToTopVisible = true;
                    backToTopButton.setAlpha(0f);
                    backToTopButton.setVisibility(View.VISIBLE);
                    backToTopButton.animate().alpha(1f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            backToTopButton.setVisibility(View.VISIBLE);
                        }
                    }).start();
                } else if (backToTopButton != null && scrollOffset < 2000 && backToTopVisible && backToTopButton.getVisibility() == View.VISIBLE) {
                    backToTopVisible = false;
                    backToTopButton.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            backToTopButton.setVisibility(View.GONE);
                        }
                    }).start();
                }
                Log.d("onScroll", String.valueOf(scrollOffset));
            }
        });

    }


    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps the list and its state when the view is created again;
        // onViewCreated then skips initViews and loadData.
        if (rootView != null) {
            return rootView;
        }
        return createContentView(inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (rootView == null) {
            rootView = view;
            initViews(view);
            loadData();
        }
    }

    protected View createFooterView() {
        return buildFooterText(getContext());
    }

    /**
     * Static so it can be built from any Context. -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the
     * padding is 24 dp above and 60 dp below the 13 sp grey text.
     */
    public static View buildFooterText(Context context) {
        TextView textView = new TextView(context);
        textView.setText("被你看了个底朝天～");
        textView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(13);
        textView.setPadding(0, AppUtil.DensityUtil.dip2px(context, 24), 0, AppUtil.DensityUtil.dip2px(context, 60));
        textView.setTextColor(0xFFC0C0C0);
        return textView;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    protected abstract void initViews(View view);

    protected abstract void loadData();

    protected abstract void loadByDate(String date, DateLoadCallback callback);

    public abstract void clearSelection();


    /**
     * 刷新manage view的逻辑
     */
    public void setListener2(ManageListener listener) {
        // The listener is dropped in onDestroy, so it must be set again for any new fragment
        // instance.
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    protected void enterEditMode() {
        // remove footer before refresh manage
        if(footerView != null && footerView.getParent() != null) {
            ((ViewGroup)footerView.getParent()).removeView(footerView);
        }

        this.editing = true;
        // The caller picks the adapter type through the generic getAdapter, and the cast is not
        // checked at compile time.
        this.<SwipeDeleteAdapter>getAdapter().refreshData();
        if (listener != null) {
            listener.setButtonGroups();
        }
    }

    protected void exitEditMode() {
        editing = false;
        if (listener != null) {
            listener.setButtonGroups();
        }
    }

    /**
     * Gives a spacer header 15 dp tall and as wide as the list; initScrollListener adds it above
     * the items.
     */
    protected View createHeaderView() {
        LinearLayout header = new LinearLayout(getContext());
        int height = AppUtil.DensityUtil.dip2px(getContext(), 15);
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        header.setBackgroundResource(R.color.wdb_footprint_calendar_selected_day_bg);
        header.setBackgroundResource(R.drawable.wdb_footprint_viewpag_bg);
        return header;
    }

    /**
     * The caller chooses T, so a wrong type parameter fails only at run time with a
     * ClassCastException.
     */
    public abstract <T extends SwipeDeleteAdapter> T getAdapter();

    /**
     * Public and read by subclasses, for example to keep the end footer hidden while items are
     * being edited.
     */
    public boolean editing = false;

    /**
     * Only the first item's date is checked. The requested date is parsed as yyyy-MM-dd and the
     * item date as yyyy.MM.dd, so the same day in both forms gives compareTo 0 and true. A null or
     * empty list gives false. An empty requested date, or a parse failure on either string, gives
     * true.
     */
    protected boolean hasDataForDate(List<BaseFootprintBean> target, String date) {
        if(target == null || target.size() == 0) {
            return false;
        }
        if(TextUtils.isEmpty(date)) {
            // 如果没有设置查询的日期，那么就是返回的数据就是期望的
            return true;
        }
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat fsd = new SimpleDateFormat("yyyy.MM.dd");
        String dataDate =  target.get(0).getDate();
        try {
            Date d1 = sd.parse(date);
            Date d2 = fsd.parse(dataDate);
            if(d1.compareTo(d2) == 0) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }
}
