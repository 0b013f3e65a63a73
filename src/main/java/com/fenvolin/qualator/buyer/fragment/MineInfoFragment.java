/*
 * Drives the personal account screen: it inflates one root view, keeps it for the fragment's
 * lifetime, and wires a scrolling header above a single recommendation tab. Header data comes from
 * network calls in loadMyInfo and loadMyInfoBanner and goes into applyMyInfo. applyMyInfo also
 * saves the response locally, so loadCachedHeadData can redraw the header for the same user at
 * start or when a request fails. Login changes arrive as platform broadcasts, as the message route
 * "update_user_info" and through changeLoginStatusNotify, and each path leads to refreshUserView.
 * onViewCreated must run before the listeners and lifecycle callbacks, because they use the views
 * it looks up.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.GuessYouLike.RecommendItemModel;
import com.fenvolin.qualator.buyer.model.ShadeWordBean;
import com.fenvolin.qualator.buyer.model.user.MyInfoBanner;
import com.fenvolin.qualator.buyer.model.user.MyInfoResponse;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.util.UserInfoUtil;
import com.fenvolin.qualator.buyer.util.WeakUiHandler;
import com.fenvolin.qualator.buyer.view.BreakTextView;
import com.fenvolin.qualator.buyer.view.MineGuessTipView;
import com.fenvolin.qualator.buyer.view.feed.MineInfoHeader;
import com.fenvolin.qualator.buyer.vap.ClassifyService;
import com.fenvolin.qualator.buyer.widget.PagerSlidingTabStrip;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.ScrollableLayout;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.tool.WDBVersionUtil;
import com.jalnelix.android.wdb.business.ui.helper.WDImmersiveHelper;
import com.jalnelix.android.wdb.business.ui.origin.ForbidSlideViewPager;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.constants.LoginConstants;
import com.jalnelix.login.model.response.LoginResponse;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 我的 主页面
 */
public class MineInfoFragment extends UTFragment implements View.OnClickListener{

    /**
     * Both message codes are handled the same way by MineInfoHandler: the user view is refreshed
     * and the tab pager is rebuilt.
     */
    private static final int MSG_LOGOUT = 0;
    private static final int MSG_LOGIN = 1;

    /**
     * Avatar URI that refreshUserView shows when no user is logged in.
     */
    private static final String DEFAULT_AVATAR_URI = "res:///2131231252";

    private View rootView;
    private View pagerStripLayout;
    private View toolbar;
    private WdImageView avatar;
    /**
     * Both receivers are created with the fragment, registered on each onViewCreated and
     * unregistered in onDestroyView.
     */
    MineInfoFragment.LoginStatusReceiver logoutReceiver = new MineInfoFragment.LoginStatusReceiver();
    MineInfoFragment.AccountChangeReceiver accountChangeReceiver = new MineInfoFragment.AccountChangeReceiver();

    private BreakTextView titleView;
    private View avatarLayout;
    private TextView unupdateMention;
    private MineInfoHeader header;
    private PagerSlidingTabStrip pagerStrip;
    private ForbidSlideViewPager viewPager;
    private MineGuessTipView guessTipView;
    private ScrollableLayout scrollableLayout;
    /**
     * Reset to 0 in onResume whenever no user is logged in.
     */
    int loginState = 0;
    /**
     * Display height in pixels; scrolling past half of it hides the guess tip.
     */
    private int screenHeight;
    /**
     * Keyword that setSearchKeyword could not apply yet; onResume hands it to the header and then
     * clears it.
     */
    private String pendingKeyword;
    private TextView searchWordView;
    /**
     * Index of the selected tab, restored when setupViewPager rebuilds the pager.
     */
    private int currentPage = 0;
    /**
     * False from the list's onLoadingStarted until onDataRefreshed; refreshUserView reads it to
     * restore the pager's visibility for a logged-in user.
     */
    boolean hasList = true;

    /**
     * handleMessage drops messages once the held fragment is gone or no longer added, so queued
     * login messages cannot touch a detached screen.
     */
    private MineInfoHandler handler = new MineInfoHandler(this);


    /**
     * Registering at construction lets the "update_user_info" route reach the fragment before any
     * view exists; onUpdateUserInfoEvent guards that case with its rootView check.
     */
    public MineInfoFragment() {
        WDMessager.getInstance().register(this);
    }

    @RequiresApi(api = 23)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the kept rootView preserves the whole view tree across view destruction and
        // recreation; onDestroyView detaches it from its old parent so it can be returned here
        // again. Inflating with a null parent means the container's layout params are not applied.
        return this.rootView != null?this.rootView:inflater.inflate(R.layout.wdb_mine_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // View lookups, listeners and pager setup happen only the first time; everything after
        // this block runs on every view creation.
        if(this.rootView == null) {
            this.rootView = view;
            this.toolbar =  this.rootView.findViewById(R.id.toolbar);
            this.titleView = (BreakTextView)this.rootView.findViewById(R.id.title);
            this.avatar = (WdImageView)this.rootView.findViewById(R.id.user_avatar_mine);
            this.avatarLayout = this.rootView.findViewById(R.id.user_avatar_layout_mine);
            pagerStripLayout = this.rootView.findViewById(R.id.pager_strip_layout);
            this.header = (MineInfoHeader) this.rootView.findViewById(R.id.header);
            pagerStrip = (PagerSlidingTabStrip) this.rootView.findViewById(R.id.pagerStrip);
            this.viewPager = (ForbidSlideViewPager) this.rootView.findViewById(R.id.viewpager);
            this.guessTipView = (MineGuessTipView)this.rootView.findViewById(R.id.mine_guess_tip_view);
            this.searchWordView = (TextView)this.rootView.findViewById(R.id.seach_word_fragment);

            screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight(); // 屏幕高度
            scrollableLayout = (ScrollableLayout) this.rootView.findViewById(R.id.scrollableLayout);
            // When isAfterL is true, the status bar height is added to the 41dp toolbar offset;
            // for example, at density 3.0, 41dp is about 123px, plus the status bar height.
            if (WDBVersionUtil.isAfterL()){
                scrollableLayout.setSubtractionY(AppUtil.DensityUtil.dip2px(getActivity(),41.0F) + WDBStatusBarUtils.getStatusBarHeight(getActivity()));
            }else {
                scrollableLayout.setSubtractionY(AppUtil.DensityUtil.dip2px(getActivity(),41.0F));
            }
            scrollableLayout.setOnScrollListener(new ScrollableLayout.ScrollListener() {
                @Override
                public void onScroll(int scrollY, int maxY) {

                    // For example, on a 1920px-high display the tip fades out once scrollY reaches
                    // 960.
                    if (scrollY >= screenHeight / 2) {
                        hideGuessTip();
                    }

                    // The toolbar fades in past 180px as scrollY/400 + 0.1, capped at 1. At 200
                    // the alpha is 0.6, and it reaches 1 from 360 onward. At 180 or below the
                    // toolbar is hidden with alpha 0.
                    if (scrollY > 180) {
                        float toolbarAlpha = (float) (Math.abs(scrollY / 400f) + 0.1f);
                        toolbar.setAlpha(toolbarAlpha > 1 ? 1 : toolbarAlpha);
                        toolbar.setVisibility(View.VISIBLE);
                    } else {
                        toolbar.setAlpha(0);
                        toolbar.setVisibility(View.GONE);
                    }
                    if (scrollY <= 20) {
                        toolbar.setAlpha(0);
                        toolbar.setVisibility(View.GONE);
                    }

                    // Because alpha at scrollY 181 is already about 0.55, the status bar turns
                    // light as soon as the toolbar appears for a logged-in user.
                    updateStatusBarTheme();
                }
            });
            // The label sits inside the toolbar; onStart sets its visibility from the stored
            // "update_mention" flag.
            this.unupdateMention = (TextView) toolbar.findViewById(R.id.unupdate_mention);
            this.rootView.findViewById(R.id.setting).setOnClickListener(this);
            this.rootView.findViewById(R.id.user_avatar_layout_mine).setOnClickListener(this);
            this.rootView.findViewById(R.id.user_avatar_mine).setOnClickListener(this);
            rootView.findViewById(R.id.seach_view_fragment).setOnClickListener(this);
            titleView.setOnClickListener(this);
            avatarLayout.setOnClickListener(this);
            setupViewPager();
            WDImmersiveHelper.installToolbar(toolbar);
        }
        // Clearing the remembered mode forces updateStatusBarTheme to apply a mode again, even if
        // it matches the one computed last time.
        resetStatusBarMode();
        updateStatusBarTheme();
        refreshUserView();
        registerLoginReceiver();
        registerAccountReceiver();
        // The updateUserInfo callback is not assumed to run on the main thread, so the header
        // refresh is posted to the main looper.
        if(AuthorityManager.isLogin(getContext())){
            AuthorityManager.updateUserInfo(new AuthorityManager.Callback() {
                @Override
                public void onExamine(boolean b) {
                    Log.e("zxy","e:"+b);
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            header.updateUserInfo(getActivity());
                        }
                    });
                }
            });
        }
        // Draws the cached header at once, before loadMyInfo's network response arrives in
        // onResume.
        loadCachedHeadData();
        // 注册消息监听
        WDMessager.getInstance().register(this);

    }

    /**
     * Reads the JSON that applyMyInfo saved and applies it only when its userID equals the
     * logged-in user's id, so one account never sees another's header. An empty cache, a failed
     * parse or no logged-in user leaves the header untouched. loadMyInfo also calls this as its
     * failure fallback.
     */
    public void loadCachedHeadData() {
        String cached = FileUtil.loadString(this.getContext(),HEAD_DATA_KEY);
        if(!TextUtils.isEmpty(cached)) {
            MyInfoResponse response = FastJsonUtil.fromJson(cached, MyInfoResponse.class);
            // Applying the cached response goes through applyMyInfo, which stamps it and writes it
            // back under the same key.
            if(response != null && WdLogin.getInstance().getUserInfo() != null && TextUtils.equals(response.userID, WdLogin.getInstance().getUserInfo().userId)) {
                this.applyMyInfo(response);
            }
        }
    }

    /**
     * Builds the pager with one GuessYouLikeFragment tab titled "猜你喜欢". reloadFragments calls it
     * again after login or logout, and each call creates a new adapter and a new list fragment.
     */
    private void setupViewPager(){
        List<String> titles = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        final FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager());

        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The cast relies on every page being a GuessYouLikeFragment; ScrollableLayout
                // uses the current container to coordinate scrolling between the header and the
                // inner list.
                scrollableLayout.getHelper().setCurrentScrollableContainer((GuessYouLikeFragment) adapter.getFragments().get(position));
                currentPage = position;
                pagerStrip.setCurrentPosition(position);
                pagerStrip.updateTabState(1,0,position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        GuessYouLikeFragment fragment = new GuessYouLikeFragment();
        fragment.setListener(new GuessYouLikeFragment.ListDataListener() {
            @Override
            public void onLoadingStarted() {
                // While the list is loading, the pager is hidden, the layout is told there is no
                // list, and it scrolls to the top so only the header shows.
                viewPager.setVisibility(View.GONE);
                hasList = false;
                scrollableLayout.setHasList(false);
                scrollableLayout.scrollTo(0,0);

            }

            @Override
            public void onDataRefreshed() {
                viewPager.setVisibility(View.VISIBLE);
                hasList = true;
                scrollableLayout.setHasList(true);
            }

            @Override
            public void onFirstItemLoaded(RecommendItemModel model) {
                // The tip previews the first recommended item. Tapping it scrolls by the header's
                // measured height, which brings the list to the top, then records a click event
                // and fades the tip.
                guessTipView.setData(model);
                guessTipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        scrollableLayout.scrollTo(0, header.getMeasuredHeight());
                        WDUT.commitClickEvent("tip_guesslike_click");
                        hideGuessTip();
                    }
                });
            }
        });
        Bundle bundle = new Bundle();
        // Passes page_type 0 to the list fragment through its arguments.
        bundle.putInt("page_type", 0);
        fragment.setArguments(bundle);

        fragments.add(fragment);
        titles.add("猜你喜欢");

        adapter.setFragments(fragments);
        adapter.setTitles(titles);
        adapter.refreshTabs();
        viewPager.setAdapter(adapter);
        pagerStrip.setViewPager(viewPager);
        pagerStrip.setOnPageChangeListener(listener);
        // Restores the saved page; with a single tab this is always 0.
        viewPager.setCurrentItem(currentPage);
        pagerStrip.updateTabState(1,0,currentPage);

        // Set explicitly because the page-change listener is not called for the page that is
        // current at setup time.
        scrollableLayout.getHelper().setCurrentScrollableContainer((GuessYouLikeFragment) adapter.getFragments().get(0));

    }

    /**
     * Fades the tip to alpha 0 over 500ms and then sets it to GONE; when the tip is not visible,
     * nothing happens.
     */
    private void hideGuessTip() {
        if(guessTipView.getVisibility()==View.VISIBLE) {
            guessTipView.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    guessTipView.setVisibility(View.GONE);
                }
            }).start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The stored flag defaults to false, so the label stays hidden until the flag has been
        // saved as true.
        boolean hint = FileUtil.loadBoolean(getActivity(), "update_mention", false);
        this.unupdateMention.setVisibility(hint ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        hideGuessTip();
        // Applies a keyword that setSearchKeyword deferred while the fragment was not visible.
        if (!TextUtils.isEmpty(pendingKeyword)) {
            header.handleTabCode(pendingKeyword);
            pendingKeyword = null;
        }
        if (!WdLogin.getInstance().isLogin()) {
            this.loginState = 0;
        }
        updateStatusBarTheme();
        this.header.updateLoginState();
        this.refreshMyInfo();
        if (WdLogin.getInstance().isLogin()) {
            // Here a logged-in user is taken to have non-null info; stripNewlines keeps the
            // nickname on one line.
            titleView.setText(stripNewlines(WdLogin.getInstance().getUserInfo().info.nickName));
            avatar.showImgWithUri(WdLogin.getInstance().getUserInfo().info.headImgUrl);
        }
        if(header != null) {
            header.resetPendingState();
        }
        // initParam reads page parameters from the host activity's intent; any exception is
        // printed and ignored so the rest of onResume still runs.
        try {
            super.initParam(getActivity().getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Page properties are sent even when mParams is null or empty, in which case the map is
        // empty.
        Map<String, String> param = new NullMap<>();
        if (mParams!=null && !mParams.isEmpty()) {
            param.putAll(mParams);
        }
        WDUT.updatePageProperties(param);
    }
    /**
     * Cache key shared by applyMyInfo, which writes it, and loadCachedHeadData, which reads it.
     */
    private static final String HEAD_DATA_KEY = "mine_info_head_data";

    /**
     * The banner request itself checks login. When no user is logged in, every header counter is
     * zeroed instead; collect entries 0, 1 and 2 are the same slots that applyMyInfo fills with
     * collected items, footprints and collected shops.
     */
    private void refreshMyInfo() {
        this.loadMyInfoBanner();
        if(AuthorityManager.isLogin(this.getContext())) {
            this.loadMyInfo();
        } else {
            this.header.hideExperienceCount();
            this.header.clearOrderNumber();
            this.header.updateOrderCounts();
            this.header.updateCouponCount(false);
            this.header.updateCartCount(0);
            this.header.updateBackUserWriteCount(0, 0);
            this.header.updateBackUserNewWriteCount(0, 0);
            this.header.updateCollectEntries(0, 0, 0, (String)null);
            this.header.updateCollectEntries(1, 0, 0, (String)null);
            this.header.updateCollectEntries(2, 0, 0, (String)null);
            this.header.updateOldGuideCount(0, 0);
        }

    }

    private void loadMyInfoBanner() {
        if(WdLogin.getInstance().isLogin()) {
            // ThorLifecycleCallback is bound to this fragment; on failure the banner is cleared by
            // passing null.
            ClassifyService.getInstance().getMyInfoBanner(new ThorLifecycleCallback<MyInfoBanner>(this) {
                public void onSuccessWithLifecycle(@NonNull ThorStatus status, @Nullable MyInfoBanner banner) {
                    this.onBannerLoaded(status, banner);
                }

                public void onBannerLoaded(@NonNull ThorStatus status, @Nullable MyInfoBanner banner) {
                    MineInfoFragment.this.header.updateBanner(banner);
                }

                public void onFailureWithLifecycle(@NonNull ThorException e) {
                    MineInfoFragment.this.header.updateBanner((MyInfoBanner)null);
                }
            });
        }

    }

    /**
     * Sends two separate requests: account info, whose failure falls back to the cached header,
     * and the shade word, whose failure passes null to the header and leaves the search hint as it
     * was.
     */
    public void loadMyInfo() {
        ClassifyService.getInstance().getMyInfo(new ThorLifecycleCallback<MyInfoResponse>(this) {
            public void onSuccessWithLifecycle(@NonNull ThorStatus status, @Nullable MyInfoResponse response) {
                this.onMyInfoLoaded(status, response);
            }

            public void onMyInfoLoaded(@NonNull ThorStatus status, @Nullable MyInfoResponse response) {
                MineInfoFragment.this.applyMyInfo(response);
            }

            public void onFailureWithLifecycle(@NonNull ThorException e) {
                MineInfoFragment.this.loadCachedHeadData();
            }
        });
        ClassifyService.getInstance().shadeWord(new ThorCallback<ShadeWordBean>() {
            @Override
            public void onSuccess(@NonNull ThorStatus status, @Nullable ShadeWordBean bean) {
                this.onShadeWordLoaded(status, bean);
            }

            public void onShadeWordLoaded(@NonNull ThorStatus status, @Nullable ShadeWordBean bean) {

                MineInfoFragment.this.header.setShadeWord(bean);
                showShadeWord(bean);
            }

            @Override
            public void onFailure(@NonNull ThorException e) {
                MineInfoFragment.this.header.setShadeWord(null);
            }
        });
    }
    /**
     * A null bean or empty shadeWords falls back to the default search hint "寻找商品、店铺".
     */
    public void showShadeWord(ShadeWordBean shadeWord) {
        if (shadeWord == null || TextUtils.isEmpty(shadeWord.shadeWords)) {
            searchWordView.setHint("寻找商品、店铺");
        } else {
            searchWordView.setHint(shadeWord.shadeWords);
        }
    }

    /**
     * A null response is ignored. The response is stamped with the current userId before it is
     * cached, which is what lets loadCachedHeadData match it later. With no user info, the header
     * is still updated but nothing is cached.
     */
    private void applyMyInfo(MyInfoResponse response) {
        if(response != null) {
            if(WdLogin.getInstance().getUserInfo() != null) {
                response.userID = WdLogin.getInstance().getUserInfo().userId;
                FileUtil.saveString(this.getActivity(),HEAD_DATA_KEY ,FastJsonUtil.toJson(response));
            }

            this.header.setOrderNumberInfo(response);
            this.header.updateOrderCounts();
            this.header.updateCouponCount(true);
            this.header.updateBackUserWriteCount(response.familiarShopCount, response.unsaidFamiliarShopCount);
            this.header.updateBackUserNewWriteCount(response.familiarShopCount, response.unsaidFamiliarShopCount);

            this.header.updateOldGuideCount(response.oldBeltNewAddCount,response.oldBeltNewTotal);
            if(response.collectItemInfo != null) {
                // Entry 0 takes the collected-item count, the price count and the preview image; a
                // missing collectItemInfo zeroes it.
                this.header.updateCollectEntries(0, response.collectItemInfo.collectItemCount, response.collectItemInfo.collectPriceCount, response.collectItemInfo.collectItemImage);
            } else {
                this.header.updateCollectEntries(0, 0, 0, (String)null);
            }

            this.header.updateCollectEntries(1, response.footItemCount, response.footprintCount, response.footItemImage);
            if(response.collectShopInfo != null) {
                // The shop entry has no second count, so 0 is passed for it.
                this.header.updateCollectEntries(2, response.collectShopInfo.collectShopCount, 0, response.collectShopInfo.collectShopImage);
            } else {
                this.header.updateCollectEntries(2, 0, 0, (String)null);
            }
            this.header.setMemberInfo(response);
            this.header.setSocialCounts(response.familiarSayingNum, response.experienceNum, response.collectGroupNum);
            this.header.updateLoginState();
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the kept root view from its old container so onCreateView can return it to a
        // new parent; Android rejects adding a view that still has a parent.
        if(this.rootView != null && this.rootView.getParent() != null) {
            ((ViewGroup)this.rootView.getParent()).removeView(this.rootView);
        }
        // These unregistrations pair with the registrations made on each onViewCreated.
        this.unregisterLoginReceiver();
        getActivity().unregisterReceiver(accountChangeReceiver);

        WDMessager.getInstance().unregister(this);

        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // The avatar, its layout and the title all open the profile.
        switch(v.getId()) {
            case R.id.seach_view_fragment: //搜索
                header.goSearch(1);
                break;
            case R.id.setting:
                WDUT.commitClickEvent("me_set");
                this.header.openSetting(getActivity());
                break;
            case R.id.user_avatar_mine:
            case R.id.title:
            case R.id.user_avatar_layout_mine:
                this.header.openProfile();
                break;
            default:
                break;
        }

    }

    /**
     * One receiver handles both logout and login-or-register; LoginStatusReceiver tells them apart
     * by action.
     */
    private void registerLoginReceiver() {
        IntentFilter logoutFilter = new IntentFilter();
        logoutFilter.addAction(LoginConstants.ACTION_LOGOUT);
        logoutFilter.addAction(LoginConstants.ACTION_LOGIN_OR_REGISTER);
        getActivity().registerReceiver(this.logoutReceiver,logoutFilter);
    }
    private void registerAccountReceiver(){
        IntentFilter accountChange = new IntentFilter();
        // AccountChangeReceiver checks this same action string again before acting.
        accountChange.addAction("com.android.action.change_account.success");
        accountChange.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(this.accountChangeReceiver,accountChange);
    }

    private void unregisterLoginReceiver() {
       getActivity().unregisterReceiver(this.logoutReceiver);
    }

    /**
     * A non-empty keyword is applied at once only while the fragment is visible. Otherwise the
     * keyword is stored for onResume, even when it is null or empty, so a null call also drops any
     * pending keyword.
     */
    public void setSearchKeyword(String keyword) {
        if(!TextUtils.isEmpty(keyword) && isVisible()) {
            header.handleTabCode(keyword);
            pendingKeyword = null;
        } else {
            pendingKeyword = keyword;
        }

    }

    /**
     * For a logged-in user, pager visibility is restored from hasList and the nickname and avatar
     * come from WdLogin. When logged out, the pager is left as it is and the default nickname and
     * avatar are shown. The header menu and user info are refreshed in both cases.
     */
    public void refreshUserView() {
        if(AuthorityManager.isLogin(getContext())) {

            if(hasList){
                viewPager.setVisibility(View.VISIBLE);
                scrollableLayout.setHasList(true);
            } else {
                viewPager.setVisibility(View.GONE);
                scrollableLayout.setHasList(false);
                scrollableLayout.scrollTo(0,0);
            }

            header.refreshMenu(this.getContext());
            this.titleView.setText(stripNewlines(WdLogin.getInstance().getUserInfo().info.nickName));
            this.avatar.showImgWithUri(WdLogin.getInstance().getUserInfo().info.headImgUrl);
            header.updateUserInfo(this.getContext());
        } else {
            header.refreshMenu(this.getContext());
            this.titleView.setText(stripNewlines(UserInfoUtil.getNickName(null)));
            this.avatar.showImgWithUri(DEFAULT_AVATAR_URI);
            header.updateUserInfo(this.getContext());
        }
    }


    /**
     * After the pager is rebuilt, the layout scrolls to the top so the header shows above the new
     * list.
     */
    private void reloadFragments(){
        setupViewPager();
        scrollableLayout.scrollTo(0,0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 returning RESULT_OK refreshes the user view; any other result is
        // ignored.
        if(requestCode==1){
            if(resultCode==Activity.RESULT_OK){
                refreshUserView();
            }
        }
    }

    @WDSubscribe(route = "update_user_info")
    public void onUpdateUserInfoEvent(WDMessage event) {
        // 更新user信息
        if(this.rootView != null) {
            refreshUserView();
        }
    }

    private static class MineInfoHandler extends WeakUiHandler<MineInfoFragment> {

        public MineInfoHandler(MineInfoFragment clazz) {
            super(clazz);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once the fragment is gone or detached.
            if(getClassInstance() == null) return;
            if(!getClassInstance().isAdded()) return;
            switch (msg.what) {
                case MSG_LOGOUT:
                    getClassInstance().refreshUserView();
                    getClassInstance().reloadFragments();
                    break;
                case MSG_LOGIN:
                    getClassInstance().refreshUserView();
                    getClassInstance().reloadFragments();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status){
        super.changeLoginStatusNotify(status);
        // The pager rebuild is queued on the handler instead of running inside the notification.
        // Logout also hides the guess tip, and login lets the header carry out any navigation that
        // was waiting for login.
        if (status == LoginStatusNotificationCenter.STATUS.LOGOUT_STATUS) {
            handler.sendEmptyMessage(MSG_LOGOUT);
            hideGuessTip();
        } else if(status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS){
            handler.sendEmptyMessage(MSG_LOGIN);
            header.handlePendingNavigation();
        }
    }

    @Override
    public String spm() {
        // Page identifier returned to the base class.
        return "me";
    }

    private class LoginStatusReceiver extends BroadcastReceiver {

        LoginStatusReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // On logout the examined flag is synced, LOGOUT_STATUS is posted to the notification
            // center, and then the view and header data are refreshed. The login branch does the
            // same but posts no notification. The action is assumed to be non-null.
            if(intent.getAction().equals(LoginConstants.ACTION_LOGOUT)) {
                syncExaminedFlag();
                LoginStatusNotificationCenter.getInstance().notify(LoginStatusNotificationCenter.STATUS.LOGOUT_STATUS);
                MineInfoFragment.this.refreshUserView();
                MineInfoFragment.this.refreshMyInfo();
            }else if(intent.getAction().equals(LoginConstants.ACTION_LOGIN_OR_REGISTER)){
                syncExaminedFlag();
                MineInfoFragment.this.refreshUserView();
                MineInfoFragment.this.refreshMyInfo();
            }
        }
    }
    private class AccountChangeReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // An account change refreshes only the header menu, not the nickname, avatar or
            // counts.
            if(TextUtils.equals("com.android.action.change_account.success", intent.getAction())) {
                header.refreshMenu(getContext());
            }
        }
    }

    /**
     * Stores the "examined" flag as false when there is no user, when the key is absent or when
     * reading it throws. When infoMap is null or empty, nothing is written and the earlier value
     * stays. Boolean.parseBoolean gives true only for "true" in any letter case, so "1" or "yes"
     * count as false.
     */
    private void syncExaminedFlag() {
        LoginResponse userInfo = WdLogin.getInstance().getUserInfo();
        if(userInfo == null) {
            FileUtil.saveBoolean(Globals.getApplication(), "examined", false);
            return;
        }
        if(userInfo.infoMap != null && !userInfo.infoMap.isEmpty()) {
            if(userInfo.infoMap.containsKey("examined")) {
                try {
                    boolean examined = Boolean.parseBoolean(userInfo.infoMap.get("examined"));
                    FileUtil.saveBoolean(Globals.getApplication(), "examined", examined);
                    // When not examined, the stored login response takes the current nickname, and
                    // the nickname is pushed to WdLogin. A null nickname becomes an empty
                    // string.
                    if(!examined) {
                        String nickName = userInfo.info.nickName != null ? userInfo.info.nickName : "";
                        AuthorityManager.FenvolinUserInfo info = AuthorityManager.getFenvolinUserInfo(Globals.getApplication());
                        // When no stored login response exists, only the WdLogin user name is
                        // updated.
                        LoginResponse originUserInfo = info != null ? info.loginResponse : null;
                        if(null != originUserInfo) {
                            originUserInfo.info.nickName = nickName;
                            WdLogin.getInstance().saveUserInfo(originUserInfo);
                        }
                        WdLogin.getInstance().updateUserName(nickName);
                    }


                    Log.e("zxy","ee:"+examined);
                    FileUtil.saveBoolean(Globals.getApplication(), "examined", examined);
                } catch (Exception e) {
                    FileUtil.saveBoolean(Globals.getApplication(), "examined", false);
                }
            } else {
                FileUtil.saveBoolean(Globals.getApplication(), "examined", false);
            }

        }
    }
    /**
     * statusBarMode holds the last applied mode; -1 means none has been applied since the last
     * reset.
     */
    private static final int DARK_MODE = 2;
    private static final int LIGHT_MODE = 1;
    private int statusBarMode = -1;

    private void resetStatusBarMode() {
        statusBarMode = -1;
    }

    /**
     * Light mode is used when no user is logged in or the toolbar alpha is at least 0.5; otherwise
     * dark mode is used. The status bar utilities are called only when the mode changes. For
     * example, a logged-in user at scrollY 100 (toolbar alpha 0) gets dark mode, and at scrollY
     * 181 gets light mode.
     */
    private void updateStatusBarTheme() {
        FragmentActivity activity = getActivity();
        if (activity != null) {

                boolean backToLight = false;
                if (!AuthorityManager.isLogin(activity)) {
                    backToLight = true;
                } else {
                    float alpha = toolbar.getAlpha();
                    if (alpha >= 0.5F) {
                        backToLight = true;
                    }
                }
                int mode = backToLight ? LIGHT_MODE : DARK_MODE;
                if (mode != statusBarMode) {
                    statusBarMode = mode;
                    if (statusBarMode == LIGHT_MODE) {
                        WDBStatusBarUtils.setLightThemeTranslucent(getActivity(), 0, Color.BLACK);
                    } else {
                        WDBStatusBarUtils.setDarkThemeTranslucent(activity, 0);
                    }
                }

        }
    }

    /**
     * Removes only "\n"; "\r" is kept, and null becomes an empty string.
     */
    private static String stripNewlines(String input) {
        return input != null?Pattern.compile("\n").matcher(input).replaceAll(""):"";
    }
}
