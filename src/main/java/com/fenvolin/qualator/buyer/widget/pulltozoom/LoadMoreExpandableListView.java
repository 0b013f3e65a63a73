/*
 * An ExpandableListView that asks its LoadMoreListener for more data when it is scrolled to the
 * bottom or when its load-more footer is tapped. It adds two footers, a hidden no-more-data text
 * and the load-more footer from LoadMoreFooterFactory. It registers itself as the scroll listener
 * and forwards each event to any listener the caller sets. isLoading blocks repeat requests until
 * the caller calls finishLoading, and setLoadMoreEnable and setAutoLoad switch loading and the
 * automatic trigger.
 */
package com.fenvolin.qualator.buyer.widget.pulltozoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.vdianpulltorefresh.defaultpulltorefresh.LoadMoreFooterFactory;
import com.jalnelix.vdianpulltorefresh.defaultpulltorefresh.LoadMoreFooter;

public class LoadMoreExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener{

    private LoadMoreFooter loadMoreFooter;
    private LoadMoreListener loadMoreListener;
    private boolean isLoading;
    private AbsListView.OnScrollListener userScrollListener;
    private TextView noMoreTextView;
    private View noMoreFooterView;
    /**
     * Disabling load-more reveals the no-more text only when this is true, so it must be set
     * before setLoadMoreEnable(false).
     */
    private boolean showLoadFinishFooter = false;

    private boolean loadMoreEnabled = true;
    /**
     * Governs only the scroll trigger; a tap on the footer still loads and turns it back on.
     */
    private boolean autoLoadEnabled = true;

    private View.OnClickListener  footerClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if (loadMoreEnabled && !isLoading) {
                autoLoadEnabled = true;//点击时候恢复自动更新
                triggerLoadMore(LoadMoreExpandableListView.this);
            }
        }
    };

    public LoadMoreExpandableListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setShowLoadFinishFooterView(boolean showLoadFinishFooter){
        this.showLoadFinishFooter = showLoadFinishFooter;
    }

    public void setLoadFinishFooterText(String text){
        if(noMoreTextView != null){
            noMoreTextView.setText(text);
        }
    }

    private void init(Context context) {
        loadMoreFooter = new LoadMoreFooterFactory().create(context);
        // Inflated without a parent, so the list holds it only through addFooterView.
        noMoreFooterView = LayoutInflater.from(this.getContext()).inflate(R.layout.wdb_no_more_foot_view,null);
        noMoreTextView = noMoreFooterView.findViewById(R.id.tv_foot);
        if(noMoreFooterView != null){
            // Footers are added as not selectable, so they take no item clicks; the no-more footer
            // comes before the load-more footer.
            addFooterView(noMoreFooterView, null, false);
            // Only the text is hidden; the footer view itself stays in the list.
            noMoreTextView.setVisibility(View.GONE);
        }
        if(loadMoreFooter != null){
            addFooterView(loadMoreFooter.getView(), null, false);
            int footerViewHeight = getResources().getDimensionPixelSize(R.dimen.wdb_wei_shop_detail_loading_height);
            loadMoreFooter.getView().setPadding(0, 0, 0, footerViewHeight);
            loadMoreFooter.getView().setOnClickListener(footerClickListener);
            // Goes through super because the override below only stores a caller's listener;
            // passing this there would make the forwarding in onScroll call itself without end.
            super.setOnScrollListener(this);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the caller's listener instead of replacing this class, so callers still get
        // scroll events while the load trigger keeps working.
        userScrollListener = l;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void finishLoading(){
        // Acts only while a load is running; otherwise the footer state is left alone.
        if(loadMoreFooter != null && isLoading){
            loadMoreFooter.setState(0);
            isLoading = false;
        }
    }

    /**
     * 通过设置是否可用来控制是否可以加载下一页
     * @param enable
     */
    public void setLoadMoreEnable(boolean enable) {
        if(loadMoreFooter != null ){
            if(enable){
                loadMoreFooter.show();
                loadMoreFooter.setState(0);
                if(noMoreFooterView != null){
                    noMoreTextView.setVisibility(View.GONE);
                }
            }else{
                // Disabling also clears isLoading, so a later enable can start a fresh load even
                // if the running one never called finishLoading.
                isLoading = false;
                loadMoreFooter.setState(0);
                loadMoreFooter.hide();
                if(showLoadFinishFooter && noMoreFooterView != null){
                    noMoreTextView.setVisibility(View.VISIBLE);
                }
            }
            // The flag changes only when a footer exists.
            loadMoreEnabled = enable;
        }
    }

    public void setAutoLoad(boolean enabled){
        this.autoLoadEnabled = enabled;
    }

    public void disableLoadMore() {
        setLoadMoreEnable(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
        //当列表底部没有数据时，不显示加载更多
        if(scrollState == 0 && view instanceof ExpandableListView){
            ExpandableListAdapter adapter;
            if((adapter = ((ExpandableListView)view).getExpandableListAdapter()) != null && adapter.getGroupCount() == 0){
                if(loadMoreFooter != null){
                    loadMoreFooter.hide();
                }
            }else if(adapter == null && loadMoreFooter != null){
                loadMoreFooter.hide();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        //自动加载更多，当滑动到底部的时候
        if(view instanceof ExpandableListView){
            ExpandableListAdapter adapter = ((ExpandableListView) view).getExpandableListAdapter();
            if (adapter != null && adapter.getGroupCount() > 0) {
                // Footers count in totalItemCount, so this fires once the last row is on screen:
                // first 10 plus visible 5 equals total 15.
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && loadMoreFooter != null) {
                    if (!isLoading && loadMoreEnabled && autoLoadEnabled) {
                        triggerLoadMore(view);
                    }
                }
            }
        }
    }

    /**
     * Puts the footer in the loading state without calling the listener, for loads the caller
     * starts itself; scroll and tap triggers then wait for finishLoading.
     */
    public void startLoading(){
        if (loadMoreFooter != null && !isLoading && loadMoreEnabled) {
            isLoading = true;
            loadMoreFooter.show();
            loadMoreFooter.setState(2);
        }
    }

    private void triggerLoadMore(AbsListView view){
        if (loadMoreFooter != null && !isLoading && loadMoreEnabled) {
            // isLoading is set before the listener runs, so scroll events during the callback do
            // not send another request.
            isLoading = true;
            loadMoreFooter.show();
            loadMoreFooter.setState(2);
            if (loadMoreListener != null) {
                loadMoreListener.loadMoreData(view);
            }
        }
    }

    /**
     * loadMoreData receives the list; the caller then calls finishLoading, or disables load-more
     * when no data is left.
     */
    public interface LoadMoreListener {
        void loadMoreData(AbsListView view);
    }
}
