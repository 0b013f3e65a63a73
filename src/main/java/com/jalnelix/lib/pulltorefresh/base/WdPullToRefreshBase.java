/*
 * An abstract pull-to-refresh container that wraps a subclass-supplied content view in a
 * WdPtrFramLayout, driving pull-down refresh through a PtrDefaultHandler and pull-up loading
 * through an optional LoadMoreSupporter. Construction runs createContentView, installs the header
 * view and a UI handler, then reads XML attributes; setOnRefreshListener or setMode later calls
 * initPullAndPush, which attaches the pull handler and opens or closes pull-up. The shared
 * pullState field records which kind of refresh is running, so that onRefreshComplete can end the
 * right one and then reset it to NOREFRESH. Each header lifecycle callback is forwarded as a
 * RefreshState to the global listener held by WdRefresh and to this instance's listener list.
 */
package com.jalnelix.lib.pulltorefresh.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnelix.lib.pulltorefresh.R;
import com.jalnelix.lib.pulltorefresh.WdRefresh;
import com.jalnelix.lib.pulltorefresh.base.listener.LoadHeadViewCustomer;
import com.jalnelix.lib.pulltorefresh.base.listener.LoadMoreSupporter;
import com.jalnelix.lib.pulltorefresh.base.listener.LoadMoreViewCustomer;
import com.jalnelix.lib.pulltorefresh.base.listener.OnPullDownCheckListener;
import com.jalnelix.lib.pulltorefresh.base.listener.OnPullListener;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.PullDownEventListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.base.loadview.BaseHeadLoadingView;
import com.jalnelix.lib.pulltorefresh.base.loadview.BaseLoadMoreView;
import com.jalnelix.lib.pulltorefresh.base.loadview.DefaultHeaderLoadingView;
import com.jalnelix.lib.pulltorefresh.base.loadview.DefaultLoadMoreFooterView;
import com.jalnelix.lib.pulltorefresh.util.RefreshLogUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;

/**
 * Subclasses must build the content and frame in createContentView and read their own styleable
 * values in handChildAttrs; both are called from the constructor, so subclass field initializers
 * have not run yet when they execute.
 */
public abstract class WdPullToRefreshBase<T extends View> extends FrameLayout {


    /**
     * Mode: Used to set the modes that the PullToRefresh View can use.
     * Defaults to {@link #BOTH}
     */
    public enum Mode {

        /**
         * Disable all Pull-to-Refresh gesture and Refreshing handling
         */
        DISABLED(0x0),

        /**
         * Only allow the user to Pull from the start of the Refreshable View to
         * refresh. The start is either the Top or Left, depending on the
         * scrolling direction.
         */
        PULL_FROM_START(0x1),

        /**
         * Only allow the user to Pull from the end of the Refreshable View to
         * refresh. The end is either the Bottom or Right, depending on the
         * scrolling direction.
         */
        PULL_FROM_END(0x2),

        /**
         * Allow the user to both Pull from the start, from the end to refresh.
         */
        BOTH(0x3);

        /**
         * Maps an int to a specific mode. This is needed when inflating the
         * view from XML where the mode is given through a attr int.
         *
         * @param modeInt - int to map a Mode to
         * @return Mode that modeInt maps to, or BOTH by default.
         */
        static Mode mapIntToValue(final int modeInt) {
            // Linear scan over the four constants; for example 2 yields PULL_FROM_END, while an
            // unmatched value such as 7 falls through to BOTH.
            for (Mode value : Mode.values()) {
                if (modeInt == value.getIntValue()) {
                    return value;
                }
            }

            // If not, return default
            return getDefault();
        }

        /**
         * @return the default mode for {@link WdPullToRefreshBase} objects.
         */
        static Mode getDefault() {
            return BOTH;
        }

        private int mIntModeValue;

        /**
         * Only here so each Mode has an attached value.
         *
         * @param modeInt - int value of the mode
         */
        Mode(int modeInt) {
            mIntModeValue = modeInt;
        }

        /**
         * @return the int value of the mode.
         */
        int getIntValue() {
            return mIntModeValue;
        }

    }
    /**
     * Minimum header loading time passed to setLoadingMinTime, and also the fallback for the close
     * duration read from XML.
     */
    protected static final int MIN_LOADING_TIME = 600;
    /**
     * Pull刷新或者加载更多状态的枚举
     */
    public enum PullState
    {
        /**
         * Down is set when a pull-down refresh begins and NOREFRESH after any completion;
         * onRefreshComplete branches on this value.
         */
        Down, Up, NOREFRESH
    }
    /**
     * 刷新状态的生命周期
     */
    public static enum RefreshState{
        /**
         * Each value matches one PtrUIHandler callback registered in initView, in the order the
         * header passes through them, with DownPositionChanging sent on every header move.
         */
        DownReset,DownPrepare,DownBegin,DownCompleted,DownPositionChanging
    }
    /**
     * 列表的头部偏移量
     */
    protected int verticalOffset;
    /**
     * Changed by XML in initAttrs or by setMode; only setMode reapplies it to the pull-up
     * supporter right away.
     */
    protected Mode mode = Mode.BOTH;
    /**内容view**/
    protected T contentView;
    /**Pulltorefresh的标准视图**/
    protected WdPtrFramLayout ptrFrameLayout;
    protected OnRefreshListener onRefreshListener;
    /**是否数据加载完成自动加载更多**/
    protected boolean isAutoLoadMore = true;
    /**Ptr的回调监听**/
    protected PtrDefaultHandler ptrDefaultHandler;

    /**上次刷新的状态**/
    protected PullState pullState = PullState.Down;
    /**支持点击加载更多**/
    protected boolean supportClickToLoad;

    /**
     * Also registered as a PtrUIHandler, so the header view receives the same state callbacks as
     * the listeners.
     */
    protected BaseHeadLoadingView ptrClassicDefaultHeader;

    /**
     * Current header offset in pixels from the frame's indicator; reset to 0 when a refresh
     * completes.
     */
    protected float headerPosition = 0f;

    protected boolean isPreLoading = false;
    /**在最后几个的时候请求下一页数据**/
    protected int preToLoadNum ;

    private LoadMoreSupporter loadMoreSupporter;

    private OnPullDownCheckListener pullDownCheckListener;

    protected boolean hasPauseAutoLoading;

    protected ArrayList<PullDownEventListener> pullDownEventListenerList;

    public WdPullToRefreshBase(Context context)
    {
        super(context);
        initView(context, null);
    }


    public WdPullToRefreshBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context, attrs);
    }

    public WdPullToRefreshBase(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    //初始化内容视图和头部
    private void initView(Context context, AttributeSet attrs)
    {
        createContentView(this);

        // Requires createContentView to have assigned ptrFrameLayout already, otherwise
        // setHeaderLoadingView throws a NullPointerException.
        setHeaderLoadingView(getCustomerLoadHeadView());
        // Default minimum that initAttrs below may override from XML, since attributes are read
        // after this call.
        ptrFrameLayout.setLoadingMinTime(MIN_LOADING_TIME);
        ptrFrameLayout.setEnabledNextPtrAtOnce(true);
        ptrFrameLayout.addPtrUIHandler(new PtrUIHandler() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {

                notifyPullDownEvent(RefreshState.DownReset);

                RefreshLogUtil.d("onUIReset");
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {

                notifyPullDownEvent(RefreshState.DownPrepare);

                RefreshLogUtil.d("onUIRefreshPrepare");
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {

                notifyPullDownEvent(RefreshState.DownBegin);

                RefreshLogUtil.d("onUIRefreshBegin");
            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                notifyPullDownEvent(RefreshState.DownCompleted);
                RefreshLogUtil.d("onUIRefreshComplete");
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

                // Stored so isInPullDowning can tell whether the header is pulled out at all.
                headerPosition = ptrIndicator.getCurrentPosY();

                notifyPullDownEvent(RefreshState.DownPositionChanging);
            }
        });
        // Runs after the header and minimum time are set, so attribute values replace those
        // defaults.
        initAttrs(context, attrs);

        ptrDefaultHandler = new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Without a listener the pull is ignored; pullState is set to Down before the
                // callback so a later onRefreshComplete ends the header refresh.
                if (onRefreshListener != null) {
                    RefreshLogUtil.d("onRefreshBegin");
                    PullState pullState = PullState.Down;
                    WdPullToRefreshBase.this.pullState = pullState;
                    onRefreshListener.onPullDownToRefresh();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // All four conditions must hold: the list header offset is zero, the mode allows
                // pull-down, the default scroll check run against contentView passes, and the
                // optional check listener, if set, agrees.
                return verticalOffset == 0
                        && isPullDownRefreshEnabled()
                        && super.checkCanDoRefresh(frame, contentView, header) &&
                        (pullDownCheckListener == null||(pullDownCheckListener != null && pullDownCheckListener.canPullDown()));
            }
        };
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (contentView == null) {
            // Fallback for layouts where the content child is declared in XML with this id instead
            // of being assigned by createContentView.
            contentView = findViewById(R.id.ptr_content_view);
        }
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ptr_pull_down);
            if (a.hasValue(R.styleable.ptr_pull_down_wd_refresh_mode)) {
                int modeInt = a.getInteger(R.styleable.ptr_pull_down_wd_refresh_mode, 0);
                // Unknown integers map to BOTH through mapIntToValue.
                mode = Mode.mapIntToValue(modeInt);
            }
            if (a.hasValue(R.styleable.ptr_pull_down_wd_keep_header_when_refresh)) {
                boolean isKeepHeaderWhenRefresh = a.getBoolean(R.styleable.ptr_pull_down_wd_keep_header_when_refresh, true);
                ptrFrameLayout.setKeepHeaderWhenRefresh(isKeepHeaderWhenRefresh);
            }
            if (a.hasValue(R.styleable.ptr_pull_down_wd_loading_min_time)) {
                Integer loadingMinTime = a.getInteger(R.styleable.ptr_pull_down_wd_loading_min_time, MIN_LOADING_TIME);
                ptrFrameLayout.setLoadingMinTime(loadingMinTime);
            }
            if (a.hasValue(R.styleable.ptr_pull_down_wd_ptr_duration_to_close)) {
                Integer durationToClose = a.getInteger(R.styleable.ptr_pull_down_wd_ptr_duration_to_close, MIN_LOADING_TIME);
                ptrFrameLayout.setDurationToClose(durationToClose);
            }
            if (a.hasValue(R.styleable.ptr_pull_down_wd_ptr_ratio_of_header_height_to_refresh)) {
                float ratioOfHeaderHeightToRefresh = a.getFloat(R.styleable.ptr_pull_down_wd_ptr_ratio_of_header_height_to_refresh, (float) 1.2);
                ptrFrameLayout.setRatioOfHeaderHeightToRefresh(ratioOfHeaderHeightToRefresh);
            }
            if (a.hasValue(R.styleable.ptr_pull_down_wd_ptr_resistance)) {
                float resistance = a.getFloat(R.styleable.ptr_pull_down_wd_ptr_resistance, (float) 1.7);
                ptrFrameLayout.setResistance(resistance);
            }
            if (a.hasValue(R.styleable.ptr_pull_down_wd_ptr_duration_to_close_header)) {
                Integer durationToCloseHeader = a.getInteger(R.styleable.ptr_pull_down_wd_ptr_duration_to_close_header, 1000);
                ptrFrameLayout.setDurationToCloseHeader(durationToCloseHeader);
            }
            // Must run before recycle, because a recycled TypedArray can no longer be read.
            handChildAttrs(a);
            a.recycle();
        }
    }

    public T getContentView(){
        return contentView;
    }

    /**
     * 头部是否处于下拉中
     */
    public boolean isInPullDowning(){
        // True only while the last reported header position is positive, that is, the header is
        // visible.
        return headerPosition > 0;
    }

    /**
     * Opens or closes pull-up on the supporter according to the mode, then attaches
     * ptrDefaultHandler to the frame; the handler built in initView has no effect on the frame
     * until this runs.
     */
    protected void initPullAndPush(){
        //是否要上拉加载更多
        if(isPullUpRefreshEnabled()){
            if(loadMoreSupporter != null){
                loadMoreSupporter.openPullUp();
            }
        }else{
            if(loadMoreSupporter != null){
                loadMoreSupporter.closePullUp();
            }
        }
        //是否要下拉刷新新数据
        ptrFrameLayout.setPtrHandler(ptrDefaultHandler);
    }

    public void registerLoadMoreSupporter(LoadMoreSupporter loadMoreSupporter){
        this.loadMoreSupporter = loadMoreSupporter;
    }

    /**
     * 刷新数据
     */
    public void refresh(){
        // Calls the listener directly, with no header animation and without changing pullState.
        if (onRefreshListener != null) {
            onRefreshListener.onPullDownToRefresh();
        }
    }

    /**
     * 异步刷新完成的时候调用
     */
    public void onRefreshComplete()
    {
        // An Up refresh is ended through the load-more supporter; Down and NOREFRESH both end the
        // header refresh, so calling this with nothing running still asks the frame to finish.
        if (pullState == PullState.Up)
        {
            RefreshLogUtil.d("onRefreshComplete_" + pullState);
            if(loadMoreSupporter != null){
                loadMoreSupporter.onAutoLoadingFinish();
            }
        } else if  (pullState == PullState.Down || pullState == PullState.NOREFRESH)
        {
            RefreshLogUtil.d("onRefreshComplete_" + pullState);
            //头部刷新
            ptrFrameLayout.refreshComplete();
        }

        // After a header refresh, pull-up that was paused is reopened once and the pause flag
        // cleared; nothing happens if pull-up is disabled by the mode.
        if(pullState != PullState.Up){
            if(isPullUpRefreshEnabled()){
                if(hasPauseAutoLoading){
                    if(loadMoreSupporter != null){
                        loadMoreSupporter.reopenPullUp();
                    }
                    hasPauseAutoLoading = false;
                }
            }
        }
        // Both resets run on every call, so the next refresh always starts from NOREFRESH with no
        // header offset.
        headerPosition = 0;

        pullState = PullState.NOREFRESH;
    }

    /**带下拉动画的刷新，默认延迟150毫秒**/
    public void refreshWithAnimation(){
        refreshWithAnimation(150);
    }

    /**
     * 带下拉动画自动刷新数据
     * @param delay
     */
    public void refreshWithAnimation(int delay){
        // The frame status is reset first so the automatic refresh can start even if the frame is
        // still in another state; the delay is forwarded to autoRefresh.
        ptrFrameLayout.forceResetStatus();
        ptrFrameLayout.autoRefresh(true, delay);
    }

    /**添加内容视图**/
    public abstract void createContentView(ViewGroup contentViewContainer);

    /**设置头部加载视图**/
    public void setHeaderLoadingView(BaseHeadLoadingView ptrClassicDefaultHeader) {
        // A null header is ignored and the current one stays in place.
        if(ptrClassicDefaultHeader == null){
            return;
        }
        this.ptrClassicDefaultHeader = ptrClassicDefaultHeader;
        ptrFrameLayout.setHeaderView(ptrClassicDefaultHeader);
        ptrFrameLayout.addPtrUIHandler(ptrClassicDefaultHeader);
    }


    public View getCurrentHeaderLoadingView(){
        if(ptrFrameLayout == null){
            return null;
        }
        return ptrFrameLayout.getHeaderView();
    }

    protected BaseHeadLoadingView getCustomerLoadHeadView(){
        // Uses the header factory registered globally on WdRefresh; the default header is used
        // when no factory exists or it returns null.
        LoadHeadViewCustomer loadHeadViewCustomer = WdRefresh.getInstance().getLoadHeadViewCustomer();
        if(loadHeadViewCustomer == null){
            return new DefaultHeaderLoadingView(getContext());
        }
        BaseHeadLoadingView baseHeadLoadingView = loadHeadViewCustomer.getBaseHeadLoadingView(getContext());
        if(baseHeadLoadingView == null){
            return new DefaultHeaderLoadingView(getContext());
        }
        return baseHeadLoadingView;
    }

    protected BaseLoadMoreView getCustomerLoadMoreView(){
        // Same fallback rule as the header, but the factory method receives no Context.
        LoadMoreViewCustomer loadMoreViewCustomer = WdRefresh.getInstance().getLoadMoreViewCustomer();
        if(loadMoreViewCustomer == null){
            return new DefaultLoadMoreFooterView(getContext());
        }
        BaseLoadMoreView baseLoadMoreView = loadMoreViewCustomer.getBaseLoadMoreView();
        if(baseLoadMoreView == null){
            return new DefaultLoadMoreFooterView(getContext());
        }
        return baseLoadMoreView;
    }

    private void notifyPullDownEvent(RefreshState refreshState){
        // The global listener is told first, then each instance listener in the order it was
        // added.
        if(WdRefresh.getInstance().getPullDownEventListener()!=null){
            WdRefresh.getInstance().getPullDownEventListener().pullDownEventChange(refreshState);
        }
        if(pullDownEventListenerList!=null && !pullDownEventListenerList.isEmpty()){
            for(PullDownEventListener pullDownEventListener:pullDownEventListenerList){
                pullDownEventListener.pullDownEventChange(refreshState);
            }
        }


    }

    @Deprecated
    public PullDownEventListener getPullDownEventListener() {
        // Treats the first list entry as the single listener of the older API; returns null when
        // none was added.
        if(pullDownEventListenerList!=null && !pullDownEventListenerList.isEmpty()){
            return pullDownEventListenerList.get(0);
        }
        return null;
    }
    @Deprecated
    public void setPullDownEventListener(PullDownEventListener pullDownEventListener) {
        // Replaces only the first entry, so listeners added through addPullDownEventListener after
        // it keep being notified.
        if(this.pullDownEventListenerList == null){
            pullDownEventListenerList = new ArrayList<PullDownEventListener>();
        }
        if(pullDownEventListenerList.isEmpty()){
            pullDownEventListenerList.add(pullDownEventListener);
        }else{
            pullDownEventListenerList.set(0,pullDownEventListener);
        }
    }

    public boolean removePullDownEventListener(PullDownEventListener pullDownEventListener) {
        // Returns false when nothing was ever added; otherwise ArrayList.remove drops only the
        // first equal entry.
        if(pullDownEventListenerList == null||pullDownEventListenerList.isEmpty()){
            return false;
        }else{
            return  pullDownEventListenerList.remove(pullDownEventListener);
        }
    }

    public void addPullDownEventListener(PullDownEventListener pullDownEventListener){
        if(this.pullDownEventListenerList == null){
            pullDownEventListenerList = new ArrayList<PullDownEventListener>();
        }
        // No duplicate check: adding the same listener twice makes it receive every event twice.
        pullDownEventListenerList.add(pullDownEventListener);
    }

    /**重新设置最小刷新时间**/
    public void setMinLoadingTime(int minLoadingTime){
        ptrFrameLayout.setLoadingMinTime(minLoadingTime);
    }

    public abstract void handChildAttrs(TypedArray a);

    /**
     * 设置刷新监听
     * @param onRefreshListener
     */
    public void setOnRefreshListener(OnRefreshListener onRefreshListener)
    {
        this.onRefreshListener = onRefreshListener;
        initPullAndPush();
    }

    /** An older page's listener of the pull past the list's end: it is told of each pull-up. */
    public void setOnPullListener(final OnPullListener onPullListener) {
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                // Pull-down finishes at once, so the header closes without any data load.
                WdPullToRefreshBase.this.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh() {
                // Pull-up events are forwarded as onPullToEnd.
                onPullListener.onPullToEnd();
            }
        });
    }

    /**是否支持上拉加载更多 Pull up enabled or not.**/
    public boolean isPullUpRefreshEnabled() {
        // True for PULL_FROM_END and BOTH; DISABLED enables neither direction.
        return mode == Mode.PULL_FROM_END || mode == Mode.BOTH;
    }

    /**是否支持下拉刷新**/
    public boolean isPullDownRefreshEnabled() {
        return mode == Mode.PULL_FROM_START || mode == Mode.BOTH;
    }


    /**改变模式，默认支持上拉加载更多和下拉刷新数据都支持**/
    public void setMode(Mode mode) {
        // Reapplies pull-up and the pull handler at once through initPullAndPush.
        this.mode = mode;
        initPullAndPush();
    }

    /**得到当前的模式**/
    public Mode getCurrentMode() {
        return mode;
    }

    /**
     * 不支持左右滑动
     */
    public void disableWhenHorizontalMove() {
        ptrFrameLayout.disableWhenHorizontalMove(true);
    }

    /**开启底部点击加载更多**/
    public void openClickToLoad(){
        supportClickToLoad = true;
    }

    /**关闭底部点击加载更多**/
    public void closeClickToLoad(){
        supportClickToLoad = false;
    }

    public WdPtrFramLayout getPtrFrameLayout() {
        return ptrFrameLayout;
    }

    public void setPtrFrameLayout(WdPtrFramLayout ptrFrameLayout) {
        this.ptrFrameLayout = ptrFrameLayout;
    }

    public int getVerticalOffset() {
        return verticalOffset;
    }

    public void setVerticalOffset(int verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public boolean isPreLoading() {
        return isPreLoading;
    }

    protected void setPreLoading(boolean isPreLoading) {
        this.isPreLoading = isPreLoading;
    }

    /**提前预加载，默认剩余5个时加载下一页**/
    public void openPreLoading(){
        // Five is the default number of remaining items passed to openPreLoading.
        openPreLoading(5);
    }

    /**提前预加载**/
    public void openPreLoading(int num){
        setPreLoading(true);
        preToLoadNum = num;
    }

    /**关闭预加载**/
    public void closePreLoading(){
        // Clears both the flag and the count, so openPreLoading must be called again to resume.
        isPreLoading = false;
        preToLoadNum = 0;
    }

    public void setTriggerRecycleToReportListener(TriggerRecycleToReport bitmapDynamicRecover){

    }

    /**获取头部是否锁定不随着内容滚动**/
    public boolean isPinContent(){
        return ptrFrameLayout.isPinContent();
    }

    /**设置头部是否锁定不随着内容滚动**/
    public void setPinContent(boolean pinContent){
        ptrFrameLayout.setPinContent(pinContent);
    }

    public OnPullDownCheckListener getPullDownCheckListener() {
        return pullDownCheckListener;
    }

    public void setPullDownCheckListener(OnPullDownCheckListener pullDownCheckListener) {
        this.pullDownCheckListener = pullDownCheckListener;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 支持下拉刷新时重置刷新状态
        if (ptrFrameLayout != null) {
            // Each attach while pull-down is allowed ends any running refresh and resets pullState
            // and headerPosition through onRefreshComplete.
            if (isPullDownRefreshEnabled()) {
                onRefreshComplete();
            }
        }
    }

    public void addContentView(T childView) {

    }

}
