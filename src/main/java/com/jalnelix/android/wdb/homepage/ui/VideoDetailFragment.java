/*
 * Shows a vertically paged, full-screen video feed inside a pull-to-refresh RecyclerView. It loads
 * later videos on pull-up and earlier ones on pull-down or when the user nears the top, all
 * through an activity-scoped FeedVideoViewModel whose LiveData results are merged into the adapter
 * by appendVideos. The root view is built once, but the adapter is created only after the first
 * global layout because it needs the list's measured size, so videos handed in through
 * applyVideoListBean wait in pendingVideos and are appended again at that point. A custom
 * PagerSnapHelper tracks currentPosition, reports slide events, dismisses guides and triggers
 * backward loads. Activity results and a "more" popup act on currentVideo or on a visible video
 * holder.
 */
package com.jalnelix.android.wdb.homepage.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.core.widget.PopupWindowCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.exposure.util.ExposureUtil;
import com.jalnelix.android.lib.lifecycle.app.ViewPagerFragment2;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.util.NetWorkChangeUtil;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.helper.WDImmersiveHelper;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.CommonVideoBean;
import com.jalnelix.android.wdb.homepage.model.FeedVideoBean;
import com.jalnelix.android.wdb.homepage.model.FeedVideoListBean;
import com.jalnelix.android.wdb.homepage.model.FeedVideoViewModel;
import com.jalnelix.android.wdb.homepage.model.VideoScrollerViewModel;
import com.jalnelix.android.wdb.homepage.util.VideoNetworkUtil;
import com.jalnelix.android.wdb.homepage.view.ForbidSlideLayoutManager;
import com.jalnelix.android.wdb.homepage.view.FullScreenVideo;
import com.jalnelix.android.wdb.homepage.view.GuideView;
import com.jalnelix.android.wdb.homepage.view.VideoGuideView;
import com.jalnelix.android.wdb.homepage.view.VideoGuideViewTwo;
import com.jalnelix.android.wdb.homepage.viewholder.VideoViewHolder;
import com.jalnelix.android.wdb.melrelor.floatwindow.LiveFloatUtil;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.login.WdLogin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import melrelor.api3.HomeThorApi;
import melrelor.feed2.VideoScrollerAdapter;

public class VideoDetailFragment extends ViewPagerFragment2 implements OnRefreshListener, VideoScrollerAdapter.VideoActionListener {
    private static final String TAG = "VideoDetailFragment";
    /**
     * Fallback base address for the report page, used when neither the video nor remote config
     * supplies one; feedId and feedUserId are appended to it with "&".
     */
    private static final String DEFAULT_REPORT_URL = "https://h5.shop.example/m/report-center/index.html#/?businessId=8";
    private WdRecyclerView recyclerView = null;
    private VideoScrollerAdapter adapter = null;
    /**
     * Adapter position of the page the snap helper last landed on; it is shifted forward when
     * older items are prepended, so it keeps pointing at the same video.
     */
    private int currentPosition = 0;
    /**
     * Set to true on a drag, a comment request, any guide display or a single-item first page, and
     * reset to false when a fling lands on a different position.
     */
    private boolean userScrolled = false;
    private FeedVideoBean currentVideo;
    /**
     * Width-to-height ratio of the list, computed in setupAdapter once the list has been measured.
     */
    private float aspectRatio = 1f;
    /**
     * Videos supplied before the view exists; they are appended both in onCreateView and after the
     * first layout, because only the second call finds an adapter.
     */
    private List<FeedVideoBean> pendingVideos = null;
    private FeedVideoViewModel viewModel;
    private CommonDialog confirmDialog;
    private View rootView;
    /**
     * When set, activity results for resuming or pausing playback go to this holder instead of a
     * holder looked up in the list.
     */
    private VideoViewHolder communityHolder;
    /**
     * Most recent popup built by showMoreMenu; each menu item's listener dismisses it before
     * acting.
     */
    private PopupWindow moreMenu;

    /**
     * First-swipe guide built by showGuide; the snap helper dismisses it 300 ms after any fling
     * ends.
     */
    GuideView guideView;


    /**
     * Public set of feed ids, cleared when the fragment is destroyed.
     */
    public Set<Long> exposedFeedIds = new HashSet<>();

    /**
     * Only a non-null, non-empty list replaces pendingVideos; anything else keeps the previous
     * value. To be shown, it must be called before the list's first layout, when the one-shot
     * layout listener reads the field.
     */
    public void applyVideoListBean(FeedVideoListBean videoList) {
        if (videoList != null && videoList.videoList != null && videoList.videoList.size() > 0) {
            Log.i(TAG, " from intent data");
            pendingVideos = videoList.videoList;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        exposedFeedIds.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is cached, so repeated onCreateView calls reuse the same hierarchy, and
        // observers, view setup, the first load and the guide run once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_homepage_video_detail, null);
            observeViewModels();
            setupViews(rootView);
            // The adapter does not exist yet at this point, so appendVideos only ends the refresh
            // indicator (or shows the empty state) and returns; the real insertion happens in the
            // global layout listener.
            if (pendingVideos != null) {
                appendVideos(pendingVideos, 1);
            }

            // The next page is requested whether or not preloaded videos exist; on the first page,
            // appendVideos merges the response with a single preloaded item.
            loadNextVideos();


            // On Wi-Fi the guide shows at once; on mobile data a traffic toast is shown first, and
            // in every non-Wi-Fi case the guide is posted 1500 ms later.
            if (NetWorkChangeUtil.isWifi()) {
                showGuide();
            } else {
                if (NetWorkChangeUtil.isFlow()) {
                    VideoNetworkUtil.showWifiToast(AppUtil.getAppContext());
                }
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showGuide();
                    }
                }, 1500);
            }
        }
        return rootView;
    }

    /**
     * Registers both LiveData observers against the fragment lifecycle, so they run only while the
     * fragment is at least started and are removed on destroy.
     */
    private void observeViewModels() {
        // The ViewModel is scoped to the activity, so other fragments in the same activity share
        // its state. Observers are tied to the fragment lifecycle, matching the retained root view.
        viewModel = new ViewModelProvider(getActivity()).get(FeedVideoViewModel.class);
        // Each emission pairs a load type with a result: a load type of 1 means later videos to
        // append, and -1 means earlier videos to prepend, matching the two branches of
        // appendVideos.
        viewModel.videoListMutableLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleVideoList((Pair<Integer, FeedVideoListBean>) o);
            }

            public void handleVideoList(Pair<Integer, FeedVideoListBean> pair) {
                Integer loadType = pair.first;
                FeedVideoListBean videoList = pair.second;
                // A null result for a backward load switches the list to pull-up only, so
                // pull-down stops asking for earlier videos. On the first page the empty state is
                // shown.
                if (videoList == null) {
                    if (loadType == -1) {
                        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
                    }
                    recyclerView.onRefreshComplete();
                    if (viewModel.videoPage == 0) {
                        loadingLayout.showEmpty();
                    }
                    return;
                } else if (videoList.videoList == null || videoList.videoList.size() == 0) {
                    if (viewModel.videoPage != 0) {
                        recyclerView.onRefreshComplete();
                        if (loadType == -1) {
                            recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
                        }
                        return;
                    }
                }
                appendVideos(videoList.videoList, loadType);
                // Once the first page arrives for a feed that did not start at the beginning,
                // earlier videos are requested at once, so the user can swipe backward.
                if (viewModel.videoPage == 0 && !viewModel.isFromStart()) {
                    loadPreviousVideos();
                }
            }
        });
        viewModel.errorMutableLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleError((FeedVideoViewModel.Error) o);

            }

            // Grade 4 errors show the exception description as a toast, and code 1624 also closes
            // the activity; grade 1 errors go to showLoadError; any other grade is only logged.
            // The log line dereferences error.exception, so it must be non-null.
            public void handleError(FeedVideoViewModel.Error error) {
                Log.e(TAG, "error:" + error.errorGrade + "  exception:" + error.exception.getMessage());
                if (error.errorGrade == 4) {
                    ToastManager.appDefaultToast(getActivity(), error.exception.getDescription());

                    if (error.exception.getCode() == 1624) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }

                } else if (error.errorGrade == 1) {
                    showLoadError(error.exception);
                }
            }
        });
    }


    /**
     * Only index 1 sends the "video_user_icon" click event, built from currentVideo; liveId is
     * added only when it is non-zero. Nothing is sent while no video is current.
     */
    @Override
    public void onPlayStarted(int index) {
        if (currentVideo != null) {
            if (index == 1) {
                Map<String, Object> args = new NullMap<>(5);
                args.put("videoId", currentVideo.getVideoId());
                args.put("spoor", currentVideo.getSpoor());
                args.put("clickType", "1");
                args.put("feedId", currentVideo.getFeedId());
                args.put("authorId", currentVideo.getAuthorId());
                if (currentVideo.getLiveId() != 0) {
                    args.put("liveId", currentVideo.getLiveId());
                }
                WDUT.trackClickEvent("video_user_icon", args);
            }
        }
    }

    @Override
    public void onCommentRequested(int adapterPosition) {
        userScrolled = true;
    }

    @Override
    public void onCollectRequested(int adapterPosition) {
    }

    @Override
    public void onFragmentResume(Application app) {
        super.onFragmentResume(app);
    }

    /**
     * Wires the toolbar, back button, loading layout, snap helper, layout manager and scroll
     * listeners. It must run after the ViewModel is obtained, because the retry and layout
     * callbacks use it.
     */
    private void setupViews(View rootView) {
        WDImmersiveHelper.installToolbar(rootView.findViewById(R.id.title_bar));
        rootView.findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        recyclerView = rootView.findViewById(R.id.recyclerview);
        loadingLayout = rootView.findViewById(R.id.full_video_loading);
        // Retry takes the same path as a pull-down, resetting to page 0 and reloading.
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object o) {
                VideoDetailFragment.this.onPullDownToRefresh();
            }
        });

        // findTargetSnapPosition runs when a fling ends and picks the page to settle on; the
        // override keeps the computed target but uses the moment for guide, tracking and loading
        // side effects.
        snapHelper = new PagerSnapHelper() {

            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                final int targetSnapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                if (guideView != null)
                    guideView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            guideView.dismiss();
                        }
                    }, 300);
                // Landing on the second page schedules the left-slide guide, which returns at once
                // if its flag is already stored.
                if (targetSnapPosition == 1) {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showLeftSlideGuide(1);
                        }
                    }, 300);
                }
                boolean isScrolled = currentPosition != targetSnapPosition;
                if (isScrolled) {
                    userScrolled = false;
                }

                // onVideoSnapped must run before currentPosition is overwritten, since it needs
                // the old position for the slide direction and for the previous item's exposure
                // message.
                onVideoSnapped(currentPosition, targetSnapPosition);
                currentPosition = targetSnapPosition;
                // Landing on positions 0, 1 or 2 requests earlier videos; landing on 3 or beyond
                // does not.
                if (currentPosition < 3) {
                    loadPreviousVideos();
                }
                return targetSnapPosition;
            }

            @Override
            public View findSnapView(RecyclerView.LayoutManager layoutManager) {
                // Returns the superclass result unchanged; a null or non-FrameLayout snap view
                // makes the cast throw, and that exception is swallowed.
                View snapView = super.findSnapView(layoutManager);

                try {
                    FrameLayout videoParent = (FrameLayout) snapView;
                    View view = videoParent.getChildAt(0);
                    if (view instanceof FullScreenVideo) {
                        ((FullScreenVideo) view).getThumbUrl();
                    }
                } catch (Exception e) {

                }
                return snapView;
            }
        };

        // Vertical pages; BOTH mode lets pull-down fetch earlier videos and pull-up fetch later
        // ones, until a failed backward load restricts it to pull-up.
        ForbidSlideLayoutManager manager = new ForbidSlideLayoutManager(AppUtil.getAppContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.removeDefaultItemDecoration();
        // One-shot listener: it removes itself first so it runs only after the first layout, when
        // the width and height the adapter needs are known. Older platforms only have the
        // deprecated removal method.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                setupAdapter();
                if (pendingVideos != null) {
                    // Here the adapter exists and videoPage is normally 0, so the pending list
                    // goes through the setNewData path of appendVideos.
                    appendVideos(pendingVideos, 1);
                }
            }
        });
        recyclerView.getOnScrollListener().closeExpouseFilter();
        recyclerView.openPreLoading(3);
        // Keeps up to six off-screen pages in the view cache, where they can come back without
        // being rebound.
        recyclerView.getContentView().setItemViewCacheSize(6);
        manager.setRecycleChildrenOnDetach(true);

        // Tells RecyclerView that adapter changes never resize the list itself, so inserts need no
        // full re-measure.
        recyclerView.getContentView().setHasFixedSize(true);
        recyclerView.getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (!userScrolled) {
                        userScrolled = true;

                    }
                }
            }
        });
        // The snap helper is attached to the inner RecyclerView, not to the pull-to-refresh
        // wrapper.
        snapHelper.attachToRecyclerView(recyclerView.getContentView());

        //更多
        rootView.findViewById(R.id.dync_detail_more_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.trackClickEvent("more");
                ReportRecycleView recyclerView1 = (ReportRecycleView) recyclerView.getContentView();
                RecyclerView.ViewHolder holder = recyclerView1.findViewHolderForAdapterPosition(currentPosition);
                if (holder == null) {
                    holder = findAnyViewHolder();
                }
                if (holder instanceof VideoViewHolder) {
                    ((VideoViewHolder) holder).releasePanel();
                }
            }
        });


        // Hides any floating window managed by LiveFloatUtil while this feed is open.
        LiveFloatUtil.getInstance().dismiss();

    }


    /**
     * Feeds that start at the beginning have nothing earlier to load; otherwise, a first visible
     * position of 3 or less triggers a backward load.
     */
    private void checkExposure() {
        if (viewModel.isFromStart()) {
            return;
        }
        int first = ExposureUtil.getFirstVisiblePosition(recyclerView.getContentView());
        if (first <= 3) {
            loadPreviousVideos();
        }
    }


    public void setCommunityHolder(VideoViewHolder communityHolder) {
        this.communityHolder = communityHolder;
    }

    /**
     * The 0.5 keeps the divisor non-zero even when the height is 0; for example, 1080 by 1920
     * gives 1080 / 1920.5, about 0.5624. The adapter also receives the ViewModel's request params.
     */
    private void setupAdapter() {
        aspectRatio = (float) recyclerView.getWidth() / (recyclerView.getHeight() + 0.5f);
        adapter = new VideoScrollerAdapter(recyclerView.getWidth(), recyclerView.getHeight(), viewModel.params);
        adapter.setFragment(this);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    private PagerSnapHelper snapHelper;


    private WDLoadingLayout loadingLayout;

    /**
     * Marks the current item as collected or not; does nothing before the adapter exists.
     */
    private void refreshCurrentItem(boolean collected) {
        if (adapter != null) {
            adapter.setCollected(currentPosition, collected);
        }
    }

    /**
     * A position with no item ends the method before any tracking. Otherwise the shared
     * VideoScrollerViewModel is told about the new author, so other observers of the activity
     * follow the video on screen.
     */
    private void onVideoSnapped(int lastPosition, int currentPosition) {
        FeedVideoBean newFeedVideo = adapter.getFeedVideo(currentPosition);
        if (newFeedVideo == null) {
            return;
        }
        currentVideo = newFeedVideo;
        CommonVideoBean shopBean = new CommonVideoBean();
        shopBean.videoAuthorId = currentVideo.getAuthorId();
        ViewModelProviders.of(getActivity()).get(VideoScrollerViewModel.class).changeCurrentShop(shopBean);

        // The slide event is sent only for a non-zero feedId; clickType is "1" when moving to a
        // higher position (4 to 5) and "0" otherwise, including a snap back to the same page.
        if (newFeedVideo.getFeedId() != 0) {
            JSONObject args = new JSONObject();
            try {
                args.put("videoId", newFeedVideo.getVideoId());
                // 1 - 上滑
                // 0 - 下滑
                args.put("clickType", String.valueOf(lastPosition < currentPosition ? "1" : "0"));
                args.put("spoor", newFeedVideo.getSpoor());
                args.put("feedId", newFeedVideo.getFeedId());
                args.put("adsk", newFeedVideo.getAdsk());
            } catch (Exception e) {
                e.printStackTrace();
            }
            WDUT.trackClickEvent("video_slide", args);
        }

        // Only a real page change posts "video_flow_exposure" for the video being left, carrying
        // its feedId and its adapter index.
        if (lastPosition != currentPosition) {

            FeedVideoBean lastvideoBean = adapter.getFeedVideo(lastPosition);
            if (lastvideoBean == null) {
                return;
            }
            Map<String, String> argsMap = new HashMap<>(2);
            argsMap.put("feedId", String.valueOf(lastvideoBean.getFeedId()));
            argsMap.put("index", String.valueOf(lastPosition));
            WDMessager.getInstance().post("video_flow_exposure", argsMap);
        }

    }


    /**
     * Uses the first loaded item as the anchor for earlier videos; with no adapter or no data both
     * ids are null. The false flag marks this direction, while loadNextVideos passes true.
     */
    private void loadPreviousVideos() {
        String feedId = null;
        String shopId = null;
        if (adapter != null && adapter.getData() != null && adapter.getData().size() > 0) {
            feedId = String.valueOf(adapter.getData().get(0).getFeedId());
            shopId = adapter.getData().get(0).getAuthorId();
        }
        viewModel.loadFeedVideoList(false, feedId, shopId);
    }

    /**
     * Uses the last loaded item as the anchor for later videos, for example index 9 when ten items
     * are loaded.
     */
    private void loadNextVideos() {
        String feedId = null;
        String shopId = null;
        if (adapter != null && adapter.getData() != null && adapter.getData().size() > 0) {
            int lastIndex = adapter.getData().size() - 1;
            feedId = String.valueOf(adapter.getData().get(lastIndex).getFeedId());
            shopId = adapter.getData().get(lastIndex).getAuthorId();
        }

        viewModel.loadFeedVideoList(true, feedId, shopId);
    }

    /**
     * Resetting videoPage to 0 makes the response count as a fresh first page in handleVideoList
     * and appendVideos, so it replaces the list instead of extending it.
     */
    @Override
    public void onPullDownToRefresh() {
        currentPosition = 0;
        viewModel.videoPage = 0;


        if (viewModel.isFromStart()) {
            loadNextVideos();
        } else {
            loadPreviousVideos();
        }
    }

    @Override
    public void onPullUpToRefresh() {
        loadNextVideos();
    }

    /**
     * Page identifier, also passed with the slide-guide exposure in trackSlideMoreExposure.
     */
    @Override
    public String spm() {
        return "video_flow";
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Merges one page into the adapter: load type 1 appends (or replaces on the first page), and
     * any other value prepends. It always ends the refresh indicator first. Results that arrive
     * before the adapter exists are dropped here; only pendingVideos are replayed after layout.
     */
    private void appendVideos(List<FeedVideoBean> appendedVideoList, Integer loadType) {
        recyclerView.onRefreshComplete();

        if (appendedVideoList == null || appendedVideoList.isEmpty()) {
            if (viewModel.videoPage == 0) {
                loadingLayout.showEmpty();
            }
            return;
        }
        if (adapter == null) {
            return;
        }
        if (loadType == 1) {
            if (viewModel.videoPage == 0) {
                // A first page with at most one video leaves nothing to swipe to, so it is marked
                // as scrolled.
                if (appendedVideoList.size() <= 1) {
                    userScrolled = true;
                }
                // When the adapter holds only the preloaded video, the first fetched item replaces
                // it in place and the rest are appended; the holder already on screen is rebound
                // instead of reset. For example, [A] plus [A', B, C] becomes [A', B, C]. remove(0)
                // also changes the caller's list.
                if (adapter.getData().size() == 1) {
                    FeedVideoBean firstVideo = appendedVideoList.remove(0);
                    adapter.getData().set(0, firstVideo);
                    currentVideo = firstVideo;
                    adapter.appendData(appendedVideoList);
                    Log.i(TAG, " use preload success!!!!!!");
                    if (recyclerView != null) {
                        if (recyclerView.getContentView().getLayoutManager().findViewByPosition(0) != null) {
                            BaseViewHolder holder = (BaseViewHolder) recyclerView.getContentView().getChildViewHolder(recyclerView.getContentView().getLayoutManager().findViewByPosition(0));
                            adapter.bindFirstVideo(holder, adapter.getData().get(0));
                        }
                    }
                    loadingLayout.showNormal();
                    return;
                }
                // Otherwise the whole list is replaced with the first page, page properties and
                // the shared author are updated, and the view returns to position 0.
                currentVideo = appendedVideoList.get(0);
                trackPageProperties(currentVideo);

                Log.i(TAG, " use preload setData");
                CommonVideoBean shopBean = new CommonVideoBean();
                shopBean.videoAuthorId = currentVideo.getAuthorId();
                ViewModelProviders.of(getActivity()).get(VideoScrollerViewModel.class).changeCurrentShop(shopBean);
                adapter.setNewData(appendedVideoList);
                recyclerView.setSelection(0);
                if (appendedVideoList.get(0) != null && appendedVideoList.get(0) != null) {
                    isAdded();
                }
            } else {
                adapter.addData(appendedVideoList);
            }
        } else {
            // Prepends earlier videos and shifts currentPosition by their count, so the visible
            // video stays put: at position 2, prepending 5 items gives 7. Exceptions are printed
            // and ignored.
            List<FeedVideoBean> oldVideoList = adapter.getData();
            try {
                if (oldVideoList == null) {
                    oldVideoList = new ArrayList<>();
                }

                if (appendedVideoList.size() == 0) {
                    loadingLayout.showEmpty();
                    return;
                }
                oldVideoList.addAll(0, appendedVideoList);
                adapter.notifyItemRangeInserted(0, appendedVideoList.size());
                currentPosition += appendedVideoList.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        loadingLayout.showNormal();
    }


    /**
     * Only the first tag whose type is "1" and whose id is non-empty becomes circleId; later
     * matches are ignored.
     */
    private void trackPageProperties(FeedVideoBean firstVideo) {
        Map<String, String> param = new HashMap<>();
        param.put("authorId", String.valueOf(firstVideo.getAuthorId()));
        param.put("feedId", String.valueOf(firstVideo.getFeedId()));
        param.put("isVideo", "1");
        param.put("videoUrl", firstVideo.getVideoUrl());
        param.put("spoor", firstVideo.getSpoor());

        List<FeedVideoBean.TagList> tagLists = firstVideo.getTagList();
        if (tagLists != null && tagLists.size() > 0) {
            for (FeedVideoBean.TagList tagList : tagLists) {
                if ("1".equals(tagList.getTagType()) && !TextUtils.isEmpty(tagList.getTagId())) {
                    param.put("circleId", tagList.getTagId());
                    break;
                }
            }
        }
        WDUT.appendPageProperty(this, param);
    }

    /**
     * On the first page the full error view replaces the content, with a white retry button; on
     * later pages a toast is shown and the loaded videos stay visible.
     */
    private void showLoadError(ThorException exception) {
        recyclerView.onRefreshComplete();
        if (viewModel.videoPage == 0) {
            loadingLayout.showError(exception);
            loadingLayout.getErrorLayout().getButtonView().setTextColor(Color.WHITE);
        } else {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), exception.getDescription());
        }
    }

    private void trackSlideMoreExposure() {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", "slide_more");
        UTUtil.commitItemExposure(2201, map, "video_flow");
    }

    /**
     * Once the "video_guide_show2" flag is stored, this skips to step 0 of the left-slide guide.
     * Otherwise it sends the slide-guide exposure, shows the overlay, and starts the guide's own
     * animation 600 ms later.
     */
    private void showGuide() {
        if (FileUtil.loadBoolean(AppUtil.getAppContext(), "video_guide_show2", false)) {


            showLeftSlideGuide(0);
            return;
        }
        //视频上划更多exp
        trackSlideMoreExposure();

        int navHeight = AppUtil.getNavigationBarHeight(AppUtil.getAppContext());
        final VideoGuideView guide = new VideoGuideView(AppUtil.getAppContext());

        // The guide view is created from the application context before this check; without an
        // attached context the method stops before building the overlay.
        if (getContext() == null) {
            return;
        }
        userScrolled = true;
        guideView = new GuideView.Builder2(getContext())
                .setCustomView(guide)
                .setDirection2(GuideView.Direction.CENTER).setBgColor2(getResources().getColor(R.color.wdb_homepage_video_bg))
                .setNavigationHeight2(navHeight).build();

        guideView.show("video_guide_show2");
        guide.postDelayed(new Runnable() {
            @Override
            public void run() {
                guide.show();
            }
        }, 600);
    }

    /**
     * Returns at once once "left_slide_guide_show2" is stored. The overlay is held in a local
     * variable that hides the field, so the snap helper's delayed dismiss never reaches this
     * guide.
     */
    private void showLeftSlideGuide(int step) {
        if (FileUtil.loadBoolean(AppUtil.getAppContext(), "left_slide_guide_show2", false)) {
            return;
        }

        int navHeight = AppUtil.getNavigationBarHeight(AppUtil.getAppContext());
        final VideoGuideViewTwo guide = new VideoGuideViewTwo(AppUtil.getAppContext());

        if (getContext() == null) {
            return;
        }
        userScrolled = true;
        GuideView guideView = new GuideView.Builder2(getContext())
                .setCustomView(guide)
                .setDirection2(GuideView.Direction.CENTER).setBgColor2(getResources().getColor(R.color.wdb_homepage_video_bg))
                .setNavigationHeight2(navHeight).build();
        guideView.show("left_slide_guide_show2");
        guide.postDelayed(new Runnable() {
            @Override
            public void run() {
                guide.show();
            }
        }, 600);
    }

    /**
     * Results are matched by request code: 9000 resumes playback at a given position, 3000 pauses
     * at a total count, and 4000 pauses the panel. Each goes to communityHolder when it is set,
     * otherwise to the holder at adapter position 0 or the first bound one. Null data or bad
     * values throw inside the try and are only printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9000 && resultCode == Activity.RESULT_OK) {
            try {
                // The position arrives as a string extra and is parsed as a long; an empty value
                // does nothing.
                String videoPosition = data.getStringExtra("community_video_position");
                if (!TextUtils.isEmpty(videoPosition)) {
                    if (communityHolder != null) {
                        communityHolder.onResumeAt(Long.parseLong(videoPosition));
                    } else {
                        ReportRecycleView recyclerView1 = (ReportRecycleView) recyclerView.getContentView();
                        RecyclerView.ViewHolder holder = recyclerView1.findViewHolderForAdapterPosition(0);
                        if (holder == null) {
                            holder = findAnyViewHolder();
                        }
                        if (holder instanceof VideoViewHolder) {
                            ((VideoViewHolder) holder).onResumeAt(Long.parseLong(videoPosition));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (requestCode == 3000 && resultCode == Activity.RESULT_OK) {
            try {
                if (data.getExtras() != null) {
                    Serializable flutterResult = data.getExtras().getSerializable("arg_flutter_result");
                    if (flutterResult instanceof Map) {
                        // The result map must hold an Integer under "totalNum"; a missing key
                        // fails on unboxing and is caught below.
                        int totalNum = (Integer) ((Map) flutterResult).get("totalNum");
                        if (communityHolder != null) {
                            communityHolder.onPauseAt((long) totalNum);
                        } else {
                            ReportRecycleView recyclerView1 = (ReportRecycleView) recyclerView.getContentView();
                            RecyclerView.ViewHolder holder = recyclerView1.findViewHolderForAdapterPosition(0);
                            if (holder == null) {
                                holder = findAnyViewHolder();
                            }
                            if (holder instanceof VideoViewHolder) {
                                ((VideoViewHolder) holder).onPauseAt((long) totalNum);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 4000 && resultCode == Activity.RESULT_OK) {
            try {
                if (communityHolder != null) {
                    communityHolder.pausePanel();
                } else {
                    ReportRecycleView recyclerView1 = (ReportRecycleView) recyclerView.getContentView();
                    RecyclerView.ViewHolder holder = recyclerView1.findViewHolderForAdapterPosition(0);
                    if (holder == null) {
                        holder = findAnyViewHolder();
                    }
                    if (holder instanceof VideoViewHolder) {
                        ((VideoViewHolder) holder).pausePanel();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans adapter positions in ascending order and returns the first one that has a bound
     * holder, or null when none is laid out. The cost grows with the item count, not the number of
     * visible items.
     */
    private RecyclerView.ViewHolder findAnyViewHolder() {
        int itemCount = recyclerView.getAdapter().getItemCount();
        for (int i = 0; i < itemCount; i++) {
            RecyclerView.ViewHolder holder = recyclerView.getContentView().findViewHolderForAdapterPosition(i);
            if (holder != null) {
                return holder;
            }
        }
        return null;
    }

    /**
     * Shared by the "more" menu; clicking dismisses the popup, then opens the report page for
     * currentVideo.
     */
    private View.OnClickListener reportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (moreMenu != null) {
                moreMenu.dismiss();
            }
            openReport(v.getContext());
        }

        private void openReport(Context context) {
            if (currentVideo == null) {
                return;
            }
            Map<String, Object> args = new HashMap<>();
            args.put("videoId", currentVideo.getVideoId());
            args.put("feedId", currentVideo.getFeedId());
            WDUT.trackClickEvent("report", args);

            String url;
            // A per-video report URL wins. Otherwise the configured base is used, falling back to
            // the constant when the config value is empty, and the ids are appended, for example
            // base + "&feedId=12&feedUserId=34".
            if (!TextUtils.isEmpty(currentVideo.getReportUrl())) {
                url = currentVideo.getReportUrl();
            } else {
                String reportBaseUrl = ConfigUtil.getConfig("jubao_new", "feedUrl", DEFAULT_REPORT_URL);
                if (TextUtils.isEmpty(reportBaseUrl)) {
                    reportBaseUrl = DEFAULT_REPORT_URL;
                }
                url = reportBaseUrl
                        + "&" + String.format("feedId=%s", currentVideo.getFeedId())
                        + "&" + String.format("feedUserId=%s", currentVideo.getAuthorId());
            }

            Nav.from(context).toUri(url);
        }
    };

    /**
     * Asks for confirmation before deleting. The dialog is stored in a field so the cancel button
     * can dismiss it, and confirming hands currentVideo's feed and author ids to the ViewModel.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (moreMenu != null) {
                moreMenu.dismiss();
            }
            confirmDialog = CommonDialog.newInstance()
                    .isShowLeftButton(true)
                    .isShowTitle(true)
                    .setTitleText("提示")
                    .setBodyText("确认要删除吗？")
                    .setLeftButtonText("取消")
                    .setLeftBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (confirmDialog == null) {
                                return;
                            }
                            confirmDialog.dismiss();
                        }
                    })
                    .setCommonButtonText("确定")
                    .setCommonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WDUT.trackClickEvent("delete");

                            viewModel.doFeedDelete(currentVideo.getFeedId(), currentVideo.getAuthorId());
                        }
                    })
                    .setCanQuitClickOut(true);
            // The dialog is shown only while the fragment has an activity.
            if (getActivity() != null) {
                confirmDialog.showDialog(getActivity());
            }
        }
    };

    /**
     * Flips the pin state of currentVideo, then closes the menu.
     */
    private View.OnClickListener topClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleTop(currentVideo);
            if (moreMenu != null) {
                moreMenu.dismiss();
            }
        }
    };

    /**
     * Closes the menu, then navigates to the app's follow page.
     */
    private View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (moreMenu != null) {
                moreMenu.dismiss();
            }
            Nav.from(v.getContext()).toUri("shopbuyer://wdb/follow");
        }
    };

    // 'more'菜单
    public void showMoreMenu(View anchor) {
        // The home item is always present. Delete appears only when the current author is the
        // logged-in user, report only when it is not, and pin/unpin only for one's own video with
        // a non-zero userTop and params sourceType "2" and sourceId "3" (userTop 1 shows pin, 2
        // shows unpin).
        List<Pair<String, View.OnClickListener>> items = new ArrayList<>(4);
        items.add(new Pair("首页", homeClickListener));
        if (currentVideo != null) {
            if (currentVideo.getAuthorId().equals(WdLogin.getInstance().getUserId())) {
                items.add(new Pair("删除", deleteClickListener));
            }
        }
        if (currentVideo != null) {
            if (!currentVideo.getAuthorId().equals(WdLogin.getInstance().getUserId())) {
                items.add(new Pair("举报", reportClickListener));
            }
        }
        if (currentVideo != null) {
            if (currentVideo.getAuthorId().equals(WdLogin.getInstance().getUserId())) {
                if (currentVideo.getUserTop() != 0) {
                    String sourceType = viewModel.params.get("sourceType");
                    String sourceId = viewModel.params.get("sourceId");
                    if (!TextUtils.isEmpty(sourceType) && "2".contentEquals(sourceType)) {
                        if (!TextUtils.isEmpty(sourceId) && "3".contentEquals(sourceId)) {
                            if (currentVideo.getUserTop() == 1) {
                                items.add(new Pair("置顶", topClickListener));
                            } else if (currentVideo.getUserTop() == 2) {
                                items.add(new Pair("取消置顶", topClickListener));
                            }
                        }
                    }
                }
            }
        }

        LinearLayout itemsLayout = new LinearLayout(getContext());
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        // Each item is a 42 dp white row. A 1 px divider follows every entry except the last in
        // the list, and entries with empty labels are skipped.
        for (int i = 0; i < items.size(); i++) {
            Pair<String, View.OnClickListener> item = items.get(i);
            if (item == null || TextUtils.isEmpty(item.first)) {
                continue;
            }

            TextView itemLabel = new TextView(getContext());
            itemLabel.setTextColor(Color.WHITE);
            itemLabel.setTextSize(15);
            itemLabel.setMaxLines(1);
            itemLabel.setEllipsize(TextUtils.TruncateAt.END);
            itemLabel.setText(item.first);
            itemLabel.setOnClickListener(item.second);
            itemLabel.setGravity(Gravity.CENTER);
            itemsLayout.addView(itemLabel, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    AppUtil.DensityUtil.dip2px(getContext(), 42f)));
            if (i < items.size() - 1) {
                View divider = new View(getContext());
                divider.setBackgroundColor(Color.parseColor("#1AFFFFFF"));
                itemsLayout.addView(divider, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }

        // The popup is 75 dp wide and focusable, which the true argument requests, and is dropped
        // below the anchor, aligned to its end and offset by -17 and -15 pixels.
        final int menuWidth = AppUtil.DensityUtil.dip2px(getContext(), 75f);
        moreMenu = new PopupWindow(itemsLayout, menuWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        moreMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_homepage_bg_menu_black));
        PopupWindowCompat.showAsDropDown(moreMenu, anchor, -17, -15, Gravity.END);
    }

    /**
     * isTop is true when userTop is 1 and is sent as the "top" parameter. On success a true flag
     * sets userTop to 2 and a false one sets it to 1, so the values alternate, and
     * "user_top_refresh" is posted with the author id. On failure the error description is shown
     * as a toast.
     */
    private void toggleTop(final FeedVideoBean video) {
        boolean isTop = video.getUserTop() == 1;
        Map<String, String> params = new HashMap<>(3);
        params.put("authorId", currentVideo.getAuthorId());
        params.put("feedId", String.valueOf(currentVideo.getFeedId()));
        params.put("top", String.valueOf(isTop));
        final boolean targetTopState = isTop;
        ThorManager.getInstance().getService(HomeThorApi.class).topFeed(params, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object o) {
                handleTopResult(thorStatus, (Map<String, Object>) o);
            }

            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(getActivity(), e.getDescription());
            }

            public void handleTopResult(ThorStatus thorStatus, Map<String, Object> result) {
                if (result != null) {
                    // The reply must map "success" to the Boolean.TRUE instance; any other reply
                    // changes nothing and shows no toast.
                    if (result.get("success") != null && result.get("success") == Boolean.TRUE) {
                        if (targetTopState) {
                            ToastManager.appDefaultToast(getActivity(), "已在「个人主页」置顶");
                            video.setUserTop(2);
                        } else {
                            ToastManager.appDefaultToast(getActivity(), "已在「个人主页」取消置顶");
                            video.setUserTop(1);
                        }
                        WDMessager.getInstance().post("user_top_refresh", video.getAuthorId());
                    }
                }
            }
        });
    }
}
