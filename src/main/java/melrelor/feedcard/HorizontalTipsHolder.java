package melrelor.feedcard;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import melrelor.buyertip.CountFormatter;

@SuppressWarnings({"ConstantConditions"})
public class HorizontalTipsHolder extends FeedCardHolder {

    private TextView titleView;
    private HorizontalAdapter adapter;
    private InterruptRecyclerView contentList;

    // Last model passed to bind, shared by bind and the exposure listener; the listener reads it
    // at report time, so it reflects whichever card is currently bound.
    private TipsDetailHorizontal tipsDetail;

    // Stays null unless the host is BuyerTipsDetailActivity, and then every click URI built here
    // leaves out the "recommend" parameter.
    private String recommendType;

    public HorizontalTipsHolder(View itemView, ViewGroup listContainer) {
        super(itemView);

        // Read once at construction, so a later change to the activity's mRecommendType does not
        // reach this holder.
        if (itemView.getContext() instanceof BuyerTipsDetailActivity) {
            recommendType = ((BuyerTipsDetailActivity) itemView.getContext()).mRecommendType;
        }

        titleView = itemView.findViewById(R.id.horizontal_tips_title);
        contentList = itemView.findViewById(R.id.content_list);

        contentList.setLayoutManager(new LinearLayoutManager(
                itemView.getContext(), RecyclerView.HORIZONTAL, false));

        contentList.getRollViewInterruptHelper().setInterruptRatio(0.9f);
        contentList.getRollViewInterruptHelper().setParentView(listContainer);

        adapter = new HorizontalAdapter();

        contentList.setAdapter(adapter);

        // 曝光埋点
        ExposurePartlyReportView exposurePartlyReportView = new ExposurePartlyReportView() {
            // Both callbacks ignore their float argument and report the first and last visible
            // positions of contentList as computed by ExposureUtil.
            @Override
            public int getFirstPartVisibleVisiblePosition(float v) {
                return ExposureUtil.getFirstVisiblePosition(contentList);
            }

            @Override
            public int getLastPartVisibleVisiblePosition(float v) {
                return ExposureUtil.getLastVisiblePosition(contentList);
            }
        };

        ExposureRecyclerScrollListener exposureRecyclerScrollListener = new
                ExposureRecyclerScrollListener(exposurePartlyReportView);
        exposureRecyclerScrollListener.setTriggerRecycleToReport(new ExposureReportListener(){

            @Override
            public void triggerReport(int startPosition, int endPosition) {
                // A null or empty card list logs nothing, even if the more cell is on screen.
                if (tipsDetail.buyerExperienceCards != null && tipsDetail.buyerExperienceCards.size() != 0) {
                    for (int i = startPosition; i <= endPosition; i++) {
                        if (i < tipsDetail.buyerExperienceCards.size()) {
                            ItemFeedCardFullSpan cardFullSpan = tipsDetail.buyerExperienceCards.get(i);
                            NullMap nullMap = new NullMap();
                            nullMap.put("userId", cardFullSpan.creator.userId);
                            // The id is logged as a String here, while the click event in
                            // ExperienceHolder puts the raw numeric id.
                            nullMap.put("experienceId", String.valueOf(cardFullSpan.id));
                            UTUtil.commitItemExposure(2201, nullMap);
                        }
                    }
                }
            }
        }, 500);
        contentList.addOnScrollListener(exposureRecyclerScrollListener);
    }


    @Override
    public void bind(ItemFeedCardType feedCardType) {
        // Any other card type leaves the previously bound tipsDetail in place, and the title and
        // list are rebuilt from it.
        if (feedCardType instanceof TipsDetailHorizontal) {
            tipsDetail = (TipsDetailHorizontal) feedCardType;
        }

        titleView.setText(String.format("本商品还有%s篇心得", CountFormatter.formatCount(tipsDetail.recExptotalNum)));
        // A total above ten adds the "more" cell, e.g. 11 gives items.size() + 1 positions. A null
        // card list leaves the list empty.
        adapter.setItems(tipsDetail.buyerExperienceCards, tipsDetail.recExptotalNum > 10);
        // Re-attaching the adapter drops holders created for the previous binding, since each
        // one's kind, width and margins were fixed for that binding's positions.
        contentList.setAdapter(adapter);
        // MoreHolder gets these ids only through setParams in onBindViewHolder, so it uses
        // whatever values the adapter holds when that cell is bound.
        adapter.setIds(tipsDetail.itemId, tipsDetail.adsk);
    }

    // Builds one ExperienceHolder per card plus, when hasMore is set, a MoreHolder at the last
    // position.
    public class HorizontalAdapter extends RecyclerView.Adapter {

        private boolean hasMore = false;

        /**
         * Owned copy of the bound list; setItems replaces its contents instead of keeping the
         * caller's list.
         */
        private List<ItemFeedCardFullSpan> items = new ArrayList<>();

        private String itemId;

        private String adsk;

        /**
         * Clears before copying, so a null list leaves zero cards and only the more cell if
         * hasMore is true.
         */
        public void setItems(List<ItemFeedCardFullSpan> newItems, boolean hasMore) {
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
            this.hasMore = hasMore;
            notifyDataSetChanged();
        }

        public void setIds(String itemId, String adsk) {
            this.itemId = itemId;
            this.adsk = adsk;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View childView = null;
            Context context = parent.getContext();
            // viewType equals the adapter position, so this tests for the last position while the
            // more cell is present.
            if (hasMore && viewType == getItemCount() - 1) {
                childView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.wdb_buyer_tips_detail_feed_item_more,
                        parent, false
                );
                holder = new MoreHolder(childView);
            } else {
                childView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.wdb_buyer_tips_detail_feed_item_view,
                        parent, false
                );
                holder = new ExperienceHolder(childView);
            }
            RecyclerView.LayoutParams layoutParams =
                    (RecyclerView.LayoutParams) childView.getLayoutParams();

            // A single card fills the row with 10dp on each side; the per-position margins below
            // apply only with zero or several cards.
            if (items.size() == 1) {
                childView.getLayoutParams().width = RecyclerView.LayoutParams.MATCH_PARENT;
                layoutParams.leftMargin = AppUtil.DensityUtil.dip2px(context, 10);
                layoutParams.rightMargin = AppUtil.DensityUtil.dip2px(context, 10);
            } else {
                // Worked case, 3 cards with more (4 positions): type 0 gets left 10 and right -5;
                // types 1 and 2 get -5 on both sides; type 3 gets right 10, then left 0 below. The
                // negative margins make neighbouring cells overlap by 10dp.
                if (viewType == 0) {
                    layoutParams.leftMargin = AppUtil.DensityUtil.dip2px(context, 10);
                } else {
                    layoutParams.leftMargin = AppUtil.DensityUtil.dip2px(context, -5);
                }

                if (viewType == getItemCount() - 1) {
                    layoutParams.rightMargin = AppUtil.DensityUtil.dip2px(context, 10);
                } else {
                    layoutParams.rightMargin = AppUtil.DensityUtil.dip2px(context, -5);
                }

                // The more cell sizes to its content; every card cell is fixed at 275dp.
                if (hasMore && viewType == getItemCount() - 1) {
                    childView.getLayoutParams().width = RecyclerView.LayoutParams.WRAP_CONTENT;
                    layoutParams.leftMargin = AppUtil.DensityUtil.dip2px(context, 0);
                } else {
                    childView.getLayoutParams().width =
                            AppUtil.DensityUtil.dip2px(context, 275);
                }
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // ExperienceHolder appears only at positions below items.size(), so
            // items.get(position) stays in range.
            if (holder instanceof ExperienceHolder) {
                ((ExperienceHolder) holder).bindCard(items.get(position));
            } else if (holder instanceof MoreHolder) {
                ((MoreHolder) holder).setParams(itemId, adsk);
            }
        }

        @Override
        public int getItemCount() {
            // Cards plus one for the more cell, e.g. 4 cards with hasMore gives 5.
            int count = items.size();
            if (hasMore) {
                count += 1;
            }
            return count;
        }

        /**
         * A distinct type per position stops RecyclerView from reusing a holder built for another
         * position's margins and kind.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    // Renders one experience card and opens its detail page on click; the target depends on
    // card.type.
    public class ExperienceHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView recDescView;
        private TextView contentView;
        private TextView picCountView;
        private WdImageView headerView;
        private WdImageView picView;

        /**
         * Set by bindCard and read by the click listener, so the click acts on the most recently
         * bound card.
         */
        private ItemFeedCardFullSpan card;

        ExperienceHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.user_name);
            headerView = itemView.findViewById(R.id.user_header);
            picView = itemView.findViewById(R.id.tips_pic);
            recDescView = itemView.findViewById(R.id.user_rec_desc);
            contentView = itemView.findViewById(R.id.tips_content);
            picCountView = itemView.findViewById(R.id.tips_pic_count);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // UT
                    Map<String, Object> utParams = new NullMap(2);
                    // The click event is logged before navigation and for every card type,
                    // including those that do not navigate.
                    utParams.put("userId", card.creator.userId);
                    utParams.put("experienceId", card.id);
                    WDUT.trackClickEvent("content_more_to_multi", utParams);

                    Uri.Builder builder = null;
                    // Type 1 opens the buyer tips page with whichever query values are non-empty
                    // or non-zero; type 2 opens the saying detail page keyed by sayingId.
                    if (card.type == 1) {
                        builder = Uri.parse("weidianbuyer://wdb/buyer_tips").buildUpon();
                        if (!TextUtils.isEmpty(card.buyerExperienceItemInfo.itemId)) {
                            builder.appendQueryParameter("itemId", card.buyerExperienceItemInfo.itemId);
                        }
                        if (card.id != 0l) {
                            builder.appendQueryParameter("id", String.valueOf(card.id));
                        }
                        // Inside the type 1 branch this check always holds, so type=1 is always
                        // appended.
                        if (card.type != 0) {
                            builder.appendQueryParameter("type", String.valueOf(card.type));
                        }
                        if (!TextUtils.isEmpty(card.adsk)) {
                            builder.appendQueryParameter("adsk", String.valueOf(card.adsk));
                        }
                        if (!TextUtils.isEmpty(recommendType)) {
                            builder.appendQueryParameter("recommend", recommendType);
                        }
                        if (!TextUtils.isEmpty(card.spoor)) {
                            builder.appendQueryParameter("spoor", card.spoor);
                        }
                    } else if (card.type == 2) {
                        builder = Uri.parse("weidianbuyer://wdb/repur_say_detail").buildUpon();
                        if (card.id != 0l) {
                            builder.appendQueryParameter("sayingId", String.valueOf(card.id));
                        }
                    }

                    // For any type other than 1 or 2 the builder stays null and the click only
                    // logs the event.
                    if (builder != null) {
                        Nav.from(v.getContext()).toUri(builder.build());
                    }
                }
            });

        }

        public void bindCard(ItemFeedCardFullSpan itemFeedCardFullSpan) {
            // A null card returns early, leaving the views and the card field from the previous
            // bind.
            if (itemFeedCardFullSpan == null) {
                return;
            }
            card = itemFeedCardFullSpan;

            nameView.setText(itemFeedCardFullSpan.creator.nickName);
            headerView.load(itemFeedCardFullSpan.creator.headUrl);
            contentView.setText(itemFeedCardFullSpan.description);

            // Purchase label: 1 gives "买过", 3 gives "买过3次", and 0 or less hides the label.
            if (itemFeedCardFullSpan.buyItemNum == 1){
                recDescView.setText("买过");
                recDescView.setVisibility(View.VISIBLE);
            } else if (itemFeedCardFullSpan.buyItemNum >= 2) {
                recDescView.setText(String.format("买过%s次", itemFeedCardFullSpan.buyItemNum));
                recDescView.setVisibility(View.VISIBLE);
            } else {
                recDescView.setText("");
                recDescView.setVisibility(View.GONE);
            }

            // Only the first picture is shown; a null or empty list, or an empty first entry,
            // hides both the picture and the count.
            String pic = "";
            if (itemFeedCardFullSpan.pics != null && itemFeedCardFullSpan.pics.size() > 0) {
                pic = itemFeedCardFullSpan.pics.get(0);
            }

            if (TextUtils.isEmpty(pic)) {
                picView.load("");
                picView.setVisibility(View.GONE);
                picCountView.setVisibility(View.GONE);
            } else {
                picView.load(pic);
                picView.setVisibility(View.VISIBLE);

                // The count badge appears only with several pictures, e.g. 4 pictures shows "4张".
                if (itemFeedCardFullSpan.pics.size() > 1) {
                    picCountView.setText(String.format("%s张", itemFeedCardFullSpan.pics.size()));
                    picCountView.setVisibility(View.VISIBLE);
                } else {
                    picCountView.setVisibility(View.GONE);
                }
            }
        }

    }

    // Trailing cell that opens the full tips feed for the current item.
    public class MoreHolder extends RecyclerView.ViewHolder {

        private String itemId;
        private String adsk;

        MoreHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // UT
                    WDUT.trackClickEvent("content_more_more");

                    // itemId, recommend and adsk are added only when non-empty, and the page is
                    // opened on every click.
                    Uri.Builder builder = Uri.parse("weidianbuyer://wdb/buyer_tips_feed").buildUpon();
                    if (!TextUtils.isEmpty(itemId)) {
                        builder.appendQueryParameter("itemId", itemId);
                    }
                    if (!TextUtils.isEmpty(recommendType)) {
                        builder.appendQueryParameter("recommend", recommendType);
                    }
                    if (!TextUtils.isEmpty(adsk)) {
                        builder.appendQueryParameter("adsk", String.valueOf(adsk));
                    }
                    Nav.from(v.getContext()).toUri(builder.build());
                }
            });
        }

        /**
         * Called from onBindViewHolder, so the URI uses the ids held by the adapter at bind time.
         */
        void setParams(String itemId, String adsk) {
            this.adsk = adsk;
            this.itemId = itemId;
        }


    }
}
