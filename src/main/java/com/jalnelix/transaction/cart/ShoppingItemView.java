/*
 * Renders one shopping-cart line item. `bindItem` takes an `ItemCartModel2` and fills in the
 * image, a title with icon spans, the SKU line, price, stock tip, remind rows, promotion lines,
 * tags and an optional experience card, hiding whatever the model leaves empty. The bound model is
 * kept in `cartItem`, and click handlers and SKU updates change that same object in place.
 * Selection toggles, amount changes and deletions are passed to the host through three listener
 * interfaces. The view also listens on `WDMessager` for "sku_select" and "sku_edit" messages. A
 * matching SKU change is first offered to `NumChangeListener.onSkuEvent`; only when that returns
 * true is it written into `cartItem` and a refresh requested. `applyCustomPromotion` is called
 * apart from `bindItem` to restyle the content area and show joined custom promotion memos.
 */
package com.jalnelix.transaction.cart;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.nav.Nav;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.ThreadMode;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.text.span.WDBImageSpan;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.event.EditCardEvent;
import com.jalnelix.transaction.event.SkuEvent;
import com.jalnelix.transaction.util.CacheKeyBuilder;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.FlagUtil;
import com.jalnelix.transaction.util.nav.NavHelper;
import com.jalnelix.transaction.util.ui.CartExtraView;
import com.jalnelix.transaction.util.ui.TransactionPriceTextView;
import com.jalnelix.transaction.vap.cart.model.CustomPromotionView;
import com.jalnelix.transaction.vap.cart.model.ItemCartModel2;
import com.jalnelix.transaction.vap.cart.model.SkuModel;
import com.jalnelix.transaction.widget.TransactionCountDownTextView;
import com.jalnelix.transaction.widget.TransactionFlowLayout;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 购物车商品条目
 */
public class ShoppingItemView extends RelativeLayout {
    public static final String FLAG_ON_A = "1";
    /**
     * Compared with `model.freeDelivery` in `setIconSpans`; when they are equal, the free-post
     * icon URL becomes the first entry of the title icon list.
     */
    public static final String FLAG_ON_B = "1";
    public static final String FLAG_ON_C = "1";
    /**
     * Icon URL put ahead of the model's own icons when the item has free delivery, so it occupies
     * placeholder position 0 in the title.
     */
    private static final String FREE_POST_ICON_URL = "https://cdn.example/img-47e400000171c70275330a2262e0-unadjust_48_28.png";

    /**
     * Read only by `isShowMode`, where any nonzero value means true; assigned only through
     * `setShowMode`.
     */
    private int showMode;
    /**
     * Cart line id taken from `model.id`, kept apart from `itemId`; SKU messages are matched on
     * this id through `cartItem.id`.
     */
    private String uniqueId;
    /**
     * Item id of the latest binding; the goods-detail click reads this field rather than the
     * captured model, so it follows rebinding.
     */
    private String itemId;
    public View contentView;
    private AppCompatCheckBox selectBox;
    private View selectArea;
    public WdImageView itemImage;
    public TextView itemDescription;
    private TextView skuModelText;
    private AlertDialog confirmDialog;//删除对话框

    /**
     * Reset to null on each `bindItem`; `ShoppingImageGetter` uses it, when set, instead of a
     * bundled drawable for URL sources.
     */
    Drawable iconDrawable = null;

    /**
     * The bound model held by reference; selection clicks and `applySkuEvent` write into it, so
     * whoever passed it in sees those changes.
     */
    private ItemCartModel2 cartItem;
    private ItemAmountAlterView amountView;
    private TransactionPriceTextView finalPriceView; // 折扣价
    private TextView presaleText; // 预售文案
    private TextView originalPriceText; // 原价
    private LinearLayout extraLayout;
    private TransactionFlowLayout tagFlowLayout;//标签layout
    private TextView priceTypeText;
    private TransactionCountDownTextView countDownText;
    private View countDownContainer;
    private TextView speedPayText;
    private WdImageView shopMemberImage;
    private TextView promptDescText;
    private TextView promotionText;
    private TextView crossTaxText;

    private LinearLayout experienceLayout;
    private TextView experienceNameText;
    private TextView experienceBuyTimeText;
    private TextView experienceDesText;

    private DelCartShopListener delCartShopListener;
    private ItemSelListener itemSelListener;
    private NumChangeListener numChangeListener;

    /**
     * Spans placed on the title by the last `setIconSpans` call; they are uninstalled and cleared
     * before new ones are added, so a reused view does not keep loading old icons.
     */
    private List<WDBImageSpan> imageSpans;
    //自定义促销标签
    private LinearLayout customPromotionLayout;
    private ImageView customPromotionIcon;
    private TextView customPromotionDivider;
    private TextView customPromotionText;

    /**
     * Receives the id passed to `notifyDelCart`; a null listener makes the deletion a no-op.
     */
    public interface DelCartShopListener {
        void onDelCartShop(String id);
    }

    /**
     * Told of each toggle of the select area. It must be set before a selectable item is tapped,
     * because the click handler calls it without a null check.
     */
    public interface ItemSelListener {
        void onItemSelected();

        void onItemUnselected();
    }

    /**
     * `onNumChanged` gets each amount from the stepper. `onSkuEvent` decides whether a selected
     * SKU change is accepted, and `onRefresh` follows only an accepted one.
     */
    public interface NumChangeListener {
        void onNumChanged(int num);

        boolean onSkuEvent(SkuEvent event);

        void onRefresh();
    }

    public ShoppingItemView(Context context) {
        this(context, null);
        WDMessager.getInstance().register(this);
    }

    /**
     * Inflates the item layout into this view and caches its children. The view starts hidden
     * until `bindItem` shows it. Registration sits in `finally` so that it runs even when
     * inflation or a lookup throws.
     */
    public ShoppingItemView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            LayoutInflater.from(context).inflate(R.layout.lib_transaction_cart_item, this, true);
            contentView = findViewById(R.id.item_content);
            selectBox = findViewById(R.id.item_select);
            selectArea = findViewById(R.id.item_select_area);
            itemImage = findViewById(R.id.item_img);
            itemDescription = findViewById(R.id.item_des);
            skuModelText = findViewById(R.id.item_model);
            finalPriceView = findViewById(R.id.price_final);
            presaleText = findViewById(R.id.tv_presale_txt);
            extraLayout = findViewById(R.id.ll_extra);
            customPromotionLayout = findViewById(R.id.ll_custom_promotion);
            customPromotionIcon = findViewById(R.id.iv_custom_promotion_icon);
            customPromotionDivider = findViewById(R.id.tv_custom_promotion_divider);
            customPromotionText = findViewById(R.id.tv_custom_promotion);
            originalPriceText = findViewById(R.id.original_prize);
            // The price typeface is applied once here; `bindItem` changes only the text,
            // visibility and strike-through of this view.
            originalPriceText.setTypeface(AppUtil.getmPriceTypeface());
            amountView = findViewById(R.id.alter_amount_for_create_order);
            tagFlowLayout = findViewById(R.id.flow_layout_tags);
            countDownText = findViewById(R.id.future_count_down);
            countDownContainer = findViewById(R.id.content_future_count_down);
            speedPayText = findViewById(R.id.tv_speed_pay);
            shopMemberImage = findViewById(R.id.wdiv_shop_member);
            promptDescText = findViewById(R.id.item_prompt_des_tv);
            promotionText = findViewById(R.id.item_promotion_tv);
            crossTaxText = findViewById(R.id.cross_tax_tv);

            experienceLayout = findViewById(R.id.content_experience);
            experienceNameText = findViewById(R.id.tv_experience_name);
            experienceBuyTimeText = findViewById(R.id.tv_experience_buy_time);
            experienceDesText = findViewById(R.id.tv_experience_des);

            // Stays gone until a non-null model is bound, so an unbound recycled view shows
            // nothing.
            setVisibility(GONE);
            final View parent = (View) selectBox.getParent();
            // 扩大选择框左右两侧的点击区域
            parent.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so that the checkbox bounds are read after the inflated layout has
                    // had a chance to be laid out; the box's hit rect grows by 50 px on each side.
                    // For example, a box spanning left 20 to right 80 then takes touches from -30
                    // to 130 on its parent.
                    Rect r = new Rect();
                    selectBox.getHitRect(r);
                    r.left -= 50;
                    r.right += 50;
                    parent.setTouchDelegate(new TouchDelegate(r, selectBox));
                }
            });

            imageSpans = new ArrayList<>();

        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    /**
     * The click is posted so that it runs after pending work on the UI thread. It goes through the
     * same listener as a user tap, so for an item that cannot be selected (null listener) it does
     * nothing.
     */
    public void performSelectClick() {
        post(new Runnable() {
            @Override
            public void run() {
                selectArea.performClick();
            }
        });
    }

    /**
     * The last row of a shop keeps some space below it.
     */
    public void setIsLastItem(boolean isLastItem) {
        // Bottom padding is 12 dp for the last row of a shop and 0 for the others; left, top and
        // right padding are kept as they are.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), isLastItem ? TransactionUtil.ScreenUtil.dp2px(12.0F) : 0);
    }

    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }

    /**
     * Binds in a fixed order: selection, clicks, title, SKU line, promotion and remind info,
     * price, stepper, then the overrides for unorderable items, the price prefix, the invalid
     * reason, tax, stock tip and experience card. The order matters because the `canOrder == 0`
     * block and the `pricePrefix` check come after the price block and override visibility set
     * there. `canSelected` lets an item with `canOrder` 0 still be toggled. A null model only
     * hides the view.
     */
    public void bindItem(final ItemCartModel2 model, final boolean canSelected) {
        if (model == null) {
            setVisibility(GONE);
            return;
        }


        cartItem = model;
        uniqueId = model.id;
        itemId = model.itemId;

        itemImage.showImgWithUri(model.itemImg);
        selectBox.setChecked(cartItem.isItemSel);
        // Hidden first and shown again after `bind`, so the stepper is reset for this model before
        // its values are set.
        amountView.setVisibility(GONE);

        OnClickListener onItemClick = null;

        // An item is selectable when orderable or when the caller allows it. Otherwise the select
        // area gets a null listener and the checkbox is disabled, which also makes
        // `performSelectClick` a no-op.
        if (model.canOrder != 0 || canSelected) {
            onItemClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model flag is flipped before the listener runs, so the model, the
                    // checkbox and the listener callback all agree on the new state.
                    boolean isCheck = !cartItem.isItemSel;
                    cartItem.isItemSel = isCheck;
                    selectBox.setChecked(isCheck);
                    if (isCheck) itemSelListener.onItemSelected();
                    else itemSelListener.onItemUnselected();
                }
            };
        }

        selectBox.setEnabled(onItemClick != null);
        selectArea.setOnClickListener(onItemClick);
        bindClickListeners(model);

        iconDrawable = null;
        // The title text is rebuilt from `model.icons` and `itemName` each bind; see
        // `setIconSpans` for the layout of the placeholders.
        setIconSpans(model, model.icons);

        if (model.canOrder != 0) {
            // The title is dark for orderable items and light grey for items with `canOrder` 0.
            itemDescription.setTextColor(0xff333333);
        } else {
            itemDescription.setTextColor(0xffbbbbbb);
        }
        if (TextUtils.isEmpty(model.skuName)) {
            skuModelText.setVisibility(GONE);
        } else {
            skuModelText.setVisibility(VISIBLE);
            skuModelText.setText("型号:" + model.skuName);
        }
        // Only items with `hasSku == 1` get a tappable model line. When `hideStock == 1`, a toast
        // blocks the change instead of opening the SKU dialog.
        if (model.hasSku == 1) {
            View.OnClickListener onSkuModelTextClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model.hideStock == 1) {
                        ToastManager.appDefaultToast(v.getContext(), "该商品不支持在此修改型号，请重新加购");
                        return;
                    }
                    // The event carries the current SKU id, count, pay type and the model itself
                    // as `extra`; `onSkuSelectEvent` and `applySkuEvent` compare `extra` against
                    // `cartItem` to accept a reply.
                    SkuEvent event = new SkuEvent();
                    SkuModel mSkuModel = new SkuModel();
                    mSkuModel.setSkuId(model.skuId);
                    event.skuModel = mSkuModel;
                    event.skuNum = model.count;
                    event.priceType = model.payType;
                    event.extra = model;
                    event.fromType = 1;

                    WdTransaction.getInstance().showSkuDialog(model.itemId, "3", true, event);
                    HashMap<String, String> dataMap = new HashMap<String, String>(2);
                    dataMap.put("itemId", model.itemId);
                    dataMap.put("shopId", model.shopId);
                    TransactionUtil.commitClickEvent("cart_sku", dataMap);
                }
            };
            skuModelText.setOnClickListener(onSkuModelTextClick);
        } else {
            skuModelText.setOnClickListener(null);
        }
        //刷新促销标签
        refreshPromotionInfo();
        // Runs after `cartItem` is assigned above, because `setRemindInfo` reads `cartItem` rather
        // than its argument.
        setRemindInfo(model);

        if (!TextUtils.isEmpty(model.shopMemberIcon)) {
            shopMemberImage.setVisibility(VISIBLE);
            shopMemberImage.load(model.shopMemberIcon);
        } else {
            shopMemberImage.setVisibility(GONE);
        }

        // Pay type "2" shows the price together with points when `point` is non-empty, and hides
        // the original price. An empty price hides both the price and the presale text.
        if ("2".equals(model.payType)) {
            if (TextUtils.isEmpty(model.price)) {
                presaleText.setVisibility(GONE);
                finalPriceView.setVisibility(GONE);
            } else {
                finalPriceView.setVisibility(VISIBLE);
                if (TextUtils.isEmpty(model.point)) {
                    finalPriceView.setPrice(TransactionUtil.doublePrecision(model.price));
                } else {
                    finalPriceView.setPriceAndIntegral(TransactionUtil.doublePrecision(model.price), model.point);
                }

            }
            originalPriceText.setVisibility(GONE);
        } else {
            if (TextUtils.isEmpty(model.price)) {
                presaleText.setVisibility(GONE);
                finalPriceView.setVisibility(GONE);
            } else {
                finalPriceView.setVisibility(VISIBLE);
                finalPriceView.setPrice(TransactionUtil.doublePrecision(model.price));
            }
            // The original price is shown struck through only when it is present and differs from
            // `price` as a string. For example, price "9.90" with oriPrice "12.00" shows ¥12.00,
            // while "9.9" against "9.90" would also count as different.
            if (!TextUtils.isEmpty(model.oriPrice) && !model.oriPrice.equals(model.price)) {
                originalPriceText.setText("¥" + model.oriPrice);
                originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                originalPriceText.getPaint().setStrokeWidth(TransactionUtil.ScreenUtil.dp2px(1.0F));
                originalPriceText.setVisibility(VISIBLE);
            } else {
                originalPriceText.setVisibility(GONE);
            }
        }
        amountView.setVisibility(View.VISIBLE);
        // The stepper maximum comes from `computeStock` (stock capped by `limitCount`) and the
        // insufficient flag from `isStockInsufficient`. The minimum is 1 when `minimumLimit` is
        // empty; `Integer.valueOf` throws on a non-numeric value.
        amountView.bind(model.count, computeStock(model.limitCount, null, model.stock),
                model.id, ShoppingItemView.this.isStockInsufficient(model.limitCount, null, model.stock),
                "仅首件享受积分价,超过部分按￥230.00/件计算",
                TextUtils.isEmpty(model.minimumLimit) ? 1 : Integer.valueOf(model.minimumLimit), model.hideStock, model.skuId);
        amountView.setFromFlag(100);

        amountView.setVisibility(VISIBLE);
        amountView.setShopId(model.shopId);
        // The callback is replaced on every bind, and `numChangeListener` is read at call time
        // with a null check, so a listener set after binding still receives amounts.
        amountView.setCallback(new ItemAmountAlterView.AmountChangeListener() {
            @Override
            public void onAmountChanged(int amount) {
                if (numChangeListener != null) {
                    numChangeListener.onNumChanged(amount);
                }
            }
        });
        // Alpha is restored to full first, because a reused view may have been dimmed by an
        // earlier unorderable item.
        itemImage.setAlpha(1.0f);
        // Unorderable items hide the price, original price and stepper and dim the image. The
        // price rows come back only when there is no `invalidReason`, since the reason text takes
        // their place otherwise.
        if (model.canOrder == 0) {
            presaleText.setVisibility(GONE);
            finalPriceView.setVisibility(GONE);
            originalPriceText.setVisibility(GONE);
            amountView.setVisibility(GONE);
            itemImage.setAlpha(0.7f);

            if (TextUtils.isEmpty(model.invalidReason)) {
                presaleText.setVisibility(VISIBLE);
                finalPriceView.setVisibility(VISIBLE);
            }

        }

        // Placed after the unorderable block so that `pricePrefix` alone decides whether the
        // presale text is visible.
        if (TextUtils.isEmpty(model.pricePrefix)) {
            presaleText.setVisibility(GONE);
        } else {
            presaleText.setVisibility(VISIBLE);
            presaleText.setText(model.pricePrefix);
        }

        final TextView disableText = findViewById(R.id.item_disable);
        //不可下单时显示失效文案，逗号之后的部分高亮

        if (!TextUtils.isEmpty(model.invalidReason) && model.canOrder == 0) {
            final int index = model.invalidReason.indexOf(",");
            final int index2 = model.invalidReason.indexOf("，");
            final int finalIndex = index != -1 ? index : index2;
            if (finalIndex != -1) {
                SpannableString spanStr = new SpannableString(model.invalidReason);
                spanStr.setSpan(new ForegroundColorSpan(0xFF333333), 0, finalIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spanStr.setSpan(new ForegroundColorSpan(0xFF3A99F4), finalIndex + 1, model.invalidReason.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                disableText.setText(spanStr);
            } else {
                disableText.setText(model.invalidReason);
            }
            // Tapping the reason opens the SKU dialog to pick again. The event is built the same
            // way as for the model line, but the click is logged as "cart_sku_reselect".
            disableText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SkuEvent event = new SkuEvent();
                    SkuModel mSkuModel = new SkuModel();
                    mSkuModel.setSkuId(model.skuId);
                    event.skuModel = mSkuModel;
                    event.skuNum = model.count;
                    event.priceType = model.payType;
                    event.extra = model;
                    event.fromType = 1;
                    WdTransaction.getInstance().showSkuDialog(model.itemId, "3", true, event);

                    HashMap<String, String> dataMap = new HashMap<String, String>(2);
                    dataMap.put("itemId", model.itemId);
                    dataMap.put("shopId", model.shopId);
                    TransactionUtil.commitClickEvent("cart_sku_reselect", dataMap);
                }
            });
            disableText.setVisibility(VISIBLE);
            // INVISIBLE rather than GONE, so the SKU line keeps its space while the reason is
            // shown.
            skuModelText.setVisibility(INVISIBLE);
        } else {
            disableText.setVisibility(GONE);
        }

        TextView taxPriceText = findViewById(R.id.txt_tax_price);
        // The tax line appears only when `taxFee` is non-empty; `applySkuEvent` stores an empty
        // string when the SKU tax is zero.
        if (TextUtils.isEmpty(model.taxFee)) {
            taxPriceText.setVisibility(GONE);
        } else {
            taxPriceText.setVisibility(VISIBLE);
            taxPriceText.setText("进口税:预计" + model.taxFee);
        }
        TextView tipText = findViewById(R.id.txt_tip);
        // The tip is only for orderable items. Stock "1" shows 仅剩1件. Otherwise a count at or above
        // stock shows the stock, for example count 3 with stock "3" gives 仅剩3件. When `hideStock`
        // is not 0, the text is emptied but the view stays visible. All other cases hide the tip.
        // `Integer.parseInt` throws on a non-numeric stock or `limitCount`.
        if (model.canOrder != 0) {
            tipText.setVisibility(VISIBLE);
            if ("1".equals(model.stock)) {
                if (model.hideStock == 0) {
                    tipText.setText("仅剩1件");
                } else {
                    tipText.setText("");
                }
            } else if (!TextUtils.isEmpty(model.stock) && model.count >= Integer.parseInt(model.stock)) {
                if (model.hideStock == 0) {
                    tipText.setText("仅剩" + model.stock + "件");
                } else {
                    tipText.setText("");
                }
            } else if (!TextUtils.isEmpty(model.limitCount) && model.count >= Integer.parseInt(model.limitCount)) {
                tipText.setVisibility(GONE);
            } else {
                tipText.setVisibility(GONE);
            }
        } else {
            tipText.setVisibility(GONE);
        }

        // The experience card shows the nick, an optional tag and the comment. Its click adds
        // `feedId` to the deep link only when that is non-empty, and logs shop, item and content
        // ids.
        if (model.experience == null) {
            experienceLayout.setVisibility(GONE);
        } else {
            experienceLayout.setVisibility(VISIBLE);
            experienceNameText.setText(model.experience.userNick);
            if (!TextUtils.isEmpty(model.experience.tagText)) {
                experienceBuyTimeText.setText(model.experience.tagText);
                experienceBuyTimeText.setVisibility(VISIBLE);
            } else {
                experienceBuyTimeText.setVisibility(GONE);
            }
            experienceDesText.setText(model.experience.commentContent);
            experienceLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(model.experience.feedId)) {
                        Nav.from(getContext()).toUri("buyerapp://app.example/feed_detail?&spoor=" + model.experience.spoor
                                + "&expId=" + model.experience.id + "&authorId=" + model.experience.authorId
                                + "&feedId=" + model.experience.feedId);
                    } else {
                        Nav.from(getContext()).toUri("buyerapp://app.example/feed_detail?&spoor=" + model.experience.spoor
                                + "&expId=" + model.experience.id + "&authorId=" + model.experience.authorId);
                    }
                    HashMap<String, String> dataMap = new HashMap<>(1);
                    dataMap.put("shopId", model.shopId);
                    dataMap.put("itemId", model.itemId);
                    dataMap.put("spoor", model.experience.spoor);
                    dataMap.put("adsk", model.experience.adsk);
                    dataMap.put("contentId", model.experience.id);
                    WDUT.commitClickEvent("cart_click_exp", dataMap);
                }
            });
        }

        // Shown last, after every child has been filled for this model.
        setVisibility(VISIBLE);
    }

    /**
     * Rebuilds the remind rows from `cartItem.itemDescs`. The `specialType` of the first desc
     * picks the background for the whole block, and each desc gets its own `CartExtraView` bound
     * with its index.
     */
    private void setRemindInfo(ItemCartModel2 model) {
        if (!CollectionUtil.isEmpty(cartItem.itemDescs)) {
            extraLayout.setVisibility(View.VISIBLE);
            // Old rows are removed before adding, because the same view is rebound for different
            // items.
            extraLayout.removeAllViews();
            if (FlagUtil.isEnabled(cartItem.itemDescs.get(0).specialType)) {
                extraLayout.setBackgroundResource(R.drawable.lib_transaction_purple_v_countdown_bg);
            } else {
                extraLayout.setBackgroundResource(R.drawable.lib_transaction_bg_cart_extra);
            }
            for (int i = 0, size = cartItem.itemDescs.size(); i < size; i++) {
                CartExtraView extraView = new CartExtraView(getContext());
                extraView.bind(cartItem, cartItem.itemDescs.get(i), i);
                extraLayout.addView(extraView, LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        } else {
            extraLayout.setVisibility(GONE);
        }
    }


    /**
     * Builds the title as one "图 " placeholder per icon followed by the trimmed name, then lays an
     * image span over each placeholder character. Icon i covers [2i, 2i+1); for example, two icons
     * use positions 0 and 2 and the name starts at 4. A URL that fails `isUrl` keeps its plain
     * placeholder. `model.itemName` must be non-null.
     */
    private void setIconSpans(ItemCartModel2 model, ArrayList<String> icons) {
        List<String> urls = new ArrayList<>();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (FLAG_ON_B.equals(model.freeDelivery)) {
            urls.add(FREE_POST_ICON_URL);
        }
        if (!CollectionUtil.isEmpty(icons)) {
            urls.addAll(icons);
        }
        //重置spans
        for (WDBImageSpan span : imageSpans) {
            span.unInstall();
        }
        imageSpans.clear();
        if (!CollectionUtil.isEmpty(urls)) {
            // 每个图标占一个字符加一个空格
            for (String url : urls) {
                spannableStringBuilder.append("图 ");
            }
            spannableStringBuilder.append(TransactionUtil.trimTrailingWhitespace(model.itemName.trim()));
            for (int i = 0; i < urls.size(); i++) {
                String url = urls.get(i);
                if (TransactionUtil.isUrl(url)) {
                    WDBImageSpan span = WDBImageSpan.with(itemDescription)
                            .setVerticalAlignment(102)
                            .showSize(0, TransactionUtil.ScreenUtil.dp2px(15.0F))
                            .build();
                    // The span covers only the placeholder character; the following space is left
                    // as a gap between icons.
                    spannableStringBuilder.setSpan(span, i * 2, i * 2 + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    span.load(Uri.parse(url));
                    imageSpans.add(span);
                    span.install();
                }
            }
        } else {
            spannableStringBuilder.append(TransactionUtil.trimTrailingWhitespace(model.itemName.trim()));
        }
        itemDescription.setText(spannableStringBuilder);
    }

    public void setDelCartShopListener(DelCartShopListener delCartShopListener) {
        this.delCartShopListener = delCartShopListener;
    }

    public void setItemSelListener(ItemSelListener itemSelListener) {
        this.itemSelListener = itemSelListener;
    }

    public void setNumChangeListener(NumChangeListener numChangeListener) {
        this.numChangeListener = numChangeListener;
    }

    /**
     * Null-safe: without a listener the deletion request is dropped.
     */
    private void notifyDelCart(final String id) {
        if (delCartShopListener != null)
            delCartShopListener.onDelCartShop(id);
    }

    /**
     * The image, the title and the whole row share one listener that logs "cart_item" and opens
     * the goods detail. Optional fields are added only when non-null, and `sortType` comes from
     * `cartItem.isOther` at click time, not bind time.
     */
    private void bindClickListeners(final ItemCartModel2 model) {

        OnClickListener visitedClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> dataMap = new HashMap<>(2);
                dataMap.put("itemId", model.itemId);
                dataMap.put("shopId", model.shopId);
                if (model.cashCouponText != null) {
                    dataMap.put("redInfo", model.cashCouponText);
                }
                if (model.priceTypeText != null) {
                    dataMap.put("priceInfo", model.priceTypeText);
                }
                if (model.experience != null) {
                    dataMap.put("experienceId", model.experience.id);
                }
                if (model.days7BuyNumText != null) {
                    dataMap.put("saleCnt", model.days7BuyNumText);
                }
                if (model.promotionInvalidTimeText != null) {
                    dataMap.put("discount", model.promotionInvalidTimeText);
                }
                dataMap.put("sortType", cartItem.isOther ? "1" : "0");

                TransactionUtil.commitClickEvent("cart_item", dataMap);
                // Uses the `itemId` field, which holds the most recent binding, rather than the
                // captured model.
                NavHelper.openGoodsDetail(itemId);
            }
        };
        itemImage.setOnClickListener(visitedClickListener);
        itemDescription.setOnClickListener(visitedClickListener);
        findViewById(R.id.ll_item_parent).setOnClickListener(visitedClickListener);
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * Reports the deletion first and then closes the dialog; both steps depend on `confirmDialog`
     * having been assigned.
     */
    private void confirmDelCart(String delType) {
        notifyDelCart(delType);
        confirmDialog.dismiss();
    }

    private void dismissConfirmDialog() {
        confirmDialog.dismiss();
    }


    public boolean getChkStat() {
        return selectBox.isChecked();
    }

    /**
     * Returns the same checkbox state as `getChkStat`.
     */
    public boolean getItemChkStat() {
        return selectBox.isChecked();
    }


    /**
     * Returns the buyable upper bound: the stock, capped by limitCount when one is set. Stock "5"
     * with limit "3" gives 3, and with no limit it gives 5. The SKU stock replaces stock only when
     * a SkuModel with a stock is passed, and this class always passes null. A non-numeric stock
     * counts as 0.
     */
    private int computeStock(String limitCount, SkuModel skuModel, String stock) {
        int localStock = -1;
        if (skuModel == null || TextUtils.isEmpty(skuModel.getSkuStock()))
            if (TextUtils.isEmpty(limitCount))
                localStock = TransactionUtil.safeStrToInt(stock);
            else
                localStock = Math.min(TransactionUtil.safeStrToInt(stock), TransactionUtil.safeStrToInt(limitCount));
        else
            localStock = TextUtils.isEmpty(limitCount) ? TransactionUtil.safeStrToInt(skuModel.getSkuStock()) :
                    Math.min(Integer.valueOf(skuModel.getSkuStock()), TransactionUtil.safeStrToInt(limitCount));
        return localStock;
    }

    /**
     * Returns true when no limit is set. Otherwise it returns true only when stock is below the
     * limit: stock "2" with limit "5" gives true, and stock "5" with limit "3" gives false. A SKU
     * stock is used instead of `stock` only when a `SkuModel` carrying one is passed.
     */
    private boolean isStockInsufficient(String limitCount, SkuModel skuModel, String stock) {
        if (TextUtils.isEmpty(limitCount))
            return true;

        boolean insufficient = true;
        if (skuModel == null || TextUtils.isEmpty(skuModel.getSkuStock()))
            insufficient = TransactionUtil.safeStrToInt(stock) < TransactionUtil.safeStrToInt(limitCount);
        else
            insufficient = Integer.valueOf(skuModel.getSkuStock()) < TransactionUtil.safeStrToInt(limitCount);
        return insufficient;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * True for any nonzero mode set through `setShowMode`.
     */
    public boolean isShowMode() {
        return showMode != 0;
    }

    /**
     * Registers on attach and unregisters on detach, so a detached view stops receiving SKU and
     * edit messages until it is attached again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        WDMessager.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        WDMessager.getInstance().unregister(this);
    }

    /**
     * The event is ignored unless its `extra` equals the bound model and carries the same id, and
     * unless the SKU, count or pay type changed. The listener can veto: only a true result updates
     * `cartItem` and requests a refresh. The message value must be a `SkuEvent`, and
     * `cartItem.payType` must be non-null.
     */
    @WDSubscribe(route = "sku_select", thread = ThreadMode.MAIN)
    public void onSkuSelectEvent(WDMessage message) {
        SkuEvent event = (SkuEvent) message.getValue();
        if (cartItem == null || event.skuModel == null ||
                (!cartItem.equals(event.extra)))
            return;
        if (event.extra instanceof ItemCartModel2 &&
                !TextUtils.equals(((ItemCartModel2) event.extra).id, cartItem.id)) {
            return;
        }
        if (!TextUtils.equals(cartItem.skuId, event.skuModel.skuId)
                || event.skuNum != cartItem.count
                || !cartItem.payType.equals(event.priceType)) {
            if (numChangeListener != null) {
                if (numChangeListener.onSkuEvent(event)) {
                    applySkuEvent(event);
                    numChangeListener.onRefresh();
                }
            }
        }
    }

    /**
     * Repeats the matching checks so that a direct call is filtered the same way as a message.
     * With pay type "2", `pointLimitCount` becomes the limit; otherwise `limitCount` does. In both
     * cases 0 is stored as an empty string, meaning no limit. A `minimumLimit` of 0 or less is
     * stored as null. `canOrder` is set to 1 so the item becomes orderable.
     */
    public void applySkuEvent(SkuEvent event) {
        if (cartItem == null || event.skuModel == null ||
                (!cartItem.equals(event.extra)))
            return;
        if (event.extra instanceof ItemCartModel2 &&
                !TextUtils.equals(((ItemCartModel2) event.extra).id, cartItem.id)) {
            return;
        }
        if (!TextUtils.equals(cartItem.skuId, event.skuModel.skuId)
                || event.skuNum != cartItem.count
                || !cartItem.payType.equals(event.priceType)) {

            if (TextUtils.equals(event.priceType, "2")) {
                //积分limit
                if (event.skuModel.pointLimitCount != 0) {
                    cartItem.limitCount = event.skuModel.pointLimitCount + "";
                } else {
                    cartItem.limitCount = "";
                }
            } else {
                if (event.skuModel.limitCount != 0) {
                    cartItem.limitCount = event.skuModel.limitCount + "";
                } else {
                    cartItem.limitCount = "";
                }
            }

            if (event.minimumLimit > 0) {
                cartItem.minimumLimit = event.minimumLimit + "";
            } else {
                cartItem.minimumLimit = null;
            }

            cartItem.count = event.skuNum;
            cartItem.skuId = event.skuModel.skuId;
            cartItem.skuName = event.skuModel.skuTitle;
            cartItem.canOrder = 1;
            cartItem.stock = event.skuModel.skuStock;
            // When `earnestMoney` is set it becomes the price, and `oriPrice` and `point` keep
            // their old values. Otherwise cent amounts are converted with `centToYuan`, using the
            // point price for pay type "2" and the discount price for other types.
            if (event.skuModel.earnestMoney != null) {
                //获取定金
                cartItem.price = String.valueOf(event.skuModel.earnestMoney);
            } else {
                if ("2".equals(event.priceType)) {
                    cartItem.price = TransactionUtil.centToYuan(event.skuModel.pointPrice);
                } else {
                    cartItem.price = TransactionUtil.centToYuan(event.skuModel.discountPrice);
                }
                cartItem.oriPrice = TransactionUtil.centToYuan(event.skuModel.skuPrice);
                cartItem.point = event.skuModel.point;
            }

            // The SKU tax is in cents. For example, "1250" becomes 12.5 before precision
            // formatting, while "0" or a value that parses to 0 clears the tax line.
            if (TransactionUtil.safeStrToLong(event.skuModel.taxFee) == 0) {
                cartItem.taxFee = "";
            } else {
                cartItem.taxFee = TransactionUtil.doublePrecision(
                        String.valueOf(TransactionUtil.safeStrToLong(event.skuModel.taxFee)/100f));
            }

            // The SKU image is preferred, then the local main image; if both are empty, the
            // previous image is kept.
            if (!TextUtils.isEmpty(event.skuModel.skuImg)) {
                cartItem.itemImg = event.skuModel.skuImg;
            } else if (!TextUtils.isEmpty(event.skuModel.localItemMainImgUrl)) {
                cartItem.itemImg = event.skuModel.localItemMainImgUrl;
            }

            // The pay type is left unchanged when `CacheKeyBuilder` rejects the event's type.
            if (CacheKeyBuilder.isValidType(event.priceType)) {
                cartItem.payType = event.priceType;
            }

        }
    }

    /**
     * Acts only on a successful edit whose id is non-empty and equals the bound line's id. The
     * coupon and cross-tax texts from the result are then stored and the promotion lines rebuilt.
     */
    @WDSubscribe(route = "sku_edit",
            thread = ThreadMode.MAIN)
    public void onCardEditResultEvent(WDMessage message) {
        EditCardEvent result = (EditCardEvent) message.getValue();
        if (cartItem == null || TextUtils.isEmpty(result.id) || !TextUtils.equals(result.id, cartItem.id) || !result.success)
            return;
        refreshCardEditInfo(result.priceDesc, result.toastPriceDesc, result.cashCouponText, result.crossTaxDesc);
    }

    /**
     * Builds the prompt text as lines joined by newlines, in this order: price drop, coupon, 7-day
     * sales, limit line, promotion tips. Empty parts add no line. The same method also fills the
     * item promotion text, the cross-tax text and the tag row, each hidden when empty.
     */
    private void refreshPromotionInfo() {
        String promotionInfo = "";
        if (!TextUtils.isEmpty(cartItem.downPrice)) {
            promotionInfo += "比加入时降价" + cartItem.downPrice + "元";
        }
        if (!TextUtils.isEmpty(cartItem.cashCouponText)) {
            if (!TextUtils.isEmpty(promotionInfo)) {
                promotionInfo += "\n";
            }
            promotionInfo += cartItem.cashCouponText;
        }
        if (!TextUtils.isEmpty(cartItem.days7BuyNumText)) {
            if (!TextUtils.isEmpty(promotionInfo)) {
                promotionInfo += "\n";
            }
            promotionInfo += cartItem.days7BuyNumText;
        }
        // The limit line is added when the count has reached `limitCount`, when a limit
        // description may be shown, or when the minimum is above 1. `Integer.parseInt` and
        // `Integer.valueOf` throw on non-numeric limits.
        if ((!TextUtils.isEmpty(cartItem.limitCount) && cartItem.count >= Integer.parseInt(cartItem.limitCount))
                || cartItem.canShowLimitFlag == 1 && !TextUtils.isEmpty(cartItem.limitDesc)
                    || (!TextUtils.isEmpty(cartItem.minimumLimit) && Integer.valueOf(cartItem.minimumLimit) > 1)) {
            String limitInfo = "";
            if (cartItem.canShowLimitFlag == 1 && !TextUtils.isEmpty(cartItem.limitDesc)) {
                limitInfo += cartItem.limitDesc;
            }
            // The minimum note shows only while the count is at or below the minimum; for example,
            // minimumLimit "3" with count 2 gives 3件起购.
            if(!TextUtils.isEmpty(cartItem.minimumLimit) && Integer.valueOf(cartItem.minimumLimit) > 1
                    && cartItem.count <= Integer.parseInt(cartItem.minimumLimit)) {
                if (TextUtils.isEmpty(limitInfo)) {
                    limitInfo += cartItem.minimumLimit + "件起购";
                } else {
                    limitInfo += "，" + cartItem.minimumLimit + "件起购";
                }
            }
            // limitType 4 words the limit per order. For example, limitCount "2", count 2,
            // limitType 4 and no other limit text gives 每单限购2件. Later parts are joined with a
            // full-width comma.
            if (!TextUtils.isEmpty(cartItem.limitCount) && cartItem.count >= Integer.parseInt(cartItem.limitCount)) {
                if (TextUtils.isEmpty(limitInfo)) {
                    if (cartItem.limitType == 4) {
                        limitInfo += "每单限购" + cartItem.limitCount + "件";
                    } else {
                        limitInfo += "限购" + cartItem.limitCount + "件";
                    }
                } else {
                    if (cartItem.limitType == 4) {
                        limitInfo += "，每单限购" + cartItem.limitCount + "件";
                    } else {
                        limitInfo += "，限购" + cartItem.limitCount + "件";
                    }
                }
            }
            if (!TextUtils.isEmpty(promotionInfo)) {
                promotionInfo += "\n";
            }
            promotionInfo += limitInfo;
        }
        if (!TextUtils.isEmpty(cartItem.promotionItemTips)) {
            if (!TextUtils.isEmpty(promotionInfo)) {
                promotionInfo += "\n";
            }
            promotionInfo += cartItem.promotionItemTips;
        }
        if(!TextUtils.isEmpty(promotionInfo)) {
            promptDescText.setVisibility(VISIBLE);
            promptDescText.setText(promotionInfo);
        } else {
            promptDescText.setVisibility(GONE);
        }

        if(!TextUtils.isEmpty(cartItem.itemPromotionItemDesc)) {
            promotionText.setVisibility(VISIBLE);
            promotionText.setText(cartItem.itemPromotionItemDesc);
        } else {
            promotionText.setVisibility(GONE);
        }

        if(!TextUtils.isEmpty(cartItem.crossTaxDesc)) {
            crossTaxText.setVisibility(VISIBLE);
            crossTaxText.setText(cartItem.crossTaxDesc);
        } else {
            crossTaxText.setVisibility(GONE);
        }
        //标签
        tagFlowLayout.removeAllViews();
        tagFlowLayout.setVisibility(GONE);
        if (!TextUtils.isEmpty(cartItem.priceTypeText)) {
            TextView tagText = createTagView();
            tagText.setText(cartItem.priceTypeText);
            tagFlowLayout.addView(tagText);
            tagFlowLayout.setVisibility(View.VISIBLE);
        }
        if(!CollectionUtil.isEmpty(cartItem.labels)) {
            for(String tag : cartItem.labels) {
                TextView tagText = createTagView();
                tagText.setText(tag);
                tagFlowLayout.addView(tagText);
            }
            tagFlowLayout.setVisibility(VISIBLE);
        }
    }

    @NonNull
    private TextView createTagView() {
        View tagView = LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_cart_item_tag, null, false);
        return (TextView)tagView.findViewById(R.id.text_tag);
    }

    /**
     * Stores the edited coupon and cross-tax texts on the model, then rebuilds every promotion
     * line from it. The price description arguments are not stored here.
     */
    private void refreshCardEditInfo(String priceDesc, String toastPriceDesc, String cashCouponText, String crossTaxDesc) {
        if (cartItem != null) {
            cartItem.cashCouponText = cashCouponText;
            cartItem.crossTaxDesc = crossTaxDesc;
        }
        refreshPromotionInfo();
    }

    /**
     * 应用自定义促销图层
     *
     * @param hasCustomPromotion 是否有自定义促销，用于控制内容view的背景
     * @param promotionInfoList  自定义促销信息列表
     */
    public void applyCustomPromotion(boolean hasCustomPromotion, List<CustomPromotionView> promotionInfoList) {
        // With a custom promotion the content gets a bottom-rounded background and 27 dp bottom
        // padding; without one it gets a white background and 12 dp.
        contentView.setBackgroundResource(hasCustomPromotion ? R.drawable.lib_transaction_bg_white_bottom_radiu : R.color.lib_transaction_white);
        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(),
                hasCustomPromotion ? TransactionUtil.ScreenUtil.dp2px(27.0F) : TransactionUtil.ScreenUtil.dp2px(12.0F));
        if (hasCustomPromotion) {
            setCustomPromotionViews(promotionInfoList);
        } else {
            customPromotionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置自定义促销文案
     *
     * @param promotionInfoList 自定义促销信息文案列表，用顿号连接
     */
    public void setCustomPromotionViews(List<CustomPromotionView> promotionInfoList) {
        // Joins the non-empty memos with 、. For example, ["满减", "", "包邮"] gives 满减、包邮. A null or
        // empty list, or one whose memos are all empty, hides the layout.
        if (promotionInfoList == null || promotionInfoList.isEmpty()) {
            customPromotionLayout.setVisibility(View.GONE);
            return;
        }

        StringBuilder sb = new StringBuilder("");
        CustomPromotionView customPromotionView;
        for (int i = 0; i < promotionInfoList.size(); i++) {
            customPromotionView = promotionInfoList.get(i);
            if (!TextUtils.isEmpty(customPromotionView.customMemo)) {
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(customPromotionView.customMemo);
            }
        }

        if (sb.length() > 0) {
            customPromotionText.setText(sb.toString());
            customPromotionLayout.setVisibility(View.VISIBLE);
        } else {
            customPromotionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a drawable scaled to a height of 15 dp while keeping its aspect ratio: width =
     * intrinsicWidth / intrinsicHeight × size, so a 40×20 drawable at a size of 45 px becomes 90
     * px wide. A URL source uses `iconDrawable` when it is set. Otherwise, and for non-URL
     * sources, "s_icon.jpg" maps to the VIP drawable and any other source to the free-post
     * drawable.
     */
    private class ShoppingImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable;
            int size = TransactionUtil.ScreenUtil.dp2px(15.0F);
            if (TransactionUtil.isUrl(source)) {
                if (iconDrawable == null) {
                    int id = R.drawable.lib_transaction_free_post_icon;
                    if ("s_icon.jpg".equals(source)) {
                        id = R.drawable.lib_transaction_vip;
                    }
                    drawable = getResources().getDrawable(id);
                    int w = (int) ((float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() * size);
                    drawable.setBounds(0, 0, w, size);
                } else {
                    drawable = iconDrawable;
                    int w = (int) ((float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() * size);
                    drawable.setBounds(0, 0, w, size);
                }
            } else {
                int id = R.drawable.lib_transaction_free_post_icon;
                if ("s_icon.jpg".equals(source)) {
                    id = R.drawable.lib_transaction_vip;
                }
                drawable = getResources().getDrawable(id);
                int w = (int) ((float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() * size);
                drawable.setBounds(0, 0, w, size);
            }
            return drawable;
        }
    }

}
