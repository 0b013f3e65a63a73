/*
 * Builds the header shown after a successful payment: it inflates its layout, sizes the title
 * area, and shows a paged carousel of magazine cards built from `payInfo.userItemBadges`. Below
 * the cards are a cover tip, a share-or-collection button and an order button. The constructor's
 * call order matters: `initPageCallback` uses views bound by `findViews`, and `setupViewPager`
 * registers the callback that `initPageCallback` creates. Data arrives only through `setPayInfo`,
 * which stores the `payInfo` that the adapter, the page callback and the click handlers all read
 * through `getItemAt`. `setJumpOrderUrl` and `setMultiOrder` only steer where the order button
 * goes.
 */
package com.jalnelix.transaction.order.magazine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.env.EnvController;
import com.fenvolin.lib.utils.ScreenUtils;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.SharePosterPanelBean;
import com.jalnelix.android.wdb.share.model.MagazineTemplateModel;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.pay.model.ButtonInfo;
import com.jalnelix.transaction.vap.pay.model.MagazineItemInfo;
import com.jalnelix.transaction.vap.pay.model.PaySuccessMagazineResponse;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MagazineHeaderView extends FrameLayout {

    /**
     * `setupViewPager` pads the inner RecyclerView by half of (screen width minus this card width)
     * on each side, so the current card sits centred and its neighbours peek in from the edges.
     */
    private static final float ITEM_WIDTH_DP = 187.5f; // 卡片宽度 (dp)
    private static final float PAGE_MARGIN_DP = 24f; // 页面间距 (dp)
    private static final float DESIGN_WIDTH = 375f; // 设计稿宽度 (dp)
    /**
     * Scale of pages one or more positions away from the centre; `PageScaleTransformer`
     * interpolates from this up to 1 for the current page.
     */
    private static final float MIN_SCALE = 0.9f; // 卡片缩放最小值

    private ViewPager2 viewPager;
    private Space viewPagerSpace;
    private PreviewAdapter adapter;
    private ButtonInfo buttonInfo;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    private TextView coverTipText;
    private VIcon coverTipArrow;
    private TextView goMagLibText;
    private ImageView newMagImage;
    private ImageView bgMagImage;
    private View goDetailView;
    private TextView luckTipText;

    /**
     * Single data source for the carousel, the cover tip and the share action; while it is null,
     * `getItemAt` returns null and the adapter reports zero cards.
     */
    private PaySuccessMagazineResponse payInfo;
    private String jumpOrderUrl;

    /**
     * Sent to the preview activity on each card click, and set to false once a card with voice has
     * been opened, so only openings before that get true.
     */
    private boolean showAudioGuide = true;
    /**
     * When true, the order button ignores `jumpOrderUrl` and always opens the general order list.
     */
    private boolean multiOrder = false;

    public MagazineHeaderView(@NonNull Context context) {
        super(context);

        // Inflating with `attachToRoot` set to true makes the layout's views children of this
        // view, which the `findViewById` calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.lib_transaction_header_pay_success_mag, this, true);
        // Each later call in this sequence reads fields set by an earlier one, so reordering them
        // would dereference null views or register a null callback.
        adjustTitleHeight();
        findViews();
        initPageCallback();
        setupViewPager();
        bindClicks();
    }

    private void setupViewPager() {
        Context context = getContext();
        adapter = new PreviewAdapter();
        viewPager.setAdapter(adapter);
        // Keeping one page bound on each side lets the neighbouring cards render in the padding
        // area set below.
        viewPager.setOffscreenPageLimit(1);
        // Both stay hidden until `setPayInfo` reports that magazines exist.
        viewPager.setVisibility(GONE);
        viewPagerSpace.setVisibility(GONE);

        // 设置间距和缩放动画
        CompositePageTransformer transformer = new CompositePageTransformer();
        // `CompositePageTransformer` runs its transformers in the order they are added, so the
        // margin is applied before the scale.
        transformer.addTransformer(new MarginPageTransformer((int) ScreenUtils.dpToPx(getContext(), PAGE_MARGIN_DP)));
        transformer.addTransformer(new PageScaleTransformer(MIN_SCALE));
        viewPager.setPageTransformer(transformer);

        viewPager.registerOnPageChangeCallback(pageChangeCallback);

        // 计算页面居中
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
        float screenWidth = AppUtil.getScreenWidth(context);
        float itemWidth = ScreenUtils.dpToPx(context, ITEM_WIDTH_DP);
        // For example, a 1080 px screen at density 3 gives a 562.5 px card and (1080 − 562.5) / 2
        // = 258.75, which is truncated to 258 px on each side.
        int paddingValue = (int) ((screenWidth - itemWidth) / 2.0f);
        int paddingTop = 0;
        int paddingBottom = 0;
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
        recyclerView.setPadding(paddingValue, paddingTop, paddingValue, paddingBottom);
    }

    private void initPageCallback() {
        // The tip stays hidden until the first settled page decides whether the current card has a
        // forward title.
        coverTipText.setVisibility(GONE);
        coverTipArrow.setIconData("&#xe739;");
        coverTipArrow.setColor(Color.WHITE);
        coverTipArrow.setVisibility(GONE);

        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {

            // Per-callback state: the title currently shown, the last rounded and ceiled scroll
            // coordinates (−1 so the first update always differs), and whether the two cards being
            // scrolled between have different titles.
            private String lastTitle;
            private boolean titleChanged;
            private int lastRound = -1;
            private int lastCeil = -1;
            private boolean firstSelect = true;
            // Scroll events are ignored until the deferred first selection has run, so early
            // layout-time scroll callbacks cannot alter the tip.
            private boolean ready = false; // 等初始化，UI稳定后才处理动画

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (ready) {
                    onPageMoving(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Only the first selection is posted to the view's queue and flips `ready`
                // afterwards; later selections update the tip straight away.
                if (firstSelect) {
                    firstSelect = false;
                    // 首次选中延后到下一帧处理
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            onPageSettled(position);
                            ready = true;
                        }
                    });
                } else {
                    onPageSettled(position);
                }
            }

            void onPageSettled(int position) {
                updateCoverTip(position, 0f);
            }

            void onPageMoving(int position, float positionOffset, int positionOffsetPixels) {
                updateCoverTip(position, positionOffset);
            }

            private void updateCoverTip(int position, float positionOffset) {
                // Continuous page coordinate: position 1 with offset 0.3 gives 1.3, which rounds
                // to 1 and has a ceiling of 2.
                float coordX = position + positionOffset;
                int round = Math.round(coordX);

                // The text changes only when the nearest card changes and its title differs, so
                // the swap happens at the scroll midpoint. An exposure is tracked each time a
                // non-empty title newly appears.
                if (lastRound != round) {
                    lastRound = round;
                    MagazineItemInfo info = getItemAt(round);
                    String rightTitle = info != null ? info.forwardTitle : null;
                    if (!Objects.equals(lastTitle, rightTitle)) {
                        lastTitle = rightTitle;
                        coverTipText.setText(lastTitle);
                        // INVISIBLE instead of GONE keeps the tip's space reserved, so an empty
                        // title does not shift the layout.
                        coverTipText.setVisibility(TextUtils.isEmpty(lastTitle) ? INVISIBLE : VISIBLE);
                        coverTipArrow.setVisibility(TextUtils.isEmpty(lastTitle) ? INVISIBLE : VISIBLE);
                        if (!TextUtils.isEmpty(lastTitle) && info!= null) {
                            trackCoverExposure(info);
                        }
                    }
                }

                // `position` and the ceiling are the two cards currently in view; when the page is
                // settled the offset is 0, both indices are equal, and `titleChanged` becomes
                // false.
                int ceil = (int) Math.ceil(coordX);
                if (lastCeil != ceil) {
                    lastCeil = ceil;
                    MagazineItemInfo leftInfo = getItemAt(position);
                    String left = leftInfo != null ? leftInfo.forwardTitle : null;
                    MagazineItemInfo rightInfo = getItemAt(ceil);
                    String right = rightInfo != null ? rightInfo.forwardTitle : null;
                    titleChanged = !Objects.equals(left, right);
                }

                // When the titles differ, alpha follows |1 − 2·offset|: offset 0.3 gives 0.4, 0.5
                // gives 0 (where the text swaps), and 0.8 gives 0.6. The tip fades out and back in
                // around the swap; when the titles match it stays at 1.
                float alpha = titleChanged ? Math.abs(1f - (positionOffset * 2)) : 1f;
                coverTipText.setAlpha(alpha);
                coverTipArrow.setAlpha(alpha);
            }
        };
    }

    private void trackCoverExposure(MagazineItemInfo info) {
        // Every tracking helper in this view catches Throwable, so a tracking failure never
        // interrupts the UI flow that calls it.
        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("url", info.forwardUrl);
            WDUT.trackExposure(args, WDUT.getCurrentPage(), "shareOrder");
        } catch (Throwable t) {
        }
    }

    private void trackCoverClick(MagazineItemInfo info) {
        try {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("url", info.forwardUrl);
            WDUT.trackClickEvent("shareOrder", args);
        } catch (Throwable ignore) {
        }
    }

    private void findViews() {
        newMagImage = findViewById(R.id.img_mag_new);
        coverTipText = findViewById(R.id.text_cover_tip);
        coverTipArrow = findViewById(R.id.arrow_cover_tip);
        viewPager = findViewById(R.id.view_pager);
        viewPagerSpace = findViewById(R.id.space_view_pager_and_go_btn);
        goMagLibText = findViewById(R.id.go_mag_lib);
        goDetailView = findViewById(R.id.go_detail);
        luckTipText = findViewById(R.id.text_luck_tip);
        bgMagImage = findViewById(R.id.bg_mag);


        // 计算图像的缩放比例以适应视图的宽度，保持图像的宽高比。
        bgMagImage.post(new Runnable() {
            @Override
            public void run() {
                // 计算图像的缩放比例以适应视图的宽度，保持图像的宽高比
                Drawable drawable = bgMagImage.getDrawable();
                if (drawable == null) {
                    return;
                }
                int w = drawable.getIntrinsicWidth();
                float bw = bgMagImage.getWidth();
                float scale = bw / w;

                // 设置图像的缩放比例
                Matrix imageMatrix = new Matrix();
                imageMatrix.setScale(scale, scale);
                bgMagImage.setScaleType(ImageView.ScaleType.MATRIX);
                bgMagImage.setImageMatrix(imageMatrix);
            }
        });

        FontUtils.changeViewFont(coverTipText, Typeface.NORMAL);
    }

    private void bindClicks() {
        coverTipText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the current page, not the card under the tip's last text, so a click
                // mid-scroll opens the card the pager considers current; with no data, nothing
                // happens.
                int pos = viewPager.getCurrentItem();
                MagazineItemInfo info = getItemAt(pos);
                if (info != null) {
                    Nav.from(getContext()).toUri(info.forwardUrl);
                    trackCoverClick(info);
                }
            }
        });
        goMagLibText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCollection();
            }
        });
        goDetailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderList();
            }
        });
    }

    private void adjustTitleHeight() {
        Context context = getContext();
        View titleHeight = findViewById(R.id.title_height);
        ViewGroup.LayoutParams layoutParams = titleHeight.getLayoutParams();
        float statusBarHeight = AppUtil.getStatusHeight(context);
        float titleHeightDp = ScreenUtils.dpToPx(context, 44);
        // Status bar height plus a 44 dp bar; for example 72 px + 132 px = 204 px at density 3.
        layoutParams.height = (int) (statusBarHeight + titleHeightDp);
        titleHeight.setLayoutParams(layoutParams);
    }

    private void playNewMagBounce() {
        View targetView = newMagImage;
        // Does nothing unless `setPayInfo` made the badge visible, which needs configured button
        // content and at least one card.
        if (targetView.getVisibility() != VISIBLE) {
            return;
        }
        // The rotation wiggle and the 1.2× pulse run together for 1000 ms under one interpolator.
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(targetView, "rotation", 0f, -5f, 5f, -5f, 0f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(targetView, "scaleX", 1f, 1.2f, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(targetView, "scaleY", 1f, 1.2f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rotateAnimator, scaleXAnimator, scaleYAnimator);
        animatorSet.setInterpolator(new PathInterpolator(0.33f, 0f, 0.25f, 1f)); // 动画插值器
        animatorSet.setDuration(1000);
        animatorSet.start(); // 启动动画
    }

    private void playStampLottie() {
        // Plays only when the carousel is shown, that is, when `payInfo` has magazines.
        if (viewPager.getVisibility() != VISIBLE) {
            return;
        }
        LottieAnimationView lottie = findViewById(R.id.lottie_stamp);
        lottie.setAnimation("lib_transaction_lottie_magazine_stamp.zip");
        lottie.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hiding on end removes the finished stamp so it does not cover the cards.
                lottie.setVisibility(GONE);
            }
        });
        lottie.postDelayed(new Runnable() {
            @Override
            public void run() {
                lottie.playAnimation();
            }
        }, 1000);
    }

    /**
     * `payInfo` must be non-null because its fields and methods are read directly. The adapter
     * reads this field itself, so the card count and `getItemAt` reflect it from here on.
     */
    public void setPayInfo(PaySuccessMagazineResponse payInfo) {
        this.payInfo = payInfo;
        this.buttonInfo = payInfo.buttonInfo;
        boolean findMagText;
        // `findMagText` is true when no button content is configured; the button then falls back
        // to a fixed share label.
        if (buttonInfo != null && buttonInfo.content != null) {
            findMagText = false;
            goMagLibText.setText(buttonInfo.content);
        } else {
            findMagText = true;
            goMagLibText.setText("去分享");
        }
        // The button shows if magazines exist or content is configured; for example, with no
        // magazines and no content, the button, the pager and the spacer are all GONE.
        goMagLibText.setVisibility(payInfo.hasMagazine() || !findMagText ? VISIBLE : GONE);
        viewPager.setVisibility(payInfo.hasMagazine() ? VISIBLE : GONE);
        luckTipText.setVisibility(adapter.getItemCount() > 0 ? VISIBLE : GONE);
        // The badge needs both configured content and at least one card.
        newMagImage.setVisibility(!findMagText && adapter.getItemCount() > 0 ? VISIBLE : GONE);
        viewPagerSpace.setVisibility(payInfo.hasMagazine() ? VISIBLE : GONE);

        if (this.payInfo.hasStamp()) {
            // Posted so the animations start after the visibility changes above are applied.
            // Within that runnable the stamp plays at 1000 ms and the badge bounce at 1500 ms.
            post(new Runnable() {
                @Override
                public void run() {
                    playStampLottie();
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playNewMagBounce();
                        }
                    }, 1500); // 延迟1.5秒播放
                }
            });
        }
        trackPayExposure();
    }

    public void setMultiOrder(boolean multiOrder) {
        this.multiOrder = multiOrder;
    }

    private void trackPayExposure() {
        try {
            WDUT.trackExposure(new HashMap<String, String>(), WDUT.getCurrentPage(), "pay_success_find_collection");
        } catch (Throwable t) {
        }
    }

    public void setJumpOrderUrl(String jumpOrderUrl) {
        this.jumpOrderUrl = jumpOrderUrl;
    }

    private void openOrderList() {
        Context context = getContext();
        try {
            // Falls back to the fixed order-list URI when no jump URL was set or several orders
            // are involved. If navigation throws, the click is not tracked either.
            if (TextUtils.isEmpty(jumpOrderUrl) || multiOrder) {
                Nav.from(context).toUri("buyerapp://app/order_list?type=0");
            } else {
                Nav.from(context).toUri(jumpOrderUrl);
            }
            WDUT.trackClickEvent("pay_success_find_order");
        } catch (Exception ignore) {
        }
    }

    private void openCollection() {
        // With no button config and a current card, the button shares that card's poster and
        // stops. Otherwise, including when no button config exists but there is no card, it
        // navigates to a URL.
        if (buttonInfo == null) {
            int pos = viewPager.getCurrentItem();
            MagazineItemInfo info = getItemAt(pos);
            if (info != null) {
                shareMagazine(info);
                trackShareClick(info);
                return;
            }
        }

        String jumpUrl = buttonInfo != null ? buttonInfo.url : null;
        // An empty configured URL is replaced by a default album page chosen by the current
        // environment: Daily, Pre, or any other value.
        if (TextUtils.isEmpty(jumpUrl)) {
            EnvController.Env currentEnv = EnvController.getInstance().getCurrentEnv();
            if (currentEnv == EnvController.Env.Daily) {
                jumpUrl = "https://h5.daily.shop.example/m/stamp-album?showTitle=0&transparentStatusBar=1&disableHeaderRefresh=1";
            } else if (currentEnv == EnvController.Env.Pre) {
                jumpUrl = "https://h5.pre.shop.example/m/stamp-album?showTitle=0&transparentStatusBar=1&disableHeaderRefresh=1";
            } else {
                jumpUrl = "https://h5.shop.example/m/stamp-album?showTitle=0&transparentStatusBar=1&disableHeaderRefresh=1";
            }
        }
        Context context = getContext();
        try {
            Nav.from(context).toUri(jumpUrl);

            Map<String, Object> args = new HashMap<>();
            args.put("url", jumpUrl);
            WDUT.trackClickEvent("pay_success_find_collection", args);
        } catch (Exception ignore) {
        }
    }

    /**
     * Builds a share request with one poster panel that holds one poster. Its template content is
     * the item converted by serialising it to JSON and parsing it as `MagazineTemplateBean`, so
     * only fields whose JSON names match are carried over.
     */
    private void shareMagazine(MagazineItemInfo info) {

        ShareDO shareDO = new ShareDO();
        shareDO.panelStyle = 1;
        shareDO.panelList = new JSONArray();

        SharePosterPanelBean panelBean = new SharePosterPanelBean();
        panelBean.panelType = 2;
        shareDO.panelList.add(panelBean);
        SharePosterPanelBean.PosterPanel postPanel = new SharePosterPanelBean.PosterPanel();
        panelBean.content = postPanel;

        JSONArray poster = new JSONArray();
        postPanel.postList = poster;
        postPanel.scene = "1_2_5_7";
        postPanel.forwardPoster = false;

        MagazineTemplateModel model = new MagazineTemplateModel();
        model.postType = 10;

        MagazineTemplateModel.MagazineTemplateListBean magazineTemplateListBean = new MagazineTemplateModel.MagazineTemplateListBean();
        magazineTemplateListBean.userItemBadges = new ArrayList<>();

        String content = JSON.toJSONString(info);
        MagazineTemplateModel.MagazineTemplateBean magazineTemplateBean = JSON.parseObject(content, MagazineTemplateModel.MagazineTemplateBean.class);
        magazineTemplateListBean.userItemBadges.add(magazineTemplateBean);
        model.content = magazineTemplateListBean;
        poster.add(JSONObject.toJSON(model));
        WDBShareManager.jumpToSharePanel(getContext(), shareDO);
    }

    private void trackShareClick(MagazineItemInfo info) {
        try {
            org.json.JSONObject args = new org.json.JSONObject();
            args.put("itemId", info.itemId);
            args.put("skuId", info.skuId);

            WDUT.trackClickEvent("shareClick", args, "pay_success", "");
        } catch (Throwable t) {
        }
    }

    private MagazineItemInfo getItemAt(int position) {
        List<MagazineItemInfo> userItemBadges = payInfo == null ? null : payInfo.userItemBadges;
        // Returns null when there is no `payInfo`, no list, or the position is at or past the list
        // size, so callers can pass a stale index and just get null.
        return userItemBadges == null ? null : position < userItemBadges.size() ? userItemBadges.get(position) : null;
    }

    private void trackCardExposure(PreviewAdapter.CardViewHolder holder) {
        try {
            // Called on each attach, so a card scrolled back into view is reported again with its
            // current adapter position.
            int index = holder.getAdapterPosition();
            MagazineItemInfo info = getItemAt(index);
            if (info == null) {
                return;
            }
            HashMap<String, String> args = new HashMap<>();
            args.put("itemId", info.itemId);
            args.put("skuId", info.skuId);
            args.put("index", String.valueOf(index));
            WDUT.trackExposure(args, WDUT.getCurrentPage(), "pay_success_card");
        } catch (Throwable t) {
        }
    }

    private void trackCardClick(MagazineItemInfo info, String index) {
        try {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("itemId", info.itemId);
            args.put("skuId", info.skuId);
            args.put("index", index);
            WDUT.trackClickEvent("pay_success_card", args);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Holds no list of its own; the count and items come straight from `payInfo` through the outer
     * view.
     */
    class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.CardViewHolder> {

        private boolean isAnimating = false; // 当前是否正在播放动画
        /**
         * Records which positions have already played their intro, so rebinding when the user
         * scrolls back does not replay it.
         */
        private final SparseBooleanArray animatedPositions = new SparseBooleanArray(); // 已经播放过动画的位置

        @NonNull
        @Override
        public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createCard(parent, viewType);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull CardViewHolder holder) {
            onCardAttached(holder);
        }

        @Override
        public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
            bindCard(holder, position);
        }

        @Override
        public int getItemCount() {
            return payInfo == null ? 0 : payInfo.userItemBadges == null ? 0 : payInfo.userItemBadges.size();
        }

        public CardViewHolder createCard(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();

            FrameLayout flFront = new FrameLayout(context);
            flFront.setLayoutParams(new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            MagazineAutoScaleView autoScaleView = new MagazineAutoScaleView(context);
            flFront.addView(autoScaleView);

            return new CardViewHolder(flFront, autoScaleView);
        }

        public void bindCard(@NonNull CardViewHolder holder, int position) {
            MagazineItemInfo info = getItemAt(position);
            if (info == null) {
                return;
            }
            // Position 0 gets the flip entrance, and its stamp parts fade in after it only when
            // `renderImage` is non-empty; every other position gets the delayed fade-in.
            if (!isAnimating && !animatedPositions.get(position)) {
                // 每个位置只播放一次：position为0播放入场动画，其他位置淡入
                animatedPositions.put(position, true);
                if (position == 0) {
                    playEnterAnimation(holder.scaleView);
                    if (!TextUtils.isEmpty(info.renderImage)) {
                        playAlphaSequence(holder.stampMark);
                        playAlphaSequence(holder.stampNick);
                        playAlphaSequence(holder.stampNumber);
                    }
                } else {
                    fadeIn(holder.scaleView);
                }
            }
            // 图像加载
            holder.coverImage.load(info.poster);
            // 封面设置
            holder.magName.setText(info.title);
            holder.stampMark.load(info.renderImage);
            holder.stampNick.setTextColor(info.getStampColor());
            holder.stampNumber.setTextColor(info.getStampColor());
            holder.stampNumber.setText(info.getStampNumber());
            holder.stampNick.setText(info.nickName);
            // 详情设置
            holder.voiceGroup.setVisibility(info.hasVoice() ? VISIBLE : GONE);
            holder.ownerName.setText(info.getOrderBuyNickName());
            holder.buyNum.setText(info.getOrderBuyNum());
            holder.buyMoney.setText(info.getPriceStr());
            holder.buyTime.setText(info.getOrderDateStr());
            holder.voiceTime.setText(info.getVoiceDurationStr());
            // 点击交互
            final String idx = String.valueOf(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    // Scene transitions need an Activity, so a click from any other context does
                    // nothing; `showAudioGuide` is read at click time, not at bind time.
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        Intent intent = new Intent(activity, MagazinePreviewActivity.class);
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, holder.scaleView, holder.scaleView.getTransitionName());
                        intent.putExtra("magazine_info", info);
                        intent.putExtra("magazine_audio_guide_anim", showAudioGuide);
                        activity.startActivity(intent, options.toBundle());
                        if (info.hasVoice()) {
                            showAudioGuide = false;
                        }
                        trackCardClick(info, idx);
                    }
                }
            });
        }

        public void onCardAttached(@NonNull CardViewHolder holder) {
            // The base call runs first, and then each attach reports a card exposure.
            super.onViewAttachedToWindow(holder);
            trackCardExposure(holder);
        }

        /**
         * Over 1500 ms the card turns from rotationY 180 to −19.5 by 600 ms, then swings with
         * shrinking amplitude to 0. It scales from 0 to 1.2 at 900 ms and back to 1 at 1200 ms,
         * and alpha reaches 1 by 375 ms.
         */
        private void playEnterAnimation(final View view) {
            // 设置相机距离，避免超过某个角度后视图消失
            view.setCameraDistance(10000f);

            // Y 轴旋转动画
            ObjectAnimator rotationAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    view,
                    PropertyValuesHolder.ofKeyframe("rotationY",
                            Keyframe.ofFloat(0f, 180f),
                            Keyframe.ofFloat(0.4f, -19.5f),
                            Keyframe.ofFloat(0.567F, 8.5f),
                            Keyframe.ofFloat(0.734F, -3.7f),
                            Keyframe.ofFloat(0.9f, 1.6f),
                            Keyframe.ofFloat(1f, 0f)
                    )
            );
            rotationAnimator.setDuration(1500L); // 总时长 1500ms
            rotationAnimator.setInterpolator(new PathInterpolator(0.33f, 0, 0.67f, 1));

            // 缩放动画 (X、Y 轴同时缩放)
            Keyframe scaleStart = Keyframe.ofFloat(0f, 0f);
            Keyframe scaleMiddle = Keyframe.ofFloat(0.6f, 1.2f); // 中间缩放至1.2
            Keyframe scaleMiddle2 = Keyframe.ofFloat(0.8f, 1f); // 缩放回1
            Keyframe scaleEnd = Keyframe.ofFloat(1f, 1f);  // 保持1
            ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    view,
                    PropertyValuesHolder.ofKeyframe("scaleX", scaleStart, scaleMiddle, scaleMiddle2, scaleEnd),
                    PropertyValuesHolder.ofKeyframe("scaleY", scaleStart, scaleMiddle, scaleMiddle2, scaleEnd)
            );
            scaleAnimator.setDuration((long) (1500L)); // 总时长
            scaleAnimator.setInterpolator(new PathInterpolator(0.33f, 0, 0.07f, 1)); // 缩放时间曲线

            // Alpha 动画 (透明度变化)
            ObjectAnimator alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    view,
                    PropertyValuesHolder.ofKeyframe("alpha",
                            Keyframe.ofFloat(0f, 0f),
                            Keyframe.ofFloat(0.25f, 1f),
                            Keyframe.ofFloat(1f, 1f)
                    )
            );
            alphaAnimator.setDuration(1500L); // Alpha 动画总时长
            alphaAnimator.setInterpolator(new PathInterpolator(0.33f, 0, 0.67f, 1));

            // AnimatorSet，将三个动画组合在一起
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(rotationAnimator, scaleAnimator, alphaAnimator);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Swiping is disabled while the flip runs and re-enabled when it ends, so the
                    // user cannot move the pager mid-animation.
                    viewPager.setUserInputEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    viewPager.setUserInputEnabled(true);
                    isAnimating = false;
                }
            });
            animatorSet.start();
        }

        private void playAlphaSequence(View view) {
            // 第一个动画：1500ms 保持透明度为 0
            ObjectAnimator waitForAlpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 0f);
            waitForAlpha.setDuration(1500);  // 设置为1500ms

            // 第二个动画：300ms 透明度从 0 渐变到 1
            ObjectAnimator fadeInAlpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            fadeInAlpha.setDuration(300);  // 设置为300ms

            // 创建 AnimatorSet 并顺序播放
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playSequentially(waitForAlpha, fadeInAlpha); // 顺序播放两个动画
            animatorSet.start();  // 启动动画
        }

        private void fadeIn(View view) {
            // 透明度动画
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
            // 创建动画集合
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(alphaAnimator); // 同时执行
            animatorSet.setInterpolator(new PathInterpolator(0.33f, 0, 0.67f, 1));
            animatorSet.setDuration(333);
            animatorSet.setStartDelay(500);
            animatorSet.start();
            // The set has a 500 ms start delay, during which the animator has not yet written any
            // alpha; setting 0 here keeps the card hidden until the fade runs, and it is fully
            // visible at 833 ms.
            view.setAlpha(0);
        }

        class CardViewHolder extends RecyclerView.ViewHolder {

            MagazineAutoScaleView scaleView;

            WdImageView coverImage;
            TextView magName;

            Group voiceGroup;
            TextView voiceTime;

            TextView ownerName;
            TextView buyNum;
            TextView buyMoney;
            TextView buyTime;
            WdImageView stampMark;
            TextView stampNick;
            TextView stampNumber;

            /**
             * The content views are looked up by id inside the item view, which contains the
             * `scaleView` created in `createCard`.
             */
            CardViewHolder(@NonNull View itemView, MagazineAutoScaleView scaleView) {
                super(itemView);
                this.scaleView = scaleView;
                coverImage = itemView.findViewById(R.id.image_cover);
                magName = itemView.findViewById(R.id.text_mag_name);
                voiceGroup = itemView.findViewById(R.id.group_voice_play);
                voiceTime = itemView.findViewById(R.id.text_voice_time);
                ownerName = itemView.findViewById(R.id.text_owner_name);
                buyNum = itemView.findViewById(R.id.text_buy_num_name);
                buyMoney = itemView.findViewById(R.id.text_buy_money_name);
                buyTime = itemView.findViewById(R.id.text_buy_time_name);
                stampMark = itemView.findViewById(R.id.image_stamp_mark);
                stampNick = itemView.findViewById(R.id.text_stamp_nick_name);
                stampNumber = itemView.findViewById(R.id.text_stamp_number_name);
            }
        }
    }


    /**
     * 缩放适用于 ViewPager2，实现卡片缩小、放大的动画效果
     */
    public static class PageScaleTransformer implements ViewPager2.PageTransformer {
        private final float scale;

        PageScaleTransformer(float scale) {
            this.scale = scale;
        }

        /**
         * With a scale of 0.9: position 0 gives 1.0 with the pivot at the centre; position 0.5
         * gives 0.9 + 0.1·0.5 = 0.95 with the pivot at 0.25 of the width; ±1 gives 0.9. The pivot
         * moves to the edge facing the centre page (right edge at −1, left edge at +1), so that
         * edge stays put while the page shrinks. Pages beyond ±1 keep these end values, so nothing
         * jumps at the boundary.
         */
        @Override
        public void transformPage(@NonNull View page, float position) {
            int pageWidth = page.getWidth();
            int pageHeight = page.getHeight();

            // 根据页面位置和缩放值来设置缩放效果
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setPivotX(pageWidth); // 缩放中心点是右边
                page.setPivotY(pageHeight / 2.0f); // Y轴中心
            } else if (position <= 1) { // [-1,1]
                // 缩放比例在 scale 与 1 之间插值
                float scaleFactor = scale + (1 - scale) * (1 - Math.abs(position));
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
                page.setPivotX(pageWidth * (0.5f + 0.5f * (-position)));
                page.setPivotY(pageHeight / 2.0f);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setPivotX(0); // 缩放中心点是左边
                page.setPivotY(pageHeight / 2.0f); // Y轴中心
            }
        }
    }

}
