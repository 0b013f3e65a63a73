/*
 * A row view for one invalid item, filled from either a cart model or an invalid-item info. Both
 * setters store their input and then call refreshView. refreshView renders from the cart model
 * whenever one is set and falls back to the invalid info otherwise, so once a cart model is set it
 * takes priority. The cart-model path shows the name, a dimmed image, the invalid reason and a
 * find-similar button that opens FindSimilarItemActivity. The invalid-info path prefixes the name
 * with remotely loaded icon spans, shows the SKU and reason, and hides find-similar.
 */
package com.jalnelix.transaction.cart;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.nav.NavHelper;
import com.jalnelix.transaction.vap.buy.model.InvalidItemInfo;
import com.jalnelix.transaction.vap.buy.model.ItemNameHeadIconModel;
import com.jalnelix.transaction.vap.cart.model.ItemCartModel2;
import com.jalnelix.transaction.widget.FrescoImageSpan;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 失效宝贝区域单个控件
 */
public class ExpireGoodsItemView extends RelativeLayout {

    private WdImageView itemImage;
    private TextView nameView;
    private TextView expireInfoView;
    private TextView skuView;

    /**
     * Shown only on the cart-model path, and hidden on the invalid-info path.
     */
    private TextView similarView;

    //直接传递model 和 invalidModel
    private ItemCartModel2 cartModel;
    /**
     * Used only while cartModel is null.
     */
    private InvalidItemInfo invalidInfo;

    /**
     * The icon spans attached in the latest invalid-info render, kept so the next render can
     * detach them before attaching new ones.
     */
    private List<FrescoImageSpan> headIcons = new ArrayList<>();

    public ExpireGoodsItemView(Context context) {
        super(context);
        initView(context);
    }

    public ExpireGoodsItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ExpireGoodsItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ExpireGoodsItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates straight into this view; the SKU line starts hidden and appears only on the
        // invalid-info path.
        View view = LayoutInflater.from(context).inflate(R.layout.lib_transaction_cart_expire_goods_item, this, true);
        itemImage = view.findViewById(R.id.item_img);
        nameView = view.findViewById(R.id.item_name);
        expireInfoView = view.findViewById(R.id.item_expire_info);
        skuView = findViewById(R.id.item_expire_sku);
        skuView.setVisibility(View.GONE);
        similarView = findViewById(R.id.find_similar);
    }

    public void setGoodsModel(ItemCartModel2 model) {
        // A null model throws, while setInvalidData accepts null and simply stores it.
        if (model == null)
            throw new RuntimeException("ExpireGoodsItemView:itemCartModel can not be null!");
        this.cartModel = model;
        refreshView();
    }

    public void setInvalidData(InvalidItemInfo invalidInfo) {
        this.invalidInfo = invalidInfo;
        refreshView();
    }

    private void refreshView() {
        if (cartModel != null) {
            nameView.setText(cartModel.itemName);
            itemImage.showImgWithUri(cartModel.itemImg);
            // Clears text and color left over from an earlier refresh before the reason is
            // rebuilt.
            expireInfoView.setText(null);
            expireInfoView.setTextColor(0xFF333333);
            // Only canOrder 0 shows the reason, followed by a comma; for example "Sold out"
            // becomes "Sold out,". Other values leave the line empty.
            if (cartModel.canOrder == 0) {
                String reason = cartModel.invalidReason;
                if (!TextUtils.isEmpty(reason)) {
                    expireInfoView.setText(reason + ",");
                } else {
                    expireInfoView.setText(null);
                }
            }
            SpannableString shopSs = new SpannableString("");
            // The clickable span logs cart_uneffect_shop with the itemId and opens this item's
            // shop. LinkMovementMethod is set so ClickableSpan clicks reach it, and long-click is
            // turned off.
            shopSs.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.lib_transaction_invalid_color));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    HashMap<String, String> params = new HashMap<>(1);
                    params.put("itemId", cartModel.itemId);
                    TransactionUtil.commitClickEvent("cart_uneffect_shop", params);
                    NavHelper.openShopDetail(cartModel.shopId);
                }
            }, 0, shopSs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            expireInfoView.append(shopSs);
            expireInfoView.setMovementMethod(LinkMovementMethod.getInstance());
            expireInfoView.setLongClickable(false);
            similarView.setVisibility(View.VISIBLE);
            // Logs cart_uneffect_similar with the itemId, then opens FindSimilarItemActivity with
            // that id as the "expire_item_id" extra.
            similarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String expireItemId = cartModel.itemId;

                    HashMap<String, String> params = new HashMap<>(1);
                    params.put("itemId", expireItemId);
                    TransactionUtil.commitClickEvent("cart_uneffect_similar", params);

                    Intent intent = new Intent(getContext(), FindSimilarItemActivity.class);
                    intent.putExtra("expire_item_id", expireItemId);
                    getContext().startActivity(intent);
                }
            });
            // Dims the image to show that the item cannot be ordered.
            itemImage.setAlpha(0.7f);
        } else if (invalidInfo != null) {
            // Detaches the spans from the previous render before new ones are built.
            for (FrescoImageSpan icon : headIcons) {
                icon.detach();
            }
            headIcons.clear();

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // This local list shadows the field, so the field is reached through this.headIcons
            // below.
            List<ItemNameHeadIconModel> headIcons = invalidInfo.getAheadIconList();
            if (headIcons != null) {
                for (ItemNameHeadIconModel model : headIcons) {
                    ssb.append("");
                }
                for (int i = 0; i < headIcons.size(); i++) {
                    String iconUrl = headIcons.get(i).url;
                    // Each icon span is aligned with vertical alignment 2 and capped at 15 dp
                    // tall, converted to pixels.
                    FrescoImageSpan span = FrescoImageSpan.builder(nameView)
                            .setVerticalAlignment(2)
                            .setMaxSize(0, TransactionUtil.ScreenUtil.dp2px(15.0F))
                            .build();
                    ssb.setSpan(span, i * 2, i * 2 + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    // The span is attached, starts loading its URL, and is kept in the field so
                    // the next refresh can detach it.
                    span.attach();
                    span.loadImage(Uri.parse(iconUrl));
                    this.headIcons.add(span);
                }
            }
            // The item name follows any icon spans in the same text.
            ssb.append(invalidInfo.getItemName());
            nameView.setText(ssb);
            skuView.setText(invalidInfo.getSkuName());
            skuView.setVisibility(View.VISIBLE);
            itemImage.showImgWithUri(invalidInfo.getItemHeadImg());
            // The reason is shown as given, without the comma and shop link used on the cart-model
            // path.
            expireInfoView.setText(invalidInfo.getInvalidReason());
            similarView.setVisibility(View.GONE);
        }
    }
}
