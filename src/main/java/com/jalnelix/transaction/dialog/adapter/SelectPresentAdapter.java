/*
 * Shows a list of promotional gift commodities and lets the user pick up to maxSelectCount of them
 * by tapping each row's selector icon, writing the choice straight into each item's isSelect
 * field. updateItems replaces the list, the limit and the read-only flag and redraws every row,
 * while setShopInfo, setDialogFragment and setSourceType supply context that only the click
 * handlers read later. Selecting an item that has SKUs but no chosen SKU id, or tapping a shown
 * SKU title, builds a page URL from item and shop parameters and hands it to the dialog fragment
 * instead of selecting. Each selection change made here is reported through
 * OnSelectionChangedListener, and row taps open commodity detail only when the source type is
 * CART.
 */
package com.jalnelix.transaction.dialog.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.appconfig.ConfigAgent;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.util.TouchUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.dialog.PresentDialogFragment;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.PriceFormatter;
import com.jalnelix.transaction.util.ui.TransactionPriceTextView;
import com.jalnelix.transaction.vap.buy.model.PromotionCommodityItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectPresentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter changes isSelect on these same objects, so getItems returns the live selection
     * state; updateItems stores the caller's list reference directly.
     */
    private List<PromotionCommodityItem> items = new ArrayList<>();
    private boolean readOnly = false;
    /**
     * Compared against the number of items whose isSelect is 1. It stays 0 until updateItems runs,
     * and then every attempt to select shows the limit toast, since any count is at least 0.
     */
    private int maxSelectCount;
    private OnSelectionChangedListener listener;
    /**
     * Receives the SKU page URL; while it is null, openSkuPage builds the URL but shows nothing.
     */
    private PresentDialogFragment dialogFragment;
    /**
     * Defaults to CONFIRM; only CART makes a row tap open the commodity detail page.
     */
    private PresentDialogFragment.SourceType sourceType = PresentDialogFragment.SourceType.CONFIRM;
    /**
     * Fallback page address; openSkuPage overwrites it with the "FullPresentationH5Url" config
     * value whenever that value is non-empty, and the override stays for later calls.
     */
    private String h5Url = "https://shop.example/new-cart/full-presentation-sku/index.php";
    /**
     * These three values, set by setShopInfo, are read only when the SKU page URL is built, and
     * are passed on as query parameters unchanged.
     */
    private String activityShopId;
    private String shopCode;
    private String toolCodes;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_dialog_present_select_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Replaces all state at once and redraws every row; with readOnly true, each bound row hides
     * its selector icon.
     */
    public void updateItems(List<PromotionCommodityItem> items, int maxSelectCount, boolean readOnly) {
        this.items = items;
        this.maxSelectCount = maxSelectCount;
        this.readOnly = readOnly;
        notifyDataSetChanged();
    }

    public void setShopInfo(String activityShopId, String shopCode, String toolCodes) {
        this.activityShopId = activityShopId;
        this.shopCode = shopCode;
        this.toolCodes = toolCodes;
    }

    public void setDialogFragment(PresentDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    public void setSourceType(PresentDialogFragment.SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public List<PromotionCommodityItem> getItems() {
        return items;
    }

    public int getMaxSelectCount() {
        return maxSelectCount;
    }

    public void setListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public VIcon selectorIcon;
        public WDImageView picImage;
        public TextView nameText;
        public TextView skuText;
        public TransactionPriceTextView priceText;
        public TextView originalPriceText;
        public TextView countText;

        public ViewHolder(View itemView) {
            super(itemView);
            selectorIcon = itemView.findViewById(R.id.selector_icon_img);
            picImage = itemView.findViewById(R.id.commodity_pic_img);
            nameText = itemView.findViewById(R.id.commodity_name_tv);
            skuText = itemView.findViewById(R.id.sku_info_tv);
            priceText = itemView.findViewById(R.id.price_final);
            originalPriceText = itemView.findViewById(R.id.original_price_tv);
            countText = itemView.findViewById(R.id.item_count_tv);

            // Widens the tap area of the small selector icon and of the SKU text, using the
            // amounts passed to TouchUtil.
            TouchUtil.expendTouchArea(selectorIcon, 30);
            TouchUtil.expendTouchArea(skuText, 10);
        }

        /**
         * Holders are recycled, so every view and listener is set again here from the item's
         * current fields.
         */
        public void bind(final PromotionCommodityItem item) {
            if (readOnly) {
                selectorIcon.setVisibility(View.GONE);
            } else {
                selectorIcon.setVisibility(View.VISIBLE);

                if (item.isSelect == 1) {
                    selectorIcon.setIconData("&#xe709;");
                    selectorIcon.setColor(Color.parseColor("#FFFF1F50"));
                } else {
                    selectorIcon.setIconData("&#xe765;");
                    selectorIcon.setColor(Color.parseColor("#FFC0C0C0"));
                }
            }

            // The handler reads item.isSelect when the click happens and updates only this icon,
            // without notifying the adapter, so the SKU line of this row changes only when the row
            // is next bound.
            selectorIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isSelect == 1) {
                        //取消选中
                        selectorIcon.setIconData("&#xe765;");
                        selectorIcon.setColor(Color.parseColor("#FFC0C0C0"));
                        item.isSelect = 0;

                        if (listener != null) {
                            //取消选择后，不需要判断SKU
                            listener.onSelectionChanged();
                        }
                    } else {
                        //直接选中
                        int selectNum = countSelected(items);
                        // The limit is checked before adding: with maxSelectCount 2 and two items
                        // already selected, a third tap shows the toast and changes nothing.
                        if (selectNum >= maxSelectCount) {
                            TransactionUtil.showToast("最多可选" + maxSelectCount + "种赠品");
                            return;
                        }

                        // An item with SKUs but no chosen SKU id is not selected here; the SKU
                        // page opens, isSelect stays 0 and the listener is not called.
                        if (item.hasSku == 1 && TextUtils.isEmpty(item.itemSkuId)) {
                            openSkuPage(item);
                        } else {
                            //改为选中状态
                            selectorIcon.setIconData("&#xe709;");
                            selectorIcon.setColor(Color.parseColor("#FFFF1F50"));
                            item.isSelect = 1;

                            if (listener != null) {
                                listener.onSelectionChanged();
                            }
                        }
                    }
                }
            });
            picImage.load(item.itemHeadImg);
            nameText.setText(item.itemName);

            // The SKU title shows only for a selected item that has one; INVISIBLE rather than
            // GONE keeps the row's layout space.
            if (!TextUtils.isEmpty(item.itemSkuTitle) && item.isSelect == 1) {
                skuText.setVisibility(View.VISIBLE);
                skuText.setText(item.itemSkuTitle);

                skuText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int selectNum = countSelected(items);
                        // Checked at click time: reopening the SKU page of a selected item is
                        // allowed even at the limit, because it adds no selection; only an
                        // unselected item at the limit is refused.
                        if (selectNum >= maxSelectCount && item.isSelect == 0) {
                            //已经达到最多种数
                            TransactionUtil.showToast("最多可选" + maxSelectCount + "种赠品");
                            return;
                        }

                        openSkuPage(item);
                    }
                });
            } else {
                skuText.setVisibility(View.INVISIBLE);
            }
            priceText.setPrice(TransactionUtil.doublePrecision(item.price));
            originalPriceText.setText("¥" + PriceFormatter.format(item.oriPrice));

            // Strikes through the original price, with anti-aliasing, to set it apart from the
            // final price shown above it.
            originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            countText.setText("x" + item.quantity);

            // The row listener is set on every bind, but it acts only when sourceType is CART at
            // click time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转商品详情
                    if (sourceType == PresentDialogFragment.SourceType.CART) {
                        String commodityId = item.itemId;
                        // Single-entry map carrying the commodity id under "product_id" for the
                        // detail route.
                        Map<String, String> map = new NullMap<>(1);
                        map.put("product_id", commodityId);
                        WDBRoute.goodsDetail(v.getContext(), map);
                    }
                }
            });
        }

        /**
         * Reads the config on every call, so a config change takes effect on the next SKU page
         * opened.
         */
        private void openSkuPage(PromotionCommodityItem item) {
            String h5Url = ConfigAgent.getConfigParams("FullPresentationH5Url");
            if (!TextUtils.isEmpty(h5Url)) {
                SelectPresentAdapter.this.h5Url = h5Url;
            }

            Uri.Builder uriBuilder = Uri.parse(SelectPresentAdapter.this.h5Url).buildUpon();
            uriBuilder.appendQueryParameter("itemId", item.itemId);
            // A missing SKU id is sent as an empty string, so the skuId parameter is always
            // present.
            String skuId = TextUtils.isEmpty(item.itemSkuId) ? "" : item.itemSkuId;
            uriBuilder.appendQueryParameter("skuId", skuId);
            uriBuilder.appendQueryParameter("actId", item.activityId);
            uriBuilder.appendQueryParameter("activityShopId", activityShopId);
            uriBuilder.appendQueryParameter("shopCode", shopCode);
            uriBuilder.appendQueryParameter("toolCodes", toolCodes);
            // The item's bizKey is sent under the name "gradId".
            uriBuilder.appendQueryParameter("gradId", item.bizKey);
            uriBuilder.appendQueryParameter("skuPage", "1");

            if (dialogFragment != null) {
                dialogFragment.showSkuPage(uriBuilder.toString(), item);
            }
        }

        /**
         * Linear scan over the whole list on each click, counting the items whose isSelect is 1.
         */
        private int countSelected(List<PromotionCommodityItem> items) {
            int selectNum = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelect == 1) {
                    selectNum++;
                }
            }
            return selectNum;
        }
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }
}
