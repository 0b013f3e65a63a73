/*
 * Wraps a RecyclerView in a pull-to-refresh PtrFrameLayout and ties pull-down refresh and
 * load-more at the list end to a HeaderFooterAdapter. The mode field decides which pull directions
 * are allowed. setLoadListener and setMode both recompute the footer state, so setAdapter must be
 * called before either of them. When the adapter reports that the end was reached,
 * onLoadMoreTriggered only marks a pending load, and loadMoreIfIdle calls the listener once
 * scrolling has stopped. Callers close each cycle with completeRefresh, completeLoadMore or
 * notifyFooterDone.
 */
package com.fenvolin.qualator.buyer.view.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.view.recyclerview.adapter.HeaderFooterAdapter;
import com.fenvolin.qualator.buyer.view.recyclerview.decoration.CustomLayoutManager;
import com.fenvolin.qualator.buyer.view.recyclerview.decoration.SpacingDecoration;
import com.fenvolin.qualator.buyer.view.recyclerview.listener.LoadCallback;
import com.fenvolin.qualator.buyer.view.recyclerview.listener.ScrollCallback;
import com.fenvolin.qualator.buyer.view.recyclerview.listener.ScrollHandler;
import com.fenvolin.qualator.buyer.view.recyclerview.listener.ScrollListener;
import com.fenvolin.qualator.buyer.view.recyclerview.listener.ScrollStateListener;
import com.fenvolin.qualator.buyer.view.recyclerview.layoutmanager.SpeedLinearLayoutManager;
import com.fenvolin.qualator.buyer.view.recyclerview.loadingview.BaseRecycleHeadLoadingView;
import com.fenvolin.qualator.buyer.view.recyclerview.loadingview.FooterLoadingView;
import com.fenvolin.qualator.buyer.view.recyclerview.loadingview.LoadingView;
import com.fenvolin.qualator.buyer.view.recyclerview.loadingview.WdbListHeaderLoadingView;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class WdbRecyclerView extends FrameLayout implements HeaderFooterAdapter.OnLoadMoreListener,LoadingView.LoadingViewListener{

    /**
     * One shared exception instance is thrown wherever an adapter is required but not set; its
     * stack trace is the one captured when the class was initialized, not at the throw site.
     */
    private static final NullPointerException ADAPTER_NULL_EXCEPTION = new NullPointerException("the adapter cannot be null");
    protected RecyclerView recyclerView;
    protected PtrFrameLayout refreshLayout;
    //人为设置是否自动加载，在setLoadListener的时候会根据这个变量来看
    protected boolean loadPending = false;

    protected HeaderFooterAdapter adapter;
    /**
     * Cleared by completeLoadMore and set again by completeRefresh when pulling up is allowed;
     * updateRefreshState enables load-more only while it is true.
     */
    protected boolean footerEnabled = true;
    protected LoadingView loadingView;
    /**
     * Page size handed to the adapter each time load-more is enabled.
     */
    private int pageSize = 10;
    /**
     * Set by onLoadMoreTriggered and cleared by loadMoreIfIdle just before it calls the listener,
     * so one trigger leads to at most one load.
     */
    protected boolean loadMorePending = false;

    private BaseRecycleHeadLoadingView headerLoadingView;

    /*****************************regular setting*****************************************/
    private ScrollHandler scrollHandler;
    ScrollStateListener scrollStateListener;
    protected Mode mode;//默认让他俩都可以
    /*****************************regular setting*****************************************/

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }


    public WdbRecyclerView(Context context) {
        super(context);
        init(context, null);
    }
    public WdbRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public WdbRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    /**
     * The layout is inflated with this view as root, so recyclerView and refreshLayout become
     * children of this FrameLayout; init then installs the default header loading view, a
     * TopRefreshHandler, a layout manager and the ScrollHandler, and sets mode to BOTH.
     */
    private void init(Context context, AttributeSet attrs){

        View v = LayoutInflater.from(context).inflate(R.layout.wdb_pull_up_down_recycleview,this);
        recyclerView = (RecyclerView)v.findViewById(R.id.recyclerView);
        refreshLayout = (PtrFrameLayout) v.findViewById(R.id.content);

        headerLoadingView = new WdbListHeaderLoadingView(getContext());
        setHeaderLoadingView(headerLoadingView);
        refreshLayout.a(600);
        refreshLayout.a(true);
        refreshLayout.a(new TopRefreshHandler(this));
        this.setLayoutManager(new SpeedLinearLayoutManager(context));
        // This call replaces the one above, so CustomLayoutManager is the manager in effect until
        // a caller sets another.
        this.setLayoutManager(new CustomLayoutManager(context));
        mode = Mode.BOTH;
        /*************************default setting*******************************/
        scrollHandler = new ScrollHandler(this);
        // Every scroll event of the inner list reaches scrollHandler; listeners passed to
        // addScrollListener are handed to it.
        recyclerView.addOnScrollListener(scrollHandler);
        /*************************default setting*******************************/
    }

    public void setLayoutManager (RecyclerView.LayoutManager layout) {
        recyclerView.setLayoutManager(layout);
    }

    /**
     * With DISABLED the footer is switched off; otherwise nothing changes until a load listener
     * exists. Load-more is then enabled only if pulling from the end is allowed and footerEnabled
     * is true. Example: mode PULL_FROM_START with a listener set gives canPullUp false, so
     * disableLoadMore runs. A new LoadMoreHandler is installed each time a listener is present.
     */
    private void updateRefreshState(){
        if(Mode.DISABLED == mode){
            this.disableLoadMore();
        }else{
            if(this.loadListener != null){
                if(this.canPullUp() && this.footerEnabled){
                    if(this.adapter == null){
                        throw ADAPTER_NULL_EXCEPTION;
                    }
                    this.enableLoadMore();
                }else{
                    this.disableLoadMore();
                }
                this.refreshLayout.a(new LoadMoreHandler(this));
            }
        }
    }

    /**
     * Registers this view as the adapter's load-more listener, which is how onLoadMoreTriggered
     * gets called.
     */
    private void enableLoadMore(){
        this.adapter.a(pageSize, true);
        this.adapter.a((HeaderFooterAdapter.OnLoadMoreListener)this);
    }

    /**
     * Passing null as listener stops further load-more callbacks reaching this view.
     */
    private void disableLoadMore(){
        this.adapter.a(false);
        this.adapter.a((HeaderFooterAdapter.OnLoadMoreListener)null);
    }
    /**
     * Only records the request when a listener exists and pulling up is allowed; the listener
     * itself is called later by loadMoreIfIdle, which requires the list to be idle.
     */
    @Override
    public void onLoadMoreTriggered(){
        if(this.loadListener != null){
            if (canPullUp()) {
                loadMorePending = true;
            }
        }
    }

    /**
     * Does nothing while the list is dragging or settling. The flag is cleared before
     * loadListener.c() runs, so a second call made during that load finds nothing pending.
     */
    public void loadMoreIfIdle(){

        if(recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && loadMorePending){
            loadMorePending = false;
            loadListener.c();
        }

    }

    /**
     * Read only inside setLoadListener, so it must be set before that call to have any effect.
     */
    public void setLoadPending(boolean loadPending){
        this.loadPending = loadPending;
    }

    public void scrollToPosition (int position) {
        recyclerView.scrollToPosition(position);
    }

    public void smoothScrollToPosition (int position) {
        recyclerView.smoothScrollToPosition(position);
    }

    /**
     * Clearing footerEnabled first makes notifyFooterDone take its immediate branch, and keeps
     * load-more off on later updateRefreshState calls until completeRefresh turns it back on.
     */
    public void completeLoadMore(){
        footerEnabled = false;
        notifyFooterDone();
    }

    /**
     * Both branches call adapter.c(false); only while the footer is still enabled is a
     * NotifyFooterDoneTask also scheduled on recyclerView.
     */
    public void notifyFooterDone(){

        if(!footerEnabled){
            adapter.c(false);
        }else{
            adapter.c(false);
            //延迟600ms后再处理footer
            recyclerView.postDelayed(new NotifyFooterDoneTask(this),600);
        }
    }

    /**
     * Ends the pull-down refresh, then, if pulling up is allowed, sets footerEnabled back to true
     * and calls adapter.b(true), so a list that hit completeLoadMore can load further pages again.
     */
    public void completeRefresh(){
        refreshLayout.d();
        if(canPullUp()){
            footerEnabled = true;
            adapter.b(true);
        }
    }
    /**
     * 直接调用加载回调
     */
    public void requestRefresh () {
        // No-op when no listener has been set.
        if (loadListener != null) {
            loadListener.b();
        }
    }
    /**
     * The log prints header count plus position, while notifyItemChanged receives position
     * unchanged. The cast requires the item animator to be a DefaultItemAnimator, and positions at
     * or beyond getItemCount are ignored.
     */
    public void refreshItem(int position){
        Log.i("wdbRecyclerView",""+(adapter.f() + position));
        ((DefaultItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        if(adapter.getItemCount()> position){
            adapter.notifyItemChanged(position);
        }

    }
    /**
     * 获取当前最上方可见的item的position
     * @return int position
     */
    public int findFirstVisibleItemPosition2(){
        // A SpeedLinearLayoutManager gives its own result, a StaggeredGridLayoutManager gives the
        // smallest valid position over all spans, and any other manager yields 0. Example: spans
        // [4, NO_POSITION, 2] give 2, and if every span reports NO_POSITION the result stays -1.
        int firstVisibleItemPositions = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager instanceof SpeedLinearLayoutManager){
            firstVisibleItemPositions = ((SpeedLinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
        }
        if(layoutManager instanceof StaggeredGridLayoutManager){
            int[] last=((StaggeredGridLayoutManager)layoutManager).findFirstVisibleItemPositions(null);
            // -1 means no value yet, so the first valid span position is always taken.
            firstVisibleItemPositions = -1;
            for(int value:last){
                if(value != RecyclerView.NO_POSITION){
                    if(firstVisibleItemPositions > value  || firstVisibleItemPositions == -1){
                        firstVisibleItemPositions = value;
                    }
                }
            }
        }
        return firstVisibleItemPositions;
    }
    public int findLastVisibleItemPosition2(){
        // Starts at 0 and keeps the largest valid span position, so spans [7, 9, NO_POSITION] give
        // 9, while no valid span gives 0 rather than -1.
        int lastVisibleItemPosition = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager instanceof SpeedLinearLayoutManager){
            lastVisibleItemPosition = ((SpeedLinearLayoutManager)layoutManager).findLastVisibleItemPosition();
        }
        if(layoutManager instanceof StaggeredGridLayoutManager){
            int[] last=((StaggeredGridLayoutManager)layoutManager).findLastVisibleItemPositions(null);
            for(int value:last){
                if(value != RecyclerView.NO_POSITION){
                    if(lastVisibleItemPosition < value){
                        lastVisibleItemPosition = value;
                    }
                }
            }
        }
        return lastVisibleItemPosition;
    }
    /**
     * Turns an adapter position into a data index by subtracting the header count; header
     * positions and positions not below adapter.i() return null. Example: with 2 headers, position
     * 5 returns adapter.b(3) if adapter.i() is greater than 5.
     */
    public Object getItem(int position){
        if(adapter == null){
            return null;
        }
        int headerSize = adapter.f();
        if(position < headerSize){
            return null;
        }
        if(adapter != null && adapter.i() > position){
            return adapter.b(position - headerSize);
        }
        return null;
    }
    public void addHeaderView (View v) {
        addHeaderView(v,-1);
    }
    /**
     * A null view is ignored silently, but a missing adapter throws, so headers can only be added
     * after setAdapter.
     */
    public void addHeaderView (View v,int index) {
        if(v == null){
            return;
        }
        if(adapter == null){
            throw ADAPTER_NULL_EXCEPTION;
        }else{
            adapter.a(v,index);
        }
    }
    public void addFooterView (View v,int index) {
        if(v == null){
            return;
        }
        if(adapter == null){
            throw ADAPTER_NULL_EXCEPTION;
        }else{
            adapter.b(v,index);
        }
    }
    public void addFooterView (View v) {
        addFooterView(v,-1);
    }

    public HeaderFooterAdapter getAdapter(){
        return adapter;
    }
    /**
     * Stores the adapter, attaches a new FooterLoadingView built with this view's current parent,
     * then hands the adapter to the inner RecyclerView and turns off change animations when the
     * animator allows it. Must come before setLoadListener or setMode.
     */
    public void setAdapter(HeaderFooterAdapter adapter){
        this.adapter = adapter;
        // setLoadingView passes the view to this.adapter, which is why the field is assigned on
        // the line above.
        setLoadingView(new FooterLoadingView(getContext(),(ViewGroup) getParent()));
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }
    /**
     * Sets a custom loading view.
     */
    public void setLoadingView(LoadingView loadingView){

        // Null keeps the previous loading view; otherwise this view registers as its listener and
        // the adapter receives it as well, so an adapter must already be set.
        if(loadingView != null){
            this.loadingView = loadingView;
            this.loadingView.a(this);
            adapter.a(this.loadingView);
        }

    }

    public void setHeaderLoadingView(BaseRecycleHeadLoadingView loadingView){

        // The same object is handed to refreshLayout twice, once as a View and once as
        // in.srain.cube.views.ptr.d, so it must be both.
        if(loadingView != null){
            this.headerLoadingView = loadingView;
            refreshLayout.a((View) loadingView);
            refreshLayout.a((in.srain.cube.views.ptr.d) loadingView);
        }

    }





    protected LoadCallback loadListener;

    /**
     * If loadPending was set, a DelayedLoadTask is posted on refreshLayout 500 ms later and the
     * flag is cleared, so calling setLoadListener again does not schedule a second one.
     */
    public void setLoadListener(final LoadCallback listener){
        this.loadListener = listener;
        updateRefreshState();//初始化下拉刷新，上滑加载
        if(loadPending){
            refreshLayout.postDelayed(new DelayedLoadTask(this, listener), 500);
            this.loadPending = false;
        }
    }

    /**
     * True for PULL_FROM_END and BOTH; canPullDown is true for PULL_FROM_START and BOTH.
     */
    public boolean canPullUp(){
        return mode == Mode.PULL_FROM_END || mode == Mode.BOTH;
    }
    public boolean canPullDown(){
        return mode == Mode.PULL_FROM_START || mode == Mode.BOTH;
    }
    /**
     * Takes effect at once through updateRefreshState; for DISABLED this calls disableLoadMore,
     * which needs an adapter.
     */
    public void setMode(Mode mode){
        this.mode = mode;
        updateRefreshState();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /*******************************regular method**************************************/

    public void addScrollListener(ScrollListener sl) {
        // Null listeners are dropped rather than passed to scrollHandler.
        if (sl != null) {
            scrollHandler.a(sl);
        }
    }

    public void addScrollListener(ScrollCallback sc) {
        if (sc != null) {
            scrollHandler.a(sc);
        }
    }
    public void setScrollStateListener (ScrollStateListener ssl) {
        scrollStateListener = ssl;
    }


    /************** custom method ****************************/
    public void addItemDecoration (SpacingDecoration sd) {
        recyclerView.addItemDecoration(sd);
    }
    public void autoRefresh(){
        refreshLayout.b(true);
    }


    /********************************internal type*********************************************************/

    /**
     * Defines the mode for various functions of the View.
     */
    public enum Mode {

        /**
         * Disable all pulling (effectively just displays a ListView).
         */
        DISABLED(0x0),

        /**
         * Only allow the user to pull from the start.
         */
        PULL_FROM_START(0x1),

        /**
         * Only allow the user to pull from the end.
         */
        PULL_FROM_END(0x2),

        /**
         * Allow the user to pull from both the start and end.
         */
        BOTH(0x3);

        /**
         * @param permittedModeValue mode enum int value.
         * @return The Mode that represents the supplied int value, otherwise {@link #BOTH}
         */
        static Mode mapIntToValue(final int permittedModeValue) {
            // Linear search over the constants by their int; any unmatched value, such as 7 or -1,
            // falls back to BOTH. START (0x1) and END (0x2) together form BOTH (0x3).
            for (Mode value : Mode.values()) {
                if (permittedModeValue == value.getIntValue()) {
                    return value;
                }
            }
            // If we get here, nothing matched
            return BOTH;
        }

        private int mIntModeValue;

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        /**
         * @param modeInt the int representing the mode
         */
        Mode(int modeInt) {
            mIntModeValue = modeInt;
        }

        int getIntValue() {
            return mIntModeValue;
        }

    }
    /********************************internal type*********************************************************/
    public static enum RefreshState {
        DownReset,DownPrepare,DownBegin,DownCompleted,DownPositionChanging;

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }




}
