/*
 * Shows a card for either an order or a product item sent by the server. notifyDataFromServer
 * converts the server bean into an IMMessageSource, preferring the order when both are given.
 * setUpMessageSourceView then fills the order or product section of the inflated layout, loads its
 * image and reports the card as opened. On tap, the card sends a broadcast carrying the source's
 * type, jump URL and id. The outer view and the inner section layouts are switched between GONE
 * and VISIBLE, so the card disappears when the source lacks usable data.
 */
package com.fenvolin.lib.im.ui.topnotify;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.im.IMMessageSource;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.request.http.bean.OpenConversationBean;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImReporter;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.wire.EConstSourceTypes;

public class MessageSourceLayout extends FrameLayout {

    private Context mContext;

    private View rootView;
    private ViewGroup mSourceLayout;
    private ViewGroup mSourceOrderLayout;
    private ViewGroup mSourceProductLayout;
    private ImageView mSourceImageView;
    private FrameLayout mFrySourceImageView;
    private TextView mSourceOrderRecipient;
    private TextView mSourceOrderTime;
    private TextView mSourceOrderID;
    private TextView mSourceOrderStatus;
    private TextView mSourceProductTitle;
    private TextView mSourceProductPrice;

    public MessageSourceLayout(Context context) {
        super(context);
        init(context);
    }

    public MessageSourceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageSourceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as the root attaches the layout's content directly to this
        // FrameLayout.
        rootView = inflater.inflate(R.layout.lib_im_message_source_view, this);

        mSourceLayout = rootView.findViewById(R.id.source_layout);
        mSourceOrderLayout = rootView.findViewById(R.id.source_order_layout);
        mSourceProductLayout = rootView.findViewById(R.id.source_product_layout);

        mFrySourceImageView = rootView.findViewById(R.id.fry_source_imageview);
        // The image view comes from the image loader, not the layout. If creating it throws a
        // NullPointerException, mSourceImageView stays null, every later image load is skipped,
        // and the text still shows.
        try {
            mSourceImageView = IMLoadImageUtil.getImageLoader().createImageView(context);
            mSourceImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mFrySourceImageView.addView(mSourceImageView);
        } catch (NullPointerException e) {
            //图片库未加载
        }

        mSourceOrderRecipient = rootView.findViewById(R.id.source_order_recipient);
        mSourceOrderTime = rootView.findViewById(R.id.source_order_ordertime);
        mSourceOrderID = rootView.findViewById(R.id.source_order_orderid);
        mSourceOrderStatus = rootView.findViewById(R.id.source_order_orderstatus);

        mSourceProductTitle = rootView.findViewById(R.id.source_product_title);
        mSourceProductPrice = rootView.findViewById(R.id.source_product_price);
    }

    private void setUpMessageSourceView(final IMMessageSource source) {
        if (mContext == null) {
            return;
        }

        switch (source.mType) {
            case 1:
                // && binds tighter than ||, so the card hides when the order is null or when
                // recipients, time and id are all empty. A single non-empty field, such as an id
                // "123" with no recipients or time, is enough to show it.
                if (source.mOrder == null ||
                        TextUtils.isEmpty(source.mOrder.mOrderRecipients) &&
                                TextUtils.isEmpty(source.mOrder.mOrderTime) &&
                                TextUtils.isEmpty(source.mID)) {
                    mSourceLayout.setVisibility(GONE);
                } else {
                    String orderRecipients = source.mOrder.mOrderRecipients;
                    String orderTime = source.mOrder.mOrderTime;
                    String orderID = source.mID;
                    String wttID = source.participateId;

                    // Null or empty fields become "", so a missing value shows as nothing after
                    // its label instead of the text null.
                    if (TextUtils.isEmpty(orderRecipients)) orderRecipients = "";
                    if (TextUtils.isEmpty(orderTime)) orderTime = "";
                    if (TextUtils.isEmpty(orderID)) orderID = "";
                    if (TextUtils.isEmpty(wttID)) wttID = "";

                    mSourceOrderRecipient.setText("收货人: " + orderRecipients);
                    mSourceOrderTime.setText("下单时间: " + orderTime);
                    mSourceOrderID.setText("订单号: " + orderID);
                    // When isWtt is set, the order-number line is overwritten with participateId
                    // under a different label.
                    if (source.isWtt) {
                        mSourceOrderID.setText("跟团号: " + wttID);
                    }
                    // The status is set as given, without the empty-string default used for the
                    // other fields.
                    mSourceOrderStatus.setText(source.mOrder.mOrderStatus);

                    // Order images use a fixed square size taken from a dimension resource.
                    int size = (int) mContext.getResources().getDimensionPixelSize(R.dimen.im_chat_order_from_image_size);

                    ImageOptions options = new ImageOptions.ImageOptionsBuilder()
                            .setWidth(size)
                            .setHeight(size)
                            .setUrl(source.mOrder.mImageUrl)
                            .build();

                    if (mSourceImageView != null) {
                        IMLoadImageUtil.getImageLoader().loadImage(mSourceImageView, options, null);
                    }

                    mSourceProductLayout.setVisibility(GONE);
                    mSourceOrderLayout.setVisibility(VISIBLE);
                    mSourceLayout.setVisibility(VISIBLE);

                    // The listener captures source, so a tap sends the values from this setup
                    // call, and isWtt adds key_consult_from_source 10. The broadcast goes through
                    // AppUtils2.sendBroadcastSafely and is followed by the order click report.
                    mSourceLayout.setOnClickListener(v -> {
                        Intent intent = new Intent(IMUtils.ActionUtil.getSourceJumpAction(mContext));
                        intent.putExtra("message_source_type", source.mType);
                        intent.putExtra("message_source_jumpurl", source.mOrder.mJumpUrl);
                        intent.putExtra("message_source_id", source.mID);
                        if (source.isWtt) {
                            intent.putExtra("key_consult_from_source", 10);
                        }
                        AppUtils2.sendBroadcastSafely(mContext, intent);
                        ImReporter.reportOrderClick(mContext, 0);
                    });

                    // The open report fires each time an order card is set up, not once per view.
                    ImReporter.reportOrderOpen(mContext, 0);
                }
                break;
            case 2:
                // Same precedence as the order case: the card hides only when the product is null
                // or when title, price and id are all empty.
                if (source.mProduct == null ||
                        TextUtils.isEmpty(source.mProduct.mProductTitle) &&
                                TextUtils.isEmpty(source.mProduct.mProductPrice) &&
                                TextUtils.isEmpty(source.mID)) {
                    mSourceLayout.setVisibility(GONE);
                } else {
                    String productTitle = source.mProduct.mProductTitle;
                    String productPrice = source.mProduct.mProductPrice;

                    if (TextUtils.isEmpty(productTitle)) productTitle = "";
                    if (TextUtils.isEmpty(productPrice)) productPrice = "";

                    mSourceProductTitle.setText(productTitle);

                    SpannableString priceSpan = new SpannableString("￥" + productPrice);
                    // The span covers only index 0, so a price of "19.90" shows as "￥19.90" with
                    // the currency sign at 70% size and the digits at full size.
                    priceSpan.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mSourceProductPrice.setText(priceSpan);

                    ImageOptions options = new ImageOptions.ImageOptionsBuilder()
                            .setUrl(source.mProduct.mImageUrl)
                            .setWidth(mFrySourceImageView.getMeasuredWidth())
                            .setHeight(mFrySourceImageView.getMeasuredHeight())
                            .build();
                    if (mSourceImageView != null) {
                        IMLoadImageUtil.getImageLoader().loadImage(mSourceImageView, options, null);
                    }
                    mSourceProductLayout.setVisibility(VISIBLE);
                    mSourceOrderLayout.setVisibility(GONE);
                    mSourceLayout.setVisibility(VISIBLE);
                    mSourceLayout.setOnClickListener(v -> {
                        Intent intent = new Intent(IMUtils.ActionUtil.getSourceJumpAction(mContext));
                        intent.putExtra("message_source_type", source.mType);
                        intent.putExtra("message_source_jumpurl", source.mProduct.mJumpUrl);
                        intent.putExtra("message_source_id", source.mID);
                        // The shop id is read from the session's current contact at tap time, not
                        // from the item's own shopId.
                        intent.putExtra("message_source_shopid", IMSessionManager.getInstance().getCurrentContact().mSid);
                        if (source.isWtt) {
                            intent.putExtra("key_consult_from_source", 10);
                        }
                        AppUtils2.sendBroadcastSafely(mContext, intent);
                        ImReporter.reportProductClick(mContext, 0);
                    });
                    ImReporter.reportProductOpen(mContext, 0);
                }
                break;
            // Any type other than 1 or 2 hides the card and both of its sections.
            default:
                mSourceProductLayout.setVisibility(GONE);
                mSourceOrderLayout.setVisibility(GONE);
                mSourceLayout.setVisibility(GONE);
                break;
        }
    }

    /**
     * Both hide paths set this whole view GONE. A later call with an order or item sets it back to
     * VISIBLE; the setup below toggles the inner layouts.
     */
    public void notifyDataFromServer(OpenConversationBean.SourceOrderDetail order, OpenConversationBean.SourceImItemInfo item) {
        // On the QUALATOR20 client type the card is hidden and nothing is reported.
        if (IMUtils.getSourceType(getContext()) == EConstSourceTypes.CLIENT_TYPE_NATIVE_ANDROID_QUALATOR20) {
            setVisibility(GONE);
            return;
        }

        IMMessageSource source = new IMMessageSource();
        // An order takes priority: when both order and item are non-null, the item is ignored.
        if (order != null) {
            source.mType = 1;
            source.mOrder = new IMMessageSource.Order();
            source.mOrder.mOrderRecipients = order.name;
            source.mOrder.mOrderTime = order.addTime;
            source.mOrder.mImageUrl = order.img;
            source.mOrder.mOrderStatus = order.statusDesc;
            source.mID = order.orderId;
            source.isWtt = order.isWtt;
            source.participateId = order.participateId;
        } else if (item != null) {
            source.mType = 2;
            source.mID = item.id;
            source.mProduct = new IMMessageSource.Product();
            source.mProduct.mProductTitle = item.itemName;
            source.mProduct.mProductPrice = item.price;
            source.mProduct.mImageUrl = item.imgHead;
            source.mProduct.mJumpUrl = item.h5Url;
            source.mProduct.mShopId = item.shopId;
            source.mProduct.mId = item.id;
            source.mProduct.status = item.status;
            source.isWtt = item.isWtt;
        } else {
            setVisibility(GONE);
            return;
        }
        // The outer view is made visible before setup, so the inner checks decide what finally
        // shows. An order or item with no usable fields ends with this view VISIBLE but its inner
        // source layout GONE.
        setVisibility(VISIBLE);
        setUpMessageSourceView(source);
    }
}
