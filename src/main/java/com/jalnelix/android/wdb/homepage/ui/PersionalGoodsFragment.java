/*
 * Shows a feed's goods as a sliding dialog list whose height depends on a level passed to show.
 * onCreate loads the PersonalCommonFeedBean and copies its items into itemList, which
 * onViewCreated hands to ItemAdapter, counts in the title and wires to per-item exposure tracking
 * before sliding the view in. show records the height level and tracks an exposure event that
 * lists all item ids, and dismissal tracks a close event. Each row shows an image, a name and a
 * styled price, and a tap opens the goods detail page.
 */
package com.jalnelix.android.wdb.homepage.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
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

import com.jalnelix.android.lib.exposure.listener.ExposurePartlyReportView;
import com.jalnelix.android.lib.exposure.listener.ExposureRecyclerScrollListener;
import com.jalnelix.android.lib.exposure.listener.ExposureReportListener;
import com.jalnelix.android.lib.exposure.util.ExposureUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.PersonalCommonFeedBean;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品页
 */

public class PersionalGoodsFragment extends PushPopDialogFragment {
    private static final String KEY_BEAN = "PersonalCommonFeedBean";

    private PersonalCommonFeedBean bean;

    /**
     * Tracks items that are at least 60% visible, using the report view built in onViewCreated.
     */
    ExposureRecyclerScrollListener exposureListener;
    /**
     * The fragment's own copy of the bean's items, filled in loadBean before the views exist and
     * read by the adapter, the title and show.
     */
    private List<PersonalCommonFeedBean.ItemInfo> itemList =new ArrayList<>();
    ItemAdapter itemAdapter;

    RecyclerView itemRecyclerView;

    /**
     * Set by show and read by computeMaxHeight; 3 or more selects the taller sheet.
     */
    private int heightLevel = 0;

    /**
     * The bean travels as a Serializable argument, so it survives fragment recreation.
     */
    public static PersionalGoodsFragment newInstance(PersonalCommonFeedBean bean) {
        Bundle b = new Bundle();
        b.putSerializable(KEY_BEAN, bean);
        PersionalGoodsFragment fragment = new PersionalGoodsFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prefers a bean kept in saved state and falls back to the arguments.
        if (savedInstanceState != null && savedInstanceState.getSerializable(KEY_BEAN) != null) {
            loadBean(savedInstanceState);
        } else {
            loadBean(getArguments());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        itemRecyclerView =  view.findViewById(R.id.item_list);
        itemRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // On every scroll, collapseLayout runs when the list is at its top and expandLayout runs
        // otherwise.
        itemRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!recyclerView.canScrollVertically(-1)) {
                    //滚动到顶部
                    collapseLayout();
                } else {
                    expandLayout();
                }
            }
        });
        itemAdapter = new ItemAdapter();
        // setItems copies the list, so the adapter holds its own snapshot of the items.
        itemAdapter.setItems(itemList);
        itemRecyclerView.setAdapter(itemAdapter);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideOut();
            }
        });

        TextView title = view.findViewById(R.id.title);
        // The title is the item count followed by 件商品, e.g. 3 items give 3件商品.
        title.setText(String.format("%s件商品", itemList.size()));
        ExposurePartlyReportView report = new ExposurePartlyReportView() {
            @Override
            public int getFirstPartVisibleVisiblePosition(float percent) {
                return ExposureUtil.getFirstPartVisiblePosition(itemRecyclerView,percent);
            }

            @Override
            public int getLastPartVisibleVisiblePosition(float percent) {
                return ExposureUtil.getLastPartVisiblePosition(itemRecyclerView,percent);
            }
        };

        exposureListener = new ExposureRecyclerScrollListener(report);
        exposureListener.setTriggerRecycleToReport(new ExposureReportListener() {
            @Override
            public void triggerReport(int firstVisibleItemPosition, int lastVisibleItemPosition) {
                if (itemAdapter == null) {
                    return;
                }
                // Tracks each position in the visible range with its itemId and shopId; any error
                // on one position, such as an index past the list end, is caught and the loop
                // moves on.
                while (firstVisibleItemPosition <= lastVisibleItemPosition) {
                    try {
                        Object obj = itemAdapter.getItems().get(firstVisibleItemPosition);
                        if (obj instanceof PersonalCommonFeedBean.ItemInfo) {
                            PersonalCommonFeedBean.ItemInfo itemInfo = (PersonalCommonFeedBean.ItemInfo) obj;
                            HashMap<String, String> mapArgs = new HashMap<>(1);
                            mapArgs.put("itemId", String.valueOf(itemInfo.itemId));
                            mapArgs.put("shopId", String.valueOf(itemInfo.shopId));
                            WDUT.trackExposure(mapArgs, WDUT.getCurPage(), "item_expose");
                        }
                    } catch (Throwable e) {
                    }

                    firstVisibleItemPosition++;
                }
            }
        }, 500, 0.6f);
        itemRecyclerView.addOnScrollListener(exposureListener);
        // Runs last, so getView already returns the view that the slide animation moves.
        slideIn();
    }


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.wdb_homepage_persional_goods_dialog, container, false);
    }


    /**
     * Reads the bean from the fragment arguments and stops early if either is missing; clearing
     * first keeps repeated loads from adding the items twice.
     */
    private void loadBean(Bundle arg) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        bean = (PersonalCommonFeedBean) arguments.getSerializable(KEY_BEAN);
        if (bean == null) {
            return;
        }

        itemList.clear();
        if (bean.itemList!=null){
            itemList.addAll(bean.itemList);
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Stores the level for computeMaxHeight, then shows the dialog under the tag
     * VideoCommentFragment.
     */
    public void show(Context manager, int heightLevel) {
        this.heightLevel = heightLevel;
        super.show(manager, "VideoCommentFragment");
        if (bean != null) {
            HashMap<String, Object> args = new HashMap<>(3);
            args.put("videoId", bean.videoId);
            args.put("feedId", String.valueOf(bean.feedId));
            // Joins the item ids with underscores: ids 11, 12 and 13 give 11_12_13, and an empty
            // list gives an empty string.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < itemList.size(); i++) {
                sb.append(itemList.get(i).itemId);
                if (i != itemList.size() - 1) {
                    sb.append("_");
                }
            }
            args.put("itemId", sb.toString());
            UTEventInfo.Builder exposureBuilder = UTEventInfo.newBuilder();
            exposureBuilder.setEventId(2201);
            exposureBuilder.setArg1("itemcard_sku");
            exposureBuilder.setPage("video_flow");
            exposureBuilder.setArgs(args);
            WDUT.trackEvent(exposureBuilder.build());
        }
    }

    @Override
    public int computeMaxHeight(Context context) {
        // On a screen 2000 px tall, level 3 or more gives 1400 px and lower levels give 1000 px.
        if (heightLevel >= 3) {
            return (int) (context.getResources().getDisplayMetrics().heightPixels * 0.7);
        } else {
            return (int) (context.getResources().getDisplayMetrics().heightPixels * 0.5);
        }
    }

    @Override
    public void slideIn() {

        if (computeMaxHeight(getContext()) > 0) {
            // Starts below its resting place by the max height in pixels and slides to 0 over
            // 500 ms. The fallback uses 200 dp over 300 ms.
            ObjectAnimator translationY = ObjectAnimator.ofFloat(getView(), "translationY", new float[]{(float) (computeMaxHeight(getContext())), 0f});
            translationY.setDuration(500);
            translationY.start();
        }else{
            ObjectAnimator translationY = ObjectAnimator.ofFloat(getView(), "translationY", new float[]{AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 200f), 0f});
            translationY.setDuration(300);
            translationY.start();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore the bean from state.
        if (bean != null) {
            outState.putSerializable(KEY_BEAN, bean);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The close event needs the bean's video and feed ids, so nothing is sent without a bean.
        if (bean != null) {
            Map<String, Object> args = new HashMap<>(2);
            args.put("videoId", bean.videoId);
            args.put("feedId", bean.feedId);
            WDUT.trackClickEvent("sku_close", args);
        }
    }

    /**
     * Holds its own list, so the rows shown change only through setItems.
     */
    private class ItemAdapter extends RecyclerView.Adapter {

        private List<PersonalCommonFeedBean.ItemInfo> items =new ArrayList<>();

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            // createItemHolder always returns an ItemViewHolder2, so the cast holds for every
            // holder.
            bindItemHolder(((ItemViewHolder2) viewHolder), position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return createItemHolder(viewGroup, viewType);
        }

        void setItems(List<PersonalCommonFeedBean.ItemInfo> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }



        public ItemViewHolder2 createItemHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new ItemViewHolder2(LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.wdb_homepage_persional_vh_goods, viewGroup, false));
        }
        public void bindItemHolder(@NonNull ItemViewHolder2 viewHolder, int position) {
            // Only the last row gets a 20 dp bottom margin; the other rows reset it to 0, because
            // a recycled holder may still carry the margin from an earlier last position.
            if (position == items.size() - 1) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
                layoutParams.bottomMargin = AppUtil.DensityUtil.dip2px(viewHolder.itemView.getContext(), 20f);
            } else {
                ((RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams()).bottomMargin = 0;
            }
            viewHolder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public List<PersonalCommonFeedBean.ItemInfo> getItems() {
            return items;
        }

    }

    private class ItemViewHolder2 extends RecyclerView.ViewHolder {

        private WdImageView itemImage;

        private TextView nameText;

        private TextView priceText;

        public ItemViewHolder2(@NonNull View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.item_iv);
            nameText = itemView.findViewById(R.id.item_name);
            priceText = itemView.findViewById(R.id.item_price_info);
        }

        void bind(final PersonalCommonFeedBean.ItemInfo item) {
            if (item == null) return;
            itemImage.load(item.itemMainPic);
            nameText.setText(item.itemName);
            // itemPrice is divided by 100 and given a ¥ prefix.
            String priceStr = new StringBuffer().append("¥").append(NumberParser.parseDivision(item.itemPrice, 100.0)).toString();

            SpannableStringBuilder priceSpan = new SpannableStringBuilder();
            priceSpan.append(priceStr);
            // The whole price is red; ¥ is 13 dip, the integer part 18 dip, and everything from
            // the decimal point on 13 dip again, so ¥19.90 shows ¥ small, 19 large and .90 small,
            // and a price with no point shows all its digits large.
            priceSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF1F50")), 0, priceSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            priceSpan.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (priceStr.contains(".")) {
                priceSpan.setSpan(new AbsoluteSizeSpan(18, true), 1, priceStr.indexOf("."), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                priceSpan.setSpan(new AbsoluteSizeSpan(13, true), priceStr.indexOf("."), priceSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                priceSpan.setSpan(new AbsoluteSizeSpan(18, true), 1, priceSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // The span sets the app's bold typeface for both drawing and measuring, so the
            // measured width matches the drawn text.
            priceSpan.setSpan(new TypefaceSpan("") {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setTypeface(AppUtil.getWDTypeface(Typeface.BOLD));
                }

                @Override
                public void updateMeasureState(@NonNull TextPaint ds) {
                    ds.setTypeface(AppUtil.getWDTypeface(Typeface.BOLD));
                }
            }, 0, priceSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The sales count is added only when above 0, after two spaces, in grey at 12 dip.
            if (item.itemSold > 0) {
                int len = priceSpan.length();
                priceSpan.append("  销量");
                priceSpan.append(HomeUiUtil.formatCount(item.itemSold));
                priceSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), len, priceSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                priceSpan.setSpan(new AbsoluteSizeSpan(12, true), len, priceSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            priceText.setText(priceSpan);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items without an id do nothing on tap; otherwise a go_buy click is tracked
                    // and the goods detail page opens with the id as product_id.
                    if (TextUtils.isEmpty(item.itemId)) return;
                    Map<String, Object> args = new HashMap<>(2);
                    args.put("itemId", item.itemId);
                    args.put("shopId", item.shopId);
                    WDUT.trackClickEvent("go_buy", args);
                    Map<String, String> map = new HashMap<>(1);
                    map.put("product_id", item.itemId);
                    WDBRoute.goodsDetail(v.getContext(), map);
                }
            });
        }
    }
}
