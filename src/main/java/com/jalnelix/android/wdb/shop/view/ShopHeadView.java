/*
 * Builds a shop header from a BaseInfoResponse: notice, name, background, logo, last-login row,
 * fan count and one row of tags, credit icons and label images, with taps routed to web pages or a
 * notice dialog. The extra-info row is filled through RightPartPriorityLayout: text tags are
 * queued with addPending, credit and label views are offered with addChildIfFits, and flushPending
 * is called once at the end. setFlagData passes follow state to the focus view and may show a
 * three-second follow tip, limited per shopper through FollowTipCache. setWkdUrl replaces the
 * focus view with a promotion entry. initViews runs from both constructors, so every view field is
 * set before any bind call.
 */
package com.jalnelix.android.wdb.shop.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.dialog.ShopNoteDialog;
import com.jalnelix.android.wdb.shop.response.BaseInfoResponse;
import com.jalnelix.android.wdb.shop.response.ShopFlagResponse;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.view.blur.FetchImgForAllBitmapBlurLoad;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.List;

import melrelor.shop3.AppContextHolder;
import melrelor.shop3.CenteredImageSpan;
import melrelor.shop3.FollowTipCache;
import melrelor.shop3.WebViewRouter;

public class ShopHeadView extends RelativeLayout {
    /**
     * View references are assigned only in initViews and never reassigned, so they are valid for
     * the view's whole life.
     */
    TextView shopNoteTv;    RelativeLayout infoLayout, contentInfoLayout;    WdImageView logoImg;    WdImageView bgImg;    ShopMenuView menuView;    ShopFocusView focusView;
    LinearLayout loginTimeLayout;    WdImageView loginTimeImg;    TextView loginTimeTv;    TextView fansNumTv;

    LinearLayout shopNameLayout;    TextView shopNameTv;
    LinearLayout shopInfoLayout;    RightPartPriorityLayout extraInfoLayout;    ImageView switchIcon;    ImageView followTipIcon;
    TextView wkdView;

    public ShopHeadView(Context context) {
        this(context, null);
    }

    /**
     * Android uses this two-argument form when inflating from XML; the one-argument form passes
     * null attributes.
     */
    public ShopHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_shop_head_view, this);
        shopNoteTv = findViewById(R.id.shop_note_tv);
        bgImg = (WdImageView) findViewById(R.id.shopper_bg_img);
        infoLayout = (RelativeLayout) findViewById(R.id.shopper_info_layout);
        contentInfoLayout = (RelativeLayout)findViewById(R.id.shopper_content_info_layout);
        logoImg = (WdImageView) findViewById(R.id.shopper_logo_img);
        menuView = (ShopMenuView) findViewById(R.id.menu_view);
        focusView = (ShopFocusView) findViewById(R.id.focus_view);
        loginTimeLayout = findViewById(R.id.login_time_ll);
        loginTimeImg = (WdImageView) findViewById(R.id.login_time_img);
        loginTimeTv = (TextView) findViewById(R.id.login_time_tv);
        fansNumTv = (TextView) findViewById(R.id.fans_num_tv);
        shopNameLayout = findViewById(R.id.shop_name_ll);
        shopNameTv = (TextView) findViewById(R.id.shop_name_tv);
        shopInfoLayout = findViewById(R.id.shop_info_layout);
        extraInfoLayout = (RightPartPriorityLayout) findViewById(R.id.shop_extra_info_layout);
        switchIcon = (ImageView) findViewById(R.id.shop_switch_icon);
        followTipIcon = (ImageView) findViewById(R.id.follow_tip_icon);
        wkdView = findViewById(R.id.wkd_view);

        // On Lollipop and later, the status bar height is added both to the info area's height and
        // to the content's top margin. This keeps the content its original distance below the
        // status bar. initViews runs once per instance, so the height is never added twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = infoLayout.getLayoutParams();
            layoutParams.height = layoutParams.height + AppUtil.getStatusHeight(getContext());
            infoLayout.setLayoutParams(layoutParams);
            LayoutParams contentLayoutParams = (LayoutParams) contentInfoLayout.getLayoutParams();
            contentLayoutParams.topMargin = contentLayoutParams.topMargin + AppUtil.getStatusHeight(getContext());
            contentInfoLayout.setLayoutParams(contentLayoutParams);
        }
    }

    /**
     * Makes a single-line, 11sp grey pill with end ellipsis, so a long repurchase rate or location
     * is cut off instead of wrapping.
     */
    private TextView createTagView(String tag) {
        TextView tagView = new TextView(getContext());
        tagView.setBackgroundResource(R.drawable.wdb_shop_bg_shop_tv);
        tagView.setGravity(Gravity.CENTER);
        tagView.setTextSize(11);
        tagView.setTextColor(Color.parseColor("#FF666666"));
        tagView.setSingleLine();
        tagView.setEllipsize(TextUtils.TruncateAt.END);
        tagView.setText(tag);
        return tagView;
    }

    private void openUrl(String url) {
        WebViewRouter.postWebView(getContext(), url);
    }

    /**
     * info must be non-null, because it is read at once. The method can be called again with new
     * data: each optional part sets its visibility in both branches, and the extra-info row is
     * cleared before refilling, so nothing from an earlier bind is left behind.
     */
    public void bindData(final BaseInfoResponse info, ShopMenuView.MenuItemListener menuItemListener) {

        if (!TextUtils.isEmpty(info.shopNote)) {
            shopNoteTv.setVisibility(VISIBLE);
            // All line breaks are removed, not replaced with spaces. For example, "Open\r\ndaily"
            // becomes the placeholder, a space and "Opendaily". The first character exists only so
            // the icon span below has a character to cover.
            String content = "图 " + info.shopNote.replaceAll("(\r\n|\r|\n|\n\r)", "");
            SpannableString ss = new SpannableString(content);
            Drawable dr = getContext().getResources().getDrawable(R.drawable.wdb_shop_note_icon);
            // A drawable's bounds start empty, so without these bounds the span would draw
            // nothing.
            dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());   //调用drawable的宽高边界
            // The span covers only index 0, so the icon replaces the placeholder character and the
            // note text follows the space.
            ss.setSpan(new CenteredImageSpan(dr), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            shopNoteTv.setText(ss);

            // The dialog receives the original info.shopNote with its line breaks, not the
            // flattened text shown in the header.
            shopNoteTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WDUT.commitClickEvent("notice");

                    Intent intent = new Intent(getContext(), ShopNoteDialog.class);
                    intent.putExtra(
                            "note",
                            info.shopNote);
                    getContext().startActivity(intent);
                }
            });
        } else {
            shopNoteTv.setVisibility(GONE);
        }

        // The name row and the extra-info row both open the certification detail page.
        shopNameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(info.certDetailUrl);
            }
        });
        // The switch icon is shown only when a branch-change URL is present.
        if (!TextUtils.isEmpty(info.branchShopChangeUrl)) {
            switchIcon.setVisibility(VISIBLE);
            switchIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebViewRouter.postWebView(view.getContext(), info.branchShopChangeUrl);
                }
            });
        } else {
            switchIcon.setVisibility(GONE);
        }
        extraInfoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(info.certDetailUrl);
            }
        });

        // A user background wins over the shop background. If both are empty, loadBgImage returns
        // early and whatever the view already shows is kept.
        if (!TextUtils.isEmpty(info.userBgImgUrl)) {
            loadBgImage(info.userBgImgUrl, bgImg);
        } else {
            loadBgImage(info.shopBgImgUrl, bgImg);
        }
        logoImg.load(info.userLogo);
        logoImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewRouter.postWebView(view.getContext(), String.format("shopapp://app.example/seller_profile?userId=%1$s", info.userId));
            }
        });

        // The row is hidden only when both the time text and the icon are empty. If one of them is
        // present, both are still set, even if the other is empty.
        if (TextUtils.isEmpty(info.lastLoginTime) && TextUtils.isEmpty(info.lastLoginIcon)) {
            loginTimeLayout.setVisibility(GONE);
        } else {
            loginTimeLayout.setVisibility(VISIBLE);
            loginTimeTv.setText(info.lastLoginTime);
            loginTimeImg.load(info.lastLoginIcon);
        }

        // The header always forces the WHITE style, overriding any state set in the menu's XML.
        menuView.applyState(ShopMenuView.StateType.WHITE);
        menuView.setOnMenuItemClickListener(menuItemListener);

        // The text is set before the null check, and visibility then depends only on whether
        // shopFansCount is null.
        fansNumTv.setText(new StringBuilder().append(AppContextHolder.formatCount(info.shopFansCount)).append(" 粉丝"));
        if (info.shopFansCount == null) {
            fansNumTv.setVisibility(GONE);
        } else {
            fansNumTv.setVisibility(VISIBLE);
        }

        extraInfoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewRouter.postWebView(getContext(), info.certDetailUrl);
            }
        });

        shopNameTv.setText(info.shopName);
        // Old children are cleared and the available width is reset to the row's current width
        // before new children are added.
        extraInfoLayout.removeAllViews();
        extraInfoLayout.setAreaLeft(extraInfoLayout.getWidth());
        // Tags are queued in a fixed order, repurchase rate first and then location, each with the
        // same 9dp value.
        if (!TextUtils.isEmpty(info.repurRate)) {
            TextView repurRateView = createTagView(info.repurRate + " 回头率");
            extraInfoLayout.addPending(repurRateView, AppUtil.DensityUtil.dip2px(getContext(), 9));
        }
        if (!TextUtils.isEmpty(info.shopLocation)) {
            TextView shopLocationView = createTagView(info.shopLocation);
            extraInfoLayout.addPending(shopLocationView, AppUtil.DensityUtil.dip2px(getContext(), 9));
        }

        LinearLayout creditContainer = new LinearLayout(AppUtil.getAppContext());
        // 12dp is converted with the system display density; for example, density 3.0 gives 36px
        // for each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(12 * Resources.getSystem().getDisplayMetrics().density), (int)(12 * Resources.getSystem().getDisplayMetrics().density));
        int creditType = info.creditType;
        int creditNum = info.creditNum;
        // Credit icons are added only for a positive creditType. Each icon is 12dp square, and all
        // but the last get a right margin of 4 raw pixels. For example, creditNum 3 gives margins
        // 4, 4 and 0. With creditNum 0 an empty container is still offered.
        if (creditType > 0) {
            int creditIconRes = AppContextHolder.getCreditIconRes(creditType);
            for (int i = 0; i < creditNum; i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(creditIconRes);
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(params.width, params.height);
                if (i != creditNum - 1) {
                    iconParams.rightMargin = 4;
                }
                creditContainer.addView(imageView, iconParams);
            }
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 0;
            // The container is offered at wrap-content size with a width argument of 0.
            extraInfoLayout.addChildIfFits(creditContainer, params, 0);
        }

        //shopLabels
        List<String> shopLabels = info.shopLabels;
        int i = 0;
        // A null list skips this loop, and empty entries are skipped one by one. Each label image
        // is 14dp tall, and its aspect ratio comes from the ratio in the URL path, with 1 as the
        // default. The width passed to addChildIfFits is that ratio times 12dp. For example, ratio
        // 2 at density 2 gives a 28px height and a width argument of 48px.
        while (shopLabels != null && i < shopLabels.size()) {
            String symbol = shopLabels.get(i);
            if (!TextUtils.isEmpty(symbol)) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)(14 * (Resources.getSystem().getDisplayMetrics().density)));
                WdImageView labelIcon = new WdImageView(getContext());
                params.leftMargin = AppUtil.DensityUtil.dip2px(getContext(), 7.0f);
                labelIcon.setAspectRatio(WdImageUrl.from(shopLabels.get(i)).getRatioInPath(1f));
                labelIcon.load(shopLabels.get(i));
                int width = (int) (WdImageUrl.from(shopLabels.get(i)).getRatioInPath(1f) * (12 * (Resources.getSystem().getDisplayMetrics().density)));
                extraInfoLayout.addChildIfFits(labelIcon, params, width);
            }
            i++;
        }

        // Called after every addPending and addChildIfFits call, so the queued tags are placed
        // last.
        extraInfoLayout.flushPending();
    }

    /**
     * The background is loaded through a builder for H5 URLs using the
     * FetchImgForAllBitmapBlurLoad behavior. Any exception while building or loading clears the
     * image and prints the stack trace instead of being rethrown.
     */
    public void loadBgImage(String url, WdImageView imageView) {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            WdFetcherBuilder builder = WdFetcherBuilder.newBuilderForH5Url(url);
            builder.setFetchBehavior(FetchImgForAllBitmapBlurLoad.getInstance());
            imageView.load(builder);
        } catch (Exception e) {
            imageView.setImageBitmap(null);
            e.printStackTrace();
        }
    }

    /**
     * The focus view is bound first. The follow tip is then looked up asynchronously, and it is
     * used only if the focus view is visible when the cache answers.
     */
    public void setFlagData(final ShopFlagResponse response, final String shopperId, Handler handler) {
        focusView.bindData(response, shopperId, handler);
        showFollowTip(response, shopperId);
    }

    /**
     * The click listener keeps this URL, and a click on an empty URL does nothing. The promotion
     * view is always shown and the focus view hidden, so a later follow-tip callback returns
     * without showing or saving anything.
     */
    public void setWkdUrl(final String url) {
        wkdView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                NullMap<String, Object> utMap = new NullMap<>(1);
                utMap.put("url", url);
                WDUT.trackClickEvent("toPromote", utMap);
                Nav.from(getContext()).toUri(url);
            }
        });
        wkdView.setVisibility(VISIBLE);
        focusView.setVisibility(GONE);
    }

    private void showFollowTip(final ShopFlagResponse response, final String shopperId) {
        FollowTipCache.getInstance().queryFollowTip(getContext(), shopperId, new FollowTipCache.FollowTipListener() {
            @Override
            public void onTimeGet(Long timeValue) {
                if(focusView.getVisibility()!=VISIBLE){
                    return;
                }
                // The tip shows only when the shopper is not followed and there is no stored time
                // or the stored time is older than 7*24*3600*1000 = 604,800,000 ms, which still
                // fits in an int. postDelayed on this view hides it after 3000 ms.
                if (!response.isCollect && (timeValue == null || System.currentTimeMillis() - timeValue > 7 * 24 * 3600 * 1000)) { // 7天内不再提示
                    followTipIcon.setVisibility(VISIBLE);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            followTipIcon.setVisibility(GONE);
                        }
                    }, 3000);
                }
                // The current time is saved whenever the focus view is visible, even when no tip
                // was shown, so each visit restarts the seven-day window.
                FollowTipCache.getInstance().saveFollowTip(getContext(), System.currentTimeMillis(), shopperId);
            }
        });
    }

    public void setFocusViewShopperId(String shopperId){
        focusView.setShopperId(shopperId);
    }

    /**
     * Gives callers the embedded menu, for example to set its close listener.
     */
    public ShopMenuView getShopMenuView() {
        return menuView;
    }
}
