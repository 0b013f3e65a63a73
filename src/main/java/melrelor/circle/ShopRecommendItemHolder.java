/*
 * Binds a creator or shop card: name and logo, an optional talent tag, a fans and posts line, a
 * follow button and an optional horizontal row of videos. bindData stores the bean and derives
 * authorId, talentInfo and isCollected from it. The follow, profile and video-list code all read
 * those fields later. The video row is inflated from a ViewStub on first use and reused after
 * that; dragging past its end opens the profile when more videos exist. Following waits for a
 * successful response before it changes isCollected.
 */
package melrelor.circle;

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
import com.jalnelix.android.wdb.search.adapter.VideoFeedAdapter;
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;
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

/**
 * 内容feed 卖家资料卡片, 包括视频 Feed
 **/
public class ShopRecommendItemHolder extends BaseSearchHolder {
    private CommonFeedModel feedModel;
    private WdImageView shopLogo;
    private TextView shopNameText;
    private TextView recReasonText;
    private View collectBg;
    private TextView collectText;
    /**
     * Mirrors feedModel.isCollected after each bind and selects follow or unfollow on the next
     * tap. It changes only after a successful response.
     */
    private boolean isCollected = false;
    private View parentContainer;
    private TextView userTagText;
    /**
     * Stays null until the first feed with videos inflates the stub. Binds without videos only
     * hide it once it exists.
     */
    private View videoListContainer;
    private ViewStub videoStub;
    private String authorId;
    /**
     * Read by the bounce listener each time it fires, so the drag gesture follows the showMore
     * value of the latest bind.
     */
    private boolean hasMoreVideos = false;
    private ViewGroup parentGroup;
    RecShopItemView.SyveVanListener syveVanListener;
    /**
     * Empty when the author has no talent tag. It drives the is_redV and tag tracking fields for
     * follow and profile clicks.
     */
    private String talentInfo = "";

    public ShopRecommendItemHolder(ViewGroup parentGroup, View itemView, RecShopItemView.SyveVanListener syveVanListener) {
        super(itemView);
        this.parentGroup = parentGroup;
        this.syveVanListener = syveVanListener;
        shopLogo = itemView.findViewById(R.id.shop_logo);
        shopNameText = itemView.findViewById(R.id.shop_name);
        recReasonText = itemView.findViewById(R.id.rec_reason);
        collectBg = itemView.findViewById(R.id.item_collect_bg);
        collectText = itemView.findViewById(R.id.item_collect_txt);
        parentContainer = itemView.findViewById(R.id.parent_container);
        userTagText = itemView.findViewById(R.id.user_tag);
        videoStub = itemView.findViewById(R.id.video_stub);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfile();
            }
        });

        // On Lollipop and later the item clips to its outline, and the container's outline is
        // taken from its background drawable with alpha 0.3, which controls how dark the shadow
        // is.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            //设置阴影
            itemView.setClipToOutline(true);
            parentContainer.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    Drawable drawable=view.getBackground();
                    drawable.getOutline(outline);
                    outline.setAlpha(0.3f);

                }
            });
        }
    }

    /**
     * Unlike the video holder, a null or wrong-type bean hides the whole item.
     */
    public void bindData(BaseFeedBean bean) {
        if (bean == null || !(bean instanceof CommonFeedModel)) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        feedModel = (CommonFeedModel) bean;
        authorId = feedModel.authorInfo != null ?  feedModel.authorInfo.id : "";
        // The shop name and logo are used only when shopInfo exists and has isShopName set;
        // otherwise the author's name and avatar are used. If neither applies, the views keep
        // their previous content.
        boolean usingShopInfo = feedModel.shopInfo != null && feedModel.shopInfo.isShopName;
        if (usingShopInfo) {
            shopNameText.setText(feedModel.shopInfo.shopName);
            shopLogo.load(feedModel.shopInfo.shopLogo);
        } else if (feedModel.authorInfo != null) {
            shopLogo.load(feedModel.authorInfo.headUrl);
            shopNameText.setText(feedModel.authorInfo.name);
        }
        boolean shouldShowTag = false;
        float userTagWidth = 0;
        //若紅人标签没有返回, 则隐藏
        if (feedModel.authorInfo != null && feedModel.authorInfo.creatorTalent != null) {
            userTagText.setVisibility(View.VISIBLE);
            shouldShowTag = true;
            talentInfo = feedModel.authorInfo.creatorTalent.info;
            // The tag is measured with the tag view's own paint, so the width matches how it will
            // be drawn. updateFanCountText uses that width.
            userTagWidth = userTagText.getPaint().measureText(talentInfo);
            userTagText.setText(feedModel.authorInfo.creatorTalent.info);
        } else {
            userTagText.setVisibility(View.GONE);
            talentInfo = "";
        }
        if (feedModel.authorInfo != null) {
            updateFanCountText(feedModel.authorInfo.totalFeedCount, feedModel.authorInfo.fansCount, shouldShowTag, userTagWidth);
        } else {
            recReasonText.setText("");
        }
        // Follow state comes from the model each time, so a holder bound to a new card does not
        // keep the last card's state.
        this.isCollected = feedModel.isCollected;
        updateCollectState();
        bindCollectClick();
        // A null or empty video list hides the row only if it was inflated earlier; otherwise the
        // stub stays uninflated.
        if (feedModel.videoContentList != null && !feedModel.videoContentList.isEmpty()) {
            showVideoList(feedModel.videoContentList, feedModel.showMore, talentInfo);
        } else if (videoListContainer != null) {
            videoListContainer.setVisibility(View.GONE);
        }
    }

    private void updateFanCountText(long feedCount, long fansCount, boolean shouldShowTag, float userTagWidth) {
        // With a tag at least 40% of the screen width, the stats line is blanked. Example: on a
        // 1080px screen the limit is 432px, so a 450px tag clears it. A shorter tag leaves fans
        // only; no tag shows fans and posts.
        if (shouldShowTag && userTagWidth >= AppUtil.getScreenWidth(AppUtil.getAppContext())*0.4f){
            recReasonText.setText("");
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("粉丝").append(NumberFormatUtil.formatCount(fansCount));
            if (!shouldShowTag) {
                stringBuilder.append(" | ").append("动态").append(NumberFormatUtil.formatCount(feedCount));
            }
            recReasonText.setText(stringBuilder.toString());
        }
    }

    private void showVideoList(List<CommonFeedModel.VideoListBean> videoList, boolean showMore, String talentName) {
        if (videoListContainer == null) {
            // The first call inflates the stub, which replaces it in the layout, so later calls
            // must reuse videoListContainer and only make it visible again.
            videoListContainer = videoStub.inflate();
        } else {
            videoListContainer.setVisibility(View.VISIBLE);
        }

        // Thumbnails are 26% of the screen wide and 1.33 times that tall. Example: 1080px gives
        // 280 by 372.
        int imageWidth =  (int) (AppUtil.getScreenWidth(AppUtil.getAppContext())*0.26f);
        int imageHeight = (int) (imageWidth*1.33f);

        this.hasMoreVideos = showMore;

        InterruptRecyclerView recyclerView = videoListContainer.findViewById(R.id.video_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(videoListContainer.getContext(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getRollViewInterruptHelper().setDisabledParent(parentGroup);
        recyclerView.getRollViewInterruptHelper().setInterruptRadio(0.9f);


        // A new layout manager and adapter are attached on every bind, so no video items from the
        // previous card remain.
        final VideoFeedAdapter adapter = new VideoFeedAdapter();
        recyclerView.setAdapter(adapter);
        // The spacing decoration is added only once, because each added decoration adds its
        // offsets on top of the others.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration());
        }

        //右滑查看更多
        final View leftFlipTip = videoListContainer.findViewById(R.id.left_flip_tip);
        // The pull tip is as tall as a thumbnail, so it lines up with the row.
        leftFlipTip.getLayoutParams().height = imageHeight;
        ReBoundLayout reBoundLayout = videoListContainer.findViewById(R.id.author_card_rebound);
        reBoundLayout.setNeedReset(true);
        reBoundLayout.setOnBounceDistanceChangeListener(new OnBounceDistanceChangeListener() {
            @Override
            public void onDistanceChange(int distance, int direction) {
                if (!hasMoreVideos) {
                    return;
                }
                // Only direction 1 is handled. Up to 54dp the tip slides in with translation 50dp
                // minus the distance. Past 54dp it widens to the distance, and its right padding
                // grows by the amount over 54dp.
                if (direction == 1) {

                    if (distance <= AppUtil.DensityUtil.dip2px(itemView.getContext(), 54)){
                        leftFlipTip.setVisibility(View.VISIBLE);
                        leftFlipTip.setTranslationX(AppUtil.DensityUtil.dip2px(itemView.getContext(), 50) - distance);
                    } else {
                        leftFlipTip.setVisibility(View.VISIBLE);
                        leftFlipTip.getLayoutParams().width = distance;
                        leftFlipTip.setPadding(0, 0, distance - AppUtil.DensityUtil.dip2px(itemView.getContext(), 54), 0);
                    }
                }
            }

            @Override
            public void onFingerUp(int distance, int direction) {
                if (!hasMoreVideos) {
                    return;
                }
                if (direction == 1) {
                    //打开个人主页
                    if (distance >= AppUtil.DensityUtil.dip2px(itemView.getContext(), 75)) {
                        openProfile();
                    }
                    //恢复
                    leftFlipTip.setTranslationX(0);
                    leftFlipTip.setVisibility(View.GONE);
                    leftFlipTip.getLayoutParams().width = AppUtil.DensityUtil.dip2px(itemView.getContext(), 54);
                    leftFlipTip.setPadding(0, 0, 0, 0);
                }
            }
        });

        //render视频列表
        recyclerView.post(()->bindVideos(adapter, videoList, talentName, imageWidth, imageHeight));
    }

    private void bindVideos(VideoFeedAdapter adapter, List videoList, String talentName, int imageWidth, int imageHeight) {
        adapter.updateVideos(videoList, authorId, talentName, imageWidth, imageHeight);
    }

    private void updateCollectState() {
        collectBg.setSelected(isCollected);
        collectText.setText(isCollected ? "已关注" : "关注");
        collectText.setSelected(isCollected);
        // setCompoundDrawables draws at the drawable's bounds, so the bounds are set to the
        // intrinsic size first. A followed card shows no icon.
        if (!isCollected) {
            Drawable drawable = AppUtil.getAppContext().getResources().getDrawable(R.drawable.wdb_search_feed_uncollect);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            collectText.setCompoundDrawables(drawable, null, null, null);
        } else {
            collectText.setCompoundDrawables(null, null, null, null);
        }
    }

    private void bindCollectClick() {
        collectBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless the login check passes.
                if (!LoginHelper.checkLogin(AppUtil.getAppContext(), null)) {
                    return;
                }
                onFollowClick();
            }
        });
    }

    /**
     * Tracking is sent before the request. followType is 1 for a follow and 0 for an unfollow,
     * chosen from the state before the tap. If building the JSON fails, the exception is printed
     * and the event is still sent.
     */
    public void onFollowClick() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", authorId);
            int followType = isCollected? 0: 1;
            jsonObject.put("followType", followType);  // 关注方式
            jsonObject.put("actionName", "go_follow");  // 固定传入
            jsonObject.put("is_redV", TextUtils.isEmpty(talentInfo)? "0" : "1");
            if (!TextUtils.isEmpty(talentInfo)) {
                jsonObject.put("tag", talentInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("content_follow", jsonObject);
        if (isCollected) {
            unfollowUser();
        } else {
            followUser();
        }
    }

    private void followUser() {
        CollectUserRequest request = new CollectUserRequest();
        request.setFollowedUser(authorId);
        // The bean is captured so the response updates the model it was sent for, even if the
        // holder has been rebound since then.
        final CommonFeedModel model = feedModel;

        ThorManager.getInstance().getService(FaithService.class).collectUser(request, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object o) {
                handleFollowResponse(thorStatus, (SimpleResponse) o);
            }

            @Override
            public void onFailure(ThorException e) {
                ToastUtils2.show(AppUtil.getAppContext(), e.getDescription());
            }

            public void handleFollowResponse(ThorStatus thorStatus, SimpleResponse response) {
                if (response != null && response.success) {
                    model.isCollected = true;
                    // The holder's state and views change only if it still shows the same bean;
                    // otherwise only the model is updated and the next bind picks it up.
                    if (model == feedModel) {
                        isCollected = true;
                        updateCollectState();
                    }
                    ToastUtils2.show(AppUtil.getAppContext(), "关注成功！\n可在 「首页-关注」 看上新动态哦");
                } else {
                    ToastUtils2.show(AppUtil.getAppContext(), "关注失败");
                }
            }
        });
    }

    private void unfollowUser() {
        CollectUserRequest request = new CollectUserRequest();
        request.setFollowedUser(authorId);
        // Same capture as for following, so a late response marks the right model as unfollowed.
        final CommonFeedModel model = feedModel;

        ThorManager.getInstance().getService(FaithService.class).cancelCollectUser(request, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object o) {
                handleUnfollowResponse(thorStatus, (SimpleResponse) o);
            }

            public void handleUnfollowResponse(ThorStatus thorStatus, SimpleResponse response) {
                if (response != null && response.success) {
                    model.isCollected = false;
                    if (model == feedModel) {
                        isCollected = false;
                        updateCollectState();
                    }
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "取消关注成功");
                } else {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "取消关注失败");
                }
            }

            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), e.getDescription());
            }
        });

    }

    private void openProfile() {
        // Before any bind authorId is null and the tap does nothing. After a bind with no
        // authorInfo it is "".
        if (authorId == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", authorId);
            jsonObject.put("is_redV", TextUtils.isEmpty(talentInfo)? "0" : "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("enter_ersonal_pages", jsonObject);

        HashMap<String, String> map = new HashMap<>(1);
        map.put("userId", authorId);
        RouteUtils.route(AppUtil.getAppContext(), RouteUtils.getRouteURL("seller_profile", map));
    }

    //水平方向item space
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int edge = AppUtil.DensityUtil.dip2px(view.getContext(), 12);
            int inner = AppUtil.DensityUtil.dip2px(view.getContext(), 5);

            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.set(edge, 0, inner, 0);
            } else if (position == parent.getAdapter().getItemCount()-1) {
                outRect.set(inner, 0, edge, 0);
            } else {
                outRect.set(inner, 0, inner, 0);
            }

        }
    }


}
