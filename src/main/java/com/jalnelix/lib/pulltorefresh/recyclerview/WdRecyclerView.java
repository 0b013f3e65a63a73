/*
 * Wraps a ReportRecycleView in a pull-to-refresh frame and passes adapter, header/footer,
 * decoration, scroll and exposure-report calls through to the inner list and its BaseQuickAdapter.
 * Load-more happens in two steps. The adapter's onLoadMoreRequested only arms a flag, and
 * requestPullUp or preToLoadData fires the load later, only after a finger-up. requestPullUp also
 * needs the last laid-out row to be of view type 546, and preToLoadData needs the last visible row
 * to be within preToLoadNum of the end. requestAutoPullUp sets pullState to Up and calls the
 * refresh listener, and onAutoLoadingFinish sets it back to NOREFRESH. setAdapter must come first,
 * because most methods use the adapter and the footer view without null checks.
 */
package com.jalnelix.lib.pulltorefresh.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.lib.exposure.listener.ExposureReportListener;
import com.jalnelix.lib.pulltorefresh.R;
import com.jalnelix.lib.pulltorefresh.base.WdPtrFramLayout;
import com.jalnelix.lib.pulltorefresh.base.PullToRefresh;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.LoadMoreSupporter;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.base.loadview.BaseHeadLoadingView;
import com.jalnelix.lib.pulltorefresh.base.loadview.BaseLoadMoreView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.GridItemDecoration;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemTouch.BaseItemTouchHelper;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemTouch.DragHelper;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemTouch.OnDragInvalidListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemTouch.OnItemTouchCallBackListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.layoutmanager.SpeedLinearLayoutManager;
import com.jalnelix.lib.pulltorefresh.recyclerview.layoutmanager.WdGridLayoutManager;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.RecycleViewOnScrollListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.lib.pulltorefresh.util.RefreshLogUtil;
import com.jalnelix.lib.pulltorefresh.util.RefreshUtil;

/**
 * 简化封装recycleview
 */
public class WdRecyclerView extends WdPullToRefreshBase<ReportRecycleView>
		implements LoadMoreSupporter, BaseQuickAdapter.RequestLoadMoreListener {
	/**
	 * Footer row that shows the load-more state. It is set by setFootLoadingMoreView and stays
	 * null until then.
	 */
	protected BaseLoadMoreView baseLoadMoreView;
	/**
	 * Set by setAdapter and null before it. openPullUp, closePullUp and addHeaderView check it,
	 * but many other methods use it unchecked.
	 */
	protected BaseQuickAdapter baseQuickAdapter;
	//判断是否准备下拉了
	protected boolean isReadyToPullUpRequested = false;
	/**
	 * The decoration this class added as the default. It is tracked so setDefaultDecoration can
	 * remove the old one, and setLayoutManager adds a default only while it is null.
	 */
	private BaseItemDecoration itemDecoration;
	/**
	 * Passed to the adapter's openLoadMore in openPullUp.
	 */
	private int pageSize = 10;//默认页码数 对应的预加载数
	/**
	 * smoothScrollToTop() uses this as its jump threshold, so a list deeper than position 10 jumps
	 * to 10 before animating.
	 */
	private static final int DefaultPositionScroll = 10;
	/**
	 * Becomes true only on ACTION_UP. It is cleared on DOWN, on MOVE and after requestPullUp fires
	 * a load, and both requestPullUp and preToLoadData need it to be true.
	 */
	private boolean hasUpEvent = false;//是否发生了抬起事件
	/**
	 * Kept here so setFootLoadingMoreView can apply the text again to a footer view that is set
	 * later.
	 */
	private String loadMoreText;
	/** What a failed load-more shows when it is given no message of its own. */
	private String loadFailText;
	public WdRecyclerView(Context context) {
		super(context);
	}

	public WdRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WdRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void handChildAttrs(TypedArray typedArray) {
		// Applied only when the attribute is present; a non-empty value also turns on
		// click-to-load through setLoadMoreText.
		if (typedArray.hasValue(R.styleable.ptr_pull_down_wd_click_load_more_text)) {
			loadMoreText = typedArray.getString(R.styleable.ptr_pull_down_wd_click_load_more_text);
			setLoadMoreText(loadMoreText);
		}
	}

	@Override
	public void createContentView(ViewGroup container) {
		// Registers before inflating, so the base class treats this view as the load-more
		// supporter.
		registerLoadMoreSupporter(this);
		// When the container is not null, View.inflate attaches the layout and returns the
		// container, so the lookup below searches the whole container.
		View recycleView = inflate(getContext(), R.layout.wdb_pull_up_down_recycleview, container);
		ptrFrameLayout = (WdPtrFramLayout) findViewById(R.id.ptr_content);
		contentView = (ReportRecycleView) recycleView.findViewById(R.id.wdb_pull_ptr_recycler_view);
		contentView.setOnScrollListener(new RecycleViewOnScrollListener(this));
	}

	/**
	 * 设置布局管理器
	 */
	public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
		// The default decoration follows the manager. SpeedLinearLayoutManager gets a
		// LinearLayoutItemDecoration, grid managers get a GridItemDecoration with their span
		// count, and any other manager gets 1 column; for example, a GridLayoutManager with 3
		// spans gets GridItemDecoration(3). None of these is added while a default already exists.
		contentView.setLayoutManager(layoutManager);
		//根据不同的布局管理器处理
		if (layoutManager instanceof SpeedLinearLayoutManager) {
			if (itemDecoration == null) {
				//默认的分隔线
				setItemDecoration(new LinearLayoutItemDecoration(getContext()));
			}
		} else {
			int columnCount = 1;
			if (layoutManager instanceof WdGridLayoutManager) {
				columnCount = ((WdGridLayoutManager) layoutManager).getSpanCount();
				// Grid managers get the current adapter attached again without removing existing
				// views; staggered grids skip this step.
				contentView.swapAdapter(baseQuickAdapter, false);
			} else {
				if (layoutManager instanceof GridLayoutManager) {
					columnCount = ((GridLayoutManager) layoutManager).getSpanCount();
					contentView.swapAdapter(baseQuickAdapter, false);
				} else if (layoutManager instanceof StaggeredGridLayoutManager) {
					columnCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
				}
			}
			if (itemDecoration == null) {
				setItemDecoration(new GridItemDecoration(columnCount));
			}
		}
	}


	/**
	 * 设置加载更多提示的文字
	 */
	public void setLoadMoreText(String text) {
		// Null or empty text is ignored, so this cannot clear the text; clearLoadMoreText does
		// that. Text that is kept also turns on click-to-load.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		loadMoreText = text;
		if (baseLoadMoreView != null) {
			baseLoadMoreView.setLoadMoreText(loadMoreText);
		}
		openClickToLoad();
	}

	/**
	 * 清除加载更多的文字
	 */
	public void clearLoadMoreText() {
		loadMoreText = null;
		// Needs a footer view to have been set, because baseLoadMoreView is used here without a
		// null check.
		baseLoadMoreView.setLoadMoreText(null);
		closeClickToLoad();
	}

	@Override
	public void openPullUp() {
		// Does nothing before setAdapter. It turns on the adapter's load-more with pageSize and
		// subscribes this view so the adapter calls onLoadMoreRequested.
		if (baseQuickAdapter != null) {
			baseQuickAdapter.openLoadMore(pageSize, true);
			baseQuickAdapter.setOnLoadMoreListener(this);
			RefreshLogUtil.d("openPullUp");
		}
	}

	@Override
	public void closePullUp() {
		if (baseQuickAdapter != null) {
			// Removing the listener means onLoadMoreRequested no longer arms
			// isReadyToPullUpRequested.
			baseQuickAdapter.openLoadMore(false);
			baseQuickAdapter.setOnLoadMoreListener(null);
		}
	}


	public void setSelection(int position) {
		// Jumps to the position with no animation; smoothScrollToTop uses it for the far jump.
		contentView.scrollToPosition(position);
	}

	/**
	 * 异步滚动到指定的位置
	 */
	public void smoothScrollToPosition(int position) {
		// Position 0 goes through smoothScrollToTop, so a long list jumps near the top first.
		// stopScroll comes first so a running fling does not fight the new target.
		if (position == 0) {
			smoothScrollToTop();
			return;
		}
		contentView.stopScroll();
		contentView.smoothScrollToPosition(position);
	}

	/**
	 * 异步滚动到顶部
	 */
	public void smoothScrollToTop() {
		smoothScrollToTop(DefaultPositionScroll);
	}

	/**
	 * 异步滚动到顶部
	 *
	 * @param positionMax 高于滚动的位置,会直接跳转到指定的位置,然后异步滚动
	 */
	public void smoothScrollToTop(int positionMax) {
		// Example: with the first visible row at 50 and positionMax 10, the list jumps to 10 and
		// then animates the last 10 rows. With the first visible row at 8, it only animates.
		contentView.stopScroll();
		//距离过远时先直接跳转到指定位置
		if (getFirstVisiblePosition() > positionMax) {
			setSelection(positionMax);
		}
		contentView.smoothScrollToPosition(0);
	}

	/**
	 * 停止支持加载更多
	 */
	@Override
	public void pauseAutoLoading() {
		// The pause flag makes preToLoadData return early. isAutoLoadMore is cleared before
		// onAutoLoadingFinish, so that call passes false to the adapter and skips resetting the
		// footer.
		hasPauseAutoLoading = true;
		isAutoLoadMore = false;
		onAutoLoadingFinish();
		RefreshLogUtil.d("pauseAutoLoading");
	}

	/**
	 * 加载结束
	 */
	@Override
	@Deprecated
	public void onAutoLoadingFinish() {
		// The current isAutoLoadMore goes to the adapter, and the footer is reset only while auto
		// loading is still on. NOREFRESH lets requestAutoPullUp and preToLoadData start a load
		// again.
		baseQuickAdapter.notifyDataChangedAfterLoadMore(isAutoLoadMore);
		if (isAutoLoadMore) {
			baseLoadMoreView.onLoadFinish(false, true);
		}
		pullState = PullState.NOREFRESH;
	}

	@Override
	public void reopenPullUp() {
		// Runs only while pull-up is enabled. The last row, footer and loading row included, is
		// redrawn so the footer shows the reopened state; any exception is printed and swallowed.
		// A position of -1 is ignored by notifyItemChanged.
		if (isPullUpRefreshEnabled()) {
			isAutoLoadMore = true;
			baseQuickAdapter.isNextLoad(true);
			baseLoadMoreView.onLoadFinish(false, true);
			try {
				//重新开启加载更多时候刷新可见项
				notifyItemChanged(getLastAllVisiblePosition());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 展示正在加载的
	 */
	@Deprecated
	public void showLoadMore() {
		contentView.stopScroll();
		baseQuickAdapter.loadMoreShowLoadMore();
	}

	/**
	 * 加载失败的时候
	 */
	@Deprecated
	public void loadMoreFail(String message) {
		contentView.stopScroll();
		// A null or empty message falls back to loadFailText, which stays null until
		// setLoadFailText is called.
		baseQuickAdapter.loadMoreShowLoadMore(TextUtils.isEmpty(message) ? loadFailText : message);
	}

	/** The text of a failed load-more that is given no message. */
	public void setLoadFailText(String text) {
		loadFailText = text;
	}

	/*--------------------操作header/footer --------------------------------------------*/
	public void addHeaderView(View view) {
		// Passes -1 as the index and leaves to the adapter where that places the header.
		addHeaderView(view, -1);
	}

	public void addHeaderView(View header, int index) {
		// A null header, or a call made before setAdapter, is dropped silently, so headers must be
		// added after the adapter is set.
		if (header == null) {
			return;
		}
		if (baseQuickAdapter == null) {
			return;
		}
		baseQuickAdapter.addHeaderView(header, index);
	}

	/**
	 * Draws the list again with the headers it holds now, e.g. after one was added.
	 */
	public void refreshHeaderState() {
		if (baseQuickAdapter != null) {
			baseQuickAdapter.notifyDataSetChanged();
		}
	}

	public void removeHeadView(View view) {
		// Needs an adapter, because baseQuickAdapter is used here without a null check.
		baseQuickAdapter.removeHeaderView(view);
	}

	public void removeAllHeadView() {
		baseQuickAdapter.removeAllHeaderView();
	}

	public void addFooterView(View view, int index) {
		if (view == null) {
			return;
		}
		// Like addHeaderView, footers added before setAdapter are dropped.
		if (baseQuickAdapter == null) {
			return;
		}
		baseQuickAdapter.addFooterView(view, index);
	}

	public void addFooterView(View view) {
		addFooterView(view, -1);
	}

	public void removeFooterView(View view) {
		baseQuickAdapter.removeFooterView(view);
	}

	public void removeAllFooterView() {
		baseQuickAdapter.removeAllFooterView();
	}

	public BaseQuickAdapter getAdapter() {
		return baseQuickAdapter;
	}

	public void setAdapter(BaseQuickAdapter adapter) {
		// The order matters. The adapter is stored and attached first, then the footer is set
		// (setFootLoadingMoreView calls the adapter's setLoadingView), then the base class's
		// initPullAndPush runs.
		baseQuickAdapter = adapter;
		baseQuickAdapter.setAlwaysShowLoading(supportClickToLoad);
		contentView.setAdapter(baseQuickAdapter);
		setFootLoadingMoreView(getCustomerLoadMoreView());
		initPullAndPush();
		RecyclerView.ItemAnimator itemAnimator = contentView.getItemAnimator();
		// With change animations off, notifyItemChanged redraws rows in place instead of
		// cross-fading them.
		if (itemAnimator instanceof SimpleItemAnimator) {
			//默认支持局部刷新
			((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
		}

		// Only when no manager has been set; setLayoutManager then also adds the default linear
		// divider.
		if (contentView.getLayoutManager() == null) {
			//默认的线性布局管理器 和分隔线
			setLayoutManager(new SpeedLinearLayoutManager(getContext()));
		}
	}

	/** The older pages' name of setAdapter. */
	public void setRecyclerAdapter(BaseQuickAdapter adapter) {
		setAdapter(adapter);
	}

	/** An older page's listener: a pull-down refreshes it, a pull past the end loads more. */
	public void setOnRefreshListener(final PullToRefresh.OnRefreshListener listener) {
		// A pull-down maps to onRefresh and a pull past the end maps to onLoadMore. The listener
		// is called without a null check, so it must not be null.
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onPullDownToRefresh() {
				listener.onRefresh();
			}

			@Override
			public void onPullUpToRefresh() {
				listener.onLoadMore();
			}
		});
	}

	/** Starts a refresh with the pull-down animation, as the user's pull would. */
	public void autoRefresh() {
		refreshWithAnimation();
	}

	/** A refresh has ended. */
	public void refreshComplete() {
		onRefreshComplete();
	}

	/** A load of more rows has ended. */
	public void loadMoreComplete() {
		// Ends a load the same way as a refresh, through the base class's onRefreshComplete.
		onRefreshComplete();
	}

	/** There are no more rows: loading more stops. */
	public void showNoMore() {
		pauseAutoLoading();
	}

	/**
	 * 设置加载更多的viewHolder
	 */
	public void setFootLoadingMoreView(BaseLoadMoreView loadMoreView) {
		// A null view is ignored and leaves the previous footer in place.
		if (loadMoreView == null) {
			return;
		}
		this.baseLoadMoreView = loadMoreView;
		baseQuickAdapter.setLoadingView(baseLoadMoreView);
		baseLoadMoreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click starts a load only when pull-up is enabled, a listener exists and
				// click-to-load is on. The footer switches to loading before the listener runs,
				// but pullState is not changed here.
				if (isPullUpRefreshEnabled() && onRefreshListener != null && supportClickToLoad) {
					//只要点击状态就切为正在加载中
					baseLoadMoreView.onLoading();
					onRefreshListener.onPullUpToRefresh();
				}
			}
		});
		// Applies the stored text to the new footer; text that is not empty turns click-to-load on
		// again.
		setLoadMoreText(loadMoreText);
	}

	@Override
	public void setHeaderLoadingView(BaseHeadLoadingView loadingView) {
		if (loadingView == null) {
			return;
		}
		this.ptrClassicDefaultHeader = loadingView;
		ptrFrameLayout.setHeaderView(loadingView);
		// Also registered as a UI handler, so the header hears the frame's pull progress as well
		// as being displayed.
		ptrFrameLayout.addPtrUIHandler(loadingView);
	}

	/*-------------------------------检测recycleview 操作----------------------------------------*/

	public RecycleViewOnScrollListener getOnScrollListener() {
		return getContentView().getOnScrollListener();
	}

	public boolean clearExpouseFilter() {
		return getContentView().clearExpouseFilter();
	}

	/**
	 * 检测recycleview数据
	 */
	@Override
	@Deprecated
	public void setTriggerRecycleToReportListener(TriggerRecycleToReport listener) {
		// A null listener is ignored; use removeTriggerRecycleToReportListener to detach one.
		if (listener != null) {
			getContentView().setTriggerRecycleToReportListener(listener);
		}
	}

	/**
	 * 检测recycleview数据
	 */
	@Deprecated
	public void setTriggerRecycleToReportListener(TriggerRecycleToReport listener, int startTime) {
		if (listener != null) {
			getContentView().setTriggerRecycleToReportListener(listener, startTime);
		}
	}

	/**
	 * 检测recycleview数据
	 */
	public void setTriggerRecycleToReportListener(ExposureReportListener listener) {
		if (listener != null) {
			getContentView().setTriggerRecycleToReportListener(listener);
		}
	}

	/**
	 * 检测recycleview数据
	 */
	public void setTriggerRecycleToReportListener(ExposureReportListener listener, int startTime) {
		if (listener != null) {
			getContentView().setTriggerRecycleToReportListener(listener);
		}
	}

	/**
	 * 移除puv 检测数据
	 */
	public void removeTriggerRecycleToReportListener() {
		getContentView().removeTriggerRecycleToReportListener();
	}

	/**
	 * 外部持有的滚动监听.可以上报
	 */
	public void setOnScrollChangeListener(ScrollRecycleListener scrollListener) {
		if (scrollListener != null) {
			getContentView().getOnScrollListener().setScrollRecycleListener(scrollListener);
		}
	}

	/**
	 * 移除外部滚动
	 */
	public void removeOnScrollChangeListener() {
		getContentView().getOnScrollListener().setScrollRecycleListener(null);
	}

	/**
	 * 手动上报
	 */
	public void callReport() {
		// Uses 200 as the start time when none is given.
		callReport(200);
	}

	/**
	 * 手动上报
	 */
	public void callReport(int startTime) {
		getContentView().callReport(startTime);
	}

	/**
	 * 刷新可见区域内的view组件,这面的刷新 不闪
	 */
	public void notifyItemChanged(int postion) {
		((DefaultItemAnimator) contentView.getItemAnimator()).setSupportsChangeAnimations(false);
		// Positions outside 0 to itemCount-1, including -1 from an empty list, are ignored. The
		// line above turns change animations off so the row is redrawn without flicker.
		if (postion >= 0 && baseQuickAdapter.getItemCount() > postion) {
			baseQuickAdapter.notifyItemChanged(postion);
		}
	}

	/**
	 * 获取第一个可见
	 */
	public int getFirstVisiblePosition() {
		return getContentView().getFirstVisiblePosition();
	}

	public int getLastVisiblePosition() {
		// Returns 0 when nothing is visible (-1).
		int lastPosition = getContentView().getLastVisiblePosition();
		if (lastPosition == -1) {
			return 0;
		}
		if (baseQuickAdapter != null) {
			// Example: the last visible position is 12 with view type 546, so it becomes 11. If
			// row 11 has view type 819 and there are 2 footers, the result is 9; a view type of
			// 819 at position 12 before or at 10 after the step also subtracts the footer count.
			if (546 == baseQuickAdapter.getItemViewType(lastPosition)) {
				//如果最后一个可见的是 刷新试图 获取上一个的实际位置
				lastPosition = lastPosition - 1;
			}
			//防止数组越界
			lastPosition = Math.max(lastPosition, 0);
			if (819 == baseQuickAdapter.getItemViewType(lastPosition)) {
				//如果最后一个可见的是  footerview对应的position 获取footer 对应的索引
				lastPosition = lastPosition - getFootLayoutCount();
			} else if ((lastPosition >= 1) && 819 == baseQuickAdapter.getItemViewType(lastPosition - 1)) {
				lastPosition = lastPosition - getFootLayoutCount();
			}
		}
		// Clamped so the result is never negative.
		return Math.max(lastPosition, 0);
	}

	/*------------------------------内部适配器额外操作 --------------------------------------*/

	/**
	 * 获取所有可见的item 中的最后一个 包含预加载
	 */
	private int getLastAllVisiblePosition() {
		// The raw position, footer and loading rows included, and -1 when nothing is laid out.
		return getContentView().getLastVisiblePosition();
	}

	/**
	 * 获取headerView 的数量
	 */
	public int getHeaderLayoutCount() {
		if (baseQuickAdapter == null) {
			return 0;
		}
		return baseQuickAdapter.getHeaderLayoutCount();
	}

	/**
	 * 获取footView  的数量
	 */
	public int getFootLayoutCount() {
		if (baseQuickAdapter == null) {
			return 0;
		}
		return baseQuickAdapter.getFooterLayoutCount();
	}

	/**
	 * 根据position 获取对应的数据
	 */
	public Object getItemAtPosition(int position) {
		if (baseQuickAdapter == null) {
			return null;
		}
		// Converts an adapter position to a data index by subtracting the header count. For
		// example, with 2 headers, position 5 reads item 3 if the content has more than 3 items;
		// positions 0 and 1, or one past the content, give null.
		int firstposition = baseQuickAdapter.getHeaderLayoutCount();
		if (position < firstposition) {
			return null;
		}
		if (baseQuickAdapter != null && baseQuickAdapter.getContentCount() > position - firstposition) {
			return baseQuickAdapter.getItem(position - firstposition);
		}
		return null;
	}

	/**
	 * 屏蔽掉recycleview 触底的下拉  同一时间下拉,会有最后一个item 显示 下拉样式,下拉完成之后又不显示的情况
	 * 记录是否有up事件,在up事件的情况下才加载数据,防止加载多次
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Always calls super, so touch handling is unchanged. The flag ends true only when UP is
		// the last of DOWN, MOVE and UP seen, so a load never starts mid-drag. CANCEL and other
		// actions leave it as it is.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				hasUpEvent = false;
				break;
			case MotionEvent.ACTION_UP:
				//抬起才加载数据
				hasUpEvent = true;
				break;
			case MotionEvent.ACTION_MOVE:
				//抬起才加载数据
				hasUpEvent = false;
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 已经触底了
	 */
	@Override
	public void onLoadMoreRequested() {
		// Only arms the request. The load itself waits for requestPullUp, and nothing happens
		// without a listener or while pull-up is disabled.
		if (onRefreshListener != null && isPullUpRefreshEnabled()) {//判断是否支持加载更多
			isReadyToPullUpRequested = true;
		}
	}

	/**
	 * Checks run in order: an adapter, an armed request, no pull-down in progress, and a
	 * finger-up. It returns true only when it fires requestAutoPullUp.
	 */
	public boolean requestPullUp() {
		if (baseQuickAdapter == null) {
			return false;
		}
		if (!isReadyToPullUpRequested) {
			//肯定是不相等的 加载更多之前肯定要下拉
			return false;
		}
		if (isInPullDowning()) {
			return false;
		}
		if (!hasUpEvent) {
			return false;
		}
		//底部刷新状态中
		//具体什么时候请求 下拉 交给外部人员控制
		int lastPosition = getLastAllVisiblePosition();
		if (lastPosition == -1) {
			return false;
		}
		// Fires only when the last laid-out row has view type 546.
		boolean fetchingMore = 546 == baseQuickAdapter.getItemViewType(lastPosition);
		if (!fetchingMore) {
			return false;
		}
		RefreshLogUtil.d("pull_up");
		// Both flags are cleared, so the next load needs a new request from the adapter and a new
		// finger-up.
		isReadyToPullUpRequested = false;
		hasUpEvent = false;//下次需要重新设置一次
		requestAutoPullUp();
		return true;
	}

	/**
	 * 手动请求下拉  通过请求数据拿到了新数据 直接判断的
	 */
	public void requestAutoPullUp() {
		// The pullState check stops repeated calls during a load from calling the listener twice.
		// reopenPullUp runs first to turn loading back on, then the footer shows loading and the
		// state becomes Up. The listener is called unchecked, so one must be set.
		if (baseQuickAdapter != null && pullState != PullState.Up) {
			reopenPullUp();//重新激活加载更多
			baseQuickAdapter.requestAutoPullUp();//同步最后一个item状态
			baseLoadMoreView.setVisibility(VISIBLE);
			baseLoadMoreView.onLoading();
			pullState = PullState.Up;//加载状态
			//调用加载更多
			onRefreshListener.onPullUpToRefresh();
		}
	}

	//避免离开网络进入后台之类,没网,但是数量还是多次加载问题;
	public void preToLoadData() {
		// Goes on only if preloading is on or preToLoadNum is positive, the view is idle, there is
		// an adapter, loading is not paused and the network is up.
		if (!isPreLoading && preToLoadNum <= 0) {
			return;
		}
		if (pullState != PullState.NOREFRESH) {
			return;
		}
		if (baseQuickAdapter == null) {
			return;
		}
		if (hasPauseAutoLoading) {//如果已经暂停加载更多了直接返回
			return;
		}
		if (!RefreshUtil.hasNetWork(getContext())) {
			return;
		}
		int lastPosition = getLastAllVisiblePosition();
		lastPosition = lastPosition - baseQuickAdapter.getFooterLayoutCount();
		int itemCount = baseQuickAdapter.getItemCount();
		// Example: with 30 items, the last visible row at 27 and 1 footer, 30 minus 26 is 4. A
		// preToLoadNum of 5 then loads, if pull-up is enabled, no pull-down is in progress and the
		// finger is up.
		if (itemCount - lastPosition <= preToLoadNum) {
			if (isPullUpRefreshEnabled() && !isInPullDowning() && hasUpEvent) {
				RefreshLogUtil.d("pre_load");
				requestAutoPullUp();
			}
		}
	}

	/*-------------------------------- 向外可以扩展的操作 --------------------------------*/

	/**
	 * 添加默认的分隔线
	 */
	@Deprecated
	public void setItemDecoration(BaseItemDecoration decoration) {
		setDefaultDecoration(decoration);
	}

	/**
	 * 默认的分隔线
	 */
	public void setDefaultDecoration(BaseItemDecoration decoration) {
		// Replaces the previous default. A null decoration clears the tracked default and adds
		// nothing, so a later setLayoutManager adds its own default.
		if (itemDecoration != null) {
			//移除掉之前的分隔线
			removeDefaultItemDecoration();
		}
		itemDecoration = decoration;
		// Resolves to the BaseItemDecoration overload, which ignores null.
		addItemDecoration(itemDecoration);
	}

	/** Any item decoration on the inner list. */
	public void addItemDecoration(androidx.recyclerview.widget.RecyclerView.ItemDecoration decoration) {
		if (decoration != null) {
			contentView.addItemDecoration(decoration);
		}
	}

	/** A scroll listener on the inner list. */
	public void addOnScrollListener(androidx.recyclerview.widget.RecyclerView.OnScrollListener listener) {
		if (listener != null) {
			contentView.addOnScrollListener(listener);
		}
	}

	/**
	 * Item exposure, through the list's report trigger: the listener hears the visible range as
	 * {@link com.jalnelix.lib.pulltorefresh.recyclerview.listener.OnItemExposureListener#TYPE_SCROLL}.
	 */
	public void setOnExposureListener(final com.jalnelix.lib.pulltorefresh.recyclerview.listener.OnItemExposureListener listener) {
		// A null listener removes the report trigger. Otherwise every range the list reports
		// reaches the listener as TYPE_SCROLL.
		if (listener == null) {
			removeTriggerRecycleToReportListener();
			return;
		}
		setTriggerRecycleToReportListener(new ExposureReportListener() {
			@Override
			public void triggerReport(int firstPosition, int lastPosition) {
				listener.onExposure(com.jalnelix.lib.pulltorefresh.recyclerview.listener.OnItemExposureListener.TYPE_SCROLL,
						firstPosition, lastPosition);
			}
		});
	}

	public void addItemDecoration(BaseItemDecoration decoration) {
		if (decoration != null) {
			contentView.addItemDecoration(decoration);
		}
	}

	public void removeItemDecoration(BaseItemDecoration decoration) {
		if (decoration != null) {
			contentView.removeItemDecoration(decoration);
		}
	}

	/**
	 * Returns false when no default was ever set, and true after removing it.
	 */
	public boolean removeDefaultItemDecoration() {
		if (itemDecoration != null) {
			removeItemDecoration(itemDecoration);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 开启拖动和揉动事件
	 */
	public BaseItemTouchHelper setForDragAndSwipe(boolean isDrage, boolean isSwipe) {
		// A swiped row is removed only when its position is from 0 to getCount()-1. A move is
		// passed to the adapter's notifyMoveItem, whose result goes back to DragHelper.
		return DragHelper.setForDragAndSwipe(isDrage, isSwipe, new OnItemTouchCallBackListener() {
			@Override
			public void onSwipedDismiss(int position) {
				//如果小于0 或则 超过可见数 不操作
				if (position < baseQuickAdapter.getCount() && position >= 0) {
					baseQuickAdapter.remove(position);
				}
				RefreshLogUtil.d("swipe_dismiss" + position);

			}

			@Override
			public boolean onSwapedMove(int from, int to) {
				RefreshLogUtil.d("swipe_Move_from" + from + "_to" + to);
				return baseQuickAdapter.notifyMoveItem(from, to);
			}
		}, getContentView());
	}

	/**
	 * 触发拖动事件
	 *
	 * @param onDragInvalidListener,主要是调整上下位置后当前拖动的list,会移动当前的item. 之前的viewHolder 已经失效了,需要重新获取
	 */
	public BaseItemTouchHelper startDrag(final BaseViewHolder viewHolder, final OnDragInvalidListener onDragInvalidListener) {
		// Uses the same remove and move rules as setForDragAndSwipe but does not log. The caller's
		// listener goes to DragHelper, because dragging can make the given view holder stale.
		return DragHelper.startDrag(viewHolder, onDragInvalidListener, new OnItemTouchCallBackListener() {
			@Override
			public void onSwipedDismiss(int position) {
				//如果小于0 或则 超过可见数 不操作
				if (position < baseQuickAdapter.getCount() && position >= 0) {
					baseQuickAdapter.remove(position);
				}
			}

			@Override
			public boolean onSwapedMove(int from, int to) {
				return baseQuickAdapter.notifyMoveItem(from, to);
			}
		}, getContentView());
	}


}
