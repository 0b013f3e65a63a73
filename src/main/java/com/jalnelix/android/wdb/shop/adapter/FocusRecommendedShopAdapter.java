/*
 * Shows recommended shops as cards in a list and lets the user follow or unfollow each one.
 * convert casts each item to ShopSimilarBean and hands it to ShopCardViewHolder.bind, which fills
 * the logo, name, one recommend reason, fan count and return rate, then attaches the click
 * listeners. Logo and name taps log a click event and open the shop detail page. Follow taps log
 * an event and send an async follow or cancel request. The holder remembers the bean it last
 * bound, so a late response only redraws views that still show that bean. On success, the bean's
 * focused flag and ShopUtil's shared follow state are updated either way.
 */
package com.jalnelix.android.wdb.shop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.model.CancelFollowUserResponse;
import com.jalnelix.android.wdb.shop.model.FollowUserResponse;
import com.jalnelix.android.wdb.shop.request.CancelFollowUserInfoRequest;
import com.jalnelix.android.wdb.shop.request.FollowUserInfoRequest;
import com.jalnelix.android.wdb.shop.response.ShopSimilarResp;
import com.jalnelix.android.wdb.shop.thor.ShopThorCallback;
import com.jalnelix.android.wdb.shop.thor.ShopThorClient;
import com.jalnelix.android.wdb.shop.util.ShopUtil;
import com.jalnelix.android.wdb.shop.view.ThrottledClickListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.HashMap;
import java.util.Map;

import melrelor.ad.AdActionService;

public class FocusRecommendedShopAdapter extends BaseQuickAdapter {
    /**
     * Used to build the reason views, load resources, open shop pages and show failure toasts; it
     * is the context given to the constructor, not the parent view's.
     */
    private Context context;

    public FocusRecommendedShopAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same card layout; attachToRoot is false so the RecyclerView
        // adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_shop_focus_recoomended_shop_card_layout, parent, false);
        return new ShopCardViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item, int position) {
        // Items must be ShopSimilarBean instances; any other type fails here with a
        // ClassCastException.
        ShopSimilarResp.ShopSimilarBean shopSimilarBean = (ShopSimilarResp.ShopSimilarBean) item;
        bindShop(holder, shopSimilarBean, position);
    }

    protected void bindShop(BaseViewHolder holder, final ShopSimilarResp.ShopSimilarBean shopSimilarBean, int position) {
        ((FocusRecommendedShopAdapter.ShopCardViewHolder) holder).bind(shopSimilarBean);
    }

    /**
     * Non-static so its listeners and callbacks can reach the adapter's context. One holder is
     * reused for many beans as the list scrolls, so bind resets every view it touches each time.
     */
    class ShopCardViewHolder extends BaseViewHolder {

        private WDImageView logoImage;
        private TextView nameText;
        private LinearLayout reasonLayout;
        private TextView fansText;
        private TextView returnRateText;
        private TextView focusButton;
        private LinearLayout unFocusLayout;
        /**
         * Bean most recently passed to bind; async follow callbacks compare against it to tell
         * whether this holder still shows their bean.
         */
        private ShopSimilarResp.ShopSimilarBean boundBean;

        public ShopCardViewHolder(View itemView) {
            super(itemView);
            logoImage = itemView.findViewById(R.id.shop_logo_img);
            nameText = itemView.findViewById(R.id.shop_name_tv);
            reasonLayout = itemView.findViewById(R.id.shop_recommend_reason_ll);
            fansText = itemView.findViewById(R.id.fans_num_tv);
            returnRateText = itemView.findViewById(R.id.return_rate_tv);
            focusButton = itemView.findViewById(R.id.focus_tv);
            unFocusLayout = itemView.findViewById(R.id.unFocus_ll);
        }

        public void bind(final ShopSimilarResp.ShopSimilarBean shopSimilarBean) {
            // Recorded first, so callbacks from requests started for an earlier bean see a
            // mismatch and leave the views alone.
            boundBean = shopSimilarBean;
            // 设置LOGO
            logoImage.load(shopSimilarBean.shopLogo);
            // 店铺名称
            nameText.setText(shopSimilarBean.shopName);

            // 设置上榜原因
            reasonLayout.removeAllViews();

            // Only one reason is shown, picked in order: talent text with a 12dp icon, else the
            // shop tag image, else grade medals. Clearing reasonLayout just above keeps children
            // from a recycled bean from piling up; if none of the three apply, the row stays
            // empty.
            if (!TextUtils.isEmpty(shopSimilarBean.userTalent)) {
                ImageView descriptionIcon = new ImageView(context);
                // 12dp is converted to pixels for the device density, so the icon is a fixed 12dp
                // square on any screen.
                LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(AppUtil.DensityUtil.dip2px(context, 12), AppUtil.DensityUtil.dip2px(context, 12));
                descriptionIcon.setLayoutParams(ivParams);
                descriptionIcon.setImageResource(R.drawable.wdb_shop_shop_description_icon);
                descriptionIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                reasonLayout.addView(descriptionIcon);
                TextView textView = new TextView(context);
                textView.setTextSize(10);
                textView.setTextColor(Color.parseColor("#666666"));
                // Single line with an end ellipsis keeps a long talent text from wrapping inside
                // the card's reason row.
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // 4dp gap between the icon and its text.
                lp.leftMargin = AppUtil.DensityUtil.dip2px(context, 4);
                textView.setLayoutParams(lp);
                textView.setText(shopSimilarBean.userTalent);
                reasonLayout.addView(textView);
            } else if (!TextUtils.isEmpty(shopSimilarBean.shopTag)) {
                WDImageView imageView = new WDImageView(context);
                // Height is fixed at 12dp while width wraps, so the drawn shape depends on the
                // aspect ratio set on the next lines.
                LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtil.DensityUtil.dip2px(context, 12));
                imageView.setLayoutParams(ivParams);
                imageView.setAspectRatio(WdImageUrl.from(shopSimilarBean.shopTag).getRatioInPath(3.75f));
                imageView.load(shopSimilarBean.shopTag);
                reasonLayout.addView(imageView);
            } else if (shopSimilarBean.gradeType != null
                    && shopSimilarBean.gradeCount != null
                    && shopSimilarBean.gradeType > 0
                    && shopSimilarBean.gradeCount > 0) {
                // 按等级数量显示等级图标
                int gradeType = shopSimilarBean.gradeType;
                // Both values were checked non-null and positive before unboxing, so a missing
                // grade never throws. Example: gradeType 2 with gradeCount 3 adds three copies of
                // the icon that ShopUtil maps type 2 to.
                int gradeCount = shopSimilarBean.gradeCount;
                if (gradeType > 0) {
                    int medalIcon = ShopUtil.getGradeIcon(gradeType);
                    for (int i = 0; i < gradeCount; i++) {
                        ImageView imageView = new ImageView(context);
                        imageView.setImageResource(medalIcon);
                        reasonLayout.addView(imageView);
                    }
                }
            }
            // 设置粉丝数
            if (shopSimilarBean.shopFansCount == 0) {
                // A count of zero hides the fan label rather than showing 0.
                fansText.setVisibility(View.GONE);
            } else {
                fansText.setVisibility(View.VISIBLE);
                // The count is formatted by ShopUtil.formatNumber and given the 粉丝 suffix.
                fansText.setText(ShopUtil.formatNumber(Integer.valueOf(shopSimilarBean.shopFansCount)) + "粉丝");
            }

            // 设置回头率
            if (TextUtils.isEmpty(shopSimilarBean.repurRate)) {
                // An empty or null rate hides the label; otherwise the rate string is shown as is,
                // with 回头率 appended.
                returnRateText.setVisibility(View.GONE);
            } else {
                returnRateText.setVisibility(View.VISIBLE);
                returnRateText.setText(shopSimilarBean.repurRate + "回头率");
            }

            // 设置事件
            logoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logo and name taps share this logic: shopId and userId are always tracked,
                    // and adsk and spoor only when non-empty, all under the recommend_shop_protait
                    // event.
                    Map<String, String> params = new HashMap<>();
                    params.put("shopId", shopSimilarBean.shopId);
                    params.put("userId", shopSimilarBean.userId);
                    if (!TextUtils.isEmpty(shopSimilarBean.adsk)) {
                        params.put("adsk", shopSimilarBean.adsk);
                    }
                    if (!TextUtils.isEmpty(shopSimilarBean.spoor)) {
                        params.put("spoor", shopSimilarBean.spoor);
                    }
                    WDUT.commitClickEvent("recommend_shop_protait", params);
                    HashMap<String,String> shopParam = new HashMap<>();
                    shopParam.put("shop_id",shopSimilarBean.shopId);
                    // Unlike the tracking map, adsk is passed to the detail route even when it is
                    // empty or null.
                    shopParam.put("adsk",shopSimilarBean.adsk);
                    WDBRoute.shopDetail(context, shopParam);
                }
            });
            // Same tracking and routing as the logo tap, so both open the same shop page.
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> params = new HashMap<>();
                    params.put("shopId", shopSimilarBean.shopId);
                    params.put("userId", shopSimilarBean.userId);
                    if (!TextUtils.isEmpty(shopSimilarBean.adsk)) {
                        params.put("adsk", shopSimilarBean.adsk);
                    }
                    if (!TextUtils.isEmpty(shopSimilarBean.spoor)) {
                        params.put("spoor", shopSimilarBean.spoor);
                    }
                    WDUT.commitClickEvent("recommend_shop_protait", params);
                    HashMap<String,String> shopParam = new HashMap<>();
                    shopParam.put("shop_id",shopSimilarBean.shopId);
                    shopParam.put("adsk",shopSimilarBean.adsk);
                    WDBRoute.shopDetail(context, shopParam);
                }
            });
            // The bean's focused flag decides which control shows: the focus button while
            // followed, the unFocus layout while not. Follow callbacks update this flag, so a
            // later rebind shows the latest result.
            setFocusedState(shopSimilarBean.focused);
            focusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> params = new HashMap<>();
                    params.put("shopId", shopSimilarBean.shopId);
                    params.put("userId", shopSimilarBean.userId);
                    // This tap sends an unfollow request and is logged with followType 0; the
                    // follow tap below logs followType 1 under the same go_follow action.
                    params.put("actionName", "go_follow");
                    params.put("followType", "0");
                    if (!TextUtils.isEmpty(shopSimilarBean.adsk)) {
                        params.put("adsk", shopSimilarBean.adsk);
                    }
                    if (!TextUtils.isEmpty(shopSimilarBean.spoor)) {
                        params.put("spoor", shopSimilarBean.spoor);
                    }
                    WDUT.commitClickEvent("recommend_shop_follow", params);
                    // The qualified this reaches the holder from inside the anonymous listener.
                    // The bean is passed along so the callback can check it against boundBean.
                    FocusRecommendedShopAdapter.ShopCardViewHolder.this.unfollowShop(shopSimilarBean.userId, shopSimilarBean);
                }
            });
            View.OnClickListener unFocusClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> params = new HashMap<>();
                    params.put("shopId", shopSimilarBean.shopId);
                    params.put("userId", shopSimilarBean.userId);
                    params.put("actionName", "go_follow");
                    params.put("followType", "1");
                    if (!TextUtils.isEmpty(shopSimilarBean.adsk)) {
                        params.put("adsk", shopSimilarBean.adsk);
                    }
                    if (!TextUtils.isEmpty(shopSimilarBean.spoor)) {
                        params.put("spoor", shopSimilarBean.spoor);
                    }
                    WDUT.commitClickEvent("recommend_shop_follow", params);
                    // The follow request is asynchronous; the ad action below is sent at once,
                    // before its result is known.
                    FocusRecommendedShopAdapter.ShopCardViewHolder.this.followShop(shopSimilarBean.userId, shopSimilarBean);
                    if (!TextUtils.isEmpty(shopSimilarBean.adsk)) {
                        // The ad report only goes out for beans that carry an adsk value.
                        sendFollowAction(shopSimilarBean.adsk, shopSimilarBean.shopId, "FOLLOW");
                    }
                }
            };
            // Only the follow path is wrapped in ThrottledClickListener; the unfollow button keeps
            // its plain listener.
            unFocusLayout.setOnClickListener(new ThrottledClickListener(unFocusClickListener));
        }

        /**
         * Exactly one of the two controls is visible at a time, chosen by the followed state.
         */
        private void setFocusedState(boolean isFocused) {
            if (isFocused) {
                focusButton.setVisibility(View.VISIBLE);
                unFocusLayout.setVisibility(View.GONE);
            } else {
                focusButton.setVisibility(View.GONE);
                unFocusLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * On a success response with success true, this updates the view if it still shows this
         * bean, the bean (so rebinding keeps the state) and ShopUtil's shared follow state. A
         * success response with success false toasts 关注失败. A request failure toasts the
         * exception's description.
         */
        private void followShop(final String userId, final ShopSimilarResp.ShopSimilarBean bean) {
            final FollowUserInfoRequest followUserInfoRequest = new FollowUserInfoRequest();
            followUserInfoRequest.setFollowedUser(userId);
            // The response arrives later, possibly after this holder has been rebound to another
            // shop, so the callback works on the captured bean rather than on boundBean.
            ShopThorClient.getInstance().request(followUserInfoRequest, new ShopThorCallback() {
                @Override
                public void onThorSuccess(ThorStatus status, Object data) {
                    FollowUserResponse followUserResponse = (FollowUserResponse) data;
                    onFollowResult(status, followUserResponse);
                }

                @Override
                public void onThorFailure(ThorException e) {
                    // Failures leave the bean, the views and the shared follow state unchanged.
                    ToastManager.appDefaultToast(context, e.getDescription());
                }


                public void onFollowResult(ThorStatus status, FollowUserResponse response) {
                    if (response.success) {
                        // Reference equality: if the holder was recycled to another bean, its
                        // views belong to that bean and must not be changed.
                        if (boundBean == bean) {
                            setFocusedState(true);
                        }
                        bean.focused = true;
                        // Pushes the new followed state for this userId into ShopUtil's shared
                        // follow state.
                        ShopUtil.syncFollowState(true, userId);
                    } else {
                        ToastManager.appDefaultToast(Globals.getApplication(), "关注失败");
                    }
                }
            });

        }

        /**
         * Mirrors followShop for the cancel request. On success it clears the followed state in
         * the same three places. A false result toasts 取消关注失败, and a request failure toasts the
         * exception's description.
         */
        private void unfollowShop(final String userId, final ShopSimilarResp.ShopSimilarBean bean) {
            final CancelFollowUserInfoRequest cancelFollowUserInfoRequest = new CancelFollowUserInfoRequest();
            cancelFollowUserInfoRequest.setFollowedUser(userId);
            ShopThorClient.getInstance().request(cancelFollowUserInfoRequest, new ShopThorCallback() {
                @Override
                public void onThorSuccess(ThorStatus status, Object data) {
                    CancelFollowUserResponse cancelFollowUserResponse = (CancelFollowUserResponse) data;
                    onCancelResult(status, cancelFollowUserResponse);
                }

                @Override
                public void onThorFailure(ThorException e) {
                    ToastManager.appDefaultToast(context, e.getDescription());
                }


                public void onCancelResult(ThorStatus status, CancelFollowUserResponse response) {
                    if (response.success) {
                        // Same recycle check as in followShop.
                        if (boundBean == bean) {
                            setFocusedState(false);
                        }
                        bean.focused = false;
                        // The user id is read back from the request, which holds the same value
                        // set from userId above.
                        ShopUtil.syncFollowState(false, cancelFollowUserInfoRequest.getFollowedUser());
                    } else {
                        ToastManager.appDefaultToast(Globals.getApplication(), "取消关注失败");
                    }
                }
            });

        }
        /**
         * Reports an ad action for the shop, sending shopId both as shopId and as targetId, with
         * targetType SHOP. The success result and any failure are not acted on, so the follow flow
         * never waits on this call.
         */
        private void sendFollowAction(String adsk, String shopId, String actionName) {
            HashMap<String, Object> param = new HashMap<>();
            param.put("biz", "app");
            param.put("adsk", adsk);
            param.put("shopId", shopId);
            param.put("targetType", "SHOP");
            param.put("targetId", shopId);
            param.put("action", actionName);
            ThorManager.getInstance().getService(AdActionService.class).reportAction(param, new ThorCallback() {
                @Override
                public void onSuccess(ThorStatus status, Object data) {
                    handleResult(status, (Boolean) data);
                }

                public void handleResult(ThorStatus status, Boolean data) {

                }

                @Override
                public void onFailure(ThorException e) {

                }
            });
        }
    }
}
