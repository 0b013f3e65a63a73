/*
 * Runs the personal-center screen: a header with the user's info, wallet, joined circles and
 * banner, a themed "wall" background behind it, and a two-column staggered recommendation feed
 * with pull-to-refresh. The wall theme comes from a cached JSON map or a built-in default, and
 * updateMyWallTheme lays out its background image and its Lottie or image foreground. Scrolling
 * adds to mTotalScrolled, which drives the toolbar alpha, the back-to-top button and the wall's
 * upward shift, while pulling the header down scales the wall through the loading view's listener.
 * Login status changes go through MineInfoHandler into onLoginStateChange, which reloads the
 * header, feed, ad, banner and circles. WDMessager routes deliver wall theme changes, profile
 * updates, coupon card insertions and removal of disliked items.
 */
package com.jalnelix.android.wdb.my.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.Globals;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.BlurTarget;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.business.common.recommend.envelope.CouponResp;
import com.jalnelix.android.wdb.business.common.recommend.envelope.NewRedEnvelopeViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.envelope.RequestListener;
import com.jalnelix.android.wdb.business.common.recommend.holder.StaggeredRecommendV1ViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.message.CommodityNegativeEvent;
import com.jalnelix.android.wdb.business.common.recommend.message.CouponCardUpdateEvent;
import com.jalnelix.android.wdb.business.common.recommend.model.request.GuessYouLikeReq;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendResp;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendHolderFactory;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.business.tool.FlutterSharedPreferencesHelper;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.tool.examine.AppExamineUtil;
import com.jalnelix.android.wdb.business.ui.helper.WDImmersiveHelper;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.AresService;
import com.jalnelix.android.wdb.my.thor.PoseidonService;
import com.jalnelix.android.wdb.my.thor.model.collect.MineCircleResponse;
import com.jalnelix.android.wdb.my.thor.model.collect.MineWalletResponse;
import com.jalnelix.android.wdb.my.thor.model.collect.ProductCard;
import com.jalnelix.android.wdb.my.thor.model.guessyoulike.RecommendItemModelV2;
import com.jalnelix.android.wdb.my.thor.model.guessyoulike.RecommendRespV2;
import com.jalnelix.android.wdb.my.thor.model.guessyoulike.RedEnvelopItemModel;
import com.jalnelix.android.wdb.my.thor.model.my.MedusaUserInfo;
import com.jalnelix.android.wdb.my.thor.model.my.MyInfoResponse;
import com.jalnelix.android.wdb.my.thor.model.search.ShadeWordBean;
import com.jalnelix.android.wdb.my.thor.request.MineCircleReq;
import com.jalnelix.android.wdb.my.thor.request.MineWalletReq;
import com.jalnelix.android.wdb.my.ui.adapter.RecommendCardAdapter;
import com.jalnelix.android.wdb.my.ui.view.GridItemDecoration2;
import com.jalnelix.android.wdb.my.ui.view.MineCircleView;
import com.jalnelix.android.wdb.my.ui.view.MineHeaderLoadingView;
import com.jalnelix.android.wdb.my.ui.view.MineInfoHeader;
import com.jalnelix.android.wdb.my.ui.view.RedEnvelopeTipView;
import com.jalnelix.android.wdb.my.util.FansZanStore;
import com.jalnelix.android.wdb.my.util.FromMineTagger;
import com.jalnelix.android.wdb.my.util.NickNameUtil;
import com.jalnelix.android.wdb.my.util.RecommendExposureUtil;
import com.jalnelix.android.wdb.my.util.WeakReferenceHandler;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.wdbupdate.WdUpdateFacade;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.model.response.LoginResponse;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * <p>
 * 个人中心Fragment
 * 个人中心
 */
public class MineInfoFragment extends UTFragment implements View.OnClickListener, OnRefreshListener {

    /**
     * Pull-to-refresh list that hosts mineHeader, the feed title header and the recommendation
     * cards.
     */
    private WdRecyclerView mWdRecyclerView;
    /**
     * 头布局，很多数据也展示在这
     */
    private MineInfoHeader mineHeader;
    int scrollY = 0;
    /**
     * Container of the wall background and foreground; setWallBackground sizes it and the scroll
     * listener shifts it up by mTotalScrolled.
     */
    private FrameLayout blurredBackground;
    private BlurTarget blurTarget;
    private WdImageView mineBackgroundImg;
    private LottieAnimationView lottieAnimationView;
    private WdImageView imageWallView;
    /**
     * Height in px of the wall background image scaled to the full screen width; setWallBackground
     * sets it and the pull-down listener reuses it to compute margins and scale.
     */
    private float wallBgImageHeight;

    private RecommendCardAdapter adapter;
    /**
     * File key under which onSuccessMyInfo stores the last profile response as JSON, stamped with
     * the user id so that myInfoCache can reject another account's data.
     */
    private static final String SP_HEAD_DATA_KEY = "mine_info_head_data_v2";

    @Override
    public String spm() {
        // Page identifier passed to the exposure and tracking calls in this class.
        return "me";
    }

    private TextView mSeachWord;

    private View mToolbar;
    private TextView mTitleText;
    private WdImageView mUserAvatar;
    private ImageView mBackTopImg;
    /**
     * Root view kept across view re-creation, so that onCreateView can hand back the same tree and
     * onViewCreated can skip the one-time setup.
     */
    private View mRootView;

    /**
     * 修改前的状态栏状态
     */
    private int preStatusState;
    /**
     * 状态栏是浅色系
     */
    private static final int STATUS_BAR_LIGHT = 1;
    /**
     * 状态栏是深色系
     */
    private static final int STATUS_BAR_DARK = 2;


    /**
     * 用户已经登录
     */
    private static final int USER_LOGON = 1;
    /**
     * 用户没有登录
     */
    private static final int USER_LOGOUT = 0;

    /**
     * 用来提示有未读信息的视图
     */
    private TextView reminder;

    /**
     * 用来提示 有未读信息 有新版本的视图
     */
    private TextView reminderSetting;
    /**
     * Login status callbacks are posted to this handler, which holds the fragment weakly, instead
     * of running onLoginStateChange directly.
     */
    private MineInfoHandler mHandler;
    /**
     * Reference status bar height in dp for the layout; getStatusBarGap measures the real status
     * bar against it.
     */
    private static final int NORMAL_TOP_PADDING_DP = 39;

    /**
     * preStatusState starts at -1 so that the first updateStatusBarTheme call applies the status
     * bar style. Registering with WDMessager here lets subscribed routes reach the fragment before
     * its view exists; onViewCreated registers again and onDestroyView unregisters.
     */
    public MineInfoFragment() {
        mHandler = new MineInfoHandler(this);
        preStatusState = -1;
        WDMessager.getInstance().register(this);
    }

    /**
     * Strips every newline from a nickname so the one-line title stays on one line, e.g.
     * "Ann\nLee" becomes "AnnLee"; null becomes the empty string.
     */
    private static String getPureName(String nick) {
        return nick != null ? Pattern.compile("\n").matcher(nick).replaceAll("") : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On the first call a fresh layout is inflated and returned, and onViewCreated then stores
        // it as mRootView. Later calls return that cached tree, first detaching it from its old
        // parent, because a View can have only one parent.
        if (mRootView == null) {
            View view = inflater.inflate(R.layout.wdb_my_fragment, null);
            if (view.getParent() != null) {
                Log.i("MineInfoFragment", "onCreateView v.getParent()!=null");
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        } else {
            if (mRootView != null && mRootView.getParent() != null) {
                Log.i("MineInfoFragment", "onCreateView mRootView.getParent()!=null");
                ((ViewGroup) mRootView.getParent()).removeView(mRootView);
            }
            return mRootView;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // View lookup, listener wiring, list setup and the first data load run once per cached
        // root. The status bar reset, messenger registration and theme application below run on
        // every view creation.
        if (mRootView == null) {
            mRootView = view;
            mToolbar = mRootView.findViewById(R.id.toolbar);
            mTitleText = mRootView.findViewById(R.id.title);
            mUserAvatar = mRootView.findViewById(R.id.user_avatar_mine);
            mWdRecyclerView = mRootView.findViewById(R.id.ptr_recycler_view);
            mWdRecyclerView.getOnScrollListener().closeExposureFilter();

            mSeachWord = mRootView.findViewById(R.id.seach_word_fragment);

            mBackTopImg = mRootView.findViewById(R.id.back_top);
            // Back-to-top jumps to position 0, resets the scroll counter and toolbar, and hides
            // the button itself; the scroll listener shows it again past three screen heights.
            mBackTopImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WDUT.commitClickEvent("me_backtop");
                    scrollTop();
                    updateStatusBarTheme();
                    mBackTopImg.setVisibility(View.GONE);
                }
            });
            reminder = mToolbar.findViewById(R.id.unupdate_mention);

            mRootView.findViewById(R.id.setting).setOnClickListener(this);
            mRootView.findViewById(R.id.user_avatar_mine).setOnClickListener(this);
            mSeachWord.setOnClickListener(this);
            mTitleText.setOnClickListener(this);

            blurTarget = mRootView.findViewById(R.id.blur_target);
            blurredBackground = blurTarget.findViewById(R.id.wall_background_layout);
            mineBackgroundImg = blurredBackground.findViewById(R.id.iv_wall_background);
            lottieAnimationView = blurredBackground.findViewById(R.id.lottie_wall);
            imageWallView = blurredBackground.findViewById(R.id.iv_image_wall);
            // Lottie load failures go to lottieListener, which reports them together with the wall
            // map saved in lastLottieMap.
            lottieAnimationView.setFailureListener(lottieListener);
            initRecylerView();
            WDImmersiveHelper.installToolbar(mToolbar);
            // Performs the initial load of profile, feed, ad, banner, circles and theme through
            // the same path a login or logout takes.
            onLoginStateChange();
        }
        // Forgets the last applied status bar style so that the next updateStatusBarTheme call,
        // e.g. from onResume, applies it again.
        clearStatusBarState();
        WDMessager.getInstance().register(this);
        applyTheme();
    }

    private void applyTheme() {
        // When no cached theme can be applied, a built-in default wall is applied and saved, so
        // the next cache lookup finds a theme stamped with the current user. themeType 2 selects
        // the Lottie foreground in setWallForeground.
        if (!applyThemeByCache()) {
            Map<String, Object> defaultWall = new HashMap<>();
            defaultWall.put("themeId", 0);
            defaultWall.put("themeType", 2);
            defaultWall.put("themeName", "default");
            // Paths beginning with "/flutter_assets" are read from the APK assets with the leading
            // slash removed; any other path is treated as a file on disk.
            defaultWall.put("background", "/flutter_assets/packages/buyer_setting/assets/wall/default/background.png");
            defaultWall.put("lottie", "/flutter_assets/packages/buyer_setting/assets/wall/default/lottie.json");
            defaultWall.put("lottieData", "");
            // lottieW, lottieH, lottieR and lottieB are dp values for the foreground's width,
            // height, right margin and bottom margin; setWallForeground converts them to px.
            defaultWall.put("lottieW", 225);
            defaultWall.put("lottieH", 183);
            defaultWall.put("lottieR", 0);
            defaultWall.put("lottieB", 0);
            updateMyWallTheme(defaultWall);
            saveWallConfig(defaultWall);
        }
    }


    @WDSubscribe(route = "change_my_wall_theme")
    public void changeMyWallTheme(WDMessage message) {
        // The message value is the wall map itself. It is stored only when updateMyWallTheme
        // accepted and applied it, so a theme with a missing background file leaves the saved
        // theme unchanged.
        Map<String, Object> wall = (Map<String, Object>) message.getValue();
        if (wall == null || wall.isEmpty()) {
            return;
        }
        if (updateMyWallTheme(wall)) {
            saveWallConfig(wall);
        }
    }

    /**
     * 获取当前状态栏高度和固定个人中心状态栏高度差
     */
    private int getStatusBarGap() {
        if (getContext() == null) {
            return 0;
        }
        // Converts the real status bar height to dp, subtracts it from 39 dp and converts back to
        // px. Example at density 3 with a 72 px bar: 72 px is 24 dp, 39 − 24 = 15 dp, which is 45
        // px. A bar taller than 39 dp gives a negative gap.
        int statusBarHeight = WDBStatusBarUtils.getStatusBarHeight(getContext());
        int statusBarHeightDip = AppUtil.DensityUtil.px2dip(getContext(), statusBarHeight);
        return AppUtil.DensityUtil.dip2px(getContext(), NORMAL_TOP_PADDING_DP - statusBarHeightDip);
    }

    private boolean applyThemeByCache() {
        if (getContext() == null) {
            return false;
        }
        // The theme saved on the Flutter side is preferred, and the native "my_wall_theme" entry
        // is the fallback. Either is applied only when its stored userId matches the logged-in
        // user; otherwise the method returns false and applyTheme falls back to the default.
        String wallTheme = getWallThemeFromFlutter();
        Log.i("applyThemeByCache", " applyThemeByCache flutter cache: " + wallTheme);
        if (TextUtils.isEmpty(wallTheme)) {
            wallTheme = getWallThemeFromNative();
        }
        if (TextUtils.isEmpty(wallTheme)) {
            return false;
        }
        JSONObject jsonObject = JSONObject.parseObject(wallTheme);
        if (jsonObject != null) {
            String userId = jsonObject.getString("userId");
            if (!TextUtils.isEmpty(userId) && userId.equals(WdLogin.getInstance().getUserId())) {
                return updateMyWallTheme(jsonObject);
            }
        }
        return false;
    }

    /**
     * 获取我的主题
     */
    private String getWallThemeFromFlutter() {
        if (getContext() == null) {
            return "";
        }
        // Reads the theme JSON that the Flutter settings screen stores in its own shared
        // preferences, returning "" when the entry is absent.
        return FlutterSharedPreferencesHelper.Companion.getString(getContext(), "current_my_wall_theme_info", "");
    }

    /**
     * 获取我的主题
     */
    private String getWallThemeFromNative() {
        if (getContext() == null) {
            return "";
        }
        // Native fallback store: the app's private shared preferences file named after the
        // package, written by saveWallConfig.
        return getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("my_wall_theme", "");
    }

    private void saveWallConfig(Map<String, Object> wall) {
        if (getContext() == null || wall == null || wall.size() == 0) {
            return;
        }
        // Stamps the caller's map with the current user id before serializing, so
        // applyThemeByCache can later match the stored theme to the user who saved it.
        wall.put("userId", WdLogin.getInstance().getUserId());
        String str = JSON.toJSONString(wall);
        getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("my_wall_theme", str).apply();
    }

    private boolean updateMyWallTheme(Map<String, Object> wall) {
        // Returns false before the wall views are bound or when checkWallValid rejects the map.
        // Once the background is applied it returns true, even if setWallForeground later gives up
        // on the foreground.
        if (blurredBackground == null) {
            return false;
        }
        Context context = blurredBackground.getContext();
        if (!checkWallValid(wall)) {
            return false;
        }
        String background = (String) wall.get("background");
        setWallBackground(context, background);
        setWallForeground(context, wall);
        return true;
    }

    private void setWallBackground(Context context, String background) {
        Log.e("mineInfo", background);
        // inJustDecodeBounds makes BitmapFactory read only the image dimensions into options,
        // without loading pixels, which is all the aspect-ratio math needs.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (background.startsWith("/flutter_assets")) {
            try {
                // AssetManager paths are relative, so the leading slash of "/flutter_assets/..."
                // is dropped. If the asset cannot be read, the method returns and the layout is
                // left unchanged.
                InputStream open = context.getAssets().open(background.substring(1));
                try {
                    BitmapFactory.decodeStream(open, new Rect(), options);
                } finally {
                    open.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        } else {
            BitmapFactory.decodeFile(background, options);
        }
        // The image is scaled to fill the screen width. Example: a 1080×720 image on a 1080 px
        // screen gives ratio 1.5 and a height of 720 px.
        float imageRatio = options.outWidth / (float) options.outHeight;
        int screenW = AppUtil.getScreenWidth(getContext());
        wallBgImageHeight = (float) screenW / imageRatio;
        int shadowsRemain = AppUtil.DensityUtil.dip2px(context, 100);
        RelativeLayout.LayoutParams blurTargetParams = (RelativeLayout.LayoutParams) blurTarget.getLayoutParams();
        // The blur target is 100 dp taller than the image so there is room for shadow below it. At
        // density 3, the 720 px image gives a height of 720 + 300 = 1020 px.
        blurTargetParams.height = (int) wallBgImageHeight + shadowsRemain;
        int bottomSpace = AppUtil.DensityUtil.dip2px(context, 183);
        // Shifts the image up so that only its bottom 183 dp, less the status bar gap, shows. At
        // density 3 with a 45 px gap: 549 − 720 − 45 = −216 px top margin.
        blurTargetParams.topMargin = (int)(bottomSpace - wallBgImageHeight- getStatusBarGap());

        ViewGroup.LayoutParams backgroundParams = mineBackgroundImg.getLayoutParams();
        backgroundParams.height = (int) wallBgImageHeight;
        mineBackgroundImg.setAspectRatio(imageRatio);
        if (background.startsWith("/flutter_assets")) {
            mineBackgroundImg.load("asset://" + background);
        } else {
            mineBackgroundImg.load("file://" + background);
        }
    }

    private void setWallForeground(Context context, Map<String, Object> wall) {
        // Both foreground views are hidden and any running animation is stopped first, so every
        // early return below leaves no foreground showing.
        lottieAnimationView.cancelAnimation();
        lottieAnimationView.setVisibility(View.GONE);
        imageWallView.setVisibility(View.GONE);
        if (!wall.containsKey("themeType")) {
            return;
        }
        Object themeTypeObj = wall.get("themeType");
        if (!(themeTypeObj instanceof Integer)) {
            return;
        }
        // themeType 2 selects a Lottie animation read from the "lottie" key. Any other Integer
        // selects a static image read from the "image" key, which is only loaded from a file path,
        // never from assets.
        boolean isLottie = ((Integer) themeTypeObj) == 2;
        String foregroundKey = isLottie ? "lottie" : "image";
        if (!wall.containsKey(foregroundKey)) {
            return;
        }
        Object foregroundObj = wall.get(foregroundKey);
        if (!(foregroundObj instanceof String)) {
            return;
        }
        String foreground = (String) foregroundObj;
        if (TextUtils.isEmpty(foreground)) {
            return;
        }
        try {
            if (isLottie) {
                // Keeps a copy of the Lottie wall map so that lottieListener can attach it to a
                // failure report.
                lastLottieMap.clear();
                lastLottieMap.putAll(wall);
            }
            if (isLottie) {
                InputStream is = null;
                if (foreground.startsWith("/flutter_assets")) {
                    is = context.getAssets().open(foreground.substring(1));
                } else {
                    File lottieFile = new File(foreground);
                    if (!lottieFile.exists()) {
                        return;
                    }
                    is = new FileInputStream(lottieFile);
                }
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setAnimation(is, null);
                if (wall.get("lottieData") instanceof String) {
                    // A String "lottieData" entry names the folder from which the animation's
                    // embedded images are loaded.
                    lottieAnimationView.setImageAssetsFolder((String) wall.get("lottieData"));
                }
                lottieAnimationView.setRepeatMode(LottieDrawable.RESTART);
                lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
                // Rewinds to the first frame but does not start playback; the pull-down listener
                // starts the animation when the header is dragged.
                lottieAnimationView.setFrame(0);
                lottieAnimationView.setVisibility(View.VISIBLE);
            } else {
                File imageForegroundFile = new File(foreground);
                if (!imageForegroundFile.exists()) {
                    return;
                }
                imageWallView.load(Uri.fromFile(imageForegroundFile));
                imageWallView.setVisibility(View.VISIBLE);
            }
            // All four size keys must be present before any size is applied, and they are used for
            // the image foreground too despite their names. Non-Integer values throw a
            // ClassCastException, which the catch below swallows.
            if (!wall.containsKey("lottieW") || !wall.containsKey("lottieH") || !wall.containsKey("lottieR") || !wall.containsKey("lottieB")) {
                return;
            }
            FrameLayout.LayoutParams params;
            if (isLottie) {
                params = (FrameLayout.LayoutParams) lottieAnimationView.getLayoutParams();
            } else {
                params = (FrameLayout.LayoutParams) imageWallView.getLayoutParams();
            }
            params.width = AppUtil.DensityUtil.dip2px(context, ((Integer) wall.get("lottieW")));
            params.height = AppUtil.DensityUtil.dip2px(context, ((Integer) wall.get("lottieH")));
            params.rightMargin = AppUtil.DensityUtil.dip2px(context, ((Integer) wall.get("lottieR")));
            params.bottomMargin = AppUtil.DensityUtil.dip2px(context, ((Integer) wall.get("lottieB")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A wall needs themeId, themeType and a non-empty background. Asset paths are accepted without
     * checking that they exist; file paths must exist on disk.
     */
    private boolean checkWallValid(Map<String, Object> wall) {
        if (wall == null) {
            return false;
        }
        if (!wall.containsKey("themeId")) {
            return false;
        }
        if (!wall.containsKey("themeType")) {
            return false;
        }
        if (!wall.containsKey("background")) {
            return false;
        }
        String background = (String) wall.get("background");
        if (background == null || TextUtils.isEmpty(background)) {
            return false;
        }

        if (background.startsWith("/flutter_assets")) {
            return true;
        } else {
            File backgroundFile = new File(background);
            return backgroundFile.exists();
        }
    }

    private void initRecylerView() {
        // BOTH mode enables pull-down refresh (onPullDownToRefresh) and pull-up loading
        // (onPullUpToRefresh) on the same list.
        mWdRecyclerView.setOnRefreshListener(this);
        mWdRecyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
        mWdRecyclerView.openPreLoading(4);
        adapter = new RecommendCardAdapter();
        mWdRecyclerView.setAdapter(adapter);
        // Two-column vertical staggered grid; GridItemDecoration2 below replaces the list's
        // default item spacing for that grid.
        mWdRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mWdRecyclerView.removeDefaultItemDecoration();
        GridItemDecoration2 decoration = new GridItemDecoration2(getContext(), 2);
        mWdRecyclerView.setItemDecoration(decoration);
        mWdRecyclerView.openPreLoading(8);

        int statusBarHeight = WDBStatusBarUtils.getStatusBarHeight(getContext());
        int dip = AppUtil.DensityUtil.dip2px(getContext(), 50);

        mWdRecyclerView.getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Zero-delta callbacks while already at the top are ignored, so layout passes do
                // not disturb the toolbar or status bar.
                if (mTotalScrolled <= 0 && dy == 0) {
                    return;
                }
                mTotalScrolled += dy;
                // Past 130 px the toolbar fades in with alpha = total / 400 + 0.1, capped at 1.
                // Example: 200 px gives 0.6 and 360 px gives 1.0; at 130 px or less the toolbar is
                // hidden.
                if (mTotalScrolled > 130) {
                    float alpha = Math.abs(mTotalScrolled / 400f) + 0.1f;

                    mToolbar.setAlpha(Math.min(alpha, 1));
                    mToolbar.setVisibility(View.VISIBLE);
                } else {
                    hideTitleBar();
                }
                if (dy != 0) {
                    updateStatusBarTheme();
                }
                // The back-to-top button appears only after scrolling three screen heights.
                if (mTotalScrolled >= AppUtil.getScreenHeight(MineInfoFragment.this.getContext()) * 3) {
                    mBackTopImg.setVisibility(View.VISIBLE);
                } else {
                    mBackTopImg.setVisibility(View.GONE);
                }
                // Moves the wall up in step with the content so the background scrolls away with
                // the header.
                blurredBackground.setTranslationY(-mTotalScrolled);
            }
        });
        mWdRecyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstVisibleItem, int lastVisibleItem) {
                if (adapter == null) {
                    return;
                }
                for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                    try {
                        Object data = adapter.getData().get(i);
                        if (data == null) {
                            continue;
                        }
                        if (data instanceof RecommendItemModelV2) {
                            RecommendItemModelV2 itemModelV2 = (RecommendItemModelV2) data;
                            if (!itemModelV2.exposed) {
                                RecommendExposureUtil.reportExposure(itemModelV2, i, spm());
                                itemModelV2.exposed = true;
                            }
                        }
                    } catch (Throwable e) {
                        // an item that fails to report is skipped
                    }
                }
            }
        });

        //init header view

        mineHeader = new MineInfoHeader(getContext());
        reminderSetting = mineHeader.getReminderView();

        // Load-more in the circle section moves to the next page; listJoinedCircles then passes
        // page != 1 to bindCircle so the results are appended.
        mineHeader.setLoadMoreListener(new MineCircleView.OnLoadMoreListener2() {
            @Override
            public void onLoadMore() {
                circlePage++;
                listJoinedCircles();
            }
        });

        mWdRecyclerView.addHeaderView(mineHeader);

        mRedEnvelopeTipView = mineHeader.findViewById(R.id.red_evl_tip);
        mRedEnvelopeTipView.setOnClickListener(this);
        ((View) mRedEnvelopeTipView.getParent()).post(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                mRedEnvelopeTipView.setEnabled(true);
                mRedEnvelopeTipView.getHitRect(r);
                r.top -= 150;
                r.bottom += 150;
                r.left -= 250;
                TouchDelegate delegate = new TouchDelegate(r, mRedEnvelopeTipView);
                ((View) mRedEnvelopeTipView.getParent()).setTouchDelegate(delegate);
            }
        });

        MineHeaderLoadingView loadingView = new MineHeaderLoadingView(getContext());
        // The loading view reports the pull offset in px as left. The wall slides down with the
        // pull until its top margin reaches 0, and grows once the visible area exceeds the image
        // height.
        loadingView.setChangeListener(new MineHeaderLoadingView.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(int left) {
                try {
                    RelativeLayout.LayoutParams blurTargetParams = (RelativeLayout.LayoutParams) blurTarget.getLayoutParams();
                    int shadowsRemain = AppUtil.DensityUtil.dip2px(getContext(), 100);

                    int userVisiableSpaceHeight = (int) (AppUtil.DensityUtil.dip2px(getContext(), 183) - wallBgImageHeight - getStatusBarGap());
                    // At density 3, with 720 px image height and a 45 px gap, the resting margin
                    // is −216 px. A 300 px pull gives min(−216 + 300, 0) = 0, so the image stops
                    // at the top of its container.
                    blurTargetParams.topMargin = Math.min(userVisiableSpaceHeight + left, 0);

                    // Example: (549 + 300) / 720 ≈ 1.18, and the image is scaled by its square,
                    // about 1.39, with heights of 1149 px and 849 px. At rest, 549 / 720 ≈ 0.76 is
                    // raised to 1, which restores the normal size.
                    float targetScale = (AppUtil.DensityUtil.dip2px(getContext(), 183) + left) / wallBgImageHeight;
                    float topSpace = Math.max(targetScale, 1);
                    if (topSpace > 1.0f) {
                        int bottomSpace = AppUtil.DensityUtil.dip2px(getContext(), 183) + shadowsRemain;
                        blurTarget.getLayoutParams().height = left + bottomSpace;
                        blurredBackground.getLayoutParams().height = left + AppUtil.DensityUtil.dip2px(getContext(), 183);
                        mineBackgroundImg.setScaleX((float) Math.pow(topSpace, 2));
                        mineBackgroundImg.setScaleY((float) Math.pow(topSpace, 2));
                    } else {
                        blurTarget.getLayoutParams().height = (int) wallBgImageHeight + shadowsRemain;
                        blurredBackground.getLayoutParams().height = (int) wallBgImageHeight;
                        mineBackgroundImg.setScaleX(topSpace);
                        mineBackgroundImg.setScaleY(topSpace);
                    }
                    // The Lottie foreground loops while the header is pulled. After release, the
                    // repeat count drops to 1, so it runs one more cycle and stops.
                    if (left > 0) {
                        if (!lottieAnimationView.isAnimating() && lottieAnimationView.getVisibility() == View.VISIBLE) {
                            lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
                            lottieAnimationView.playAnimation();
                        }
                    } else {
                        if (lottieAnimationView.isAnimating()) {
                            lottieAnimationView.setRepeatCount(1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mWdRecyclerView.setHeaderLoadingView(loadingView);


    }

    private void hideTitleBar() {
        // INVISIBLE rather than GONE keeps the toolbar's layout space, so content does not jump
        // when it fades back in.
        mToolbar.setAlpha(0);
        mToolbar.setVisibility(View.INVISIBLE);
    }


    //******************猜你喜欢模块*********************//
    int gussLikePage = 1;
    /**
     * Accumulated vertical scroll in px since the top of the list. scrollTop and pull-down refresh
     * reset it, and scrollToRedEnvelopeView sets it directly after a jump.
     */
    int mTotalScrolled = 0;


    private View.OnClickListener redEnvelopeClickListener;
    private NewRedEnvelopeViewHolder adHeadHolder;
    private View gLikeHeadHolder;


    /**
     * Requests page gussLikePage. Page 1 replaces the cards; later pages are appended. The page
     * advances only on a non-null response, even one with no items, so after a failure the same
     * page is requested again.
     */
    private void loadGuessLikeData() {
        GuessYouLikeReq req = new GuessYouLikeReq();
        req.page = gussLikePage;
        req.source = "wd_mypage_glike";
        adapter.notifyDataSetChanged();
        mWdRecyclerView.getOnScrollListener().callReportForce();
        ThorManager.getInstance().getService(AresService.class).
                guessULikeNewest(req, new ThorCallback<RecommendRespV2>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, RecommendRespV2 response) {
                        // A response that arrives after the fragment is detached, or before the
                        // list exists, is dropped.
                        if (isDetached()) {
                            return;
                        }
                        if (mWdRecyclerView == null) {
                            return;
                        }
                        mWdRecyclerView.onRefreshComplete();
                        RecommendRespV2 recommendRespV2 = response;
                        // A null response or the last page stops further automatic pull-up
                        // loading.
                        if (recommendRespV2 == null || recommendRespV2.lastPage) {
                            mWdRecyclerView.pauseAutoLoading();
                        }
                        if (recommendRespV2 == null) {
                            return;
                        }
                        // These limits are static, so they apply to every
                        // StaggeredRecommendV1ViewHolder, not just the ones in this list.
                        StaggeredRecommendV1ViewHolder.showSimilarRecommendLimitTime = recommendRespV2.showSimilarItemsTime;
                        StaggeredRecommendV1ViewHolder.showSimilarRecommendMaxLimitTime = recommendRespV2.showSimilarMaxTime;
                        List<RecommendItemModelV2> items = recommendRespV2.items;
                        if (!CollectionUtil.isEmpty(items)) {
                            if (gussLikePage == 1) {
                                // Page 1 adds the feed title header once, puts the red envelope
                                // card at index 0 and then inserts the filter card, so the
                                // filter's index counts the red envelope card.
                                initGuessLikeHeadView();
                                initAdHeadView(items);
                                appendFilterItem(recommendRespV2);
                                adapter.setCards(recommendHolderFactory.filterUnknownItem(items));
                            } else {
                                adapter.appendCards(recommendHolderFactory.filterUnknownItem(items));
                            }
                        }
                        gussLikePage++;
                    }

                    private void appendFilterItem(RecommendRespV2 respV2) {
                        // The filter card is added only when the response carries filter entries
                        // and its show info asks for them in the list.
                        if (respV2.filterInfo == null || respV2.filterInfo.filterShowInfo == null || CollectionUtil.isEmpty(respV2.filterInfo.filterList) || !respV2.filterInfo.filterShowInfo.listShow) {
                            return;
                        }

                        RecommendItemModelV2 filterItemModel = new RecommendItemModelV2();
                        filterItemModel.viewType = 10006;
                        filterItemModel.filterList = respV2.filterInfo.filterList;

                        // Clamps the requested position to the list end. Example: listShowIdx 6
                        // with 4 items inserts at index 4, the end.
                        int index = Math.min(respV2.filterInfo.filterShowInfo.listShowIdx, respV2.items.size());
                        respV2.items.add(index, filterItemModel);
                    }

                    @Override
                    public void onFailure(ThorException thorException) {
                        if (isDetached()) {
                            return;
                        }
                        if (mWdRecyclerView == null) {
                            return;
                        }
                        // A failure only stops the refresh animation; the current cards and page
                        // number stay as they are.
                        mWdRecyclerView.onRefreshComplete();
                    }
                });
    }

    private void initAdHeadView(List<RecommendItemModelV2> items) {
        // The listeners are rebuilt on each page-1 load, while the holder is created only once.
        // The RedEnvelopItemModel inserted at index 0 makes the red envelope the first feed card.
        redEnvelopeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToRedEnvelopeView();
                if (mRedEnvelopeTipView != null) {
                    mRedEnvelopeTipView.hide();
                }
            }
        };
        requestListener = new RequestListener() {
            @Override
            public void onResponse(CouponResp couponResp) {
                // The coupon result is handed to the adapter first. When there are no cash coupons
                // the tip is hidden; otherwise it is shown and its exposure is tracked.
                adapter.showCoupon(couponResp);
                if (couponResp == null || couponResp.cashCouponDetailList == null || couponResp.cashCouponDetailList.isEmpty()) {
                    hideRedEvlTipView();
                    return;
                }
                if (mRedEnvelopeTipView != null) {
                    mRedEnvelopeTipView.show();
                    HashMap<String, String> map = new HashMap<String, String>(1);
                    map.put("name", "icon_redpacket");
                    WDUT.trackExposure(map, spm());
                }

            }
        };
        if (adHeadHolder == null) {
            adHeadHolder = new NewRedEnvelopeViewHolder(mWdRecyclerView.getContentView(), LayoutInflater.from(getContext()));
        }

        items.add(0, new RedEnvelopItemModel());
        adapter.setClickListener(redEnvelopeClickListener);
        loadAd();
    }

    private void loadAd() {
        // Does nothing until the first page-1 feed response has created adHeadHolder, so early
        // calls from onLoginStateChange are skipped.
        if (adHeadHolder == null) {
            return;
        }
        adHeadHolder.load("mine", redEnvelopeClickListener, requestListener);
    }

    private void scrollToRedEnvelopeView() {
        // Jumps so that the first feed position after the headers sits status bar height plus 50
        // dp below the top. Because the jump does not add up scroll deltas, mTotalScrolled is
        // recomputed from the header height.
        int statusBarHeight = WDBStatusBarUtils.getStatusBarHeight(getContext());
        int bottomSpace = AppUtil.DensityUtil.dip2px(getContext(), 50);
        int totalSpace = bottomSpace + statusBarHeight;
        ((StaggeredGridLayoutManager) mWdRecyclerView.getContentView().getLayoutManager()).scrollToPositionWithOffset(adapter.getHeaderLayoutCount(), totalSpace);
        if (adapter.getHeaderLayout() != null) {
            mTotalScrolled = adapter.getHeaderLayout().getMeasuredHeight() - totalSpace;
        }
        onFastScroll();
    }

    private void initGuessLikeHeadView() {
        // The "guess you like" title is added once, as a second header after mineHeader.
        if (gLikeHeadHolder == null) {
            gLikeHeadHolder = LayoutInflater.from(getContext()).inflate(R.layout.wdb_my_view_guess_title, mWdRecyclerView, false);
            mWdRecyclerView.addHeaderView(gLikeHeadHolder);
        }
    }


    private RecommendHolderFactory recommendHolderFactory = new RecommendHolderFactory();

    private RequestListener requestListener;


    @Override
    public Context getContext() {
        // When the fragment is not attached, the application context is returned instead of null,
        // so late network callbacks still get a context.
        Context context = super.getContext();
        if (context == null) {
            return AppUtil.getAppContext();
        }
        return context;
    }

    private void changeGuessTitle() {
        // Sets the feed title text according to login state; does nothing before the title header
        // exists.
        if (gLikeHeadHolder == null) {
            return;
        }
        TextView textView = gLikeHeadHolder.findViewById(R.id.text_title);
        if (WdLogin.getInstance().isLogin()) {
            textView.setText("大家都喜欢");
        } else {
            textView.setText("随便逛逛");
        }
    }

    /**
     * 有缓存数据就显示缓存数据
     */
    public void myInfoCache() {
        // Uses the cached profile only when it belongs to the current user. Otherwise a logged-in
        // user gets placeholder entries with zero counts, and a logged-out user gets no change.
        String myInfoJson = FileUtil.loadString(getContext(), SP_HEAD_DATA_KEY);
        MyInfoResponse data = !TextUtils.isEmpty(myInfoJson) ? FastJsonUtil.fromJson(myInfoJson, MyInfoResponse.class) : null;
        if (data == null || WdLogin.getInstance().getUserInfo() == null || !TextUtils.equals(data.userID, WdLogin.getInstance().getUserInfo().userId)) {
            if (WdLogin.getInstance().isLogin()) {
                MyInfoResponse response = attachDefaultUI();
                onSuccessMyInfo(response);
            }
        } else {
            onSuccessMyInfo(data);
        }
    }

    private MyInfoResponse attachDefaultUI() {
        // Builds four placeholder entries with count "0". The caller must be logged in, because
        // getUserInfo() is read without a null check.
        MyInfoResponse response = new MyInfoResponse();
        response.collectItemInfo = new MyInfoResponse.FinancesInfo("收藏", "weidianbuyer://wdb/product_collect", "0");
        response.collectShopInfo = new MyInfoResponse.FinancesInfo("关注", "weidianbuyer://wdb/my_collect_shop", "0");
        response.footer = new MyInfoResponse.FinancesInfo("浏览记录", "weidianbuyer://wdb/wdb_footprint", "0");
        response.cardBag = new MyInfoResponse.FinancesInfo("卡券包", "https://h5.shop.example/m/shop/my-card.html", "0");
        response.userID = WdLogin.getInstance().getUserInfo().userId;
        return response;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the unread and update reminder badges each time the fragment becomes visible.
        setReminder();
    }


    @Override
    public void onResume() {
        super.onResume();

        // On each resume this applies the status bar style, reloads the profile, resumes the red
        // envelope tip and refreshes the title and avatar. It also merges the host activity's
        // intent parameters into the page properties; a failure while parsing them is caught and
        // the properties are sent without them.
        if (!WdLogin.getInstance().isLogin()) {
            scrollY = 0;
        }
        updateStatusBarTheme();
        freshOrderState();
        if (mRedEnvelopeTipView != null) {
            mRedEnvelopeTipView.onPageResume();
        }
        updateUserInfoUI();
        Map<String, String> pageMap = new NullMap<>();
        try {
            super.initParam(getActivity().getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mParams != null && !mParams.isEmpty()) {
            pageMap.putAll(mParams);
        }
        WDUT.appendPageProperty(this, pageMap);
        WdLogin.getInstance().isLogin();

    }

    private void updateUserInfoUI() {
        try {
            // Title and avatar are overwritten only when the login data has a non-empty value, so
            // a partial login record keeps what is already shown.
            if (WdLogin.getInstance().isLogin()) {
                LoginResponse userInfo = WdLogin.getInstance().getUserInfo();
                if (userInfo != null && userInfo.info != null) {
                    if (!TextUtils.isEmpty(userInfo.info.nickName)) {
                        mTitleText.setText(getPureName(userInfo.info.nickName));
                    }
                    if (!TextUtils.isEmpty(userInfo.info.headImgUrl)) {
                        mUserAvatar.load(userInfo.info.headImgUrl);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void freshOrderState() {
        // For a logged-in user, reloads the profile and search hint for the user id stored by
        // AuthorityManager.
        if (AuthorityManager.isLogin(getContext())) {
            getInfoFromServer(AuthorityManager.getFenvolinUserInfo(getContext()).loginResponse.userId);
        }
    }

    private void refreshCircleState() {
        // Restarts circle paging at page 1 so that bindCircle replaces the list instead of
        // appending to it.
        if (!WdLogin.getInstance().isLogin()) {
            return;
        }
        circlePage = 1;
        listJoinedCircles();
    }

    private void setReminder() {
        if (WdLogin.getInstance().isLogin()) {

            final String userId = WdLogin.getInstance().getUserId();
            // Per-user local flag, defaulting to true. The request asks for the user's info with
            // options "32" and checks checkAgreement. When it is true the flag is saved as false
            // and the badge is hidden for this user; otherwise the local flag decides.
            final Boolean showReminder = FileUtil.loadBoolean(getActivity(), "minor_Setting_Key_" + userId, true);

            Map<String, String> m = new HashMap<>(2);
            m.put("userIds", userId);
            m.put("options", String.valueOf(32));

            ThorManager.getInstance().getService(AresService.class).getUserInfo(m, new ThorCallback() {
                @Override
                public void onSuccess(ThorStatus thorStatus, Object o) {
                    MedusaUserInfo userInfo = (MedusaUserInfo) o;
                    if (userInfo != null && userInfo.users != null && userInfo.users.size() > 0 && userInfo.users.get(0) != null) {
                        Boolean checkAgreement = userInfo.users.get(0).checkAgreement;

                        if (checkAgreement) {
                            FileUtil.saveBoolean(getActivity(), "minor_Setting_Key_" + userId, false);
                            setReminderView(false);
                        } else {
                            setReminderView(showReminder);
                        }

                    } else {
                        setReminderView(false);
                    }

                }

                @Override
                public void onFailure(ThorException e) {
                    // A failed request, or a logout, only turns off the user-specific part;
                    // setReminderView still shows the badge if an app update has not yet been
                    // shown.
                    setReminderView(false);
                }
            });


        } else {
            setReminderView(false);
        }

    }

    private void setReminderView(boolean visible) {
        // The badge is shown when visible is true, or when an update is available whose version
        // differs from the last one recorded under "app_update_key". Example: visible false with
        // the new version equal to the stored one hides both views.
        Boolean updateReminder = WdUpdateFacade.checkUpdateReminder(getContext());
        Boolean showReminder = false;
        if (updateReminder) {
            String newVersion = WdUpdateFacade.getUpdateVersion(getContext());
            String lastShowUpdate = FileUtil.loadString(getActivity(), "app_update_key");
            if (!TextUtils.isEmpty(newVersion) && !lastShowUpdate.equals(newVersion)) {
                showReminder = true;
            }
        }
        if (showReminder || visible) {
            showReminder = true;
        }
        // The same state is applied to the toolbar badge and to the header's settings badge.
        reminder.setVisibility(showReminder ? View.VISIBLE : View.GONE);
        reminderSetting.setVisibility(showReminder ? View.VISIBLE : View.GONE);
    }

    public void getInfoFromServer(String userId) {
        HashMap<String, Object> map = new HashMap<>(3);
        // The last-seen fan and follow timestamps for this user go with the request; the userId
        // parameter is used only for these lookups.
        map.put("lastFansTime", FansZanStore.loadTimestamp(getContext(), userId, "FANS"));
        map.put("lastCollectTime", FansZanStore.loadTimestamp(getContext(), userId, "FOLLOW"));
        ThorManager.getInstance().getService(AresService.class).getMyInfo(map, new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, Object o) {
                MyInfoResponse response = (MyInfoResponse) o;
                onSuccessMyInfo(response);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // On failure the cached profile, or the default placeholders, is shown and the
                // error description is toasted.
                myInfoCache();
                ToastManager.appDefaultToast(getContext(), e.getDescription());
            }
        });
        // The search hint is requested alongside the profile; if it fails, the current hint stays.
        ThorManager.getInstance().getService(AresService.class).shadeWord(new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object o) {
                ShadeWordBean shadeWordBean = (ShadeWordBean) o;
                setShadeWord(shadeWordBean);
            }

            @Override
            public void onFailure(ThorException e) {

            }
        });
    }

    /**
     * 请求钱包数据
     *
     * @param bean 卡券包显示数据
     */
    public void getWallet(MineWalletResponse.EntrancesBean bean) {
        try {
            // When the app is in examine mode the wallet is hidden and not requested. Any error
            // here is caught so that profile binding still completes.
            if (!AppExamineUtil.Companion.getInstance().isAppExamine()) {
                requestWallet(bean);
            } else {
                mineHeader.setWalletVisible(false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求钱包
     *
     * @param bean 卡券包显示数据
     */
    private void requestWallet(final MineWalletResponse.EntrancesBean bean) {
        final MineWalletReq req = new MineWalletReq();
        req.from = "Android";
        ThorManager.getInstance().getService(AresService.class).getWallet(req, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object o) {
                MineWalletResponse walletResponse = (MineWalletResponse) o;
                if (walletResponse == null) {
                    return;
                }
                // The card-bag entrance built from the profile response is put in front of the
                // server's wallet entrances.
                if (bean != null) {
                    List<MineWalletResponse.EntrancesBean> list = new ArrayList<>();
                    list.add(bean);
                    list.addAll(walletResponse.entrances);
                    walletResponse.entrances = list;
                }
                mineHeader.bindWallet(walletResponse);
            }

            @Override
            public void onFailure(ThorException e) {
                LogUtil.getLogger().d(e.getMessage());
            }
        });
    }

    /**
     * Page number for joined circles, 20 per page, reset to 1 by refreshCircleState and advanced
     * by the header's load-more.
     */
    int circlePage = 1;

    public void listJoinedCircles() {
        MineCircleReq req = new MineCircleReq();
        req.limit = 20;
        req.page = circlePage;
        ThorManager.getInstance().getService(AresService.class).listJoinedCircles(req, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object o) {
                MineCircleResponse response = (MineCircleResponse) o;
                if (response == null) {
                    return;
                }
                mineHeader.bindCircle(response, circlePage == 1);
            }

            @Override
            public void onFailure(ThorException e) {
                e.printStackTrace();
            }
        });
    }

    public void setShadeWord(ShadeWordBean bean) {
        // The hint and its tag change only when the keyword differs from the current hint. Without
        // a keyword the default hint is shown and the tag cleared, so a search click sends no hint
        // parameters. The header also receives the bean, even when it is null.
        if (bean != null && !TextUtils.isEmpty(bean.showKeyword)) {
            if (!TextUtils.equals(bean.showKeyword, mSeachWord.getHint())) {
                mSeachWord.setHint(bean.showKeyword);
                mSeachWord.setTag(bean);
            }
        } else {
            mSeachWord.setHint("寻找商品、店铺");
            mSeachWord.setTag(null);
        }
        mineHeader.setShadeWord(bean);
    }

    private void onSuccessMyInfo(MyInfoResponse response) {
        if (response == null) {
            //这里会有意外情况，这时候的时候，现在的策略是优先显示之前的信息，而不是用空的数据将其覆盖
            return;
        }

        // The response is stamped with the current user id before caching, which is what
        // myInfoCache compares against.
        if (WdLogin.getInstance().getUserInfo() != null) {
            //记录用户Id 用来判断是否要显示未登陆
            response.userID = WdLogin.getInstance().getUserInfo().userId;
            FileUtil.saveString(getActivity(), SP_HEAD_DATA_KEY, FastJsonUtil.toJson(response));
        }
        mineHeader.bindInfo(response);
        mineHeader.applyBlur(blurTarget, getView());

        // The profile's card-bag entry is turned into a wallet entrance so getWallet can show it
        // first in the wallet row.
        if (response.cardBag != null) {
            MineWalletResponse.EntrancesBean bean = new MineWalletResponse.EntrancesBean();
            bean.detailUrl = response.cardBag.redirectUrl;
            bean.downMemo = response.cardBag.desc;
            bean.upMemo = response.cardBag.content;
            bean.name = response.cardBag.title;
            getWallet(bean);
        } else {
            getWallet(null);
        }

    }

    @Override
    public void onDestroyView() {
        // Detaches the cached root from its parent so that onCreateView can attach it again next
        // time; messenger routes are cancelled until the view is rebuilt.
        if (mRootView != null && mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        WDMessager.getInstance().unregister(this);
        super.onDestroyView();
    }

    /**
     * mine_red_evelope_tip 红包tip
     */
    private RedEnvelopeTipView mRedEnvelopeTipView;


    @Override
    public void onClick(View v) {
        // Settings opens through the header, the title and the avatar share the header's avatar
        // action, search opens the search page, and the red envelope tip scrolls to the feed.
        int id = v.getId();
        if (id == R.id.setting) {
            WDUT.commitClickEvent("me_set");
            mineHeader.onSettingClick(getActivity());
        } else if (id == R.id.title || id == R.id.user_avatar_mine) {
            mineHeader.onAvatarClick();
        } else if (id == R.id.seach_word_fragment) {
            HashMap<String, String> clickV = new HashMap<>();
            clickV.put("location", "1");
            WDUT.commitClickEvent("me_search", clickV);
            Map<String, String> params = new HashMap<>();
            // The tag set by setShadeWord carries the hint's keyword, type, redirect and material
            // fields into the search page, marked as coming from this screen.
            ShadeWordBean bean = (ShadeWordBean) mSeachWord.getTag();
            if (bean != null) {
                params.put("shadowWord", bean.getShowKeyword());
                params.put("type", bean.getType() + "");
                params.put("redirectUrl", bean.getRedirectUrl());
                params.put("materialKey", bean.materialKey);
                params.put("materialId", String.valueOf(bean.materialId));
            }
            FromMineTagger.INSTANCE.addFromMineTag(params);
            WDBRoute.searchNew(getContext(), params);
        } else if (id == R.id.red_evl_tip) {
            scrollToRedEnvelopeView();
            WDUT.trackClickEvent("icon_redpacket");
        }
    }


    /**
     * 更新用户信息，用在编辑资料之后
     */
    public void updateInfo() {
        // When logged in, shows the nickname and avatar and reveals the wall; when logged out,
        // shows the default name and avatar and hides the wall. The header is refreshed in both
        // cases.
        if (AuthorityManager.isLogin(getContext())) {
            LoginResponse.UserInfo user = WdLogin.getInstance().getUserInfo().info;
            if (user != null && user.nickName != null) {
                mTitleText.setText(getPureName(user.nickName));
            }
            if (user != null && user.headImgUrl != null) {
                mUserAvatar.load(WdLogin.getInstance().getUserInfo().info.headImgUrl);
            }
            blurredBackground.setVisibility(View.VISIBLE);
        } else {
            mTitleText.setText(getPureName(NickNameUtil.getNickName(null)));
            mUserAvatar.load(R.drawable.wdb_my_default_user_avatar);
            blurredBackground.setVisibility(View.GONE);
        }
        mineHeader.refresh();
    }

    private void scrollTop() {
        // Jumps to the first position. With mTotalScrolled at 0, the wall translation becomes 0,
        // and the toolbar is hidden as it is at the top.
        mWdRecyclerView.setSelection(0);
        mTotalScrolled = 0;
        blurredBackground.setTranslationY(-Math.min(mTotalScrolled, 0));
        hideTitleBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK, the return from profile editing, refreshes the shown
        // user info.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            updateInfo();

        }
    }

    @WDSubscribe(route = "update_user_info")
    public void onUpdateUserInfoEvent(WDMessage message) {
        // Ignored until the view has been built, since updateInfo uses the bound views.
        if (mRootView != null) {
            updateInfo();
        }
    }

    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        super.changeLoginStatusNotify(status);

        // Both logout and login are posted to mHandler, which runs the same onLoginStateChange
        // reload for either.
        if (status == LoginStatusNotificationCenter.STATUS.LOGOUT_STATUS) {
            mHandler.sendEmptyMessage(USER_LOGOUT);
        } else if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            mHandler.sendEmptyMessage(USER_LOGON);
        }
    }


    private void updateExamined() {
        // Saves the "examined" flag from the login data. It is false when there is no login, no
        // "examined" key or a parse error; an empty info map leaves the stored value unchanged.
        LoginResponse loginResponse = WdLogin.getInstance().getUserInfo();
        if (loginResponse == null) {
            FileUtil.saveBoolean(Globals.getApplication(), "examined", false);
            return;
        }
        HashMap<String, String> infoMap = loginResponse.infoMap;
        if (infoMap == null || infoMap.isEmpty()) {
            return;
        }
        if (infoMap.containsKey("examined")) {
            try {
                // Boolean.parseBoolean returns true only for "true" in any letter case; every
                // other value gives false.
                boolean eee = Boolean.parseBoolean(infoMap.get("examined"));
                FileUtil.saveBoolean(Globals.getApplication(), "examined", eee);
                // When not examined, the nickname from the login data is copied into
                // AuthorityManager's stored login response, or "" if it is null.
                if (!eee) {
                    AuthorityManager.FenvolinUserInfo userInfo = AuthorityManager.getFenvolinUserInfo(Globals.getApplication());
                    LoginResponse oldResponse = userInfo.loginResponse;
                    if (userInfo != null && userInfo.loginResponse != null) {
                        oldResponse.info.nickName = loginResponse.info.nickName != null ? loginResponse.info.nickName : "";
                    }
                }
                Log.e("devlog", "ee:" + eee);
                FileUtil.saveBoolean(Globals.getApplication(), "examined", eee);
            } catch (Exception e) {
                FileUtil.saveBoolean(Globals.getApplication(), "examined", false);
            }
        } else {
            FileUtil.saveBoolean(Globals.getApplication(), "examined", false);
        }
    }

    /**
     * 清除状态栏状态
     */
    private void clearStatusBarState() {
        // -1 matches no style constant, so the next updateStatusBarTheme call applies the style
        // again.
        preStatusState = -1;
    }

    /**
     * 更新状态栏主题
     */
    private void updateStatusBarTheme() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (AuthorityManager.isLogin(activity)) {
            float alpha = mToolbar.getAlpha();
        }

        // The light translucent status bar with black icons is applied only when it is not the
        // last recorded style. Since LIGHT is the only style ever recorded, later calls do nothing
        // until clearStatusBarState runs.
        if (STATUS_BAR_LIGHT != preStatusState) {
            /*使status bar 改为浅色状态，字体和图标变为黑色*/
            preStatusState = STATUS_BAR_LIGHT;
            WDBStatusBarUtils.setLightThemeTranslucent(getActivity(), 0, Color.BLACK);
        }
    }

    private void onFastScroll() {
        // Clears the recorded style and applies the light status bar at once, so it is correct
        // right after a programmatic jump.
        clearStatusBarState();
        if (getActivity() == null) {
            return;
        }
        WDBStatusBarUtils.setLightThemeTranslucent(getActivity(), 0, Color.BLACK);
    }


    @Override
    public void onPullDownToRefresh() {
        // Resets the feed to page 1, reloads circles, profile, feed, ad and banner, and resets the
        // scroll counter to match the list back at the top.
        gussLikePage = 1;
        refreshCircleState();
        freshOrderState();
        mWdRecyclerView.clearExpouseFilter();
        loadGuessLikeData();
        loadAd();
        loadHeaderBanner();
        WDUT.trackClickEvent("me_refresh");
        mTotalScrolled = 0;
    }

    @Override
    public void onPullUpToRefresh() {
        // Loads the next feed page, numbered by gussLikePage.
        loadGuessLikeData();
    }

    private void onLoginStateChange() {
        // Rebuilds the whole screen for the new account: user info, scroll position, examined
        // flag, red envelope tip, ad, feed from page 1, banner and circles. The stored theme is
        // applied only for a logged-in user.
        updateInfo();
        scrollTop();
        updateExamined();
        hideRedEvlTipView();
        loadAd();
        resetGussBundle();
        loadHeaderBanner();
        refreshCircleState();
        if (AuthorityManager.isLogin(getContext())) {
            applyTheme();
        }
    }

    private void loadHeaderBanner() {
        // Banners are fetched only for logged-in users. A failure passes null to parseBanners.
        if (!WdLogin.getInstance().isLogin()) {
            return;
        }
        HashMap<String, Object> bodyVO = new HashMap<>(2);
        bodyVO.put("exhibitCode", "wdb_mine_header_banner");
        bodyVO.put("spaceCodeList", new String[]{"mine_top_banner"});
        ThorManager.getInstance().getService(PoseidonService.class).getBanner(bodyVO, new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, Object o) {
                String response = (String) o;
                mineHeader.parseBanners(response);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                mineHeader.parseBanners((String)null);
            }
        });
    }

    private void hideRedEvlTipView() {
        if (mRedEnvelopeTipView != null) {
            mRedEnvelopeTipView.hide();
        }
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive. Messages that arrive
     * after it is collected, or before its view is built, are dropped.
     */
    private static class MineInfoHandler extends WeakReferenceHandler<MineInfoFragment> {
        public MineInfoHandler(MineInfoFragment t) {
            super(t);
        }

        @Override
        public void handleMessage(Message msg) {
            if (getReference() == null) {
                return;
            }
            if (getReference().mRootView == null) {
                return;
            }
            switch (msg.what) {
                case USER_LOGOUT:
                    getReference().onLoginStateChange();
                    break;
                case USER_LOGON:
                    getReference().onLoginStateChange();
                    break;
            }
        }

    }

    private void resetGussBundle() {
        // Restarts the feed at page 1 so the response replaces the current cards.
        gussLikePage = 1;
        loadGuessLikeData();
    }


    /**
     * 当拉新组件点击显示红包时，将卡券添加到商品之后
     */
    @WDSubscribe(route = "coupon_card_update")
    public void updateCouponCard(WDMessage message) {
        // Acts only on events whose activity reference is this fragment's current context. The
        // coupon card, view type 10007, is inserted right after the first card that is the same
        // object as the clicked one; if no card matches, nothing changes.
        CouponCardUpdateEvent couponCardUpdateEvent = (CouponCardUpdateEvent) message.getValue();
        if (couponCardUpdateEvent.activityRef.get() != getContext()) {
            return;
        }
        RecommendItemModel cardClicked = couponCardUpdateEvent.recommendItemClicked;
        RecommendResp.ItemCouponCard couponCard = couponCardUpdateEvent.itemCouponCard;
        boolean hasCoupon = false;
        RecommendItemModelV2 couponCardItem = new RecommendItemModelV2();
        couponCardItem.viewType = 10007;
        couponCardItem.itemCouponCard = couponCard;
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (adapter.getData().get(i) == cardClicked) {
                adapter.getData().add(i + 1, couponCardItem);
                hasCoupon = true;
                break;
            }
        }
        if (hasCoupon) {
            adapter.notifyDataSetChanged();
            mWdRecyclerView.getOnScrollListener().callReportForce();
        }
    }

    @WDSubscribe(route = "event_commodity_negative")
    public void removeNegativeCommodity(WDMessage message) {
        // Acts only when the event's context string equals this fragment's context. Removes the
        // first card whose itemId matches, then stops.
        CommodityNegativeEvent value = (CommodityNegativeEvent) message.getValue();
        String contextString = value.activityString;
        String itemId = value.itemId;
        if (TextUtils.isEmpty(contextString) || !contextString.equals(getContext().toString())) {
            return;
        }
        Iterator<ProductCard> iterator = adapter.getData().iterator();
        while (iterator.hasNext()) {
            ProductCard card = iterator.next();
            if (!(card instanceof RecommendItemModel)) {
                continue;
            }
            RecommendItemModel item = (RecommendItemModel) card;
            if (TextUtils.isEmpty(item.itemId)) {
                continue;
            }
            if (item.itemId.equals(itemId)) {
                iterator.remove();
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    //灯塔相关
    private Map<String, Object> lastLottieMap = new ConcurrentHashMap<>();
    /**
     * Receives Lottie load failures and sends a tracking event with the saved wall map, the error
     * message and the stack trace. An exception while reporting is caught and printed.
     */
    private LottieListener lottieListener = new LottieListener<Throwable>() {
        @Override
        public void onResult(Throwable result) {
            reportLottieError(result);
        }

        public void reportLottieError(Throwable result) {
            try {
                WDUT.trackEvent(UTEventInfo.newBuilder()
                        .setArg1("MeLottie")
                        .setArgs(lastLottieMap)
                        .setArg2(result.getMessage())
                        .setArg3(Log.getStackTraceString(result))
                        .setEventId(3115).build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
