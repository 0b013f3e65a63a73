/*
 * Binds a product card: image, name, a count of returning buyers and a price. It shows only the
 * first entry of `SearchItem.items`. An empty or missing item clears the card and removes its
 * click listener. Prices arrive in cents and are divided by 100 for display. Point-priced items
 * append a points amount, with its suffix drawn smaller. A click opens goods detail with item,
 * shop, ad and `spoor` data, then sends a `back_item` event.
 */
package melrelor.circle;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;
import com.jalnelix.android.wdb.search.util.PriceFormatter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 回头客买过
 */

public class ReturnCustomerBuyHolder extends BaseViewHolder {
    /**
     * The view references are found once in the constructor after the layout is inflated.
     */
    private WdImageView itemImage;
    private TextView goodsName;
    private TextView buyerNum;
    private TextView price;

    public ReturnCustomerBuyHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_item_rcv_return_customer_buy, parent, false));
        // Runs before the fields are looked up. It only styles the inflated `content` view.
        setupRoundedCorners();
        itemImage = itemView.findViewById(R.id.item_image);
        goodsName = itemView.findViewById(R.id.tv_goods_item_name);
        buyerNum = itemView.findViewById(R.id.tv_buyer_num);
        price = itemView.findViewById(R.id.tv_price);
        // Makes the price text bold for all items bound to this holder.
        AppUtil.setTypeface(Typeface.BOLD, price);
    }

    @SuppressLint("SetTextI18n")
    public void bindData(int position, SearchItem itemBean) {
        // Null data or an empty list clears the card instead of leaving a recycled item's content
        // visible.
        if (itemBean == null || itemBean.items == null || itemBean.items.isEmpty()) {
            clearItem();
            return;
        }
        final SearchItemDO itemDO = itemBean.items.get(0);
        itemImage.load(itemDO.getItemMainPic());
        itemImage.setFailureImg(itemView.getContext().getResources().getDrawable(R.drawable
                .wdb_search_default_place_holder));
        goodsName.setText(itemDO.getItemName());
        setBuyerCount(itemDO.getFamiliarCount());

        // A non-zero `isPointPrice` selects the mixed cash-plus-points format.
        if (itemDO.isPointPrice != 0) {
            //积分商品
            String priceStr = "¥" + PriceFormatter.format(itemDO.itemPointPrice / 100.0) + "+" +
                    PriceFormatter.format(itemDO.itemPoint) + "积分";
            SpannableString spannableString = new SpannableString(priceStr);
            try {
                // The last two characters are the points suffix, drawn at 12dp, while everything
                // before them is bold. For example, 1990 cents formats the cash part from 19.9
                // before the "+" and the points count.
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, priceStr.length() - 2,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(12, true), priceStr.length() - 2,
                        priceStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            price.setText(spannableString);
        } else {
            // Cash-only prices use `getItemPrice()` in cents, divided by 100.0 before formatting.
            String priceStr = "¥" + PriceFormatter.format(itemDO.getItemPrice() / 100.0);
            SpannableString spannableString = new SpannableString(priceStr);
            try {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, priceStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            price.setText(priceStr);
        }

        // Each bind replaces the listener, and the click captures this item's `itemDO`. The same
        // item id is sent under both `product_id` and `itemId`, and `spoor` is added only when
        // non-empty.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> detailParams = new HashMap<>();
                detailParams.put("product_id", itemDO.getItemId());
                detailParams.put("itemId", itemDO.getItemId());
                detailParams.put("shopId",itemDO.getShopId());
                detailParams.put("adData",itemDO.getAdData());
                detailParams.put("adsk", itemDO.getAdsk());
                if (!TextUtils.isEmpty(itemDO.getSpoor())) {
                    detailParams.put("spoor", itemDO.getSpoor());
                }
                WDBRoute.goodsDetail(itemView.getContext(), detailParams);

                Map<String, String> params = new HashMap<>();
                params.put("itemId",itemDO.getItemId());
                params.put("shopId",itemDO.getShopId());
                if (!TextUtils.isEmpty(itemDO.getSpoor())) {
                    params.put("spoor", itemDO.getSpoor());
                }
                WDUT.commitClickEvent("back_item",params);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void setBuyerCount(int count) {
        // A zero or negative count hides the label with `INVISIBLE`, so it keeps its layout space.
        if (count <= 0) {
            buyerNum.setVisibility(View.INVISIBLE);
        } else {
            buyerNum.setVisibility(View.VISIBLE);
            String formatCount = NumberFormatUtil.formatCount(count);
            SpannableString spannableStr = buildBuyerLabel(formatCount);
            buyerNum.setText(spannableStr);
        }
    }

    /**
     * Bolds only the formatted number. For example, "12" followed by the suffix gives a bold span
     * over characters 0 to 2.
     */
    private SpannableString buildBuyerLabel(String formatCount) {
        String buyButtonStr = formatCount + "位回头客买过";
        SpannableString spannableStr = new SpannableString(buyButtonStr);
        try {
            spannableStr.setSpan(new StyleSpan(Typeface.BOLD), 0, formatCount.length(), Spannable
                    .SPAN_INCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableStr;
    }

    /**
     * Clears the text and image and removes the click listener, so an empty slot cannot open the
     * previous product.
     */
    private void clearItem() {
        itemImage.load("");
        goodsName.setText("");
        price.setText("");
        buyerNum.setText("");
        itemView.setOnClickListener(null);
    }

    /**
     * The background and outline calls sit behind an API 21 check, so on older versions the view
     * keeps its layout background. The rounded outline uses the same 3dp radius as the background
     * at 0.3 alpha, and reads the view's size each time the outline is requested.
     */
    private void setupRoundedCorners() {
        // Not available on API < 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final View content = itemView.findViewById(R.id.content);
            final int radius = AppUtil.DensityUtil.dip2px(itemView.getContext(), 3f);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.WHITE);
            drawable.setCornerRadius(radius);
            content.setBackground(drawable);

            ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    outline.setAlpha(0.3f);
                }
            };
            content.setOutlineProvider(viewOutlineProvider);
        }

    }
}
