/*
 * Displays one user card in the search results: a logo, a name, an optional talent tag, a line
 * with fan and feed counts, a follow button and an optional horizontal strip of videos. bindFeed
 * fills the views from a CommonFeedModel and stores authorId, collected and talentInfo, which the
 * follow toggle, the profile navigation and the analytics events read later. Tapping the card, or
 * dragging the video strip far enough, tracks an event and routes to the seller profile. Tapping
 * the follow button checks login, then sends a follow or unfollow request; its callback updates
 * the model and, if the holder still shows that model, the button. The video stub is inflated on
 * first use and reused on later binds.
 */
package com.jalnelix.android.wdb.search.adapter.holder;

import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.HorizontalVideoListAdapter;
import com.jalnelix.android.wdb.search.adapter.holder.item.SearchItemBaseHolder;
import com.jalnelix.android.wdb.homepage.model.SimpleResponse;
import com.jalnelix.android.wdb.search.model.response.productsearch.BaseFeedBean;
import com.jalnelix.android.wdb.search.model.response.productsearch.CommonFeedModel;
import com.jalnelix.android.wdb.homepage.request.CollectUserRequest;
import com.jalnelix.android.wdb.search.thor.FaithService;
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;
import com.jalnelix.android.wdb.search.util.ToastUtils2;
import com.jalnelix.android.wdb.search.view.InterruptRecyclerView;
import com.jalnelix.android.wdb.search.view.OnBounceDistanceChangeListener;
import com.jalnelix.android.wdb.search.view.ReBoundLayout;
import com.jalnelix.android.wdb.search.view.RecShopItemView;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUserHolder extends SearchItemBaseHolder {

    /**
     * Outer container, passed to the video list's interrupt helper through setDisabledParent each
     * time a video strip is bound.
     */
    private ViewGroup parentContainer;

    RecShopItemView.SyveVanListener collectListener;
    private WdImageView logoView;
    private TextView nameView;
    private TextView reasonView;
    private View containerView;
    private View collectBgView;
    private TextView collectTextView;
    private TextView tagView;
    /**
     * Inflated at most once, and only when a feed has videos; videoView stays null until then, so
     * the code checks it for null before hiding it.
     */
    private ViewStub videoStub;
    private View videoView;

    /**
     * The model currently bound; network callbacks compare the model they captured against this
     * field before touching the views.
     */
    private CommonFeedModel feedModel;
    private String authorId;
    /**
     * Copied from feedModel.isCollected on each bind and flipped after a successful request; it
     * sets the button's look and decides whether the next tap follows or unfollows.
     */
    private boolean collected = false;
    /**
     * The rebound listener reads this field rather than its own parameter, so a rebind also
     * changes how the listener made by an earlier bind behaves.
     */
    private boolean showMore = false;
    /**
     * Tag text, or empty when there is no creatorTalent; it sets is_redV to "0" or "1" in both
     * analytics events.
     */
    private String talentInfo = "";

    public CommonUserHolder(ViewGroup parentContainer, View itemView, RecShopItemView.SyveVanListener collectListener) {
        super(itemView);
        this.parentContainer = parentContainer;
        this.collectListener = collectListener;
        logoView = itemView.findViewById(R.id.shop_logo);
        nameView = itemView.findViewById(R.id.shop_name);
        reasonView = itemView.findViewById(R.id.rec_reason);
        collectBgView = itemView.findViewById(R.id.item_collect_bg);
        collectTextView = itemView.findViewById(R.id.item_collect_txt);
        containerView = itemView.findViewById(R.id.parent_container);
        tagView = itemView.findViewById(R.id.user_tag);

        videoStub = itemView.findViewById(R.id.video_stub);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfile();
            }
        });

        // Outline clipping needs API 21 or higher. The outline is copied from the container's
        // background, so the container must have a background, and it is drawn at 30% alpha.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            itemView.setClipToOutline(true);
            containerView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    view.getBackground().getOutline(outline);

                    outline.setAlpha(0.3f);
                }
            });
        }
    }

    public void bindFeed(BaseFeedBean feed) {
        // Null or any other feed type hides the whole item; instanceof is already false for null.
        if (feed == null || !(feed instanceof CommonFeedModel)) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);

        feedModel = (CommonFeedModel) feed;

        // Falls back to an empty id when there is no author, so the follow and profile code never
        // reads a null id from this line.
        authorId = feedModel.authorInfo != null ? feedModel.authorInfo.id : "";

        // Shop branding takes priority when shopInfo flags isShopName; otherwise the author's head
        // image and name are used.
        if(feedModel.shopInfo != null && feedModel.shopInfo.isShopName) {
            nameView.setText(feedModel.shopInfo.shopName);
            logoView.load(feedModel.shopInfo.shopLogo);
        }else if (feedModel.authorInfo != null) {
            logoView.load(feedModel.authorInfo.headUrl);
            nameView.setText(feedModel.authorInfo.name);
        }

        boolean hasTag = false;
        float tagWidth = 0f;
        if (feedModel.authorInfo != null && feedModel.authorInfo.creatorTalent != null) {
            hasTag = true;
            tagView.setVisibility(View.VISIBLE);
            talentInfo = feedModel.authorInfo.creatorTalent.info;
            // The tag width is measured with the tag view's own paint before layout, so
            // bindFansText can decide whether the count line still fits beside it.
            tagWidth = tagView.getPaint().measureText(talentInfo);
            tagView.setText(feedModel.authorInfo.creatorTalent.info);
        }else {
            tagView.setVisibility(View.GONE);
            talentInfo = "";
        }
        if (feedModel.authorInfo != null) {
            bindFansText(feedModel.authorInfo.totalFeedCount, feedModel.authorInfo.fansCount, hasTag, tagWidth);
        } else {
            reasonView.setText("");
        }

        // The button state and the click listener are rebuilt on every bind, because the holder is
        // reused for other users.
        collected = feedModel.isCollected;

        updateCollectState();
        setupCollectClick();

        // A non-empty list shows the strip; otherwise a strip inflated by an earlier bind is
        // hidden so old videos do not stay visible.
        if (feedModel.videoContentList != null && !feedModel.videoContentList.isEmpty()) {
            showVideoList(feedModel.videoContentList, feedModel.showMore, talentInfo);
        } else if (videoView != null) {
            videoView.setVisibility(View.GONE);
        }
    }

    /**
     * With a tag at least 40% of the screen wide, the count line is cleared. For example, on a
     * 1080 px screen the limit is 432 px, so a 450 px tag blanks the line. Otherwise the line
     * shows the fan label and count, and only when there is no tag does it also add a separator
     * and the feed count.
     */
    private void bindFansText(long feedCount, long fansCount, boolean hasTag, float tagWidth) {
        if (hasTag && tagWidth >= (AppUtil.getScreenWidth(AppUtil.getAppContext()) * 0.4f)) {
            reasonView.setText("");
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("粉丝")
                .append(NumberFormatUtil.formatCount(fansCount));
        if (!hasTag) {
            builder.append(" | ")
                    .append("动态")
                    .append(NumberFormatUtil.formatCount(feedCount));
        }
        reasonView.setText(builder.toString());
    }

    /**
     * Sizes thumbnails from the screen width: on a 1080 px screen imgWidth = (int) 280.8 = 280 and
     * imageHeight = (int) 372.4 = 372. A new adapter and layout manager are set on each bind.
     */
    private void showVideoList(List<CommonFeedModel.VideoListBean> videoList, boolean showMore, final String talentInfo) {
        if (videoView == null) {
            videoView = videoStub.inflate();
        }else {
            videoView.setVisibility(View.VISIBLE);
        }
        int screenWidth = AppUtil.getScreenWidth(AppUtil.getAppContext());
        final int imgWidth = (int) (0.26f * screenWidth);
        final int imageHeight = (int) (imgWidth * 1.33f);

        this.showMore = showMore;

        InterruptRecyclerView videoListView = videoView.findViewById(R.id.video_list);
        videoListView.setLayoutManager(new LinearLayoutManager(videoView.getContext(), RecyclerView.HORIZONTAL, false));
        videoListView.getRollViewInterruptHelper().setDisabledParent(parentContainer);
        videoListView.getRollViewInterruptHelper().setInterruptRadio(0.9f);

        final HorizontalVideoListAdapter adapter = new HorizontalVideoListAdapter();
        videoListView.setAdapter(adapter);
        // The decoration is added only once; without this check, every rebind of a reused holder
        // would add another set of spacing.
        if (videoListView.getItemDecorationCount() == 0) {
            videoListView.addItemDecoration(new SpaceItemDecoration());
        }

        final View flipTipView = videoView.findViewById(R.id.left_flip_tip);
        // The flip tip is made as tall as a thumbnail so it lines up with the row.
        flipTipView.getLayoutParams().height = imageHeight;

        final ReBoundLayout reBoundLayout = videoView.findViewById(R.id.author_card_rebound);
        reBoundLayout.setNeedReset(true);
        reBoundLayout.setOnBounceDistanceChangeListener(new OnBounceDistanceChangeListener() {
            @Override
            public void onDistanceChange(int distance, int direction) {
                // Only direction 1 is handled. Up to 54dp of drag, the tip slides in with
                // translationX = 50dp - distance; at 3x density, a distance of 100 px gives 150 -
                // 100 = 50 px. Past 54dp, the tip widens to the drag distance and its right
                // padding grows by the excess, keeping its content within the first 54dp.
                if (!CommonUserHolder.this.showMore) {
                    return;
                }
                if (direction == 1) {
                    if (distance <= AppUtil.DensityUtil.dip2px(itemView.getContext(), 54)) {
                        flipTipView.setVisibility(View.VISIBLE);
                        flipTipView.setTranslationX(AppUtil.DensityUtil.dip2px(itemView.getContext(), 50) - distance);
                    }else {
                        flipTipView.setVisibility(View.VISIBLE);
                        flipTipView.getLayoutParams().width = distance;
                        flipTipView.setPadding(0, 0, distance - AppUtil.DensityUtil.dip2px(itemView.getContext(), 54), 0);
                    }
                }
            }

            @Override
            public void onFingerUp(int distance, int direction) {
                // Releasing at 75dp or more opens the profile. Either way the tip is reset to
                // hidden, 54dp wide and unpadded, so the next drag starts from the same state.
                if (!CommonUserHolder.this.showMore) {
                    return;
                }
                if (direction == 1) {
                    if (distance >= AppUtil.DensityUtil.dip2px(itemView.getContext(), 75)) {
                        openProfile();
                    }
                    //收起后重置状态
                    flipTipView.setTranslationX(0);
                    flipTipView.setVisibility(View.GONE);
                    flipTipView.getLayoutParams().width = AppUtil.DensityUtil.dip2px(itemView.getContext(), 54);
                    flipTipView.setPadding(0, 0, 0, 0);
                }
            }
        });

        // Posting runs the adapter update from the list's message queue after this bind returns,
        // using the sizes and talent text captured here.
        videoListView.post(() -> bindVideoList(adapter, videoList, talentInfo, imgWidth, imageHeight));
    }

    private void bindVideoList(HorizontalVideoListAdapter adapter, List<CommonFeedModel.VideoListBean> videoList, String talentInfo, int imageWidth, int imageHeight) {
        // authorId is read when the posted task runs, not when it was posted.
        adapter.setVideoList(videoList, authorId, talentInfo, imageWidth, imageHeight);
    }

    private void updateCollectState() {
        if (collected) {
            collectBgView.setSelected(true);
            collectTextView.setText("已关注");
            collectTextView.setSelected(true);
        } else {
            collectBgView.setSelected(false);
            collectTextView.setText("关注");
            collectTextView.setSelected(false);
        }
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the icon is
        // bounded at its intrinsic size first. The followed state removes the icon.
        if (!collected) {
            Drawable drawable = AppUtil.getAppContext().getResources().getDrawable(R.drawable.wdb_search_feed_uncollect);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            collectTextView.setCompoundDrawables(drawable, null, null, null);
        } else {
            collectTextView.setCompoundDrawables(null, null, null, null);
        }
    }

    private void setupCollectClick() {
        collectBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //未登录
                if (!LoginHelper.checkLogin(AppUtil.getAppContext(), null)) {
                    return;
                }
                toggleFollow();
            }
        });
    }

    /**
     * Tracks the click and then sends the request. followType is 0 when the user is already
     * followed (unfollow) and 1 otherwise, and the tag is added only when talentInfo is non-empty.
     * A JSONException is only printed, and the event is still sent with whatever fields were
     * already set.
     */
    public void toggleFollow() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", authorId);
            //是否为取消关注
            jsonObject.put("followType", collected ? 0 : 1);
            jsonObject.put("actionName", "go_follow");
            jsonObject.put("is_redV", TextUtils.isEmpty(talentInfo) ? "0" : "1");
            if (!TextUtils.isEmpty(talentInfo)) {
                jsonObject.put("tag", talentInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WDUT.trackClickEvent("content_follow", jsonObject);

        if (collected) {
            //取消关注
            unfollowUser();
        } else {
            //关注
            followUser();
        }
    }

    private void followUser() {
        CollectUserRequest request = new CollectUserRequest();
        request.setFollowedUser(authorId);
        // The captured model records the result even if the holder has been rebound in the
        // meantime; the views change only when that model is still the bound one.
        final CommonFeedModel model = feedModel;
        ThorManager.getInstance().getService(FaithService.class).collectUser(request, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object data) {
                SimpleResponse response = (SimpleResponse) data;
                handleCollectResult(thorStatus, response);
            }

            public void handleCollectResult(ThorStatus thorStatus, SimpleResponse data) {
                // Success requires a non-null response with its success flag set; anything else
                // shows the failure toast, while transport errors show the exception's
                // description.
                boolean success = data != null && data.success;
                if (!success) {
                    ToastUtils2.showToast(AppUtil.getAppContext(),
                            "关注失败");
                } else {
                    model.isCollected = true;
                    if (model == feedModel) {
                        collected = true;
                        updateCollectState();
                    }

                    ToastUtils2.showToast(AppUtil.getAppContext(),
                            "关注成功！\n可在 「首页-关注」 看上新动态哦");
                }
            }

            @Override
            public void onFailure(ThorException e) {
                String inform = e.getDescription();
                ToastUtils2.showToast(AppUtil.getAppContext(), inform);
            }
        });
    }

    private void unfollowUser() {
        CollectUserRequest request = new CollectUserRequest();
        request.setFollowedUser(authorId);
        // Mirrors followUser with the cancel call, clears isCollected on success and uses
        // ToastManager for its messages.
        final CommonFeedModel model = feedModel;
        ThorManager.getInstance().getService(FaithService.class)
                .cancelCollectUser(request, new ThorCallback() {

                    @Override
                    public void onSuccess(ThorStatus status, Object data) {
                        SimpleResponse resp = (SimpleResponse) data;
                        handleCollectResult(status, resp);
                    }

                    public void handleCollectResult(ThorStatus status, SimpleResponse data) {
                        boolean success = data != null && data.success;
                        if (!success) {
                            ToastManager.appDefaultToast(AppUtil.getAppContext(), "取消关注失败");
                        } else {
                            model.isCollected = false;
                            if (model == feedModel) {
                                collected = false;
                                updateCollectState();
                            }
                            ToastManager.appDefaultToast(AppUtil.getAppContext(), "取消关注成功");
                        }
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        String inform = e.getDescription();
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), inform);
                    }
                });
    }

    private void openProfile() {
        // Builds the profile analytics event and then routes to seller_profile with the userId as
        // the only parameter.
        if (authorId == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", authorId);
            jsonObject.put("is_redV", TextUtils.isEmpty(talentInfo) ? "0" : "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WDUT.trackClickEvent("enter_ersonal_pages", jsonObject);

        HashMap<String, String> map = new HashMap<>(1);
        map.put("userId", authorId);
        RouteUtils.route(AppUtil.getAppContext(), RouteUtils.getRouteURL("seller_profile", map));
    }

    /**
     * Adds 5dp on each side of every item, with 12dp instead on the left of the first item and on
     * the right of the last one. At 3x density that is 15 px and 36 px. A lone item matches
     * position 0 first, so only its left side gets the large space.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int rightSpace = AppUtil.DensityUtil.dip2px(view.getContext(), 5);
            int bigSpace = AppUtil.DensityUtil.dip2px(view.getContext(), 12);
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {//第一个头部左边大间距
                outRect.set(bigSpace, 0, rightSpace, 0);
            }else if (position == parent.getAdapter().getItemCount() - 1) {//尾部右边大间距
                outRect.set(rightSpace, 0, bigSpace, 0);
            }else {
                outRect.set(rightSpace, 0, rightSpace, 0);
            }
        }
    }
}
