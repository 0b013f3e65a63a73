/*
 * Shows the recommended goods of one feed video as a bottom sheet built on PushPopDialogFragment.
 * The video bean arrives through the fragment arguments, and loadVideoBean copies its head image
 * URL and item list into fields during onCreate. onViewCreated binds that list to a RecyclerView
 * through GoodsAdapter and GoodsViewHolder, then starts the slide-in animation. The caller must
 * use show(Context, int) so that heightLevel is set before the sheet's height is computed.
 * Opening, closing and item clicks each send a tracking event, and an item click also routes to
 * the goods detail page.
 */
package com.jalnelix.android.wdb.homepage.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.FeedVideoBean;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoGoodsFragment extends PushPopDialogFragment {
    private static final String FEED_VIDEO_BEAN_KEY = "feedVideoBean";

    private String headUrl;
    private FeedVideoBean videoBean;
    private List<FeedVideoBean.ItemInfoList> itemInfoList = new ArrayList<>();

    /**
     * Read by computeMaxHeight; it keeps its default of 0, giving the 45% height, unless
     * show(Context, int) sets it.
     */
    private int heightLevel = 0; //>=3 时占屏高 75%，否则 45%

    /**
     * Passes the bean in the arguments Bundle, so it must be Serializable; onSaveInstanceState
     * writes it again under the same key.
     */
    public static VideoGoodsFragment newInstance(FeedVideoBean feedVideoBean) {
        Bundle args = new Bundle();
        args.putSerializable(FEED_VIDEO_BEAN_KEY, feedVideoBean);
        VideoGoodsFragment fragment = new VideoGoodsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getSerializable(FEED_VIDEO_BEAN_KEY) != null) {
            loadVideoBean(savedInstanceState);
        } else {
            loadVideoBean(getArguments());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is fixed when the view is created; the adapter gets its own copy through
        // setItems, so later changes to itemInfoList do not reach it.
        RecyclerView recyclerView = view.findViewById(R.id.item_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is false only when the list is scrolled to its top,
                // which collapses the sheet; any scrolled-down position expands it. This runs on
                // every scroll callback.
                if (!recyclerView.canScrollVertically(-1)) {
                    collapseLayout();
                } else {
                    expandLayout();
                }
            }
        });
        GoodsAdapter adapter = new GoodsAdapter();
        adapter.setItems(itemInfoList);
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideOut();
            }
        });
        TextView titleView = view.findViewById(R.id.title);
        // The title shows the item count, so an empty or missing list shows 0.
        titleView.setText(String.format("为你推荐%s件商品", itemInfoList.size()));
        WdImageView headView = view.findViewById(R.id.author_head);
        headView.load(headUrl);

        // Called last so that the animation runs on the fully bound view returned by getView().
        slideIn();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.wdb_homepage_video_goods_dialog, container, false);
    }

    /**
     * Reads the bean from getArguments() whatever bundle is passed in. It returns early with
     * headUrl and itemInfoList unchanged when there are no arguments or no bean. Clearing before
     * addAll keeps a repeated load from duplicating items, and a null item list leaves the list
     * empty.
     */
    private void loadVideoBean(Bundle bundle) {
        if (getArguments() == null) {
            return;
        }
        videoBean = (FeedVideoBean) getArguments().getSerializable(FEED_VIDEO_BEAN_KEY);
        if (videoBean == null) {
            return;
        }
        headUrl = videoBean.getHeadUrl();
        itemInfoList.clear();
        if (videoBean.getItemInfoList() != null) {
            itemInfoList.addAll(videoBean.getItemInfoList());
        }
    }

    /**
     * heightLevel is stored before super.show so computeMaxHeight sees it. The exposure event is
     * sent only when a bean was loaded.
     */
    public void show(Context context, int heightLevel) {
        this.heightLevel = heightLevel;
        super.show(context, "VideoCommentFragment");
        if (videoBean != null) {
            HashMap<String, Object> m = new HashMap<>(3);
            m.put("videoId", videoBean.getVideoId());
            m.put("feedId", String.valueOf(videoBean.getFeedId()));
            // Joins item ids with "_" and no trailing separator; ids a, b and c give "a_b_c", and
            // an empty list gives "".
            StringBuilder itemIds = new StringBuilder();
            for (int i = 0; i < itemInfoList.size(); i++) {
                itemIds.append(itemInfoList.get(i).getItemId());
                if (i != itemInfoList.size() - 1) {
                    itemIds.append("_");
                }
            }
            m.put("itemId", itemIds.toString());
            UTEventInfo.Builder uteventInfoBuilder = UTEventInfo.newBuilder();
            uteventInfoBuilder.setEventId(2201);
            uteventInfoBuilder.setArg1("itemcard_sku");
            uteventInfoBuilder.setPage("video_flow");
            uteventInfoBuilder.setArgs(m);
            WDUT.trackEvent(uteventInfoBuilder.build());
        }
    }

    @Override
    public int computeMaxHeight(Context context) {
        // Uses the raw screen height in pixels. On a 2000 px screen, level 3 or above gives 1500
        // and any lower level gives 900; the int cast truncates any fraction.
        if (heightLevel >= 3) {
            return (int) (context.getResources().getDisplayMetrics().heightPixels * .75);
        }
        return (int) (context.getResources().getDisplayMetrics().heightPixels * .45);
    }


    @Override
    public void slideIn() {
        // Moves the view from its maximum height below its resting place back to 0 over 500 ms. If
        // the computed height is not positive, it falls back to a 200 dp offset over 300 ms.
        if (computeMaxHeight(getContext()) > 0) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(getView(), "translationY", computeMaxHeight(getContext()), 0);
            animator.setDuration(500);
            animator.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(getView(), "translationY", AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 200), 0);
            animator.setDuration(300);
            animator.start();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoBean != null) {
            outState.putSerializable(FEED_VIDEO_BEAN_KEY, videoBean);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // feedId goes into this map as its raw value, while show converts it to a string first.
        if (videoBean != null) {
            Map<String, Object> m = new HashMap<>(2);
            m.put("videoId", videoBean.getVideoId());
            m.put("feedId", videoBean.getFeedId());
            WDUT.trackClickEvent("sku_close", m);
        }
    }

    private class GoodsViewHolder extends RecyclerView.ViewHolder {

        private WdImageView itemImageView;
        private TextView itemNameView;
        private TextView buyCountView;
        private TextView priceView;
        /**
         * Holds the bottom margin from the inflated layout, or 0 when the params have no margins.
         * bindHolder uses it to restore the margin on recycled holders that last showed the final
         * item.
         */
        private int defaultBottomMargin;


        public GoodsViewHolder(@NonNull View itemView) {
            super(itemView);
            itemImageView = itemView.findViewById(R.id.item_iv);
            itemNameView = itemView.findViewById(R.id.item_name);
            buyCountView = itemView.findViewById(R.id.buy_count);
            priceView = itemView.findViewById(R.id.item_price_info);
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            defaultBottomMargin = lp instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) lp).bottomMargin : 0;
        }

        /**
         * A null item leaves the holder showing whatever it was last bound to.
         */
        void bind(FeedVideoBean.ItemInfoList itemInfo) {
            if (itemInfo == null) {
                return;
            }
            itemImageView.load(itemInfo.getItemMainPic());
            itemNameView.setText(itemInfo.getItemName());
            // Visibility is set in both branches because recycled holders may come from an item
            // with a different buy count.
            if (itemInfo.getBuyCount() == 0) {
                buyCountView.setVisibility(View.GONE);
            } else {
                buyCountView.setText(String.format("TA买过%s次", itemInfo.getBuyCount()));
                buyCountView.setVisibility(View.VISIBLE);
            }
            // Builds "¥" plus the formatted price. For "12.50" the text is "¥12.50", six
            // characters long: the symbol gets span 0 to 1 at 13 dp, and the digits get span 1 to
            // 6 at 17 dp. The red colour and the custom typeface cover all six characters.
            String itemPrice = itemInfo.getItemPriceFormat();
            SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
            priceBuilder.append("¥");
            priceBuilder.append(itemPrice);
            // SPAN_INCLUSIVE_EXCLUSIVE keeps text appended later at the end, such as the sales
            // count, from taking on these price spans.
            priceBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF2263F")), 0, priceBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            priceBuilder.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            priceBuilder.setSpan(new AbsoluteSizeSpan(17, true), 1, priceBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The anonymous TypefaceSpan overrides both draw and measure so the typeface from
            // AppUtil.getWDTypeface(1) is used for width as well as painting. The family name
            // passed to the constructor is never used.
            priceBuilder.setSpan(new TypefaceSpan(""){
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setTypeface(AppUtil.getWDTypeface(1));
                }

                @Override
                public void updateMeasureState(TextPaint paint) {
                    paint.setTypeface(AppUtil.getWDTypeface(1));
                }

            }, 0, priceBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The sales suffix appears only for a positive count. start marks where it begins, so
            // its grey 12 dp spans cover only "  销量" plus the number, for example 35.
            if (itemInfo.getItemSold() > 0) {
                int start = priceBuilder.length();
                priceBuilder.append("  销量");
                priceBuilder.append(String.valueOf(itemInfo.getItemSold()));
                priceBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), start, priceBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                priceBuilder.setSpan(new AbsoluteSizeSpan(12, true), start, priceBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            priceView.setText(priceBuilder);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An item with no id ignores the click, so neither the tracking event nor
                    // navigation happens.
                    if (TextUtils.isEmpty(itemInfo.getItemId())) {
                        return;
                    }
                    if (videoBean != null) {
                        Map<String, Object> m = new HashMap<>(3);
                        m.put("videoId", videoBean.getVideoId());
                        m.put("feedId", videoBean.getFeedId());
                        m.put("itemId", itemInfo.getItemId());
                        WDUT.trackClickEvent("sku_item", m);
                    }
                    // The goods page gets only the product id, sent whether or not a bean exists
                    // for tracking.
                    Map<String, String> m = new HashMap<>(1);
                    m.put("product_id", itemInfo.getItemId());
                    WDBRoute.goodsDetail(v.getContext(), m);
                }
            });
        }
    }

    private class GoodsAdapter extends RecyclerView.Adapter<GoodsViewHolder> {

        /**
         * The adapter's own list; setItems copies into it, so the caller's list is not held.
         */
        private List<FeedVideoBean.ItemInfoList> items = new ArrayList<>();

        @NonNull
        @Override
        public GoodsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull GoodsViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        void setItems(List<FeedVideoBean.ItemInfoList> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public GoodsViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.wdb_homepage_vh_video_goods, parent, false);
            return new GoodsViewHolder(view);
        }

        public void bindHolder(@NonNull GoodsViewHolder holder, int position) {
            // The last row gets a 20 dp bottom margin and every other row gets the default back.
            // Both branches are needed because a holder recycled from the last position would
            // otherwise keep the larger margin.
            if (position == items.size() - 1) {
                ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).bottomMargin = AppUtil.DensityUtil.dip2px(holder.itemView.getContext(), 20);
            } else {
                ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).bottomMargin = holder.defaultBottomMargin;
            }
            holder.bind(items.get(position));
        }
    }
}
