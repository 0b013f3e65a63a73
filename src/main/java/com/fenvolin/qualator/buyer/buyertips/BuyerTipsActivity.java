/*
 * Shows one buyer tip, picked by the "id" launch parameter, with related tips in a two-column
 * staggered list under a header view. onCreate reads the id, binds the views, sizes the status-bar
 * spacer and then calls loadData. loadData sends two independent requests: the detail feeds
 * bindData (header, title-bar style, praise state, creator, menu) and the related list feeds the
 * adapter. The click handlers share the fields response, praised, praiseCount and menus. Praise
 * toggles change the screen before their request returns, and a scroll listener fades the title
 * bar by tracking scrollY.
 */
package com.fenvolin.qualator.buyer.buyertips;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.buyertips.bean.BuyerTipsListRequest;
import com.fenvolin.qualator.buyer.buyertips.bean.BuyerTipsListResponse;
import com.fenvolin.qualator.buyer.buyertips.bean.BuyerTipsPraiseRequest;
import com.fenvolin.qualator.buyer.buyertips.bean.BuyerTipsPraiseResponse;
import com.fenvolin.qualator.buyer.buyertips.bean.BuyerTipsPrivacyRequest;
import com.fenvolin.qualator.buyer.buyertips.bean.BuyerTipsPrivacyResponse;
import com.fenvolin.qualator.buyer.buyertips.bean.BuyerTipsRequest;
import com.fenvolin.qualator.buyer.buyertips.bean.BuyerTipsResponse;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.ut.UtReporter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.qualator.network.vap.core.VapClient;
import com.fenvolin.qualator.buyer.widget.WDLoadingLayout;
import com.jalnelix.android.lib.popmenu.WDBMoreMenu;
import com.jalnelix.android.lib.popmenu.WDBPopMenuHelper;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.ColorBlendUtil;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.login.WdLogin;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.share.ShareHelper;
import com.qualator.share.link.CopyLinkShare;
import com.qualator.share.view.ShareDialog;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BuyerTipsActivity extends DefaultActivity implements View.OnClickListener {


    private RelativeLayout titleBar;
    private LinearLayout titleInfo;
    private ImageView backButton;
    private WdImageView titleIcon;
    private TextView titleName;
    private WDBMoreMenu moreMenu;
    private ImageView praiseIcon;
    private TextView praiseText;
    private WDLoadingLayout loadingLayout;
    /**
     * Holds only the share entry at first. bindData may append the privacy entry, and setPrivacy
     * rebuilds the list with share alone.
     */
    private ArrayList<WDBPopMenuHelper.WDBMenu> menus = WDBPopMenuHelper.buildMenus(WDBPopMenuHelper.WDBMenu.MenuType.SHARE);
    private WdRecyclerView recyclerView;
    private BuyerTipsAdapter adapter;
    private BuyerTipsHeadview headView;
    /**
     * Stays null until the detail request succeeds. share and the shop click return early while it
     * is null.
     */
    private BuyerTipsResponse response;
    /**
     * Local praise state. togglePraise flips it before the server answers, so it can differ from
     * the server if a praise request fails.
     */
    private boolean praised;
    private int praiseCount;
    private View statusBar;
    private View line;
    private View blackBg;

    /**
     * Stays 0 when the activity has no params. It is sent as the id of every detail, list, praise
     * and privacy request.
     */
    private long experienceId;
    /**
     * Sum of every dy the scroll listener has seen, used as the distance scrolled from the top of
     * the list.
     */
    private float scrollY;
    /**
     * Both this and itemId stay null until bindData runs. itemId also stays null when the response
     * has no item info.
     */
    private String creatorUserId;
    private String itemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buyer_tips);
        if (mParams != null) {
            // The "id" parameter must be present and numeric, because Long.parseLong throws
            // NumberFormatException for null or non-numeric text.
            experienceId = Long.parseLong(mParams.get("id"));
        }
        // initViews must run first, because adjustStatusBarHeight and loadData use the views it
        // looks up.
        initViews();
        adjustStatusBarHeight();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Page properties are resent on each resume. userId and itemId are null here unless the
        // detail response was bound before this resume.
        NullMap utMap = new NullMap();
        utMap.put("experienceId", experienceId + "");
        utMap.put("userId", creatorUserId);
        utMap.put("itemId", itemId);
        WDUT.updatePageProperties(utMap);
    }

    private void initViews() {
        titleBar = findViewById(R.id.titlebar);
        titleInfo = findViewById(R.id.title_info);
        backButton = findViewById(R.id.img_back);
        titleIcon = findViewById(R.id.title_icon);
        titleName = findViewById(R.id.title_name);
        moreMenu = findViewById(R.id.btn_menu);
        praiseIcon = findViewById(R.id.praise_icon);
        praiseText = findViewById(R.id.praise_text);
        loadingLayout = findViewById(R.id.loading_layout);
        statusBar = findViewById(R.id.status);
        line = findViewById(R.id.line);
        blackBg = findViewById(R.id.black_bg);


        backButton.setOnClickListener(this);
        titleIcon.setOnClickListener(this);
        moreMenu.setOnClickListener(this);
        findViewById(R.id.praise_area).setOnClickListener(this);
        findViewById(R.id.shop_area).setOnClickListener(this);

        // The header is created only once. updateHeader later detaches and reattaches this same
        // instance.
        if (headView == null) {
            headView = new BuyerTipsHeadview(this);
        }
        adapter = new BuyerTipsAdapter();
        recyclerView = findViewById(R.id.tips_recyclerview);
        // Lays items out in two vertical columns. GAP_HANDLING_NONE stops the manager from moving
        // items between columns to close gaps.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.removeDefaultItemDecoration();
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // Pull-to-refresh is turned off, so the list loads only once, from loadData.
        recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
        recyclerView.addHeaderView(headView);
        recyclerView.setAdapter(adapter);
        // The list passes the range of visible positions here, and reportExposure sends one event
        // per item in that range.
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
                                                           @Override
                                                           public void triggerReport(int first, int last) {
                                                               reportExposure(first, last);
                                                           }
                                                       }
        );
    }

    private void reportExposure(int first, int last) {
        NullMap utMap = new NullMap();
        // The bound on data size keeps a range that runs past the loaded items from reading beyond
        // the list.
        for (int i = first; i <= last && i < adapter.getData().size(); i++) {
            BuyerTipsListResponse.RecommendInfo recommendInfo = (BuyerTipsListResponse.RecommendInfo) adapter.getItem(i);
            if (recommendInfo != null) {
                // One map is reused, and each pass overwrites the same four keys before reporting
                // event 2201 for that item.
                utMap.put("experienceId", recommendInfo.id + "");
                utMap.put("itemId", recommendInfo.itemId);
                utMap.put("spoor", recommendInfo.spoor);
                utMap.put("currExperienceId", experienceId + "");
                UtReporter.report(2201, utMap, WDUT.getCurPage());
            }
        }
    }

    private void loadData() {
        // 详情
        BuyerTipsRequest request = new BuyerTipsRequest();
        request.id = experienceId;
        // The detail and list requests run at the same time and can return in either order. Each
        // callback touches only its own part of the screen.
        VapClient.getInstance().getBuyerTips(request, new VapCallback<BuyerTipsResponse>() {
            @Override
            public void onResponse(BuyerTipsResponse buyerTipsResponse) {
                bindData(buyerTipsResponse);
                loadingLayout.showContent();
            }

            @Override
            public void onError(Status status) {
                // applyTitleStyle runs only after a successful detail load, so the error path sets
                // an opaque white title bar and black status bar itself.
                titleBar.setBackgroundColor(Color.parseColor("#FFFFFF"));
                statusBar.setBackgroundColor(Color.argb(255, 0, 0, 0));
                // Status code 1403 shows the empty state with the privacy icon and message. Every
                // other failure shows the generic error view.
                if (status.getCode() == 1403) {
                    loadingLayout.showEmpty("此内容已被发布者设置为仅自己可见", R.drawable.wdb_buyer_tip_privacy_icon);
                } else {
                    loadingLayout.showError();
                }
            }
        });

        // 列表
        BuyerTipsListRequest listRequest = new BuyerTipsListRequest();
        listRequest.id = experienceId;
        VapClient.getInstance().getTipsList(listRequest, new VapCallback<BuyerTipsListResponse>() {
            @Override
            public void onResponse(BuyerTipsListResponse response) {
                adapter.setNewData(response.experienceList);
                // The header's related-items section is shown only when the list has at least one
                // entry. A null or empty list hides it.
                headView.setAboutVisible(response.experienceList != null && response.experienceList.size() > 0);
                // Starts exposure reporting for the items visible now that data is set, without
                // waiting for the user to scroll.
                recyclerView.callReport();
            }

            // A failed list request is ignored, which leaves the related list empty and the
            // section hidden.
            @Override
            public void onError(Status status) {

            }
        });
    }

    private void bindData(BuyerTipsResponse buyerTipsResponse) {
        response = buyerTipsResponse;
        // Assumes the response always has a creator. The nickname, avatar and menu check below all
        // read it.
        creatorUserId = response.creator.userId;
        if (buyerTipsResponse.buyerExperienceItemInfo != null) {
            itemId = buyerTipsResponse.buyerExperienceItemInfo.itemId;
        }
        updateHeader(buyerTipsResponse);

        // A tip with at least one picture uses the transparent, fading title bar. A tip without
        // pictures uses the solid white bar.
        applyTitleStyle((buyerTipsResponse.pics != null && buyerTipsResponse.pics.size() > 0));

        praised = buyerTipsResponse.praised;
        if (praised) {
            praiseIcon.setImageResource(R.drawable.wdb_buyer_tips_praise);
            praiseText.setTextColor(Color.parseColor("#FE5A4C"));
        } else {
            praiseIcon.setImageResource(R.drawable.wdb_buyer_tips_unpraise);
            praiseText.setTextColor(Color.parseColor("#989CA8"));
        }

        titleName.setText(buyerTipsResponse.creator.nickName);
        titleIcon.load(buyerTipsResponse.creator.headUrl);
        praiseCount = buyerTipsResponse.praiseCount;
        praiseText.setText("赞" + AppUtil.getTweetNum(praiseCount));

        // The privacy entry is added only when the logged-in user is the creator and the tip is
        // not private yet.
        if (response.creator.userId != null && response.creator.userId.equals(WdLogin.getInstance().getUserId()) && !response.privacy) {
            WDBPopMenuHelper.WDBMenu menu = new WDBPopMenuHelper.WDBMenu(R.drawable.wdb_buyer_tips_private_icon,
                    "仅自己可见");
            menus.add(menu);
        }
    }

    private void updateHeader(BuyerTipsResponse response) {
        // Removing the header and adding it back makes the list show the header with the newly set
        // data.
        recyclerView.removeAllHeadView();
        headView.setData(response);
        recyclerView.addHeaderView(headView);
    }

    private void adjustStatusBarHeight() {
        // On API 21 and above, the spacer view gets the system status-bar height. On older
        // versions it keeps the height from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams lp = statusBar.getLayoutParams();
            lp.height = AppUtil.getStatusHeight(this);
            statusBar.setLayoutParams(lp);
        }
    }

    public void moreFunctionClick(View view) {
        // The 150.0F passed here is handed to the menu helper unchanged.
        WDBPopMenuHelper.showExtraPopMenu(this, view, menus, new WDBPopMenuHelper.OnWDBMenuClickListener() {
            @Override
            public void onMenuClick(WDBPopMenuHelper.WDBMenu menu) {
                if (menu.mMenuType == WDBPopMenuHelper.WDBMenu.MenuType.SHARE) {
                    WDUT.commitClickEvent("package_share");
                    share();

                } else if ("仅自己可见".equals(menu.title)) {
                    CommonDialog.newInstance()
                            .isShowTitle(false)
                            .setBodyText("确认设置此心得内容仅自己可见吗？(设置后不可再次更改）")
                            .setCommonButtonText("确定")
                            .setLeftButtonText("取消")
                            .setCommonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    WDUT.commitClickEvent("package_set");
                                    setPrivacy();
                                }
                            })
                            .showDialog(BuyerTipsActivity.this);
                }


            }
        }, 150.0F);
    }

    private void share() {
        AppUtil.share(BuyerTipsActivity.this, new ShareDialog.ShareListener() {
            @Override
            public void onShare(int sharePlatform) {
                // The share sheet can open before the detail arrives. Sharing is then dropped,
                // because the share title, text, image and link all come from the response.
                if (response == null) {
                    return;
                }

                // Assumes shareInfo is present whenever the response is.
                ShareHelper.share(AppUtil.getAppContext(), response.shareInfo.title, response.shareInfo.desc
                        , response.shareInfo.img, response.shareInfo.url, sharePlatform);

                // 7: copy link
                if (sharePlatform == 7) {
                    CopyLinkShare.copyLink(BuyerTipsActivity.this, response.shareInfo.url);
                }
            }
        }, true, false, false);
    }

    private void setPrivacy() {
        BuyerTipsPrivacyRequest request = new BuyerTipsPrivacyRequest();
        request.id = experienceId;
        VapClient.getInstance().setTipsPrivacy(request, new VapCallback<BuyerTipsPrivacyResponse>() {
            @Override
            public void onResponse(BuyerTipsPrivacyResponse response) {
                // Marking the response private stops a later bindData from adding the privacy
                // entry again.
                BuyerTipsActivity.this.response.privacy = true;
                menus.clear();
                // The rebuilt menu holds only the share entry, so the privacy option is gone after
                // one successful change. On failure the menu stays as it was.
                menus = WDBPopMenuHelper.buildMenus(WDBPopMenuHelper.WDBMenu.MenuType.SHARE);
            }

            @Override
            public void onError(Status status) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "设置失败");
            }
        });
    }


    @Override
    protected boolean isFullScreen() {
        return true;
    }

    private void togglePraise() {

        // Nothing happens unless the user is logged in.
        if (AppUtil.checkLogin(this, null)) {
            // The icon, colour and count change before the request is sent. Example: praiseCount 9
            // with praised false becomes 10 with praised true, and then addPraise runs.
            if (praised) {
                praised = false;
                praiseCount--;
                praiseIcon.setImageResource(R.drawable.wdb_buyer_tips_unpraise);
                praiseText.setTextColor(Color.parseColor("#989CA8"));
                cancelPraise();
            } else {
                praised = true;
                praiseCount++;
                praiseIcon.setImageResource(R.drawable.wdb_buyer_tips_praise);
                praiseText.setTextColor(Color.parseColor("#FE5A4C"));
                addPraise();
            }
            // getTweetNum formats the count that appears after the praise label. It is the same
            // call bindData uses for the first value.
            praiseText.setText("赞" + AppUtil.getTweetNum(praiseCount));
        }
    }

    private void addPraise() {
        BuyerTipsPraiseRequest request = new BuyerTipsPraiseRequest();
        request.id = experienceId;
        // The result is only logged. A failure does not roll back the praise state or count that
        // togglePraise already changed.
        VapClient.getInstance().addTipsPraise(request, new VapCallback<BuyerTipsPraiseResponse>() {
            @Override
            public void onResponse(BuyerTipsPraiseResponse response) {
                Log.e("BuyerTips", "zan");
            }

            @Override
            public void onError(Status status) {
                Log.e("BuyerTips", "no");
            }
        });

    }

    private void cancelPraise() {
        BuyerTipsPraiseRequest request = new BuyerTipsPraiseRequest();
        request.id = experienceId;
        // Mirrors addPraise with the cancel endpoint. Its result is also only logged and never
        // changes the screen.
        VapClient.getInstance().cancelTipsPraise(request, new VapCallback<BuyerTipsPraiseResponse>() {
            @Override
            public void onResponse(BuyerTipsPraiseResponse response) {
                Log.e("BuyerTips", "unZan");
            }

            @Override
            public void onError(Status status) {
                Log.e("BuyerTips", "no");
            }
        });
    }

    private void applyTitleStyle(boolean hasPics) {
        if (hasPics) {

            line.setBackgroundColor(Color.TRANSPARENT);
            titleBar.setBackgroundColor(Color.TRANSPARENT);
            backButton.setImageResource(R.drawable.wdb_goods_white_back);
            moreMenu.setImageResource(R.drawable.wdb_goods_white_more);
            statusBar.setBackgroundColor(Color.TRANSPARENT);

            // Each call adds a new listener, and bindData calls this once per detail response.
            recyclerView.getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    scrollY += dy;

                    // Title info appears once the scroll passes the fade distance plus 76dp.
                    // Example: image 800px, status bar 60px and density 3 give 800-60-150 = 590px,
                    // so it appears past 590+228 = 818px.
                    if (scrollY > headView.getImageHeight() - statusBar.getHeight() - AppUtil.DensityUtil.dip2px(BuyerTipsActivity.this, 50.0F) + AppUtil.DensityUtil.dip2px(BuyerTipsActivity.this, 76.0F)) {
                        titleInfo.setVisibility(View.VISIBLE);
                    } else {
                        titleInfo.setVisibility(View.GONE);
                    }

                    // Fraction of the fade distance scrolled so far. With the numbers above,
                    // scrollY 147.5 gives 0.25 and scrollY 295 gives 0.5.
                    float alphaProgress = scrollY / (1.0f * (headView.getImageHeight() - statusBar.getHeight() - AppUtil.DensityUtil.dip2px(BuyerTipsActivity.this, 50.0F)));

                    // Below 0.5 the white icons fade out. From 0.5 on, the black icons and white
                    // bar fade in.
                    updateTitleAlpha(alphaProgress, alphaProgress < 0.5 ? 0 : 1);
                }
            });
        } else {
            titleBar.setBackgroundColor(Color.WHITE);
            backButton.setImageResource(R.drawable.wdb_goods_black_back);
            moreMenu.setImageResource(R.drawable.wdb_goods_black_more);
            statusBar.setBackgroundColor(getStatusBarColor());
            // With no pictures the bar stays opaque, so this branch only switches the title info
            // and never changes alpha.
            line.setBackgroundColor(Color.parseColor("#EAEBED"));


            recyclerView.getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    scrollY += dy;

                    // The same threshold rule as the picture branch, but with 150dp added instead
                    // of 76dp.
                    if (scrollY > headView.getImageHeight() - statusBar.getHeight() - AppUtil.DensityUtil.dip2px(BuyerTipsActivity.this, 50.0F) + AppUtil.DensityUtil.dip2px(BuyerTipsActivity.this, 150.0F)) {
                        titleInfo.setVisibility(View.VISIBLE);
                    } else {
                        titleInfo.setVisibility(View.GONE);
                    }

                }
            });
        }
    }

    private void updateTitleAlpha(float alphaProgress, int flag) {
        if (flag == 0) {
            // At 0.25 this gives alpha 0.5. It reaches 0 at 0.5, where the icons swap from white
            // to black.
            float alpha = (1 - alphaProgress * 2);
            blackBg.setAlpha(alpha);
            backButton.setAlpha(alpha);
            backButton.setImageResource(R.drawable.wdb_goods_white_back);
            moreMenu.setAlpha(alpha);
            moreMenu.setImageResource(R.drawable.wdb_goods_white_more);
            statusBar.setBackgroundColor(Color.TRANSPARENT);
            titleBar.setBackgroundColor(Color.TRANSPARENT);
            line.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // At 0.75 this gives 0.5. The backgrounds below use the same value, so the bar, status
            // bar and line fade in with the icons.
            float alpha = ((alphaProgress - 0.5f) * 2);
            backButton.setAlpha(alpha);
            backButton.setImageResource(R.drawable.wdb_goods_black_back);
            moreMenu.setAlpha(alpha);
            moreMenu.setImageResource(R.drawable.wdb_goods_black_more);
            statusBar.setBackgroundColor(ColorBlendUtil.applyAlpha((alphaProgress - 0.5f) * 2, getStatusBarColor()));
            titleBar.setBackgroundColor(ColorBlendUtil.applyAlpha((alphaProgress - 0.5f) * 2, Color.parseColor("#FFFFFF")));
            line.setBackgroundColor(ColorBlendUtil.applyAlpha((alphaProgress - 0.5f) * 2, Color.parseColor("#EAEBED")));
        }

    }


    private int getStatusBarColor() {
        // Before API 23 the status bar is opaque black, and from API 23 on it is opaque white.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0xff000000;
        } else {
            return 0xffffffff;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.praise_area) {
            WDUT.commitClickEvent("bottom_zan");
            togglePraise();

        } else if (v.getId() == R.id.shop_area) {
            // The shop area does nothing until a detail with item info has loaded.
            if (response == null || response.buyerExperienceItemInfo == null) {
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("product_id", response.buyerExperienceItemInfo.itemId);
            WDBRoute.goodsDetail(this, params);

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("itemId", response.buyerExperienceItemInfo.itemId);
            WDUT.commitClickEvent("bottom_item", hashMap);
        } else if (v.getId() == R.id.img_back) {
            finish();
        } else if (v.getId() == R.id.btn_menu) {
            moreFunctionClick(v);
        } else if (v.getId() == R.id.title_icon) {
            // Opens the creator's profile through a deep link. It reads response.creator, so it
            // needs a loaded detail.
            Nav.from(v.getContext()).toUri("weidianbuyer://wdb/person_profile?userId=" + response.creator.userId);
        }
    }
}
