/*
 * Renders one card in a horizontal replay strip of explained products. bind sets margins from the
 * card's position and the adapter's item count, switches between a playing layout with right-side
 * details and a compact price label on the image, and fills the image, name, index and prices. The
 * cart button acts on the last bound goods and, unlike the live list, reads the live id from
 * LiveRoomState at click time. It opens an H5 page, the detail page or the SKU dialog, in that
 * order of precedence. A null bean leaves the previous content in place.
 */
package com.jalnelix.android.wdb.melrelor.viewholder;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.popmenu.DestinyUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.adapter.ReplayGoodExplainAdapter;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.event.SkuEvent;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.Map;

import melrelor.listener.SafeClickListener;
import melrelor.admin.LiveRoomState;
import melrelor.admin.LiveNavigator;
import melrelor.admin.LiveTracker;

/**
 * @description 回放讲解商品视图holder
 */
public class LiveReplayGoodExplainItemViewHolder extends BaseViewHolder {

    WdImageView itemImage;

    TextView itemName;

    TextView timeText;

    TextView originalPrice;

    TextView price;

    ImageView addCartButton;

    TextView positionText;

    WdImageView playingIcon;

    LinearLayout playingLayout;

    /**
     * Null until the first bind, so the cart click returns early on a row that has never been
     * bound.
     */
    LiveGoodsBean goods;

    /**
     * Used only by bind to tell whether a position is the last one in the strip.
     */
    ReplayGoodExplainAdapter adapter;

    View rightLayout;

    TextView imgPriceText;

    public LiveReplayGoodExplainItemViewHolder(View itemView, ReplayGoodExplainAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        itemImage = itemView.findViewById(R.id.item_img);
        itemName = itemView.findViewById(R.id.item_name);
        timeText = itemView.findViewById(R.id.position_time);
        originalPrice = itemView.findViewById(R.id.item_original_price);
        price = itemView.findViewById(R.id.item_price);
        addCartButton = itemView.findViewById(R.id.add_cart);
        positionText = itemView.findViewById(R.id.position_tv);
        playingIcon = itemView.findViewById(R.id.playing_iv);
        playingLayout = itemView.findViewById(R.id.playing_ll);
        rightLayout = itemView.findViewById(R.id.right_layout_rl);
        imgPriceText = itemView.findViewById(R.id.img_good_price_tv);

        addCartButton.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goods == null) {
                    return;
                }
                // Checking getItemType() for null before comparing it with 4 prevents unboxing a
                // null Integer; type 4 items with a link skip both the detail page and the SKU
                // dialog.
                if (goods.getItemType() != null && goods.getItemType() == 4 && !TextUtils.isEmpty(goods.getH5ItemUrl())) {
                    // 类型为4且带H5链接的商品直接打开链接
                    LiveTracker.getInstance().report();
                    LiveNavigator.openWebPost(AppUtil.getAppContext(), goods.getH5ItemUrl(), null, null);
                } else if (goods.isJumpDetail()) {
                    LiveTracker.getInstance().report();
                    openItemPage(goods.getItemId(), "");
                } else {
                    // Two click events are logged before the SKU dialog opens, the second carrying
                    // the live id from LiveRoomState.
                    NullMap<String, Object> addCartsku = new NullMap<>(1);
                    addCartsku.put("itemId", goods.getItemId());
                    WDUT.trackClickEvent("itemcard_sku", addCartsku);

                    NullMap<String, Object> addCartparams = new NullMap<>(3);
                    addCartparams.put("actionName", "go_cart");
                    addCartparams.put("itemId", goods.getItemId());
                    // This holder stores no live id, so tracking and the wfr argument both use
                    // whatever LiveRoomState holds at the moment of the click.
                    addCartparams.put("liveId", LiveRoomState.getInstance().getLiveId());
                    WDUT.trackClickEvent("addCart", addCartparams);

                    WdTransaction.getInstance().showSkuDialog(goods.getItemId(), "0", true, new SkuEvent(), true, false, "", String.format(itemView.getResources().getString(R.string.wdb_live_buy_wfr), LiveRoomState.getInstance().getLiveId()));
                }
            }
        }));
    }

    public void bind(LiveGoodsBean goodsBean, int position) {
        if (goodsBean == null) {
            return;
        }
        // Margins for a horizontal row: the first item gets 12dp on the left, middle items 6dp
        // left and 0 right, and the last 6dp left and 45dp right. With a single item, position 0
        // matches first, so it gets 12dp left and 0 right.
        if (itemView.getLayoutParams() instanceof RecyclerView.LayoutParams) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (position == 0) {
                layoutParams.leftMargin = (int) DestinyUtil.dpToPx(itemView.getContext(), 12.0F);
                layoutParams.rightMargin = (int) DestinyUtil.dpToPx(itemView.getContext(), 0.0F);
            } else if (position == adapter.getItemCount() - 1) {
                layoutParams.rightMargin = (int) DestinyUtil.dpToPx(itemView.getContext(), 45.0F);
                layoutParams.leftMargin = (int) DestinyUtil.dpToPx(itemView.getContext(), 6.0F);
            } else {
                layoutParams.leftMargin = (int) DestinyUtil.dpToPx(itemView.getContext(), 6.0F);
                layoutParams.rightMargin = (int) DestinyUtil.dpToPx(itemView.getContext(), 0.0F);
            }
        }
        // A playing item shows the playing animation and the right-side details and hides the
        // image price label; any other item shows only that compact label.
        if (goodsBean.isPlaying) {
            playingLayout.setVisibility(View.VISIBLE);
            playingIcon.load("https://img.cdn.example/img-48af00000187e9f34a340a20e273-unadjust_24_24.gif");
            rightLayout.setVisibility(View.VISIBLE);
            imgPriceText.setVisibility(View.GONE);
        } else {
            playingLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
            imgPriceText.setVisibility(View.VISIBLE);
        }
        // goods is assigned after the margins and visibility are set but before the text, and the
        // click listener reads it from here on.
        this.goods = goodsBean;
        itemImage.load(goodsBean.getImgHead());
        itemName.setText(goodsBean.getItemName());
        positionText.setText(String.valueOf(goodsBean.getIndex()));
        // 商品价格显示
        SpannableStringBuilder priceStr = new SpannableStringBuilder();
        priceStr.append("￥");
        // The sign takes index 0, so the price spans run from 1 to length+1. For "12" the text is
        // "￥12": 0 to 1 is 12dp and normal, and 1 to 3 is 14dp and bold.
        priceStr.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        priceStr.setSpan(new StyleSpan(Typeface.NORMAL), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        String promotionPrice = goodsBean.getPromotionPriceFormat();
        priceStr.append(promotionPrice);
        priceStr.setSpan(new AbsoluteSizeSpan(14, true), 1, promotionPrice.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        priceStr.setSpan(new StyleSpan(Typeface.BOLD), 1, promotionPrice.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        price.setText(priceStr);
        // With an empty price, imgPriceText is cleared.
        if (!TextUtils.isEmpty(goodsBean.getPromotionPriceFormat())) {
            // The image label is plain text without spans, so both layouts show the same price.
            imgPriceText.setText("￥" + goodsBean.getPromotionPriceFormat());
        } else {
            imgPriceText.setText("");
        }
    }

    /**
     * Builds the detail-page extras with the product id, adsk (the caller here passes "") and wfr
     * formatted with LiveRoomState's current live id, then opens the page with the application
     * context.
     */
    public void openItemPage(String itemId, String adsk) {
        Map<String, String> exInfo = new NullMap<>();
        exInfo.put("product_id", itemId);
        exInfo.put("adsk", adsk);
        exInfo.put("wfr", String.format(itemView.getContext().getResources().getString(R.string.wdb_live_buy_wfr), LiveRoomState.getInstance().getLiveId()));
        LiveNavigator.openGoodsDetail(AppUtil.getAppContext(), exInfo);
    }
}
