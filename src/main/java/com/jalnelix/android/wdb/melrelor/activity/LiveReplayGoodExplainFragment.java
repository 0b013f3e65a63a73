/*
 * Plays the per-product explanation clips of a live replay. It shows a horizontal strip of goods
 * and plays the chosen item's clip through the shared VodPlayerManager, while shop info, viewer
 * count, goods count and follow state come from LiveData held by the LiveRoomState singleton.
 * onCreateView wires the views, observers and player. Once loading first shows, a logged-in user
 * gets a watch-permission check and then the live index. Separately it fetches the explain items
 * and starts the item given to newInstance, or the first one. Closing, or switching to the full
 * replay, releases the player and pops the parent fragment's child back stack, so the fragment
 * must be hosted as a child fragment.
 */
package com.jalnelix.android.wdb.melrelor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.exposure.listener.ExposurePartlyReportView;
import com.jalnelix.android.lib.exposure.listener.ExposureRecyclerScrollListener;
import com.jalnelix.android.lib.exposure.listener.ExposureReportListener;
import com.jalnelix.android.lib.exposure.util.ExposureUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.request.LiveIdRequest;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsExplainItemsBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveIndexBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveLikeBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveUpdateState;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveWatchCheckBean;
import com.jalnelix.android.wdb.melrelor.bean.result.PosterParamBean;
import com.jalnelix.android.wdb.melrelor.bean.result.PosterTextBean;
import com.jalnelix.android.wdb.melrelor.widget.TxVDPlayerVodView;
import com.jalnelix.android.wdb.melrelor.widget.CenterSmoothScroller;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.processor.PostProcessor;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

import melrelor.dedup.LiveRoomViewModel;
import melrelor.adapter2.GoodsAdapter;
import melrelor.adapter2.GoodsAdapter2;
import melrelor.api4.ApiCallback;
import melrelor.api4.LiveApiFactory;
import melrelor.admin.VodPlayerManager;
import melrelor.admin.LiveTracker;
import melrelor.admin.LiveRoomState;
import melrelor.admin.LiveDialogController;
import melrelor.admin.LiveMsgManager;
import melrelor.admin.LiveNavigator;
import melrelor.admin.WdUtils;
import melrelor.admin.TimeUtils;
import melrelor.admin.LivePlayerManager;

/**
 * Serves as the click listener for the shop, follow, close, share and goods buttons;
 * setClickListeners registers it and onClick dispatches on the view id.
 */
public class LiveReplayGoodExplainFragment  extends Fragment implements View.OnClickListener {
    private View rootView;
    /**
     * Scoped to this fragment. It loads like counts, poster data, shop-follow state, the live
     * index and the explain item list.
     */
    private LiveRoomViewModel viewModel;

    private TxVDPlayerVodView playerView;
    private GoodsAdapter2 goodsAdapter;
    private RecyclerView goodsRecycler;
    private CenterSmoothScroller smoothScroller;
    private LinearLayout drawCenterLayout;
    private TextView pvView;
    private WdImageView shopLogoView;
    private TextView shopNameView;
    private TextView followView;
    private TextView goodsNumView;
    private View goodsLayout;
    private View shopLayout;
    private FrameLayout couponLayout;
    private WDLoadingLayout loadingLayout;
    private PostProcessor postProcessor;
    private View shareView;
    private View closeView;
    private View portraitSurfaceView;
    private View horizontalSurfaceView;
    private View horizontalFullView;
    private View horizontalNoFullView;
    private View horizontalBackView;

    /**
     * Made visible only after a non-empty explain list arrives; tapping it leaves this fragment
     * for the full replay.
     */
    private LinearLayout switchFullReplayLayout;
    private TextView switchGoodExplainText;

    /**
     * With this constructor initialItemId stays null, so playGoodsItem falls back to the first
     * item once the list loads.
     */
    public LiveReplayGoodExplainFragment() {
    }

    /**
     * The item to play first; null or empty selects the first item in the explain list.
     */
    private  String initialItemId;

    public LiveReplayGoodExplainFragment(String itemId) {
        this.initialItemId=itemId;
    }
    /**
     * Passes the item id through the constructor field rather than an arguments Bundle.
     */
    public static LiveReplayGoodExplainFragment newInstance(String itemId) {
        return new LiveReplayGoodExplainFragment(itemId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("LiveGoodExplainFragment","LiveGoodExplainFragment onCreateView");
        // Must come before adjustTitleForStatusBar and initViews, which look up children of
        // rootView.
        rootView = inflater.inflate(R.layout.wdb_live_replay_good_explain_fragment, container, false);

        // 调整顶部布局的 margin
        adjustTitleForStatusBar();

        // Obtained before the observers are attached, because updateIndex calls
        // viewModel.loadLiveLike.
        viewModel = ViewModelProviders.of(this).get(LiveRoomViewModel.class);

        // Fills every view field; the observers, click listeners and player setup below
        // dereference them, so this call must come first.
        initViews();

        observeLiveData();

        observeViewerCount();
        setClickListeners();
        setupPlayer();

        // The permission check runs only for a logged-in user; otherwise the index is never
        // requested here, and updateIndex also ignores data while logged out.
        loadingLayout.showLoadingOnlyFirst(new WDLoadingLayout.LoadingCallback() {
            @Override
            public synchronized void onLoading() {
                if (WdLogin.getInstance().isLogin()) {
                    checkWatchPermission();
                }

            }
        });
        // Keeps the screen on during playback; soft-input ADJUST_NOTHING stops the keyboard from
        // resizing the video layout.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        ToastManager.appDefaultToast(getContext(),"正在播放商品讲解");

        // Runs alongside the permission check, so the explain clip can start before the live index
        // arrives.
        loadGoodsExplainItems();
        return rootView;
    }

    public void onStart() {
        super.onStart();
        Log.i("LiveGoodExplainFragment","LiveGoodExplainFragment onStart  ");
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("LiveGoodExplainFragment","LiveGoodExplainFragment onAttach  ");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("LiveGoodExplainFragment","LiveGoodExplainFragment onDetach  ");

    }

    /**
     * The player is a shared singleton, so this fragment resumes it on resume and pauses it on
     * both pause and stop.
     */
    public void onResume() {
        super.onResume();
        VodPlayerManager.getInstance().resume();
        Log.i("LiveGoodExplainFragment","LiveGoodExplainFragment onResume  ");
    }

    public void onPause() {
        super.onPause();
        Log.i("LiveGoodExplainFragment","LiveGoodExplainFragment onPause  ");
        VodPlayerManager.getInstance().pause();
    }

    public void onStop() {
        super.onStop();
        Log.i("LiveGoodExplainFragment","LiveGoodExplainFragment onStop  ");
        VodPlayerManager.getInstance().pause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("LiveGoodExplainFragment","LiveGoodExplainFragment onDestroyView  ");

        // Unregisters the login post-processor if one is held and nulls it, so a later call does
        // not unregister it twice.
        if(postProcessor != null){
            WdLogin.getInstance().unRegisterPostProcessor(postProcessor);
            postProcessor = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("LiveGoodExplainFragment","LiveGoodExplainFragment onDestroy  ");

    }


    /**
     * Pushes the title bar below the status bar by adding the bar height to its existing top
     * margin. For example, a 10 px margin and a 72 px bar give 82 px. The margin is added to, not
     * replaced, so this relies on being called once per freshly inflated layout.
     */
    private void adjustTitleForStatusBar() {
        if (getActivity() == null) {
            return;
        }
        // 获取状态栏高度
        int statusBarHeight = getStatusBarHeight();

        // 如果状态栏高度大于0，则调整顶部布局的 margin
        if (statusBarHeight > 0) {
            // 设置 title 的 topMargin
            View titleLayout = rootView.findViewById(R.id.title_layout);
            if (titleLayout != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                params.topMargin += statusBarHeight;
                titleLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * Reads the framework dimension named status_bar_height by name. It returns 0 when the
     * resource is missing, and then the caller leaves the margin alone.
     */
    private int getStatusBarHeight() {
        // 获取系统资源 ID "status_bar_height"
        @SuppressLint({"InternalInsetResource", "DiscouragedApi"}) int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;

        // 如果资源 ID 大于 0，则获取状态栏高度
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Binds all views and installs the list adapter, the orientation buttons and exposure
     * tracking. The horizontal LinearLayoutManager set here is the one playGoodsItem later drives
     * with the centering smooth scroller.
     */
    private void initViews() {
        shopLogoView = rootView.findViewById(R.id.shop_logo);
        shopNameView = rootView.findViewById(R.id.shop_name);
        pvView = rootView.findViewById(R.id.live_pv);
        followView = rootView.findViewById(R.id.shop_follow);
        closeView = rootView.findViewById(R.id.img_close);
        drawCenterLayout = rootView.findViewById(R.id.live_draw_center_ll);

        goodsLayout = rootView.findViewById(R.id.goods_layout);
        shareView = rootView.findViewById(R.id.img_share_vod);
        loadingLayout = rootView.findViewById(R.id.loading);
        goodsNumView = rootView.findViewById(R.id.goods_num);
        shopLayout = rootView.findViewById(R.id.shop_layout);

        playerView = rootView.findViewById(R.id.video_view_tx);
        goodsRecycler = rootView.findViewById(R.id.recycler);
        smoothScroller = new CenterSmoothScroller(getContext());
        goodsAdapter = new GoodsAdapter2();
        goodsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        goodsRecycler.setAdapter(goodsAdapter);

        switchFullReplayLayout = rootView.findViewById(R.id.switch_full_replay_ll);
        switchGoodExplainText = rootView.findViewById(R.id.switch_good_explain_tv);
        // Leaving for the full replay is tracked with 0, while the close button tracks 1.
        switchFullReplayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换到完整回放
                LiveTracker.trackExplainExit(0);
                exitFragment();
            }
        });

        // A first tap plays the item's clip; a tap on the item already playing opens its product
        // page instead, following the toggle rule in playGoodsItem.
        goodsAdapter.setListener(new GoodsAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(LiveGoodsBean item, int position) {
                if(item!=null){

                    LiveTracker.trackGoodsClick(item);
                    playGoodsItem(item.getItemId());
                }
            }
        });
        drawCenterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                if (LiveRoomState.getInstance().getIndexData().getValue() != null) {
                    TextUtils.isEmpty(LiveRoomState.getInstance().getIndexData().getValue().getAwardUrl());
                }
            }
        });

        couponLayout = rootView.findViewById(R.id.live_coupon);

        horizontalFullView = rootView.findViewById(R.id.live_h_full_view);
        horizontalNoFullView = rootView.findViewById(R.id.live_h_no_full_view);
        horizontalBackView = rootView.findViewById(R.id.horizontal_back);

        portraitSurfaceView = rootView.findViewById(R.id.portrait_screen_surface);
        horizontalSurfaceView = rootView.findViewById(R.id.horizontal_screen_surface);
        // Requests landscape. If the fragment is detached, getActivity returns null and the
        // resulting exception is caught and printed rather than crashing.
        horizontalFullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        // Both this button and the back button return the activity to portrait with the same
        // guard.
        horizontalNoFullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        horizontalBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });


        // 计算列表中部分可见的首尾位置
        ExposurePartlyReportView exposurePartlyReportView = new ExposurePartlyReportView() {
            @Override
            public int getFirstPartVisibleVisiblePosition(float partlyVisiblePositionValue) {
                return ExposureUtil.getFirstPartVisiblePosition(goodsRecycler, partlyVisiblePositionValue);
            }

            @Override
            public int getLastPartVisibleVisiblePosition(float partlyVisiblePositionValue) {
                return ExposureUtil.getLastPartVisiblePosition(goodsRecycler, partlyVisiblePositionValue);
            }
        };
        // 创建 RecyclerView 滚动监听器
        ExposureRecyclerScrollListener exposureRecyclerScrollListener = new ExposureRecyclerScrollListener(exposurePartlyReportView);
        // Tracks an exposure for each goods id from the first to the last reported position,
        // inclusive, but only when the adapter has goods and its list size is at least the last
        // position. For example, positions 2 to 4 over six goods track three ids.
        exposureRecyclerScrollListener.setTriggerRecycleToReport(new ExposureReportListener() {
            @Override
            public void triggerReport(int firstVisiblePosition, int lastVisiblePosition) {
                if(goodsAdapter.getGoods()!=null && goodsAdapter.getGoods().size()>=lastVisiblePosition){
                    for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                        LiveTracker.trackGoodsExposure(goodsAdapter.getGoods().get(i).getItemId());
                    }
                }

            }
        }, 500, 0.6f);

        goodsRecycler.addOnScrollListener(exposureRecyclerScrollListener);
    }


    /**
     * All three observers are tied to the view lifecycle owner, so they stop delivering after
     * onDestroyView and are attached again on the next onCreateView.
     */
    private void observeLiveData() {
        LiveRoomState.getInstance().getIndexData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object indexBean) {
                updateIndex((LiveIndexBean) indexBean);
            }

            // Ignores null data and logged-out users. The goods total is written on every update,
            // but the shop logo and name only when the update state is UPDATE_ALL. Likes are
            // re-requested while the pv text is still empty, so a zero pv keeps triggering
            // loadLiveLike on each index update.
            public synchronized void updateIndex(LiveIndexBean liveIndexBean) {
                if (liveIndexBean == null || !WdLogin.getInstance().isLogin()) {
                    return;
                }
                goodsNumView.setText(String.valueOf(liveIndexBean.getItemTotalAmount()));
                if (liveIndexBean.getShopInfo() != null) {
                    if (liveIndexBean.getLiveUpdateState() == LiveUpdateState.UPDATE_ALL) {
                        shopLogoView.load(liveIndexBean.getShopInfo().getShopLogo());
                        shopNameView.setText(liveIndexBean.getShopInfo().getShopName());
                    }
                }
                if (TextUtils.isEmpty(pvView.getText())) {
                    viewModel.loadLiveLike();
                }
            }
        });

        LiveRoomState.getInstance().getJoinData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                updateFollowVisibility((Boolean) o);
            }
            //关注
            public synchronized void updateFollowVisibility(Boolean hasJoined) {
                int maxWidth1 = WdUtils.dpToPx(getContext(), 100.0f);
                int maxWidth2 = WdUtils.dpToPx(getContext(), 160.0f);
                //根据是否已关注设置关注按钮的可见性
                followView.setVisibility(hasJoined ? View.GONE : View.VISIBLE);
                shopNameView.setMaxWidth(hasJoined ? maxWidth2 : maxWidth1);
            }
        });

        //处理观看热度PV
        LiveRoomState.getInstance().getLikeData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                updatePv((LiveLikeBean) o);
            }
            // Only a positive pv is shown, formatted by TimeUtils.formatCount with a viewer
            // suffix; zero or null leaves the previous text in place.
            public synchronized void updatePv(LiveLikeBean likeBean) {
                //如果 likeBean 为空，直接返回
                if (likeBean == null) {
                    return;
                }
                if (likeBean.pv > 0) {
                    pvView.setText(TimeUtils.formatCount(likeBean.pv) + "观看");
                }
            }
        });
    }


    //播放器
    private void setupPlayer() {
        // Binds this fragment's player view to the shared VOD player; exitFragment releases that
        // view before leaving.
        VodPlayerManager.getInstance().attachPlayer(false, playerView);

    }


    private void setClickListeners() {
        closeView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        goodsLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
        followView.setOnClickListener(this);
    }

    /**
     * Releases the player view first and then pops the parent's child back stack.
     * requireParentFragment throws IllegalStateException if this fragment has no parent fragment.
     */
    private  void exitFragment(){
        playerView.release();
        this.requireParentFragment().getChildFragmentManager().popBackStack();
    }


    /**
     * Swaps to the landscape overlay and refreshes LivePlayerManager, which is a different manager
     * from the VOD one used for playback. It also installs a tap toggle on the video area: a tap
     * hides the landscape overlay, and the next tap shows it again only while the portrait overlay
     * is gone. Each call replaces the previous listener.
     */
    public void showHorizontalScreen() {
        portraitSurfaceView.setVisibility(View.GONE);
        horizontalSurfaceView.setVisibility(View.VISIBLE);
        LivePlayerManager.getInstance().refresh();
        View videoViewLayout = rootView.findViewById(R.id.video_view_layout);
        videoViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (horizontalSurfaceView.getVisibility() == View.VISIBLE) {
                    horizontalSurfaceView.setVisibility(View.GONE);
                    LivePlayerManager.getInstance().setPlayerState(View.GONE);

                } else if (portraitSurfaceView.getVisibility() == View.GONE) {
                    horizontalSurfaceView.setVisibility(View.VISIBLE);
                    LivePlayerManager.getInstance().setPlayerState(View.VISIBLE);


                }
            }
        });
    }

    /**
     * Restores the portrait overlay and switches the line. The tap listener from
     * showHorizontalScreen stays installed, but with portrait visible and landscape hidden neither
     * of its branches matches, so taps do nothing.
     */
    public void showPortraitScreen() {
        portraitSurfaceView.setVisibility(View.VISIBLE);
        horizontalSurfaceView.setVisibility(View.GONE);
        LivePlayerManager.getInstance().switchLine();
    }


    //查询是否已关注店铺，已关注则更新关注状态
    private void followShop() {
        viewModel.checkShopCollected(new ApiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isFollowed, int code, ThorStatus status) {
                if (Boolean.TRUE.equals(isFollowed)) {
                    LiveRoomState.getInstance().getJoinData().setValue(true);
                }
            }

            @Override
            public void onError(int code, ThorException e) {
            }
        });
    }

    //监听商品数量变化
    private void observeViewerCount() {

        // Writes the unread count into the goods-number view. That view is also set from the index
        // total in updateIndex, so whichever update arrives last is what shows.
        LiveRoomState.getInstance().getUnreadData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                updateGoodsCount((Integer) o);
            }
            public synchronized void updateGoodsCount(Integer unreadCount) {
                //更新商品数量
                 goodsNumView.setText(String.valueOf(unreadCount));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches the five buttons registered in setClickListeners; ids not matched here do
        // nothing.
        int id = v.getId();
        if (id == R.id.shop_layout) {
            LiveNavigator.openShopFromAvatar();
        } else if (id == R.id.shop_follow) {
            // The follow message and its tracking need loaded index data with shop info, but
            // followShop runs in every case, so the follow state is still checked before the index
            // arrives.
            if (LiveRoomState.getInstance().getIndexData().getValue() != null
                    && LiveRoomState.getInstance().getIndexData().getValue().getShopInfo() != null) {
                LiveTracker.trackFollowClick(LiveRoomState.getInstance());
                LiveMsgManager.getInstance().sendMsg(LiveMsgManager.getInstance().buildTextMsg("", 7));
            }
            followShop();
        } else if (id == R.id.img_close) {
            // Closing is tracked with 1, which distinguishes it from the switch-to-full-replay
            // exit tracked with 0.
            LiveTracker.trackExplainExit(1);
            exitFragment();
        } else if (id == R.id.img_share_vod) {
            // shareVod opens the share dialog; poster text is requested whenever the room has no
            // share poster yet.
            shareVod();
            if(TextUtils.isEmpty(LiveRoomState.getInstance().getSharePoster())){
                requestPosterText();
            }

            LiveTracker.trackClick(LiveRoomState.getInstance(),"share");
            LiveTracker.trackAction(LiveRoomState.getInstance(),"share_click");
        } else if (id == R.id.goods_layout) {
            // The goods dialog hands its selection back to playGoodsItem, so choosing the item
            // already playing opens its product page.
            LiveTracker.trackGoodsListClick(LiveRoomState.getInstance());
            //点击商品按钮

            LiveDialogController.getInstance().showLiveDialog(getActivity().getSupportFragmentManager(), new GoodsAdapter.GoodsSelectListener() {
                @Override
                public void onGoodsSelected(LiveGoodsBean item) {
                    playGoodsItem(item.getItemId());
                }
            });

        }
    }

    /**
     * Poster parameters are requested only when the returned live status is one of the three
     * listed codes and the rich-text HTML is non-empty. That HTML and the returned width are sent
     * on, and neither callback here uses the result or the error.
     */
    private  void requestPosterText(){
        viewModel.loadPosterText(new ApiCallback<PosterTextBean>() {
            @Override
            public void onSuccess(PosterTextBean text, int code, ThorStatus status) {
                if (text == null) {
                    return;
                }
                if ("100".equals(text.getLiveNewStatus()) || "150".equals(text.getLiveNewStatus())
                        || "300".equals(text.getLiveNewStatus())) {
                    if (!TextUtils.isEmpty(text.getRichTextHtml())) {
                        viewModel.loadPosterParam(text.getRichTextHtml(), text.getWidth(), new ApiCallback<PosterParamBean>() {
                            @Override
                            public void onSuccess(PosterParamBean result, int code, ThorStatus status) {

                            }

                            @Override
                            public void onError(int code, ThorException e) {
                            }
                        });
                    }
                }
            }
            @Override
            public void onError(int code, ThorException e) {
            }
        });
    }



    //分享
    private void shareVod() {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if(TextUtils.isEmpty(LiveRoomState.getInstance().getSharePoster())){
            requestPosterText();
        }
        LiveDialogController.getInstance().showActivityDialog(getActivity().getSupportFragmentManager(), getActivity());
    }

    //检查观看权限，无权限时跳转或提示后关闭页面
    private void checkWatchPermission() {
        loadingLayout.showNormal();
        LiveIdRequest liveIdRequest = new LiveIdRequest();
        liveIdRequest.setId(viewModel.getLiveId());
        liveIdRequest.setLiveId(viewModel.getLiveId());
        LiveApiFactory.getLiveApi().canWatchLive(liveIdRequest, new ThorCallback<LiveWatchCheckBean>() {
            @Override
            public void onSuccess(ThorStatus status, LiveWatchCheckBean liveWatchCheckBean) {
                handleWatchCheck(status, liveWatchCheckBean);
            }

            // Permission leads straight to loadLiveInfo. A null bean counts as no permission.
            // Without permission, a non-empty jump URL is opened in a web view, otherwise a
            // no-permission toast shows, and in both cases the host activity finishes after a 200
            // ms delay.
            public void handleWatchCheck(ThorStatus status, LiveWatchCheckBean watchCheckBean) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                String jumpUrl = "";
                if (watchCheckBean != null) {
                    if (watchCheckBean.isCanWatch()) {
                        loadLiveInfo();
                        return;
                    }
                    if (!TextUtils.isEmpty(watchCheckBean.getJumpUrl())) {
                        jumpUrl = watchCheckBean.getJumpUrl();
                    }
                }
                loadingLayout.showNormal();
                if (!TextUtils.isEmpty(jumpUrl)) {
                    WDBRoute.webviewPost(getActivity(), jumpUrl, null, null);
                } else {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "没有观看权限");
                }

                WdUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                    }
                }, 200L);
            }

            @Override
            public void onFailure(ThorException e) {
                // Shows the failure description on the loading layout instead of closing the page.
                loadingLayout.showError(e.getDescription());

            }
        });
    }


    /**
     * The loading state is cleared on any success. A result with live info is stored in
     * LiveRoomState, whose index LiveData then drives updateIndex here; a result without live info
     * is dropped.
     */
    private void loadLiveInfo() {
        viewModel.loadLiveIndex(new ApiCallback<LiveIndexBean>() {
            @Override
            public void onSuccess(LiveIndexBean result, int code, ThorStatus status) {
                loadingLayout.showNormal();
                if (result == null || result.getLiveInfo() == null) {
                    return;
                }
                LiveRoomState.getInstance().setIndexBean(result);
            }

            @Override
            public void onError(int code, ThorException e) {
                loadingLayout.showError(e.getDescription());
            }
        });
    }

    /**
     * This is the same list handed to the adapter, so isPlaying flags changed in playGoodsItem
     * appear once notifyDataSetChanged runs.
     */
    public List<LiveGoodsBean> goodsList;
    private String currentItemId;
    private String defaultText = "";

    /**
     * Fetches the explain items for the room's wfr value. A null or empty list returns early, so
     * the switch layout is not made visible and nothing plays. Otherwise it tracks the show, fills
     * the adapter and starts the initial item.
     */
    private void loadGoodsExplainItems() {
        viewModel.loadGoodsExplain(LiveRoomState.getInstance().getWfr(),new ApiCallback<LiveGoodsExplainItemsBean>() {
            @Override
            public void onSuccess(LiveGoodsExplainItemsBean result, int code, ThorStatus status) {
                if (result == null|| result.explainItemInfoList==null || result.explainItemInfoList.size() <=0) {
                    return;
                }
                LiveTracker.trackExplainShow();
                switchFullReplayLayout.setVisibility(View.VISIBLE);

                // 对商品列表进行处理
                goodsList = result.explainItemInfoList;
                goodsAdapter.setGoods(result.explainItemInfoList);

                playGoodsItem(initialItemId);

            }

            @Override
            public void onError(int code, ThorException e) {
            }
        });
    }


    /**
     * The parameter shadows the field of the same name, and the field is written through this. For
     * example, with items A, B and C and A playing, picking B clears A and C, marks B, scrolls to
     * position 1 and plays B's clip. Picking B again opens its product page and replays nothing.
     * An id that matches no item clears every flag and plays nothing. An empty id marks the first
     * item without clearing the others.
     */
    private void playGoodsItem(String currentItemId) {
            if (goodsList == null || goodsList.size() <= 0) {
                return;
            }
            if (TextUtils.isEmpty(currentItemId)) {
                //默认播放第一个商品
                goodsList.get(0).isPlaying = true;
                this.currentItemId = goodsList.get(0).getItemId();
                playExplainVideo(goodsList.get(0).getItemExplainUrl());
            } else {
                for (int i = 0; i < goodsList.size(); i++) {
                    LiveGoodsBean itemBean = goodsList.get(i);
                    if (currentItemId.equals(itemBean.getItemId())) {
                        if (itemBean.isPlaying) {
                            // An item of type 4 with an H5 URL opens that page and returns at
                            // once, so notifyDataSetChanged below is skipped for this call.
                            if (itemBean.getItemType().intValue() == 4 && !TextUtils.isEmpty(itemBean.getH5ItemUrl())) {
                                LiveDialogController.getInstance().dismissAll();
                                LiveNavigator.openWebPost(AppUtil.getAppContext(), itemBean.getH5ItemUrl(), null, null);
                                return;
                            }
                            LiveDialogController.getInstance().dismissAll();
                            LiveNavigator.openProduct(getActivity(), itemBean.getItemId(), "", LiveRoomState.getInstance().getWfr());
                        } else {
                            itemBean.isPlaying = true;
                            // The centering smooth scroller is reused; setting its target and
                            // starting it on the layout manager brings the chosen item into view.
                            smoothScroller.setTargetPosition(i);
                            goodsRecycler.getLayoutManager().startSmoothScroll(smoothScroller);
                            this.currentItemId = itemBean.getItemId();

                            playExplainVideo(goodsList.get(i).getItemExplainUrl());
                        }

                    } else {
                        goodsList.get(i).isPlaying = false;
                    }
                }
            }

        goodsAdapter.notifyDataSetChanged();
    }

        /**
         * Skips playback once the fragment is detached or the activity is finishing or destroyed.
         * Any throwable, including one from a null activity, is caught and printed, so a failed
         * start never reaches the caller.
         */
        private void playExplainVideo(String url){
            try{
                if(isDetached()){
                    return;
                }
                if (getActivity().isFinishing() || getActivity().isDestroyed()) {
                    return;
                }
                VodPlayerManager.getInstance().play(url,false);
            } catch (Throwable eT){
                eT.printStackTrace();
            }

    }

}
