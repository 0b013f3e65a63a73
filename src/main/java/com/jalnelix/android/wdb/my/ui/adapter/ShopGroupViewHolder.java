/*
 * Binds one row of a collected-shops list: group name, privacy or creator label, shop count,
 * creator avatar and up to three shop previews. The holder is its own click listener for the edit
 * icon, the three preview slots and the whole row. onClick tells them apart by view id and reads
 * the group or shop from view tags that are refreshed on each bind. The caller sets collectType
 * and userId, and these change what the row shows and where a row click leads.
 */
package com.jalnelix.android.wdb.my.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.my.R;
import com.fenvolin.qualator.buyer.model.collectshop.BaseShopGroup;
import com.fenvolin.qualator.buyer.model.collectshop.ShopGroup;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.fenvolin.qualator.buyer.model.collectshop.WeiSyveVanItemBean;
import com.fenvolin.qualator.buyer.model.collectshop.WeishopCollectShopBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class ShopGroupViewHolder extends BaseViewHolder implements View.OnClickListener {

    private TextView categoryNameView;
    private TextView shopNumView;
    private TextView privacyView;
    private TextView emptyView;
    private ViewGroup layoutOne;
    private ViewGroup layoutTwo;
    private ViewGroup layoutThree;
    private ImageView editView;
    /**
     * 0 hides the creator label, hides the avatar unless bindCreatorAvatar shows it again, and
     * makes a row click use userId. 1 also allows the new-shop marker. Any nonzero value allows
     * the creator label and the creator's user id.
     */
    private int collectType;
    /**
     * Read only by resolveUserId, and only when collectType is 0; it may still be null then.
     */
    private String userId;
    private WdImageView avatarView;

    public ShopGroupViewHolder(View itemView) {
        super(itemView);

        categoryNameView = itemView.findViewById(R.id.tv_category_name);
        shopNumView = itemView.findViewById(R.id.tv_shop_num);
        privacyView = itemView.findViewById(R.id.img_privacy);
        emptyView = itemView.findViewById(R.id.txt_empty);
        layoutOne = itemView.findViewById(R.id.layout_one);
        layoutTwo = itemView.findViewById(R.id.layout_two);
        layoutThree = itemView.findViewById(R.id.layout_three);
        editView = itemView.findViewById(R.id.img_edit);
        avatarView = itemView.findViewById(R.id.img_avatar);
    }

    public void setCollectType(int collectType) {
        this.collectType = collectType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    /**
     * The group must be a ShopGroup, or the cast throws ClassCastException.
     */
    public void bind(BaseShopGroup baseShopGroup) {
        bindShopGroup((ShopGroup) baseShopGroup);
    }

    private void bindShopGroup(ShopGroup shopGroup) {
        if (!TextUtils.isEmpty(shopGroup.getGroupName())) {
            categoryNameView.setText(shopGroup.getGroupName());
        } else {
            categoryNameView.setText("");
        }

        if (shopGroup.getHide() == 1) {
            // 私有
            privacyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wdb_my_icon_privacy, 0, 0, 0);
            privacyView.setText(null);
        } else {
            // 公开
            privacyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // A public group gets a "<nickname> 创建" label only when collectType is nonzero, the
            // group id is not "0", and the creator has a non-empty nickname; otherwise the label
            // is cleared.
            if (collectType != 0 && !TextUtils.equals(shopGroup.getGroupId(), "0") && shopGroup.getCreator() != null && !TextUtils.isEmpty(shopGroup.getCreator().userNickName)) {
                privacyView.setText(shopGroup.getCreator().userNickName + "  创建");
            } else {
                privacyView.setText(null);
            }
        }

        // The new-shops drawable appears only for collectType 1 with a positive new-shop count. In
        // all other cases it is cleared, so recycled rows never keep it.
        if (collectType == 1 && shopGroup.getNewShopNumber() > 0) {
            shopNumView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wdb_my_new_shops, 0);
        } else {
            shopNumView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        shopNumView.setText(shopGroup.getEleNum() + "个店主");

        // bindCreatorAvatar runs right after and sets visibility again from the creator, so a row
        // with a creator who has a nickname or head URL shows the avatar even when collectType is
        // 0.
        avatarView.setVisibility(collectType == 0 ? View.GONE : View.VISIBLE);
        bindCreatorAvatar(shopGroup.getCreator(), avatarView);

        editView.setOnClickListener(this);
        editView.setTag(shopGroup);
        editView.setTag(shopGroup);

        // Empty or null shop lists show the empty text. The slots are made INVISIBLE, not GONE, so
        // the row keeps its height.
        if (shopGroup.getShops() == null || shopGroup.getShops().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);

            layoutOne.setVisibility(View.INVISIBLE);
            layoutTwo.setVisibility(View.INVISIBLE);
            layoutThree.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            layoutTwo.setVisibility(View.VISIBLE);
            layoutThree.setVisibility(View.VISIBLE);

            // Only the first three shops are shown, and any further entries are ignored. Every
            // entry must be a WeiSyveVanItemBean.
            WeiSyveVanItemBean shop1 = (WeiSyveVanItemBean) shopGroup.getShops().get(0);
            layoutOne.setVisibility(View.VISIBLE);
            bindShopItem(layoutOne, shop1, shopGroup.getGroupId());

            // Example: with two shops, slots one and two are bound and slot three is hidden; with
            // one shop, only slot one shows.
            if (shopGroup.getShops().size() > 1) {
                layoutTwo.setVisibility(View.VISIBLE);
                WeiSyveVanItemBean shop2 = (WeiSyveVanItemBean) shopGroup.getShops().get(1);
                bindShopItem(layoutTwo, shop2, shopGroup.getGroupId());
            } else {
                layoutTwo.setVisibility(View.INVISIBLE);
                layoutThree.setVisibility(View.INVISIBLE);
            }

            if (shopGroup.getShops().size() > 2) {
                layoutThree.setVisibility(View.VISIBLE);
                WeiSyveVanItemBean shop3 = (WeiSyveVanItemBean) shopGroup.getShops().get(2);
                bindShopItem(layoutThree, shop3, shopGroup.getGroupId());
            } else {
                layoutThree.setVisibility(View.INVISIBLE);
            }
        }

        // Listeners and the row tag are reset on every bind, so onClick always sees the group
        // bound last.
        itemView.setOnClickListener(this);
        layoutThree.setOnClickListener(this);
        layoutTwo.setOnClickListener(this);
        layoutOne.setOnClickListener(this);
        itemView.setTag(shopGroup);
    }

    /**
     * The shop bean becomes the slot's default tag, and the group id is stored under the key
     * R.id.shop_img; onClick reads both back for preview-slot clicks.
     */
    private void bindShopItem(ViewGroup layout, WeiSyveVanItemBean map, String groupId) {
        WdImageView shopImg = layout.findViewById(R.id.shop_img);
        TextView shopName = layout.findViewById(R.id.txt_shop_name);
        ImageView news = layout.findViewById(R.id.txt_news);

        shopImg.load(map.shopLogo);
        shopName.setText(map.shopName);
        news.setVisibility(map.hasNew ? View.VISIBLE : View.GONE);

        layout.setTag(map);
        layout.setTag(R.id.shop_img, groupId);
    }

    /**
     * For collectType 0 the stored userId is returned as it is. Otherwise the creator's id is
     * returned, or "" when the group, creator or id is missing.
     */
    private String resolveUserId(ShopGroup shopGroup) {
        if (collectType == 0) {
            return userId;
        }

        if (shopGroup != null && shopGroup.getCreator() != null && !TextUtils.isEmpty(shopGroup.getCreator().userId)) {
            return shopGroup.getCreator().userId;
        }

        return "";
    }

    /**
     * A null creator hides the avatar. A creator with neither a nickname nor a head URL also hides
     * it, but load is still called with that empty URL.
     */
    private void bindCreatorAvatar(WeishopCollectShopBean.Creator creator, WdImageView avatarView) {
        if (avatarView == null) {
            return;
        }

        if (creator == null) {
            avatarView.setVisibility(View.GONE);
        } else {
            avatarView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(creator.userNickName) && TextUtils.isEmpty(creator.userHeadUrl)) {
                avatarView.setVisibility(View.GONE);
            }
            avatarView.load(creator.userHeadUrl);
        }
    }

    /**
     * Runs one of three branches by view id: the edit icon opens classify editing with the group's
     * fields, a preview slot opens shop detail and tracks "collect_shop", and any other view (the
     * row itself) routes to "shop_collect". Each branch casts the tag, so a view clicked before
     * bind would fail.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_edit) {
            ShopGroup shopGroup = (ShopGroup) v.getTag();
            HashMap<String, String> result = new HashMap<>();
            result.put("classifyId", shopGroup.getGroupId());
            result.put("classifyName", shopGroup.getGroupName());
            result.put("classifyDescription", shopGroup.groupRemark);
            result.put("classifyImage", shopGroup.flShopGroupBackgroud);
            // getHide() is passed as a string, for example "1" for a private group.
            result.put("isPrivacy", String.valueOf(shopGroup.getHide()));
            WDBRoute.createClassify(v.getContext(), result, 1);
        } else if (id == R.id.layout_one || id == R.id.layout_two || id == R.id.layout_three) {
            WeiSyveVanItemBean shopInfo = (WeiSyveVanItemBean) v.getTag();
            String groupId = (String) v.getTag(R.id.shop_img);
            Map<String, String> params = new HashMap<>(2);
            params.put("shop_id", shopInfo.shopId);
            params.put("spoor", shopInfo.spoor);
            WDBRoute.shopDetail(v.getContext(), params);

            HashMap<String, Object> statParam = new HashMap<>(3);
            statParam.put("shopId", shopInfo.shopId);
            statParam.put("groupId", groupId);
            // collectType goes into the stats map as an Integer, which is why this map holds
            // Object values.
            statParam.put("clickType", collectType);
            WDUT.trackClickEvent("collect_shop", statParam);
        } else {
            ShopGroup shopGroup = (ShopGroup) v.getTag();
            HashMap<String, String> routeParams = new HashMap<>(3);
            routeParams.put("classifyId", shopGroup.getGroupId());
            routeParams.put("classifyName", shopGroup.getGroupName());
            routeParams.put("userId", resolveUserId(shopGroup));
            // rec is always "false" from this row. The user id comes from resolveUserId, so it
            // depends on collectType.
            routeParams.put("rec", "false");
            RouteUtils.route(v.getContext(), RouteUtils.getRouteURL("shop_collect", routeParams));

            HashMap<String, String> statParams = new HashMap<>(2);
            statParams.put("groupId", shopGroup.getGroupId());
            // type is "0" for a private group (hide == 1) and "1" otherwise. The event name is
            // "me_collect_shop_group" for collectType 0 and "me_collect_group_detail" for any
            // other value.
            statParams.put("type", shopGroup.getHide() == 1 ? "0" : "1");
            WDUT.commitClickEvent(collectType == 0 ? "me_collect_shop_group" : "me_collect_group_detail", statParams);
        }
    }
}
