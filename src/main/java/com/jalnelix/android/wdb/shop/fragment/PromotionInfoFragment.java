/*
 * Shows a shop's promotion activities as a feed in a pull-to-refresh RecyclerView over a
 * background image that moves with the scroll. Loading is lazy: setUserVisibleHint and onStart
 * call loadContent once the page is visible and its view exists, and the first call issues the
 * network request. A successful response is filtered by type, member-like items are merged into a
 * single member_system entry, n_promotion items are split into one item per entry, and empty items
 * are dropped before reaching the adapter. While the user scrolls, each visible entry is reported
 * once as exposure event 2201, and its exposed flag stops repeat reports.
 */
package com.jalnelix.android.wdb.shop.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.exposure.util.ExposureUtil;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.wdb.business.common.base.DefaultFragment;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.request.ShopActivityInfoRequest;
import com.jalnelix.android.wdb.shop.response.FeedItem;
import com.jalnelix.android.wdb.shop.thor.BaseShopThorLifecycleCallback;
import com.jalnelix.android.wdb.shop.thor.ThorServices;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import melrelor.scroll.ScrollHelper;
import melrelor.shop2.ActivityFeedAdapter;
import melrelor.shop3.ExposureTracker;

/**
 * 店铺促销活动展示
 */
public class PromotionInfoFragment extends DefaultFragment implements IForbidPage, LoadingInfoView.RefreshListener,
		OnRefreshListener, ScrollHelper.ViewProvider {

	private RelativeLayout mContainerLayout;
	private View rootView;

	private WdRecyclerView recyclerView;
	private ActivityFeedAdapter feedAdapter;

	private String shopId;
	private String bgImageUrl;
	private WdImageView bgImage;

	private LoadingInfoView loadingView;

	/**
	 * Set once onCreateView has built the views; together with viewCreated it decides whether
	 * loadContent reports success.
	 */
	private boolean contentReady;

	/**
	 * Makes loadContent request only once; a login status change requests again regardless of this
	 * flag.
	 */
	private boolean firstLoad = true;

	private ExposureScrollListener scrollListener;

	@Override
	public View getScrollableView() {
		return getContentView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The root view is cached and reused across view recreation; onDestroyView detaches it
		// from its old parent and onDestroy clears it.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.wdb_shop_promotion_fragment,
					container, false);
			bgImage = rootView.findViewById(R.id.promotion_bg);
			if (!TextUtils.isEmpty(bgImageUrl)) {
				bgImage.setVisibility(View.VISIBLE);
				// The aspect ratio comes from getRatioInPath on the URL, called with 750f / 352f
				// (about 2.13).
				bgImage.setAspectRatio(WdImageUrl.from(bgImageUrl).getRatioInPath(750f / 352f));
				bgImage.load(bgImageUrl);
			} else {
				bgImage.setVisibility(View.GONE);
			}
			recyclerView = rootView.findViewById(R.id.recyclerview);
			loadingView = (LoadingInfoView) rootView
					.findViewById(R.id.wdb_loading);
			feedAdapter = new ActivityFeedAdapter(shopId);
			recyclerView.setAdapter(feedAdapter);
			recyclerView.setOnRefreshListener(this);
			recyclerView.setMode(
					WdPullToRefreshBase.Mode.PULL_FROM_END);
			// 15 dp of padding above and below, with clipping off, so rows can scroll through the
			// padded area instead of being cut at it.
			recyclerView.getContentView().setPadding(0, AppUtil.DensityUtil.dip2px(getContext(), 15),
					0, AppUtil.DensityUtil.dip2px(getContext(), 15));
			recyclerView.getContentView().setClipToPadding(false);
			loadingView.setRefreshListener(this);
			contentReady = true;

			recyclerView.getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					// Negated offset so the background moves up with the content: an offset of 120
					// px sets translationY to -120.
					int scrollY = -((ReportRecycleView)PromotionInfoFragment.this.recyclerView.getContentView()).computeVerticalScrollOffset();
					// Android 3.0及以上直接设置位移，否则使用动画
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						bgImage.setTranslationY(scrollY);
					} else {
						// A zero-length animation with fill-after holds the image at the offset,
						// since older versions lack setTranslationY.
						TranslateAnimation anim = new TranslateAnimation(0, 0, scrollY, scrollY);
						anim.setFillAfter(true);
						anim.setDuration(0);
						bgImage.startAnimation(anim);
					}
					if(scrollListener != null){
						scrollListener.onScrolled2(recyclerView, dx, dy);
					}
				}

				@Override
				public void onScrollStateChanged(RecyclerView recyclerView,
												 int newState) {
					super.onScrollStateChanged(recyclerView, newState);
					if(scrollListener != null){
						scrollListener.onReport(recyclerView.computeVerticalScrollOffset(), newState);
					}
				}
			});

			recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
				@Override
				public void triggerReport(int firstShowItemPosition, int lastShowItemPosition) {
					// The pull-to-refresh view reports the visible position range here, with 500
					// passed as its interval argument.
					triggerExposureReport(firstShowItemPosition, lastShowItemPosition);
				}
			}, 500);
			recyclerView.getOnScrollListener().closeExposureFilter();
		}
		return rootView;
	}

	/**
	 * Walks the visible positions and reports each entry that is not yet exposed, then sets its
	 * exposed flag so later scrolls skip it. Type 8 reports only its first entry, by URL, and
	 * never checks that entry's view for visibility.
	 */
	private void triggerExposureReport(int firstShowItemPosition, int lastShowItemPosition){
		for (int i = firstShowItemPosition; i <= lastShowItemPosition; i++) {
			FeedItem feedItem = (FeedItem) feedAdapter.getItem(i);
			int feedType = ((FeedItem) feedAdapter.getItem(i)).type;
			LinearLayout contentLay = (LinearLayout) recyclerView.getContentView().getLayoutManager().findViewByPosition(i);
			if(feedType == 8){
				FeedItem.BaseItemInfo item = feedItem.feedDOList.get(0);
				if(!item.exposed){
					HashMap<String, String> utParams = new HashMap<String, String>();
					utParams.put("url", feedItem.feedDOList.get(0).feedDetailUrl);
					ExposureTracker.trackEvent(2201, utParams);
					feedItem.feedDOList.get(0).exposed = true;
				}
				continue;
			}
			LinearLayout linearLayout = contentLay.findViewById(R.id.content_ll);
			// Number of entry views to check: 20 for type 1 and 10 for other types when showAll is
			// set, otherwise defaultShowCount, then capped by the entry count. For example showAll
			// false, defaultShowCount 3 and 5 entries gives 3.
			int showCount = feedItem.showAll ? (feedItem.type == 1 ? 20: 10) : feedItem.defaultShowCount;
			showCount = Math.min(showCount, feedItem.feedDOList.size());
			for (int j = 0; j < showCount; j++) {
				final FeedItem.BaseItemInfo item = feedItem.feedDOList.get(j);
				// An entry is reported only when its child view passes calculateViewPartVisible
				// with a 0.01f threshold.
				if(!item.exposed && ExposureUtil.calculateViewPartVisible(linearLayout.getChildAt(j), 0.01f)){
					HashMap<String, String> wdutParam = new HashMap<String, String>();
					switch (feedType) {
						case 1:
							// Only new_customer_coupon maps to couponType "0"; every other coupon
							// kind maps to "1".
							wdutParam.put("couponType", "new_customer_coupon".equals(item.feedType) ? "0" : "1");
							wdutParam.put("couponId", item.bizId);
							break;
						case 2:
							// Types 2 to 4 report the first activity item and differ only in
							// activityType "0", "1" and "2".
							wdutParam.put("itemId", item.activityItemList.get(0).itemId);
							wdutParam.put("saleId", item.bizId);
							wdutParam.put("activityType", "0");
							break;
						case 3:
							wdutParam.put("itemId", item.activityItemList.get(0).itemId);
							wdutParam.put("saleId", item.bizId);
							wdutParam.put("activityType", "1");
							break;
						case 4:
							wdutParam.put("itemId", item.activityItemList.get(0).itemId);
							wdutParam.put("saleId", item.bizId);
							wdutParam.put("activityType", "2");
							break;
						case 5:
							StringBuffer itemId = new StringBuffer();
							// Joins at most the first three item IDs with "_": items a, b, c, d
							// give "a_b_c". Types 6 and 7 repeat this with activityType "4" and
							// "5".
							for (int k = 0; k < 3 && k < item.activityItemList.size(); k++) {
								if(k == 0){
									itemId.append(item.activityItemList.get(k).itemId);
								}else{
									itemId.append("_" + item.activityItemList.get(k).itemId);
								}
							}
							wdutParam.put("itemId", itemId.toString());
							wdutParam.put("saleId", item.bizId);
							wdutParam.put("activityType", "3");
							break;
						case 6:
							StringBuffer itemIds = new StringBuffer();
							for (int k = 0; k < 3 && k < item.activityItemList.size(); k++) {
								if(k == 0){
									itemIds.append(item.activityItemList.get(k).itemId);
								}else{
									itemIds.append("_" + item.activityItemList.get(k).itemId);
								}
							}
							wdutParam.put("itemId", itemIds.toString());
							wdutParam.put("saleId", item.bizId);
							wdutParam.put("activityType", "4");
							break;
						case 7:
							StringBuffer itemIds_ = new StringBuffer();
							for (int k = 0; k < 3 && k < item.activityItemList.size(); k++) {
								if(k == 0){
									itemIds_.append(item.activityItemList.get(k).itemId);
								}else{
									itemIds_.append("_" + item.activityItemList.get(k).itemId);
								}
							}
							wdutParam.put("itemId", itemIds_.toString());
							wdutParam.put("saleId", item.bizId);
							wdutParam.put("activityType", "5");
							break;
					}
					ExposureTracker.trackEvent(2201, wdutParam);
					feedItem.feedDOList.get(j).exposed = true;
				}
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible loads at once if the view exists; otherwise needsLoad defers the load
		// to onStart.
		if (isVisibleToUser) {
			// 是否是可见的
			if (viewCreated) {
				// 视图已经创建了
				needsLoad = false;
				loadContent();
			} else {
				// 标记下，以供在onStart用
				needsLoad = true;
			}
		} else {
			onInVisible();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewCreated = true;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (needsLoad) {
			// needsLoad is cleared only when loadContent reports that the views are ready, so a
			// load attempted too early is tried again on a later onStart.
			if (loadContent()) {
				needsLoad = false;
			}
		}
	}

	protected boolean needsLoad;
	private boolean viewCreated;

	protected boolean loadContent() {
		// Returns whether the content and view are ready, not whether a request was made; the
		// request happens only on the first call.
		recyclerView.setVisibility(View.VISIBLE);
		if (firstLoad) {
			requestActivityInfo(shopId);
		}
		return contentReady && viewCreated;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the scroll listener's exposure reporting and drops the cached root, so the next
		// onCreateView inflates a fresh layout.
		if(recyclerView != null && recyclerView.getOnScrollListener() != null){
			recyclerView.getOnScrollListener().destroyReport();
		}
		rootView = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the cached root from its old container lets a later onCreateView return it and
		// have it added to a new parent.
		if (rootView != null && rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}

	@Override
	public void onPullDownToRefresh() {
	}

	@Override
	public void onPullUpToRefresh() {
	}

	@Override
	public void onRefresh() {
	}

	public RecyclerView getContentView() {
		if (recyclerView == null)
			return null;
		return recyclerView.getContentView();
	}

	//展现加载中状态
	private void showLoadingState() {
		// Hides the list and the background image while loading; the image is shown again only by
		// showContentState.
		if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
			loadingView.setVisibility(View.VISIBLE);
			loadingView.showLoading();
		}
		if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
			recyclerView.setVisibility(View.GONE);
		}
		bgImage.setVisibility(View.GONE);
	}

	//取消加载中状态
	private void hideLoadingState() {
		if (loadingView != null && loadingView.getVisibility() != View.GONE) {
			loadingView.setVisibility(View.GONE);
		}
	}

	//展现没有数据的空状态
	private void showEmptyState() {
		// The loading view stays visible and switches to the no-data message, because
		// showLoadingState made it visible at the start of the request.
		loadingView.showNoData("暂无活动内容");
	}

	//展现错误状态
	private void showErrorState(ThorException throwable) {
		// Used only when no content is on screen; the error view replaces the list.
		recyclerView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showError(1, throwable);
	}

	//展现内容状态
	private void showContentState() {
		recyclerView.setVisibility(View.VISIBLE);
		bgImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows loading, clears firstLoad before sending, and routes the response to renderFeedItems
	 * on success or to handleRequestError on failure.
	 */
	private void requestActivityInfo(final String shopId) {
		showLoadingState();
		// Cleared before the response arrives, so a failed first request is not retried by
		// loadContent; a login change or the loading view's refresh listener triggers the next
		// request.
		firstLoad = false;

		ShopActivityInfoRequest shopActivityInfoRequest = new ShopActivityInfoRequest();
		shopActivityInfoRequest.setShopId(shopId);
		ThorServices.getShopService().getShopActivityFeeds(shopActivityInfoRequest, new BaseShopThorLifecycleCallback<List<FeedItem>>(this) {
			@Override
			public void onThorSuccessWithLifecycle(ThorStatus thorStatus, List<FeedItem> feedItems) {
				onFeedListReceived(thorStatus, feedItems);
			}

			public void onFeedListReceived(ThorStatus thorStatus, List<FeedItem> feedItems) {
				renderFeedItems(feedItems);
			}

			@Override
			public void onThorFailureWithLifecycle(ThorException throwable) {
				handleRequestError(throwable);
			}
		});
	}

	/**
	 * 过滤、聚合活动列表并展示
	 */
	private void renderFeedItems(List<FeedItem> feedItems) {
		// The order matters. filterFeedTypes returns a new list, so groupMemberItems can remove
		// and insert in place without touching the response. Grouping runs before expansion, and
		// removeEmptyItems runs last so that it sees the merged member_system entry.
		List<FeedItem> targetFeedItems = filterFeedTypes(feedItems);
		groupMemberItems(targetFeedItems);

		List<FeedItem> targetFeedItems1 = expandPromotionItems(targetFeedItems);
		List<FeedItem> targetFeedItems2 = removeEmptyItems(targetFeedItems1);
		if(targetFeedItems2 == null || targetFeedItems2.size() == 0){
			showEmptyState();
			return ;
		}
		feedAdapter.setNewData(targetFeedItems2);
		// The feed is loaded in one request, so pull-to-load is paused once data is shown.
		recyclerView.pauseAutoLoading();
		showContentState();
		hideLoadingState();

	}

	/**
	 * 将n_promotion按feedDOList拆分成多个单条的FeedItem
	 */
	private List<FeedItem> expandPromotionItems(List<FeedItem> feedItems) {
		// Splits each n_promotion into one FeedItem per entry, copying only feedType and
		// defaultShowCount. An n_promotion with 3 entries becomes 3 items with one entry each,
		// while other items pass through unchanged.
		List<FeedItem> result = new ArrayList<>();
		for (int i = 0; i < feedItems.size(); i++) {
			if(feedItems.get(i) != null && "n_promotion".equals(feedItems.get(i).feedType)
					&& feedItems.get(i).feedDOList != null){
				for (int j = 0; j < feedItems.get(i).feedDOList.size(); j++) {
					FeedItem feedItem = new FeedItem();
					feedItem.feedType = feedItems.get(i).feedType;
					feedItem.defaultShowCount = feedItems.get(i).defaultShowCount;
					List<FeedItem.BaseItemInfo> itemInfos = new ArrayList<>();
					itemInfos.add(feedItems.get(i).feedDOList.get(j));
					feedItem.feedDOList = itemInfos;
					result.add(feedItem);
				}
			}else {
				result.add(feedItems.get(i));
			}
		}
		return result;
	}

	/**
	 * member的类型需要聚合成member_system并在原位置
	 * @param feedItems
	 */
	private void groupMemberItems(List<FeedItem> feedItems) {
		// Merges member, trade_card, shop_coin and pay_service items into one member_system item
		// placed where the first of them stood. With [coupon, member, seckill, shop_coin], index
		// becomes 1, both matches are removed, and member_system is inserted to give [coupon,
		// member_system, seckill].
		FeedItem member_system = new FeedItem();
		member_system.feedType = "member_system";
		member_system.subFeedItem = new ArrayList<>();
		int i = -1;
		int index = -1;
		Iterator<FeedItem> iterator = feedItems.iterator();
		while(iterator.hasNext()){
			i++;
			FeedItem feedItem = iterator.next();
			if(feedItem != null && ("member".equals(feedItem.feedType)
									|| "trade_card".equals(feedItem.feedType)
									|| "shop_coin".equals(feedItem.feedType)
									|| "pay_service".equals(feedItem.feedType))){
				if(index == -1){
					// index is the original position, and it is still valid for the insert because
					// nothing before the first match is ever removed.
					index = i;
				}
				// A member item is kept only if it has an upgradeText or a levelName. It is
				// removed from the list either way. Its first feedDOList entry is read, and a
				// member item with no entries is dropped.
				if("member".equals(feedItem.feedType)){
					if(feedItem.feedDOList == null || feedItem.feedDOList.isEmpty()){
						iterator.remove();
						continue;
					}
					FeedItem.BaseItemInfo itemInfo = feedItem.feedDOList.get(0);
					FeedItem.ExtendInfoMap extendInfoMap = itemInfo.extendInfoMap;
					if(!TextUtils.isEmpty(extendInfoMap.upgradeText) || !TextUtils.isEmpty(extendInfoMap.levelName)){
						member_system.subFeedItem.add(feedItem);
					}
				}else{
					member_system.subFeedItem.add(feedItem);
				}
				iterator.remove();
			}
		}
		// No member_system is inserted when every matching item was rejected, for example members
		// with neither upgradeText nor levelName.
		if(member_system.subFeedItem.size() > 0){
			feedItems.add(index, member_system);
		}
	}

	/**
	 * 过滤不需要的活动类型
	 */
	private List<FeedItem> filterFeedTypes(List<FeedItem> feedItems) {
		// Keeps only the listed feed types, in their original order, in a new list; an empty or
		// null input yields an empty list.
		List<FeedItem> targetFeedItems = new ArrayList<>();
		if (feedItems == null || feedItems.size() == 0) {
			return targetFeedItems;
		}

		for (int i = 0; i < feedItems.size(); i++) {
			String feedType = feedItems.get(i).feedType;
			switch (feedType) {
				case "full_promotion":
				case "group_buy":
				case "package_promotion":
				case "seckill":
				case "n_promotion":
				case "limit_promotion":
				case "lucky_draw":
				case "member":
				case "trade_card":
				case "shop_coin":
				case "pay_service":
				case "coupon":
				case "bargain":
					targetFeedItems.add(feedItems.get(i));
					break;
				default:
					break;
			}
		}

		return targetFeedItems;
	}

	/**
	 * 过滤出有效的活动类型，非会员系统要求 FeedDOList 不为空
	 */
	private List<FeedItem> removeEmptyItems(List<FeedItem> feedItems) {
		List<FeedItem> targetFeedItems = new ArrayList<>();
		if (feedItems == null) {
			return targetFeedItems;
		}
		for (int i = 0; i < feedItems.size(); i++) {
			// The member_system check compares references, which matches the item built in
			// groupMemberItems because both use the same string literal. Every other item is kept
			// only with a non-empty feedDOList.
			if (feedItems.get(i) != null) {
				//member_system 不需要校验 feedDOList
				if (feedItems.get(i).feedType == "member_system") {
					targetFeedItems.add(feedItems.get(i));
				} else if (feedItems.get(i).feedDOList != null && feedItems.get(i).feedDOList.size() != 0)
					targetFeedItems.add(feedItems.get(i));
			}
		}
		return targetFeedItems;
	}

	//处理请求错误
	private void handleRequestError(ThorException throwable) {
		// If earlier content is still in the adapter, it stays on screen and the error is shown as
		// a toast; otherwise the error view replaces the list.
		hideLoadingState();
		if (feedAdapter != null && feedAdapter.getContentCount() != 0) {
			showContentState();
			ToastManager.appDefaultToast(Globals.getApplication(), throwable);
		} else {
			showErrorState(throwable);
		}
	}

	@Override
	protected void changeLoginStatusNotify(
			LoginStatusNotificationCenter.STATUS status) {
		super.changeLoginStatusNotify(status);
		// Logging in always requests again, whatever firstLoad says, so content that depends on
		// the user is refreshed.
		if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
			requestActivityInfo(shopId);
		}
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public void setBgImageUrl(String bgImageUrl) {
		// Can be called before or after the view exists; afterwards it loads the image directly,
		// and before that onCreateView uses the stored URL.
		this.bgImageUrl = bgImageUrl;
		if (bgImage != null && !TextUtils.isEmpty(this.bgImageUrl)) {
			bgImage.setVisibility(View.VISIBLE);
			bgImage.setAspectRatio(WdImageUrl.from(this.bgImageUrl).getRatioInPath(750f / 352f));
			bgImage.load(this.bgImageUrl);
		}
	}

	public void setScrollListener(ExposureScrollListener scrollOffsetListener){
		this.scrollListener = scrollOffsetListener;
	}

	/**
	 * Receives the list's scroll events: onScrolled2 on every scroll with the pixel deltas, and
	 * onReport on scroll state changes with the current vertical offset.
	 */
	public interface ExposureScrollListener{
		public void onReport(int scrollOffset, int newState);

		public void onScrolled2(View view, int dx, int dy);
	}

}
