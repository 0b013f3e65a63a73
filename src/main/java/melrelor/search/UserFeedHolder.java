/*
 * Binds the first related shop of a search result into one card showing the logo, name, info line,
 * fan count and a follow button, and opens the shop page when the card is tapped. bindData fills
 * userId, shop, keyWord and followed, which the click handlers read later, so it must run before
 * any click. The button has three looks: BUTTON_FOLLOW, BUTTON_UNFOLLOW, and an enter-shop tip
 * shown when the shop is already followed at bind time. A tap records a click event, then either
 * opens the shop or sends a follow or unfollow request whose callback updates followed and the
 * label.
 */
package melrelor.search;

import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;
import com.jalnelix.android.wdb.homepage.model.SimpleResponse;
import com.jalnelix.android.wdb.search.model.response.productsearch.Extend;
import com.jalnelix.android.wdb.search.model.response.productsearch.RelateShopDO;
import com.jalnelix.android.wdb.homepage.request.CollectUserRequest;
import com.jalnelix.android.wdb.search.thor.FaithService;
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;
import com.jalnelix.android.wdb.search.util.ToastUtils2;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFeedHolder extends BaseSearchHolder {
    private View parentContainer;
    private TextView showInfoView;
    private WdImageView shopLogoView;
    private TextView shopNameView;
    private TextView recReasonView;

    private TextView collectTextView;
    private View collectBgView;
    /**
     * Id of the bound shop's user. It is sent in follow requests and compared in their callbacks
     * to tell whether the holder was rebound while the request was running.
     */
    private String userId;
    private RelateShopDO shop;
    private String keyWord;
    /**
     * Follow state behind the button. It is set from the shop on bind and changes otherwise only
     * after a successful follow or unfollow response.
     */
    private boolean followed = false;
    private boolean transparent;

    /**
     * The layout is inflated without attaching it to parent, as usual for list item views.
     * transparent chooses between a clear and a white card background.
     */
    public UserFeedHolder(ViewGroup parent, LayoutInflater inflater, boolean transparent) {
        super(inflater.inflate(R.layout.wdb_search_feed_user, parent, false));
        this.transparent = transparent;
        initViews();
    }

    private void initViews() {
        shopLogoView = itemView.findViewById(R.id.shop_logo);
        shopNameView = itemView.findViewById(R.id.shop_name);
        recReasonView = itemView.findViewById(R.id.rec_reason);
        showInfoView = itemView.findViewById(R.id.show_info);
        collectBgView = itemView.findViewById(R.id.item_collect_bg);
        collectTextView = itemView.findViewById(R.id.item_collect_txt);
        parentContainer = itemView.findViewById(R.id.parent_container);
        // Color 0 is fully transparent, so whatever lies behind the list shows through the card.
        if (transparent) {
            itemView.setBackgroundColor(0);
        } else {
            itemView.setBackgroundColor(Color.WHITE);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShop();
            }
        });
        // Outlines exist only from API 21. itemView clips to its outline, while parentContainer
        // gets an outline copied from its own background drawable, and alpha 0.3 lightens the
        // shadow cast from that outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            itemView.setClipToOutline(true);
            parentContainer.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    Drawable bg = view.getBackground();
                    bg.getOutline(outline);
                    outline.setAlpha(0.3f);
                }
            });
        }
    }

    /**
     * Only the first shop in relateShops is shown. A null or empty list hides the card and returns
     * before any other field is touched, so keyWord and shop keep the values from the previous
     * bind.
     */
    public void bindData(List<RelateShopDO> relateShops, String keyWord) {
        if (relateShops != null && !relateShops.isEmpty()) {
            itemView.setVisibility(View.VISIBLE);
            shop = relateShops.get(0);
            userId = shop.userId;
        } else {
            itemView.setVisibility(View.GONE);
            return;
        }
        this.keyWord = keyWord;
        shopLogoView.load(shop.shopLogo);
        shopNameView.setText(shop.shopName);
        if (shop.extend != null) {
            Extend extend = shop.extend;
            // Only values that start with '#' are parsed. Color.parseColor throws
            // IllegalArgumentException on a malformed string; the exception is caught, so a bad
            // value only leaves the current text color in place.
            if (extend.getColor() != null && extend.getColor().startsWith("#")) {
                try {
                    showInfoView.setTextColor(Color.parseColor(extend.getColor()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            showInfoView.setVisibility(View.VISIBLE);
            showInfoView.setText(shop.extend.getShowInfo());
        } else {
            showInfoView.setVisibility(View.GONE);
        }

        // A ready-made fan text from the shop wins. Otherwise the count is formatted by
        // NumberFormatUtil and given a fixed prefix.
        if (!TextUtils.isEmpty(shop.fansCountInfo)) {
            recReasonView.setText(shop.fansCountInfo);
        } else {
            recReasonView.setText("粉丝" + NumberFormatUtil.formatCount(shop.fansCount));
        }
        followed = shop.isFollowed;
        // Passing true makes an already-followed shop show the enter-shop tip instead of
        // BUTTON_UNFOLLOW.
        updateFollowButton(true);
        bindFollowClick();
    }

    /**
     * Once the button shows the enter-shop tip, only a rebind changes its text again. Selected
     * state is only set for the follow/unfollow labels, not for the tip.
     */
    private void updateFollowButton(boolean needToCheckFollorStatus) {
        // needToCheckFollorStatus is true when called from bindData and false when called after a
        // follow or unfollow response.
        String tipOfEnterShop = itemView.getResources().getString(R.string.wdb_search_enter_shop_tip);
        final String BUTTON_UNFOLLOW = "已关注";
        final String BUTTON_FOLLOW = "关注";
        String buttonText = followed ? BUTTON_UNFOLLOW : BUTTON_FOLLOW;
        // 绑定数据时，已关注则显示进店提示
        if (needToCheckFollorStatus) {
            // Example: binding with followed true gives the tip, and binding with followed false
            // gives BUTTON_FOLLOW, whatever the button showed before.
            buttonText = followed ? tipOfEnterShop : BUTTON_FOLLOW;
        }
        // On bind the text is always replaced. After a response it is replaced only when the
        // button isn't showing the tip. A successful follow from BUTTON_FOLLOW turns the button
        // into BUTTON_UNFOLLOW, while a card that shows the tip keeps it.
        if (needToCheckFollorStatus || collectTextView.getText() == null || !tipOfEnterShop.equals(collectTextView.getText())) {
            collectTextView.setText(buttonText);
            if (!buttonText.equals(tipOfEnterShop)) {
                collectBgView.setSelected(followed);
                collectTextView.setSelected(followed);
            }
        }
    }

    private void bindFollowClick() {
        collectBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkLogin returns false the tap ends here, before any tracking or request.
                if (!LoginHelper.checkLogin(AppUtil.getAppContext(), null)) {
                    return;
                }
                onFollowClick();
            }
        });
    }

    /**
     * The click listener reaches this method only after the login check passes.
     */
    public void onFollowClick() {
        JSONObject extraInfo = new JSONObject();
        try {
            extraInfo.put("userId", userId);
            // followType is "0" when followed is true at the moment of the tap and "1" otherwise.
            extraInfo.put("followType", followed ? "0" : "1");
            extraInfo.put("especiallyType", "0");
            extraInfo.put("keyWord", keyWord);
            extraInfo.put("actionName", "go_follow");
            extraInfo.put("cardType", "127");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event is recorded on every tap, including taps that end up opening the shop.
        WDUT.trackClickEvent("shop_follow", extraInfo);
        // The button's current text decides the action. A followed shop showing the tip opens the
        // shop instead of unfollowing. BUTTON_UNFOLLOW appears only after a successful follow made
        // while this card is bound, so only then can a tap unfollow.
        String tipOfEnterShop = itemView.getResources().getString(R.string.wdb_search_enter_shop_tip);
        // 按钮显示进店提示时直接进店
        if (tipOfEnterShop.equals(collectTextView.getText())) {
            openShop();
        } else if (followed) {
            unfollowUser();
        } else {
            followUser();
        }
    }

    // 关注用户
    private void followUser() {
        // The id is captured when the request is sent. If the holder is rebound to another shop
        // before the response arrives, userId differs and the button is left alone, although the
        // toast still shows.
        final String followedUserId = userId;
        CollectUserRequest request = new CollectUserRequest();
        request.setFollowedUser(userId);
        ThorManager.getInstance().getService(FaithService.class)
                .collectUser(request, new ThorCallback() {
                    @Override
                    public void onSuccess(ThorStatus status, Object data) {
                        handleCollectResult(status, (SimpleResponse) data);
                    }

                    // A null body or success set to false counts as a failure and leaves followed
                    // unchanged.
                    public void handleCollectResult(ThorStatus status, SimpleResponse data) {
                        if (data == null || !data.success) {
                            ToastUtils2.show(AppUtil.getAppContext(), "关注失败");
                        } else {
                            if (TextUtils.equals(followedUserId, userId)) {
                                followed = true;
                                updateFollowButton(false);
                            }
                            ToastUtils2.show(AppUtil.getAppContext(), "关注成功！\n可在 「首页-关注」 看上新动态哦");
                        }
                    }

                    @Override
                    public void onFailure(ThorException exception) {
                        // For a failed request only the exception's description is shown, and
                        // followed stays as it was.
                        ToastUtils2.show(AppUtil.getAppContext(), exception.getDescription());
                    }
                });
    }

    // 取消关注用户
    private void unfollowUser() {
        // The same rebinding guard as in followUser applies: the state flips to false only if the
        // card still shows the user that was unfollowed.
        final String unfollowedUserId = userId;
        CollectUserRequest request = new CollectUserRequest();
        request.setFollowedUser(userId);
        ThorManager.getInstance().getService(FaithService.class)
                .cancelCollectUser(request, new ThorCallback() {
                    @Override
                    public void onSuccess(ThorStatus status, Object data) {
                        handleCancelResult(status, (SimpleResponse) data);
                    }

                    public void handleCancelResult(ThorStatus status, SimpleResponse result) {
                        if (result == null || !result.success) {
                            ToastManager.appDefaultToast(AppUtil.getAppContext(), "取消关注失败");
                        } else {
                            //取消关注成功之后，更新UI
                            if (TextUtils.equals(unfollowedUserId, userId)) {
                                // The button shows BUTTON_UNFOLLOW at this point, which isn't the
                                // tip, so updateFollowButton(false) switches it to BUTTON_FOLLOW
                                // and the next tap follows again.
                                followed = false;
                                updateFollowButton(false);
                            }
                            ToastManager.appDefaultToast(AppUtil.getAppContext(), "取消关注成功");
                        }
                    }

                    @Override
                    public void onFailure(ThorException exception) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), exception.getDescription());
                    }
                });
    }

    /**
     * This reads shop.shopId, so bindData must first have run with a non-empty list.
     */
    private void openShop() {
        JSONObject extraInfo = new JSONObject();
        try {
            extraInfo.put("shopId", shop.shopId);
            extraInfo.put("keyWord", keyWord);
            extraInfo.put("cardType", "127");
            extraInfo.put("actionName", "go_shop");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("enter_shop", extraInfo);
        // The route uses the application context and carries only the shop id; the keyword goes to
        // the tracking event alone.
        Map<String, String> params = new NullMap<>();
        params.put("shop_id", shop.shopId);
        WDBRoute.shopDetail(AppUtil.getAppContext(), params);
    }

}
