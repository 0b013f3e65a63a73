/*
 * Shows a titled, horizontally scrolling row of tip cards, optionally ended by a "more" tile, and
 * logs exposure and click events for them. bind stores the card, formats its total count into the
 * title and hands the card's list and total to HorizontalAdapter, which creates HorizontalItemVH
 * for each tip and HorizontalMoreVH for the trailing tile. A scroll listener set up in the
 * constructor reads the stored card to report the tips that came into view. Both inner holders are
 * inner classes, so they read the outer recommendType and build deep links from it when clicked.
 */
package com.jalnelix.android.wdb.buyertip.viewholder.itemfeed;

import melrelor.feedcard.FeedCardHolder;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.exposure.listener.ExposurePartlyReportView;
import com.jalnelix.android.lib.exposure.listener.ExposureRecyclerScrollListener;
import com.jalnelix.android.lib.exposure.listener.ExposureReportListener;
import com.jalnelix.android.lib.exposure.util.ExposureUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.activity.feed.BuyerTipsDetailActivity;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardFullSpan;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.TipsDetailHorizontal;
import com.jalnelix.android.wdb.homepage.view.InterruptRecyclerView;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melrelor.jm.CountFormatter;

public class TipsDetailHorizontalVH extends FeedCardHolder {

    private TextView titleView;
    private InterruptRecyclerView contentList;

    private HorizontalAdapter adapter;

    /**
     * Last card passed to bind; the exposure listener reads its buyerExperienceCards, so reported
     * positions always refer to the most recently bound list.
     */
    private TipsDetailHorizontal card;
    /**
     * Read once from the host activity at construction. It stays null under any other context, and
     * the item and more holders then leave out the "recommend" query parameter.
     */
    private String recommendType;

    public TipsDetailHorizontalVH(@NonNull View itemView, ViewGroup parentView) {
        super(itemView);
        if (itemView.getContext() instanceof BuyerTipsDetailActivity) {
            recommendType = ((BuyerTipsDetailActivity) itemView.getContext()).mRecommendType;
        }
        titleView = itemView.findViewById(R.id.horizontal_tips_title);
        contentList = itemView.findViewById(R.id.content_list);
        contentList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        contentList.getRollViewInterruptHelper().setInterruptRatio(0.9f);
        contentList.getRollViewInterruptHelper().setParentView(parentView);
        adapter = new HorizontalAdapter();
        contentList.setAdapter(adapter);

        // Both overrides ignore the float argument and return the first and last visible adapter
        // positions of the row.
        ExposurePartlyReportView exposureReportView = new ExposurePartlyReportView() {
            @Override
            public int getFirstPartVisibleVisiblePosition(float vp) {
                return ExposureUtil.getFirstVisiblePosition(contentList);
            }

            @Override
            public int getLastPartVisibleVisiblePosition(float vp) {
                return ExposureUtil.getLastVisiblePosition(contentList);
            }
        };
        ExposureRecyclerScrollListener listener = new ExposureRecyclerScrollListener(exposureReportView);
        // For each visible position that maps to a tip, commits exposure event 2201 with the tip's
        // creator id and tip id.
        listener.setTriggerRecycleToReport(new ExposureReportListener() {
            @Override
            public void triggerReport(int firstVisiblePosition, int lastVisiblePosition) {
                if (card.buyerExperienceCards == null || card.buyerExperienceCards.size() == 0) {
                    return;
                }
                // The size bound skips the "more" tile. For example, with 3 tips plus the tile and
                // positions 1..3 visible, only tips 1 and 2 are reported, because position 3
                // equals the list size.
                while (firstVisiblePosition <= lastVisiblePosition && firstVisiblePosition < card.buyerExperienceCards.size()) {
                    ItemFeedCardFullSpan item = card.buyerExperienceCards.get(firstVisiblePosition);
                    NullMap<String, String> params = new NullMap<>();
                    params.put("userId", item.creator.userId);
                    params.put("experienceId", String.valueOf(item.id));
                    UTUtil.commitItemExposure(2201, params);
                    firstVisiblePosition++;
                }
            }
        }, 500);
        contentList.addOnScrollListener(listener);
    }

    @Override
    public void bind(ItemFeedCardType data) {
        if (data instanceof TipsDetailHorizontal) {
            card = (TipsDetailHorizontal) data;
        }
        // The count is formatted by CountFormatter before it goes into the title template.
        titleView.setText(String.format("本商品还有%s篇心得", CountFormatter.formatCount(card.recExptotalNum)));
        // The "more" tile is added only when the total exceeds 10. A total of 10 shows no tile,
        // while 11 shows the tile after the listed tips.
        adapter.setItems(card.buyerExperienceCards, card.recExptotalNum > 10);
        // Re-attaching the adapter drops holders made for the previous card's positions.
        contentList.setAdapter(adapter);
        // Passes the item id and adsk on to the adapter, which hands them to the "more" tile when
        // it is bound.
        adapter.setFeedParams(card.itemId, card.adsk);
    }

    public class HorizontalAdapter extends RecyclerView.Adapter {

        /**
         * Owned copy of the bound list; setItems clears and refills it, so later changes to the
         * card's list do not reach the adapter.
         */
        private List<ItemFeedCardFullSpan> items = new ArrayList<>();
        /**
         * When true, getItemCount adds one slot after the last tip for the "more" tile.
         */
        private boolean hasMore = false;
        private String itemId;
        private String adsk;

        /**
         * The list is copied into the adapter's own list. A null list leaves it empty.
         */
        public void setItems(List<ItemFeedCardFullSpan> items, boolean hasMore) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            this.hasMore = hasMore;
            notifyDataSetChanged();
        }

        public void setFeedParams(String itemId, String adsk) {
            this.itemId = itemId;
            this.adsk = adsk;
        }

        /**
         * Each position gets its own view type, so a holder is never reused for another position.
         * onCreateViewHolder relies on viewType being the position to pick the layout and margins.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            RecyclerView.ViewHolder vh = null;
            View view = null;
            // The last position is the "more" tile only when hasMore is set. Otherwise it is an
            // ordinary tip card.
            if (hasMore && viewType == getItemCount() - 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_buyer_tips_detail_feed_item_more, parent, false);
                vh = new HorizontalMoreVH(view);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_buyer_tips_detail_feed_item_view, parent, false);
                vh = new HorizontalItemVH(view);
            }
            // LayoutParams布局参数调整
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            // With exactly one tip, every holder created, a "more" tile included, fills the row
            // width with 10dp on each side.
            if (items.size() == 1) {
                view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.leftMargin = AppUtil.DensityUtil.dip2px(context, 10);
                params.rightMargin = AppUtil.DensityUtil.dip2px(context, 10);
            } else {
                // Example with 3 tips and hasMore (count 4): position 0 gets left 10dp and right
                // -5dp. Positions 1 and 2 get -5dp on both sides, so neighbouring cards give up
                // 5dp each. Position 3 gets right 10dp.
                if (viewType == 0) {
                    params.leftMargin = AppUtil.DensityUtil.dip2px(context, 10);
                } else {
                    params.leftMargin = AppUtil.DensityUtil.dip2px(context, -5);
                }
                if (viewType == getItemCount() - 1) {
                    params.rightMargin = AppUtil.DensityUtil.dip2px(context, 10);
                } else {
                    params.rightMargin = AppUtil.DensityUtil.dip2px(context, -5);
                }
                // The "more" tile wraps its content and drops the left margin to 0. Every tip card
                // is fixed at 275dp wide.
                if (hasMore && viewType == getItemCount() - 1) {
                    view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.leftMargin = AppUtil.DensityUtil.dip2px(context, 0);
                } else {
                    view.getLayoutParams().width = AppUtil.DensityUtil.dip2px(context, 275);
                }
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Tip holders get the list entry at their position. The "more" tile only receives the
            // current item id and adsk, which it reads when clicked.
            if (holder instanceof HorizontalItemVH) {
                ((HorizontalItemVH) holder).bind(items.get(position));
            } else if (holder instanceof TipsDetailHorizontalVH.HorizontalMoreVH) {
                ((HorizontalMoreVH) holder).setParams(itemId, adsk);
            }
        }

        @Override
        public int getItemCount() {
            int origin = items.size();
            if (hasMore) {
                return origin + 1;
            }
            return origin;
        }
    }

    /**
     * One tip card showing creator name and avatar, description, a purchase-count label and the
     * first picture with a picture count. A click opens the tip's detail page.
     */
    public class HorizontalItemVH extends RecyclerView.ViewHolder {

        private TextView userName;
        private WdImageView headImage;
        private WdImageView picImage;
        private TextView recDesc;
        private TextView contentText;
        private TextView picCount;
        private ItemFeedCardFullSpan item;

        HorizontalItemVH(@NonNull View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.user_name);
            headImage = itemView.findViewById(R.id.user_header);
            picImage = itemView.findViewById(R.id.tips_pic);
            recDesc = itemView.findViewById(R.id.user_rec_desc);
            contentText = itemView.findViewById(R.id.tips_content);
            picCount = itemView.findViewById(R.id.tips_pic_count);
            // The click is tracked before routing. The target depends on item.type: 1 opens the
            // tip page and 2 opens the saying page. Any other type is tracked but does not
            // navigate.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> params = new NullMap<>(2);
                    params.put("userId", item.creator.userId);
                    params.put("experienceId", item.id);
                    WDUT.trackClickEvent("content_more_to_multi", params);
                    Uri.Builder targetUrl = null;
                    // Each query parameter is added only when its value is non-empty or non-zero.
                    // The recommend value comes from the outer holder.
                    if (item.type == 1) {
                        targetUrl = Uri.parse("weidianbuyer://wdb/buyer_tips").buildUpon();
                        if (!TextUtils.isEmpty(item.buyerExperienceItemInfo.itemId)) {
                            targetUrl.appendQueryParameter("itemId", item.buyerExperienceItemInfo.itemId);
                        }
                        if (item.id != 0) {
                            targetUrl.appendQueryParameter("id", String.valueOf(item.id));
                        }
                        if (item.type != 0) {
                            targetUrl.appendQueryParameter("type", String.valueOf(item.type));
                        }
                        if (!TextUtils.isEmpty(item.adsk)) {
                            targetUrl.appendQueryParameter("adsk", String.valueOf(item.adsk));
                        }
                        if (!TextUtils.isEmpty(recommendType)) {
                            targetUrl.appendQueryParameter("recommend", recommendType);
                        }
                        if (!TextUtils.isEmpty(item.spoor)) {
                            targetUrl.appendQueryParameter("spoor", item.spoor);
                        }
                    } else if (item.type == 2) {
                        // For type 2 only the id is passed, as "sayingId".
                        targetUrl = Uri.parse("weidianbuyer://wdb/repur_say_detail").buildUpon();
                        if (item.id != 0) {
                            targetUrl.appendQueryParameter("sayingId", String.valueOf(item.id));
                        }
                    }
                    if (targetUrl != null) {
                        Nav.from(v.getContext()).toUri(targetUrl.build());
                    }
                }
            });
        }

        /**
         * A null entry leaves the holder showing its previous content and keeps the previous click
         * target.
         */
        public void bind(ItemFeedCardFullSpan data) {
            if (data == null) {
                return;
            }
            this.item = data;
            String tempPic = "";
            userName.setText(data.creator.nickName);
            headImage.load(data.creator.headUrl);
            contentText.setText(data.description);
            // The label reads "买过" for one purchase and includes the count for two or more, e.g. 3
            // gives "买过3次". For zero or a negative value the label is cleared and hidden.
            if (data.buyItemNum == 1) {
                recDesc.setText("买过");
                recDesc.setVisibility(View.VISIBLE);
            } else if (data.buyItemNum >= 2) {
                recDesc.setText(String.format("买过%s次", data.buyItemNum));
                recDesc.setVisibility(View.VISIBLE);
            } else {
                recDesc.setText("");
                recDesc.setVisibility(View.GONE);
            }
            // Only the first picture is shown. The image and the count are both hidden when there
            // is no list, the list is empty, or the first entry is empty.
            if (data.pics != null && data.pics.size() > 0) {
                tempPic = data.pics.get(0);
            }
            if (TextUtils.isEmpty(tempPic)) {
                picImage.load("");
                picImage.setVisibility(View.GONE);
                picCount.setVisibility(View.GONE);
            } else {
                picImage.load(tempPic);
                picImage.setVisibility(View.VISIBLE);
                // The count appears only for two or more pictures, e.g. 4 pictures give "4张".
                if (data.pics.size() > 1) {
                    picCount.setText(String.format("%s张", data.pics.size()));
                    picCount.setVisibility(View.VISIBLE);
                } else {
                    picCount.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Trailing tile that opens the full tips feed for the item. Its parameters are set on each
     * bind, not at construction.
     */
    public class HorizontalMoreVH extends RecyclerView.ViewHolder {

        private String itemId;
        private String adsk;

        HorizontalMoreVH(@NonNull View itemView) {
            super(itemView);
            // The item id, recommend and adsk parameters are each added only when non-empty.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WDUT.trackClickEvent("content_more_more");
                    Uri.Builder targetUrl = Uri.parse("weidianbuyer://wdb/buyer_tips_feed").buildUpon();
                    if (!TextUtils.isEmpty(itemId)) {
                        targetUrl.appendQueryParameter("itemId", itemId);
                    }
                    if (!TextUtils.isEmpty(recommendType)) {
                        targetUrl.appendQueryParameter("recommend", recommendType);
                    }
                    if (!TextUtils.isEmpty(adsk)) {
                        targetUrl.appendQueryParameter("adsk", String.valueOf(adsk));
                    }
                    Nav.from(v.getContext()).toUri(targetUrl.build());
                }
            });
        }

        void setParams(String itemId, String adsk) {
            this.adsk = adsk;
            this.itemId = itemId;
        }
    }
}
