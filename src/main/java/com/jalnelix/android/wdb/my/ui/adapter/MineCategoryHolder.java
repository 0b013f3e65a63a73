/*
 * Binds one collected shop group card: its name, a privacy or creator line, the shop count, the
 * creator avatar and previews of up to three shops. Each clickable view carries its data as a view
 * tag set during binding. The single onClick reads that tag back to choose between editing the
 * group, opening a shop and opening the group's detail page. viewMode and userId must be set
 * before bindGroup, because both are read during binding and on click. With viewMode 0 the creator
 * text is hidden and the adapter's userId is used for the detail page.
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

/**
 * 我的收藏Holder
 */
public class MineCategoryHolder extends BaseViewHolder implements View.OnClickListener {

    private TextView   categoryNameView;
    private TextView   shopNumView;
    private TextView   privacyView;
    private TextView   emptyView;
    private ViewGroup  layoutOne;
    private ViewGroup  layoutTwo ;
    private ViewGroup  layoutThree;
    private ImageView  editView;
    private WdImageView avatarView;

    private String userId;
    /**
     * Only 0 and non-zero are told apart; they select different text, badge, user id and tracking
     * event.
     */
    private int viewMode;

    public MineCategoryHolder(View view) {
        super(view);
        categoryNameView = (TextView) view.findViewById(R.id.tv_category_name);
        shopNumView = (TextView) view.findViewById(R.id.tv_shop_num);
        privacyView = (TextView) view.findViewById(R.id.img_privacy);
        emptyView = (TextView) view.findViewById(R.id.txt_empty);
        layoutOne = (ViewGroup) view.findViewById(R.id.layout_one);
        layoutTwo = (ViewGroup) view.findViewById(R.id.layout_two);
        layoutThree = (ViewGroup) view.findViewById(R.id.layout_three);
        editView = (ImageView)view.findViewById(R.id.img_edit);
        avatarView = (WdImageView) view.findViewById(R.id.img_avatar);
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The group must be a ShopGroup, or the cast fails.
     */
    public void bindGroup(BaseShopGroup group) {
        bindShopGroup((ShopGroup) group);
    }

    private void bindShopGroup(ShopGroup group) {
        if (!TextUtils.isEmpty(group.getGroupName())) {
            categoryNameView.setText(group.getGroupName());
        } else {
            categoryNameView.setText("");
        }
        // A hidden group shows only the privacy icon and no text.
        if (group.getHide() == 1) {//私密集
            privacyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wdb_my_icon_privacy, 0, 0, 0);
            privacyView.setText(null);
        } else {//公共集
            privacyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // Example: with viewMode 1, group id "12" and a creator with nickname N, the text is
            // "N  创建". With viewMode 0, group id "0", no creator or an empty nickname, the text
            // stays empty.
            if (viewMode == 0 || TextUtils.equals(group.getGroupId(), "0")
                    || group.getCreator() == null|| TextUtils.isEmpty(group.getCreator().userNickName)) {
                privacyView.setText(null);
            } else {
                privacyView.setText(group.getCreator().userNickName+"  创建");
            }
        }
        // The new-shops badge appears only in viewMode 1, and only when the group reports new
        // shops.
        if (viewMode == 1 && group.getNewShopNumber() > 0) {
            shopNumView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wdb_my_new_shops, 0);
        } else {
            shopNumView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }
        shopNumView.setText(group.getEleNum() + "个店主");

        // bindCreator runs next and sets the avatar's visibility again from the creator data.
        avatarView.setVisibility(viewMode == 0 ? View.GONE : View.VISIBLE);
        bindCreator(group.getCreator(), avatarView);
        editView.setOnClickListener(this);
        editView.setTag(group);
        editView.setTag(group);
        // Slots without a shop are made INVISIBLE rather than GONE, so they keep their space and
        // the filled slots stay in place. Example: two shops fill slots one and two and hide slot
        // three; four or more shops still fill only three slots.
        if (group.getShops() != null && group.getShops().size() != 0) {
            emptyView.setVisibility(View.GONE);
            layoutTwo.setVisibility(View.VISIBLE);
            layoutThree.setVisibility(View.VISIBLE);
            WeiSyveVanItemBean itemOne = group.getShops().get(0);
            layoutOne.setVisibility(View.VISIBLE);
            bindShop(layoutOne, itemOne, group.getGroupId());
            if (group.getShops().size() > 1) {
                layoutTwo.setVisibility(View.VISIBLE);
                WeiSyveVanItemBean itemTwo = group.getShops().get(1);
                bindShop(layoutTwo, itemTwo, group.getGroupId());

            } else {
                layoutTwo.setVisibility(View.INVISIBLE);
                layoutThree.setVisibility(View.INVISIBLE);
            }
            if (group.getShops().size() > 2) {
                layoutThree.setVisibility(View.VISIBLE);
                WeiSyveVanItemBean itemThree = group.getShops().get(2);
                bindShop(layoutThree, itemThree, group.getGroupId());
            } else {
                layoutThree.setVisibility(View.INVISIBLE);
            }
        } else {
            // A null or empty shop list shows the empty text and hides all three slots.
            emptyView.setVisibility(View.VISIBLE);
            layoutOne.setVisibility(View.INVISIBLE);
            layoutTwo.setVisibility(View.INVISIBLE);
            layoutThree.setVisibility(View.INVISIBLE);
        }

        // All these views share one listener; onClick tells them apart by id and reads the tags
        // set during binding.
        itemView.setOnClickListener(this);
        layoutThree.setOnClickListener(this);
        layoutTwo.setOnClickListener(this);
        layoutOne.setOnClickListener(this);

        itemView.setTag(group);

    }

    /**
     * Looks up the slot's child views on every bind. It then stores the shop item as the plain tag
     * and the group id under the shop_img key for onClick.
     */
    private void bindShop(ViewGroup layout, WeiSyveVanItemBean shopItem, String groupId) {
        WdImageView imageView = (WdImageView) layout.findViewById(R.id.shop_img);
        TextView shopTxt = (TextView) layout.findViewById(R.id.txt_shop_name);
        ImageView newView = (ImageView) layout.findViewById(R.id.txt_news);
        imageView.load(shopItem.shopLogo);
        shopTxt.setText(shopItem.shopName);
        newView.setVisibility(shopItem.hasNew ? View.VISIBLE : View.GONE);
        layout.setTag(shopItem);
        layout.setTag(R.id.shop_img, groupId);
    }

    /**
     * With viewMode 0 this returns the adapter's userId. Otherwise it returns the creator's id, or
     * an empty string when there is no creator or its id is empty.
     */
    private String resolveUserId(ShopGroup group) {
        if (viewMode == 0) {
            return userId;
        } else if (group != null && group.getCreator() != null && !TextUtils.isEmpty(group.getCreator().userId)) {
            return group.getCreator().userId;
        }
        return "";
    }

    /**
     * Hides the avatar when there is no creator, or when both the nickname and the head url are
     * empty. Once a creator exists, the head url is loaded in either case.
     */
    private void bindCreator(WeishopCollectShopBean.Creator creator, WdImageView img) {
        if (img == null) {
            return;
        }

        if (creator == null) {
            img.setVisibility(View.GONE);
            return;
        } else {
            img.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(creator.userNickName) && TextUtils.isEmpty(creator.userHeadUrl)) {
            img.setVisibility(View.GONE);
        }

        img.load(creator.userHeadUrl);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_edit) {
            // The edit icon's tag is the group set in bindShopGroup; its fields fill the
            // create-classify page so it opens with the group's current values.
            ShopGroup group = (ShopGroup)v.getTag();
            Map<String, String> map = new HashMap<String, String>();
            map.put("classifyId", group.getGroupId());
            map.put("classifyName", group.getGroupName());
            map.put("classifyDescription", group.groupRemark);
            map.put("classifyImage", group.flShopGroupBackgroud);
            map.put("isPrivacy", String.valueOf(group.getHide()));
            WDBRoute.createClassify(v.getContext(),map, 1);
        } else if (id == R.id.layout_one || id == R.id.layout_two || id == R.id.layout_three) {//跳转到店铺
            // A shop slot's plain tag is the shop item and its keyed tag is the group id, both set
            // in bindShop.
            WeiSyveVanItemBean item = (WeiSyveVanItemBean) v.getTag();
            String groupId = (String) v.getTag(R.id.shop_img);
            Map<String, String> params = new HashMap<>(2);
            params.put("shop_id", item.shopId);
            params.put("spoor", item.spoor);
            WDBRoute.shopDetail(v.getContext(),params);
            Map<String, Object> utParams = new HashMap<>(3);
            utParams.put("shopId", item.shopId);
            utParams.put("groupId", groupId);
            utParams.put("clickType", viewMode);
            WDUT.trackClickEvent("collect_shop", utParams);
        } else {
            // Remaining clicks come from the card itself, whose tag is the group.
            ShopGroup group = (ShopGroup) v.getTag();
            Map<String, String> params = new HashMap<>(3);
            params.put("classifyId", group.getGroupId());
            params.put("classifyName", group.getGroupName());
            params.put("userId", resolveUserId(group));
            params.put("rec", "false");
            RouteUtils.route(v.getContext(), RouteUtils.getRouteURL("shop_collect", params));
            HashMap<String, String> utParams = new HashMap<>(2);
            utParams.put("groupId", group.getGroupId());
            // The tracking type is "0" for a hidden group and "1" otherwise.
            utParams.put("type", group.getHide() == 1 ? "0" : "1");
            WDUT.commitClickEvent(viewMode == 0 ? "me_collect_shop_group" : "me_collect_group_detail", utParams);
        }
    }
}
