/*
 * Builds the rows of a list that shows an item's discounted price, its shop promotions, and the
 * shop's cash coupons and ordinary coupons, and lets the user claim coupons from that list. The
 * price info and promotions must be handed in through setFavorablePrice and setAppPromotions
 * before updateCoupons is called. updateCoupons then flattens them, together with the four coupon
 * lists of a response, into one items list of FavorableListItem. Each item's type field drives
 * getItemViewType and createItemViewHolder, and bindItem fills each holder by its holder class. A
 * claim tap goes through fetchShopCoupon, whose callback updates the matching coupon in place,
 * refreshes the list and asks the hosting activity to reload.
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.transaction.vap.coupon.model.FetchShopCouponReqDTO;
import com.jalnelix.android.wdb.goods.bean.response.FavorableListItem;
import com.jalnelix.transaction.vap.coupon.model.FetchShopCouponRespDTO;
import com.jalnelix.android.wdb.goods.bean.response.GetCouponListByShopRespDTO;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.jalnelix.android.wdb.goods.bean.response.ShopCouponModel;
import com.jalnelix.android.wdb.goods.dialog.FavorableDialogActivity;
import com.jalnelix.android.wdb.goods.widget.BubbleLayout;
import com.jalnelix.android.wdb.goods.widget.PriceTextView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import melrelor.api2.GoodsThorApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row types in use: 0, 1, 5, 7 and 8 are section titles, 2 and 6 are coupon cards (6 uses the cash
 * layout), 3 is the price bubble and 4 is the promotion block. Any other type falls back to the
 * plain coupon card.
 */
public class FavorableAdapter extends RecyclerView.Adapter {

    /**
     * Flat row list rebuilt by updateCoupons and handed out as is by getItems. Coupon rows point
     * at the ShopCouponModel objects from the response, so fetch results and drop-down toggles
     * change those objects directly.
     */
    private List<FavorableListItem> items = new ArrayList<>();
    /**
     * Used as the inflation context for change-purchase cells and, after a successful claim, to
     * reload the dialog's data; the callback checks it for null first.
     */
    private FavorableDialogActivity activity;
    /**
     * Read twice: updateCoupons adds the promotion rows only when this list is non-empty, and
     * bindItem loops over this field itself when it fills a promotion row.
     */
    private ArrayList<ItemInfoResponse.AppPromotion> appPromotions;
    /**
     * Becomes the single type-3 price row in updateCoupons, but only when it carries at least one
     * promotion tag.
     */
    private FavorableListItem.FavorablePriceInfo favorablePrice;
    /**
     * Replaced whenever a price holder without an adapter is bound, so it only refers to the most
     * recently created tag adapter.
     */
    private PromotionTagAdapter tagAdapter;

    /**
     * The cast holds because createItemViewHolder only returns BaseViewHolder subclasses.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public FavorableAdapter(FavorableDialogActivity activity) {
        this.activity = activity;
    }

    /**
     * Maps a row type to a layout and holder class. Inflating with attachToRoot false lets the
     * RecyclerView attach the row itself while still using the parent's layout params. Types 2 and
     * 6 share CouponViewHolder, so both coupon layouts must define the same view ids.
     */
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            //标题
            case 0:
            case 1:
            case 5:
            case 7:
            case 8:
                return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_coupon_title_layout, parent, false));

            //优惠券
            case 2:
                return new CouponViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_coupon_layout, parent, false));
            case 6:
                return new CouponViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_coupon_cash_layout, parent, false));

            //价格
            case 3:
                return new PriceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_favorable_price_layout, parent, false));

            //商品优惠
            case 4:
                return new PromotionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_favorable_promotion_item, parent, false));
            default:
                return new CouponViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_coupon_layout, parent, false));

        }


    }

    /**
     * Returns the stored type as is; an index outside items throws from List.get.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }


    /**
     * 绑定列表Item
     *
     * @param holder       列表item的ViewHolder
     * @param layoutPositon 列表item的位置
     */
    public void bindItem(final BaseViewHolder holder, int layoutPositon) {

        // Dispatch is by holder class, not by item type. Each branch reads the item at the given
        // position and fills only the views of that holder.
        if (holder instanceof TitleViewHolder) {
            final int layoutPosition = layoutPositon;
            FavorableListItem item = items.get(layoutPosition);
            TitleViewHolder viewHolder = (TitleViewHolder) holder;
            // Only the five title types reach this holder, so each bind overwrites the text left
            // by a recycled row.
            if (item.type == 0) {
                viewHolder.titleText.setText("可领取优惠券");
            } else if (item.type == 1) {
                viewHolder.titleText.setText("已领取优惠券");
            } else if (item.type == 5) {
                viewHolder.titleText.setText("促销");
            } else if (item.type == 7) {
                viewHolder.titleText.setText("已领取的现金红包");
            } else if (item.type == 8) {
                viewHolder.titleText.setText("待领取的现金红包");
            }
        } else if (holder instanceof PriceViewHolder) {
            PriceViewHolder viewHolder = (PriceViewHolder) holder;
            FavorableListItem.FavorablePriceInfo priceInfo = items.get(layoutPositon).priceInfo;

            // Points the bubble's arrow at half of the content width, which is the screen width
            // minus 9dp margins on both sides and a further 10dp. For example, at 1080px and
            // density 3: (1080 - 27*2 - 30) / 2 = 498px.
            int screenWith = AppUtil.getScreenWidth(AppUtil.getAppContext());
            int margin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9);
            viewHolder.bubbleLayout.setLookPosition((screenWith - margin * 2 - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 10)) / 2);
            viewHolder.bubbleLayout.setBubbleBorderColor(Color.parseColor("#FF1F50"));
            viewHolder.bubbleLayout.setShadowRadius(0);
            viewHolder.bubbleLayout.setShadowX(0);
            viewHolder.bubbleLayout.setShadowY(0);

            // With an empty price the text view keeps whatever a recycled holder showed before.
            if (!(TextUtils.isEmpty(priceInfo.price))) {
                viewHolder.couponPrice.setPriceWithUnit(priceInfo.price, priceInfo.originPrice);
            }
            // The tag adapter is attached once per holder. The extra leading tag that carries
            // discountPrice is inserted into priceInfo.promotionTags itself, and the null-adapter
            // check stops repeated binds of the same holder from inserting it again. The list is
            // non-null here because updateCoupons adds this row only when promotionTags is
            // non-empty.
            if (viewHolder.tagRecycler.getAdapter() == null) {
                tagAdapter = new PromotionTagAdapter();
                ArrayList<ItemInfoResponse.PromotionTag> list = priceInfo.promotionTags;
                ItemInfoResponse.PromotionTag item = new ItemInfoResponse.PromotionTag();
                item.discountPrice = priceInfo.discountPrice;
                list.add(0, item);
                tagAdapter.setPromotionTags(list);
                viewHolder.tagRecycler.setAdapter(tagAdapter);
            }

        } else if (holder instanceof PromotionViewHolder) {
            // The container is emptied before any check, so a recycled holder never keeps views
            // from an earlier promotion list. A row with no promotions stays empty.
            final ArrayList<ItemInfoResponse.AppPromotion> promotions = items.get(layoutPositon).promotions;
            PromotionViewHolder promotionViewHolder = (PromotionViewHolder) holder;
            promotionViewHolder.contentContainer.removeAllViews();
            if (promotions == null) {
                return;
            }
            // The loop walks the appPromotions field, not the item's own list. updateCoupons
            // stores that same list object in the item, so the two are the same until
            // setAppPromotions replaces the field.
            for (int i = 0; i < appPromotions.size(); ++i) {
                final ItemInfoResponse.AppPromotion promotion = appPromotions.get(i);

                if (promotion == null) {
                    continue;
                }

                // A null typeName is replaced with an empty string, because switching on a null
                // String throws NullPointerException. An empty name falls into the default case.
                if (TextUtils.isEmpty(promotion.typeName)) {
                    promotion.typeName = "";
                }

                // 优惠类型可能有多个，给每个优惠加曝光
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("activityId", String.valueOf(promotion.activityId));
                    params.put("activityName", promotion.title);
                    WDUT.trackExposure(params, "item", "shopDiscount");
                } catch (Exception e) {
                    // do nothing
                }

                // Gift promotions ("present", "fullMjPresent") get a picture strip,
                // "changePurchase" gets a strip of add-on items, and every other name gets a
                // generic title/content row.
                switch (promotion.typeName) {
                    case "present":
                    case "fullMjPresent":
                    {
                        // Each entry is inflated without attaching, so listeners and content are
                        // set up before addView at the end of the case.
                        final LinearLayout fullDelivery = inflateLinearLayout(R.layout.wdb_goods_full_delivery_ll, promotionViewHolder.contentContainer);
                        fullDelivery.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                trackPromotionClick(promotion);
                                HybridClient.request(AppUtil.getAppContext(), promotion.url);
                            }
                        });

                        LinearLayout picContent = fullDelivery.findViewById(R.id.ll_pic_content);

                        TextView contentText = fullDelivery.findViewById(R.id.tv_full_delivery_content);
                        // Only the "fullMjPresent" variant caps its description at two lines with
                        // a trailing ellipsis.
                        if ("fullMjPresent".equals(promotion.typeName)) {
                            contentText.setMaxLines(2);
                            contentText.setEllipsize(TextUtils.TruncateAt.END);
                        }
                        final TextView presentTypeText = fullDelivery.findViewById(R.id.tv_full_delivery_icon);
                        presentTypeText.setText(promotion.title);

                        contentText.setText(promotion.content);

                        // 包含赠品信息，显示赠品图片
                        if (promotion.presentItemList != null && promotion.presentItemList.size() != 0) {
                            picContent.setVisibility(View.VISIBLE);
                            final List<ItemInfoResponse.PresentItem> presentItems = promotion.presentItemList;
                            for (int ii = 0; ii < 3; ii++) {
                                if (ii < presentItems.size()) {
                                    View view = LayoutInflater.from(AppUtil.getAppContext()).inflate(R.layout.wdb_goods_view_detail_dialog_full_delivery_pic_item, fullDelivery, false);
                                    // Cell width is a third of the screen after the strip's side
                                    // paddings and two divider widths. For example, (1080 - 45 -
                                    // 45 - 30*2) / 3 = 310px. This needs the picture container to
                                    // have a divider drawable.
                                    int maxWidth = (AppUtil.getScreenWidth(AppUtil.getAppContext())
                                            - fullDelivery.getPaddingLeft()
                                            - fullDelivery.getPaddingRight()
                                            - picContent.getDividerDrawable().getIntrinsicWidth() * 2) / 3;
                                    WdImageView picImg = view.findViewById(R.id.pic_img);
                                    ViewGroup.LayoutParams picImgParams = picImg.getLayoutParams();
                                    picImgParams.width = maxWidth;
                                    picImgParams.height = maxWidth;
                                    picImg.setLayoutParams(picImgParams);
                                    picImg.load(presentItems.get(ii).imgUrl);
                                    // A final copy of the loop index for the click listener, which
                                    // opens the detail page of that gift by its itemId.
                                    final int index = ii;
                                    picImg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // 跳转详情页
                                            Map<String, String> params = new HashMap<>();
                                            params.put("product_id", presentItems.get(index).itemId);
                                            WDBRoute.goodsDetail(AppUtil.getAppContext(), params);
                                        }
                                    });
                                    TextView originPriceTv = view.findViewById(R.id.original_price_tv);
                                    // The gift's original price is shown with a yuan sign and
                                    // struck through.
                                    originPriceTv.setText("¥" + PriceUtil.getPriceString(presentItems.get(ii).originPrice));
                                    originPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                    picContent.addView(view);
                                } else {
                                    View view = LayoutInflater.from(AppUtil.getAppContext()).inflate(R.layout.wdb_goods_view_detail_dialog_full_delivery_pic_item, fullDelivery, false);
                                    view.setVisibility(View.INVISIBLE);
                                    picContent.addView(view);
                                }
                            }
                        } else {
                            picContent.setVisibility(View.GONE);
                        }
                        View arrow_view = fullDelivery.findViewById(R.id.img_delivery_arrow);
                        // The arrow is shown only when the promotion has a url; the row's click
                        // listener is attached either way.
                        if (TextUtils.isEmpty(appPromotions.get(i).url)) {
                            arrow_view.setVisibility(View.GONE);
                        } else {
                            arrow_view.setVisibility(View.VISIBLE);
                        }
                        promotionViewHolder.contentContainer.addView(fullDelivery);
                    }
                    break;
                    case "changePurchase": {
                        final LinearLayout changePurchase = inflateLinearLayout(R.layout.wdb_goods_change_purchase_ll, promotionViewHolder.contentContainer);
                        changePurchase.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                trackPromotionClick(promotion);
                                HybridClient.request(AppUtil.getAppContext(), promotion.url);
                            }
                        });
                        final TextView changePurchaseText = changePurchase.findViewById(R.id.tv_change_purchase_icon);
                        changePurchaseText.setText(promotion.title);

                        TextView contentText = changePurchase.findViewById(R.id.tv_change_purchase_content);
                        contentText.setText(promotion.content);
                        View arrowView = changePurchase.findViewById(R.id.img_change_purchase_arrow);
                        if (TextUtils.isEmpty(appPromotions.get(i).url)) {
                            arrowView.setVisibility(View.GONE);
                        } else {
                            arrowView.setVisibility(View.VISIBLE);
                        }
                        LinearLayout contentContainer = changePurchase.findViewById(R.id.ll_change_purchase_pic);
                        final List<ItemInfoResponse.ChangePurchaseItem> changePurchaseItems = appPromotions.get(i).changePurchaseItems;
                        // Cells are added only for a non-empty list. canFitPriceRow checks the
                        // whole list each time, so every cell gets the same one-row or alternative
                        // price layout.
                        if (changePurchaseItems != null && changePurchaseItems.size() > 0) {
                            contentContainer.setVisibility(View.VISIBLE);
                            for (int j = 0; (changePurchaseItems != null) && j < changePurchaseItems.size(); j++) {
                                contentContainer.addView(createChangePurchaseView(changePurchaseItems.get(j), contentContainer, canFitPriceRow(changePurchaseItems)));
                            }
                        } else {
                            contentContainer.setVisibility(View.GONE);
                        }
                        promotionViewHolder.contentContainer.addView(changePurchase);
                    }
                    break;
                    default:
                        // A generic row. Its arrow stays INVISIBLE, keeping its space, and no
                        // click listener is attached when the promotion has no url.
                        LinearLayout commonlayout = inflateLinearLayout(R.layout.wdb_goods_promotion_common_layout, promotionViewHolder.contentContainer);
                        ((TextView) commonlayout.findViewById(R.id.tv_title)).setText(promotion.title);
                        ((TextView) commonlayout.findViewById(R.id.tv_content)).setText(promotion.content);
                        ImageView arrow = commonlayout.findViewById(R.id.img_arrow);
                        if (!TextUtils.isEmpty(promotion.url)) {
                            arrow.setVisibility(View.VISIBLE);
                            commonlayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    trackPromotionClick(promotion);
                                    HybridClient.request(AppUtil.getAppContext(), promotion.url);
                                }
                            });
                        } else {
                            arrow.setVisibility(View.INVISIBLE);
                        }
                        promotionViewHolder.contentContainer.addView(commonlayout);
                }

                // This runs after each promotion but only ever changes the first child, giving the
                // block a 9dp gap above its first entry.
                if (promotionViewHolder.contentContainer.getChildCount() > 0) {
                    View childAt = promotionViewHolder.contentContainer.getChildAt(0);
                    if (childAt.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childAt.getLayoutParams();
                        params.topMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9);
                        childAt.setLayoutParams(params);
                    }
                }
            }
        } else if (holder instanceof CouponViewHolder) {
            final CouponViewHolder couponHolder = (CouponViewHolder) holder;

            final ShopCouponModel coupon = items.get(layoutPositon).coupon;

            // Type 6 rows are cash coupons; the flag later controls statusImage and the final
            // background.
            boolean isCashCoupone = items.get(layoutPositon).type == 6 ? true : false;//是否是现金红包

            //重置优惠券样式
            ViewGroup.MarginLayoutParams drawParams = (ViewGroup.MarginLayoutParams) couponHolder.couponTitleText.getLayoutParams();
            drawParams.bottomMargin = 0;
            couponHolder.couponTitleText.setLayoutParams(drawParams);

            if (!(TextUtils.isEmpty(coupon.couponTypeText))) {

                couponHolder.couponTitleText.setVisibility(View.VISIBLE);
                // Labels longer than five characters are cut to five plus "...", so "ABCDEFG"
                // shows as "ABCDE...". An empty label is made INVISIBLE rather than GONE, so it
                // keeps its space.
                if (coupon.couponTypeText.length() > 5) {
                    couponHolder.couponTitleText.setText(coupon.couponTypeText.substring(0, 5) + "...");
                } else {
                    couponHolder.couponTitleText.setText(coupon.couponTypeText);
                }

            } else {
                couponHolder.couponTitleText.setVisibility(View.INVISIBLE);
            }
            if (!(TextUtils.isEmpty(coupon.tailPriceText))) {
                couponHolder.tailPriceText.setVisibility(View.VISIBLE);
                couponHolder.tailPriceText.setText(coupon.tailPriceText);
            } else {
                couponHolder.tailPriceText.setVisibility(View.GONE);
            }
            if (!(TextUtils.isEmpty(coupon.headPriceText))) {
                couponHolder.headPriceText.setVisibility(View.VISIBLE);
                couponHolder.headPriceText.setText(coupon.headPriceText);
            } else {
                couponHolder.headPriceText.setVisibility(View.GONE);
            }
            if (!(TextUtils.isEmpty(coupon.leftPriceUnitText))) {
                couponHolder.leftPriceUnitText.setVisibility(View.VISIBLE);
                Typeface moneyTypeFace = AppUtil.getmPriceTypeface();
                couponHolder.leftPriceUnitText.setTypeface(moneyTypeFace);
                couponHolder.leftPriceUnitText.setText(coupon.leftPriceUnitText);
            } else {
                couponHolder.leftPriceUnitText.setVisibility(View.GONE);
            }
            if (!(TextUtils.isEmpty(coupon.rightPriceUnitText))) {
                couponHolder.rightPriceUnitText.setVisibility(View.VISIBLE);
                couponHolder.rightPriceUnitText.setText(coupon.rightPriceUnitText);
            } else {
                couponHolder.rightPriceUnitText.setVisibility(View.GONE);
            }

            //默认金额大字体
            couponHolder.moneyText.setTextSize(27);
            couponHolder.moneyText.setText(coupon.reduceText);
            // flag is true only when both head and tail price texts are empty, which selects the
            // large style.
            setPriceStyle(couponHolder, TextUtils.isEmpty(coupon.tailPriceText) && TextUtils.isEmpty(coupon.headPriceText));
            //价钱太长，超出范围，切换小字体
            if (AppUtil.px2sp(AppUtil.getAppContext(), couponHolder.moneyText.getTextSize()) == 27) {
                couponHolder.moneyText.post(new Runnable() {
                    @Override
                    public void run() {
                        if (couponHolder.moneyText != null && couponHolder.moneyText.getLayout() != null) {
                            if (couponHolder.moneyText.getLayout().getEllipsisCount(couponHolder.moneyText.getLineCount() - 1) > 0) {
                                couponHolder.moneyText.setTextSize(15);
                                //调整标题下边距
                                ViewGroup.MarginLayoutParams priceUnitParams = (ViewGroup.MarginLayoutParams) couponHolder.couponTitleText.getLayoutParams();
                                priceUnitParams.bottomMargin = 20;
                                couponHolder.couponTitleText.setLayoutParams(priceUnitParams);
                            }
                        }
                    }
                });
            }

            couponHolder.fullAmountText.setText(coupon.thresholdText);

            if (!(TextUtils.isEmpty(coupon.couponTitle4Buyer))) {
                couponHolder.couponTypeText.setVisibility(View.VISIBLE);
                couponHolder.couponTypeText.setText(coupon.couponTitle4Buyer);
            } else {
                couponHolder.couponTypeText.setVisibility(View.GONE);
            }

            // The courtesy row is hidden first and shown again if either the scope text or the
            // app-only flag needs it.
            couponHolder.courtesyLayout.setVisibility(View.GONE);
            if (!(TextUtils.isEmpty(coupon.scopeText))) {
                couponHolder.courtesyLayout.setVisibility(View.VISIBLE);
                couponHolder.rankText.setVisibility(View.VISIBLE);
                couponHolder.rankText.setText(coupon.scopeText);
            } else {
                couponHolder.rankText.setVisibility(View.GONE);
            }

            if (coupon.appOnly) {
                couponHolder.courtesyLayout.setVisibility(View.VISIBLE);
                couponHolder.appOnlyText.setVisibility(View.VISIBLE);
            } else {
                couponHolder.appOnlyText.setVisibility(View.GONE);
            }

            if (!(TextUtils.isEmpty(coupon.tipsText))) {
                couponHolder.tipsText.setVisibility(View.VISIBLE);
                couponHolder.tipsText.setText(coupon.tipsText);
            } else {
                couponHolder.tipsText.setVisibility(View.GONE);
            }

            // The time text is "start-end". With only a start it is just the start, and with only
            // an end it reads "-end". With neither it is empty.
            StringBuilder timeStr;
            if (TextUtils.isEmpty(coupon.startTimeStr)) {
                timeStr = new StringBuilder();
            } else {
                timeStr = new StringBuilder(coupon.startTimeStr);
            }

            if (!(TextUtils.isEmpty(coupon.endTimeStr))) {
                timeStr.append("-");
                timeStr.append(coupon.endTimeStr);
            }
            couponHolder.deadlineText.setText(timeStr);

            // The stored expanded state is applied before the listeners, so a recycled holder
            // shows this coupon's state and not the previous one's.
            setDropDownExpanded(couponHolder, coupon.dropDownShow);

            // Three targets toggle the same dropDownShow flag on the model, so the state survives
            // recycling and rebinds. The icon's touch area is widened by 50px on each side first.
            if (coupon.dropDownTextList != null && coupon.dropDownTextList.size() > 0) {
                couponHolder.moreTipImage.setVisibility(View.VISIBLE);
                expandTouchArea(couponHolder.moreTipImage, 50);
                couponHolder.moreTipImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        coupon.dropDownShow = !(coupon.dropDownShow);
                        setDropDownExpanded(couponHolder, coupon.dropDownShow);
                    }
                });
                couponHolder.bottomSpace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        coupon.dropDownShow = !(coupon.dropDownShow);
                        setDropDownExpanded(couponHolder, coupon.dropDownShow);
                    }
                });
                couponHolder.dropDownLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        coupon.dropDownShow = !(coupon.dropDownShow);
                        setDropDownExpanded(couponHolder, coupon.dropDownShow);
                    }
                });

                if (coupon.dropDownShow) {
                    couponHolder.dropDownLayout.setVisibility(View.VISIBLE);
                } else {
                    couponHolder.dropDownLayout.setVisibility(View.GONE);
                }

                // The tip lines are rebuilt on each bind, so a recycled holder never shows lines
                // from another coupon.
                couponHolder.dropDownLayout.removeAllViews();
                for (int i = 0; i < coupon.dropDownTextList.size(); i++) {
                    TextView textView = new TextView(couponHolder.moreTipImage.getContext());
                    textView.setGravity(Gravity.LEFT);
                    textView.setTextSize(10);
                    textView.setTextColor(Color.parseColor("#999999"));

                    textView.setText(coupon.dropDownTextList.get(i));

                    // Each tip line wraps its content, with a 3dp gap below it.
                    LinearLayout.MarginLayoutParams param = new LinearLayout.MarginLayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    param.bottomMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3);
                    textView.setLayoutParams(param);
                    couponHolder.dropDownLayout.addView(textView);
                }
            } else {
                couponHolder.moreTipImage.setVisibility(View.GONE);
            }

            //领取状态
            //未领取
            if (coupon.buyerFetchStatus == 0) {

                couponHolder.getButton.setVisibility(View.VISIBLE);
                couponHolder.getButton.setText("立即领取");
                if (isCashCoupone) {
                    couponHolder.statusImage.setVisibility(View.GONE);
                }
                couponHolder.couponContainer.setBackgroundResource(R.drawable.wdb_goods_coupon_bg_unreceive);
            }
            //未领完
            else if (coupon.buyerFetchStatus == 1) {
                couponHolder.getButton.setVisibility(View.VISIBLE);
                couponHolder.getButton.setText("继续领取");
                if (isCashCoupone) {
                    couponHolder.statusImage.setVisibility(View.VISIBLE);
                    couponHolder.statusImage.setBackgroundResource(R.drawable.wdb_goods_coupon_status_ic_received);
                }
                couponHolder.couponContainer.setBackgroundResource(R.drawable.wdb_goods_coupon_bg_received);
            }
            //已领完
            else if (coupon.buyerFetchStatus == 2) {
                couponHolder.getButton.setVisibility(View.GONE);
                couponHolder.getButton.setText("");
                if (isCashCoupone) {
                    couponHolder.statusImage.setVisibility(View.VISIBLE);
                    couponHolder.statusImage.setBackgroundResource(R.drawable.wdb_goods_coupon_status_ic_received);
                }
                couponHolder.couponContainer.setBackgroundResource(R.drawable.wdb_goods_coupon_bg_received);
            }
            //买完
            else if (coupon.buyerFetchStatus == 3) {
                couponHolder.getButton.setVisibility(View.GONE);
                couponHolder.getButton.setText("");
                if (isCashCoupone) {
                    couponHolder.statusImage.setVisibility(View.VISIBLE);
                    couponHolder.statusImage.setBackgroundResource(R.drawable.wdb_goods_coupon_status_ic_buyed);
                }
                couponHolder.couponContainer.setBackgroundResource(R.drawable.wdb_goods_coupon_bg_buyed);
            }


            //现金优惠券
            if (isCashCoupone) {
                couponHolder.couponContainer.setBackgroundResource(R.drawable.wdb_goods_coupon_cash_unreceived);
            }

            //已领取且有跳转链接时显示可用商品按钮
            if (coupon.buyerFetchStatus != 0 && !TextUtils.isEmpty(coupon.jumpUrl)) {
                couponHolder.usefulGoodsButton.setVisibility(View.VISIBLE);
            } else {
                couponHolder.usefulGoodsButton.setVisibility(View.GONE);
            }

            //优惠券状态组件的样式
            ViewGroup.MarginLayoutParams couponStateLayoutParam = (ViewGroup.MarginLayoutParams) couponHolder.stateLayout.getLayoutParams();
            if (couponHolder.getButton.getVisibility() == View.VISIBLE && couponHolder.usefulGoodsButton.getVisibility() == View.VISIBLE) {
                couponStateLayoutParam.topMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 14);
            } else {
                couponStateLayoutParam.topMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 29);
            }
            couponHolder.stateLayout.setLayoutParams(couponStateLayoutParam);

            // Opens the coupon's jumpUrl and records a click event; the listener is set on every
            // bind, whether the button is visible or not.
            couponHolder.usefulGoodsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HybridClient.request(AppUtil.getAppContext(), coupon.jumpUrl);
                    WDUT.commitClickEvent("item_coupon_item");
                }
            });

            //立即领取
            couponHolder.getButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // For status 2 and 3 the button is GONE, so this only fires for 0 and 1.
                    fetchShopCoupon(coupon);
                }
            });
        }
    }

    /**
     * Sends the click event for a promotion. activityId is stringified and any exception is
     * swallowed, so a tap still opens the url afterwards.
     */
    private static void trackPromotionClick(ItemInfoResponse.AppPromotion promotion) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("activityId", String.valueOf(promotion.activityId));
            params.put("activityName", promotion.title);
            WDUT.trackClickEvent("shopDiscount", params);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Inflates with the application context. root supplies layout params but the view is not
     * attached, and the layout's root element must be a LinearLayout for the cast to hold.
     */
    private LinearLayout inflateLinearLayout(int layoutId, View root) {
        return (LinearLayout) LayoutInflater.from(AppUtil.getAppContext()).inflate(layoutId, (ViewGroup) root, false);
    }

    //判断价格能不能放在同一行
    private boolean canFitPriceRow(List<ItemInfoResponse.ChangePurchaseItem> items) {

        TextPaint textPaintPromotion = new TextPaint();
        textPaintPromotion.setTextSize(AppUtil.sp2px(AppUtil.getAppContext(), 15));
        TextPaint textPaintOrigin = new TextPaint();
        textPaintOrigin.setTextSize(AppUtil.sp2px(AppUtil.getAppContext(), 11));

        for (ItemInfoResponse.ChangePurchaseItem item : items) {
            int screenWith = AppUtil.getScreenWidth(AppUtil.getAppContext());
            int padding = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 15);
            int margin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 10);
            // For example, at 1080px and density 3: padding 45 and margin 30 give (1080 - 90 - 60)
            // / 3 = 310px, and useWidth is then 310 - 24 = 286px.
            int contentMaxWidth = (screenWith - padding * 2 - margin * 2) / 3;
            int useWidth = contentMaxWidth - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 8);//中间price的间隔
            float remainWidth = useWidth;
            if (!TextUtils.isEmpty(item.promotionPrice)) {
                remainWidth = remainWidth - textPaintPromotion.measureText("¥" + PriceUtil.getPriceString(item.promotionPrice));
            }
            if (!TextUtils.isEmpty(item.originPrice)) {
                remainWidth = remainWidth - textPaintOrigin.measureText(PriceUtil.getPriceString(item.originPrice));
            }
            if (remainWidth < 0) {
                return false;
            }

        }

        return true;
    }

    /**
     * Builds one add-on cell with a square image a third of the row wide. It inflates with the
     * activity, and the image view must be a WDImageView. priceInSameRow shows either the normal
     * price layout or the alternative one, each with a struck-through original price.
     */
    private View createChangePurchaseView(ItemInfoResponse.ChangePurchaseItem item, LinearLayout contentContainer, boolean priceInSameRow) {
        View changePurchaseView = LayoutInflater.from(activity).inflate(R.layout.wdb_goods_change_purchase_item_layout, contentContainer, false);


        int screenWith = AppUtil.getScreenWidth(AppUtil.getAppContext());
        int padding = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 15);
        int margin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9);
        // For example, at 1080px and density 3: (1080 - 45*2 - 27*2) / 3 = 312px for both the
        // image width and height.
        int maxWidth = (screenWith - padding * 2 - margin * 2) / 3;

        ViewGroup.LayoutParams params = changePurchaseView.findViewById(R.id.commodity_img).getLayoutParams();
        params.width = maxWidth;
        params.height = maxWidth;
        changePurchaseView.findViewById(R.id.commodity_img).setLayoutParams(params);
        ((WDImageView) changePurchaseView.findViewById(R.id.commodity_img)).load(item.itemImg);
        LinearLayout normalLayout = changePurchaseView.findViewById(R.id.normal_layout);
        LinearLayout blackwhiteLayout = changePurchaseView.findViewById(R.id.limit_layout);
        ((TextView) normalLayout.findViewById(R.id.normal_promotion_price)).setTypeface(AppUtil.getmPriceTypeface());


        if (priceInSameRow) {

            normalLayout.setVisibility(View.VISIBLE);
            blackwhiteLayout.setVisibility(View.GONE);

            ((TextView) normalLayout.findViewById(R.id.normal_promotion_price)).setText("¥" + PriceUtil.getPriceString(item.promotionPrice));
            ((TextView) normalLayout.findViewById(R.id.normal_origin_price)).setText(PriceUtil.getPriceString(item.originPrice));
            ((TextView) normalLayout.findViewById(R.id.normal_origin_price)).getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            normalLayout.setVisibility(View.GONE);
            blackwhiteLayout.setVisibility(View.VISIBLE);

            ((TextView) blackwhiteLayout.findViewById(R.id.limit_promotion_price)).setText("¥" + PriceUtil.getPriceString(item.promotionPrice));
            ((TextView) blackwhiteLayout.findViewById(R.id.limit_origin_price)).setText(PriceUtil.getPriceString(item.originPrice));
            ((TextView) blackwhiteLayout.findViewById(R.id.limit_origin_price)).getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        return changePurchaseView;
    }

    //展开 收起详情
    private void setDropDownExpanded(CouponViewHolder holder, boolean expaned) {
        if (!expaned) {
            holder.dropDownLayout.setVisibility(View.GONE);
            holder.moreTipImage.setRotation(0);
        } else {
            holder.dropDownLayout.setVisibility(View.VISIBLE);
            holder.moreTipImage.setRotation(180);
            ViewGroup.LayoutParams topLayoutParam = holder.topSpace.getLayoutParams();
            // On the first expand of a holder, both spacers get their current measured heights as
            // fixed heights. If they have not been measured yet, the height stays 0 and this is
            // repeated on the next expand.
            if (topLayoutParam.height == 0) {
                topLayoutParam.height = holder.topSpace.getMeasuredHeight();
                holder.topSpace.setLayoutParams(topLayoutParam);
                ViewGroup.LayoutParams bottomLayoutParam = holder.bottomSpace.getLayoutParams();
                bottomLayoutParam.height = holder.bottomSpace.getMeasuredHeight();
                holder.bottomSpace.setLayoutParams(bottomLayoutParam);
            }
        }
    }


    //设置优惠券的字体大小
    public void setPriceStyle(CouponViewHolder couponHolder, boolean flag) {
        ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) couponHolder.rightPriceUnitText.getLayoutParams();
        ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) couponHolder.leftPriceUnitText.getLayoutParams();

        if (flag) {
            couponHolder.moneyText.setTextSize(27);
            couponHolder.rightPriceUnitText.setTextSize(15);
            params1.bottomMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 1);
            params2.bottomMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 1);
        } else {
            couponHolder.moneyText.setTextSize(15);
            couponHolder.rightPriceUnitText.setTextSize(12);
            params1.bottomMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 1);
            params2.bottomMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 0);
        }
        couponHolder.rightPriceUnitText.setLayoutParams(params1);
        couponHolder.leftPriceUnitText.setLayoutParams(params2);
    }


    /**
     * A null list counts as empty.
     */
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    /**
     * Stamps the same retailId onto every coupon row, skipping null rows and rows without a
     * coupon. fetchShopCoupon sends it only when bizType is 2.
     */
    public void setRetailId(String retailId, List<FavorableListItem> items) {
        for (int i = 0; (items != null) && i < items.size(); i++) {
            if (items.get(i) != null && items.get(i).coupon != null)
                items.get(i).coupon.retailId = retailId;
        }
    }


    /**
     * Returns the live list, so any change a caller makes is seen by the adapter without a notify
     * call.
     */
    public List<FavorableListItem> getItems() {
        return items;
    }


    //领券
    public void fetchShopCoupon(final ShopCouponModel coupon) {

        WDUT.commitClickEvent("item_coupon_lingqu");

        FetchShopCouponReqDTO req = new FetchShopCouponReqDTO();
        req.setCouponId(String.valueOf(coupon.couponId));
        req.setShopId(coupon.shopId);
        if (coupon.bizType == 2) {
            req.setRetailId(coupon.retailId);
        }

        final ThorCallback callback = new ThorCallback<FetchShopCouponRespDTO>() {
            @Override
            public void onSuccess(ThorStatus status, FetchShopCouponRespDTO fetchShopCouponRespDTO) {
                handleResponse(status, fetchShopCouponRespDTO);
            }

            // The row is looked up again when the response arrives, because the list may have been
            // rebuilt since the tap. If the coupon is no longer present, only the success toast is
            // shown. A reload of the dialog is requested after every successful response.
            public void handleResponse(ThorStatus status, FetchShopCouponRespDTO fetchShopCouponRespDTO) {
                int currentPosition = indexOfCoupon(coupon);
                if (currentPosition >= 0) {
                    onCouponFetched(fetchShopCouponRespDTO, currentPosition);
                } else {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "领取成功");
                }
                if (activity != null) {
                    activity.loadData();
                }
            }

            @Override
            public void onFailure(ThorException thorException) {
                // Failures show the server description, or a generic retry message when the
                // description is empty.
                showFetchError(thorException);
            }
        };
        ThorManager.getInstance().getService(GoodsThorApi.class).fetchShopCoupon(req, callback);
    }

    /**
     * Compares by reference, not equals. After updateCoupons has rebuilt the list from a new
     * response, an old coupon object is no longer found and the result is -1.
     */
    private int indexOfCoupon(ShopCouponModel coupon) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && items.get(i).coupon == coupon) {
                return i;
            }
        }
        return -1;
    }

    //更新领取状态
    public void onCouponFetched(FetchShopCouponRespDTO resp, int layoutPosition) {
        // The position is looked up when the response arrives. This only guards against it being
        // past the end.
        if (items.size() <= layoutPosition) {
            return;
        }
        ShopCouponModel coupon = items.get(layoutPosition).coupon;
        // 1 means the user may claim again and 2 means the limit is reached. Either way the card
        // switches to the claimed background, and status 2 also hides the claim button.
        if (resp.isCouldContinueFetch()) {
            coupon.buyerFetchStatus = 1;
        } else {
            coupon.buyerFetchStatus = 2;
        }
        // Rebinds every row, since only the model object was changed.
        notifyDataSetChanged();
        ToastManager.appDefaultToast(AppUtil.getAppContext(), "领取成功");
    }


    public void showFetchError(ThorException ex) {
        // Toasts the exception's description, or "领券失败，请重试" when it is empty.
        ToastManager.appDefaultToast(AppUtil.getAppContext(), TextUtils.isEmpty(ex.getDescription()) ? "领券失败，请重试" : ex.getDescription());
    }


    /**
     * Rebuilds items in a fixed order: the price row, then the promotion title and block,
     * unclaimed cash coupons, claimed cash coupons, unclaimed coupons and claimed coupons. Empty
     * sections are left out together with their titles. For example, one claimed cash coupon plus
     * two unclaimed coupons give types [7, 6, 0, 2, 2]. This method calls no notify method itself.
     */
    public void updateCoupons(GetCouponListByShopRespDTO resp, String retailId) {
        items.clear();

        if (favorablePrice != null && favorablePrice.promotionTags != null && favorablePrice.promotionTags.size() > 0) {
            FavorableListItem favorablePriceItem = new FavorableListItem();
            favorablePriceItem.type = 3;
            favorablePriceItem.priceInfo = favorablePrice;
            items.add(favorablePriceItem);
        }

        if (appPromotions != null && appPromotions.size() > 0) {
            FavorableListItem promotionTitleItem = new FavorableListItem();
            promotionTitleItem.type = 5;
            items.add(promotionTitleItem);

            FavorableListItem promotionItem = new FavorableListItem();
            promotionItem.promotions = appPromotions;
            promotionItem.type = 4;
            items.add(promotionItem);
        }

        List<ShopCouponModel> unreceivedCashs = resp.getUnFetchedBuyerCashCouponList();
        List<ShopCouponModel> receivedCashs = resp.getAlreadyFetchedBuyerCashCouponList();

        //未领取的现金红包列表
        if (unreceivedCashs != null && unreceivedCashs.size() > 0) {
            FavorableListItem title = new FavorableListItem();
            title.type = 8;
            items.add(title);

            List<FavorableListItem> unreceivedCouponItems = new ArrayList<>();
            for (int i = 0; i < unreceivedCashs.size(); i++) {
                FavorableListItem couponItem = new FavorableListItem();
                couponItem.type = 6;
                couponItem.coupon = unreceivedCashs.get(i);
                unreceivedCouponItems.add(couponItem);
            }
            items.addAll(unreceivedCouponItems);
        }

        //已领取的现金红包列表
        if (receivedCashs != null && receivedCashs.size() > 0) {
            FavorableListItem title = new FavorableListItem();
            title.type = 7;
            items.add(title);

            List<FavorableListItem> receivedCouponItems = new ArrayList<>();
            for (int i = 0; i < receivedCashs.size(); i++) {
                FavorableListItem couponItem = new FavorableListItem();
                couponItem.type = 6;
                couponItem.coupon = receivedCashs.get(i);
                receivedCouponItems.add(couponItem);
            }
            items.addAll(receivedCouponItems);
        }

        List<ShopCouponModel> unreceivedCoupones = resp.getUnFetchedBuyerCouponList();
        List<ShopCouponModel> alreadyReceivedCoupones = resp.getAlreadyFetchedBuyerCouponList();

        //未领取的优惠券列表
        if (unreceivedCoupones != null && unreceivedCoupones.size() > 0) {
            FavorableListItem title = new FavorableListItem();
            title.type = 0;
            items.add(title);

            List<FavorableListItem> unreceivedCouponItems = new ArrayList<>();
            for (int i = 0; i < unreceivedCoupones.size(); i++) {
                FavorableListItem couponItem = new FavorableListItem();
                couponItem.type = 2;
                couponItem.coupon = unreceivedCoupones.get(i);
                unreceivedCouponItems.add(couponItem);
            }
            items.addAll(unreceivedCouponItems);
        }

        //已领取的优惠券列表
        if (alreadyReceivedCoupones != null && alreadyReceivedCoupones.size() > 0) {
            FavorableListItem title = new FavorableListItem();
            title.type = 1;
            items.add(title);

            List<FavorableListItem> alreadyReceivedItems = new ArrayList<>();
            for (int i = 0; i < alreadyReceivedCoupones.size(); i++) {
                FavorableListItem item = new FavorableListItem();
                item.type = 2;
                item.coupon = alreadyReceivedCoupones.get(i);
                alreadyReceivedItems.add(item);
            }
            items.addAll(alreadyReceivedItems);
        }


        // Runs last so that every coupon row just added carries the retail id.
        setRetailId(retailId, items);
    }


    /**
     * Must be set before updateCoupons to add promotion rows. bindItem also reads this field each
     * time a promotion row is bound.
     */
    public void setAppPromotions(ArrayList<ItemInfoResponse.AppPromotion> appPromotions) {
        this.appPromotions = appPromotions;
    }

    /**
     * Must be set before updateCoupons, which reads it only while building the rows.
     */
    public void setFavorablePrice(FavorableListItem.FavorablePriceInfo favorablePrice) {
        this.favorablePrice = favorablePrice;
    }

    /**
     * Holder for the five section-title row types; bindItem sets its single text view by type.
     */
    public static class TitleViewHolder extends BaseViewHolder {
        public TextView titleText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.content_tv);
        }
    }

    /**
     * Shared by the plain and cash coupon layouts, so its lookups expect the same ids in both.
     * statusImage is only changed for cash rows.
     */
    public static class CouponViewHolder extends BaseViewHolder {
        public TextView moneyText;
        public LinearLayout courtesyLayout;
        public TextView couponTypeText;
        public TextView fullAmountText;
        public TextView headPriceText;
        public TextView tailPriceText;
        public TextView leftPriceUnitText;
        public TextView rightPriceUnitText;
        public TextView rankText;
        public TextView appOnlyText;
        public TextView deadlineText;
        public RelativeLayout leftArea;
        public TextView getButton;
        public TextView usefulGoodsButton;
        public ImageView moreTipImage;
        public LinearLayout dropDownLayout;
        public LinearLayout deadlineLayout;
        public LinearLayout stateLayout;//优惠券状态区域
        public Space topSpace;
        public Space bottomSpace;
        public TextView tipsText;//优惠券对下方提示文本
        public ImageView statusImage;//优惠券状态
        public LinearLayout couponContainer;//优惠券容器
        private TextView couponTitleText;

        public CouponViewHolder(View itemView) {
            super(itemView);
            moneyText = itemView.findViewById(R.id.courtesy_card_money);
            leftArea = itemView.findViewById(R.id.left_area_rl);
            couponTitleText = itemView.findViewById(R.id.coupon_title_Tv);
            fullAmountText = itemView.findViewById(R.id.courtesy_card_full_amount);
            headPriceText = itemView.findViewById(R.id.head_price_tv);
            tailPriceText = itemView.findViewById(R.id.tail_price_tv);
            leftPriceUnitText = itemView.findViewById(R.id.left_price_tv);
            rightPriceUnitText = itemView.findViewById(R.id.right_price_tv);
            courtesyLayout = itemView.findViewById(R.id.courtesy_ll);
            rankText = itemView.findViewById(R.id.courtesy_card_rank);
            appOnlyText = itemView.findViewById(R.id.courtesy_app_only);
            couponTypeText = itemView.findViewById(R.id.coupon_type_tv);
            deadlineText = itemView.findViewById(R.id.courtesy_card_deadline);
            dropDownLayout = itemView.findViewById(R.id.drop_down_ll);
            topSpace = itemView.findViewById(R.id.top_space);
            bottomSpace = itemView.findViewById(R.id.bottom_space);
            deadlineLayout = itemView.findViewById(R.id.courtesy_card_deadline_ll);
            moreTipImage = itemView.findViewById(R.id.more_tip_img);
            stateLayout = itemView.findViewById(R.id.ll_coupon_state);
            getButton = itemView.findViewById(R.id.courtesy_card_get);
            usefulGoodsButton = itemView.findViewById(R.id.useful_goods_get);
            tipsText = itemView.findViewById(R.id.tips_tv);
            couponContainer = itemView.findViewById(R.id.coupon_container);
            statusImage = itemView.findViewById(R.id.coupon_status_iv);
        }

    }

    /**
     * The horizontal layout manager is set once here, while the tag adapter is attached later by
     * the first bindItem call.
     */
    public static class PriceViewHolder extends BaseViewHolder {
        public PriceTextView couponPrice;
        public RecyclerView tagRecycler;
        public BubbleLayout bubbleLayout;

        public PriceViewHolder(View itemView) {
            super(itemView);
            bubbleLayout = itemView.findViewById(R.id.bubbleLayout);
            tagRecycler = itemView.findViewById(R.id.recycler_view);
            couponPrice = itemView.findViewById(R.id.coupon_price_tv);
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
            layoutManager.setOrientation(LinearLayout.HORIZONTAL);
            tagRecycler.setLayoutManager(layoutManager);

        }
    }

    /**
     * Posted to the grandparent so layout has happened first. It takes the view's parent's hit
     * rect and grows it by expandSize pixels on each side. For example, (100, 20, 148, 68) grows
     * to (50, -30, 198, 118) and becomes the grandparent's TouchDelegate for the view. A
     * grandparent holds one delegate, so a later call replaces it.
     */
    private void expandTouchArea(final View view, final int expandSize) {
        final View parent = (View) view.getParent().getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                ((View) view.getParent()).getHitRect(bounds);
                bounds.top -= expandSize;
                bounds.bottom += expandSize;
                bounds.left -= expandSize;
                bounds.right += expandSize;
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }


    /**
     * Holder for the type-4 promotion row; bindItem empties and refills its container on every
     * bind.
     */
    public static class PromotionViewHolder extends BaseViewHolder {
        public LinearLayout contentContainer;

        public PromotionViewHolder(View itemView) {
            super(itemView);
            contentContainer = itemView.findViewById(R.id.content_container);
        }
    }

}
