/*
 * Renders recommended similar shops as cards showing logo, name, at most one kind of tag, fan
 * count, repurchase rate and a follow toggle. The adapter inflates one card layout per row and
 * casts each item to ShopSimilarBean for its view holder, which rebuilds views and click listeners
 * on every bind. Logo and name taps log a click event and open the shop detail page. The two
 * follow controls log an event and send a follow or cancel request. A successful reply updates the
 * bean's focused flag, the controls if the holder still shows that bean, and other listeners
 * through AppContextHolder.
 */
package melrelor.shop2;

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
import com.jalnelix.android.wdb.shop.thor.BaseShopThorCallback;
import com.jalnelix.android.wdb.shop.thor.ThorServices;
import com.jalnelix.android.wdb.shop.view.ThrottledClickListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.HashMap;
import java.util.Map;

import melrelor.service3.ShopThorApi;
import melrelor.shop3.AppContextHolder;

public class ShopSimilarAdapter extends BaseQuickAdapter {
    /**
     * Used to build tag views, show failure toasts and open shop detail; kept for the adapter's
     * lifetime.
     */
    private Context context;

    @Override
    protected void convert(BaseViewHolder viewHolder, Object item, int position) {
        bindItem(viewHolder, (ShopSimilarResp.ShopSimilarBean) item, position);
    }

    public ShopSimilarAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Not attached to parent here, because the RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_shop_focus_recoomended_shop_card_layout, parent, false);
        return new ShopSimilarViewHolder(view);
    }

    protected void bindItem(BaseViewHolder helper, ShopSimilarResp.ShopSimilarBean item, int position) {
        final ShopSimilarResp.ShopSimilarBean bean = item;
        ShopSimilarViewHolder holder = (ShopSimilarViewHolder) helper;
        holder.bind(bean);
    }

    class ShopSimilarViewHolder extends BaseViewHolder {
        private WDImageView logoImage;
        private TextView nameText;
        private LinearLayout tagContainer;
        private TextView fansCountText;
        private TextView returnRateText;
        private TextView followButton;
        private LinearLayout unfollowButton;
        /**
         * Set on each bind. Async follow callbacks compare it with the bean they were sent for, so
         * a recycled holder is not switched for another shop.
         */
        private ShopSimilarResp.ShopSimilarBean boundBean;

        public ShopSimilarViewHolder(View view) {
            super(view);
            logoImage = view.findViewById(R.id.shop_logo_img);
            nameText = view.findViewById(R.id.shop_name_tv);
            tagContainer = view.findViewById(R.id.shop_recommend_reason_ll);
            fansCountText = view.findViewById(R.id.fans_num_tv);
            returnRateText = view.findViewById(R.id.return_rate_tv);
            followButton = view.findViewById(R.id.focus_tv);
            unfollowButton = view.findViewById(R.id.unFocus_ll);
        }

        public void bind(final ShopSimilarResp.ShopSimilarBean bean) {
            boundBean = bean;
            logoImage.load(bean.shopLogo);
            nameText.setText(bean.shopName);

            // Tag views are created per bind, so the previous item's ones are removed first. Only
            // one kind is added, in priority order: talent text, then shop tag image, then grade
            // icons.
            tagContainer.removeAllViews();
            if (!TextUtils.isEmpty(bean.userTalent)) {
                ImageView userTalentImg = new ImageView(context);
                // 12dp square icon converted to pixels for the current density.
                userTalentImg.setLayoutParams(new LinearLayout.LayoutParams(AppUtil.DensityUtil.dip2px(context, 12), AppUtil.DensityUtil.dip2px(context, 12)));
                userTalentImg.setImageResource(R.drawable.wdb_shop_shop_description_icon);
                userTalentImg.setScaleType(ImageView.ScaleType.FIT_XY);
                tagContainer.addView(userTalentImg);

                TextView userTalentText = new TextView(context);
                userTalentText.setTextSize(10);
                userTalentText.setTextColor(Color.parseColor("#666666"));
                userTalentText.setSingleLine(true);
                userTalentText.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = AppUtil.DensityUtil.dip2px(context, 4);
                userTalentText.setLayoutParams(params);
                userTalentText.setText(bean.userTalent);
                tagContainer.addView(userTalentText);
            } else if (!TextUtils.isEmpty(bean.shopTag)) {
                WDImageView shopDescImg = new WDImageView(context);
                shopDescImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, AppUtil.DensityUtil.dip2px(context, 12)));
                // Height is fixed at 12dp and width follows the ratio WdImageUrl derives from the
                // tag URL, with 3.75 as the argument; at a ratio of 3.75 the image is 45dp wide.
                shopDescImg.setAspectRatio(WdImageUrl.from(bean.shopTag).getRatioInPath(3.75f));
                shopDescImg.load(bean.shopTag);
                tagContainer.addView(shopDescImg);
            } else if (bean.gradeType != null && bean.gradeCount != null && bean.gradeType > 0 && bean.gradeCount > 0) {
                // One grade icon per grade level
                int gradeType = bean.gradeType;
                int gradeNum = bean.gradeCount;
                if (gradeType > 0) {
                    int iconResId = AppContextHolder.getGradeIconRes(gradeType);
                    for (int j = 0; j < gradeNum; j++) {
                        ImageView iconImg = new ImageView(context);
                        iconImg.setImageResource(iconResId);
                        tagContainer.addView(iconImg);
                    }
                }
            }

            // A count of zero hides the label; otherwise AppContextHolder formats the count and a
            // fixed suffix is appended.
            if (bean.shopFansCount == 0) {
                fansCountText.setVisibility(View.GONE);
            } else {
                fansCountText.setVisibility(View.VISIBLE);
                fansCountText.setText(AppContextHolder.formatCount(Integer.valueOf(bean.shopFansCount)) + "粉丝");
            }

            // Hidden when the rate is null or empty; otherwise the server string is shown as-is
            // with a suffix.
            if (TextUtils.isEmpty(bean.repurRate)) {
                returnRateText.setVisibility(View.GONE);
            } else {
                returnRateText.setVisibility(View.VISIBLE);
                returnRateText.setText(bean.repurRate + "回头率");
            }

            // Listeners are recreated on every bind so they capture the current bean rather than
            // one shown earlier by this recycled holder.
            logoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> utPair = new HashMap();
                    utPair.put("shopId", bean.shopId);
                    utPair.put("userId", bean.userId);
                    // adsk and spoor go into the tracking map only when non-empty, while the route
                    // map below always receives adsk, even when it is null.
                    if (!TextUtils.isEmpty(bean.adsk)) {
                        utPair.put("adsk", bean.adsk);
                    }
                    if (!TextUtils.isEmpty(bean.spoor)) {
                        utPair.put("spoor", bean.spoor);
                    }
                    WDUT.commitClickEvent("recommend_shop_protait", utPair);

                    Map<String, String> map = new HashMap<>();
                    map.put("shop_id", bean.shopId);
                    map.put("adsk", bean.adsk);
                    WDBRoute.shopDetail(context, map);
                }
            });

            // Same tracking event and navigation as the logo tap.
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> utPair = new HashMap();
                    utPair.put("shopId", bean.shopId);
                    utPair.put("userId", bean.userId);
                    if (!TextUtils.isEmpty(bean.adsk)) {
                        utPair.put("adsk", bean.adsk);
                    }
                    if (!TextUtils.isEmpty(bean.spoor)) {
                        utPair.put("spoor", bean.spoor);
                    }
                    WDUT.commitClickEvent("recommend_shop_protait", utPair);

                    Map<String, String> map = new HashMap<>();
                    map.put("shop_id", bean.shopId);
                    map.put("adsk", bean.adsk);
                    WDBRoute.shopDetail(context, map);
                }
            });

            // Chooses the visible control from the bean's stored flag, which earlier follow
            // replies may have changed.
            updateFollowState(bean.focused);
            // Shown while followed; tapping it cancels the follow
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> utPair = new HashMap();
                    utPair.put("shopId", bean.shopId);
                    utPair.put("userId", bean.userId);
                    utPair.put("actionName", "go_follow");
                    // Both controls share one event name; followType 0 marks this cancel tap and 1
                    // marks a follow tap.
                    utPair.put("followType", "0");
                    if (!TextUtils.isEmpty(bean.adsk)) {
                        utPair.put("adsk", bean.adsk);
                    }
                    if (!TextUtils.isEmpty(bean.spoor)) {
                        utPair.put("spoor", bean.spoor);
                    }
                    WDUT.commitClickEvent("recommend_shop_follow", utPair);
                    // The control switches only after the server replies; nothing changes on
                    // screen before then.
                    cancelFollow(bean.userId, bean);
                }
            });

            // Shown while not followed; tapping it follows
            View.OnClickListener followListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> utPair = new HashMap();
                    utPair.put("shopId", bean.shopId);
                    utPair.put("userId", bean.userId);
                    utPair.put("actionName", "go_follow");
                    utPair.put("followType", "1");
                    if (!TextUtils.isEmpty(bean.adsk)) {
                        utPair.put("adsk", bean.adsk);
                    }
                    if (!TextUtils.isEmpty(bean.spoor)) {
                        utPair.put("spoor", bean.spoor);
                    }
                    WDUT.commitClickEvent("recommend_shop_follow", utPair);
                    followUser(bean.userId, bean);
                    // The CPC report is sent only when adsk is non-empty, right after the follow
                    // request and without waiting for its reply.
                    if (!TextUtils.isEmpty(bean.adsk)) {
                        reportFollowAction(bean.adsk, bean.shopId, "FOLLOW");
                    }
                }
            };
            // The follow listener is wrapped in ThrottledClickListener, while the cancel listener
            // above is set directly.
            unfollowButton.setOnClickListener(new ThrottledClickListener(followListener));
        }

        /**
         * true shows followButton, the cancel control, and hides unfollowButton; false does the
         * reverse, so exactly one control is visible.
         */
        private void updateFollowState(boolean isFollow) {
            if (isFollow) {
                followButton.setVisibility(View.VISIBLE);
                unfollowButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.GONE);
                unfollowButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * A reply with success set flips the bean to followed and broadcasts the change. A reply
         * without it shows a generic failure toast, and a request failure toasts the exception's
         * description.
         */
        private void followUser(String userId, ShopSimilarResp.ShopSimilarBean bean) {
            FollowUserInfoRequest request = new FollowUserInfoRequest();
            request.setFollowedUser(userId);
            ThorServices.getShopService().collectUser(request, new BaseShopThorCallback() {
                @Override
                public void onThorSuccess(ThorStatus status, Object result) {
                    handleFollowResponse(status, (FollowUserResponse) result);
                }

                public void handleFollowResponse(ThorStatus status, FollowUserResponse response) {
                    if (response.success) {
                        // Skipped if the holder was rebound to another bean meanwhile; the bean
                        // flag below is still set, so the next bind shows the right control.
                        if (boundBean == bean) {
                            updateFollowState(true);
                        }
                        bean.focused = true;
                        // Lets other screens learn that this user is now followed.
                        AppContextHolder.notifyFollowChanged(true, userId);
                    } else {
                        ToastManager.appDefaultToast(Globals.getApplication(), "关注失败");
                    }
                }

                @Override
                public void onThorFailure(ThorException e) {
                    ToastManager.appDefaultToast(context, e.getDescription());
                }
            });
        }

        /**
         * Mirrors followUser. The broadcast reads the user id back from the request, which holds
         * the same value as the parameter.
         */
        private void cancelFollow(String userId, ShopSimilarResp.ShopSimilarBean bean) {
            CancelFollowUserInfoRequest request = new CancelFollowUserInfoRequest();
            request.setFollowedUser(userId);
            ThorServices.getShopService().cancelFollowUser(request, new BaseShopThorCallback() {
                @Override
                public void onThorSuccess(ThorStatus status, Object result) {
                    handleCancelResponse(status, (CancelFollowUserResponse) result);
                }

                public void handleCancelResponse(ThorStatus status, CancelFollowUserResponse response) {
                    if (response.success) {
                        if (boundBean == bean) {
                            updateFollowState(false);
                        }
                        bean.focused = false;
                        AppContextHolder.notifyFollowChanged(false, request.getFollowedUser());
                    } else {
                        ToastManager.appDefaultToast(Globals.getApplication(), "取消关注失败");
                    }
                }

                @Override
                public void onThorFailure(ThorException e) {
                    ToastManager.appDefaultToast(context, e.getDescription());
                }
            });
        }

        /**
         * Posts a CPC deduction record naming the shop as both shop and target with the given
         * action. Success and failure are both ignored, so the follow flow never depends on this
         * call.
         */
        private void reportFollowAction(String adsk, String shopId, String action) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("biz", "app");
            params.put("adsk", adsk);
            params.put("shopId", shopId);
            params.put("targetType", "SHOP");
            params.put("targetId", shopId);
            params.put("action", action);

            ThorManager.getInstance().getService(ShopThorApi.class).deductCpc(params, new ThorCallback<Boolean>() {
                @Override
                public void onSuccess(ThorStatus status, Boolean result) {
                    handleReportResponse(status, result);
                }

                public void handleReportResponse(ThorStatus status, Boolean result) {
                }

                @Override
                public void onFailure(ThorException e) {
                }
            });
        }
    }
}
