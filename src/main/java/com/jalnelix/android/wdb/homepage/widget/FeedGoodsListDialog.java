/*
 * Shows a full-width bottom dialog listing the goods attached to a video, and opens a product's
 * detail page when a row is tapped. A caller first hands over the data with setVideoBean or
 * setItemInfoList, then shows the dialog with showFromContext or showWithManager. onCreateView
 * builds the view and the RecyclerView adapter once per instance. Each onStart pushes the current
 * list into the adapter after a 500 ms delay. GoodsViewHolder fills one row from an ItemInfo and,
 * on click, routes to the product page and sends a "video_item_list" click event carrying the item
 * id plus the fields of the stored video bean, when one exists.
 */
package com.jalnelix.android.wdb.homepage.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fenvolin.compat.KDApplication;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.StringUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.CommonVideoBean;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频作品详情中购物车列表
 */
public class FeedGoodsListDialog extends DialogFragment {

    /**
     * Kept across onCreateView calls, so the layout and adapter are built only the first time and
     * the same view is returned afterwards.
     */
    private View rootView;
    private WdRecyclerView recyclerView;
    private GoodsListAdapter adapter;

    /**
     * The rows to show; it is read only when the delayed runnable in onStart runs.
     */
    private List<CommonVideoBean.ItemInfo> itemInfoList;
    /**
     * Supplies the video fields for the click event; it stays null when only setItemInfoList was
     * used.
     */
    private CommonVideoBean videoBean;

    /**
     * Takes no arguments because the data arrives through the setters into plain fields rather
     * than through an arguments Bundle.
     */
    public static FeedGoodsListDialog newInstance() {
        return new FeedGoodsListDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because DialogFragment applies the style when it creates its dialog,
        // which happens after this.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.wdb_homepage_bottom_dialog_style);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Drops the title bar and pins the window to the bottom at full width before the content
        // view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // 使用ViewGroup.LayoutParams，以便Dialog 宽度充满整个屏幕
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // On later calls the cached view is reused, with no new inflation and no new adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_homepage_feedlist_layout, container, false);
            setupRecyclerView();
        }
        return rootView;
    }

    /**
     * Replaces only the list; videoBean is left as it was, so click events from this list carry
     * the video fields only if a bean was set earlier.
     */
    public void setItemInfoList(List<CommonVideoBean.ItemInfo> list) {
        itemInfoList = list;
    }

    public void setVideoBean(CommonVideoBean videoBean) {
        // A null bean is ignored, so the previous list and bean stay in place.
        if (videoBean != null) {
            this.itemInfoList = videoBean.itemInfoList;
            this.videoBean = videoBean;
        }
    }

    private void setupRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        adapter = new GoodsListAdapter();
        recyclerView.setAdapter(adapter);
        // Shows a plain static list, with the library's default item decoration removed and
        // pull-to-refresh turned off.
        recyclerView.removeDefaultItemDecoration();
        recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies the window size once more as full width with wrapping height, and removes the
        // window's default background drawable.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(null);
        // The list reaches the adapter 500 ms after each onStart, so every return to the started
        // state loads the list again.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.setNewData(itemInfoList);
            }
        }, 500);
    }

    /**
     * 从 Application 或 Activity 取得 FragmentManager 并显示,
     * 状态已保存或已销毁时不显示.
     */
    public void showFromContext(Context context) {
        // A null context shows nothing.
        if (context == null) {
            return;
        }
        FragmentManager fragmentManager = null;
        // For the application context, the manager comes from its top activity cast to
        // DefaultActivity; any other kind of context leaves the manager null, and nothing is
        // shown.
        if (context instanceof KDApplication) {
            fragmentManager = ((DefaultActivity) ((KDApplication) context).getTopicActivity()).getSupportFragmentManager();
        } else if (context instanceof DefaultActivity) {
            fragmentManager = ((DefaultActivity) context).getSupportFragmentManager();
        }

        // FragmentManager refuses commits after its state is saved by throwing
        // IllegalStateException, so in that state, or once the manager is destroyed, the dialog is
        // quietly not shown.
        if (fragmentManager != null && !fragmentManager.isStateSaved() && !fragmentManager.isDestroyed()) {
            super.show(fragmentManager, "mutiDialog");
        }
    }

    public void showWithManager(FragmentManager manager) {
        // Shows the dialog under the same tag, without the state checks that showFromContext
        // makes.
        super.show(manager, "mutiDialog");
    }

    /**
     * Extends the raw adapter type, so convert receives Object and casts each item to ItemInfo.
     */
    private class GoodsListAdapter extends BaseQuickAdapter {

        @Override
        protected void convert(BaseViewHolder helper, Object item, int position) {
            bindItem(helper, (CommonVideoBean.ItemInfo) item, position);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            // Every row is inflated from the same item layout, whatever the view type.
            return new GoodsViewHolder(getItemView(R.layout.wdb_homepage_goodslist_item, parent));
        }

        protected void bindItem(BaseViewHolder viewHolder, CommonVideoBean.ItemInfo item, int position) {
            ((GoodsViewHolder) viewHolder).bind(item, position);
        }
    }

    private class GoodsViewHolder extends BaseViewHolder {

        private View divideLine;
        private WdImageView itemPic;
        private TextView itemName;
        private TextView discount1;
        private TextView discount2;
        private View tagArea;
        private TextView itemPrice;
        private TextView itemPoint;
        private TextView originPrice;
        private TextView soldNum;
        private CommonVideoBean.ItemInfo item;

        /**
         * The click listener is attached once per holder and reads the item field set by the
         * latest bind, so a recycled holder opens the row it currently shows.
         */
        public GoodsViewHolder(View itemView) {
            super(itemView);
            divideLine = itemView.findViewById(R.id.divide_line);
            itemPic = itemView.findViewById(R.id.item_pic);
            itemName = itemView.findViewById(R.id.item_name);
            discount1 = itemView.findViewById(R.id.item_discount1);
            discount2 = itemView.findViewById(R.id.item_discount2);
            tagArea = itemView.findViewById(R.id.tag_area);
            itemPrice = itemView.findViewById(R.id.item_price);
            itemPoint = itemView.findViewById(R.id.item_point);
            originPrice = itemView.findViewById(R.id.origin_price);
            soldNum = itemView.findViewById(R.id.sold_num);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGoodsDetail();
                }
            });
        }

        public void bind(CommonVideoBean.ItemInfo item, int position) {
            // The first row hides its divider and every later row shows it, because holders are
            // reused across positions.
            if (position == 0) {
                divideLine.setVisibility(View.GONE);
            } else {
                divideLine.setVisibility(View.VISIBLE);
            }
            this.item = item;
            itemName.setText(item.itemName);
            itemPic.load(this.item.itemMainPic);
            // The currency prefix comes from resources and is placed before both the current price
            // and the original price.
            String rmb = AppUtil.getAppContext().getString(R.string.wdb_homepage_rmb);
            // Without a price object, the tags, prices and sales are cleared here.
            if (this.item.itemPrice == null) {
                discount1.setVisibility(View.GONE);
                discount2.setVisibility(View.GONE);
                tagArea.setVisibility(View.GONE);
                itemPrice.setText("");
                itemPoint.setVisibility(View.GONE);
                originPrice.setVisibility(View.GONE);
                soldNum.setVisibility(View.GONE);
            } else {
                // The tag area is shown when either tag is shown, and hidden when both are gone.
                boolean hasDiscountTag = false;
                if (!TextUtils.isEmpty(this.item.itemPrice.getDiscountString())) {
                    discount1.setText(this.item.itemPrice.getDiscountString());
                    discount1.setVisibility(View.VISIBLE);
                    hasDiscountTag = true;
                } else {
                    discount1.setVisibility(View.GONE);
                }

                // Only the first promotion is shown; a null first entry or an empty desc hides the
                // second tag.
                if (this.item.promotionList != null && !this.item.promotionList.isEmpty()) {
                    CommonVideoBean.ItemPromotion promotion = this.item.promotionList.get(0);
                    if (promotion != null && !TextUtils.isEmpty(promotion.desc)) {
                        discount2.setText(promotion.desc);
                        discount2.setVisibility(View.VISIBLE);
                        hasDiscountTag = true;
                    } else {
                        discount2.setVisibility(View.GONE);
                    }
                } else {
                    discount2.setVisibility(View.GONE);
                }
                tagArea.setVisibility(hasDiscountTag ? View.VISIBLE : View.GONE);

                String realPrice = this.item.itemPrice.getFormatShowPrice();
                if (!TextUtils.isEmpty(realPrice)) {
                    SpannableStringBuilder spannable = new SpannableStringBuilder();
                    // The price string must parse as a decimal, or BigDecimal throws
                    // NumberFormatException. Trailing zeros are stripped, so "12.50" shows as
                    // 12.5. toPlainString avoids exponent form, so "100.00" shows as 100 rather
                    // than 1E+2.
                    spannable.append(rmb).append(new BigDecimal(realPrice).stripTrailingZeros().toPlainString());
                    itemPrice.setText(spannable);
                } else {
                    itemPrice.setText("");
                }
                if (this.item.itemPrice.isPointPrice) {
                    itemPoint.setVisibility(View.VISIBLE);
                    // With itemP2Point 200 the text is "+200积分". The spans run from index 1 to
                    // length minus 2, so only "200" is bold and 12dp, while "+" and the
                    // two-character suffix keep the view's style.
                    SpannableString spannableString = new SpannableString("+" + this.item.itemPrice.itemP2Point + "积分");
                    StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                    spannableString.setSpan(styleSpan, 1, spannableString.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    // AbsoluteSizeSpan with an int takes pixels, so 12dp is first converted to
                    // pixels for the current density.
                    int textSize = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12.0f);
                    AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(textSize);
                    spannableString.setSpan(absoluteSizeSpan, 1, spannableString.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    itemPoint.setText(spannableString);
                } else {
                    itemPoint.setVisibility(View.GONE);
                }
                String formatOriginPrice = this.item.itemPrice.getFormatOriginPrice();
                if (!TextUtils.isEmpty(formatOriginPrice)) {
                    originPrice.setVisibility(View.VISIBLE);
                    // ORs the strike-through flag into the existing paint flags, keeping the
                    // others, such as anti-aliasing.
                    originPrice.getPaint().setFlags(originPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    originPrice.setText(rmb + formatOriginPrice);
                } else {
                    originPrice.setVisibility(View.GONE);
                }
                // Sales of zero or less hide the label. The number is formatted by StringUtil
                // behind the "销量" prefix.
                if (this.item.itemSold > 0) {
                    soldNum.setVisibility(View.VISIBLE);
                    soldNum.setText("销量" + StringUtil.getSoldNumString(this.item.itemSold));
                } else {
                    soldNum.setVisibility(View.GONE);
                }
            }
        }

        private void openGoodsDetail() {
            // Rows without a bound item or without an itemId do nothing on click, not even
            // tracking.
            if (item != null && !TextUtils.isEmpty(item.itemId)) {
                Map<String, String> params = new NullMap<>();
                params.put("product_id", item.itemId);
                WDBRoute.goodsDetail(AppUtil.getAppContext(), params);

                // UT start
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("itemId", item.itemId);
                    if (videoBean != null) {
                        jsonObject.put("videoId", videoBean.videoId);
                        jsonObject.put("shopId", videoBean.shopId);
                        jsonObject.put("spoor", videoBean.spoor);
                        jsonObject.put("entityId", videoBean.id);
                        jsonObject.put("videoSource", videoBean.source);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WDUT.trackClickEvent("video_item_list", jsonObject);
                // UT end
            }
        }
    }
}
