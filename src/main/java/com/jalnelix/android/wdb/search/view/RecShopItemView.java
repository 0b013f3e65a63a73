/*
 * Renders one recommended author card and lets the user follow or unfollow that author. The card
 * shows a shop or author logo and name, an optional talent tag, a fans/feeds line and a follow
 * button. setData fills the views and the fields userId, tag, position and collected, which the
 * click handlers read later. A tap on the card logs an event and routes to the seller profile. A
 * tap on the follow button checks login, logs the action, then calls FaithService; only a
 * successful response flips collected, redraws the button and tells the SyveVanListener the bound
 * position.
 */
package com.jalnelix.android.wdb.search.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.jalnelix.android.wdb.homepage.model.SimpleResponse;
import com.jalnelix.android.wdb.search.model.response.productsearch.CommonFeedModel;
import com.jalnelix.android.wdb.homepage.request.CollectUserRequest;
import com.jalnelix.android.wdb.search.thor.FaithService;
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;
import com.jalnelix.android.wdb.search.util.ToastUtils2;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RecShopItemView extends RelativeLayout {
    private WdImageView shopLogo;
    private TextView shopName;
    private TextView recReasonTv;
    private TextView userTagTv;
    private View collectBg;
    private TextView collectTv;
    /**
     * Current follow state; set by setData and otherwise changed only in a successful service
     * callback.
     */
    private boolean collected = false;
    /**
     * Author id used for the follow requests, tracking and profile route; null until setData binds
     * an author.
     */
    private String userId;
    private int position;
    private SyveVanListener mListener;
    /**
     * Creator tag text from the last bind; empty means no tag, which makes is_redV "0" in
     * tracking.
     */
    private String tag = "";

    public RecShopItemView(Context context) {
        super(context);
        initView();
    }

    public RecShopItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RecShopItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.wdb_search_common_user_card, this);
        shopLogo = findViewById(R.id.shop_logo);
        shopName = findViewById(R.id.shop_name);
        recReasonTv = findViewById(R.id.rec_reason);
        userTagTv = findViewById(R.id.user_tag);
        collectBg = findViewById(R.id.item_collect_bg);
        collectTv = findViewById(R.id.item_collect_txt);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPersonalProfile();
            }
        });
    }

    /**
     * Position is saved before the null check, so a null data or author updates only the reported
     * position and leaves the previous name, logo, userId and follow state in place.
     */
    public void setData(CommonFeedModel data, int position, String source) {
        this.position = position;
        if (data == null || data.authorInfo == null) {
            return;
        }
        userId = data.authorInfo.id;
        // When shopInfo is present with isShopName set, the shop name and logo are shown;
        // otherwise the author's head image and name are shown.
        if (data.shopInfo != null && data.shopInfo.isShopName) {
            shopName.setText(data.shopInfo.shopName);
            shopLogo.load(data.shopInfo.shopLogo);
        } else {
            shopLogo.load(data.authorInfo.headUrl);
            shopName.setText(data.authorInfo.name);
        }

        float tagWidth = 0;
        boolean hasTag = false;
        if (data.authorInfo != null && data.authorInfo.creatorTalent != null) {
            hasTag = true;
            userTagTv.setVisibility(View.VISIBLE);
            tag = data.authorInfo.creatorTalent.info;
            userTagTv.setText(data.authorInfo.creatorTalent.info);
            // Measures the tag with the TextView's own paint, so setNumTv compares real pixel
            // width against the screen width.
            tagWidth = userTagTv.getPaint().measureText(data.authorInfo.creatorTalent.info);
        } else {
            tag = "";
            userTagTv.setVisibility(View.GONE);
        }
        setNumTv(data.authorInfo.totalFeedCount, data.authorInfo.fansCount, hasTag, tagWidth);

        // The handlers read the fields when tapped, so rebinding the view for another item updates
        // what they send.
        collected = data.isCollected;
        changeState();
        setCollectListener();

    }

    /**
     * Without a tag the line reads fans then feeds, as "粉丝<fans> | 动态<feeds>"; with a tag only the
     * fans part is shown. Example: on a 1080 px wide screen the cut-off is 432 px, so a 450 px tag
     * leaves the line empty.
     */
    private void setNumTv(long totalFeedCount, long fansCount, boolean hasTag, float tagWidth) {
        //标签宽度达到屏宽40%时,不展示粉丝与动态数量
        if (hasTag && tagWidth >= AppUtil.getScreenWidth(getContext()) * 0.4f) {
            recReasonTv.setText("");
            return;
        }
        StringBuilder builder = new StringBuilder("粉丝");
        builder.append(NumberFormatUtil.formatCount(fansCount));
        if (!hasTag) {
            builder.append(" | ");
            builder.append("动态");
            builder.append(NumberFormatUtil.formatCount(totalFeedCount));
        }
        recReasonTv.setText(builder.toString());
    }

    private void setCollectListener() {
        collectBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkLogin returns false, no tracking or request is sent.
                if (!LoginHelper.checkLogin(getContext(), null)) {
                    return;
                }
                requestCollect();

            }
        });
    }

    /**
     * Logs the intended action before the request: 0 for unfollow and 1 for follow, chosen from
     * the current collected value. The event is sent even if the request later fails.
     */
    public void requestCollect() {
        commitUtEvent(collected ? 0 : 1);

        if (collected) {
            unFollowUser();
        } else {
            followUser();
        }
    }

    /**
     * Both views get the selected state and "已关注" when followed; when not followed they show "关注"
     * with an icon on the left. The icon gets its intrinsic size as bounds because
     * setCompoundDrawables uses the drawable's existing bounds.
     */
    private void changeState() {
        collectBg.setSelected(collected);
        collectTv.setText(collected ? "已关注" : "关注");
        collectTv.setSelected(collected);
        if (!collected) {
            Drawable drawable = getResources().getDrawable(R.drawable.wdb_search_feed_uncollect);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            collectTv.setCompoundDrawables(drawable, null, null, null);
        } else {
            collectTv.setCompoundDrawables(null, null, null, null);
        }
    }

    private void followUser() {

        CollectUserRequest request = new CollectUserRequest();
        request.setFollowedUser(userId);
        // Only a response with success set marks the author followed, tells the listener and
        // redraws. A response without success, or a failure, just shows a toast and leaves
        // collected unchanged.
        ThorManager.getInstance().getService(FaithService.class).collectUser(request,
                new ThorCallback<SimpleResponse>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, SimpleResponse simpleResponse) {
                        if (simpleResponse != null && simpleResponse.success) {
                            collected = true;
                            if (mListener != null) {
                                mListener.onShopCollected(position, collected);
                            }
                            changeState();
                            ToastUtils2.showToast(AppUtil.getAppContext(), "关注成功！\n可在 「首页-关注」 看上新动态哦");
                        } else {
                            ToastUtils2.showToast(AppUtil.getAppContext(), "关注失败");
                        }
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        ToastUtils2.showToast(AppUtil.getAppContext(), e.getDescription());
                    }
                }
        );
    }

    private void unFollowUser() {
        CollectUserRequest request = new CollectUserRequest();
        request.setFollowedUser(userId);
        // Works like followUser but calls cancelCollectUser and shows its toasts through
        // ToastManager.
        ThorManager.getInstance().getService(FaithService.class)
                .cancelCollectUser(request, new ThorCallback<SimpleResponse>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, SimpleResponse response) {
                        if (response != null && response.success) {
                            collected = false;
                            if (mListener != null) {
                                mListener.onShopCollected(position, collected);
                            }
                            changeState();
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

    public void setOnShopCollectedListener(SyveVanListener listener) {
        mListener = listener;
    }

    /**
     * Does nothing until setData has bound a userId.
     */
    private void gotoPersonalProfile() {
        if (userId == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            // is_redV is "1" when the bound author had a creator tag.
            jsonObject.put("is_redV", TextUtils.isEmpty(tag) ? "0" : "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("enter_ersonal_pages", jsonObject);
        HashMap<String, String> params = new HashMap<>(1);
        params.put("userId", userId);
        RouteUtils.route(AppUtil.getAppContext(), RouteUtils.getRouteURL("seller_profile", params));

    }

    /**
     * mode is sent as followType: 1 for a follow attempt and 0 for an unfollow. The tag text is
     * added only when the author has one.
     */
    private void commitUtEvent(int mode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("followType", mode);
            jsonObject.put("actionName", "go_follow");
            jsonObject.put("is_redV", TextUtils.isEmpty(tag) ? "0" : "1");
            if (!TextUtils.isEmpty(tag)) {
                jsonObject.put("tag", tag);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("content_follow", jsonObject);
    }


    /**
     * Called only after a change the server confirmed, with the position from the last setData and
     * the new follow state.
     */
    public interface SyveVanListener {
        void onShopCollected(int pos, boolean collected);
    }

}
