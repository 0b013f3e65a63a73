/*
 * Shows the pictures of a list of feed cards from the intent in a full-screen pager, with the
 * owning card's details in a cover layer on top. The pictures of all cards are flattened into one
 * list of (picture string, card index) pairs, so each pager position can find its card and rebind
 * the cover layout on every page change. When the user gets within PREFETCH_THRESHOLD pages of the
 * end and fetching is enabled, the next page of cards is requested. New pictures are appended with
 * card indexes that continue after the existing cards. A double tap below the top 80 dp praises
 * the card and plays a burst animation at the touch point; a single tap there closes the screen.
 */
package com.jalnelix.android.wdb.buyertip.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.util.Pair;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsFeedCardRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsMPFeedResponse;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardFullSpan;
import com.jalnelix.android.wdb.buyertip.view.cover.ItemFeedCoverLayout;
import com.jalnelix.android.wdb.buyertip.widget.PageRecyclerView;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melrelor.api6.BuyerTipsApi;
import melrelor.buyertip.BuyerTipPrefs;
import melrelor.buyertip.LastFrameCallback;
import melrelor.buyertips.PreviewAdapter;

public class FeedImagePreviewActivity extends DefaultActivity {
    public static final int COLLECT_LOGIN_REQ = 1001;
    public static final int PRAISE_LOGIN_REQ = 1002;
    /**
     * Loading starts once the pages left after the current one are at most this many: with
     * picCount 10 and current 6, 10 - 1 - 6 = 3 triggers a load.
     */
    private static final int PREFETCH_THRESHOLD = 3;

    private PageRecyclerView imagePager;
    private ItemFeedCoverLayout coverLayout;
    private PreviewAdapter adapter;
    private ImageView praiseEffectView;

    /**
     * Running total of pictures over all cards, including appended ones; it is the page total
     * passed to the cover layout and used by the prefetch check.
     */
    private int picCount;
    private List<ItemFeedCardFullSpan> cards;
    /**
     * The Integer in each pair is an index into cards, so the card's data can be looked up from a
     * pager position.
     */
    private List<Pair<String, Integer>> pictures = new ArrayList<>();

    private ViewGroup guideView;
    private ImageView guideImageView;
    /**
     * Stored under "large_pic_guide"; while false, the gesture guide is shown on open.
     */
    private boolean guideShown = false;

    //user data
    private String itemId;
    /**
     * Request parameters for loadMoreCards, taken from the intent and filled from the first card
     * when missing.
     */
    private long cardId;
    private int type = 1;
    private int cardType = 3;
    private int page;
    private int innerPosition;
    private int outerPosition;

    /**
     * loading keeps requests from overlapping; noMore is set once a response brings no pictures;
     * fetchMore is false when the intent disables fetching or the parameters are incomplete.
     */
    private boolean loading = false;
    private boolean noMore = false;
    private boolean fetchMore = false;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_buyer_tips_feed_image_preview_activity);
        // initData must fill cards and pictures before initViews hands pictures to the adapter and
        // setupPager reads them. onCreate keeps running after initData calls finish(), so
        // setupPager repeats its checks.
        initData();
        initViews();
        setupPager();
        setupListeners();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The flags are set again each time the window regains focus.
            hideSystemUi();
        }
    }

    private void hideSystemUi() {
        //View.SYSTEM_UI_FLAG_LAYOUT_STABLE 布局系统UI同等，view全屏，UI悬浮在view上层
        //View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN 布局延伸到状态栏下方
        //View.SYSTEM_UI_FLAG_FULLSCREEN 全屏，完全隐藏状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * 获取数据
     */
    @SuppressWarnings("unchecked")
    private void initData() {
        // A missing or empty card list closes the screen at once.
        cards = (List<ItemFeedCardFullSpan>) getIntent().getSerializableExtra("data");
        if (cards == null || cards.size() == 0) {
            finish();
            return;
        }

        // The assignment sits inside the condition, and fetching defaults to on when the extra is
        // absent.
        if ((fetchMore = getIntent().getBooleanExtra("needFetchMore", true))) {
            itemId = getIntent().getStringExtra("itemId");
            cardId = getIntent().getLongExtra("id", 0);
            type = getIntent().getIntExtra("type", 1);
            cardType = getIntent().getIntExtra("cardType", 3);
            page = getIntent().getIntExtra("page", 0);
            // Page 0 turns fetching off for this screen.
            if (page == 0) {
                fetchMore = false;
            }

            // Without an itemId extra, the first card's item is used; if that card has no item
            // info, fetching is turned off.
            if (TextUtils.isEmpty(itemId)) {
                if (cards.get(0).buyerExperienceItemInfo == null) {
                    fetchMore = false;
                } else {
                    itemId = cards.get(0).buyerExperienceItemInfo.itemId;
                }
            }
            // A missing id also replaces the type extra with the first card's type.
            if (cardId == 0) {
                cardId = cards.get(0).id;
                type = cards.get(0).type;
            }
        }

        // Cards without pictures add no pairs but still take an index: cards with 2, 0 and 3
        // pictures give card indexes 0,0,2,2,2.
        for (int i = 0; i < cards.size(); i++) {
            ItemFeedCardFullSpan card = cards.get(i);
            if (card.pics != null && card.pics.size() > 0) {
                picCount += card.pics.size();
                for (String pic : card.pics) {
                    Pair<String, Integer> pair = new Pair<>(pic, i);
                    pictures.add(pair);
                }
            }
        }

        innerPosition = getIntent().getIntExtra("innerPosition", 0);
        outerPosition = getIntent().getIntExtra("outerPosition", 0);
        guideShown = BuyerTipPrefs.getBoolean(this, "large_pic_guide", false);
        // Only the upper bound is checked; an out-of-range outer position closes the screen.
        if (outerPosition >= cards.size()) {
            finish();
            return;
        }

        trackItemProperties(outerPosition);
    }

    /**
     * 视图初始化
     */
    private void initViews() {
        guideView = findViewById(R.id.preview_guide);
        guideImageView = findViewById(R.id.preview_guide_image);
        // The guide appears after 1 s and hides after 4 s, and the flag is then saved so it is not
        // shown again; a tap on it does the same early.
        if (!guideShown) {
            guideView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    guideView.setVisibility(View.VISIBLE);
                    playGuideAnimation();
                }
            }, 1000);
            guideView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    guideView.setVisibility(View.GONE);
                    BuyerTipPrefs.putBoolean(FeedImagePreviewActivity.this, "large_pic_guide", true);
                }
            }, 4000);
        }
        imagePager = findViewById(R.id.image_pager);
        coverLayout = findViewById(R.id.tips_layout);

        adapter = new PreviewAdapter();
        imagePager.setAdapter(adapter);
        adapter.setItems(pictures);

        praiseEffectView = new ImageView(this);
        praiseEffectView.setImageResource(R.drawable.wdb_buyer_tips_praise_effect_animation_list);
        if (praiseEffectView.getParent() != null) {
            return;
        }
        // A 123 dp square overlay; tweetAnim reads these params back as FrameLayout.LayoutParams
        // to move it to the tap point.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                AppUtil.DensityUtil.dip2px(getApplicationContext(), 123.0F),
                AppUtil.DensityUtil.dip2px(getApplicationContext(), 123.0F));
        coverLayout.addView(praiseEffectView, params);
    }

    /**
     * 初始化ViewPager
     */
    private void setupPager() {
        if (cards == null) {
            finish();
            return;
        }
        if (outerPosition >= cards.size()) {
            finish();
            return;
        }
        // Start page is the flattened position of innerPosition within the card at outerPosition.
        int pictureIndex = computePicIndex(outerPosition, innerPosition);
        imagePager.scrollToPosition(pictureIndex);
        coverLayout.bindFeedItem(cards.get(outerPosition), pictureIndex, picCount);

        imagePager.setPageChangeListener(new PageRecyclerView.PageScrollListener() {
            @Override
            public void onPageChanged(int current) {
                // current: 当前view index curIndex：当前item在list中位置 picCount：总页数
                int curIndex = adapter.getItems().get(current).second;
                coverLayout.bindFeedItem(cards.get(curIndex), current, picCount);
                if (picCount - 1 - current <= PREFETCH_THRESHOLD) {
                    loadMoreCards();
                }
                trackItemProperties(curIndex);
                WDUT.trackClickEvent("pic_slide");
            }
        });

        // Checked once on open too, so a start near the end prefetches without waiting for a
        // swipe.
        if (picCount - 1 - pictureIndex <= PREFETCH_THRESHOLD) {
            loadMoreCards();
        }
    }

    /**
     * 记录数据
     *
     * @param outerPosition 外面
     */
    private void trackItemProperties(int outerPosition) {
        // Guards against an index past the list, since it may come from the intent.
        if (outerPosition >= cards.size()) {
            return;
        }
        ItemFeedCardFullSpan itemFeedCard = cards.get(outerPosition);
        if (null != itemFeedCard) {
            Map<String, String> properties = new NullMap<>();
            properties.put("shopId", itemFeedCard.sellerId);
            // Cards without item info report a null itemId.
            properties.put("itemId", itemFeedCard.buyerExperienceItemInfo == null
                    ? null : itemFeedCard.buyerExperienceItemInfo.itemId);
            properties.put("experienceId", String.valueOf(itemFeedCard.id));
            properties.put("contentType", String.valueOf(itemFeedCard.type));
            WDUT.appendPageProperty(this, properties);
        }
    }

    /**
     * 设置图片监听
     */
    private void setupListeners() {
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideView.setVisibility(View.GONE);
                BuyerTipPrefs.putBoolean(FeedImagePreviewActivity.this, "large_pic_guide", true);
            }
        });

        adapter.setListener(new PreviewAdapter.PreviewListener() {
            @Override
            public boolean onDoubleTap2(MotionEvent e) {
                if (coverLayout == null) {
                    return false;
                }
                // Taps within 80 dp of the top are not handled here, so they are left to the views
                // there.
                if (e.getY() < AppUtil.DensityUtil.dip2px(FeedImagePreviewActivity.this, 80.0F)) {
                    return false;
                }
                coverLayout.praiseIfNotPraised();
                tweetAnim(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed2(MotionEvent e) {
                // Only taps below the top 80 dp close the screen, and not while the praise
                // animation is still running.
                if (e.getY() > AppUtil.DensityUtil.dip2px(FeedImagePreviewActivity.this, 80.0F)) {
                    AnimationDrawable animationDrawable =
                            (AnimationDrawable) praiseEffectView.getDrawable();
                    if (animationDrawable.isRunning()) {
                        return false;
                    }
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * @param outer 外面
     * @param inner 内部
     *
     * @return 给图片序号
     */
    private int computePicIndex(int outer, int inner) {
        // Sums the picture counts of all cards before outer, then adds inner: with cards of 2, 0
        // and 3 pictures, outer 2 and inner 1 give 2 + 0 + 1 = 3. Inner is not checked against the
        // card's own picture count.
        int pictureIndex = 0;
        for (int i = 0; i < outer; i++) {
            ItemFeedCardFullSpan card = cards.get(i);
            if (card.pics != null && card.pics.size() > 0) {
                pictureIndex += card.pics.size();
            }
        }
        pictureIndex += inner;
        return pictureIndex;
    }

    /**
     * 点赞效果动画
     *
     * @param x x坐标
     * @param y y坐标
     */
    public void tweetAnim(float x, float y) {
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) praiseEffectView.getLayoutParams();
        // Margins are the tap point minus half the view size, so the effect is centred on the tap:
        // with a width of 369 px and x of 500, leftMargin is 500 - 184 = 316.
        layoutParams.leftMargin = (int) x - layoutParams.width / 2;
        layoutParams.topMargin = (int) y - layoutParams.height / 2;
        praiseEffectView.requestLayout();
        playPraiseAnimation();
        Map<String, Object> params = new NullMap<>(2);
        params.put("clickType", String.valueOf(0));
        params.put("praiseType", String.valueOf(0));
        WDUT.trackClickEvent("pic_praise", params);
    }

    /**
     * 播放点赞动画
     */
    private void playPraiseAnimation() {
        final AnimationDrawable drawable = (AnimationDrawable) praiseEffectView.getDrawable();
        // When the last frame is shown, the callback stops the drawable and hides it, so the
        // effect does not stay on screen.
        drawable.setCallback(new LastFrameCallback(drawable, praiseEffectView) {
            @Override
            public void onLastFrameShown() {
                drawable.stop();
                drawable.setVisible(false, false);
            }
        });
        // One-shot stops the drawable from looping, and setVisible with restart true rewinds it to
        // the first frame, so each double tap plays the burst from the start.
        drawable.setOneShot(true);
        drawable.setVisible(true, true);
        drawable.start();
    }

    private void playGuideAnimation() {
        // The guide image must hold an AnimationDrawable from the layout, or this cast fails.
        final AnimationDrawable drawable = (AnimationDrawable) guideImageView.getDrawable();
        drawable.start();
    }

    /**
     * 加载更多图片内容
     */
    private void loadMoreCards() {
        // Returns early while a request is running, after the end was reached, or when fetching is
        // off.
        if (loading || noMore) {
            return;
        }
        if (!fetchMore) {
            return;
        }
        // Set before the request; each callback path clears it again.
        loading = true;
        BuyerTipsFeedCardRequest request = new BuyerTipsFeedCardRequest();
        request.itemId = itemId;
        request.id = String.valueOf(cardId);
        request.type = type;
        request.cardType = cardType;
        request.page = page;
        request.pageSize = 10;
        request.cpcNeedCharge = true;

        ThorManager.getInstance()
                .getService(BuyerTipsApi.class)
                .getRecContentListMp(request, new ThorLifecycleCallback(this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus status, Object result) {
                        BuyerTipsMPFeedResponse res = (BuyerTipsMPFeedResponse) result;
                        handleFeedResponse(status, res);
                    }

                    /**
                     * 处理返回的数据
                     */
                    public void handleFeedResponse(ThorStatus status, BuyerTipsMPFeedResponse res) {
                        // A missing response or an empty card list marks the end.
                        if (res == null || res.buyerExperienceCards == null) {
                            noMore = true;
                            loading = false;
                            return;
                        }
                        List<ItemFeedCardFullSpan> newCards = res.buyerExperienceCards;
                        if (newCards.size() == 0) {
                            noMore = true;
                            loading = false;
                            return;
                        }
                        List<Pair<String, Integer>> cardPictures =
                                new ArrayList<>();
                        // New cards go after the existing ones, so their indexes continue from
                        // here: with 5 cards already, the new card at i = 1 gets index 6.
                        int startCardIndex = cards.size();
                        for (int i = 0; i < newCards.size(); i++) {
                            ItemFeedCardFullSpan card = newCards.get(i);
                            if (card.pics != null && card.pics.size() > 0) {
                                picCount += card.pics.size();
                                for (String pic : card.pics) {
                                    cardPictures.add(new Pair<>(pic, startCardIndex + i));
                                }
                            }
                        }
                        // A page whose cards have no pictures also ends loading; its cards are not
                        // added, so no pair points past the end of cards.
                        if (cardPictures.size() == 0) {
                            noMore = true;
                        } else {
                            cards.addAll(newCards);
                            adapter.appendItems(cardPictures);
                            // The cover layout's page total is taken from the adapter after the
                            // append.
                            coverLayout.updatePageCount(adapter.getItemCount());
                            // The page only advances after a successful append, so a failed
                            // request leaves the same page to be asked for on the next trigger.
                            page++;
                        }
                        loading = false;
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException e) {
                        // noMore is left false, so a later page change tries again.
                        ToastManager.appDefaultToast(FeedImagePreviewActivity.this.getApplicationContext(), e.getDescription());
                        loading = false;
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a login screen returns OK, the follow or praise that needed the login is carried
        // out.
        if (requestCode == COLLECT_LOGIN_REQ && resultCode == RESULT_OK) {
            coverLayout.onFollowClick();
        }
        if (requestCode == PRAISE_LOGIN_REQ && resultCode == RESULT_OK) {
            coverLayout.togglePraise();
        }
    }

    @Override
    public void finish() {
        // ActivityStore is told of each finish here and of each start of a next activity in the
        // overrides below.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    protected boolean isFullScreen() {
        // Tells DefaultActivity that this screen is full-screen.
        return true;
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Here the start is recorded before the super call, unlike the other two overrides.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
