/*
 * Shows one space's chat groups in a two-column staggered grid with pull-to-refresh and paging,
 * fed by LiveData from a ConversationViewModel shared with the host activity. initUI registers the
 * observers and then wires the views. The group-list observer routes data to showGroups or
 * showLoadError, while relation and conversation updates go through addHead, which rebuilds the
 * header, footer and title bar. A gesture listener on the list fades the title bar and status bar
 * in as the header scrolls away, and stores that color in the view model so bindTitleBar can
 * reapply it. Resuming or pulling down re-requests relation info, and pulling up asks for the next
 * page.
 */
package com.jalnelix.android.wdb.talk.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.exposure.listener.ExposureReportListener;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.base.BaseFragment;
import com.jalnelix.android.wdb.talk.thor.bean.ChangeGroup;
import com.jalnelix.android.wdb.talk.thor.bean.OpenConversation;
import com.jalnelix.android.wdb.talk.thor.bean.RelationInfoRes;
import com.jalnelix.android.wdb.talk.thor.bean.SpaceGroupBean;
import com.jalnelix.android.wdb.talk.ui.view.StaggeredGridSpacingDecoration;
import com.jalnelix.android.wdb.talk.ui.view.TalkGroupHeader;
import com.jalnelix.android.wdb.footprint.view.WDStaggeredGridLayoutManager;
import com.jalnelix.android.wdb.talk.ui.view.dialog.CreateGroupDialog;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.login.WdLogin;
import com.qualator.configcenter.ConfigCenter;

import java.util.HashMap;
import java.util.List;

import melrelor.share.TalkGroupAdapter;

/**
 * Implements OnRefreshListener so the pull-to-refresh list calls back into onPullDownToRefresh and
 * onPullUpToRefresh here.
 */
public class TalkGroupFragment extends BaseFragment implements OnRefreshListener {

    TalkGroupAdapter adapter;
    View createGroupContainer;
    WDLoadingLayout loadingLayout;
    CommonTitlebar titleBar;
    WdRecyclerView recyclerView;
    /**
     * Obtained with the activity as owner, so spaceId, the page counter and tgColor are shared
     * with the activity rather than living only in this fragment.
     */
    ConversationViewModel viewModel;
    View contentLayout;
    /**
     * Tracks whether preloading is on, so startPreLoading and stopPreLoading only act when the
     * state actually changes.
     */
    private boolean preLoading = false;
    WDStaggeredGridLayoutManager staggeredLayoutManager;
    /**
     * Current header; addHead skips the rebuild only when this is non-null and the cached relation
     * info equals the incoming one.
     */
    TalkGroupHeader header;

    @Override
    public int getLayoutId() {
        return R.layout.wdb_talk_fragment_talk_group;
    }

    @Override
    public void initUI() {
        // The view model and its observers are set up before the views are looked up and wired.
        initViewModel();
        initViews();
    }

    @Override
    public void initData() {
    }

    private void initViews() {
        createGroupContainer = getView().findViewById(R.id.container_create_group);
        loadingLayout = getView().findViewById(R.id.loading_layout);
        titleBar = getView().findViewById(R.id.group_title);
        recyclerView = getView().findViewById(R.id.group_List);
        contentLayout = getView().findViewById(R.id.contentLayout);
        adapter = new TalkGroupAdapter();
        // BOTH enables pull-down refresh and pull-up load-more, which arrive in
        // onPullDownToRefresh and onPullUpToRefresh.
        recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
        recyclerView.setAdapter(adapter);
        recyclerView.removeDefaultItemDecoration();
        recyclerView.openPreLoading();
        recyclerView.setOnRefreshListener(this);
        // Visible-range callbacks are forwarded to reportExposure, which turns the first visible
        // index and the visible count into per-item exposure events.
        recyclerView.setTriggerRecycleToReportListener(new ExposureReportListener() {
            @Override
            public void triggerReport(int firstVisibleItem, int visibleItemCount) {
                reportExposure(firstVisibleItem, visibleItemCount);
            }
        }, 500);
        recyclerView.getOnScrollListener().closeExpouseFilter();

        // The default decoration was removed above, so gaps between the two columns come only from
        // the spacing decoration added next.
        staggeredLayoutManager = new WDStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredLayoutManager);
        recyclerView.addItemDecoration(new StaggeredGridSpacingDecoration(getContext()));
        // Uses the overload with 5 and sets preLoading; later calls do nothing until
        // stopPreLoading clears the flag.
        startPreLoading();
        createGroupContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // spaceId is read from the view model at click time, and the dialog is only shown
                // while the fragment still has an activity.
                CreateGroupDialog dialog = new CreateGroupDialog(viewModel.spaceId);
                if (getActivity() != null) {
                    dialog.show(getActivity().getSupportFragmentManager(), "CreateGroupDialog");
                }
                WDUT.trackClickEvent("createGroup", new HashMap<String, String>(1));
            }
        });
        LogUtil.getLogger().d("onScrolled-color=" + Color.parseColor("#ffffff") + "****" + Color.parseColor("#f8f8f8"));
        final GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                LogUtil.getLogger().d("onScrolled- head onScroll==" + distanceY);
                // Position 0 is treated as the header. Once it has scrolled off and been recycled,
                // this returns null and the colors stay as they were.
                View headerView = recyclerView.getContentView().getLayoutManager().findViewByPosition(0);
                if (headerView == null) {
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }
                // vh is 90% of the header height, and percent = (top + vh) / vh. For a 200px
                // header, vh = 180. At top 0, percent is 1 and alpha is 0. At top -90, percent is
                // 0.5 and alpha is 0.5. At top -170, percent is about 0.056, which snaps to 0, so
                // alpha is 1.
                int vh = Float.valueOf(headerView.getHeight() * 0.9f).intValue();
                int top = headerView.getTop();
                LogUtil.getLogger().d("onScrolled-top=" + top + "    totalHeight=" + vh);
                float percent = (top + vh) * 1.0f / vh;
                // Snapping near both ends makes the bar fully clear while the header is almost
                // fully shown, and fully opaque once it is nearly gone.
                if (percent >= 0.9) {
                    percent = 1;
                } else if (percent < 0.1) {
                    percent = 0;
                }
                float alpha = 1f - percent;
                //头部滚出越多，标题栏的白色背景越不透明
                int color = TalkUtils.getColorWithAlpha(-1, alpha);
                LogUtil.getLogger().d("onScrolled-percent=" + percent + "   alpha=" + alpha + "   color=" + color);
                titleBar.setBackgroundColor(color);
                setStatusBarColor(color);
                // Saved so bindTitleBar can restore the same scroll-derived color when the header
                // is rebuilt.
                viewModel.tgColor = color;
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        };
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getContext(), simpleOnGestureListener);
        recyclerView.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector only watches events. Returning false leaves them to the list's own
                // scrolling and touch handling.
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object tag) {
                // The error screen's retry reuses the pull-down path, reloading the first page and
                // the relation info.
                onPullDownToRefresh();
            }
        });

        //标题栏顶部留出状态栏高度
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        // The height becomes 50dp plus the status bar height, and the top padding pushes the title
        // content below the status bar. This only happens when the layout params are LinearLayout
        // ones; other types are left untouched.
        if (titleBar.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) titleBar.getLayoutParams()).height = AppUtil.DensityUtil.dip2px(getContext(), 50) + statusBarHeight;
            titleBar.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    private void addHeadByConversation(OpenConversation openConversation) {
        LogUtil.getLogger().d("TalkGroupFragment addHead openConversation");
        // Builds a fresh RelationInfoRes from the conversation's space info, when present, and its
        // extend info, then hands it to addHead; a null conversation is ignored.
        if (openConversation == null) {
            return;
        }
        RelationInfoRes relationInfoRes = new RelationInfoRes();
        if (openConversation.spaceInfoVo != null) {
            relationInfoRes.groupCount = openConversation.spaceInfoVo.groupCount;
            relationInfoRes.spaceId = openConversation.spaceInfoVo.spaceId;
            relationInfoRes.spaceName = openConversation.spaceInfoVo.spaceName;
        }
        relationInfoRes.spaceExtendVo = openConversation.spaceExtendVo;
        addHead(relationInfoRes);
    }

    /**
     * 添加头部
     */
    private void addHead(RelationInfoRes relationInfoRes) {
        LogUtil.getLogger().d("TalkGroupFragment addHead relationInfoRes");
        if (relationInfoRes == null) {
            return;
        }
        // When the view model holds an open conversation, its group count overrides the incoming
        // one. isShow is set from whether the logged-in user's id equals the space's userId;
        // without a user id it keeps its incoming value.
        if (viewModel.openConversation != null && viewModel.openConversation.spaceInfoVo != null) {
            relationInfoRes.groupCount = viewModel.openConversation.spaceInfoVo.groupCount;
            if (WdLogin.getInstance().getUserInfo() != null && WdLogin.getInstance().getUserInfo().info != null && !TextUtils.isEmpty(WdLogin.getInstance().getUserInfo().info.userId)) {
                relationInfoRes.isShow = (WdLogin.getInstance().getUserInfo().info.userId).equals(viewModel.openConversation.spaceInfoVo.userId);
            }
        }
        // The cache is keyed per spaceId. If the stored JSON parses to an object that equals the
        // new info and a header already exists, the views are left as they are.
        String cache = FileUtil.loadString(getContext(), "SP_GROUP_RELATION_INFO_" + relationInfoRes.spaceId);
        if (!TextUtils.isEmpty(cache)) {
            RelationInfoRes cacheData = JSON.parseObject(cache, RelationInfoRes.class);
            if (cacheData.equals(relationInfoRes) && header != null) {
                return;
            }
        }

        // The old header and footer are removed first, so repeated updates replace them instead of
        // stacking extra views.
        recyclerView.removeAllHeadView();
        recyclerView.removeAllFooterView();
        header = new TalkGroupHeader(getContext());
        header.setData(relationInfoRes);
        recyclerView.addHeaderView(header);
        titleBar.setTitle(relationInfoRes.spaceName);
        View footView = LayoutInflater.from(getContext()).inflate(R.layout.wdb_talk_talk_group_foot, null);
        recyclerView.addFooterView(footView);
        bindTitleBar(relationInfoRes);
        // Saved only after a rebuild, so the next identical update for this space is skipped by
        // the check above.
        FileUtil.saveString(getContext(), "SP_GROUP_RELATION_INFO_" + relationInfoRes.spaceId, JSON.toJSONString(relationInfoRes));
    }

    private void bindTitleBar(final RelationInfoRes relationInfoRes) {
        if (relationInfoRes == null) {
            return;
        }
        final String spaceName = relationInfoRes.spaceName;
        int groupCount = relationInfoRes.groupCount;
        float alpha = titleBar.getCommonTitle().getAlpha();
        titleBar.getCommonTitle().setEllipsize(TextUtils.TruncateAt.END);
        titleBar.setTitle(spaceName);
        //标题栏样式、背景
        FontUtils.changeViewFont(titleBar.getCommonTitle(), Typeface.BOLD);
        // Back does not close the screen here. It posts a ChangeGroup with action 0 on
        // EVENT_MENU_ACTION for whatever listens to that event.
        titleBar.setOnBackClickListener(new CommonTitlebar.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                ChangeGroup changeGroup = new ChangeGroup();
                changeGroup.action = 0;
                WDMessager.getInstance().post("EVENT_MENU_ACTION", changeGroup);
            }
        });

        // The right area is cleared first so rebinding never duplicates the icon. The settings
        // icon appears only when the config value is non-empty and isShow is true. Tapping it
        // opens that URI with spaceId added as a query parameter.
        final String placeConfig = ConfigCenter.getInstance().getConfigSync(AppUtil.getAppContext(), "talkGroupPlaceSetting", String.class);
        titleBar.getRightLayout().removeAllViews();
        if(!TextUtils.isEmpty(placeConfig)&&relationInfoRes.isShow){
            titleBar.addImageWidget(CommonTitlebar.Position.Right, R.drawable.wdb_talk_ic_group_setting, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri.Builder builder = Uri.parse(placeConfig).buildUpon();
                    builder.appendQueryParameter("spaceId", relationInfoRes.spaceId);
                    Uri uri = builder.build();
                    Nav.from(getContext()).toUri(uri);
                    WDUT.trackClickEvent("set");
                }
            });
        }
        // A transparent base, then the stored tgColor, keeps the fade level set by scrolling after
        // a rebind.
        titleBar.setTitleBarBg(getResources().getColor(R.color.wdb_talk_transparent));
        titleBar.setBackgroundColor(viewModel.tgColor);

        // Returning true consumes every touch on the title bar, so those touches are not passed on
        // to views behind it.
        titleBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void initViewModel() {
        // LiveData observers bound to this fragment are delivered only while it is at least
        // started. onDestroy also removes them explicitly.
        viewModel = new ViewModelProvider(getActivity()).get(ConversationViewModel.class);
        viewModel.getTalkGroupLD().observe(this, talkGroupObserver);
        viewModel.getOpenConversationLD().observe(this, openConversationObserver);
        viewModel.getThemeBitmapLD().observe(this, themeBitmapObserver);
        viewModel.getRelationInfoLD().observe(this, relationInfoObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewModel.getTalkGroupLD().removeObserver(talkGroupObserver);
        viewModel.getThemeBitmapLD().removeObserver(themeBitmapObserver);
        viewModel.getOpenConversationLD().removeObserver(openConversationObserver);
        viewModel.getRelationInfoLD().removeObserver(relationInfoObserver);
    }

    Observer<List<SpaceGroupBean>> talkGroupObserver = new Observer<List<SpaceGroupBean>>() {
        @Override
        public void onChanged(List<SpaceGroupBean> spaceGroupBeans) {
            // Each LiveData update is routed through handleGroups below.
            handleGroups(spaceGroupBeans);
        }

        private void handleGroups(List<SpaceGroupBean> list) {
            // A non-empty list is displayed. An empty or null list goes to showLoadError, which is
            // passed true only when the list is null.
            if (list != null && !list.isEmpty()) {
                showGroups(list);
            } else {
                showLoadError(list == null);
            }
        }
    };

    Observer<Bitmap> themeBitmapObserver = new Observer<Bitmap>() {
        @Override
        public void onChanged(Bitmap bitmap) {
            handleThemeBitmap(bitmap);
        }

        private void handleThemeBitmap(Bitmap bitmap) {

        }
    };

    Observer<RelationInfoRes> relationInfoObserver = new Observer<RelationInfoRes>() {
        @Override
        public void onChanged(RelationInfoRes relationInfoRes) {
            handleRelationInfo(relationInfoRes);
        }

        private void handleRelationInfo(RelationInfoRes relationInfoRes) {
            addHead(relationInfoRes);
        }
    };

    Observer<OpenConversation> openConversationObserver = new Observer<OpenConversation>() {
        @Override
        public void onChanged(OpenConversation openConversation) {
            handleOpenConversation(openConversation);
        }

        private void handleOpenConversation(OpenConversation openConversation) {
            addHeadByConversation(openConversation);
        }
    };

    private void reportExposure(int firstVisibleItem, int visibleItemCount) {
        NullMap<String, String> properties = new NullMap<String, String>();
        // The loop runs while the data size exceeds visibleItemCount, i is at most
        // visibleItemCount, and i is below the size. For example, first 2, count 4 and size 10
        // report items 2, 3 and 4. If the size is 4 or less, nothing is reported.
        for (int i = firstVisibleItem; adapter.getData().size() > visibleItemCount && visibleItemCount >= i && i < adapter.getData().size(); i++) {
            SpaceGroupBean groupBean = adapter.getItem(i);
            if (groupBean != null) {
                // One map is reused for every item and cleared first; any exception from a single
                // report is swallowed so the loop continues.
                properties.clear();
                try {
                    properties.put("groupId", groupBean.groupId);
                    properties.put("groupName", groupBean.groupName);
                    WDUT.trackExposure(properties, WDUT.getCurPage(), "newChatCard");
                } catch (Exception e) {
                }
            }
        }
    }

    private void startPreLoading() {
        if (preLoading) {
            return;
        }
        recyclerView.openPreLoading(5);
        preLoading = true;
    }

    private void stopPreLoading() {
        if (!preLoading) {
            return;
        }
        recyclerView.closePreLoading();
        preLoading = false;
    }

    private void showGroups(List<SpaceGroupBean> list) {
        // The refresh indicator and loading layout are reset even for an empty list, which also
        // turns preloading off.
        recyclerView.onRefreshComplete();
        loadingLayout.showNormal();
        if (list == null || list.isEmpty()) {
            // 没有数据时停止预加载
            stopPreLoading();
            return;
        }
        // Page 1 replaces the data and scrolls to the top, while later pages are appended to the
        // existing items.
        if (viewModel.mSpaceGroupPage == 1) {
            recyclerView.getContentView().scrollToPosition(0);
            adapter.setNewData(list);
        } else {
            adapter.addData(list);
        }
    }

    private void showLoadError(boolean showFull) {
        // The full error screen appears only on the first page. Preloading always stops. For an
        // empty first page the method returns before auto-loading is paused; in every other case,
        // auto-loading is paused.
        if (viewModel.mSpaceGroupPage == 1) {
            loadingLayout.showError();
        }
        recyclerView.onRefreshComplete();
        stopPreLoading();

        if (viewModel.mSpaceGroupPage == 1 && adapter.isEmpty()) {
            return;
        }
        recyclerView.pauseAutoLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.getLogger().d("TalkGroupFragment onResume");
        // Relation info is requested on every resume. Results arriving through
        // relationInfoObserver still pass addHead's cache check, so unchanged info does not
        // rebuild the header.
        viewModel.getRelationInfo();
    }


    @Override
    public void onPullDownToRefresh() {
        // Pull-down reloads the group list and the relation info together, so the header and title
        // bar can update along with the list.
        viewModel.refreshSpaceGroup();
        viewModel.getRelationInfo();
    }

    @Override
    public void onPullUpToRefresh() {
        viewModel.loadMoreSpaceGroup();
    }

    private TextView createTextView(String color, String text, int textSize) {
        // Builds a single-line label, ellipsized at the end and capped at 8 ems. It wraps its
        // width, fills the parent's height, is centered, and has 2dp of bottom padding.
        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
        TextView textView = new TextView(getContext());
        // TextView text setting
        textView.setText(text);
        textView.setTextSize(textSize);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        textView.setMaxEms(8);

        // TextView layout setting
        LinearLayout.LayoutParams textViewLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setPadding(0, 0, 0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 2));
        textView.setLayoutParams(textViewLayoutParam);
        textView.setGravity(Gravity.CENTER);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(Color.parseColor(color));
        return textView;
    }

    /**
     * 设置状态栏颜色
     */
    private void setStatusBarColor(int color) {
        // Runs on every scroll event from the gesture listener, re-initialising the bar each time
        // with dark status-bar text, fitsSystemWindows, and the given color.
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true, 0.2f).statusBarColorInt(color).init();
    }
}
