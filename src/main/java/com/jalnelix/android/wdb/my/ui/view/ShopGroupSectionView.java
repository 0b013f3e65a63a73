/*
 * Horizontal strip of shop-group cards under a title and an enter link. setGroups fills the
 * adapter with at most four groups plus an "all" card, or with a single "add" card when there are
 * none, and updates the title and link to match. ShopGroupAdapter chooses each card's layout and
 * binding from its cardViewType: 0 for a group, 1 for all, 2 for add. One click handler on the
 * adapter routes by the tag set at bind time, to the collect-shop tab, the create screen started
 * for a result, or the group's collect page, each with a tracking event.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.model.collect.GroupListResponse;
import com.fenvolin.qualator.buyer.model.collectshop.ShopGroup;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.fenvolin.qualator.buyer.model.collectshop.WeiSyveVanItemBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopGroupSectionView extends RelativeLayout {

    protected TextView titleView;

    protected TextView enterView;

    protected RecyclerView recyclerView;

    protected ShopGroupAdapter adapter;

    private static final int MAX_GROUPS = 4;

    public ShopGroupSectionView(Context context) {
        super(context);
        initView();
    }

    public ShopGroupSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShopGroupSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ShopGroupSectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        setBackgroundColor(Color.WHITE);
        inflate(getContext(), R.layout.wdb_my_view_shop_group_section, this);

        titleView = findViewById(R.id.tx_title);
        enterView = findViewById(R.id.tx_enter);
        // The enter link opens the same tab as the all card; clickType 0 here against 1 on the
        // card tells the two apart in tracking.
        enterView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                Nav.from(v.getContext()).toUri("weidianbuyer://wdb/collect_shop_tab");
                HashMap<String, Object> hashMap = new HashMap<>(1);
                hashMap.put("clickType", 0);
                WDUT.trackClickEvent("collect_group_all", hashMap);
            }
        });


        recyclerView = findViewById(R.id.recycler_view);

        // Cards scroll sideways, and the manager and adapter are kept for the view's life, so
        // setGroups only swaps the data.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new ShopGroupAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * response must be non-null. The trailing card is added to a copy of the groups, so
     * response.groupList is left as it is. The title and the enter link follow whether groups
     * exist.
     */
    public void setGroups(GroupListResponse response) {
        // Starts as the response list so the else branch can test it; both branches replace it
        // before it reaches the adapter.
        List<ShopGroup> groupList = response.groupList;
        if (response.groupList != null && !response.groupList.isEmpty()) {
            // groupNum is shown in parentheses after the title, so "7" gives 店集(7); an empty or
            // null value drops the parentheses.
            if (!TextUtils.isEmpty(response.groupNum)) {
                titleView.setText(String.format("%s(%s)", "店集", response.groupNum));
            } else {
                titleView.setText("店集");
            }

            // Six groups keep the first four and the all card makes five items, while three groups
            // become four items.
            if (response.groupList.size() > MAX_GROUPS) {
                groupList = new ArrayList<>(response.groupList.subList(0, MAX_GROUPS));
            } else {
                groupList = new ArrayList<>(response.groupList);
            }

            ShopGroup groupAll = new ShopGroup();
            groupAll.cardViewType = ShopGroupAdapter.TYPE_ALL_CARD;
            // The all card is a blank ShopGroup marked only by cardViewType; binding and onClick
            // read no other field of it.
            groupList.add(groupAll);

            enterView.setVisibility(VISIBLE);
        } else {
            // A fresh list is used, so the response list is left as it is.
            if (groupList == null || groupList.isEmpty()) {
                groupList = new ArrayList<>();
            }
            ShopGroup groupAdd = new ShopGroup();
            groupAdd.cardViewType = ShopGroupAdapter.TYPE_ADD_CARD;
            groupList.add(groupAdd);

            titleView.setText("将喜欢的店铺收集起来，寻找更方便");
            enterView.setVisibility(GONE);
        }
        adapter.setNewData(groupList);
    }

    /**
     * Adapter whose view types are the items' cardViewType values, read from mData by
     * getDefItemViewType, so the chosen layout and the binding agree.
     */
    public static final class ShopGroupAdapter extends BaseQuickAdapter implements View.OnClickListener {

        public static final int TYPE_ALL_CARD = 1;

        public static final int TYPE_ADD_CARD = 2;


        @Override protected void convert(BaseViewHolder helper, Object item, int position) {
            bindItem(helper, (ShopGroup) item, position);
        }

        @Override protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            if (viewType == TYPE_ALL_CARD || viewType == TYPE_ADD_CARD) {
                itemView = getItemView(R.layout.wdb_my_shop_group_all_view, parent);
            } else {
                itemView = getItemView(R.layout.wdb_my_shop_group_view, parent);
            }
            // Card size comes from the screen, not the parent: width is (screen width − 6 dp) /
            // 3.5, so three and a half cards show, and height is width*100/78 in integer math. A
            // 1080 px screen at density 3 gives (1080 − 18) / 3.5 = 303 px wide and 303*100/78 =
            // 388 px high.
            itemView.getLayoutParams().width = (int) ((AppUtil.getScreenWidth(mContext) - AppUtil.DensityUtil.dip2px(mContext, 6)) / 3.5f);
            itemView.getLayoutParams().height = itemView.getLayoutParams().width * 100 / 78;
            if (viewType == TYPE_ALL_CARD || viewType == TYPE_ADD_CARD) {
                return new BaseViewHolder(itemView);
            } else {
                return new GroupItemHolder(itemView);
            }
        }

        protected int getDefItemViewType(int position) {
            return ((ShopGroup) mData.get(position)).cardViewType;
        }

        protected void bindItem(final BaseViewHolder helper, final ShopGroup item, final int position) {
            int itemViewType = getDefItemViewType(position);
            // Type 0 must have been created with a GroupItemHolder, which onCreateDefViewHolder
            // does for every type other than 1 and 2.
            if (itemViewType == 0) {
                final GroupItemHolder holder = (GroupItemHolder) helper;
                // The logo loads only when a first shop exists; otherwise this bind clears it.
                if (item.getShops() != null && !item.getShops().isEmpty() && item.getShops().get(0) != null) {
                    WeiSyveVanItemBean shop = (WeiSyveVanItemBean) item.getShops().get(0);
                    holder.logoView.load(shop.shopLogo);
                } else {
                    holder.logoView.setImageDrawable(null);
                }
                // The count from getEleNum is followed by a fixed suffix, and the group name is
                // shown after "#".
                holder.newsView.setText(item.getEleNum() + "个店主");
                holder.nameView.setText("#" + item.getGroupName());
                helper.itemView.setTag(item);
            } else if (itemViewType == TYPE_ALL_CARD) {
                ImageView iv = helper.itemView.findViewById(R.id.wdiv_shop_logo);
                iv.setImageResource(R.drawable.wdb_my_ic_all_group);
                TextView tvName = helper.itemView.findViewById(R.id.txt_name);
                tvName.setText("全部店集");
            } else if (itemViewType == TYPE_ADD_CARD) {
                ImageView iv = helper.itemView.findViewById(R.id.wdiv_shop_logo);
                iv.setImageResource(R.drawable.wdb_my_new_group);
                TextView tvName = helper.itemView.findViewById(R.id.txt_name);
                tvName.setText("新建店集");
            }
            // Every card carries its ShopGroup as tag and the adapter as click listener, and
            // onClick relies on both.
            helper.itemView.setTag(item);
            helper.itemView.setOnClickListener(this);
        }

        @Override public void onClick(View v) {
            // Types other than 0, 1 and 2 match no case, so the click does nothing.
            ShopGroup shopGroup = (ShopGroup) v.getTag();
            switch (shopGroup.cardViewType) {
                case TYPE_ALL_CARD:
                    Nav.from(v.getContext()).toUri("weidianbuyer://wdb/collect_shop_tab");
                    HashMap<String, Object> hashMap = new HashMap<>(1);
                    hashMap.put("clickType", 1);
                    WDUT.trackClickEvent("collect_group_all", hashMap);
                    break;
                case TYPE_ADD_CARD:
                    // An explicit VIEW intent limited to this app's package. The cast requires the
                    // card's context to be an Activity, which receives the result under request
                    // code 100.
                    Intent addIntent = new Intent("android.intent.action.VIEW");
                    addIntent.setData(Uri.parse("weidianbuyer://wdb/create_classify"));
                    addIntent.setPackage(v.getContext().getPackageName());
                    ((Activity) v.getContext()).startActivityForResult(addIntent, 100);
                    WDUT.trackClickEvent("collect_create_group");
                    break;
                case 0:
                    HashMap<String, String> groupMap = new HashMap<>(3);
                    groupMap.put("classifyId", shopGroup.getGroupId());
                    groupMap.put("classifyName", shopGroup.getGroupName());
                    // A group without a creator is routed with a null userId.
                    groupMap.put("userId", shopGroup.getCreator() == null ? null : shopGroup.getCreator().userId);
                    groupMap.put("rec", "false");
                    RouteUtils.route(v.getContext(), RouteUtils.getRouteURL("shop_collect", groupMap));
                    HashMap<String, Object> shopGroupHashMap = new HashMap<>(1);
                    shopGroupHashMap.put("groupId", shopGroup.getGroupId());
                    WDUT.trackClickEvent("collect_group", shopGroupHashMap);
                    break;
            }
        }

        /**
         * Holds the logo, count and name views, looked up once when the holder is made.
         */
        public static final class GroupItemHolder extends BaseViewHolder {

            public WdImageView logoView;

            private TextView newsView;

            private TextView nameView;

            public GroupItemHolder(View view) {
                super(view);
                logoView = view.findViewById(R.id.wdiv_shop_logo);
                newsView = view.findViewById(R.id.txt_news);
                nameView = view.findViewById(R.id.txt_name);
            }
        }
    }

    public class ShopGroupSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public ShopGroupSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        /**
         * Both sides get the full spacing, so inner gaps are twice the outer ones: spacing 8 gives
         * 8 | 16 | 8.
         */
        @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
        }
    }

}
