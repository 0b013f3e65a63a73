/*
 * Binds one card in a content feed: the author's avatar and name, a title with emoticons, a cover
 * image with a clamped aspect ratio, a play icon and a like button. bindData caches the bean in
 * feedModel, and every click handler reads that field when it runs, so a tap uses whatever bean
 * was bound last. Tapping the card sends a tracking event, then opens the detail page. Tapping the
 * avatar or name opens the seller profile. The like button changes local state before it calls
 * SearchService.like, and it rolls back only if the call fails.
 */
package melrelor.circle;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.emojicontainer.util.EmoticonDisplayUtil;
import com.jalnelix.android.lib.popmenu.DestinyUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;
import com.jalnelix.android.wdb.search.model.request.LikeRequest;
import com.jalnelix.android.wdb.search.model.response.LikeResponse;
import com.jalnelix.android.wdb.search.model.response.productsearch.BaseFeedBean;
import com.jalnelix.android.wdb.search.model.response.productsearch.CommonFeedModel;
import com.jalnelix.android.wdb.search.model.response.productsearch.FeedContentBean;
import com.jalnelix.android.wdb.search.thor.SearchService;
import com.jalnelix.android.wdb.search.util.ImageRatioUtil;
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;
import com.jalnelix.android.wdb.search.util.ViewRadiusUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class FeedVideoItemHolder extends BaseSearchHolder {

    private WdImageView coverImage;
    private TextView titleText;
    private View itemRoot;
    private WdImageView userLogo;
    private TextView userNameText;
    /**
     * Replaced on every successful bindData. The like-failure callback compares against it to see
     * whether the holder still shows the feed that sent the request.
     */
    private CommonFeedModel feedModel;
    private View userInfoArea;
    private View likeArea;
    private TextView likeNumText;
    private ImageView videoPlayLogo;
    private ImageView unlikeImage;
    private LottieAnimationView likeAnimation;
    /**
     * Compared with the feed id only at click time to fill the isTop tracking field, so it can be
     * set at any point before a tap.
     */
    private String topFeedId;

    /**
     * Looks up the child views once. The Lottie animation file is loaded here a single time, and
     * each bind only changes its progress or plays it.
     */
    public FeedVideoItemHolder(View parent) {
        super(parent);
        coverImage = parent.findViewById(R.id.image);
        this.titleText = parent.findViewById(R.id.title);
        itemRoot = parent.findViewById(R.id.item_root);
        userLogo = parent.findViewById(R.id.user_logo);
        userNameText = parent.findViewById(R.id.user_name);
        userInfoArea = parent.findViewById(R.id.user_info_area);
        videoPlayLogo = parent.findViewById(R.id.video_play_logo);
        likeArea = parent.findViewById(R.id.like_area);
        likeNumText = parent.findViewById(R.id.like_num);
        unlikeImage = parent.findViewById(R.id.unlikeImageView);
        likeAnimation = parent.findViewById(R.id.likeLottieView);
        likeAnimation.setAnimation("wd_search_lottie_like.json");
        // The like area gets rounded corners of 10dp, converted to pixels for the current screen
        // density.
        ViewRadiusUtil.setRadius(likeArea, (int) DestinyUtil.dpToPx(parent.getContext(), 10.0F));
    }

    public void setTopFeedId(String topFeedId) {
        this.topFeedId = topFeedId;
    }

    /**
     * Beans that are null or not a CommonFeedModel are ignored, and the views keep whatever the
     * previous bind set.
     */
    public void bindData(BaseFeedBean bean) {
        if (bean == null || !(bean instanceof CommonFeedModel)) {
            return;
        }
        feedModel = (CommonFeedModel) bean;
        //头像
        userLogo.load(feedModel.getFinalHeadUrl());
        //用户名
        userNameText.setText(feedModel.getFinalName());
        //播放图标
        if (videoPlayLogo != null) {
            // The play icon shows only for type 123. Every other type hides it, including the
            // buyer-experience type 122.
            videoPlayLogo.setVisibility(feedModel.getType() == 123 ? View.VISIBLE : View.GONE);
        }
        //feed 的规则, 122 买家体验, 123 视频
        boolean isBuyerExperience = feedModel.getType() == 122;
        String coverUrl = "";
        String topText = "";
        // For type 122 the cover and text come from buyerExper; for every other type they come
        // from content. If that sub-object is null, both values stay empty.
        if (isBuyerExperience) {
            if (feedModel.buyerExper != null) {
                coverUrl = feedModel.buyerExper.pic;
                topText = feedModel.buyerExper.description;
            }
        } else {
            if (feedModel.content != null) {
                topText = feedModel.content.feedContent;
                // A non-empty gifUrl wins over the static pic for the cover.
                coverUrl = !TextUtils.isEmpty(feedModel.content.gifUrl) ? feedModel.content.gifUrl : feedModel.content.pic;
            }
        }
        // Turns a null description or feedContent into "" so the emoticon check and
        // SpannableString always get a string.
        topText = TextUtils.isEmpty(topText) ? "" : topText;
        SpannableString spanableInfo;
        // Emoticon images are sized from the title's text size in pixels, so they line up with the
        // surrounding text.
        if (EmoticonDisplayUtil.Companion.hasEmojiContent(AppUtil.getAppContext(), topText)) {
            spanableInfo = EmoticonDisplayUtil.Companion.getEmoticonContent(AppUtil.getAppContext(),
                    topText, 0, (int) titleText.getTextSize());
        } else {
            spanableInfo = new SpannableString(topText);
        }
        titleText.setText(spanableInfo);

        //封面
        coverImage.setAspectRatio(calcAspectRatio(coverUrl));
        // The aspect ratio set just above is computed from this same URL and clamped by
        // calcAspectRatio, so the cover is sized before the image arrives.
        coverImage.load(coverUrl);
        //卡片点击事件
        itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking runs before navigation. isBuyerExperience is captured at bind time,
                // while the tracking methods read the feedModel field.
                if (isBuyerExperience) {
                    trackBuyerExperience();
                } else {
                    trackVideoClick();
                }

                //跳转详情页
                if (feedModel.content != null) {
                    //优先采用redirectUrl跳转
                    if (!TextUtils.isEmpty(feedModel.content.redirectUrl)) {
                        // redirectUrl is used when it is non-empty, otherwise shareH5Url. When
                        // content is null the tap only sends tracking and does not navigate.
                        Nav.from(itemView.getContext()).toUri(feedModel.content.redirectUrl);
                    } else {
                        Nav.from(itemView.getContext()).toUri(feedModel.content.shareH5Url);
                    }
                }
            }
        });
        // The avatar and the name share one handler, so both send the same event and open the same
        // profile.
        userLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSellerProfile();
            }
        });
        userNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSellerProfile();
            }
        });
        FeedContentBean content = feedModel.content;
        if (content != null) {
            likeArea.setVisibility(View.VISIBLE);
            // cancelAnimation stops any playback left from a previous bind. Progress 1 then shows
            // the finished liked frame, and progress 0 shows the start.
            if (content.isLike) {
                unlikeImage.setVisibility(View.GONE);
                likeAnimation.setVisibility(View.VISIBLE);
                likeAnimation.cancelAnimation();
                likeAnimation.setProgress(1);
            } else {
                unlikeImage.setVisibility(View.VISIBLE);
                likeAnimation.setVisibility(View.GONE);
                likeAnimation.cancelAnimation();
                likeAnimation.setProgress(0);
            }

            // The count is hidden when it is zero or negative, but its text is still set.
            likeNumText.setVisibility(content.likeCount > 0 ? View.VISIBLE : View.GONE);
            likeNumText.setText(NumberFormatUtil.formatCount(content.likeCount));
            likeArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle updates local state and UI before the request is sent. A failed
                    // request restores them.
                    if (content.isLike) {
                        // Unliking skips the animation and jumps to the empty state. Example: a
                        // liked count of 8 becomes 7 and the static unlike icon appears.
                        content.isLike = false;
                        content.likeCount--;
                        unlikeImage.setVisibility(View.VISIBLE);
                        likeAnimation.setVisibility(View.GONE);
                        likeAnimation.cancelAnimation();
                        likeAnimation.setProgress(0);
                    } else {
                        // Liking restarts the animation from frame 0, so a second like always
                        // plays in full.
                        content.isLike = true;
                        content.likeCount++;
                        unlikeImage.setVisibility(View.GONE);
                        likeAnimation.setVisibility(View.VISIBLE);
                        likeAnimation.setProgress(0);
                        likeAnimation.playAnimation();
                    }
                    trackLikeEvent(content.isLike);
                    likeNumText.setVisibility(content.likeCount > 0 ? View.VISIBLE : View.GONE);
                    likeNumText.setText(NumberFormatUtil.formatCount(content.likeCount));
                    LikeRequest request = new LikeRequest();
                    request.feedId = content.feedId;
                    // When authorInfo is null the request carries an empty author id rather than
                    // null.
                    request.authorId = feedModel.authorInfo == null ? "" : feedModel.authorInfo.id;
                    request.status = content.isLike ? 1 : 0;
                    // Keeps the state this request asked for. The callback compares it with
                    // content.isLike, which later taps may have changed.
                    final boolean requested = content.isLike;
                    ThorManager.getInstance().getService(SearchService.class).like(request, new ThorCallback() {
                        @Override
                        public void onSuccess(ThorStatus thorStatus, Object o) {
                            onLikeResponse(thorStatus, (LikeResponse) o);
                        }

                        public void onLikeResponse(ThorStatus status, LikeResponse response) {

                        }

                        @Override
                        public void onFailure(ThorException e) {
                            // If the user tapped again after this request, the state no longer
                            // matches what was requested and this older failure is ignored.
                            // Example: like, then unlike, then the like request fails; isLike is
                            // already false, so nothing changes.
                            if (content.isLike != requested) {
                                return;
                            }
                            // Undoes the optimistic change on the content object itself. Example:
                            // requested like with count 6 goes back to not liked with count 5.
                            content.isLike = !requested;
                            content.likeCount += requested ? -1 : 1;
                            // Views are refreshed only while this holder still shows the same
                            // content object. Otherwise only the model is corrected, and a later
                            // bind shows it.
                            if (feedModel != null && feedModel.content == content) {
                                unlikeImage.setVisibility(content.isLike ? View.GONE : View.VISIBLE);
                                likeAnimation.setVisibility(content.isLike ? View.VISIBLE : View.GONE);
                                likeAnimation.cancelAnimation();
                                likeAnimation.setProgress(content.isLike ? 1 : 0);
                                likeNumText.setVisibility(content.likeCount > 0 ? View.VISIBLE : View.GONE);
                                likeNumText.setText(NumberFormatUtil.formatCount(content.likeCount));
                            }
                        }
                    });
                }
            });
        } else {
            likeArea.setVisibility(View.GONE);
        }
    }

    /**
     * Clamps the ratio from ImageRatioUtil into the range 3/4 to 4/3. Example: 2.0 becomes 1.333,
     * 0.5 becomes 0.75, and 1.0 stays 1.0.
     */
    private float calcAspectRatio(String picUrl) {
        float coverRatio = ImageRatioUtil.getImageRatio(picUrl);
        if (coverRatio > 4f / 3) {
            coverRatio = 4f / 3;
        } else if (coverRatio < 3f / 4) {
            coverRatio = 3f / 4;
        }
        return coverRatio;
    }

    //买家体验点击埋点
    private void trackBuyerExperience() {
        // Sends nothing unless the buyer experience has a non-empty id and authorInfo is present.
        // shopId is added only when shopInfo exists.
        if ((feedModel.buyerExper != null) && !TextUtils.isEmpty(feedModel.buyerExper.id)) {
            if (feedModel.authorInfo != null) {
                Map<String, String> map = new HashMap<>();
                putBaseData(map);
                if (feedModel.shopInfo != null) {
                    map.put("shopId", feedModel.shopInfo.shopId);
                }
                map.put("itemId", feedModel.buyerExper.itemId);
                map.put("experienceId", feedModel.buyerExper.id);

                // adsk and spoor are sent only when non-empty, so empty values never reach the
                // event.
                if (!TextUtils.isEmpty(feedModel.adsk)) {
                    map.put("adsk", feedModel.adsk);
                }
                if (!TextUtils.isEmpty(feedModel.spoor)) {
                    map.put("spoor", feedModel.spoor);
                }
                WDUT.commitClickEvent("exp_explist", map);
            }

        }
    }

    private void trackVideoClick() {
        // Sends nothing without a feed id. Any exception while building or sending the event is
        // swallowed, so a tap always goes on to navigation.
        if (feedModel == null || feedModel.content == null || TextUtils.isEmpty(feedModel.content.feedId)) {
            return;
        }
        try {
            Map<String, String> map = new HashMap<>();
            putBaseData(map);
            map.put("videoId", feedModel.content.vid);
            // Type 123 is reported as "61" and every other type as "0".
            map.put("type", feedModel.getType() == 123 ? "61" : "0");
            map.put("feedId", feedModel.content.feedId);
            if (!TextUtils.isEmpty(feedModel.adsk)) {
                map.put("adsk", feedModel.adsk);
            }
            if (!TextUtils.isEmpty(feedModel.spoor)) {
                map.put("spoor", feedModel.spoor);
            }
            map.put("scene", "1");
            // A materialId of 0 is treated as absent and left out.
            if (feedModel.materialId != 0) {
                map.put("materialId", String.valueOf(feedModel.materialId));
            }
            if (!TextUtils.isEmpty(feedModel.materialKey)) {
                map.put("materialKey", feedModel.materialKey);
            }
            // isTop is "1" only when topFeedId is set and equals this feed's id.
            map.put("isTop", topFeedId == null || !topFeedId.equals(feedModel.content.feedId) ? "0" : "1");
            WDUT.commitClickEvent("video_click", map);
        } catch (Throwable ignored) {
        }
    }

    private void openSellerProfile() {
        // Nothing happens without an author id. When one exists, the event is sent first, then the
        // seller_profile route is built from the same one-entry map.
        if (feedModel != null && feedModel.authorInfo != null && feedModel.authorInfo.id != null) {
            HashMap<String, String> map = new HashMap<>(1);
            map.put("userId", feedModel.authorInfo.id);
            WDUT.commitClickEvent("enter_video_pages", map);
            RouteUtils.route(AppUtil.getAppContext(), RouteUtils.getRouteURL("seller_profile", map));
        }
    }

    private void trackLikeEvent(boolean isLike) {
        // Uses the same feed-id guard as video-click tracking. likeType is the new state after the
        // toggle: "1" for liked, "0" for unliked.
        if (feedModel == null || feedModel.content == null || TextUtils.isEmpty(feedModel.content.feedId)) {
            return;
        }
        try {
            Map<String, String> map = new HashMap<>();
            map.put("feedId", feedModel.content.feedId);
            map.put("likeType", isLike ? "1" : "0");
            WDUT.commitClickEvent("contentFeedLike", map);
        } catch (Throwable ignored) {
        }
    }

}
