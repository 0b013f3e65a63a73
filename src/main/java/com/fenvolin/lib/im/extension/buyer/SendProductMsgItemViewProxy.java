/*
 * Renders a chat row that previews a product and lets the user send it as a card message. newView
 * inflates the row, adds an image view made by the image loader into the picture frame, and stores
 * the views in a ViewHolder as the row's tag. bindView reads that tag, so it must run after
 * newView. It takes the product fields from the message content's extras, fills in the name, price
 * and picture, and wires the send button to sendProductLink. sendProductLink turns the same fields
 * into a CardMsgContent and passes it to the adapter's ChatFragment.
 */
package com.fenvolin.lib.im.extension.buyer;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.AbsMsgContent;
import com.fenvolin.lib.im.extension.AbsMsgItemViewProxy;
import com.fenvolin.lib.im.extension.common.CardMsgContent;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.ui.ChatFragment;
import com.fenvolin.lib.im.ui.MessageAdapter;
import com.fenvolin.lib.im.util.IMBusBean;
import com.fenvolin.lib.im.util.ImLog;

public class SendProductMsgItemViewProxy extends AbsMsgItemViewProxy {

    /**
     * Resource id used only as a key for View.setTag. It marks which message an image view was
     * last loaded for.
     */
    private static final int IMAGE_VIEW_KEY = R.string.image_view_key;

    public SendProductMsgItemViewProxy(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    public View newView(Context context, final IMMessage message, ViewGroup group, int position) {
        // Inflated without a parent, so the root's layout attributes are not resolved against
        // group.
        final View view = LayoutInflater.from(context).inflate(R.layout.lib_im_row_send_product, null);

        final ViewHolder holder = new ViewHolder();

        holder.productNameTV = (TextView) view.findViewById(R.id.im_id_productName);
        holder.sendProductBut = (TextView) view.findViewById(R.id.im_id_sendProduct);
        holder.productPrice = (TextView) view.findViewById(R.id.im_id_product_price);
        holder.fryPicture = (FrameLayout) view.findViewById(R.id.im_id_product_img);

        // The image view comes from the shared image loader, not from the layout, so whatever view
        // type the loader makes is added to the frame at runtime.
        holder.pictureIV = IMLoadImageUtil.getImageLoader().createImageView(context);
        holder.pictureIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.fryPicture.addView(holder.pictureIV);

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(final Context context, final IMMessage message, View view, int position) {

        // A message with no content leaves the recycled row showing whatever it was last bound to.
        AbsMsgContent msgContent = message.mMsgContent;
        if (msgContent == null) {
            return;
        }

        final String productID = msgContent.getStrAttributeFromExtra("productID");
        final String productName = msgContent.getStrAttributeFromExtra("productName");
        final String productLink = msgContent.getStrAttributeFromExtra("productLink");
        final String productPrice = msgContent.getStrAttributeFromExtra("productPrice");
        final String productUrl = msgContent.getStrAttributeFromExtra("productUrl");


        // product names may contain HTML markup; fall back to the raw text if it can't be parsed
        String productNameText = productName;
        if (!TextUtils.isEmpty(productName)) {
            try {
                Spanned text = Html.fromHtml(productName);
                // Joining with an empty string turns the Spanned into plain text, so markup is
                // dropped rather than styled. For example, "<b>Tea</b> &amp; cups" shows as "Tea &
                // cups".
                productNameText = text + "";
            } catch (Exception e) {
                ImLog.warn("has fail:" + e.getMessage());
            }
        }

        final ViewHolder holder = (ViewHolder) view.getTag();

        holder.productNameTV.setText(productNameText);
        // A new listener is set on every bind, so a recycled row sends the product of its current
        // message. It passes the raw productName, not the HTML-stripped text.
        holder.sendProductBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendProductLink(productID, productName, productLink, productPrice, productUrl, message);
            }
        });


        holder.productPrice.setText(productPrice);
        if (TextUtils.isEmpty(productUrl)) {
            holder.pictureIV.setImageResource(R.drawable.lib_im_product_default);
            // Clearing the key means a later bind of this view to a message with a URL is not
            // taken for an image that is already loaded.
            holder.pictureIV.setTag(IMAGE_VIEW_KEY, null);
        } else {
            // Requests a square image whose side comes from the dimension resource, with the
            // default product drawable as placeholder.
            int size = holder.pictureIV.getContext().getResources().getDimensionPixelOffset(R.dimen.im_send_product_link_size);
            ImageOptions options = new ImageOptions.ImageOptionsBuilder()
                    .setUrl(productUrl)
                    .setPlaceholderRes(R.drawable.lib_im_product_default)
                    .setWidth(size)
                    .setHeight(size).build();

            // only reload when the view is bound to a different message
            if (message != holder.pictureIV.getTag(IMAGE_VIEW_KEY)) {
                // The comparison is by object identity. Rebinding the same IMMessage instance
                // skips the request, while an equal but distinct instance reloads.
                holder.pictureIV.setTag(IMAGE_VIEW_KEY, message);
                IMLoadImageUtil.getImageLoader().loadImage(holder.pictureIV, options, null);
            }
        }
    }

    private void sendProductLink(String productID, String productName, String productLink, String price, String productUrl, IMMessage hideMsg) {

        // Without a ChatFragment from the adapter, nothing is built or sent.
        ChatFragment chatFragment = mAdapter.getChatFragment();
        if (chatFragment == null) {
            return;
        }

        // The Product bean only gathers the fields; the card below reads them back from it.
        IMBusBean.Product product = new IMBusBean.Product();
        product.productID = productID;
        product.productLink = productLink;
        product.productName = productName;
        product.productUrl = productUrl;
        product.price = price;
        final IMMessage message = IMMessage.createSendMessage(8);
        // The source tag marks this send as coming from the product row. The createSendMessage
        // argument and the cardType below are fixed values passed through as they are.
        message.mMsgSendSourceTag = IMMessage.SendSourceTag.SEND_PRODUCT;
        CardMsgContent.CardBean cardBean = new CardMsgContent.CardBean();

        cardBean.cardType = 14;
        // The card text is a fixed bracketed prefix followed by the raw product name. The price
        // becomes the card's subtitle and the picture URL its icon.
        cardBean.msgContent = "[商品]" + product.productName;
        cardBean.msgSub = product.price;
        cardBean.msgIcon = product.productUrl;
        // The jump URL is the product link with a fixed '&'-joined parameter appended to the
        // string, without parsing the link.
        cardBean.jumpUrl = product.productLink + "&wfr=htkq_plus_item";
        message.mMsgContent = new CardMsgContent(cardBean);
        // Hands the new message to the chat fragment for sending; this row keeps no reference to
        // it.
        chatFragment.sendPacket(message, true);
    }


    /**
     * Views looked up once in newView and reused on every bindView of the same row.
     */
    private static class ViewHolder {
        public TextView productNameTV;

        public TextView productPrice;

        public TextView sendProductBut;

        public FrameLayout fryPicture;

        public ImageView pictureIV;
    }


}
