/*
 * Drives the home page title bar. It fills the logo, user avatar, points label, search hint and
 * two scan icons from the HomePageViewModel it shares with its host activity, and turns taps into
 * navigation plus click analytics. onViewCreated binds the views and registers four LiveData
 * observers, each of which calls one apply method. It then calls those same methods with the
 * current values, so the bar is filled at once. Banner data drives setTownMode, which swaps the
 * visible scan icon and hides the user area. The view model is fetched in onCreate, so it must be
 * set before onViewCreated runs.
 */
package com.fenvolin.qualator.buyer.home;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.home.util.PointFormatter;
import com.fenvolin.qualator.buyer.home.model.HomeBannerData;
import com.fenvolin.qualator.buyer.home.model.HomePageViewModel;
import com.fenvolin.qualator.buyer.home.model.HomeUserInfo;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.feed.BaseBannerFeed;
import com.fenvolin.qualator.buyer.model.productsearch.ShadeWordBean;
import com.fenvolin.qualator.buyer.model.skin.SkinAttributesDefBean;
import com.fenvolin.qualator.buyer.model.skin.SkinBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.SkinUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.UTRefreshListener;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.model.response.LoginResponse;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeTitleFragment extends UTFragment implements View.OnClickListener, UTRefreshListener {
    /**
     * These views are looked up in onViewCreated and stay null before it, so no apply method may
     * run earlier.
     */
    WdImageView logoImage;
    WdImageView userAvatar;
    TextView vipScore;
    TextView searchHint;
    WdImageView qrCodeIcon;
    WdImageView qrCodeIcon2;
    private HomePageViewModel viewModel;

    public static HomeTitleFragment newInstance() {
        return new HomeTitleFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the host activity, so any component that asks that activity for
        // HomePageViewModel gets this same instance and sees the same data.
        viewModel = ViewModelProviders.of(getActivity()).get(HomePageViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdb_home_page_title_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        logoImage = view.findViewById(R.id.wd_logo);
        userAvatar = view.findViewById(R.id.user_avatar);
        vipScore = view.findViewById(R.id.vip_score);
        searchHint = view.findViewById(R.id.search_hint);
        qrCodeIcon = view.findViewById(R.id.qrcode_icon);
        qrCodeIcon2 = view.findViewById(R.id.qrcode_icon2);
        // The whole points area is the tap target, not just the score text; onClick handles its
        // id.
        view.findViewById(R.id.jifen_area).setOnClickListener(this);
        qrCodeIcon.setOnClickListener(this);
        qrCodeIcon2.setOnClickListener(this);
        searchHint.setOnClickListener(this);

        // Observers are bound to the view lifecycle, so they stop when the view is destroyed, and
        // a recreated view registers fresh ones instead of writing into old views.
        viewModel.getShadeWord().observe(getViewLifecycleOwner(), new Observer<ShadeWordBean>() {
            @Override
            public void onChanged(@Nullable ShadeWordBean searchWordRecommendBean) {
                applySearchHint(searchWordRecommendBean);
            }
        });

        viewModel.getUserVPoint2().observe(getViewLifecycleOwner(), new Observer<HomeUserInfo>() {
            @Override
            public void onChanged(@Nullable HomeUserInfo userInfo) {
                applyUserInfo(userInfo);
            }
        });

        viewModel.getSkin().observe(getViewLifecycleOwner(), new Observer<SkinBean>() {
            @Override
            public void onChanged(@Nullable SkinBean skinBean) {
                applySkin(skinBean);
            }
        });

        viewModel.getPagingHelper().getRefreshLiveData().observe(getViewLifecycleOwner(), new Observer<HomeBannerData>() {
            @Override
            public void onChanged(@Nullable HomeBannerData homeBannerData) {
                applyBannerData(homeBannerData);
            }
        });

        // LiveData delivers to an observer only once its owner is started, so these direct calls
        // paint the current state now. A null value still sets defaults here: the placeholder
        // hint, the logged-out label, the built-in skin and the non-town layout.
        applySearchHint((ShadeWordBean) viewModel.getShadeWord().getValue());
        applyUserInfo((HomeUserInfo) viewModel.getUserVPoint2().getValue());
        applySkin((SkinBean) viewModel.getSkin().getValue());
        applyBannerData((HomeBannerData) viewModel.getPagingHelper().getRefreshLiveData().getValue());
    }


    /**
     * A null at any level (data, banner info or list), or an empty list, leaves isTown false, so
     * missing banner data switches town mode off. Example: front types 28 then 60 set it on the
     * second feed and stop the scan.
     */
    private void applyBannerData(@Nullable HomeBannerData homeBannerData) {
        boolean isTown = false;
        if (homeBannerData != null && homeBannerData.getBannerInfo() != null) {
            List<BaseBannerFeed> feeds = homeBannerData.getBannerInfo().getBannerList();
            if (null != feeds && !feeds.isEmpty()) {
                for (BaseBannerFeed feed : feeds) {
                    // a banner of front type 60 switches the title to town mode
                    if (feed.frontType == 60) {
                        isTown = true;
                        break;
                    }
                }
            }
        }
        setTownMode(isTown);
    }


    private void applySkin(@Nullable SkinBean skinBean) {
        // A skin can arrive when no view exists; getView() returns null then, and nothing is
        // touched.
        View parent = getView();
        if (parent == null) {
            return;
        }
        if (skinBean != null) {
            // Each of the three targets gets a def bean holding its built-in resource plus a skin
            // key: the logo, the scan icon and the root view's background.
            SkinAttributesDefBean skinAttributesDefBeanLogo = new SkinAttributesDefBean();
            skinAttributesDefBeanLogo.iconR = R.drawable.wd_logo;
            SkinUtil.skinChange(getActivity(), logoImage,
                    skinAttributesDefBeanLogo, skinBean, "homeLogo", true);
            SkinAttributesDefBean skinAttributesDefBeanIcon = new SkinAttributesDefBean();
            skinAttributesDefBeanIcon.iconR = R.drawable.wdb_scan_icon;
            SkinUtil.skinChange(getActivity(), qrCodeIcon,
                    skinAttributesDefBeanIcon, skinBean, "homeQRIcon", true);
            SkinAttributesDefBean skinAttributesDefBeanBg = new SkinAttributesDefBean();
            skinAttributesDefBeanBg.layoutBgColorR = R.color.colorWhite;
            SkinUtil.skinChange(getActivity(), parent,
                    skinAttributesDefBeanBg, skinBean, "homeSearchBg", true);
        } else {
            // With no skin, the same built-in logo, icon and white background are set directly, so
            // dropping a skin restores the default look.
            logoImage.setImageResource(R.drawable.wd_logo);
            qrCodeIcon.setImageResource(R.drawable.wdb_scan_icon);
            parent.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        }
    }

    private void applyUserInfo(HomeUserInfo homeUserInfo) {
        if (homeUserInfo != null) {
            LoginResponse.UserInfo loginUserInfo = homeUserInfo.getUserInfo();
            // If the inner user info is null, the avatar keeps its previous image while the points
            // text still updates.
            if (loginUserInfo != null) {
                userAvatar.load(loginUserInfo.headImgUrl);
            }
            vipScore.setText("积分: " + PointFormatter.format(homeUserInfo.getPoints()));
            vipScore.setTextColor(getResources().getColor(R.color.wdb_home_yellow00));
        } else {
            userAvatar.clear();
            vipScore.setText("未登录");
            vipScore.setTextColor(getResources().getColor(R.color.wdb_home_gray01));
        }
    }


    private void applySearchHint(ShadeWordBean shadeWord) {
        // A null bean and an empty script both fall back to the same fixed placeholder text.
        if (shadeWord == null) {
            searchHint.setText("寻找商品、店铺");
        } else if (TextUtils.isEmpty(shadeWord.getScript())) {
            searchHint.setText("寻找商品、店铺");
        } else {
            searchHint.setText(shadeWord.getScript());
        }
    }

    private void setTownMode(boolean value) {
        // Both scan icons go to the same handler in onClick, so town mode only changes which one
        // is visible and hides the avatar and points label.
        if (value) {
            qrCodeIcon.setVisibility(View.GONE);
            qrCodeIcon2.setVisibility(View.VISIBLE);
            vipScore.setVisibility(View.GONE);
            userAvatar.setVisibility(View.GONE);
        } else {
            qrCodeIcon.setVisibility(View.VISIBLE);
            qrCodeIcon2.setVisibility(View.GONE);
            vipScore.setVisibility(View.VISIBLE);
            userAvatar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_hint:
                openSearch();
                break;
            case R.id.qrcode_icon:
            case R.id.qrcode_icon2: {
                WDUT.commitClickEvent("qr_scan");
                WDBRoute.qrCode(getActivity());
                break;
            }
            // When logged in, opens the points page from the current user info (a null URL if that
            // data has not loaded) and tags the event with the user id. When not logged in, opens
            // login and sends the event with an empty map.
            case R.id.jifen_area: {
                Map<String, String> map = new HashMap<>();
                if (AuthorityManager.isLogin(getContext())) {
                    HomeUserInfo userInfo = (HomeUserInfo) viewModel.getUserVPoint2().getValue();
                    HybridRouter.openPage(getContext(), userInfo == null ? null : userInfo.getPointsUrl());
                    map.put("userId", WdLogin.getInstance().getUserInfo().info.userId);
                } else {
                    AppUtil.goLogin(getContext());
                }
                WDUT.commitClickEvent("home_user_icon", map);
                break;
            }
        }
    }

    private void openSearch() {
        Map<String, String> map = new HashMap<>();
        map.put("location", "0");
        WDUT.commitClickEvent("home_search", map);
        Map<String, String> bizParams = new HashMap<>();
        // The keyword is always empty. The shade word fields are added only once a shade word has
        // loaded, and type becomes a string by concatenation, so 3 becomes "3". The hint shows
        // getScript, while shadowWord sends getShadeWords, a separate field.
        bizParams.put("keyword", "");
        ShadeWordBean shadeWord = (ShadeWordBean) viewModel.getShadeWord().getValue();
        if (shadeWord != null) {
            bizParams.put("shadowWord", shadeWord.getShadeWords());
            bizParams.put("type", shadeWord.getType() + "");
            bizParams.put("redirectUrl", shadeWord.getRedirectUrl());
        }
        WDBRoute.searchNew(getActivity(), bizParams);
    }

}
