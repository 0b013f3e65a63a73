/*
 * Renders one followed-user card: avatar, name, shield label, a description line and either a more
 * icon or a follow button, chosen by model.isCollect. A tap on the shop area records a click event
 * and opens the user's personal page. Taps on the follow button and the more icon go to the
 * ShopCardListener. A dismissable tip appears only on position 1 of the "all" tab, and a boolean
 * saved with FileUtil keeps it hidden once tapped. bind must run after construction, and
 * bindClickListeners relies on the visibility that bind has just set.
 */
package melrelor.collect;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.homepage.model.FollowUserModel;
import com.jalnelix.android.wdb.my.ui.widget.WeiShopUpdateDiscountView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowUserViewHolder extends BaseViewHolder {
    public RelativeLayout rlItemRoot;
    public WdImageView shopLogo;//店铺头像
    public TextView shieldView;//屏蔽字样
    public TextView shopName;//店铺名
    public ViewGroup shopArea;//点击跳转到个人页
    public ImageView moreImage;//更多图标
    public WeiShopUpdateDiscountView commodityPicArea;//商品图片
    public TextView salesText;//描述
    public TextView collectButton;//关注按钮
    public TextView shopTip;//提示


    /**
     * May be null; every click handler checks it before forwarding.
     */
    private ShopCardListener listener;
    /**
     * bind calls equals on this value, so it must not be null when bind runs.
     */
    String tabType;

    public FollowUserViewHolder(LayoutInflater inflater, ViewGroup parent, ShopCardListener listener, String tab) {
        super(inflater.inflate(R.layout.wdb_my_shop_collect_user_item_layout, parent, false));
        rlItemRoot = itemView.findViewById(R.id.rl_item_root);
        shopLogo = itemView.findViewById(R.id.wdb_shop_logo);
        shieldView = itemView.findViewById(R.id.feed_shield_view);
        shopName = itemView.findViewById(R.id.wdb_shop_name);
        shopArea = itemView.findViewById(R.id.rl_shop_area);
        moreImage = itemView.findViewById(R.id.wdb_img_more);
        commodityPicArea = itemView.findViewById(R.id.wdb_shop_commodity_pic_area);
        salesText = itemView.findViewById(R.id.text_sales);
        collectButton = itemView.findViewById(R.id.wdb_btn_collect);
        shopTip = itemView.findViewById(R.id.wdb_my_shop_tip);
        this.tabType = tab;
        this.listener = listener;
    }


    public void bind(final FollowUserModel model, int pos) {
        // Returning here changes no view, so a recycled holder keeps whatever the previous row
        // showed.
        if (model == null || model.feed == null) {
            return;
        }
        final FollowUserModel.FollowUser feed = model.feed;
        shopLogo.load(feed.headUrl);//加载头像
        if (!TextUtils.isEmpty(feed.userName)) {
            shopName.setText(feed.userName);
            shopName.setVisibility(View.VISIBLE);
        } else {
            shopName.setVisibility(View.GONE);
        }

        //屏蔽
        if (feed.feedShield) {
            shieldView.setVisibility(View.VISIBLE);
        } else {
            shieldView.setVisibility(View.GONE);
        }
        //关注还是非关注
        if (model.isCollect) {
            moreImage.setVisibility(View.VISIBLE);
            moreImage.setImageResource(R.drawable.wdb_my_menu_more);
            collectButton.setVisibility(View.GONE);
        } else {
            collectButton.setVisibility(View.VISIBLE);
            moreImage.setVisibility(View.GONE);
        }
        //描述
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(feed.shopName)) {
            sb.append(feed.shopName);
            Drawable drawable = salesText.getContext().getResources().getDrawable(R.drawable.wdb_my_ic_shop);
            // setCompoundDrawables does not size the drawable itself, so without bounds the icon
            // would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            salesText.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(salesText.getContext(), 4f));
            salesText.setCompoundDrawables(drawable, null, null, null);
        } else {
            // Clears an icon left over when a recycled holder was bound to a row that had a shop
            // name.
            salesText.setCompoundDrawables(null, null, null, null);
        }

        if (feed.specialFavorite) {
            if (sb.length() > 0) {
                sb.append(" | ");
            }
            sb.append("已特别关注");
        }

        if (!TextUtils.isEmpty(sb)) {
            salesText.setText(sb);
            salesText.setVisibility(View.VISIBLE);
        } else {
            salesText.setVisibility(View.GONE);
        }

        // Must come after the visibility branch above, because the listeners are chosen by the
        // current visibility of each view.
        bindClickListeners(moreImage, collectButton, shopArea, model, pos);

        // Position 1 is the second row. The saved flag defaults to true, so the tip shows until
        // the user taps it once.
        if (tabType.equals("all") && pos == 1) {
            boolean isShow = FileUtil.loadBoolean(shopTip.getContext(), "wdb_my_shop_tip_", true);
            if (isShow) {
                shopTip.setVisibility(View.VISIBLE);
                shopTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileUtil.saveBoolean(shopTip.getContext(), "wdb_my_shop_tip_", false);
                        shopTip.setVisibility(View.GONE);
                    }
                });
            } else {
                shopTip.setVisibility(View.GONE);
            }
        } else {
            shopTip.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners(View moreView, View collectButton, ViewGroup shopArea, final FollowUserModel model, final int position) {
        shopArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShopProfile(model, position);
            }
        });


        // The hidden view gets no new handler here and keeps any handler from an earlier bind, but
        // it cannot be tapped while GONE.
        if (collectButton.getVisibility() == View.VISIBLE) {
            collectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCollectClick(v, model);
                    }
                }
            });
        } else if (moreView.getVisibility() == View.VISIBLE) {
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyMoreClick(v, model);
                }
            });
        }

    }


    private void openShopProfile(FollowUserModel model, int position) {

        JSONObject params = new JSONObject();
        try {
            // If the put fails the error is only printed, and the tracking event is still sent
            // with whatever params holds.
            params.put("authorId", model.feed.userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("userFeedCard", params);
        // Navigates with the application context rather than the item view's context, passing an
        // empty string as the last argument.
        WDBRoute.personalProfile(Globals.getApplication(), model.feed.userId, "");

    }

    private void notifyMoreClick(View v, FollowUserModel model) {
        if (listener != null) {
            listener.onMoreClick(v, model);
        }
    }
}
