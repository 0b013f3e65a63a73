/*
 * Shows a feed card's view count either as a plain label or, for promotion-enabled feeds on
 * certain pages, as a promotion entry with its own count and text. bind picks the mode and, in
 * promotion mode, may show a one-time hint view passed in by the caller. Tapping the entry or the
 * hint leads to onPromoteClick, which either opens the promotion URL directly or first asks the
 * feed API whether the feed may be promoted. feedBean and extraView hold the last bound card and
 * hint, so bind must run before clicks have any effect.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;

import com.fenvolin.nav.Nav;
import com.fenvolin.util.Urls;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FileUtils;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseFeedBean;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.model.CheckPromotionFeedParam;
import com.jalnelix.android.wdb.follow.model.CheckPromotionFeedResult;
import com.jalnelix.android.wdb.follow.util.FeedTrackParams;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;

import melrelor.feed.FeedCallback;
import melrelor.feedapi.FeedApiProvider;

public class FollowCardWatchAdView extends FrameLayout {
    private TextView watchNumText;
    private TextView adWatchNum;
    private TextView adEntryText;
    private View adLayout;
    /**
     * In-memory copy of the stored hint flag, updated only when showAdPop runs with a non-null
     * hint; once true, later binds hide the hint without reading storage again.
     */
    private boolean adPopShown;
    private BaseFollowCardFeedBean feedBean;
    private View extraView;

    public FollowCardWatchAdView(Context context) {
        super(context);
        initViews();
    }

    public FollowCardWatchAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FollowCardWatchAdView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_follow_watch_ad_layout, this);
        adWatchNum = findViewById(R.id.ad_watch_num);
        adEntryText = findViewById(R.id.tv_ad_entry);
        watchNumText = findViewById(R.id.watch_num);
        adLayout = findViewById(R.id.ad_layout);
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before any bind do nothing; the hint view is hidden first so it does not
                // remain over the entry once the user has tapped it.
                if (feedBean == null) {
                    return;
                }
                if (extraView != null) {
                    extraView.setVisibility(GONE);
                }
                onPromoteClick();
            }
        });
    }

    /**
     * callback is dereferenced for its page type whenever cardFeedBean is non-null, so it must not
     * be null then. popView may be null; it is kept for the click handler and hidden whenever the
     * hint should not show.
     */
    public void bind(BaseFollowCardFeedBean cardFeedBean, FeedCallback callback, View popView) {
        if (cardFeedBean == null) {
            return;
        }
        feedBean = cardFeedBean;
        extraView = popView;
        // Promotion mode needs both the CPM switch on the bean and a page type that counts as a
        // follow tab, user feed, comment detail or feed detail; any other page falls back to the
        // plain count.
        if (feedBean.isOpenCpm() && (feedBean.isFollowTab(callback.getPageType()) || feedBean
                .isUserFeed(callback.getPageType()) || feedBean
                .isCommentDetail(callback.getPageType()) || feedBean
                .isFeedDetail(callback.getPageType()))) {
            adLayout.setVisibility(VISIBLE);
            watchNumText.setVisibility(GONE);
            String watchNum = FollowCommonUtil.formatCount(cardFeedBean.feed.viewCount);
            // formatCount may yield an empty string, in which case a literal 0 is shown instead.
            adWatchNum.setText(TextUtils.isEmpty(watchNum) ? "0" : watchNum);
            adEntryText.setText(cardFeedBean.feed.promotionText);

            // The hint is offered only while this instance has not yet recorded it as shown;
            // showAdPop then also consults storage.
            if (!adPopShown) {
                showAdPop(popView);
            } else {
                if (popView != null) {
                    popView.setVisibility(GONE);
                }
            }
        } else {
            if (popView != null) {
                popView.setVisibility(GONE);
            }
            adLayout.setVisibility(GONE);
            watchNumText.setVisibility(VISIBLE);
            String watchNum = FollowCommonUtil.formatCount(cardFeedBean.feed.viewCount);
            // Plain mode prefixes the formatted count with a fixed label, again falling back to 0
            // for an empty count.
            watchNumText.setText("浏览" + (TextUtils.isEmpty(watchNum) ? "0" : watchNum));
        }
    }

    private void onPromoteClick() {
        if (feedBean == null) {
            return;
        }
        // Some feeds must pass a server check first; the others go straight to the promotion URL.
        if (feedBean.toCheckPromotionCondition()) {
            // The final local keeps the bean that was tapped, so a later bind that replaces
            // feedBean while the request is pending does not change which feed is opened.
            final BaseFollowCardFeedBean clickedBean = feedBean;
            CheckPromotionFeedParam param = new CheckPromotionFeedParam();
            param.setFeedId(clickedBean.feed.getFeedId());
            FeedApiProvider.getFeedApi().checkBuyerPromotionCondition(param, new ThorCallback() {
                @Override
                public void onSuccess(ThorStatus status, Object o) {
                    handleResult(status, (CheckPromotionFeedResult) o);
                }

                public void handleResult(ThorStatus status, CheckPromotionFeedResult result) {
                    if (result == null) {
                        return;
                    }
                    // A denied check shows the server's reason, or a default message when that
                    // reason is empty.
                    if (result.canPromote) {
                        openPromotionUrl(clickedBean, clickedBean.feed.promotionUrl);
                    } else {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(),
                                TextUtils.isEmpty(result.failReason) ? "该动态暂时不允许推广" : result.failReason);
                    }
                }

                @Override
                public void onFailure(ThorException e) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), e);
                }
            });
        } else {
            openPromotionUrl(feedBean, feedBean.feed.promotionUrl);
        }
    }

    private void openPromotionUrl(BaseFollowCardFeedBean bean, String url) {
        WDUT.commitClickEvent("feedcard_promote",
                FeedTrackParams.buildFeedParams((BaseFeedBean) bean, bean.getUTPosition()));
        // After a click event is recorded with the bean's tracking parameters and position, the
        // current page name is appended to the URL as sourceName and the result is opened through
        // Nav.
        SimpleArrayMap<String, String> sourceParams = new SimpleArrayMap<>();
        sourceParams.put("sourceName", WDUT.getCurPage());
        String newUrl = Urls.addParam(url, sourceParams);
        Nav.from(getContext()).toUri(newUrl);
    }

    private void showAdPop(final View popView) {
        if (popView == null) {
            return;
        }
        // The hint is shown only by the first call that finds the stored flag false; that call
        // saves true, so later calls, in this or any other instance, read true and hide it.
        adPopShown = FileUtils.loadBoolean(getContext(), "follow_cpm_ad_pop", false);
        if (adPopShown) {
            popView.setVisibility(GONE);
        } else {
            FileUtils.saveBoolean(getContext(), "follow_cpm_ad_pop", true);
            popView.setVisibility(VISIBLE);
            popView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the hint reuses the entry's click handler, so it hides extraView and
                    // runs the same promotion flow, then hides the hint itself.
                    adLayout.performClick();
                    popView.setVisibility(View.GONE);
                }
            });
        }
    }
}
