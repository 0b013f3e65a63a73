/*
 * Adapts a list of ProductInfo entries for a ListView, with rows that show a product's image,
 * name, price, state icons and action buttons. Items are either sellable or invalid: invalid means
 * down, deleted or prevented. A placeholder entry whose itemID is "INVALID_ITEM_ID" is rendered as
 * a divider line instead of a product. getView inflates or recycles a row and then runs the bind
 * helpers in turn, each reading the shared mode field. NORMAL mode wires up shop and similar-item
 * navigation, while EDIT mode shows checkboxes whose state is read back from the ListView's own
 * checked positions. Taps and row binds also send analytics events through WDUT and CollectUt.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnelix.android.wdb.my.ui.adapter.ObjectListAdapter;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.Price;
import com.fenvolin.qualator.buyer.model.ProductInfo;
import com.fenvolin.qualator.buyer.ut.CollectUt;
import com.fenvolin.qualator.buyer.util.PriceUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.transaction.WdTransaction;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProductCollectAdapter extends ObjectListAdapter<ProductInfo> {
    /**
     * Every bind helper reads this field, so the rows only reflect a change after they are bound
     * again.
     */
    private Mode mode = Mode.NORMAL;
    /**
     * Kept so that bindCheckBox can read the ListView's checked state, which holds the selection
     * in EDIT mode.
     */
    private ListView listView;

    /**
     * These two values must stay within 0 to getViewTypeCount() - 1. The ListView uses them to
     * recycle rows of the same kind.
     */
    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_LINE = 1;

    public ProductCollectAdapter(ListView listview) {
        this.listView = listview;
    }

    /**
     * notifyDataSetChanged makes the ListView rebind the visible rows. That is how checkboxes,
     * similar buttons and shop-button listeners switch over at once.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public Mode getMode() {
        return this.mode;
    }

    /**
     * A null list, or a backing list that was never created, makes this a silent no-op; the
     * backing list is not allocated here. New items are appended after any existing placeholder,
     * so the placeholder is not moved.
     */
    @Override
    public void addItems(List<ProductInfo> list) {
        if (list == null || items == null) {
            return;
        }
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Puts the divider placeholder just before the first invalid item, and only if no placeholder
     * is already in the list. For example, with [valid A, valid B, down C], the loop stops at 2
     * and the line goes at index 2. If every item is valid, insertPos ends equal to count and
     * nothing is inserted. The duplicate check finds a match only if ProductInfo equality treats
     * entries with the same itemID as equal. No notifyDataSetChanged is issued here.
     */
    private void insertLineDivider() {
        ProductInfo line = new ProductInfo();
        line.itemID = "INVALID_ITEM_ID";
        if (items.indexOf(line) >= 0) {
            return;
        }
        int count = items.size();
        int insertPos = 0;
        for (insertPos = 0; insertPos < count; insertPos++) {
            ProductInfo info = items.get(insertPos);
            if (info.isDown() || info.isItemDelete() || info.isPrevent())
                break;
        }
        if (insertPos >= 0 && insertPos < count) {
            items.add(insertPos, line);
        }
    }

    /**
     * Builds probe objects that carry only an itemID and lets removeAll drop every entry equal to
     * a probe, duplicates included. This works only if ProductInfo equality compares by itemID. It
     * notifies even when nothing matched.
     */
    public void removeItemsById(List<String> ids) {
        List<ProductInfo> deleteItems = new ArrayList<ProductInfo>();
        if (items == null || items.size() <= 0 || ids == null
                || ids.size() <= 0)
            return;
        for (String id : ids) {
            ProductInfo info = new ProductInfo();
            info.itemID = id;
            deleteItems.add(info);
        }
        items.removeAll(deleteItems);
        notifyDataSetChanged();

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // holder stays null for divider rows, because they have no child views to cache. The bind
        // block below skips them.
        ViewHolder holder = null;
        View ret = convertView;

        int type = getItemViewType(position);
        // A recycled convertView always has the same view type as the position, because
        // getItemViewType and getViewTypeCount let the ListView keep the kinds apart. That is why
        // only the item type needs its tag read back.
        if (null == ret) {
            switch (type) {
                case VIEW_TYPE_ITEM:
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    ret = inflater.inflate(R.layout.wdb_view_collection_product_item, null);
                    holder = new ViewHolder();
                    holder.image = (WdImageView) ret.findViewById(R.id.babyImg);
                    holder.stateIcon = (ImageView) ret.findViewById(R.id.img_state);
                    holder.nameText = (TextView) ret.findViewById(R.id.text_product_name);
                    holder.similarButton = (Button) ret.findViewById(R.id.imgbtn_find_same);
                    holder.checkBox = (CheckBox) ret.findViewById(R.id.checkbox);
                    holder.priceLayout = (ViewGroup) ret.findViewById(R.id.ll_on_sale_product_parent);
                    holder.invalidIcon = (ImageView) ret.findViewById(R.id.img_invalid);
                    holder.stateText = (TextView) ret.findViewById(R.id.text_product_state);
                    holder.shopButton = (Button) ret.findViewById(R.id.text_goto_shop);
                    holder.togetherBuyView = ret.findViewById(R.id.layout_buyer_together);

                    ((TextView) holder.priceLayout.findViewById(R.id.wdb_text_product_old_price)).getPaint().setFakeBoldText(true);
                    ((TextView) holder.priceLayout.findViewById(R.id.text_product_price)).getPaint().setFakeBoldText(true);

                    ret.setTag(holder);

                    break;

                case VIEW_TYPE_LINE:
                    LayoutInflater inflater2 = LayoutInflater.from(parent.getContext());
                    ret = inflater2.inflate(R.layout.wdb_view_collection_product_item_line, null);
                    break;

            }

        } else {
            switch (type) {
                case VIEW_TYPE_ITEM:
                    holder = (ViewHolder) ret.getTag();
                    break;
            }
        }
        // The bind calls below run on every bind, not just at inflation. Each helper must set both
        // branches of visibility and state, or a recycled row shows stale values from its previous
        // item.
        if (VIEW_TYPE_LINE != type) {
            final ProductInfo info = getItem(position);
            if (!"INVALID_ITEM_ID".equals(info.itemID)) {
                holder.image.load(info.itemMainPic);
                bindStateIcons(info, holder.stateIcon, holder.invalidIcon);
                bindShopButton(holder.shopButton, info);
                bindPriceViews(info, holder.stateText, holder.shopButton, holder.priceLayout, holder.nameText);
                holder.nameText.setText(info.itemName.trim());
                bindCheckBox(holder.checkBox, position, info);
                bindSimilarButton(holder.similarButton, info);
                bindTogetherBuy(info, holder.togetherBuyView, position);
            }
        }
        return ret;
    }

    /**
     * The listener is cleared outside NORMAL mode so that a recycled row cannot open a shop while
     * editing. Whether the button is visible at all is decided later, in bindPriceViews.
     */
    private void bindShopButton(Button shopButton, final ProductInfo info) {
        if (Mode.NORMAL == this.mode) {
            shopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openShop(v.getContext(), info);
                }
            });
        } else {
            shopButton.setOnClickListener(null);
        }
    }

    private void bindSimilarButton(Button similarButton, final ProductInfo info) {
        // Hidden in EDIT mode and for prevented items. Down or deleted items still get the button
        // in NORMAL mode.
        boolean showSimilarButton = Mode.EDIT != this.mode && !info.isPrevent();
        if (showSimilarButton) {
            similarButton.setVisibility(View.VISIBLE);
            similarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSimilarPage(info);
                }
            });
        } else {
            similarButton.setVisibility(View.GONE);
        }
    }

    private void bindCheckBox(CheckBox checkBox, int position, ProductInfo info) {
        if (Mode.EDIT == this.mode) {
            checkBox.setVisibility(View.VISIBLE);
            // ListView checked positions count header views, so the adapter position is offset.
            // For example, with one header, adapter position 3 is list position 4.
            boolean checked = listView.isItemChecked(position + listView.getHeaderViewsCount());
            checkBox.setChecked(checked);
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Navigates first and then logs a click with the item id and the status string from CollectUt.
     */
    private void openSimilarPage(ProductInfo info) {

        WdTransaction.getInstance().toSimilarPage(info.itemID);
        HashMap<String, String> paramsMap = new HashMap<String, String>(2);
        paramsMap.put("itemId", info.itemID);
        paramsMap.put("itemStatus", CollectUt.getItemStatus(info));
        WDUT.commitClickEvent("collect_item_xiangsi", paramsMap);
    }

    /**
     * Invalid items hide the price group and show a status label, with a shop button only in
     * NORMAL mode. Sellable items hide the label and the button and fill in the current and old
     * prices. The two branches also set the name color, because recycled rows would otherwise keep
     * the previous item's color.
     */
    private void bindPriceViews(ProductInfo info, TextView priceTextView, Button priceViewButton, ViewGroup onSaleGroup, TextView productName) {
        if (info != null) {
            if (info.isDown() || info.isItemDelete() || info.isPrevent()) {
                priceTextView.setVisibility(View.VISIBLE);
                onSaleGroup.setVisibility(View.INVISIBLE);

                if (Mode.EDIT == this.mode) {
                    priceViewButton.setVisibility(View.GONE);
                } else {
                    priceViewButton.setVisibility(View.VISIBLE);
                }

                // The label starts with the off-shelf wording and is then overridden. Deleted
                // takes precedence over prevented, so an item that is both shows the deleted
                // label.
                String priceText = priceTextView.getResources().getString(R.string.product_invalid, "已下架");
                if (info.isItemDelete()) {
                    priceText = priceTextView.getResources().getString(R.string.product_invalid, "已删除");
                } else if (info.isPrevent()) {
                    priceText = priceTextView.getResources().getString(R.string.product_invalid, "违禁");
                }
                priceTextView.setText(priceText);

                productName.setTextColor(productName.getContext().getResources().getColor(R.color.wdb_gray23));
            } else {
                priceTextView.setVisibility(View.GONE);
                priceViewButton.setVisibility(View.GONE);
                onSaleGroup.setVisibility(View.VISIBLE);

                TextView currentTextView = onSaleGroup.findViewById(R.id.text_product_price);
                TextView oldTextView = onSaleGroup.findViewById(R.id.wdb_text_product_old_price);

                long point = info.itemPoint;
                long pointPrice = info.itemPointPrice;
                // A point value of zero or less means a cash-only price. A promotional item shows
                // getPriceFormat, and any other item shows getOldPriceFormat as its current price.
                if (point <= 0) {
                    Price displayPrice = null;
                    if (info.isPreference) {
                        displayPrice = info.getPriceFormat();
                    } else {
                        displayPrice = info.getOldPriceFormat();
                    }
                    if (displayPrice != null) {
                        String priceValueStr = PriceUtil.getFullPriceValue(displayPrice);
                        SpannableString priceSpanStr = new SpannableString(priceValueStr);
                        // Shrinks only the first character of the formatted price to 83% size.
                        priceSpanStr.setSpan(new RelativeSizeSpan(0.83f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        currentTextView.setText(priceSpanStr);
                        currentTextView.setVisibility(View.VISIBLE);
                    } else {
                        currentTextView.setVisibility(View.GONE);
                    }
                    // The old price appears only for promotional items whose original price
                    // differs from the current price. Otherwise the current price already shows
                    // the old-price value.
                    if (info.isPreference && info.itemOriginalPrice != info.itemPrice) {
                        Price oldPrice = info.getOldPriceFormat();
                        if (oldPrice != null) {
                            oldTextView.setText(PriceUtil.getFullPriceValue(oldPrice));
                            oldTextView.setVisibility(View.VISIBLE);
                        } else {
                            oldTextView.setVisibility(View.GONE);
                        }
                    } else {
                        oldTextView.setVisibility(View.GONE);
                    }
                } else {
                    Context context = currentTextView.getContext();
                    // The template fills the cash part with %s and the point count with %d after
                    // the wdb_rmb text. For example, 50 points fills %d with 50 and ends the
                    // string with the two-character points word.
                    String template = context.getResources().getString(R.string.wdb_rmb) + "%s+%d 积分";
                    // 展示积分+现金
                    String price = NumberParser.parseDivision(pointPrice, 100.0);
                    String substring = String.format(Locale.CHINA, template, price, point);
                    SpannableString priceSpanStr = new SpannableString(substring);
                    // The first span shrinks the last two characters, the points word. The second
                    // span shrinks the first character, where the wdb_rmb text begins.
                    priceSpanStr.setSpan(new RelativeSizeSpan(0.83f), substring.length() - 2, substring.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    priceSpanStr.setSpan(new RelativeSizeSpan(0.83f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    currentTextView.setText(priceSpanStr);
                    currentTextView.setVisibility(View.VISIBLE);
                    // 展示原价
                    Price originPriceObj = info.getOldPriceFormat();
                    if (originPriceObj != null) {
                        String originPrice = PriceUtil.getFullPriceValue(originPriceObj);
                        if (originPrice != null) {
                            oldTextView.setVisibility(View.VISIBLE);
                            oldTextView.setText(originPrice);
                        } else {
                            oldTextView.setVisibility(View.GONE);
                        }
                    } else {
                        oldTextView.setVisibility(View.GONE);
                    }
                }

                productName.setTextColor(productName.getContext().getResources().getColor(R.color.color_black_product_name));
            }
        }
    }

    /**
     * Opens the shop page with the shop_id parameter and then logs a click with the item id, item
     * status and shop id.
     */
    private void openShop(Context context, ProductInfo info) {
        Map<String, String> param = new HashMap<>();
        param.put("shop_id", info.shopId);
        WDBRoute.shopDetail(context, param);
        HashMap<String, String> paramsMap = new HashMap<String, String>(3);
        paramsMap.put("itemId", info.itemID);
        paramsMap.put("itemStatus", CollectUt.getItemStatus(info));
        paramsMap.put("shopId", info.shopId);
        WDUT.commitClickEvent("collect_item_guang", paramsMap);
    }

    /**
     * The icons follow this order of precedence: invalid first, then zero stock, then promotion.
     * Only one icon is visible at a time, and none for a plain sellable item.
     */
    private void bindStateIcons(ProductInfo info, ImageView stateIcon, ImageView invalidIcon) {
        if (info == null || stateIcon == null) {
            return;
        }
        if (info.isDown() || info.isItemDelete() || info.isPrevent()) {
            invalidIcon.setVisibility(View.VISIBLE);
            stateIcon.setVisibility(View.GONE);
        } else {
            String itemStock = info.itemStock;
            // Stock is compared as the exact string "0". A null stock or any other text counts as
            // in stock.
            boolean isStockZero = "0".equals(itemStock);
            if (isStockZero) {
                stateIcon.setVisibility(View.VISIBLE);
                invalidIcon.setVisibility(View.GONE);
                stateIcon.setImageResource(R.drawable.stock_is_zero_icon);
            } else {
                if (info.isPreference) {
                    stateIcon.setVisibility(View.VISIBLE);
                    invalidIcon.setVisibility(View.GONE);
                    stateIcon.setImageResource(R.drawable.promotion);
                } else {
                    stateIcon.setVisibility(View.GONE);
                    invalidIcon.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A position outside the list throws from items.get, so the ListView must ask only for
        // positions within getCount.
        return "INVALID_ITEM_ID".equals(items.get(position).itemID) ? VIEW_TYPE_LINE : VIEW_TYPE_ITEM;
    }

    /**
     * Returns null when there is no backing list; otherwise it returns a new list, possibly empty.
     * The invalid items keep their list order, and the divider placeholder is skipped.
     */
    public ArrayList<ProductInfo> getInvalidItems() {
        if (items == null) {
            return null;
        }
        int size = items.size();
        ArrayList<ProductInfo> outdatedList = new ArrayList<ProductInfo>(size);
        ProductInfo info;
        for (int i = 0; i < size; i++) {
            info = items.get(i);
            if (!"INVALID_ITEM_ID".equals(info.itemID) && (info.isDown() || info.isItemDelete() || info.isPrevent())) {
                outdatedList.add(info);
            }
        }
        return outdatedList;
    }

    /**
     * Called on every bind, so the 2201 "collect_item" event fires each time a row is bound,
     * recycled scrolling included. The bothbuyTag and invalidTag values record whether the
     * together-buy entry was shown and whether the item is invalid. String concatenation turns a
     * null shopId or itemId into the text "null".
     */
    private void bindTogetherBuy(ProductInfo info, View togetherBuyView, final int position) {
        if (info != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("shopId", info.shopId + "");
            params.put("itemId", info.itemID + "");

            final ProductInfo param = info;
            if (info != null && info.isShowTogetherBuy) {
                togetherBuyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Validity is checked again at tap time, and an empty redirect URL makes
                        // the tap do nothing. The channel is appended as the wchannel query
                        // parameter before the H5 page opens. The same built URL is then logged
                        // with the click.
                        if (!param.isDown() && !param.isItemDelete() && !param.isPrevent()) {

                            if (!TextUtils.isEmpty(param.togetherBuyRedirectUrl)) {
                                Uri uriItem = Uri.parse(param.togetherBuyRedirectUrl);
                                Uri.Builder uriBuilder = uriItem.buildUpon();
                                uriBuilder.appendQueryParameter("wchannel", CHANNEL_NAME);
                                HybridClient.toStaticH5(v.getContext(), uriBuilder.build().toString());
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("itemId", param.itemID);
                                params.put("shopId", param.shopId);
                                params.put("url", uriBuilder.build().toString());
                                WDUT.commitClickEvent("tip_bothbuy_click", params);
                            }
                        }
                    }
                });
                params.put("bothbuyTag", "1");
                params.put("url", "" + info.togetherBuyRedirectUrl);
                togetherBuyView.setVisibility(View.VISIBLE);
            } else {
                params.put("bothbuyTag", "0");
                // Only the visibility is reset here. The old listener stays attached, but it
                // cannot be tapped while the view is gone.
                togetherBuyView.setVisibility(View.GONE);
            }

            String invalidTag = "0";
            if (info.isDown() || info.isItemDelete() || info.isPrevent()) {
                invalidTag = "1";
            }
            params.put("invalidTag", invalidTag);
            params.put("positionIndex", position + "");
            CollectUt.track(2201, params, "collect_item");
        }
    }

    /**
     * Stops at the first item whose itemStatus is 2. A null or empty list gives false.
     */
    public boolean hasItemWithStatus2() {
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                if (items.get(i).itemStatus == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    public void removeInvalidPlaceholder() {
        if (items != null) {
            ProductInfo line = new ProductInfo();
            line.itemID = "INVALID_ITEM_ID";
            // List.remove(Object) drops only the first equal entry and reports whether one was
            // found. The view is refreshed only when something was removed.
            if (items.remove(line)) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Caches the child views of an item row, so that rebinding avoids repeated findViewById calls.
     * It is stored as the row's tag.
     */
    static class ViewHolder {
        public WdImageView image;
        public ImageView stateIcon;
        public TextView nameText;
        public Button similarButton;
        public CheckBox checkBox;
        public ViewGroup priceLayout;
        public ImageView invalidIcon;
        public TextView stateText;
        public Button shopButton;
        public View togetherBuyView;
    }

    /**
     * NORMAL enables shop and similar-item navigation. EDIT shows checkboxes and hides those
     * actions.
     */
    public enum Mode {
        NORMAL, EDIT
    }

    /**
     * Appended as the wchannel query parameter to the together-buy redirect URL before it is
     * opened and logged.
     */
    public static final String CHANNEL_NAME = "wdfavoritesItem";
}
