/*
 * Renders product-link chat messages as cards with a title, a price and a square image. Binding
 * casts the message content to ProductLinkMsgContent and draws the stored product at once. When
 * the stored product has no image URL or no link, the proxy fetches item details by product id. It
 * redraws the row on the UI thread only if the holder still shows that message, and writes the
 * fetched fields back as the message's extra attributes. Click event data gets the product and
 * chat type added to the base data, and the image view's tag keeps the last requested URL so
 * rebinding with the same URL skips the reload.
 */
package com.fenvolin.lib.im.extension.common;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.CommonCardMsgItemViewProxy;
import com.fenvolin.lib.im.extension.CommonMsgItemViewProxy;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.bean.GetItemInfos;
import com.fenvolin.lib.im.ui.MessageAdapter;
import com.fenvolin.lib.im.util.IMBusBean;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.DensityUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProductLinkMsgItemViewProxy extends CommonCardMsgItemViewProxy {
    /**
     * Tag key for the image view's last requested URL; View.setTag(int, Object) expects a resource
     * id as the key, so an R.string id is used.
     */
    private static final int IMAGE_VIEW_KEY = R.string.image_view_key;

    public ProductLinkMsgItemViewProxy(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    protected View createView(Context context, IMMessage message, ViewGroup group) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // A direction of 1 selects the sent-row layout; any other value inflates the received
        // layout.
        if (message.mMsgDirect == 1) {
            return mInflater.inflate(R.layout.lib_im_row_sent_product_info, null);
        }
        return mInflater.inflate(R.layout.lib_im_row_received_product_info, null);
    }

    @Override
    protected CommonMsgItemViewProxy.CommonViewHolder createViewHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.fryPicture = (FrameLayout) view.findViewById(R.id.im_id_product_img);
        // The image view comes from the image loader rather than from the layout and is put inside
        // the FrameLayout placeholder; calculateImageSize later casts its layout params to
        // FrameLayout.LayoutParams.
        viewHolder.pictureIV = IMLoadImageUtil.getImageLoader().createImageView(view.getContext());
        viewHolder.pictureIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
        viewHolder.fryPicture.addView(viewHolder.pictureIV);
        viewHolder.titleTV = (TextView) view.findViewById(R.id.im_id_product_title_tv);
        viewHolder.price = (TextView) view.findViewById(R.id.im_id_product_price);
        return viewHolder;
    }

    @Override
    protected void handleMessage(Context context, IMMessage message, CommonMsgItemViewProxy.CommonViewHolder commonViewHolder, int position) {
        ViewHolder viewHolder = (ViewHolder) commonViewHolder;
        // Records which message this recycled holder now shows; the request callback compares
        // against it to drop results that arrive after the row was rebound.
        viewHolder.boundMessage = message;
        buildDefaultHandleMessage(message, viewHolder);
    }

    @Override
    public Bundle buildClickEventData(IMMessage message) {
        Bundle data = super.buildClickEventData(message);
        ProductLinkMsgContent msgContent = (ProductLinkMsgContent) message.mMsgContent;
        // Without content the base data is returned as is, with no product or chat type added.
        if(msgContent == null){
            return data;
        }
        data.putSerializable("product",msgContent.getProduct());
        data.putInt("chatType",message.mChatType);
        return data;
    }

    private void buildDefaultHandleMessage(IMMessage message, ViewHolder viewHolder) {
        ProductLinkMsgContent msgContent = (ProductLinkMsgContent) message.mMsgContent;
        // No content means nothing is drawn and no request is made.
        if (msgContent == null) {
            return;
        }
        IMBusBean.Product product = msgContent.getProduct();
        // The stored product is drawn first, so the row is filled while any request below is still
        // running.
        if (product != null) {
            showProductInfo(message,product, viewHolder);
        }

        // fetch missing image or link details from the server
        if (product != null && (TextUtils.isEmpty(product.productUrl)
                || TextUtils.isEmpty(product.productLink))) {
            requestProductInfo(product, viewHolder,message);
        }
    }

    private void requestProductInfo(final IMBusBean.Product product, final ViewHolder viewHolder,final IMMessage message) {
        // Errors and progress are ignored, so if the request fails the row keeps showing the
        // stored product.
        RequestManager.sendThorRequest(HttpRequestFactory.getProductInfoUrl(product.productID), new IRespCallback<GetItemInfos>() {
            @Override
            public void onSuccess(GetItemInfos resp) {
                // A new product is built from the response, but the id and link come from the
                // original product, not from the server.
                final IMBusBean.Product respProduct = new IMBusBean.Product();
                respProduct.productID = product.productID;
                respProduct.productName = resp.item.itemName;
                respProduct.productUrl = resp.item.imgHead;
                respProduct.price = resp.item.price;
                // The shop part of the response may be absent; shopName then becomes an empty
                // string rather than null.
                if (resp.shop != null) {
                    respProduct.shopName = resp.shop.shop_name;
                } else {
                    respProduct.shopName = "";
                }
                respProduct.productLink = product.productLink;
                // Only the view update is posted to the UI thread; the target id lookup and the
                // save below run directly in this callback.
                SystemUtils.runInUIThread(new Runnable(){
                    @Override
                    public void run() {
                        // If the holder was rebound to another message while the request ran, the
                        // view is left alone, but the fetched data is still saved below.
                        if (viewHolder.boundMessage != message) {
                            return;
                        }
                        showProductInfo(message,respProduct,viewHolder);
                    }
                });
                // Chat type 0 uses the participant uid and chat type 1 uses the recipient contact
                // id; any other type leaves 0, which updateProductInfo treats as nothing to save.
                long targetId = 0;
                if(message.mChatType == 0){
                    targetId = message.getParticipantUid();
                }else if(message.mChatType == 1){
                    targetId = message.mToContact.mId;
                }
                updateProductInfo(targetId,message,respProduct);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    private void updateProductInfo(long targetId,IMMessage message,IMBusBean.Product product) {
        // A target id of zero or less means no conversation can be looked up, so nothing is
        // stored.
        if(targetId<=0){
            return;
        }
        try{
            // These keys are the extra-attribute names the fields are stored under; note the price
            // goes under "productPrice".
            Map<String,Object> updateMap = new HashMap<String,Object>();
            updateMap.put("productID",product.productID);
            updateMap.put("productLink",product.productLink);
            updateMap.put("productName",product.productName);
            updateMap.put("shopName",product.shopName);
            updateMap.put("productPrice",product.price);
            updateMap.put("productUrl",product.productUrl);
            // Only an existing conversation is touched. If it does not contain the message, the
            // attributes are set on the message object itself; otherwise the conversation updates
            // the message with that id.
            if(IMConversationManager.hasConversation(targetId)){
                IMConversation conversation  = IMConversationManager.getConversation(targetId,message.mChatType);
                if(conversation!=null){
                    if(conversation.findMessage(message.mMsgID)==null){
                        message.addAllExtraAttributes(updateMap);
                    }else{
                        conversation.updateExtraAttribute(message.mMsgID,updateMap);
                    }
                }
            }

        }catch(Exception e){
            // Any exception during the update is only logged as a warning, so a failed save never
            // breaks the callback.
            ImLog.warn("has fail:"+e.getMessage());
        }

    }

    private void showProductInfo(IMMessage message,IMBusBean.Product product, ViewHolder viewHolder) {
        String title = product.productName;
        // An empty or null title hides the view with GONE, so it takes no space in the card.
        if (!TextUtils.isEmpty(title)) {
            viewHolder.titleTV.setVisibility(View.VISIBLE);
            viewHolder.titleTV.setText(title);
        } else {
            viewHolder.titleTV.setVisibility(View.GONE);
        }

        String price = product.price;

        if (!TextUtils.isEmpty(price)) {
            viewHolder.price.setVisibility(View.VISIBLE);
            SpannableString ss = new SpannableString(price);
            // The first character of the price is drawn at 70% size; for a string such as "$12"
            // only "$" shrinks. The non-empty check above guarantees index 0 to 1 exists.
            ss.setSpan(new RelativeSizeSpan(0.7f), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.price.setText(ss);
        } else {
            viewHolder.price.setVisibility(View.GONE);
        }

        String imageUrl = product.productUrl;
        // The size must be set first, because handleImage reads width and height from the layout
        // params when it builds the image options.
        calculateImageSize(viewHolder.pictureIV.getContext(), viewHolder, imageUrl);
        handleImage(message,viewHolder, imageUrl);
    }

    private void handleImage(IMMessage message,ViewHolder viewHolder, String imageUrl) {

        int rotationPadding = 0, scalePadding = 0;
        // Sent rows pass 8 dp as rotation and 2 dp as scale, received rows the reverse; both are
        // converted to pixels before reaching ImageOptions.
        if (message.mMsgDirect == 1) {
            rotationPadding = DensityUtil.dp2px(viewHolder.pictureIV.getContext(),8);
            scalePadding = DensityUtil.dp2px(viewHolder.pictureIV.getContext(),2);
        } else {
            rotationPadding = DensityUtil.dp2px(viewHolder.pictureIV.getContext(),2);
            scalePadding = DensityUtil.dp2px(viewHolder.pictureIV.getContext(),8);
        }
        ImageOptions imageOptions = new ImageOptions.ImageOptionsBuilder()
                .setUrl(imageUrl)
                .setWidth(viewHolder.pictureIV.getLayoutParams().width)
                .setHeight(viewHolder.pictureIV.getLayoutParams().height)
                .setRotation(rotationPadding)
                .setScale(scalePadding)
                .build();
        // The last requested URL is kept as a tag, so a recycled row with the same URL is not
        // reloaded. A null URL clears the image shown before.
        if(imageOptions.getUrl()!=null){
            if(!imageOptions.getUrl().equals(viewHolder.pictureIV.getTag(IMAGE_VIEW_KEY))){
                viewHolder.pictureIV.setTag(IMAGE_VIEW_KEY, imageOptions.getUrl());
                IMLoadImageUtil.getImageLoader().display(viewHolder.pictureIV, imageOptions, null);
            }
        }else{
            viewHolder.pictureIV.setTag(IMAGE_VIEW_KEY, null);
            viewHolder.pictureIV.setImageDrawable(null);
        }
    }

    private void calculateImageSize(Context context, ViewHolder viewHolder, String url) {
        // Every product image is forced to a 232 dp square, whatever the image.
        int pixel = DensityUtil.dp2px(context, 232);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.pictureIV.getLayoutParams();
        layoutParams.width = pixel;
        layoutParams.height = pixel;

        // Setting the params again is needed so the view requests a new layout after the fields
        // were changed.
        viewHolder.pictureIV.setLayoutParams(layoutParams);
    }

    private String getMsgSub(String content) {
        String subject = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            subject = jsonObject.getString("subTitle");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return subject;
    }

    private static class ViewHolder extends CommonMsgItemViewProxy.CommonViewHolder {
        public FrameLayout fryPicture;
        public ImageView pictureIV;
        public TextView titleTV;
        public TextView price;
        /**
         * The message last bound to this holder, used to detect stale request results.
         */
        public IMMessage boundMessage;
    }
}
