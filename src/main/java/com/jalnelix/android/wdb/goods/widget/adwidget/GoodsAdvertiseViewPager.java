/*
 * Builds the swipeable banner at the top of a goods page, with page indicators, a scrolling
 * barrage strip and a sideways pull that opens a recommendation screen. setData turns the item
 * response into banner items: up to 15 images, an optional head video put first, the image
 * matching firstImg moved to the front, then fusion items added at the end. It then installs a new
 * AdvertisePagerAdapter, asks for barrage data unless the item has fusion material, and picks
 * which indicator to show. The adapter draws each page into a cleared container, reuses one video
 * view and caches fusion animation views by position; the outer stop, pause and play methods drive
 * that cache. itemInfo, itemId, shopId and headVideoUrl are set by setData and read by the adapter
 * and the listeners, so setData must run before pages are bound or clicked.
 */
package com.jalnelix.android.wdb.goods.widget.adwidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.activity.GoodsHeadRecommendActivity;
import com.jalnelix.android.wdb.goods.bean.request.ItemBarragesRequest;
import com.jalnelix.android.wdb.homepage.model.ItemBarragesResponse;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.jalnelix.android.wdb.goods.util.FixRollViewInterruptHelper;
import com.jalnelix.android.wdb.goods.util.VideoPlayUtil;
import com.jalnelix.android.wdb.goods.view.GoodsHeadVideoView;
import com.jalnelix.android.wdb.goods.view.MarqueeItemView;
import com.jalnelix.android.wdb.goods.view.MarqueeView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.api2.GoodsThorApi;
import melrelor.banner.BannerItem;
import melrelor.banner.FusionBannerItem;
import melrelor.banner.ImageBannerItem;
import melrelor.banner.VideoBannerItem;

public class GoodsAdvertiseViewPager extends LinearLayout implements ViewPager.OnPageChangeListener {
    /**
     * Lower and upper bounds for every image and video ratio in the adapter. Both are 1, so any
     * ratio read from a URL ends up as 1 (for example 1.5 becomes 1 and 0.75 becomes 1). They are
     * public, mutable and static, so changing them affects every instance.
     */
    public static float MAX_RADIO = 1f;
    public static float MIN_RADIO = 1f;
    /**
     * Layout types for setCircleViewPagerLayout. MIDDLE and INNER_DETAIL share the value 3, which
     * is also the adapter display mode that turns on image clicks.
     */
    public static final int LEFT = 1;
    public static final int MIDDLE = 3;
    public static final int INNER_DETAIL = 3;
    public static final int RIGHT = 2;

    private static final String TAG = "GoodsAdvertiseViewPager";

    /**
     * Set in onPageScrolled to the page position that the scroll callback reports.
     */
    public int currentPosition = 0;
    private SmartRefreshHorizontal smartRefreshHorizontal;
    private String itemId;
    private String shopId;
    private ItemInfoResponse.ItemInfo itemInfo;
    private ItemInfoResponse.ShopInfo shopInfo;
    /**
     * Makes the "findMore" trace fire once per footer pull. It is cleared again when the footer
     * offset returns to 0.
     */
    private boolean footerRelease = false;
    /**
     * Mirrors whether the pager and circle indicator are shown. Only setHasData writes it, and
     * changeNumIndicator and setData read it.
     */
    private boolean hasData;

    /**
     * When this is non-empty, the adapter plays this URL directly instead of the video's videoId.
     */
    private String headVideoUrl;

    private ViewPager2 mViewPager;
    private CircleViewPagerIndicatorInGoods mIndicatorView;

    private FixRollViewInterruptHelper rollViewInterruptHelper;

    private AdvertisePagerAdapter advertisePagerAdapter;
    private  NumberViewPagerIndicatorInGoods numberViewPagerIndicator;

    /**
     * Swipe direction: -1 means not yet known, 0 is for an offset below thresholdOffset, and 1 is
     * for an offset at or above it. It is decided once per drag, when checkDirection is armed by
     * onPageScrollStateChanged.
     */
    private int direction = -1;
    private boolean checkDirection;
    private boolean scrollStarted;
    private static final float thresholdOffset = 0.5f;
    private CredentialsViewPagerIndicatorInGoods credentialsViewPagerIndicator;

    private MarqueeView marqueeView;

    public GoodsAdvertiseViewPager(Context context) {
        this(context, null);
    }

    public GoodsAdvertiseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        rollViewInterruptHelper = new FixRollViewInterruptHelper(this, context);
        // The layout is inflated into this view itself, so every findViewById below must come
        // after this call.
        LayoutInflater.from(context).inflate(R.layout.wdb_goods_viewpager, this, true);
        mViewPager = findViewById(R.id.viewpager);
        mIndicatorView = findViewById(R.id.indicator);
        // Asks the pager's ancestors not to intercept touches at construction time.
        mViewPager.requestDisallowInterceptTouchEvent(true);
        numberViewPagerIndicator = findViewById(R.id.indicator_num);
        credentialsViewPagerIndicator = findViewById(R.id.credentials_indicator);
        marqueeView = findViewById(R.id.marquee_view);

        // Keeps the pager and dots hidden until setPagerAdapter receives an adapter with at least
        // one item.
        setHasData(false);
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // For fusion item lists the credentials indicator is refreshed with -1 rather than
                // the page number. Other lists pass the selected position to the number indicator.
                if(itemInfo != null && itemInfo.isFusionItemList()){
                    credentialsViewPagerIndicator.updateIndicator(-1);
                }else {
                    numberViewPagerIndicator.setCurrentPosition(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        // RIGHT falls into an empty case, so the indicators keep the layout params from the XML.
        setCircleViewPagerLayout(RIGHT);
        initSmartRefreshParams();
    }

    private void initSmartRefreshParams() {
        smartRefreshHorizontal = findViewById(R.id.refreshLayout);

        // The config key turns on the sideways load-more pull. A missing value (null) or false
        // disables it.
        Boolean rollRecommendRequest = ConfigCenter.getInstance().getConfigSync(getContext(), "openLeftSlipItems", Boolean.class);
        if(rollRecommendRequest != null && rollRecommendRequest){
            smartRefreshHorizontal.setEnableLoadMore(true);
        }else{
            smartRefreshHorizontal.setEnableLoadMore(false);
        }
        // Only the footer side is used. There is no refresh and no automatic load, a near-instant
        // 1 ms rebound, a drag rate of 0.3 and a footer trigger rate of 0.5.
        smartRefreshHorizontal.setEnableRefresh(false);
        smartRefreshHorizontal.setEnableAutoLoadMore(false);
        smartRefreshHorizontal.setEnableOverScrollDrag(false);
        smartRefreshHorizontal.setEnableOverScrollBounce(false);
        smartRefreshHorizontal.setReboundDuration(1);
        smartRefreshHorizontal.setDragRate(0.3f);
        smartRefreshHorizontal.setFooterTriggerRate(0.5f);
        smartRefreshHorizontal.setOnMultiPurposeListener(new OnMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
            }

            @Override
            public void onHeaderReleased(RefreshHeader header, int headerHeight, int extendHeight) {
            }

            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int extendHeight) {
            }

            @Override
            public void onHeaderFinish(RefreshHeader header, boolean success) {
            }

            @Override
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight) {
                // Logs the trace event once when the footer first moves during a pull.
                if (!footerRelease) {
                    TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder().setEventId(2201);
                    builder.setArg1("findMore");
                    WDUT.commitEvent(builder);
                    footerRelease = true;
                }
                // An offset of 0 means the footer is back at rest, so the next pull logs again.
                if (offset == 0) {
                    footerRelease = false;
                }
            }

            @Override
            public void onFooterReleased(RefreshFooter footer, int footerHeight, int extendHeight) {
            }

            @Override
            public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int extendHeight) {
            }

            @Override
            public void onFooterFinish(RefreshFooter footer, boolean success) {
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
            }

            @Override
            public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
            }
        });
        smartRefreshHorizontal.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Closes the footer after 100 ms so it does not stay open while the recommendation
                // activity starts.
                refreshLayout.finishLoadMore(100);
                Bundle bundle = new Bundle();
                bundle.putString("shopId", shopId);
                bundle.putString("itemId", itemId);
                // shopInfo can be null before or after setData. Then only the shop and item ids
                // are passed, and these may also be null.
                if (shopInfo != null) {
                    bundle.putString("shopLogo", shopInfo.shopLogo);
                    bundle.putString("shopName", shopInfo.shopName);
                }
                Intent intent = new Intent(getContext(), GoodsHeadRecommendActivity.class);
                intent.putExtras(bundle);
                getContext().startActivity(intent);
                WDUT.commitClickEvent("keepSliding");
            }
        });
    }

    public void loadMarqueeData(final String itemId, final String shopId, final String utmSource, final String utmCampaign){
        // No request is sent for an empty item id, and the marquee stays as it is.
        if(TextUtils.isEmpty(itemId)){
            return;
        }
        ItemBarragesRequest request = new ItemBarragesRequest();
        request.itemId = itemId;
        ThorManager.getInstance().getService(GoodsThorApi.class)
                .getItemBarrages(request, new ThorCallback<ItemBarragesResponse>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, ItemBarragesResponse response) {
                        // Items are added only when the view exists and the response is non-null.
                        // A failed request is ignored, so the marquee keeps whatever it already
                        // had.
                        if(marqueeView != null && response != null) {
                            setMarqueeView(itemId, shopId, utmSource, utmCampaign, response.itemBarrageList);
                        }
                    }

                    @Override
                    public void onFailure(ThorException exception) {
                    }
                });

    }

    /**
     * Controls only the pager and the circle indicator. The number and credentials indicators are
     * switched in changeNumIndicator and setData.
     */
    public void setHasData(boolean hasData) {
        this.hasData = hasData;
        if (hasData) {
            mViewPager.setVisibility(VISIBLE);
            mIndicatorView.setVisibility(VISIBLE);
        } else {
            mViewPager.setVisibility(GONE);
            mIndicatorView.setVisibility(GONE);
        }
    }

    private void setMarqueeView(String itemId, String shopId, String utmSource, String utmCampaign,
                                List<ItemBarragesResponse.ItemBarrage> itemBarrages){
        // A null list leaves the marquee untouched and does not start it.
        if(itemBarrages == null) {
            return;
        }
        // Each barrage is wrapped in its own MarqueeItemView, bound with the ids and utm values
        // passed down from loadMarqueeData.
        for(int i=0; i < itemBarrages.size(); i++) {
            MarqueeItemView item = new MarqueeItemView(getContext());
            item.bind(itemId, shopId, utmSource,utmCampaign,itemBarrages.get(i));
            marqueeView.addItem(item);
        }
        // Reset and start run only after every item has been added.
        marqueeView.reset();
        marqueeView.start();
        // Gives the touch helper the ancestor that sits directly inside a RecyclerView. This may
        // be null if there is none.
        rollViewInterruptHelper.setInterceptParent(getRecycleViewParent());
    }

    /**
     * Walks up from this view. It returns the first ViewGroup whose parent is a RecyclerView (this
     * view itself if it sits directly in one). It returns null once a parent is not a ViewGroup,
     * such as a view root, or there is no parent.
     */
    private ViewGroup getRecycleViewParent(){
        ViewGroup parent = this;
        while(true){
            if(parent.getParent()!=null&&parent.getParent() instanceof RecyclerView){
                break;
            }
            if(!(parent.getParent() instanceof ViewGroup)){
                return null;
            }
            parent = ((ViewGroup)parent.getParent());
        }
        return parent;
    }

    public void setCircleViewPagerLayout(int layoutType) {
        // One params object is shared by both indicators. The margins are raw pixels.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        switch (layoutType) {
            case LEFT:
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.setMargins(25, 0, 0, 10);
                mIndicatorView.setLayoutParams(lp);
                numberViewPagerIndicator.setLayoutParams(lp);
                break;
            case RIGHT:
                break;
            case MIDDLE:
                lp.setMargins(0, 0, 0, 10);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mIndicatorView.setLayoutParams(lp);
                numberViewPagerIndicator.setLayoutParams(lp);
                break;
        }
    }


    /**
     * @Description 由指示器设置改为数字
     */
    public void changeNumIndicator() {
        // Switches from dots to the number indicator only when there is data. Otherwise both stay
        // as they were.
        if (hasData) {
            numberViewPagerIndicator.setVisibility(View.VISIBLE);
            mIndicatorView.setVisibility(View.GONE);
        }

    }
    /**
     * 轮播图Adapter，支持图片(1)、视频(2)、融图(3)三种类型
     */
    public class AdvertisePagerAdapter extends RecyclerView.Adapter {
        private Context context;
        /**
         * Only mode 3 makes image pages open the image viewer on click. setData always passes
         * MIDDLE, which is 3.
         */
        private int displayMode;
        private List<BannerItem> items = new ArrayList<>();
        /**
         * A single video view shared by all video positions. It is created on first bind and moved
         * between containers as pages bind.
         */
        private GoodsHeadVideoView headVideoView;
        private String itemId;
        private String shopId;
        /**
         * Keyed by adapter position, so a fusion page keeps its animation view across rebinds
         * until stopAllFusion clears the map.
         */
        private HashMap<Integer, FusionAnimationView> fusionViews = new HashMap<>(); // 缓存动画View
        private boolean firstItemShown = false; // 标记首图可见（无论视频有无）
        /**
         * Counted once in the constructor from items of type 3.
         */
        private int fusionCount = 0; // 融图数量
        // 只计算非融图项；如果没有融图，返回总数；有融图时，从前往后的全部非融图数量


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every page uses the same container layout. viewType is passed along but the layout
            // does not depend on it.
            return createContainerHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindContainer((ContainerViewHolder) holder, position);
        }

        public int getNonFusionCount() {
            // For example, 1 video, 5 images and 3 fusion items give 9 items and 3 fusion items,
            // so this returns 6. Because setData adds fusion items last, positions 6 to 8 are
            // fusion pages.
            return items.size() - fusionCount;
        }

        /**
         * Copies the given list. A null or empty list leaves items empty, with a count of 0 and no
         * fusion items.
         */
        public AdvertisePagerAdapter(Context context, int mode, List<BannerItem> list) {
            this.context = context;
            this.displayMode = mode;
            if (list != null && list.size() > 0) {
                items.clear();
                items.addAll(list);
                for (BannerItem item : items) {
                    if (item.type == 3) fusionCount++; // 融图
                }

            }
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public List<BannerItem> getItems() {
            return items;
        }

        public  ContainerViewHolder createContainerHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wdb_goods_head_advertise_layout, parent, false);
            return new ContainerViewHolder(view);
        }

        public  void bindContainer(ContainerViewHolder holder, int position) {
            // 每次绑定都要清空容器，防止原有子View叠加
            holder.containerLayout.removeAllViews();
            // Positions past the list leave the container empty.
            if (position >= items.size()) return;

            if (items.get(position).type == 3) {
                // 渲染动效
                FusionBannerItem fusionItem = (FusionBannerItem) items.get(position);
                // Reuses the cached view for this position, or creates and caches one.
                FusionAnimationView view = fusionViews.get(position);

                if (view == null) {
                    view = new FusionAnimationView(context);
                    fusionViews.put(position, view);
                }
                // A View can have only one parent, so the view is detached from its old container
                // before being added here. addView would throw otherwise.
                if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);

                holder.containerLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view.setData(fusionItem);
            } else if (items.get(position).type == 2) {
                // 渲染视频
                VideoBannerItem videoItem = (VideoBannerItem) items.get(position);

                // Created lazily on the first video bind and reused afterwards.
                if (headVideoView == null) headVideoView = new GoodsHeadVideoView(context);

                // The ratio comes from the cover URL path with a default of 1, then is clamped to
                // the MIN_RADIO..MAX_RADIO range.
                videoItem.ratio = WdImageUrl.from(videoItem.coverUrl).getRatioInPath(1f);

                if (videoItem.ratio > MAX_RADIO) videoItem.ratio = MAX_RADIO;
                if (videoItem.ratio < MIN_RADIO) videoItem.ratio = MIN_RADIO;

                // Without a direct URL the view is given the videoId, and otherwise the URL from
                // setData. Both calls use the same cover and item id.
                if (TextUtils.isEmpty(headVideoUrl)) {
                    headVideoView.setVideoInfo(videoItem.videoId, videoItem.coverUrl, itemId);
                } else {
                    headVideoView.setVideoUrl(headVideoUrl, videoItem.coverUrl, itemId);
                }

                //添加到详情页滑动的item中
                if (headVideoView.getParent() != null) {
                    // removeAllViews above already detached it from this container, so a parent
                    // here belongs to another page. The view is moved from there to this one.
                    if (headVideoView.getParent() != holder.containerLayout) {
                        ((ViewGroup) headVideoView.getParent()).removeView(headVideoView);
                        ((ViewGroup) holder.containerLayout).addView(headVideoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                } else {
                    holder.containerLayout.addView(headVideoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                headVideoView.setBackgroundColor(Color.RED);
            } else if(items.get(position).type == 1){
                final ImageBannerItem imageItem = ((ImageBannerItem) items.get(position));
                // Image pages get a new WdImageView on every bind and are not cached.
                WdImageView item = new WdImageView(context);
                final int screenWidth = AppUtil.getScreenWidth(AppUtil.getAppContext());
                item.load(Uri.parse(imageItem.url));

                item.setUseRegionDecode(2);
                // Same ratio rule as video: read from the URL path, default 1, then clamped.
                imageItem.ratio = WdImageUrl.from(imageItem.url).getRatioInPath(1f);
                if (imageItem.ratio > MAX_RADIO) imageItem.ratio = MAX_RADIO;
                if (imageItem.ratio < MIN_RADIO) imageItem.ratio = MIN_RADIO;
                // Height is screen width times the clamped ratio, e.g. 1080 px at ratio 1 gives 1080,
                // so it agrees with the ratio sent to the viewer.
                final int imageHeight = Math.round(screenWidth * imageItem.ratio);

                if (position == 0 && !firstItemShown) {
                    firstItemShown = true;
                }

                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only display mode 3 opens the viewer. Other modes do nothing on click.
                        if (displayMode == 3) {
                            WDUT.commitClickEvent("item_picture");
                            // Collects only image URLs, so viewer indices count images only and
                            // skip the video and fusion pages.
                            ArrayList<String> listUrl = new ArrayList<>();
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i).type == 1) {
                                    listUrl.add(((ImageBannerItem) items.get(i)).url);
                                }
                            }
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("listUrl", listUrl);
                            // When a video is first, each image page is one ahead of its viewer
                            // index. For example, page 3 opens image 2.
                            if (items != null && items.size() >  0 && items.get(0) != null && items.get(0).type == 2) {
                                bundle.putInt("position", position - 1);
                            } else {
                                bundle.putInt("position", position);
                            }

                            // The image suffix from the item info is passed on as "imgBlur" when
                            // present.
                            if (itemInfo != null && itemInfo.imgSuffix != null) {
                                bundle.putString("imgBlur",itemInfo.imgSuffix);
                            }
                            bundle.putFloat("ratio", imageItem.ratio);
                            bundle.putInt("width", screenWidth);
                            bundle.putInt("height", imageHeight);
                            bundle.putString("itemId", itemId);
                            bundle.putString("shopId", shopId);
                            //透明背景
                            bundle.putString("transparent", "1");
                            bundle.putString("transitionType", "3");
                            bundle.putBoolean("animated", false);
                            // The rect is sent only when both sizes are positive. A 1080 px screen
                            // at ratio 1 gives Rect(0, 0, 1080, 1080), which flattens to "0 0 1080
                            // 1080".
                            if (screenWidth > 0 && imageHeight>0) {
                                Rect rect = new Rect(0, 0, screenWidth, imageHeight);
                                bundle.putString("oneRect", rect.flattenToString());
                            }
                            WDBRoute.commentImage(context, bundle);
                        }
                    }
                });

                holder.containerLayout.addView(item,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

        }
        public int getFusionCount() {
            return fusionCount;
        }

        @Override
        public int getItemCount() {
            // Counts every item, including fusion pages.
            return items.size();
        }

        // 当前页为融图时：可见则播放动效，否则刷新状态
        public void playIfVisible() {
            // Reads the outer view's current adapter and pager. Before setData both checks fail
            // and nothing happens.
            if(advertisePagerAdapter == null || mViewPager == null) return ;
            int pos = mViewPager.getCurrentItem();
            // Positions below the non-fusion count are images or video, since fusion items come
            // last.
            if (pos < advertisePagerAdapter.getNonFusionCount()) return; // 非融图
            FusionAnimationView view = fusionViews.get(pos);
            if (view == null) return;
            // A visible fusion view plays its Lottie animation, and a hidden one only refreshes
            // its state.
            if(view.getVisibility() == View.VISIBLE) {
                view.playLottie();
            }else{
                view.refreshState();
            }
        }

        public void refreshFusionAnimation(){
            playIfVisible();
        }

        public void stopAllFusion() {
            // Cancels every cached animation and empties the cache, so later binds create new
            // fusion views.
            if(advertisePagerAdapter == null || mViewPager == null) return ;
            for (Map.Entry<Integer, FusionAnimationView> entry : fusionViews.entrySet()) {
                FusionAnimationView v = entry.getValue();
                if (v != null) v.cancelAnimation();
            }
            fusionViews.clear();
        }

        public void pauseAllFusion() {
            // Pauses without clearing the cache, so playIfVisible can find the same view again.
            if(advertisePagerAdapter == null || mViewPager == null) return ;
            for (Map.Entry<Integer, FusionAnimationView> entry : fusionViews.entrySet()) {
                FusionAnimationView v = entry.getValue();
                if (v != null) v.pauseAnimation();
            }
        }
    }

    public static class ContainerViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup containerLayout;

        public ContainerViewHolder(View itemView) {
            super(itemView);
            // Every page's content is added to and removed from this container in bindContainer.
            containerLayout = itemView.findViewById(R.id.container_layout);
        }
    }
    public void setPagerAdapter(AdvertisePagerAdapter adapter) {
        // The indicators are bound after the adapter is set. The credentials indicator takes the
        // current itemId field, which setData fills first.
        this.mViewPager.setAdapter(adapter);
        numberViewPagerIndicator.setViewPager(mViewPager);
        credentialsViewPagerIndicator.bind(adapter, mViewPager, itemId);
        //有数据时才显示轮播图
        if(adapter != null && adapter.getItemCount() > 0){
            setHasData(true);
        }else{
            setHasData(false);
        }
    }

    public List<BannerItem> getData() {
        // Returns the adapter's live list, or null when no adapter is set.
        AdvertisePagerAdapter adapter = (AdvertisePagerAdapter) mViewPager.getAdapter();
        if (adapter != null) {
            return adapter.getItems();
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper sees every touch before the children do. The normal dispatch result is
        // returned unchanged.
        rollViewInterruptHelper.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // On the first scroll callback after a drag starts, an offset below 0.5 sets direction 0
        // and anything else sets 1. Later callbacks keep that value.
        if (checkDirection) {
            if (thresholdOffset > positionOffset) {
                direction = 0;
            } else {
                direction = 1;
            }
            checkDirection = false;
        }

        int left = 0, right = 0;
        // Direction 0 puts the next page on the left, and direction 1 puts it on the right. An
        // unknown direction leaves both at 0.
        switch (direction) {
            default:
            case -1:
                break;
            case 0:
                left = position + 1;
                right = position;
                break;
            case 1:
                left = position;
                right = position + 1;
                break;
        }

        // Both indices are clamped to the range 0 to the item count. For example, position 4 with
        // direction 1 and 5 items gives left 4 and right 5.
        left = left < 0 ? 0 : left;
        if (left >= getData().size()) {
            left = getData().size();
        }

        right = right >= 0 ? right : 0;

        if (right >= getData().size()) {
            right = getData().size();
        }
        currentPosition = position;
    }

    @Override
    public void onPageSelected(int position) {
        // Each selected page logs a slide event.
        WDUT.commitClickEvent("item_picture_slide");
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The first DRAGGING state arms direction detection. Any other state, or a DRAGGING that
        // follows another DRAGGING, clears scrollStarted. For example, DRAGGING, SETTLING, IDLE
        // gives true, false, false.
        if (!scrollStarted && state == ViewPager.SCROLL_STATE_DRAGGING) {
            scrollStarted = true;
            checkDirection = true;
        } else {
            scrollStarted = false;
        }
    }

    public MarqueeView getMarqueeView(){
        return marqueeView;
    }

    public void stopFusionAnimation() {
        // The adapter may not exist until setData has run, so this does nothing before that.
        if(advertisePagerAdapter != null) {
            advertisePagerAdapter.stopAllFusion();
        }
    }

    public void pauseFusionAnimation() {
        if(advertisePagerAdapter != null) {
            advertisePagerAdapter.pauseAllFusion();
        }
    }
    public void playFusionAnimationIfVisible() {
        if(advertisePagerAdapter != null) {
            advertisePagerAdapter.playIfVisible();
        }
    }

    public void setData(ItemInfoResponse itemInfoResponse, String firstImg, String headVideoUrl, String channelId,String channelName) {
        // Incomplete responses return early and leave the previous banner and fields unchanged.
        if (itemInfoResponse == null || itemInfoResponse.defaultModel == null || itemInfoResponse.defaultModel.itemInfo == null) {
            return;
        }
        this.itemInfo = itemInfoResponse.defaultModel.itemInfo;
        this.shopInfo = itemInfoResponse.defaultModel.shopInfo;
        this.headVideoUrl = headVideoUrl;
        if(itemInfo != null){
            itemId = itemInfo.itemId;
        }
        if(shopInfo != null){
            shopId = shopInfo.shopId;
        }
        boolean isFusionItem = false;
        ArrayList<BannerItem> list = getBannerUrl(itemInfo);
        // A video page is added only when the first head video entry has a non-empty videoId.
        if (itemInfo.headVideoInfo != null && itemInfo.headVideoInfo.size() > 0
                && itemInfo.headVideoInfo.get(0) != null && !TextUtils.isEmpty(itemInfo.headVideoInfo.get(0).videoId)) {
            VideoBannerItem videoBannerItem = new VideoBannerItem();

            // 有图片后缀时，给视频封面Url追加同样的后缀
            if(itemInfo.imgSuffix != null && itemInfo.imgSuffix.contains("=")) {
                try{
                    String symbol = "?";
                    if(itemInfo.headVideoInfo.get(0).coverUrl.contains(symbol)){
                        symbol = "&";
                    }
                    itemInfo.headVideoInfo.get(0).coverUrl += (symbol + itemInfo.imgSuffix);
                }catch (Throwable throwable) {
                }
            }

            videoBannerItem.coverUrl = itemInfo.headVideoInfo.get(0).coverUrl;
            videoBannerItem.videoId = itemInfo.headVideoInfo.get(0).videoId;

            // The video always goes first, which the adapter's click logic and the swap below rely
            // on.
            list.add(0, videoBannerItem);
        }
        // Runs after the video is inserted, so the chosen image is swapped into index 1 behind it.
        movePicToHeadAccordUrl(list, firstImg);
        if (itemInfo != null && itemInfo.isFusionItemList()) {
            isFusionItem = true;
            // Fusion items are appended after the swap, so they stay last and are never moved. The
            // marquee is hidden for fusion lists.
            for (ItemInfoResponse.FusionItemMaterialItem item : itemInfoResponse.defaultModel.itemInfo.fusionItemMaterial.skuMaterialConfigList) {
                FusionBannerItem bannerItem = new FusionBannerItem();
                bannerItem.materialItem = item;
                list.add(bannerItem);
            }
            if (marqueeView != null) {
                marqueeView.setVisibility(View.GONE);
            }
        }
        // A new adapter is created on every call, so the fusion cache and video view start empty.
        advertisePagerAdapter = new AdvertisePagerAdapter(getContext(), MIDDLE, list);
        advertisePagerAdapter.setItemId(itemId);
        advertisePagerAdapter.setShopId(shopId);
        setPagerAdapter(advertisePagerAdapter);
        if(!isFusionItem) {

            // For fenXiaoInfo with is_fx set, the barrages are requested with supply_id in place
            // of shopId.
            if (itemInfoResponse.defaultModel.fenXiaoInfo != null && itemInfoResponse.defaultModel.fenXiaoInfo.is_fx) {
                loadMarqueeData(itemId, itemInfoResponse.defaultModel.fenXiaoInfo.supply_id, channelId, channelName);
            } else {
                loadMarqueeData(itemId, shopId, channelId, channelName);
            }
        }
        // The number indicator is shown first. Fusion lists then replace it with the credentials
        // indicator.
        changeNumIndicator();
        if(hasData) {
            if(isFusionItem) {
                credentialsViewPagerIndicator.setVisibility(View.VISIBLE);
                numberViewPagerIndicator.setVisibility(View.GONE);
                mIndicatorView.setVisibility(View.GONE);
            }else{
                credentialsViewPagerIndicator.setVisibility(View.GONE);
            }
        }
    }

    private ArrayList<BannerItem> getBannerUrl(ItemInfoResponse.ItemInfo itemInfo) {
        ArrayList<BannerItem> list = new ArrayList();
        if (itemInfo != null                                            // 商品
            && itemInfo.imgs != null && itemInfo.imgs.size() > 0) {     // 图片
            // At most 15 images are used. For example, 20 URLs give 15 items.
            for(int i = 0,j=itemInfo.imgs.size()>15?15:itemInfo.imgs.size(); i < j; i++) {
                ImageBannerItem bannerItem = new ImageBannerItem();
                bannerItem.imageUrl = itemInfo.imgs.get(i);
                bannerItem.url = itemInfo.imgs.get(i);

                // 只给第一张图追加后缀
                if (i == 0 && itemInfo.imgSuffix != null && itemInfo.imgSuffix.contains("=")) {
                    try{
                        String symbol = "?";
                        if(bannerItem.url.contains(symbol)) {
                            symbol = "&";
                        }
                        bannerItem.url += symbol + itemInfo.imgSuffix;
                    } catch (Throwable throwable) {
                    }
                }
                // Negative ratios fall back to 1. The adapter recomputes the ratio from the URL on
                // bind anyway.
                if(bannerItem.ratio < 0) bannerItem.ratio = 1;
                list.add(bannerItem);
            }
        }
        return list;
    }

    private void movePicToHeadAccordUrl(ArrayList<BannerItem> bannerItems, String firstImgUrl) {
        // An empty firstImg leaves the order unchanged.
        if (TextUtils.isEmpty(firstImgUrl)) {
            return;
        }
        for(int i = 0, length = bannerItems.size(); i < length; i++) {
            BannerItem bannerItem = bannerItems.get(i);
            if(bannerItem.type != 2) {    // 非视频
                if(bannerItem.type ==  1) { // 图片
                    String url = ((ImageBannerItem)bannerItem).url;
                    // Strips the query before an exact compare, so the first image still matches
                    // even with the suffix appended. Only the first match is used.
                    if(VideoPlayUtil.stripQuery(url).equals(firstImgUrl)) {
                        // A swap, not a shift: the image that was first moves to the matched slot.
                        // With a video at 0, target index 1 is used so the video stays first.
                        if(bannerItems.get(0).type == 2) {
                            Collections.swap(bannerItems, 1, i);
                        } else {
                            Collections.swap(bannerItems, 0, i);
                        }
                        return;
                    }
                }
            }
        }
    }
}
