/*
 * Shows the user's collected products in a RecyclerView built on BaseQuickAdapter. Each data
 * element is a ProductCard: getDefItemViewType turns its card type into a view type,
 * onCreateDefViewHolder builds the matching holder, and convert passes it through bindCard to one
 * bind method per row kind. Adapter-wide state (editMode, viewMode, checkedItemIds, the hidden
 * counts and loadingMore) is read during binding, and the setters call notifyDataSetChanged so
 * every visible row is rebound. Clickable views get the card as their tag and this adapter as
 * their listener. onClick then uses the view id to choose navigation, tracking, selection or a
 * callback to the ItemActionListener.
 */
package com.jalnelix.android.wdb.my.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import com.daimajia.swipe.SwipeLayout;
import com.fenvolin.lib.utils.DensityUtils;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.recommend.holder.FullSpanGuessViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil.DensityUtil;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.jalnelix.android.wdb.business.ui.FlowLayout;
import com.jalnelix.android.wdb.business.ui.LinearCircleLayout;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.model.collect.CountItemFeedResponse;
import com.jalnelix.android.wdb.my.thor.model.collect.DownPriceProductInfo;
import com.jalnelix.android.wdb.my.thor.model.collect.ProductCard;
import com.jalnelix.android.wdb.my.thor.model.collect.ProductInfo;
import com.jalnelix.android.wdb.my.ui.activity.ProductDynamicActivity;
import com.jalnelix.android.wdb.my.util.CountFormatUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.swipelayout.WdSwipeLyaout;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.transaction.WdTransaction;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One listener instance serves every bound view, so onClick must recover the row's data from the
 * tag of the clicked view instead of from a position.
 */
public class ProductCollect2Adapter extends BaseQuickAdapter implements View.OnClickListener {

    /**
     * Receives item clicks, checkbox changes and menu or delete actions from onClick; set through
     * setItemListener before rows can be tapped.
     */
    private ItemActionListener<ProductCard> itemListener;
    /**
     * Read only by bindExtraButton for the top row (card type 4); a value above zero is added in
     * parentheses, so 5 shows 展开更多(5). A new value appears only after the row is rebound.
     */
    public int topHiddenCount = 0; // 顶部更多加载个数
    /**
     * Same as topHiddenCount, but for the bottom expand row (card type 5).
     */
    public int bottomHiddenCount = 0; // 底部更多加载个数
    /**
     * While true, the bottom expand row shows its progress bar and drops the arrow icon. Within
     * this adapter it is only set to true, on a bottom-row tap; the field is public so the host
     * can clear it before rebinding.
     */
    public boolean loadingMore = false; // 底部更多加载中

    /**
     * Edit mode: <br/>
     * {@link EditMode#NORMAL} <br/>
     * {@link EditMode#EDIT}
     */
    public static enum EditMode {
        NORMAL,
        EDIT
    }

    /**
     * View mode:
     * <p>
     * {@link ViewMode#List} 代表列表模式
     * {@link ViewMode#GRID} 代表表格模式
     * </p>
     */
    public static enum ViewMode {
        List,
        GRID
    }


    private EditMode editMode = EditMode.NORMAL;
    private ViewMode viewMode = ViewMode.List;
    /**
     * Holds itemIds, not positions, so a selection survives rebinds and reordering. Cleared by
     * clearCheckedItems and removeItems; bindCheckBox reads it to restore each checkbox.
     */
    private HashSet<String> checkedItemIds = new HashSet<>(); // 选中的itemid


    /**
     * Every data element is cast to ProductCard here, so the adapter's data may hold only
     * ProductCard instances.
     */
    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item, int position) {
        bindCard(baseViewHolder, (ProductCard) item, position);
    }

    /**
     * Rebinds all rows so checkboxes, swipe and buttons follow the new mode; the current selection
     * in checkedItemIds is kept.
     */
    public void setEditMode(EditMode editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public EditMode getEditMode() {
        return editMode;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    /**
     * notifyDataSetChanged makes getDefItemViewType run again, so product rows switch between list
     * holders (type 0) and grid holders (type 16).
     */
    public void setViewMode(ViewMode mode) {
        this.viewMode = mode;
        notifyDataSetChanged();
    }

    /**
     * @return 获取失效商品列表
     */
    public HashSet<String> getInvalidItemIds() {
        if (mData == null) {
            return null;
        }

        int size = mData.size();
        HashSet<String> ids = new HashSet<>(size);
        for (int i = 0; i < size; i++) {
            ProductCard card = (ProductCard) mData.get(i);
            if (card instanceof ProductInfo) {
                ProductInfo productCard = (ProductInfo) card;
                if (productCard.isDown() || productCard.isItemDelete() || productCard.isPrevent()) {
                    ids.add(productCard.itemId);
                }
            }
        }
        return ids;
    }

    /**
     * 清空以选择商品
     */
    public void clearCheckedItems() {
        checkedItemIds.clear();
        notifyDataSetChanged();
    }

    public void setItemListener(ItemActionListener<ProductCard> itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Picks the binder from the holder's view type, which getDefItemViewType derived from the
     * card. Types 4 and 5 share bindExtraButton, which tells them apart by card type. Type 12
     * binds like type 0 because onCreateDefViewHolder gives it the list holder. A type not named
     * here is left unbound.
     */
    protected void bindCard(@NonNull BaseViewHolder viewHolder, ProductCard card, int position) {
        int type = viewHolder.getItemViewType();

        if (type == 12 || type == 0) {
            bindListItem(viewHolder, card, position);
        } else if (type == 5) {
            bindExtraButton(viewHolder, card);
        } else if (type == 4) {
            bindExtraButton(viewHolder, card);
        } else if (type == 1 || type == 3) {
            bindTitle(viewHolder, type, position);
        } else if (type == 7) {
            bindGuessItem2(viewHolder, card, position);
        } else if (type == 16) {
            bindGridItem(viewHolder, card, position);
        } else if (type == 6) {
            bindClearButton(viewHolder, card);
        } else if (type == 17) {
            bindActiveCard(viewHolder, card);
        } else if (type == 2) {
            bindMenuHeader(viewHolder, position);
        }
    }

    /**
     * The icon shows the mode a tap would switch to: the grid icon while in list mode and the list
     * icon in grid mode. The tap reaches onClick's R.id.menu branch, which only forwards it to
     * onItemMenuClick; the adapter does not change viewMode itself.
     */
    private void bindMenuHeader(@NonNull BaseViewHolder holder, int position) {
        MenuViewHolder viewHolder = (MenuViewHolder) holder;

        if (viewMode == ViewMode.GRID) {
            viewHolder.menuIcon.setImageResource(R.drawable.wdb_my_ic_list);
        } else {
            viewHolder.menuIcon.setImageResource(R.drawable.wdb_my_ic_grid);
        }

        viewHolder.menuIcon.setOnClickListener(this);

    }

    /**
     * The card must be a CountItemFeedResponse. Its feedCount is formatted into the tip text, and
     * the main pictures of its itemList become the URLs for the icon row.
     */
    private void bindActiveCard(@NonNull BaseViewHolder holder, ProductCard card) {
        if (card == null) {
            return;
        }

        ActiveViewHolder viewHolder = (ActiveViewHolder) holder;

        CountItemFeedResponse response = (CountItemFeedResponse) card;
        viewHolder.tipText.setText(mContext.getString(R.string.wdb_my_active_count,
                CountFormatUtil.formatCount(response.feedCount)));

        ArrayList<String> imageUrls = new ArrayList<>(response.itemList.size());
        for (ProductInfo item : response.itemList) {
            imageUrls.add(item.itemMainPic);
        }
        viewHolder.icons.setData(imageUrls, 3);
        viewHolder.itemView.setOnClickListener(this);
    }

    /**
     * The product goes on the root view's tag so onClick can read it back. A grid cell still has
     * card type 0, so a tap goes through the same select-or-open logic as a list row.
     */
    private void bindGridItem(@NonNull BaseViewHolder holder, ProductCard card, int position) {
        GridItemViewHolder viewHolder = (GridItemViewHolder) holder;

        ProductInfo item = (ProductInfo) card;
        viewHolder.image.load(item.itemMainPic);

        bindStockStatus(item, viewHolder.invalidTag, viewHolder.activeTip);
        bindCheckBox(viewHolder.checkBox, item);
        viewHolder.itemView.setTag(item);
        viewHolder.itemView.setOnClickListener(this);
    }

    /**
     * Only one label shows, in priority order: invalid, then sold out (itemStock "0"), then low
     * stock (a non-empty stockNoticeContent). For example, an invalid item with stock "0" shows
     * 已失效, not 已售罄.
     */
    private void bindStockStatus(ProductInfo item, TextView stockTV, TextView upcomingTV) {
        if (item == null) {
            return;
        }
        if (isInvalid(item)) {
            stockTV.setVisibility(View.VISIBLE);
            stockTV.setText("已失效");
            upcomingTV.setVisibility(View.GONE);
        } else if ("0".equals(item.itemStock)) {
            stockTV.setVisibility(View.VISIBLE);
            stockTV.setText("已售罄");
            upcomingTV.setVisibility(View.GONE);
        } else {
            stockTV.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(item.stockNoticeContent)) {
                upcomingTV.setVisibility(View.VISIBLE);
                upcomingTV.setText("低库存");
            } else {
                upcomingTV.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Recommendation rows are bound by FullSpanGuessViewHolder itself; the card must be a
     * RecommendItemModel.
     */
    private void bindGuessItem2(@NonNull BaseViewHolder holder, ProductCard card, int position) {
        ((FullSpanGuessViewHolder) holder).bindGuessItem((RecommendItemModel) card, position);
    }

    /**
     * The card goes on the button's tag so onClick's R.id.btn_clear branch can pass it to
     * onItemClick.
     */
    private void bindClearButton(@NonNull BaseViewHolder holder, ProductCard card) {
        Button btn = holder.itemView.findViewById(R.id.btn_clear);
        btn.setTag(card);
        btn.setOnClickListener(this);
    }

    /**
     * The top row (card type 4) never shows progress, because loading applies only to the bottom
     * row. The bottom row shows the progress bar instead of the arrow while loadingMore is set, so
     * a rebind during loading keeps the spinner.
     */
    private void bindExtraButton(@NonNull BaseViewHolder holder, ProductCard card) {
        TextView layout = holder.itemView.findViewById(R.id.text_extra);
        ProgressBar progressBar = holder.itemView.findViewById(R.id.progressBar);

        if (card.getCardType() == 4) {
            layout.setText(topHiddenCount > 0 ? "展开更多(" + topHiddenCount + ")" : "展开更多");
            Drawable drawable = AppCompatResources.getDrawable(mContext, R.drawable.wdb_my_ic_arrow_down);

            layout.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            progressBar.setVisibility(View.GONE);

        } else {
            layout.setText(bottomHiddenCount > 0 ? "展开更多(" + bottomHiddenCount + ")" : "展开更多");
            progressBar.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
            Drawable drawable = AppCompatResources.getDrawable(mContext, R.drawable.wdb_my_ic_arrow_down);
            layout.setCompoundDrawablesWithIntrinsicBounds(null, null, loadingMore ? null : drawable, null);
        }

        holder.itemView.setTag(card);
        holder.itemView.setOnClickListener(this);
    }

    /**
     * bindCard sends only types 1 and 3 here, so only those branches set a title.
     */
    private void bindTitle(@NonNull BaseViewHolder holder, int type, int position) {
        TextView title = holder.itemView.findViewById(R.id.text_title);
        if (type == 1) {
            title.setText("降价商品");
        } else if (type == 2) {
            title.setText("全部商品");
        } else if (type == 3) {
            title.setText("大家都喜欢");
        }
    }

    /**
     * The binders run in turn on one recycled holder, and each one sets visibility in every branch
     * so nothing left over from a previous item remains. The click listener goes on view_content,
     * not the root, so taps on the swipe menu behind it don't count as item taps.
     */
    private void bindListItem(@NonNull BaseViewHolder holder, ProductCard card, int position) {
        ListItemViewHolder viewHolder = (ListItemViewHolder) holder;

        ProductInfo item = (ProductInfo) card;

        viewHolder.image.load(item.itemMainPic);

        bindTags(item, viewHolder.tagLayout, viewHolder.invalidTag, viewHolder.deprice, viewHolder.stockText);
        bindActionButtons(viewHolder.shopButton, viewHolder.goShopButton, item);
        bindPrice(item, viewHolder.priceText, viewHolder.oldPrice);
        viewHolder.name.setText(item.itemName.trim());
        bindCheckBox(viewHolder.checkBox, item);
        bindShopButton(viewHolder.findSameButton, item);
        bindSimilarItems(viewHolder.similarLayout, item);
        bindButton(viewHolder.deleteButton, item);
        bindSwipe(viewHolder.swipeLayout, item);

        viewHolder.itemView.setTag(item);
        holder.itemView.findViewById(R.id.view_content).setTag(item);
        holder.itemView.findViewById(R.id.view_content).setOnClickListener(this);
    }

    /**
     * Swiping is allowed only in NORMAL mode, so the swipe-out delete button doesn't compete with
     * multi-select in EDIT mode.
     */
    private void bindSwipe(WdSwipeLyaout swipe, ProductInfo item) {
        if (item == null) {
            return;
        }
        swipe.setSwipeEnabled(EditMode.NORMAL == editMode);
    }

    /**
     * Tapping the delete button reaches onClick's R.id.btn_delete branch, which reports it through
     * onItemMenuClick.
     */
    private void bindButton(Button button, ProductInfo item) {
        button.setTag(item);
        button.setOnClickListener(this);
    }

    /**
     * Fills up to three image slots in order and then hides the unused ones. With two similar
     * items, i ends at 2 and only babyImg3 is hidden; with one, babyImg2 and babyImg3 are both
     * hidden. Filled slots are made visible again each time because holders are recycled.
     */
    private void bindSimilarItems(ViewGroup similarLayout, ProductInfo item) {
        if (item.similarityItemList != null && !item.similarityItemList.isEmpty()) {
            WdImageView imageView;
            int i = 0;
            while (i < item.similarityItemList.size() && i < 3) {
                ProductInfo.SimilarityItem simItem = item.similarityItemList.get(i);
                imageView = null;
                switch (i) {
                    case 0:
                        imageView = similarLayout.findViewById(R.id.babyImg1);
                        break;
                    case 1:
                        imageView = similarLayout.findViewById(R.id.babyImg2);
                        break;
                    case 2:
                        imageView = similarLayout.findViewById(R.id.babyImg3);
                        break;
                }
                imageView.setVisibility(View.VISIBLE);
                imageView.load(simItem.itemMainPic);
                i++;
            }

            // hide the image slots that got no similar item
            if (i < 2) {
                similarLayout.findViewById(R.id.babyImg2).setVisibility(View.GONE);
                similarLayout.findViewById(R.id.babyImg3).setVisibility(View.GONE);
            } else if (i < 3) {
                similarLayout.findViewById(R.id.babyImg3).setVisibility(View.GONE);
            }

            similarLayout.setVisibility(View.VISIBLE);
        } else {
            similarLayout.setVisibility(View.GONE);
        }

        similarLayout.setTag(item);
        similarLayout.setOnClickListener(this);
    }


    /**
     * Dispatches on the clicked view's id. The card comes from the view's tag, so every branch
     * that uses card relies on the bind method having tagged that view.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        ProductCard card = (ProductCard) view.getTag();
        // Both similar-item entry points open the similar page; they differ only in the tracking
        // action name.
        if (i == R.id.imgbtn_find_same) {
            trackSimilarClick((ProductInfo) card, "collect_item_xiangsi");
        } else if (i == R.id.recs) {
            trackSimilarClick((ProductInfo) card, "collect_item_similar");
        } else if (i == R.id.btn_shop) {
            Context context = view.getContext();
            ProductInfo item = (ProductInfo) card;
            openShop(context, item);

            HashMap<String, Object> params = new HashMap<>(3);
            params.put("actionName", "go_shop");
            params.put("shopId", item.shopId);
            WDUT.trackClickEvent("click_shop", params);

        } else if (i == R.id.imgbtn_goshop) {
            Context context = view.getContext();
            ProductInfo item = (ProductInfo) card;
            openShop(context, item);

            HashMap<String, String> params = new HashMap<>(3);
            params.put("itemId", item.itemId);
            params.put("itemStatus", getItemStatus(item));
            params.put("shopId", item.shopId);
            WDUT.commitClickEvent("collect_item_guang", params);
        } else if (i == R.id.more_const) {
            if (card.getCardType() == 5) {
                loadingMore = true;
                ProgressBar progressBar = view.findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
                TextView layout = view.findViewById(R.id.text_extra);

                Drawable drawable = AppCompatResources.getDrawable(mContext, R.drawable.wdb_my_ic_arrow_down);
                layout.setCompoundDrawablesWithIntrinsicBounds(null, null, loadingMore ? null : drawable, null);

            }
            if (itemListener != null) {
                itemListener.onItemClick(card, view);
            }
        } else if (i == R.id.btn_clear) {
            if (itemListener != null) {
                itemListener.onItemClick(card, view);
            }
        } else if (i == R.id.btn_delete) {
            if (itemListener != null) {
                itemListener.onItemMenuClick(card, view);
            }
        } else if (i == R.id.menu) {
            if (itemListener != null) {
                itemListener.onItemMenuClick(card, view);
            }
        } else if (i == R.id.cstt_parent) {
            Intent intent = new Intent(view.getContext(), ProductDynamicActivity.class);
            view.getContext().startActivity(intent);
            WDUT.trackClickEvent("item_dynamic");
        } else {
            if (card.getCardType() == 0) {
                CheckBox checkBox = view.findViewById(R.id.checkbox);
                checkBox.setChecked(!checkBox.isChecked());
                if (EditMode.EDIT == editMode) {
                    if (checkBox.isChecked()) {
                        checkedItemIds.add(((ProductInfo) card).itemId);
                    } else {
                        checkedItemIds.remove(((ProductInfo) card).itemId);
                    }
                    if (itemListener != null) {
                        itemListener.onItemCheck(card, view, checkedItemIds.size());
                    }
                } else {
                    itemListener.onItemClick(card, view);
                }
            } else {
                itemListener.onItemClick(card, view);
            }
        }

    }

    /**
     * Binds the find-same button and hides it in EDIT mode and for invalid or sold-out items.
     */
    private void bindShopButton(Button btn, ProductInfo product) {
        if (EditMode.EDIT == editMode || isInvalid(product) || "0".equals(product.itemStock)) {
            btn.setVisibility(View.GONE);
            return;
        }
        btn.setVisibility(View.VISIBLE);
        btn.setTag(product);
        btn.setOnClickListener(this);
    }

    /**
     * Opens the similar page before tracking. moduleType is 1 for product rows (card type 0) and 0
     * for other card types, such as price-drop items.
     */
    private void trackSimilarClick(ProductInfo item, String actionName) {
        WdTransaction.getInstance().toSimilarPage(item.itemId);

        HashMap<String, Object> params = new HashMap<>(2);
        params.put("itemId", item.itemId);
        params.put("shopId", item.shopId);
        params.put("moduleType", item.getCardType() == 0 ? 1 : 0);
        params.put("itemStatus", getItemStatus(item));

        WDUT.trackClickEvent(actionName, params);
    }

    /**
     * The checked state comes from checkedItemIds, so a recycled checkbox never keeps another
     * item's state.
     */
    private void bindCheckBox(CheckBox checkBox, ProductInfo product) {
        if (EditMode.EDIT == editMode) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(checkedItemIds.contains(product.itemId));
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Invalid items show no price. Without points, a promoted item shows its current price, plus
     * its original price struck through when the two differ; a normal item shows its original
     * price format as the main price. With points, the text is cash plus points. Last, the
     * struck-through price is dropped when both texts together are wider than 140dp.
     */
    private void bindPrice(ProductInfo item, TextView priceTV, TextView oldPriceTV) {
        if (item == null) {
            return;
        }

        if (isInvalid(item)) {
            oldPriceTV.setVisibility(View.GONE);
            priceTV.setVisibility(View.GONE);
            return;
        } else {
            oldPriceTV.setVisibility(View.VISIBLE);
            priceTV.setVisibility(View.VISIBLE);
        }

        long itemPoint = item.itemPoint;
        long itemPointPrice = item.itemPointPrice;

        PriceUtil.Price price;

        // itemPoint of zero or below means a plain cash price.
        if (itemPoint <= 0L) {
            if (item.isPreference) {
                price = item.getPriceFormat();
            } else {
                price = item.getOldPriceFormat();
            }
            if (price != null) {
                priceTV.setText(PriceUtil.getFullPriceValue(price));
                priceTV.setVisibility(View.VISIBLE);
            } else {
                priceTV.setVisibility(View.GONE);
            }

            // The struck-through price appears only when the promotion actually changes the price;
            // for example, price 1990 and original 2990 show both, while equal values show one.
            if (item.isPreference && item.itemOriginalPrice != item.itemPrice) {
                price = item.getOldPriceFormat();
                if (price != null) {
                    oldPriceTV.setText(PriceUtil.getFullPriceValue(price));
                    oldPriceTV.setVisibility(View.VISIBLE);
                } else {
                    oldPriceTV.setVisibility(View.GONE);
                }
            } else {

                oldPriceTV.setVisibility(View.GONE);
            }

        } else {
            // The currency symbol comes from resources, and the pattern adds cash and points; %d
            // takes the long itemPoint.
            String format = priceTV.getContext().getResources()
                    .getString(R.string.wdb_my_rmb) + "%s+%d 积分";

            // 现金价
            String cashPrice = NumberParser.parseDivision(itemPointPrice, 100.0);

            // If cashPrice comes back as 19.9 and itemPoint is 50, the text is the currency symbol
            // followed by 19.9+50 积分.
            String priceTxt = String.format(Locale.CHINA, format, cashPrice, itemPoint);

            SpannableString spannableString = new SpannableString(priceTxt);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.83f);

            // The span covers the last two characters, the 积分 suffix, and draws them at 83% size.
            spannableString.setSpan(sizeSpan, priceTxt.length() - 2,
                    priceTxt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            priceTV.setText(spannableString);

            price = item.getOldPriceFormat();

            if (price != null) {
                String oldPriceTxt = PriceUtil.getFullPriceValue(price);
                if (oldPriceTxt != null) {
                    oldPriceTV.setVisibility(View.VISIBLE);
                    oldPriceTV.setText(oldPriceTxt);
                } else {
                    oldPriceTV.setVisibility(View.GONE);
                }
            } else {
                oldPriceTV.setVisibility(View.GONE);
            }

        }

        // 如果过长，不显示划线价
        if (oldPriceTV.getVisibility() == View.VISIBLE && priceTV.getVisibility() == View.VISIBLE) {

            // The widths are measured with each view's own paint, so text size and strike-through
            // styling are included.
            TextPaint fullTextPaint = priceTV.getPaint();
            float fullTextWidth = priceTV.getText() != null
                    ? fullTextPaint.measureText(priceTV.getText().toString())
                    : 0f;

            TextPaint textPaint = oldPriceTV.getPaint();
            float oldTextWidth = oldPriceTV.getText() != null
                    ? textPaint.measureText(oldPriceTV.getText().toString())
                    : 0f;

            float textWidth = fullTextWidth + oldTextWidth;
            // The limit is converted from dp so it stays the same physical width on any screen
            // density; for example, 140dp is 420px at density 3.
            int maxWidth = DensityUtil.dip2px(mContext, 140f);

            if (textWidth > maxWidth) {
                oldPriceTV.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A null item counts as valid, so callers that pass null fall through to their normal-item
     * branches.
     */
    private boolean isInvalid(ProductInfo item) {
        if (item == null) {
            return false;
        }
        return item.isDown() || item.isItemDelete() || item.isPrevent();
    }

    /**
     * bindListItem passes invalidTag, deprice and stockText as stockTV, tagTV and activeTV.
     * Exactly one label group shows, in priority order: invalid, sold out, price reduction text,
     * stock notice, then promotion tags, and otherwise none.
     */
    private void bindTags(ProductCard card, FlowLayout tagLayout, TextView stockTV, TextView tagTV, TextView activeTV) {
        if (card == null) {
            return;
        }
        ProductInfo product = (ProductInfo) card;

        if (isInvalid(product)) {
            stockTV.setVisibility(View.VISIBLE);
            stockTV.setText("已失效");
            tagLayout.setVisibility(View.GONE);
            tagTV.setVisibility(View.GONE);
            activeTV.setVisibility(View.GONE);
        } else if ("0".equals(product.itemStock)) {
            stockTV.setVisibility(View.VISIBLE);
            stockTV.setText("已售罄");
            tagLayout.setVisibility(View.GONE);
            tagTV.setVisibility(View.GONE);
            activeTV.setVisibility(View.GONE);
        } else {
            stockTV.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(product.reduceContent)) {
                tagTV.setVisibility(View.VISIBLE);
                tagLayout.setVisibility(View.GONE);
                activeTV.setVisibility(View.GONE);
                tagTV.setText(product.reduceContent);
            } else if (!TextUtils.isEmpty(product.stockNoticeContent)) {
                tagTV.setVisibility(View.GONE);
                tagLayout.setVisibility(View.GONE);
                activeTV.setVisibility(View.VISIBLE);
                activeTV.setText(product.stockNoticeContent);
            } else if (product.promotionList != null && !product.promotionList.isEmpty()) {
                tagTV.setVisibility(View.GONE);
                activeTV.setVisibility(View.GONE);
                tagLayout.setVisibility(View.VISIBLE);
                // Recycled rows keep the tags of their previous item, so old tags are cleared
                // before new ones are added.
                tagLayout.removeAllViews();
                for (ProductInfo.Promotion promotion : product.promotionList) {
                    String str = promotion.desc;

                    TextView textView = new TextView(mContext);
                    textView.setText(str);
                    textView.setTextColor(Color.parseColor("#FFF2263F"));
                    textView.setTextSize(10f);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setBackgroundResource(R.drawable.wdb_my_tag_red_stroke_shape);
                    textView.setPadding(DensityUtil.dip2px(mContext, 3f), 0, DensityUtil.dip2px(mContext, 3f), 0);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    tagLayout.addView(textView, params);
                }
            } else {
                tagTV.setVisibility(View.GONE);
                activeTV.setVisibility(View.GONE);
                tagLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The shop button is only tagged and wired here, and its visibility is left unchanged. The
     * go-shop button appears only outside EDIT, for sold-out items without similar items, so a
     * sold-out item with similar items shows the similar row instead.
     */
    private void bindActionButtons(Button shopBtn, Button goShopBtn, ProductInfo item) {
        shopBtn.setTag(item);
        goShopBtn.setTag(item);
        shopBtn.setOnClickListener(this);
        goShopBtn.setOnClickListener(this);

        boolean visible = EditMode.EDIT != editMode
                && "0".equals(item.itemStock)
                && (item.similarityItemList == null
                || item.similarityItemList.isEmpty());
        goShopBtn.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    /**
     * 打开店铺
     */
    private void openShop(Context context, ProductInfo item) {
        Map<String, String> params = new HashMap<>();
        params.put("shop_id", item.shopId);
        WDBRoute.shopDetail(context, params);
    }


    /**
     * Checks are ordered, and the first match wins: a promoted item that is also sold out reports
     * cuxiao. Returns null for a null item.
     */
    public static String getItemStatus(ProductInfo item) {
        if (item == null) {
            return null;
        }

        if (item.isPreference) {
            return "cuxiao";
        } else if ("0".equals(item.itemStock)) {
            return "shouqing";
        } else if (item.isDown()) {
            return "xiajia";
        } else if (item.isItemDelete()) {
            return "shanchu";
        } else if (item.isPrevent()) {
            return "fengkong";
        } else {
            return "putong";
        }

    }

    /**
     * Returns the live set, not a copy, so changes made by the caller affect what bindCheckBox
     * shows.
     */
    public HashSet<String> getCheckedItemIds() {
        return checkedItemIds;
    }


    /**
     * For each id, one ProductInfo probe and one DownPriceProductInfo probe carrying only that
     * itemId are built. removeAll tests each data element with its equals against the probes, so
     * elements of either class can match when equality compares the id. Null or empty input, or
     * empty data, does nothing, and the selection is left as it is.
     */
    public void removeItems(List<String> ids) {
        List<ProductCard> removeCardListTmp = new ArrayList<>();
        if (mData != null && mData.size() > 0 && ids != null && ids.size() > 0) {
            for (String id : ids) {
                ProductInfo simpleProductInfo = new ProductInfo();
                simpleProductInfo.itemId = id;
                removeCardListTmp.add(simpleProductInfo);
            }
            for (String id : ids) {
                ProductInfo simpleProductInfo = new DownPriceProductInfo();
                simpleProductInfo.itemId = id;
                removeCardListTmp.add(simpleProductInfo);
            }
            mData.removeAll(removeCardListTmp);
            checkedItemIds.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 自定义的的Item的类型
     *
     * @param position Item的position
     * @return Item的类型
     */
    @Override
    protected int getDefItemViewType(int position) {
        ProductCard productCard = (ProductCard) mData.get(position);
        int type = productCard.getCardType();
        if (viewMode == ViewMode.GRID && type == 0) {
            type = 16;
        }
        return type;
    }

    /**
     * 进行自定义的ItemViewHolder的创建
     *
     * @param parent   父辈ViewGroup
     * @param viewType 之前确保的viewType
     * @return 创建的ViewHolder对象
     */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 1 || viewType == 3) {
            return new BaseViewHolder(getItemView(R.layout.wdb_my_view_collection_product_item_title, parent));
        }

        if (viewType == 4 || viewType == 5) {
            return new BaseViewHolder(getItemView(R.layout.wdb_my_view_collection_product_item_extra, parent));
        }

        if (viewType == 7) {
            return new FullSpanGuessViewHolder(parent, mLayoutInflater);
        }

        if (viewType == 16) {
            return new GridItemViewHolder(getItemView(R.layout.wdb_my_view_collection_product_item_grid, parent));
        }
        if (viewType == 6) {
            return new BaseViewHolder(getItemView(R.layout.wdb_my_view_collection_product_item_clear, parent));
        }
        if (viewType == 17) {
            return new ActiveViewHolder(getItemView(R.layout.wdb_my_view_collection_product_active, parent));
        }

        if (viewType == 2) {
            return new MenuViewHolder(getItemView(R.layout.wdb_my_view_collection_product_item_title_with_menu, parent));
        }

        return new ListItemViewHolder(getItemView(R.layout.wdb_my_view_collection_product_item_list, parent));
    }

    @Override
    protected boolean isFullSpan(int position) {
        int size = mData.size();
        if (position >= size) {
            return true;
        }

        return getDefItemViewType(position) != 16;
    }

    /**
     * 列表中item子项点击、选中和菜单监听
     *
     * @param <T> 数据类型
     */
    public interface ItemActionListener<T> {
        void onItemClick(T t, View v);

        void onItemCheck(T t, View v, int selectCount);

        void onItemMenuClick(T t, View v);


    }

    /**
     * Looks up each row view once per holder. The constructor also sets the fixed styling: the
     * strike-through on the old price, a pull-out swipe from the right edge to bottom_wrapper, and
     * the arrow on the similar row's more text.
     */
    public static class ListItemViewHolder extends BaseViewHolder {
        public CheckBox checkBox;
        public TextView invalidTag;
        public FlowLayout tagLayout;
        public TextView deprice;
        public Button shopButton;
        public TextView priceText;
        public TextView oldPrice;
        public TextView stockText;
        public Button goShopButton;
        public ViewGroup similarLayout;
        public Button findSameButton;
        public TextView name;
        public Button deleteButton;
        public WdSwipeLyaout swipeLayout;

        public WdImageView image;

        public ListItemViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.babyImg);
            name = view.findViewById(R.id.text_product_name);
            findSameButton = view.findViewById(R.id.imgbtn_find_same);
            checkBox = view.findViewById(R.id.checkbox);
            invalidTag = view.findViewById(R.id.img_invalid);
            shopButton = view.findViewById(R.id.btn_shop);
            deprice = view.findViewById(R.id.text_product_deprice);
            tagLayout = view.findViewById(R.id.text_product_tag);
            priceText = view.findViewById(R.id.text_product_price);
            oldPrice = view.findViewById(R.id.wdb_text_product_old_price);
            stockText = view.findViewById(R.id.text_product_stock);
            similarLayout = view.findViewById(R.id.recs);
            goShopButton = view.findViewById(R.id.imgbtn_goshop);
            deleteButton = itemView.findViewById(R.id.btn_delete);

            oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            swipeLayout = itemView.findViewById(R.id.swipe);

            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            swipeLayout.setClickToClose(true);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, itemView.findViewById(R.id.bottom_wrapper));

            TextView moreText = similarLayout.findViewById(R.id.txt_more);
            moreText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    AppCompatResources.getDrawable(view.getContext(), R.drawable.wdb_my_arrow_right_black_12dp), null);

            final View parent = (View) findSameButton.getParent();  // button: the view you want to enlarge hit area
            // Posted so that it runs after layout, when getHitRect gives real bounds. The touch
            // area grows by 100 pixels, not dp, upward and to the left, and is handed to the
            // parent through a TouchDelegate.
            parent.post(new Runnable() {
                public void run() {
                    Rect rect = new Rect();
                    findSameButton.getHitRect(rect);
                    rect.top -= 100;    // increase top hit area
                    rect.left -= 100;   // increase left hit area
                    // set touch delegate
                    parent.setTouchDelegate(new TouchDelegate(rect, findSameButton));
                }
            });
        }
    }

    /**
     * Sizes each cell as a square a third of the screen width after 42dp of padding. For example,
     * a 1080px-wide screen at density 3 gives (1080 - 126) / 3 = 318px per side.
     */
    public static class GridItemViewHolder extends BaseViewHolder {
        public CheckBox checkBox;
        public TextView invalidTag;
        public TextView activeTip;
        public WdImageView image;

        public GridItemViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.babyImg);
            checkBox = view.findViewById(R.id.checkbox);
            invalidTag = view.findViewById(R.id.img_invalid);
            activeTip = view.findViewById(R.id.text_product_active_tip);
            int padding = DensityUtils.dip2px(view.getContext(), 42f);
            int imageHeight = (AppUtil.getScreenWidth(view.getContext()) - padding) / 3;
            // params is the same object that view.getLayoutParams() returns, so both height and
            // width end up on the view; the item view must already have layout params from being
            // inflated against its parent.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            view.getLayoutParams().height = imageHeight;
            params.width = imageHeight;

        }
    }

    /**
     * Sets up the overlapping icon row once per holder: a white border of 1.2dp, 6dp of overlap
     * between icons, and no extra "more" icon.
     */
    public static class ActiveViewHolder extends BaseViewHolder {
        public LinearCircleLayout icons;
        public TextView tipText;

        public ActiveViewHolder(View view) {
            super(view);
            this.icons = view.findViewById(R.id.product_ics);
            this.tipText = view.findViewById(R.id.txt_tip);

            int border = DensityUtil.dip2px(view.getContext(), 1.2f);
            int overlay = DensityUtil.dip2px(view.getContext(), 6f);
            this.icons.setIconSize(27);
            this.icons.setBorder(Color.WHITE, border);
            this.icons.setOverlaySize(overlay);
            this.icons.setShowMoreIcon(false);
        }
    }

    /**
     * Holds the header's mode toggle icon, which bindMenuHeader switches between the list and grid
     * images.
     */
    public static class MenuViewHolder extends BaseViewHolder {

        public ImageView menuIcon;

        public MenuViewHolder(View itemView) {
            super(itemView);
            menuIcon = itemView.findViewById(R.id.menu);
        }
    }
}
