/*
 * Header-less strip of shop-group cards: setGroups builds a list of at most four groups plus an
 * "all" card, or a lone "add" card, and hands it to ShopGroupNewAdapter inside a horizontal
 * RecyclerView. The adapter picks each card's layout and binding from the item's cardViewType. On
 * a click it reads the ShopGroup tag to open the collect-shop tab, to open the create screen for a
 * result, or to route to the group's collect page, tracking each tap. Cards take their size from
 * their layouts, and ShopGroupNewEdgeDecoration offers evenly spaced edges for the list.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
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
import com.jalnelix.android.wdb.business.tool.FontUtils;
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

public class ShopGroupSectionNewView extends RelativeLayout {

    protected RecyclerView recyclerView;

    protected ShopGroupNewAdapter adapter;

    private static final int MAX_GROUPS = 4;

    public ShopGroupSectionNewView(Context context) {
        super(context);
        initView();
    }

    public ShopGroupSectionNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShopGroupSectionNewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ShopGroupSectionNewView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        setBackgroundColor(Color.WHITE);
        inflate(getContext(), R.layout.wdb_my_view_shop_group_new_section, this);


        recyclerView = findViewById(R.id.recycler_view);

        // The manager and adapter are made once here, and later setGroups calls only replace the
        // adapter's data.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new ShopGroupNewAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * response must be non-null. The extra card is added to a copy of the groups, so
     * response.groupList is left as it is. With more than four groups the card lands at index 4,
     * right after the shown ones.
     */
    public void setGroups(GroupListResponse response) {
        List<ShopGroup> groupList = response.groupList;
        if (response.groupList != null && !response.groupList.isEmpty()) {

            // Three groups give four items, with the all card last.
            if (response.groupList.size() > MAX_GROUPS) {
                groupList = new ArrayList<>(response.groupList.subList(0, MAX_GROUPS));
            } else {
                groupList = new ArrayList<>(response.groupList);
            }

            // The all card is a blank ShopGroup marked only by its cardViewType.
            ShopGroup groupAll = new ShopGroup();
            // The type constants come from ShopGroupSectionView.ShopGroupAdapter, while
            // ShopGroupNewAdapter compares with its own TYPE_ALL_CARD and TYPE_ADD_CARD. Both sets
            // hold 1 and 2 and must stay equal for the cards to bind and respond to clicks.
            groupAll.cardViewType = ShopGroupSectionView.ShopGroupAdapter.TYPE_ALL_CARD;
            groupList.add(groupAll);
        } else {
            // A fresh list is used, so the response list is left as it is.
            if (groupList == null || groupList.isEmpty()) {
                groupList = new ArrayList<>();
            }
            ShopGroup groupAdd = new ShopGroup();
            groupAdd.cardViewType = ShopGroupSectionView.ShopGroupAdapter.TYPE_ADD_CARD;
            groupList.add(groupAdd);
        }
        adapter.setNewData(groupList);
    }

    /**
     * Any cardViewType other than 1 or 2 gets the group layout and a GroupNewItemHolder, but only
     * type 0 is filled with group data and handled on click.
     */
    public static final class ShopGroupNewAdapter extends BaseQuickAdapter implements View.OnClickListener {

        public static final int TYPE_ALL_CARD = 1;

        public static final int TYPE_ADD_CARD = 2;


        @Override protected void convert(BaseViewHolder helper, Object item, int position) {
            bindItem(helper, (ShopGroup) item, position);
        }

        @Override protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            if (viewType == TYPE_ALL_CARD || viewType == TYPE_ADD_CARD) {
                // The all and add cards share one layout; bindItem sets their icon and label.
                itemView = getItemView(R.layout.wdb_my_shop_group_all_new_view, parent);
            } else {
                itemView = getItemView(R.layout.wdb_my_shop_group_new_view, parent);
            }
            if (viewType == TYPE_ALL_CARD || viewType == TYPE_ADD_CARD) {
                return new BaseViewHolder(itemView);
            } else {
                return new GroupNewItemHolder(itemView);
            }
        }

        protected int getDefItemViewType(int position) {
            // The view type is the item's own cardViewType, so the layout chosen in
            // onCreateDefViewHolder and the branch taken in bindItem stay in step.
            return ((ShopGroup) mData.get(position)).cardViewType;
        }

        protected void bindItem(final BaseViewHolder helper, final ShopGroup item, final int position) {
            int itemViewType = getDefItemViewType(position);
            if (itemViewType == 0) {
                // The cast holds because type 0 always gets a GroupNewItemHolder from
                // onCreateDefViewHolder.
                final GroupNewItemHolder holder = (GroupNewItemHolder) helper;
                // The logo loads only when a first shop exists; otherwise the image is cleared, so
                // a recycled card shows no earlier logo.
                if (item.getShops() != null && !item.getShops().isEmpty() && item.getShops().get(0) != null) {
                    WeiSyveVanItemBean shop = (WeiSyveVanItemBean) item.getShops().get(0);
                    holder.logoView.load(shop.shopLogo);
                } else {
                    holder.logoView.setImageDrawable(null);
                }
                // The count from getEleNum is followed by a fixed suffix, and the name is shown
                // after "#".
                holder.newsView.setText(item.getEleNum() + "个店主");
                holder.nameView.setText("#" + item.getGroupName());
                helper.itemView.setTag(item);
            } else if (itemViewType == TYPE_ALL_CARD) {
                ImageView iv = helper.itemView.findViewById(R.id.wdiv_shop_logo);
                iv.setImageResource(R.drawable.wdb_my_ic_all_new_group);
                TextView tvName = helper.itemView.findViewById(R.id.txt_name);
                tvName.setText("全部店集");
            } else if (itemViewType == TYPE_ADD_CARD) {
                ImageView iv = helper.itemView.findViewById(R.id.wdiv_shop_logo);
                iv.setImageResource(R.drawable.wdb_my_ic_add_group);
                TextView tvName = helper.itemView.findViewById(R.id.txt_name);
                tvName.setText("创建店集");
            }
            // Each card carries its ShopGroup as tag and the adapter as listener, and onClick
            // depends on both.
            helper.itemView.setTag(item);
            helper.itemView.setOnClickListener(this);
        }

        @Override public void onClick(View v) {
            // Types outside 0, 1 and 2 match no case, so the click does nothing.
            ShopGroup shopGroup = (ShopGroup) v.getTag();
            switch (shopGroup.cardViewType) {
                case TYPE_ALL_CARD:
                    Nav.from(v.getContext()).toUri("weidianbuyer://wdb/collect_shop_tab");
                    HashMap<String, Object> hashMap = new HashMap<>(1);
                    // clickType 1 marks a tap on the all card.
                    hashMap.put("clickType", 1);
                    WDUT.trackClickEvent("collect_group_all", hashMap);
                    break;
                case TYPE_ADD_CARD:
                    // Opened through Nav for a result with request code 100.
                    Nav.from(v.getContext()).forResult(100).toUri(Uri.parse("weidianbuyer://wdb/create_classify"));
                    WDUT.trackClickEvent("collect_create_group");
                    break;
                case 0:
                    HashMap<String, String> groupMap = new HashMap<>(3);
                    groupMap.put("classifyId", shopGroup.getGroupId());
                    groupMap.put("classifyName", shopGroup.getGroupName());
                    // A group with no creator is routed with a null userId, and rec is always the
                    // string "false".
                    groupMap.put("userId", shopGroup.getCreator() == null ? null : shopGroup.getCreator().userId);
                    groupMap.put("rec", "false");
                    RouteUtils.route(v.getContext(), RouteUtils.getRouteURL("shop_collect", groupMap));
                    HashMap<String, Object> shopGroupHashMap = new HashMap<>(1);
                    shopGroupHashMap.put("groupId", shopGroup.getGroupId());
                    WDUT.trackClickEvent("collect_group", shopGroupHashMap);
                    break;
            }
        }

        public static final class GroupNewItemHolder extends BaseViewHolder {

            public WdImageView logoView;

            private TextView newsView;

            private TextView nameView;

            public GroupNewItemHolder(View view) {
                super(view);
                logoView = view.findViewById(R.id.wdiv_shop_logo);
                newsView = view.findViewById(R.id.txt_news);
                nameView = view.findViewById(R.id.txt_name);
                // Group names use the bold typeface from FontUtils, set once when the holder is
                // made.
                nameView.setTypeface(FontUtils.getBoldFontTypeFace());
            }
        }
    }

    public class ShopGroupNewEdgeDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public ShopGroupNewEdgeDecoration(int spacing) {
            this.spacing = spacing;
        }

        /**
         * Outer edges get the full spacing and inner edges half, so every gap is spacing wide:
         * spacing 20 gives 20 | 10+10 | 20. The last item is found by comparing with the adapter's
         * item count.
         */
        @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            int childCount = state.getItemCount();
            // A list of one item takes this first branch, getting full spacing on the left and
            // half on the right.
            if (position == 0) {
                outRect.left = spacing;
                // Odd spacing loses a pixel in the middle, since spacing 21 gives inner halves of
                // 10 + 10.
                outRect.right = spacing / 2;
            } else if (position + 1 == childCount) {
                outRect.left = spacing / 2;
                outRect.right = spacing;
            } else {
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
            }
        }
    }

}
