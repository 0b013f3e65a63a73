/*
 * Builds the header of the user's own profile tab and keeps it in step with login state and server
 * data. The constructors inflate the layout and wire every listener through initView. After that,
 * refresh() switches the whole header between its logged-in and logged-out look, and bindInfo,
 * bindWallet, bindCircle and bindBanner push response models into the child views. Several fields
 * are shared across these paths: localWallThemeVersion is set while the wall button animates and
 * saved when the mention is hidden, memberInfoUrl is filled by bindInfo and read on the VIP tap,
 * and functionList carries the last function grid between requests. The one-time tips for the skin
 * button record in the package-named SharedPreferences that they have been shown.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.BlurTarget;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.spine.WDSpineView;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.jalnelix.android.wdb.business.tool.collection.NonNullList;
import com.jalnelix.android.wdb.business.tool.examine.AppExamineUtil;
import com.jalnelix.android.wdb.business.ui.helper.WDImmersiveHelper;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.PoseidonService;
import com.jalnelix.android.wdb.my.thor.model.collect.MineCircleResponse;
import com.jalnelix.android.wdb.my.thor.model.collect.MineWalletResponse;
import com.jalnelix.android.wdb.my.thor.model.my.MineFunctionBean;
import com.jalnelix.android.wdb.my.thor.model.my.MineFunctionListResponse;
import com.jalnelix.android.wdb.my.thor.model.my.MineGVData;
import com.jalnelix.android.wdb.my.thor.model.my.MyInfoBanner;
import com.jalnelix.android.wdb.my.thor.model.my.MyInfoResponse;
import com.jalnelix.android.wdb.my.thor.model.poseidon.RecyclerBanner;
import com.jalnelix.android.wdb.my.thor.model.search.ShadeWordBean;
import com.jalnelix.android.wdb.my.util.AppInstallUtil2;
import com.jalnelix.android.wdb.my.util.FromMineTagger;
import com.jalnelix.android.wdb.my.util.LoginJumper;
import com.jalnelix.android.wdb.my.util.NickNameUtil;
import com.jalnelix.android.wdb.my.util.RecommendExposureUtil;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.wdbupdate.WdUpdateFacade;
import com.jalnelix.login.WdLogin;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * A single onClick handles the setting, search, wall, user-info and hot-area views by comparing
 * view ids. Most other views get their own anonymous listeners.
 */
public class MineInfoHeader extends LinearLayout implements View.OnClickListener {
    /**
     * onSettingClick writes under the same string as a literal, so the two must stay equal.
     */
    public static final String APP_UPDATE_KEY = "app_update_key";
    /**
     * File key holding the JSON of the last non-empty function grid. bindFunctionGrid writes it
     * and loadCachedGrid reads it when the config request fails.
     */
    public static final String GRID_VIEW_CACHE_KEY = "KEY_GRID_VIEW_CACHE";
    /**
     * Equal to the request code that openSellerProfile passes as a literal 1 when routing to the
     * profile page.
     */
    public static final int ROUTE_REQUEST_CODE = 1;
    /**
     * The logged-in user id is appended to this prefix, and onSettingClick stores false under the
     * resulting key.
     */
    public static final String SETTING_KEY_PREFIX = "minor_Setting_Key_";
    /**
     * playWallAnimation splits this at the colon. The first part names the config to fetch and the
     * second names the int field holding the remote theme version.
     */
    private static final String WALL_THEME_CONFIG_KEY = "MyWallThemeConfig:version";
    /**
     * Preference key for the theme version already acknowledged locally. A remote version above it
     * makes the wall button animate and show its mention.
     */
    private static final String LOCAL_WALL_THEME_VERSION_KEY = "LocalWallThemeVersion";
    private WdImageView avatarView;
    private WdImageView vibeAvatarView;
    private WdImageView vipSignView;
    private BreakTextView nameView;
    private WdImageView growthLevelView;
    private WdImageView memberTagView;
    private TextView memberNameView;
    private WDSpineView spineView;
    /**
     * Kept so bindAvatarSpine can unregister the previous listener before adding one that captures
     * the new response.
     */
    WDSpineView.StateListener spineListener;
    /**
     * Stays null until bindInfo runs with member info, and until then a logged-in VIP tap does
     * nothing.
     */
    String memberInfoUrl;
    private ImageView settingView;
    private ImageView searchView;
    private View homeView;
    private WdImageView headBannerView;
    private LottieAnimationView wallView;
    private ViewGroup wallLayout;
    private ViewGroup changeSkinLayout;
    private View changeSkinTipView;
    /**
     * The running show animation of the change-skin tip. Its vertical wobble repeats forever, so
     * it has to be cancelled explicitly.
     */
    private AnimatorSet changeSkinTipAnimSet;
    /**
     * Remote wall theme version read in playWallAnimation. It stays 0 until a config with the
     * field arrives, and 0 is never persisted by hideWallMention.
     */
    private int localWallThemeVersion;
    MineCircleView.OnLoadMoreListener2 loadMoreListener;
    /**
     * Computed once at construction. It decides which URL and label the seller grid entry gets and
     * is passed on to the grid view.
     */
    boolean isShopAppInstalled;
    /**
     * Starts empty and is replaced only when a response carries a data list. A response without
     * one rebuilds the grid from the previous list.
     */
    List<MineFunctionBean> functionList = new ArrayList<>();
    private ViewGroup communityInfoLayout;

    /**
     * Null becomes an empty string, and every "\n" is removed while other whitespace stays. For
     * example "Ann\nLee" becomes "AnnLee".
     */
    private static String stripNewlines(String input) {
        return input != null ? Pattern.compile("\n").matcher(input).replaceAll("") : "";
    }

    /**
     * The two shorter constructors chain here, so initView always runs during construction and
     * every child view field is set before any public method can be called.
     */
    public MineInfoHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public MineInfoHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineInfoHeader(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout with this view as its parent and caches the child views. bindSkinButtons
     * and bindChangeSkinTip must run here because refreshLoginState and hideWallMention later use
     * changeSkinLayout and changeSkinTipView without null checks.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wdb_my_header, this);
        this.memberNameView = findViewById(R.id.tv_member_name);
        // This view is shown only in the logged-out state, so a tap always goes to login.
        this.memberNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineInfoHeader.this.openLogin(v.getContext());
            }
        });
        this.avatarView = findViewById(R.id.user_avatar);
        this.vibeAvatarView = findViewById(R.id.user_avatar_vibe);
        this.vipSignView = findViewById(R.id.purple_vip_sign);
        this.nameView = findViewById(R.id.tv_name);
        this.nameView.setTypeface(FontUtils.getBoldFontTypeFace());
        this.growthLevelView = findViewById(R.id.growth_level_info);
        this.memberTagView = findViewById(R.id.v_level);
        this.spineView = findViewById(R.id.user_avatar_spine);
        this.headBannerView = findViewById(R.id.head_banner_img);
        this.homeView = findViewById(R.id.ll_my_home);
        this.homeView.setOnClickListener(this);
        this.wallView = findViewById(R.id.wall_view);
        this.wallLayout = findViewById(R.id.wall_layout);
        this.wallLayout.setOnClickListener(this);
        this.communityInfoLayout = findViewById(R.id.my_community_info_layout);
        this.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracked before routing. onAvatarClick either opens the profile or the login
                // flow.
                WDUT.commitClickEvent("me_icon");
                MineInfoHeader.this.onAvatarClick();
                // The preference is cleared only for logged-in users, after the navigation call
                // has been made.
                if (WdLogin.getInstance().isLogin()) {
                    MineInfoHeader.this.getContext().getSharedPreferences("wdbuyer", Context.MODE_PRIVATE).edit().putBoolean("show_change_name_tip", false).apply();
                }
            }
        });
        // Same behaviour as the avatar tap, but without the click tracking event.
        this.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineInfoHeader.this.onAvatarClick();
                if (WdLogin.getInstance().isLogin()) {
                    MineInfoHeader.this.getContext().getSharedPreferences("wdbuyer", Context.MODE_PRIVATE).edit().putBoolean("show_change_name_tip", false).apply();
                }
            }
        });
        // A touch on the right-hand compound drawable of the name opens the VIP page
        this.nameView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right drawable. With none set the touch
                // is passed on, so the normal name click still works.
                if (MineInfoHeader.this.nameView.getCompoundDrawables()[2] == null) {
                    return false;
                }
                // Only touches inside the drawable's width at the right edge count. For a 300 px
                // wide view with a 40 px drawable, x must be above 260; anything else falls
                // through to the click listener.
                if (event.getX() <= MineInfoHeader.this.nameView.getWidth() - MineInfoHeader.this.nameView.getCompoundDrawables()[2].getBounds().width()) {
                    return false;
                }
                // Touches in the drawable area are consumed for every action, which keeps the name
                // click from firing, but the VIP page opens only on release.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    MineInfoHeader.this.onVipClick(v);
                }
                return true;
            }
        });
        WDImmersiveHelper.installToolbar(findViewById(R.id.view_top_padding));
        this.isShopAppInstalled = AppInstallUtil2.isShopAppInstalled(context);
        this.settingView = findViewById(R.id.img_setting);
        this.settingView.setOnClickListener(this);
        this.searchView = findViewById(R.id.seach_view);
        this.searchView.setOnClickListener(this);
        // The top-area listener is attached only here, and only when already logged in. The
        // logged-out branch of refreshLoginState detaches it again.
        if (WdLogin.getInstance().isLogin()) {
            findViewById(R.id.view_top_layout).setOnClickListener(this);
        }
        // Both skin views must be bound before the first refresh, because it reads them.
        bindSkinButtons();
        bindChangeSkinTip();
        findViewById(R.id.user_info_layout).setOnClickListener(this);
        findViewById(R.id.click_hot_area1).setOnClickListener(this);
        findViewById(R.id.click_hot_area2).setOnClickListener(this);
    }

    private void bindChangeSkinTip() {
        this.changeSkinTipView = findViewById(R.id.change_skin_tip);
    }

    /**
     * Cancelling and then nulling makes repeat calls harmless. Without the cancel, the infinite
     * wobble would keep running after the tip is hidden.
     */
    private void cancelChangeSkinTipAnim() {
        if (this.changeSkinTipAnimSet != null) {
            this.changeSkinTipAnimSet.cancel();
            this.changeSkinTipAnimSet = null;
        }
    }

    /**
     * Shown at most until the fade-out in hideWallMention stores the "hasShowChangeSkinTip" flag.
     * Before that, each logged-in refresh calls this again.
     */
    private void showChangeSkinTip() {
        SharedPreferences spPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        boolean hasShow = spPreferences.getBoolean("hasShowChangeSkinTip", false);
        if (hasShow) {
            return;
        }
        // The pivot is set in dp so the scale-in grows from a fixed point of the bubble rather
        // than its centre.
        this.changeSkinTipView.setPivotX(AppUtil.DensityUtil.dip2px(getContext(), 110.0f));
        this.changeSkinTipView.setPivotY(AppUtil.DensityUtil.dip2px(getContext(), 19.0f));
        this.changeSkinTipView.setVisibility(View.VISIBLE);
        // Starts after one second. The view is made visible right away, and the animation begins
        // from 0.2 scale and zero alpha.
        this.changeSkinTipView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animScaleX = ObjectAnimator.ofFloat(MineInfoHeader.this.changeSkinTipView, "scaleX", 0.2f, 1.0f);
                ObjectAnimator animScaleY = ObjectAnimator.ofFloat(MineInfoHeader.this.changeSkinTipView, "scaleY", 0.2f, 1.0f);
                ObjectAnimator animAlpha = ObjectAnimator.ofFloat(MineInfoHeader.this.changeSkinTipView, "alpha", 0.0f, 1.0f);
                // Keyframes in raw pixels give a small up-and-down wobble. Repeat count -1 is
                // infinite and repeat mode 1 is restart, and the set's 300 ms duration applies to
                // each cycle.
                ObjectAnimator animTransY = ObjectAnimator.ofFloat(MineInfoHeader.this.changeSkinTipView, "translationY", 0.0f, -2.0f, 0.0f, 2.0f, 0.0f);
                animTransY.setRepeatCount(-1);
                animTransY.setRepeatMode(1);
                AnimatorSet animSet = new AnimatorSet();
                animSet.play(animScaleX).with(animScaleY).with(animAlpha).with(animTransY);
                animSet.setDuration(300L);
                // Any previous set is cancelled before the new one is stored, so only one show
                // animation runs at a time.
                MineInfoHeader.this.cancelChangeSkinTipAnim();
                MineInfoHeader.this.changeSkinTipAnimSet = animSet;
                animSet.start();
            }
        }, 1000L);
    }

    /**
     * Called whenever the user heads to the wall picker. It hides the mention, stops the wall
     * animation and then retires the change-skin tip.
     */
    public void hideWallMention() {
        getWallMentionView().setVisibility(View.GONE);
        if (this.wallView != null) {
            this.wallView.cancelAnimation();
        }
        // Without a visible tip, only the theme version is persisted here. The shown flag is not
        // written.
        if (this.changeSkinTipView.getVisibility() != View.VISIBLE) {
            // A version of 0 means no remote version was read, so nothing is stored and the next
            // refresh still compares against the old value.
            if (this.localWallThemeVersion != 0) {
                getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putInt(LOCAL_WALL_THEME_VERSION_KEY, this.localWallThemeVersion).apply();
            }
            return;
        }
        // Posted so the fade starts on the view's thread after the current frame. The shown flag
        // is written only when it ends.
        this.changeSkinTipView.post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animAlpha = ObjectAnimator.ofFloat(MineInfoHeader.this.changeSkinTipView, "alpha", 1.0f, 0.0f);
                AnimatorSet animSet = new AnimatorSet();
                animSet.play(animAlpha);
                animSet.setDuration(300L);
                animSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // onAnimationEnd also runs when the set is cancelled, so the flag and
                        // version are saved in both cases.
                        SharedPreferences spPreferences = MineInfoHeader.this.getContext().getSharedPreferences(MineInfoHeader.this.getContext().getPackageName(), Context.MODE_PRIVATE);
                        MineInfoHeader.this.changeSkinTipView.setVisibility(View.GONE);
                        MineInfoHeader.this.cancelChangeSkinTipAnim();
                        // From here on, showChangeSkinTip returns early and showSkinLikeTip is
                        // allowed to appear.
                        spPreferences.edit().putBoolean("hasShowChangeSkinTip", true).apply();
                        if (MineInfoHeader.this.localWallThemeVersion != 0) {
                            spPreferences.edit().putInt(MineInfoHeader.LOCAL_WALL_THEME_VERSION_KEY, MineInfoHeader.this.localWallThemeVersion).apply();
                        }
                    }
                });
                animSet.start();
            }
        });
    }

    /**
     * Each of the three feedback buttons tracks "skinBackground" with its own type (2 close, 1
     * like, 0 unlike) before collapsing the panel through hideSkinLikeTip.
     */
    private void bindSkinButtons() {
        this.changeSkinLayout = findViewById(R.id.change_skin_layout);
        this.changeSkinLayout.findViewById(R.id.change_skin_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>(1);
                params.put("type", 2);
                WDUT.trackClickEvent("skinBackground", params);
                MineInfoHeader.this.hideSkinLikeTip();
            }
        });
        // A like shows a thank-you toast before the panel closes.
        findViewById(R.id.change_skin_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>(1);
                params.put("type", 1);
                WDUT.trackClickEvent("skinBackground", params);
                ToastManager.appDefaultToast(v.getContext(), "蟹蟹你的喜欢～\ud83d\ude18");
                MineInfoHeader.this.hideSkinLikeTip();
            }
        });
        // An unlike opens a survey page before the panel closes.
        findViewById(R.id.change_skin_unlike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>(1);
                params.put("type", 0);
                WDUT.trackClickEvent("skinBackground", params);
                Nav.from(v.getContext()).toUri("https://h5.example/m/survey-schema/index.html?id=74715");
                MineInfoHeader.this.hideSkinLikeTip();
            }
        });
    }

    /**
     * Appears only after the change-skin tip has been retired and before this panel has ever been
     * dismissed. Its own flag is written by hideSkinLikeTip.
     */
    public void showSkinLikeTip() {
        SharedPreferences spPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        boolean hasShowSkinLike = spPreferences.getBoolean("hasShowSkinLike", false);
        boolean hasShowChangeSkinTip = spPreferences.getBoolean("hasShowChangeSkinTip", false);
        if (!hasShowSkinLike && hasShowChangeSkinTip) {
            // Exposure is recorded before the scale check, so it is counted even on calls that
            // then return.
            WDUT.trackExposure(new HashMap(), "me", "skinBackground");
            // Proceeds only while scaleX is 0 or less. An earlier show leaves it at 1.0 and a hide
            // leaves it at 0.2, so either one makes later calls stop here.
            if (this.changeSkinLayout.getScaleX() > 0.0f) {
                return;
            }
            // The pivot is at the top, 178 dp in, so the panel grows down from that spot after a
            // two-second delay.
            this.changeSkinLayout.setPivotX(AppUtil.DensityUtil.dip2px(getContext(), 178.0f));
            this.changeSkinLayout.setPivotY(0.0f);
            this.changeSkinLayout.setVisibility(View.VISIBLE);
            this.changeSkinLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator animScaleX = ObjectAnimator.ofFloat(MineInfoHeader.this.changeSkinLayout, "scaleX", 0.2f, 1.0f);
                    ObjectAnimator animScaleY = ObjectAnimator.ofFloat(MineInfoHeader.this.changeSkinLayout, "scaleY", 0.2f, 1.0f);
                    ObjectAnimator animAlpha = ObjectAnimator.ofFloat(MineInfoHeader.this.changeSkinLayout, "alpha", 0.0f, 1.0f);
                    AnimatorSet animSet = new AnimatorSet();
                    animSet.play(animScaleX).with(animScaleY).with(animAlpha);
                    animSet.setDuration(300L);
                    if (animSet.isRunning()) {
                        return;
                    }
                    animSet.start();
                }
            }, 2000L);
        }
    }

    /**
     * Shrinks toward a different pivot (89 dp, 65 dp) to 0.2 scale with zero alpha. Only on end is
     * the panel set to GONE and the "hasShowSkinLike" flag stored.
     */
    private void hideSkinLikeTip() {
        this.changeSkinLayout.setPivotX(AppUtil.DensityUtil.dip2px(getContext(), 89.0f));
        this.changeSkinLayout.setPivotY(AppUtil.DensityUtil.dip2px(getContext(), 65.0f));
        this.changeSkinLayout.post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animScaleX = ObjectAnimator.ofFloat(MineInfoHeader.this.changeSkinLayout, "scaleX", 1.0f, 0.2f);
                ObjectAnimator animScaleY = ObjectAnimator.ofFloat(MineInfoHeader.this.changeSkinLayout, "scaleY", 1.0f, 0.2f);
                ObjectAnimator animAlpha = ObjectAnimator.ofFloat(MineInfoHeader.this.changeSkinLayout, "alpha", 1.0f, 0.0f);
                AnimatorSet animSet = new AnimatorSet();
                animSet.play(animScaleX).with(animScaleY).with(animAlpha);
                animSet.setDuration(300L);
                animSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        MineInfoHeader.this.changeSkinLayout.setVisibility(View.GONE);
                        MineInfoHeader.this.getContext().getSharedPreferences(MineInfoHeader.this.getContext().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("hasShowSkinLike", true).apply();
                    }
                });
                animSet.start();
            }
        });
    }

    /**
     * Looked up on every call rather than cached. The wall mention getter works the same way.
     */
    public TextView getReminderView() {
        return (TextView) findViewById(R.id.unupdate_mention);
    }

    public TextView getWallMentionView() {
        return (TextView) findViewById(R.id.wall_mention);
    }

    /**
     * When logged in, the VIP tap is tracked and then opens memberInfoUrl through the hybrid
     * client only if bindInfo has set it. When logged out, it goes to login.
     */
    private void onVipClick(View v) {
        if (WdLogin.getInstance().isLogin()) {
            WDUT.commitClickEvent("me_vip");
            if (!TextUtils.isEmpty(this.memberInfoUrl)) {
                HybridClient.request(v.getContext(), String.valueOf(this.memberInfoUrl));
                return;
            }
            return;
        }
        openLogin(v.getContext());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.seach_view) {
            // The tag is whatever setShadeWord last stored and may be null, in which case the
            // search opens without shade-word arguments.
            searchWithShadeWord(0, (ShadeWordBean) v.getTag());
            return;
        }
        if (id == R.id.img_setting) {
            WDUT.trackClickEvent("me_set");
            onSettingClick(getContext());
            return;
        }
        // The direct wall button is tracked with toType 1 and the hot areas with toType 0. Both
        // open the same picker and hide the mention.
        if (id == R.id.wall_layout) {
            HashMap<String, Object> map = new HashMap<>(1);
            map.put("toType", 1);
            WDUT.trackClickEvent("changeSkin", map);
            Nav.from(v.getContext()).toUri("buyerapp://wdb/my_wall_picker");
            hideWallMention();
        } else if (id == R.id.user_info_layout) {
            HashMap<String, Object> map = new HashMap<>(1);
            map.put("url", "buyerapp://wdb/seller_profile");
            WDUT.trackClickEvent("my_page", map);
            onAvatarClick();
        } else if (id == R.id.click_hot_area1 || id == R.id.click_hot_area2) {
            // The hot areas act as the wall button only while wallLayout is visible, which happens
            // only in the logged-in state.
            if (this.wallLayout == null || this.wallLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            HashMap<String, Object> map = new HashMap<>(1);
            map.put("toType", 0);
            WDUT.trackClickEvent("changeSkin", map);
            Nav.from(v.getContext()).toUri("buyerapp://wdb/my_wall_picker");
            hideWallMention();
        }
    }

    /**
     * Only the search view's tag changes, and passing null clears it.
     */
    public void setShadeWord(ShadeWordBean shadeWord) {
        if (shadeWord != null && !TextUtils.isEmpty(shadeWord.showKeyword)) {
        }
        this.searchView.setTag(shadeWord);
    }

    /**
     * The location is sent as a string, so 0 becomes "0". The shade-word arguments are added only
     * for a non-null bean, and the from-mine tag is added before routing.
     */
    private void searchWithShadeWord(int locate, ShadeWordBean shadeWord) {
        HashMap<String, String> utArgs = new HashMap<>();
        utArgs.put("location", locate + "");
        WDUT.commitClickEvent("me_search", utArgs);
        Map<String, String> arg = new HashMap<>();
        if (shadeWord != null) {
            arg.put("shadowWord", shadeWord.getShowKeyword());
            arg.put("type", shadeWord.getType() + "");
            arg.put("redirectUrl", shadeWord.getRedirectUrl());
        }
        FromMineTagger.INSTANCE.addFromMineTag(arg);
        WDBRoute.searchNew(getContext(), arg);
    }

    /**
     * A response without member info keeps the previously stored URL.
     */
    private void setMemberInfo(MyInfoResponse data) {
        if (data == null) {
            return;
        }
        if (data.memberInfo != null) {
            this.memberInfoUrl = data.memberInfo.memberInfoH5Url;
        }
    }

    /**
     * Login is checked here through AuthorityManager. openSellerProfile then checks its own
     * conditions and can do nothing even on this branch.
     */
    public void onAvatarClick() {
        if (AuthorityManager.isLogin(getContext())) {
            openSellerProfile(getContext());
        } else {
            openLogin(getContext());
        }
    }

    /**
     * Logged in requires both the login flag and a non-null user info object. Level, tag, vibe and
     * spine views are not shown here; bindInfo does that. The logged-out branch hides them along
     * with every data section.
     */
    private void refreshLoginState() {
        if (WdLogin.getInstance().isLogin() && WdLogin.getInstance().getUserInfo() != null) {
            // The avatar is reloaded only when a head image URL exists. Otherwise the previously
            // loaded image stays.
            if (WdLogin.getInstance().getUserInfo().info != null && WdLogin.getInstance().getUserInfo().info.headImgUrl != null) {
                this.avatarView.load(WdLogin.getInstance().getUserInfo().info.headImgUrl);
            }
            // Newlines are stripped so a multi-line nickname does not break the one-line name
            // layout.
            String nickName = stripNewlines(NickNameUtil.getNickName(AuthorityManager.getFenvolinUserInfo(getContext())));
            if (TextUtils.isEmpty(nickName)) {
                nickName = "";
            }
            this.nameView.setText(nickName);
            this.nameView.setVisibility(View.VISIBLE);
            findViewById(R.id.order_view).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_member_name).setVisibility(View.GONE);
            findViewById(R.id.login_tipview).setVisibility(View.GONE);
            findViewById(R.id.un_login_dev).setVisibility(View.GONE);
            // The wall animation and version check run before the wall layout is shown, so its
            // mention visibility is already decided when it appears.
            playWallAnimation();
            this.wallLayout.setVisibility(View.VISIBLE);
            this.searchView.setImageResource(R.drawable.wdb_my_ic_home_search_white);
            this.settingView.setImageResource(R.drawable.wdb_my_ic_home_setting_white);
            showChangeSkinTip();
            return;
        }
        this.avatarView.load(R.drawable.wdb_my_default_user_avatar);
        this.vibeAvatarView.setVisibility(View.GONE);
        this.growthLevelView.setVisibility(View.GONE);
        this.memberTagView.setVisibility(View.GONE);
        this.spineView.setVisibility(View.GONE);
        findViewById(R.id.view_spineClick).setVisibility(View.GONE);
        findViewById(R.id.img_spine).setVisibility(View.GONE);
        // The placeholder name is set while the view is INVISIBLE rather than GONE, so it still
        // takes up its layout space.
        this.nameView.setText(NickNameUtil.getNickName(null));
        this.nameView.setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_member_name).setVisibility(View.VISIBLE);
        findViewById(R.id.login_tipview).setVisibility(View.VISIBLE);
        findViewById(R.id.un_login_dev).setVisibility(View.VISIBLE);
        hideLoggedInViews();
        // Both the wall animation and the infinite tip wobble are stopped so that nothing keeps
        // animating while hidden.
        this.wallView.cancelAnimation();
        this.wallLayout.setVisibility(View.GONE);
        this.changeSkinTipView.setVisibility(View.GONE);
        cancelChangeSkinTipAnim();
        this.searchView.setImageResource(R.drawable.wdb_my_ic_home_search_black);
        this.settingView.setImageResource(R.drawable.wdb_my_ic_home_setting_black);
        findViewById(R.id.view_top_layout).setOnClickListener(null);
    }

    /**
     * Loads the button animation from assets and plays it four times (one pass plus three
     * repeats). Listeners are cleared first so repeated refreshes do not stack reset listeners.
     */
    private void playWallAnimation() {
        this.wallView.setAnimation("lottie/skin_button_lottie.json");
        this.wallView.setRepeatCount(3);
        this.wallView.removeAllAnimatorListeners();
        this.wallView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Ending or cancelling always rests the animation on its first frame.
                MineInfoHeader.this.wallView.setFrame(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                MineInfoHeader.this.wallView.setFrame(0);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Config key is "<config name>:<field name>"
        String[] key = WALL_THEME_CONFIG_KEY.split(":");
        // When the config is missing, localWallThemeVersion keeps its previous value. When the
        // field is missing, getIntValue yields 0.
        JSONObject config = ConfigCenter.getInstance().getConfigSync(getContext(), key[0], JSONObject.class);
        if (config != null) {
            this.localWallThemeVersion = config.getIntValue(key[1]);
        }
        SharedPreferences spPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        int localVer = spPreferences.getInt(LOCAL_WALL_THEME_VERSION_KEY, 0);
        // Users who retired the tip before versions were stored get the current remote version
        // saved now, so they are not prompted again for it.
        if (spPreferences.getBoolean("hasShowChangeSkinTip", false) && localVer == 0) {
            spPreferences.edit().putInt(LOCAL_WALL_THEME_VERSION_KEY, this.localWallThemeVersion).apply();
            localVer = this.localWallThemeVersion;
        }
        // With stored 3 and remote 4 the button animates and the mention shows. With stored 4 and
        // remote 4 it rests on frame 0 with the mention hidden. A stored 0 always animates.
        if (localVer == 0 || this.localWallThemeVersion > localVer) {
            this.wallView.playAnimation();
            getWallMentionView().setVisibility(View.VISIBLE);
            return;
        }
        this.wallView.setFrame(0);
        getWallMentionView().setVisibility(View.GONE);
    }

    /**
     * Builds grid items from functionList in two passes. The first finds the open-shop entry and
     * the second adds every other entry in order. A non-empty result is bound and cached, and an
     * empty one hides the grid while leaving the cache as it was.
     */
    private void bindFunctionGrid(MineGridView gridView, MyInfoResponse result, MineFunctionListResponse functionData) {
        NonNullList<MineGVData> nonNullList = new NonNullList<>();
        if (functionData != null && functionData.data != null && functionData.data.appConf != null && functionData.data.appConf.dataList != null) {
            this.functionList = functionData.data.appConf.dataList;
        }
        if (this.functionList != null && this.functionList.size() > 0) {
            MineFunctionBean openShopFunctionBean = null;
            for (int i = 0; i < this.functionList.size(); i++) {
                MineFunctionBean bean = this.functionList.get(i);
                // The first open-shop entry wins. It is used only to adjust the seller entry and
                // is never added itself.
                if (!TextUtils.isEmpty(bean.renderDataJson.identifier) && "openShop".equals(bean.renderDataJson.identifier)) {
                    openShopFunctionBean = bean;
                    break;
                }
            }
            for (int i2 = 0; i2 < this.functionList.size(); i2++) {
                MineFunctionBean itemData = this.functionList.get(i2);
                if (!TextUtils.isEmpty(itemData.renderDataJson.identifier)) {
                    // The open-shop entry is not shown on its own
                    if (!"openShop".equals(itemData.renderDataJson.identifier)) {
                        if ("imSeller".equals(itemData.renderDataJson.identifier)) {
                            // applyShopFunction changes the bean in place, so the rewritten URL
                            // and name stay in functionList for later rebuilds.
                            itemData = applyShopFunction(itemData, getContext(), openShopFunctionBean);
                        }
                        if ("microScore".equals(itemData.renderDataJson.identifier)) {
                            // The points entry replaces its configured name with a label built
                            // from the response's discount amount, formatted by
                            // RecommendExposureUtil.
                            String micro = RecommendExposureUtil.formatAmount(result.vpointDiscount);
                            nonNullList.add(new MineGVData(itemData.renderDataJson.iconUrl, String.format("积分抵%s元", micro), itemData.renderDataJson.identifier, itemData.renderDataJson.desc, itemData.renderDataJson.contentUrl));
                        } else {
                            nonNullList.add(new MineGVData(itemData.renderDataJson.iconUrl, itemData.renderDataJson.name, itemData.renderDataJson.identifier, itemData.renderDataJson.desc, itemData.renderDataJson.contentUrl));
                        }
                    }
                } else {
                    // Entries without an identifier are still shown, with an empty identifier
                    // string.
                    nonNullList.add(new MineGVData(itemData.renderDataJson.iconUrl, itemData.renderDataJson.name, "", itemData.renderDataJson.desc, itemData.renderDataJson.contentUrl));
                }
            }
        }
        if (!nonNullList.isEmpty()) {
            gridView.setVisibility(View.VISIBLE);
            gridView.bindData(nonNullList, this.isShopAppInstalled);
            // Only non-empty grids are cached, so a failed request later shows the last list that
            // had items.
            FileUtil.saveString(getContext(), GRID_VIEW_CACHE_KEY, FastJsonUtil.toJson(nonNullList));
            return;
        }
        gridView.setVisibility(View.GONE);
    }

    /**
     * A missing or empty cache string, or one that parses to an empty list, hides the grid.
     */
    private void loadCachedGrid(final MineGridView gridView) {
        String cachedJson = FileUtil.loadString(getContext(), GRID_VIEW_CACHE_KEY);
        if (!TextUtils.isEmpty(cachedJson)) {
            NonNullList<MineGVData> nonNullList = (NonNullList) FastJsonUtil.fromJson(cachedJson, new TypeReference<NonNullList<MineGVData>>() {
            });
            if (nonNullList != null && !nonNullList.isEmpty()) {
                gridView.setVisibility(View.VISIBLE);
                gridView.bindData(nonNullList, this.isShopAppInstalled);
                return;
            }
            gridView.setVisibility(View.GONE);
            return;
        }
        gridView.setVisibility(View.GONE);
    }

    /**
     * Fetches the grid config asynchronously, so the grid fills in after bindInfo returns.
     * Logged-out users and examine mode never issue the request.
     */
    private void loadFunctions(final MyInfoResponse result, boolean responseRenderFlag) {
        final MineGridView gridView = findViewById(R.id.gridView);
        boolean isAppExamine = AppExamineUtil.Companion.getInstance().isAppExamine();
        if (!WdLogin.getInstance().isLogin() || isAppExamine) {
            gridView.setVisibility(View.GONE);
            return;
        }
        Map<String, Object> query = new HashMap<>(2);
        // The request asks for the "appConf" space of the "myTab" exhibit, which is the part
        // bindFunctionGrid reads back as data.appConf.dataList.
        query.put("exhibitCode", "myTab");
        query.put("spaceCodeList", new String[]{"appConf"});
        ThorManager.getInstance().getService(PoseidonService.class).getConfig(query, new ThorCallback<MineFunctionListResponse>() {
            @Override
            public void onSuccess(ThorStatus status, MineFunctionListResponse response) {
                // The status is ignored. A null response still rebuilds the grid from the previous
                // functionList.
                handleResponse(status, response);
            }

            public void handleResponse(ThorStatus status, MineFunctionListResponse functionResponse) {
                MineInfoHeader.this.bindFunctionGrid(gridView, result, functionResponse);
            }

            @Override
            public void onFailure(ThorException error) {
                // On failure the last cached grid is shown, or the grid is hidden if no cache
                // exists.
                MineInfoHeader.this.loadCachedGrid(gridView);
            }
        });
    }

    /**
     * The seller entry first links to its shop-app URL. If the shop app is missing and an
     * open-shop entry exists, it takes that entry's URL, and its name too unless the user is a
     * logged-in seller.
     */
    private MineFunctionBean applyShopFunction(MineFunctionBean chatFunction, Context context, MineFunctionBean openShopFunction) {
        chatFunction.renderDataJson.contentUrl = chatFunction.renderDataJson.shopAppUrl;
        if (!this.isShopAppInstalled && openShopFunction != null) {
            chatFunction.renderDataJson.contentUrl = openShopFunction.renderDataJson.contentUrl;
            if (WdLogin.getInstance().isLogin() && AuthorityManager.isQualatorSeller(context)) {
                return chatFunction;
            }
            chatFunction.renderDataJson.name = openShopFunction.renderDataJson.name;
        }
        return chatFunction;
    }

    private void bindOrder(MyInfoResponse result) {
        MineOrderView orderView = findViewById(R.id.order_view);
        // Badges come from the same info response, and the order view is forced visible on every
        // bind.
        orderView.updateBadges(result);
        orderView.setVisibility(View.VISIBLE);
    }

    public void bindWallet(MineWalletResponse result) {
        MineWalletView walletView = findViewById(R.id.wallet_view);
        walletView.setVisibility(View.VISIBLE);
        walletView.bindData(result);
    }

    public void setWalletVisible(boolean visible) {
        ((MineWalletView) findViewById(R.id.wallet_view)).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The listener is applied inside bindCircle, so it must be set before that call to take
     * effect.
     */
    public void setLoadMoreListener(MineCircleView.OnLoadMoreListener2 loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * The argument must be non-null. A first page shows the view when it has circles or a create
     * entrance and hides it otherwise. Later pages are appended only when they have circles, so an
     * empty later page changes nothing.
     */
    public void bindCircle(MineCircleResponse mineCircleInfo, boolean isFirst) {
        MineCircleView circleView = findViewById(R.id.circle_view);
        circleView.setLoadMoreListener(this.loadMoreListener);
        if (isFirst) {
            if ((mineCircleInfo.circleList != null && mineCircleInfo.circleList.size() > 0) || mineCircleInfo.createEntrance != null) {
                circleView.setVisibility(View.VISIBLE);
                circleView.setNewData(mineCircleInfo);
            } else {
                circleView.setVisibility(View.GONE);
            }
        } else if (mineCircleInfo.circleList != null && mineCircleInfo.circleList.size() > 0) {
            circleView.appendData(mineCircleInfo);
        }
    }

    private void openSellerProfile(Context context) {
        // Routing needs a non-empty token, a header hosted in an Activity and the login flag. If
        // any is missing, the tap does nothing.
        if (!TextUtils.isEmpty(AuthorityManager.getFenvolinToken(context)) && (getContext() instanceof Activity) && WdLogin.getInstance().isLogin()) {
            Map<String, String> arg = new HashMap<>();
            // A null user id is sent as an empty string, and the route is started with request
            // code 1.
            arg.put("userId", WdLogin.getInstance().getUserId() == null ? "" : WdLogin.getInstance().getUserId());
            arg.put("fromHost", "1");
            RouteUtils.route(context, RouteUtils.getRouteURL("seller_profile", arg), 1);
        }
    }

    private void openLogin(Context context) {
        LoginJumper.toLogin(context);
    }

    /**
     * Fills the four asset cells. The cart cell is built here from cartNum rather than taken from
     * the response.
     */
    private void bindAssets(MyInfoResponse result) {
        if (result == null) {
            return;
        }
        MineAssetsView mineAssetsView = findViewById(R.id.assets_view);
        mineAssetsView.setVisibility(View.VISIBLE);
        mineAssetsView.bindProductCollectItem(result.collectItemInfo);
        mineAssetsView.bindSyveVanItem(result.collectShopInfo);
        mineAssetsView.bindFootprintItem(result.footer);
        MyInfoResponse.FinancesInfo cartInfo = new MyInfoResponse.FinancesInfo();
        String numStr = String.valueOf(result.cartNum);
        // The displayed count is capped: 99 shows as "99" and 100 shows as "99+".
        if (result.cartNum > 99) {
            numStr = "99+";
        }
        cartInfo.num = numStr;
        cartInfo.content = "购物车";
        mineAssetsView.bindCartItem(cartInfo);
    }

    private void setFinances(MyInfoResponse result) {
    }

    /**
     * Hides every section that only makes sense with account data. It is used by the logged-out
     * branch of refreshLoginState.
     */
    private void hideLoggedInViews() {
        findViewById(R.id.order_view).setVisibility(View.GONE);
        findViewById(R.id.assets_view).setVisibility(View.GONE);
        findViewById(R.id.wallet_view).setVisibility(View.GONE);
        findViewById(R.id.circle_view).setVisibility(View.GONE);
        ((MineGridView) findViewById(R.id.gridView)).setVisibility(View.GONE);
        this.headBannerView.setVisibility(View.GONE);
        this.communityInfoLayout.setVisibility(View.GONE);
        this.homeView.setVisibility(View.GONE);
        this.vipSignView.setVisibility(View.GONE);
    }

    public void bindInfo(MyInfoResponse result) {
        // With a vibe frame image, the avatar loses its border because the frame surrounds it.
        // Without one, it gets a 1 dp light grey ring.
        if (result != null && result.vibe != null && !TextUtils.isEmpty(result.vibe.img)) {
            this.vibeAvatarView.setVisibility(View.VISIBLE);
            this.vibeAvatarView.load(result.vibe.img);
            this.avatarView.setRoundAsCircle(0, 0);
        } else {
            this.vibeAvatarView.setVisibility(View.GONE);
            this.avatarView.setRoundAsCircle(Color.parseColor("#FFECECEC"), AppUtil.DensityUtil.dip2px(getContext(), 1.0f));
        }
        TextView fansView = findViewById(R.id.my_community_info_fans);
        View decivideView = findViewById(R.id.my_community_info_divide);
        TextView likeView = findViewById(R.id.my_community_info_zan);
        // Fans are shown only when positive.
        if (result.fansNum > 0) {
            fansView.setVisibility(View.VISIBLE);
            fansView.setText(String.format("粉丝 %s", NumberParser.formatLong(result.fansNum)));
            fansView.setTypeface(FontUtils.getBoldFontTypeFace());
        } else {
            fansView.setVisibility(View.GONE);
        }
        // Likes are shown when positive, or as the count beside a visible fans figure. When
        // likedNum is not positive, the divider keeps whatever visibility it had.
        if (result.likedNum > 0) {
            if (fansView.getVisibility() == View.VISIBLE) {
                decivideView.setVisibility(View.VISIBLE);
            } else {
                decivideView.setVisibility(View.GONE);
            }
            likeView.setVisibility(View.VISIBLE);
        } else if (fansView.getVisibility() == View.VISIBLE) {
            likeView.setVisibility(View.VISIBLE);
        } else {
            likeView.setVisibility(View.GONE);
        }
        likeView.setText(String.format("获赞 %s", NumberParser.formatLong(result.likedNum)));
        likeView.setTypeface(FontUtils.getBoldFontTypeFace());
        // The community row needs at least one positive count and a logged-in user.
        if ((result.fansNum > 0 || result.likedNum > 0) && WdLogin.getInstance().isLogin()) {
            this.communityInfoLayout.setVisibility(View.VISIBLE);
        } else {
            this.communityInfoLayout.setVisibility(View.GONE);
        }
        setFinances(result);
        bindOrder(result);
        bindAssets(result);
        setMemberInfo(result);
        // Starts the asynchronous grid request, and its result is passed through for the points
        // label.
        loadFunctions(result, result.recycleShowInMyPag);
        bindLevel(result);
        bindAvatarSpine(result);
        // The VIP badge needs a non-empty icon URL and is hidden otherwise.
        if (result.vTagInfo != null && !TextUtils.isEmpty(result.vTagInfo.icon)) {
            this.vipSignView.load(result.vTagInfo.icon);
            this.vipSignView.setVisibility(View.VISIBLE);
        } else {
            this.vipSignView.setVisibility(View.GONE);
        }
        MineAssetsView assetsView = findViewById(R.id.assets_view);
        // Guarded because the layout lookup can return null. The VIP entrance is bound after the
        // assets were filled above.
        if (assetsView != null) {
            assetsView.bindVipEntrance(result.vipEntrance);
        }
    }

    /**
     * Passes the blur target and view to the assets view when it is present.
     */
    public void applyBlur(BlurTarget blurTarget, View targetView) {
        MineAssetsView assetsView = findViewById(R.id.assets_view);
        if (assetsView != null) {
            assetsView.blurTarget(blurTarget, targetView);
        }
    }

    /**
     * The growth icon is shown for any non-null URL, but the member tag needs a non-empty one.
     * Hidden images are cleared, and each shown icon gets a listener that captures this response,
     * replacing the old one.
     */
    private void bindLevel(final MyInfoResponse result) {
        if (result != null && result.growthLevelInfo != null) {
            if (result.growthLevelInfo.levelIcon != null) {
                this.growthLevelView.setVisibility(View.VISIBLE);
                this.growthLevelView.setEnableAutoRatio(true);
                this.growthLevelView.load(result.growthLevelInfo.levelIcon);
                this.growthLevelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MineInfoHeader.this.onGrowthLevelClick(result, view);
                    }
                });
            } else {
                this.growthLevelView.setVisibility(View.GONE);
                this.growthLevelView.clear();
            }
        } else {
            this.growthLevelView.setVisibility(View.GONE);
            this.growthLevelView.clear();
        }
        if (result != null && result.memberTag != null) {
            if (result.memberTag.icon != null && !TextUtils.isEmpty(result.memberTag.icon)) {
                this.memberTagView.setVisibility(View.VISIBLE);
                this.memberTagView.setEnableAutoRatio(true);
                this.memberTagView.load(result.memberTag.icon);
                // Exposure is tracked on every bind that shows the tag, not just the first.
                WDUT.trackExposure(new HashMap(), "me", "memberTag");
                this.memberTagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MineInfoHeader.this.onMemberTagClick(result, view);
                    }
                });
                return;
            }
        }
        this.memberTagView.setVisibility(View.GONE);
        this.memberTagView.clear();
    }

    /**
     * Navigates first, then tracks with the level. A JSON failure is only printed and the event is
     * still sent.
     */
    private void onGrowthLevelClick(MyInfoResponse result, View v) {
        Nav.from(getContext()).toUri(result.growthLevelInfo.redirectUrl);
        org.json.JSONObject params = new org.json.JSONObject();
        try {
            params.put("levelTag", result.growthLevelInfo.level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("growthLevelInfo", params);
    }

    /**
     * Navigates first, then tracks with the tag text. A JSON failure is only printed and the event
     * is still sent.
     */
    private void onMemberTagClick(MyInfoResponse result, View v) {
        Nav.from(getContext()).toUri(result.memberTag.redirectUrl);
        org.json.JSONObject params = new org.json.JSONObject();
        try {
            params.put("name", result.memberTag.text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("memberTag", params);
    }

    private void bindAvatarSpine(final MyInfoResponse result) {
        // Missing data or a disabled flag hides the click area, the spine view and its overlay
        // image.
        if (result == null || result.avatarInfo == null || this.spineView == null || !result.avatarInfo.show) {
            if (this.spineView != null) {
                findViewById(R.id.view_spineClick).setVisibility(View.GONE);
                this.spineView.setVisibility(View.GONE);
                findViewById(R.id.img_spine).setVisibility(View.GONE);
                return;
            }
            return;
        }
        findViewById(R.id.view_spineClick).setVisibility(View.VISIBLE);
        WDUT.trackExposure(new HashMap(), "me", "spine_avatar");
        this.spineView.setVisibility(View.VISIBLE);
        // The old listener captured an earlier response. Removing it keeps stale avatar flags from
        // toggling the overlay.
        if (this.spineListener != null) {
            this.spineView.removeStateListener(this.spineListener);
        }
        this.spineListener = new WDSpineView.StateListener() {
            @Override
            public void onStateChanged(WDSpineView.State fromState, WDSpineView.State toState) {
                // The overlay image is shown only while the spine is READY and the user has no
                // avatar of their own.
                if (toState == null || toState != WDSpineView.State.READY) {
                    MineInfoHeader.this.findViewById(R.id.img_spine).setVisibility(View.GONE);
                } else {
                    MineInfoHeader.this.findViewById(R.id.img_spine).setVisibility(result.avatarInfo.hasAvatar ? View.GONE : View.VISIBLE);
                }
            }
        };
        this.spineView.addStateListener(this.spineListener);
        this.spineView.updateAvatar(result.avatarInfo);
        // Checked after updateAvatar, because a spine that is already READY may fire no state
        // change for the new listener.
        if (this.spineView.getCurrentState() == WDSpineView.State.READY) {
            findViewById(R.id.img_spine).setVisibility(result.avatarInfo.hasAvatar ? View.GONE : View.VISIBLE);
        }
        findViewById(R.id.view_spineClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap routes only when an entry exists and the spine is READY, so taps during
                // loading are ignored.
                if (result.avatarInfo.entry != null && MineInfoHeader.this.spineView.getCurrentState() == WDSpineView.State.READY) {
                    RouteUtils.route(v.getContext(), result.avatarInfo.entry.clickUrl);
                    WDUT.trackClickEvent("spine_avatar");
                }
            }
        });
    }

    /**
     * Reapplies only the login-dependent look. Data sections need the separate bind calls.
     */
    public void refresh() {
        refreshLoginState();
    }

    /**
     * Expects an object whose "data" holds a "mine_top_banner" object with a "dataList" field.
     * getString returns that field as text for fastjson to parse, and any missing key or parse
     * error is printed and swallowed.
     */
    public void parseBanners(String bannersJson) {
        if (TextUtils.isEmpty(bannersJson)) {
            return;
        }
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(bannersJson);
            org.json.JSONObject bannerObject = jsonObject.getJSONObject("data");
            String dataList = bannerObject.getJSONObject("mine_top_banner").getString("dataList");
            ArrayList<RecyclerBanner> banners = (ArrayList) FastJsonUtil.fromJson(dataList, new TypeReference<ArrayList<RecyclerBanner>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before opening settings, clears the current user's settings flag and records the pending
     * update version when an update reminder applies.
     */
    public void onSettingClick(Context context) {
        if (WdLogin.getInstance().isLogin()) {
            String UID = WdLogin.getInstance().getUserId();
            FileUtil.saveBoolean(getContext(), SETTING_KEY_PREFIX + UID, false);
        }
        if (WdUpdateFacade.checkUpdateReminder(getContext())) {
            String version = WdUpdateFacade.getUpdateVersion(getContext());
            FileUtil.saveString(getContext(), "app_update_key", version);
        }
        WDBRoute.setting(context);
    }

    /**
     * Only the first banner is used. An empty list or an empty image hides the banner view.
     */
    public void bindBanner(MyInfoBanner banner) {
        if (banner == null || banner.data == null || banner.data.size() == 0) {
            this.headBannerView.setVisibility(View.GONE);
            return;
        }
        final MyInfoBanner.BannerInfo bannerInfo = banner.data.get(0);
        if (!TextUtils.isEmpty(bannerInfo.renderImage)) {
            HashMap<String, String> utBanner = new HashMap<>();
            utBanner.put("banner", bannerInfo.renderImage + "");
            // Exposure is sent with the image URL each time a banner with an image is bound.
            UTUtil.commitItemExposure(2201, utBanner);
            this.headBannerView.load(bannerInfo.renderImage);
            this.headBannerView.setVisibility(View.VISIBLE);
            this.headBannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is tracked even when the redirect URL is empty, but navigation
                    // happens only for a non-empty one.
                    HashMap<String, String> utArgs = new HashMap<>();
                    utArgs.put("url", bannerInfo.redirectUrl);
                    WDUT.commitClickEvent("me_banner", utArgs);
                    if (!TextUtils.isEmpty(bannerInfo.redirectUrl)) {
                        Nav.from(MineInfoHeader.this.getContext()).toUri(bannerInfo.redirectUrl);
                    }
                }
            });
            return;
        }
        this.headBannerView.setVisibility(View.GONE);
    }
}
