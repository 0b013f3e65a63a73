/*
 * Binds one feed card from a `CommonFeedModel`: author avatar and name, cover image, title text
 * with emoticons, a video badge and a like control. `bindData` fills the views and sets up click
 * handlers for the card, the author and the like area. Those handlers read the `model` field when
 * they are clicked, so they always act on the item most recently bound to this recycled holder. A
 * like click updates the bean and the views at once, sends a request through `SearchService`, and
 * undoes the change if the request fails. Clicks also send tracking events built on `putBaseData`
 * from the base holder.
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
import java.util.Objects;

/**
 * Holds view references found once in the constructor and reuses them for every item bound to this
 * holder.
 */
public class CommonFeedHolder extends BaseSearchHolder {
    private WdImageView image;
    private TextView title;
    private View itemRoot;

    private WdImageView userLogo;
    private TextView userName;
    private ImageView unlikeIcon;
    private LottieAnimationView likeAnimation;
    private TextView likeNum;
    private View likeArea;
    private View userInfoArea;
    private ImageView videoPlayLogo;

    /**
     * The item currently bound, replaced on every successful `bindData` call. Click handlers and
     * the like failure callback compare against it to tell whether the holder has since been
     * recycled.
     */
    private CommonFeedModel model;
    /**
     * Feed id of the pinned feed. `trackVideoClick` compares it with the clicked feed's id to set
     * `isTop`, so it must be set before clicks happen. If it is left null, `isTop` is always "0".
     */
    private String topFeedId;

    public CommonFeedHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        title = itemView.findViewById(R.id.title);
        itemRoot = itemView.findViewById(R.id.item_root);

        userLogo = itemView.findViewById(R.id.user_logo);
        userName = itemView.findViewById(R.id.user_name);
        userInfoArea = itemView.findViewById(R.id.user_info_area);
        videoPlayLogo = itemView.findViewById(R.id.video_play_logo);
        likeArea = itemView.findViewById(R.id.like_area);
        likeNum = itemView.findViewById(R.id.like_num);
        unlikeIcon = itemView.findViewById(R.id.unlikeImageView);
        likeAnimation = itemView.findViewById(R.id.likeLottieView);
        // Loads the like animation asset once per holder rather than on each bind.
        likeAnimation.setAnimation("wd_search_lottie_like.json");
        // Rounds the like area's corners at 10dp, converted to pixels for the current screen
        // density.
        ViewRadiusUtil.setRadius(likeArea, (int) DestinyUtil.dpToPx(itemView.getContext(), 10));
    }

    /**
     * Only stores the value, which is read later in `trackVideoClick`.
     */
    public void setTopFeedId(String topFeedId) {
        this.topFeedId = topFeedId;
    }

    /**
     * Ignores null input and any bean that is not a `CommonFeedModel`, leaving the views as they
     * were. `position` is captured by the card click handler and is reported as `positionIndex`.
     */
    public void bindData(BaseFeedBean recFeed, final int position) {
        if (recFeed == null || !(recFeed instanceof CommonFeedModel)) {
            return;
        }
        // The field is reassigned before any listener is created, so every handler below sees the
        // new item.
        model = (CommonFeedModel) recFeed;

        userLogo.load(model.getFinalHeadUrl());
        userName.setText(model.getFinalName());

        // The badge view may be missing from the layout, hence the null check. It shows only for
        // type 123.
        if (videoPlayLogo != null) {
            videoPlayLogo.setVisibility(model.getType() == 123 ? View.VISIBLE : View.GONE);
        }


        String imgUrl = "";
        String text = "";

        // Type 122 takes its image and text from `buyerExper`. Every other type uses `content`,
        // preferring a non-empty `gifUrl` over `pic`. If the source object is null, both values
        // stay empty.
        if (model.getType() == 122) {
            if (model.buyerExper != null) {
                imgUrl = model.buyerExper.pic;
                text = model.buyerExper.description;
            }
        } else {
            if (model.content != null) {
                text = model.content.feedContent;
                if (!TextUtils.isEmpty(model.content.gifUrl)) {
                    imgUrl = model.content.gifUrl;
                } else {
                    imgUrl = model.content.pic;
                }
            }
        }

        // Turns a null text into "" so that the `replace` call below cannot throw.
        text = TextUtils.isEmpty(text) ? "" : text;
        // 换行替换为空格，并解析表情
        text = text.replace("\n", " ");
        // Emoticon spans are sized to the title's current text size in pixels. Text without
        // emoticons is wrapped in a plain `SpannableString`.
        SpannableString spannable = EmoticonDisplayUtil.Companion.hasEmojiContent(AppUtil.getAppContext(),
                text) ? EmoticonDisplayUtil.Companion.getEmoticonContent(AppUtil.getAppContext(), text, 0, (int)
                title.getTextSize()) : new SpannableString(text);
        title.setText(spannable);
        // The aspect ratio is set before loading so the view is laid out at the clamped ratio; see
        // `calcAspectRatio`.
        image.setAspectRatio(calcAspectRatio(imgUrl));
        image.load(imgUrl);

        // Captured at bind time, while the navigation below reads `model.content` at click time.
        // For type 122 the click is tracked as an experience click but still only navigates if
        // `content` is present.
        final boolean isBuyerExp = model.getType() == 122;
        itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBuyerExp) {
                    trackExperienceClick();
                } else {
                    trackVideoClick(position);
                }

                // A non-empty `redirectUrl` wins. Otherwise `shareH5Url` is used. With no
                // `content`, the click only sends tracking.
                if (model.content != null) {
                    if (!TextUtils.isEmpty(model.content.redirectUrl)) {
                        Nav.from(itemView.getContext()).toUri(model.content.redirectUrl);
                    } else {
                        Nav.from(itemView.getContext()).toUri(model.content.shareH5Url);
                    }
                }
            }
        });

        userLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSellerProfile();
            }
        });

        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSellerProfile();
            }
        });

        // `content` is captured here, so the like handler and its callback keep working on this
        // bean even after the holder is rebound.
        final FeedContentBean content = model.content;
        if (content == null) {
            likeArea.setVisibility(View.GONE);
        } else {
            likeArea.setVisibility(View.VISIBLE);
            // `cancelAnimation` runs before `setProgress`, so an animation still playing from a
            // previous item cannot overwrite the static frame. Progress 1 is the fully liked frame
            // and 0 is the empty one.
            if (content.isLike) {
                unlikeIcon.setVisibility(View.GONE);
                likeAnimation.setVisibility(View.VISIBLE);
                likeAnimation.cancelAnimation();
                likeAnimation.setProgress(1);
            } else {
                unlikeIcon.setVisibility(View.VISIBLE);
                likeAnimation.setVisibility(View.GONE);
                likeAnimation.cancelAnimation();
                likeAnimation.setProgress(0);
            }
            // The count label is hidden at zero or below, although its text is still set.
            likeNum.setVisibility(content.likeCount > 0 ? View.VISIBLE : View.GONE);
            likeNum.setText(NumberFormatUtil.formatCount(content.likeCount));
            likeArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Local state and the count are flipped before the request, so the UI responds
                    // at once. A failed request restores them.
                    if (content.isLike) {
                        content.isLike = false;
                        content.likeCount--;
                        unlikeIcon.setVisibility(View.VISIBLE);
                        likeAnimation.setVisibility(View.GONE);
                        likeAnimation.cancelAnimation();
                        likeAnimation.setProgress(0);
                    } else {
                        content.isLike = true;
                        content.likeCount++;
                        unlikeIcon.setVisibility(View.GONE);
                        likeAnimation.setVisibility(View.VISIBLE);
                        likeAnimation.setProgress(0);
                        likeAnimation.playAnimation();
                    }

                    trackLikeClick(content.isLike);

                    likeNum.setVisibility(content.likeCount > 0 ? View.VISIBLE : View.GONE);
                    likeNum.setText(NumberFormatUtil.formatCount(content.likeCount));

                    // `status` is 1 for like and 0 for unlike, taken from the already flipped
                    // state. For example, clicking a liked item with a count of 5 leaves `isLike`
                    // false and the count at 4, then sends status 0.
                    LikeRequest req = new LikeRequest();
                    req.feedId = content.feedId;
                    req.authorId = model.authorInfo == null ? "" : model.authorInfo.id;
                    req.status = content.isLike ? 1 : 0;
                    // Records which state this request asked for, so the failure callback can tell
                    // whether a later click has changed it.
                    final boolean requested = content.isLike;
                    ThorManager.getInstance().getService(SearchService.class).like(req, new ThorCallback() {
                        @Override
                        public void onSuccess(ThorStatus status, Object data) {
                            LikeResponse resp = (LikeResponse) data;
                            onLikeResponse(status, resp);
                        }

                        public void onLikeResponse(ThorStatus status, LikeResponse resp) {

                        }

                        @Override
                        public void onFailure(ThorException exception) {
                            // If the user has clicked again since this request, the newer state
                            // stands and this failure is ignored.
                            if (content.isLike != requested) {
                                return;
                            }
                            // Reverts the optimistic change. For example, a failed like with a
                            // requested value of true and a count of 6 goes back to false and 5.
                            content.isLike = !requested;
                            content.likeCount += requested ? -1 : 1;
                            // The bean is always reverted, but the views are redrawn only if this
                            // holder still shows that same content bean. A recycled holder would
                            // otherwise show another item's like state.
                            if (model != null && model.content == content) {
                                showLikeState(content);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Draws the static like state without playing the animation. It is used after a failed request
     * restores the bean.
     */
    private void showLikeState(FeedContentBean content) {
        unlikeIcon.setVisibility(content.isLike ? View.GONE : View.VISIBLE);
        likeAnimation.setVisibility(content.isLike ? View.VISIBLE : View.GONE);
        likeAnimation.cancelAnimation();
        likeAnimation.setProgress(content.isLike ? 1 : 0);
        likeNum.setVisibility(content.likeCount > 0 ? View.VISIBLE : View.GONE);
        likeNum.setText(NumberFormatUtil.formatCount(content.likeCount));
    }

    /**
     * Clamps the image's ratio into the range 0.75 to about 1.333. For example, 2.0 becomes 4/3,
     * 0.5 becomes 3/4, and 1.0 is unchanged.
     */
    private float calcAspectRatio(String imgUrl) {
        float ratio = ImageRatioUtil.getImageRatio(imgUrl);
        final float max_ratio = (float) 4 / 3;
        final float min_ratio = (float) 3 / 4;
        if (ratio > max_ratio) {
            ratio = max_ratio;
        } else if (ratio < min_ratio) {
            ratio = min_ratio;
        }
        return ratio;
    }

    private void trackExperienceClick() {
        // Sends nothing unless the experience has a non-empty id and author info is present.
        // `shopId` is added only when `shopInfo` exists.
        if (model.buyerExper != null && !TextUtils.isEmpty(model.buyerExper.id) && model
                .authorInfo != null) {
            Map<String, String> map = new HashMap<>();
            putBaseData(map);
            if (model.shopInfo != null) {
                map.put("shopId", model.shopInfo.shopId);
            }
            map.put("itemId", model.buyerExper.itemId);
            map.put("experienceId", model.buyerExper.id);
            if (!TextUtils.isEmpty(model.adsk)) {
                map.put("adsk", model.adsk);
            }
            if (!TextUtils.isEmpty(model.spoor)) {
                map.put("spoor", model.spoor);
            }
            WDUT.commitClickEvent("exp_explist", map);
        }
    }

    private void trackVideoClick(int position) {
        if (model == null || model.content == null || TextUtils.isEmpty(model.content.feedId)) {
            return;
        }
        try {
            Map<String, String> utMap = new HashMap<>();
            putBaseData(utMap);
            utMap.put("videoId", model.content.vid);
            // 内容类型 type
            utMap.put("type", model.getType() == 123 ? "61" : "0");
            utMap.put("feedId", model.content.feedId);
            if (!TextUtils.isEmpty(model.adsk)) {
                utMap.put("adsk", model.adsk);
            }
            if (!TextUtils.isEmpty(model.spoor)) {
                utMap.put("spoor", model.spoor);
            }
            utMap.put("scene", "1");
            if (model.materialId != 0) {
                utMap.put("materialId", String.valueOf(model.materialId));
            }
            if (!TextUtils.isEmpty(model.materialKey)) {
                utMap.put("materialKey", model.materialKey);
            }
            // Compares with `Objects.equals`, so a null `topFeedId` gives "0" instead of throwing.
            utMap.put("isTop", Objects.equals(topFeedId, model.content.feedId) ? "1" : "0");
            utMap.put("positionIndex", String.valueOf(position));
            utMap.put("scene", "1");
            WDUT.commitClickEvent("video_click", utMap);
        } catch (Throwable t) {

        }
    }

    /**
     * `status` is the state after the flip, so "1" is reported for a like and "0" for an unlike.
     */
    private void trackLikeClick(boolean status) {
        if (model == null || model.content == null || TextUtils.isEmpty(model.content.feedId)) {
            return;
        }
        try {
            Map<String, String> utMap = new HashMap<>();
            utMap.put("feedId", model.content.feedId);
            utMap.put("likeType", status ? "1" : "0");
            WDUT.commitClickEvent("contentFeedLike", utMap);
        } catch (Throwable t) {

        }
    }

    /**
     * 跳转商家主页
     */
    private void openSellerProfile() {
        // Does nothing when the author id is null. Otherwise it sends the click event and routes
        // to `seller_profile` using the same `userId` map.
        if (model != null && model.authorInfo != null && model.authorInfo.id != null) {
            HashMap<String, String> params = new HashMap<>(1);
            params.put("userId", model.authorInfo.id);
            //UT 埋点
            WDUT.commitClickEvent("enter_video_pages", params);
            //路由调用
            RouteUtils.route(AppUtil.getAppContext(),
                    RouteUtils.getRouteURL("seller_profile", params));
        }
    }

}
