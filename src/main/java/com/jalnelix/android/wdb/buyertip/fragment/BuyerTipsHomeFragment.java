/*
 * Shows one tag's feed of buyer experiences and goods rows in a two-column staggered
 * pull-to-refresh list, fetched page by page from the buyer tips service. The tag id and tab name
 * come in as arguments and are read in onAttach. onCreateView builds the views once, and
 * onViewCreated wires the list's refresh, load-more, exposure-reporting and parallax-scroll
 * callbacks. Every fetch goes through requestData, whose response handler shares the page counter,
 * last login time and topic ids with it. A refresh rebuilds the headers and replaces the list,
 * while a load-more appends and adds an end footer when no page follows.
 */
package com.jalnelix.android.wdb.buyertip.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenvolin.lib.utils.ToastUtils;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.activity.ParallaxScrollListener;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsHomeExpBean;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsHomeTagBean;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsRecommendBean;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsHomeListRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsHomeLikeListResponse;
import com.jalnelix.android.wdb.buyertip.view.BuyerTipsHomeBannerView;
import com.jalnelix.android.wdb.buyertip.view.StaggeredGridSpacingDecoration;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import melrelor.buyertips.HomeExpAdapter;
import melrelor.api6.BuyerTipsApi;
import melrelor.trace.TraceUtil;

public class BuyerTipsHomeFragment extends BuyerTipsLazyLoadFragment {
    private Context context;
    private View rootView;
    private WdRecyclerView recyclerView;
    private BuyerTipsHomeBannerView bannerView;
    private StaggeredGridSpacingDecoration itemDecoration;
    private LinearLayout footerLayout;

    private TextView mentionText;
    private View noNetView;
    private View reloadButton;
    private View emptyView;
    private View footView;

    /**
     * Last requested page number. requestData advances it before sending, and the failure callback
     * steps it back for a load-more.
     */
    private int page = 0;
    private int tagId = 0;
    /**
     * Optional topic filter, sent only while non-empty. A successful refresh clears it, so the
     * requests after that one go without it.
     */
    private String topicIds;
    private String tabName = "";
    /**
     * When true, a successful refresh with a non-null result puts a banner header above the list.
     */
    private boolean showBanner = false;
    /**
     * Timestamp sent with every request. A refresh reloads it from the value stored for this tag,
     * and a load-more reuses the value from the last refresh.
     */
    private long lastLoginTime = 0;

    private HomeExpAdapter adapter;
    private ParallaxScrollListener parallaxListener;
    /**
     * Vertical offset last passed to the parallax listener, capped at the 150 dp banner height in
     * pixels. It is reset to 0 when scrolling stops at the very top.
     */
    public int scrollOffset;

    /**
     * Load types passed to requestData, which chooses between replacing the list and appending to
     * it.
     */
    public static final int REQUEST_REFRESH = 0x01;
    public static final int REQUEST_LOAD_MORE = 0x02;
    public static final String ARG_FRAGMENT_ID = "fragment_id";
    public static final String ARG_FRAGMENT_NAME = "fragment_name";

    /**
     * Stores the tag's id and name as arguments under the keys that onAttach reads back.
     */
    public static BuyerTipsHomeFragment newInstance(BuyerTipsHomeTagBean bean) {
        BuyerTipsHomeFragment fragment = new BuyerTipsHomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FRAGMENT_ID, bean.id);
        args.putString(ARG_FRAGMENT_NAME, bean.name);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes effect only for requests made after this call, and only until a refresh succeeds and
     * clears it.
     */
    public void setTopicIds(String topicIds) {
        this.topicIds = topicIds;
    }

    public void setShowBanner(boolean showBanner) {
        this.showBanner = showBanner;
    }

    public void setParallaxScrollListener(ParallaxScrollListener parallaxScrollListener) {
        this.parallaxListener = parallaxScrollListener;
    }

    @Override
    public void onAttach(Context viewContext) {
        super.onAttach(viewContext);
        Bundle fragmentBundle = getArguments();
        // tagId keys both the list request and the stored last-refresh time.
        tagId = fragmentBundle.getInt(ARG_FRAGMENT_ID);
        tabName = fragmentBundle.getString(ARG_FRAGMENT_NAME);
        this.context = viewContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are inflated only the first time, so a recreated view gets the same root, list and
        // child views back with their listeners already set.
        if (this.rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_buyer_tips_home_fragment, container, false);
            recyclerView = rootView.findViewById(R.id.my_recyclerview);
            mentionText = rootView.findViewById(R.id.mention_text);
            // The empty and no-network views have no parent because they are later added to the
            // list as header views.
            emptyView = View.inflate(context, R.layout.wdb_buyer_tips_empty_view, null);
            noNetView = View.inflate(context, R.layout.wdb_buyer_tips_nonet_view, null);
            reloadButton = noNetView.findViewById(R.id.reload_btn);
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retrying runs a full refresh, and the refresh handler removes every header,
                    // this no-network view included.
                    loadData();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter outlives view recreation, so items already loaded are shown again without a
        // new request.
        if (this.adapter == null) {
            this.adapter = new HomeExpAdapter();
        }
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the layout manager does not move items between the two columns to
        // close gaps.
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        // The spacing decoration is created and added only on the first setup, so the reused list
        // never holds it twice.
        boolean firstViewCreated = this.itemDecoration == null;
        if (firstViewCreated) {
            this.itemDecoration = new StaggeredGridSpacingDecoration(2);
        }
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.removeDefaultItemDecoration();
        // Mode.BOTH enables both gestures, matching the pull-down and pull-up callbacks set below.
        recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
        recyclerView.setAdapter(adapter);
        if (firstViewCreated) {
            recyclerView.addItemDecoration(itemDecoration);
        }
        recyclerView.getContentView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.openPreLoading();
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                loadData();
                WDUT.commitClickEvent("experience_refresh");
            }

            @Override
            public void onPullUpToRefresh() {
                loadMore();
            }
        });

        // The reported range is inclusive at both ends and is checked against the adapter's size
        // in reportExposure.
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int startIndex, int endIndex) {
                reportExposure(startIndex, endIndex);
            }
        });

        recyclerView.setOnScrollChangeListener(new ScrollRecycleListener() {
            @Override
            public void onScrollStateChanged(ViewGroup view, int newState) {
                // When the list comes to rest at offset 0, the listener gets the top state with
                // offset 0, and scrollOffset is reset to match.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && ((RecyclerView) view).computeVerticalScrollOffset() == 0) {
                    parallaxListener.onParallaxScroll(0, ParallaxScrollListener.ParallaxStatus.top);
                    scrollOffset = 0;
                }
            }

            @Override
            public void onScroll(ViewGroup view, int dx, int dy) {
                int currentY = ((RecyclerView) view).computeVerticalScrollOffset();
                //初始为中间状态
                ParallaxScrollListener.ParallaxStatus status = ParallaxScrollListener.ParallaxStatus.middle;

                //canScrollVertically(int direction)的接受值通过正负来判断是向上还是向下，
                //1：表示是否可以向上滚动，-1：表示是否可以向下滚动
                if (view.canScrollVertically(1)) {
                    // canScrollVertically(1) is true while the content can still move further
                    // toward its end, so top is reported until the list reaches its last item.
                    status = ParallaxScrollListener.ParallaxStatus.top;
                }
                // For example, at a density of 3 the cap is 450 px, so an offset of 600 is
                // reported as 450.
                int bannerHeight = AppUtil.DensityUtil.dip2px(getContext(), 150.0F);
                if (currentY >= bannerHeight) {
                    currentY = bannerHeight;
                }

                //滚动时回调parallaxListener
                if (parallaxListener != null) {
                    parallaxListener.onParallaxScroll(currentY, status);
                }
                scrollOffset = currentY;
            }
        });
    }

    /**
     * Walks the range and sends one tracking event per item: type 1 rows report an experience and
     * type 0 rows a goods group, while null items and other types are skipped. One params map is
     * reused, and each report clears it first. Example: with start 4, end 9 and 7 items, indices
     * 4, 5 and 6 are reported.
     */
    private void reportExposure(int startIndex, int endIndex) {
        NullMap<String, String> params = new NullMap<>();
        int index = startIndex;
        while (index <= endIndex && index < adapter.getData().size()) {
            adapter.getItem(index);
            BuyerTipsHomeExpBean exp = (BuyerTipsHomeExpBean) adapter.getItem(index);
            if (exp != null) {
                if (exp.itemType == 1) {
                    reportExperience(params, exp.buyerExperienceLite);
                } else if (exp.itemType == 0) {
                    reportGoods(params, exp.itemDetails);
                }
            }
            index++;
        }
    }

    /**
     * authorId is added only when there is an author, and spoor only when it is non-empty. tabName
     * is always sent.
     */
    private void reportExperience(NullMap<String, String> params, BuyerTipsRecommendBean exp) {
        if (exp == null) {
            return;
        }
        params.clear();
        params.put("experienceId", exp.id + "");
        params.put("itemId", exp.itemId);
        if (exp.author != null) {
            params.put("authorId", exp.author.userId);
        }
        params.put("tabName", tabName);
        if (!TextUtils.isEmpty(exp.spoor)) {
            params.put("spoor", exp.spoor);
        }

        TraceUtil.trackEventOnPage(2201, params, "explist");
    }

    /**
     * Sends one event for the whole goods row. Each field is collected across the goods in list
     * order and joined by TraceUtil.joinWithSeparator, using "_" for ids and "~" for adsk and
     * spoor. A null list, or one with fewer than three goods, sends nothing.
     */
    private void reportGoods(NullMap<String, String> params, List<BuyerTipsHomeExpBean.GoodsBean> goodsList) {
        if (goodsList == null || goodsList.size() < 3) {
            return;
        }
        params.clear();
        List<String> shopIds = new ArrayList<>();
        List<String> itemIds = new ArrayList<>();
        List<String> adsks = new ArrayList<>();
        List<String> spoors = new ArrayList<>();
        for (BuyerTipsHomeExpBean.GoodsBean bean : goodsList) {
            shopIds.add(String.valueOf(bean.shopId));
            itemIds.add(bean.itemId);
            adsks.add(bean.adsk);
            spoors.add(bean.spoor);
        }
        params.put("shopId", TraceUtil.joinWithSeparator(shopIds, "_"));
        params.put("itemId", TraceUtil.joinWithSeparator(itemIds, "_"));
        params.put("adsk", TraceUtil.joinWithSeparator(adsks, "~"));
        params.put("spoor", TraceUtil.joinWithSeparator(spoors, "~"));

        TraceUtil.trackEventOnPage(2201, params, "explist");
    }

    @Override
    public void loadData() {
        requestData(REQUEST_REFRESH);
    }

    private void loadMore() {
        requestData(REQUEST_LOAD_MORE);
    }

    /**
     * The page counter moves before the type check. A refresh resets it to 1, and each load-more
     * adds one, so the next request after a refresh asks for page 2. A failed load-more moves it
     * back, so a retry asks for the same page.
     */
    public void requestData(final int loadType) {
        BuyerTipsHomeListRequest request = new BuyerTipsHomeListRequest();
        page++;
        if (loadType == REQUEST_REFRESH) {
            page = 1;
        }
        request.page = page;
        request.tagId = tagId;
        if (loadType == REQUEST_REFRESH) {
            // The stored time is the server's currentTime saved by this tag's last successful
            // refresh. A missing or non-positive value becomes 1000000.
            long saveTime = FileUtil.loadLong(context, "buyerTipHome" + tagId);
            if (saveTime <= 0) {
                saveTime = 1000000;
            }
            lastLoginTime = saveTime;
        }
        request.lastLoginTime = lastLoginTime;
        // pageSize is fixed at 30 items per page.
        request.pageSize = 30;

        if (!TextUtils.isEmpty(topicIds)) {
            request.topicIds = topicIds;
        }

        // The callback is bound to this fragment, and handleResponse still returns early when the
        // fragment has no context.
        ThorManager.getInstance().getService(BuyerTipsApi.class).queryByTagLike(request, new ThorLifecycleCallback<BuyerTipsHomeLikeListResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, BuyerTipsHomeLikeListResponse result) {
                handleResponse(thorStatus, result);
            }

            private void handleResponse(ThorStatus thorStatus, BuyerTipsHomeLikeListResponse result) {
                if(getContext() == null) {
                    return;
                }
                switch (loadType) {
                    case REQUEST_REFRESH:
                        // The topic filter applies only up to the first successful refresh.
                        if (!TextUtils.isEmpty(topicIds)){
                            topicIds = "";
                        }
                        // Headers are rebuilt from scratch on each refresh. The old banner, empty
                        // view and no-network view are all dropped before a new banner is made.
                        recyclerView.removeAllHeadView();
                        if (result != null && showBanner) {
                            FrameLayout layout = new FrameLayout(getContext());
                            layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                            bannerView = new BuyerTipsHomeBannerView(getContext());
                            // The banner is 166 dp tall inside a full-width frame with 8 dp of
                            // bottom padding.
                            FrameLayout.LayoutParams mngFrameLayoutParams = new FrameLayout.LayoutParams(-1, AppUtil.DensityUtil.dip2px(getContext(), 166.0F));
                            layout.setPadding(0, AppUtil.DensityUtil.dip2px(getContext(), 0.0F), 0, AppUtil.DensityUtil.dip2px(getContext(), 8.0F));
                            layout.addView(bannerView, mngFrameLayoutParams);
                            recyclerView.addHeaderView(layout);
                            bannerView.setData(result.bannerList);
                        }
                        // The decoration gets the header count as it stands after the banner step,
                        // so the empty view added further down is not counted.
                        itemDecoration.setHeaderCount(recyclerView.getHeaderLayoutCount());
                        // A null result ends the refresh indicator but leaves the list, the footer
                        // and the stored time unchanged.
                        if (result == null) {
                            recyclerView.onRefreshComplete();
                            break;
                        }
                        // The server's currentTime becomes lastLoginTime for this tag's next
                        // refresh.
                        FileUtil.saveLong(context, "buyerTipHome" + tagId, result.currentTime);
                        recyclerView.onRefreshComplete();

                        // With an empty list, the empty view is shown as a header and the adapter
                        // is cleared, so no previously shown items stay in it.
                        if (result.experienceLikeList == null || result.experienceLikeList.size() == 0) {
                            recyclerView.addHeaderView(emptyView);
                            adapter.setNewData(new ArrayList<>());
                            break;
                        } else if (result.recommendNewCount > 0) {
                            String comment = result.recommendNewCount > 99 ? "99+" :
                                    result.recommendNewCount + "";
                            String mentionTextStr = result.isRecommend ?
                                    getResources().getString(R.string.wdb_buyer_tips_home_recommend_tip) :
                                    getResources().getString(R.string.wdb_buyer_tips_home_normal_tip);
                            mentionText.setText(String.format(mentionTextStr, comment));
                            mentionText.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(context, R.anim.wdb_buyer_tips_mention_in_anim);
                            mentionText.startAnimation(animation);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // After the in-animation, a spring pulls translationY back to
                                    // 0 with low stiffness and a damping ratio of 0.75. Its start
                                    // velocity of 1000 is set after start().
                                    SpringAnimation anim = new SpringAnimation(mentionText, SpringAnimation.TRANSLATION_Y, 0);
                                    anim.getSpring().setStiffness(SpringForce.STIFFNESS_LOW);
                                    anim.getSpring().setDampingRatio(0.75F);
                                    anim.start();
                                    anim.setStartVelocity(1000);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });


                            mentionText.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Animation inAnim = AnimationUtils.loadAnimation(context, R.anim.wdb_buyer_tips_mention_out_anim);
                                    mentionText.startAnimation(inAnim);
                                    mentionText.setVisibility(View.GONE);
                                }
                            }, 2000);
                        }

                        // The new list is posted to the main looper rather than set directly, so
                        // it is applied after this callback returns.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setNewData(result.experienceLikeList);
                            }
                        });

                        // An end footer left over from the previous feed is cleared, since the
                        // refreshed feed starts over from page 1.
                        if (footerLayout != null && footerLayout.getChildCount() > 0) {
                            footerLayout.removeAllViews();
                            footerLayout.requestLayout();
                        }
                        break;
                    case REQUEST_LOAD_MORE:
                        // Both branches append the page. The branch without a next page also
                        // pauses auto loading and shows the end footer.
                        if (result.hasNext) {
                            recyclerView.onAutoLoadingFinish();
                            adapter.addData(result.experienceLikeList);
                        } else {
                            recyclerView.pauseAutoLoading();
                            adapter.addData(result.experienceLikeList);
                            // The end footer view is inflated once and reused for later
                            // end-of-feed pages.
                            if (footView == null) {
                                footView = View.inflate(context, R.layout.wdb_buyer_tips_home_foot_item, null);
                            }
                            // The adapter's own footer layout is used when it has one. Otherwise a
                            // vertical full-width layout is made and written by reflection into
                            // the mFooterLayout field of the adapter's superclass. If the field is
                            // missing or not writable, the error is printed and the new layout is
                            // still filled.
                            footerLayout = adapter.getFooterLayout();
                            if (footerLayout == null) {
                                footerLayout = new LinearLayout(context);
                                footerLayout.setOrientation(LinearLayout.VERTICAL);
                                footerLayout.setLayoutParams(new RecyclerView.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                footerLayout.requestLayout();
                                try {
                                    Field mFooterLayout = adapter.getClass().getSuperclass().getDeclaredField("mFooterLayout");
                                    mFooterLayout.setAccessible(true);
                                    mFooterLayout.set(adapter, footerLayout);
                                } catch (NoSuchFieldException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The footer is emptied before footView is added, so it holds footView
                            // exactly once.
                            footerLayout.removeAllViews();
                            footerLayout.addView(footView);
                        }
                        break;
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException thorException) {
                if (loadType == REQUEST_LOAD_MORE) {
                    page--;
                }
                // Any failure removes all headers, banner included, and stops both the refresh and
                // load-more indicators. The no-network view returns only for a network error when
                // the adapter is empty, and the error description is always shown as a toast.
                recyclerView.removeAllHeadView();
                recyclerView.onRefreshComplete();
                recyclerView.onAutoLoadingFinish();
                if (thorException.isNetworkError() && adapter.getData().size() == 0) {
                    recyclerView.addHeaderView(noNetView);
                }
                ToastUtils.show(context, thorException.getDescription());
            }
        });
    }
}
