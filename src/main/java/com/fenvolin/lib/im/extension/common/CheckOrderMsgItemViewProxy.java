/*
 * Renders the chat row for an order-check message and lets the receiving user confirm the order or
 * change its delivery details. createView inflates a received or sent layout, createViewHolder
 * caches the row's views in ViewHolder, and handleMessage binds a CheckOrderMsgContent to them,
 * including a nine-grid of order pictures built by loadImages. For the receiving user, the confirm
 * button reports a status through CheckOrderManager. The change button calls onChangeAddressClick,
 * which asks the server whether a change is allowed and then opens a filled-in URL template or
 * shows a toast. Click-event bundles carry the direction, order URL and order id.
 */
package com.fenvolin.lib.im.extension.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.im.IMClientConfManager;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.CommonMsgItemViewProxy;
import com.fenvolin.lib.im.extension.common.widget.nineimage.NineGridImageView;
import com.fenvolin.lib.im.extension.common.widget.nineimage.NineGridImageViewAdapter;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.ui.MessageAdapter;
import com.fenvolin.lib.im.ui.setting.order.CheckOrderManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.DensityUtil;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CheckOrderMsgItemViewProxy extends CommonMsgItemViewProxy {
    /**
     * Tag key on the picture grid that stores the picture source string last bound to it, so
     * rebinding a row with the same pictures skips rebuilding the adapter.
     */
    private static final int IMAGE_VIEW_KEY = R.string.image_view_key_coupon;


    public CheckOrderMsgItemViewProxy(MessageAdapter messageAdapter) {
        super(messageAdapter);
    }

    @Override
    protected View createView(Context context, IMMessage message, ViewGroup parent) {
        // Inflates with a null parent, so the row root's layout params are not resolved against
        // the list. Any direction other than 2 gets the sent layout.
        LayoutInflater inflater = LayoutInflater.from(context);
        // direct 2: received message
        View view = message.mMsgDirect == 2
                ? inflater.inflate(R.layout.lib_im_row_received_check_order, null)
                : inflater.inflate(R.layout.lib_im_row_sent_check_order, null);
        return view;
    }

    @Override
    public Bundle buildClickEventData(IMMessage msg){
        // Extends the base bundle with order fields. When the content is null, the base data is
        // returned with no order keys.
        Bundle data = super.buildClickEventData(msg);
        CheckOrderMsgContent content = (CheckOrderMsgContent) msg.mMsgContent;
        if (content == null) {
            return data;
        }
        // direct 1: sent message
        data.putBoolean("is_send", msg.mMsgDirect == 1);
        data.putString("jump_url",content.getOrderUrl());
        data.putString("order_id",content.getOrderId());
        return data;
    }

    @Override
    protected CommonViewHolder createViewHolder(View view) {
        // Each view is looked up once here and reused by handleMessage through a cast to
        // ViewHolder.
        ViewHolder holder = new ViewHolder();
        holder.imCheckOrderTitleTV = view.findViewById(R.id.imCheckOrderTitleTV);
        holder.imCheckOrderSubTitleTV = view.findViewById(R.id.imCheckOrderSubTitleTV);

        holder.imCheckOrderDescTV = view.findViewById(R.id.imCheckOrderDescTV);
        holder.imCheckOrderNameTV = view.findViewById(R.id.imCheckOrderNameTV);
        holder.imCheckOrderTelTV = view.findViewById(R.id.imCheckOrderTelTV);
        holder.imCheckOrderAddressTV = view.findViewById(R.id.imCheckOrderAddressTV);
        holder.imCheckOrderChangeTV = view.findViewById(R.id.imCheckOrderChangeTV);
        holder.imCheckOrderConfirmTV = view.findViewById(R.id.imCheckOrderConfirmTV);
        holder.imCheckOrderNGIV = view.findViewById(R.id.imCheckOrderNGIV);
        return holder;
    }

    @Override
    protected void handleMessage(Context context, IMMessage msg, CommonViewHolder holder, int position) {
        CheckOrderMsgContent content = (CheckOrderMsgContent) msg.mMsgContent;

        // The receiving side is decided by comparing the recipient id with the current session
        // uid, not by mMsgDirect. The recipient sees the buyer title; anyone else sees the seller
        // title.
        boolean isReceive = msg.mToContact.mId == IMSessionManager.getInstance().getCurrentUid();
        String sellerTitle = content.getSellerTitle();
        String showTitle = isReceive ? content.getBuyerTitle() : sellerTitle;
        String orderTitle = content.getOrderTitle();
        String orderPic = content.getOrderPic();
        String orderPics = content.getOrderPics();
        String orderDesc = content.getOrderDesc();
        // These are final because the click lambdas and network callbacks below capture them.
        final String orderId = content.getOrderId();
        final String orderName = content.getOrderName();
        final String orderTel = content.getOrderTel();
        final String orderAddress = content.getOrderAddress();
        int orderStatus = content.getOrderStatus();
        content.getBuyerUserId();
        final String sellerUserId = content.getSellerUserId();

        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.imCheckOrderTitleTV.setText(showTitle);

        // Pictures are loaded before the text; loadImages itself skips work when the grid already
        // shows the same picture source.
        loadImages(viewHolder,orderPic,orderPics);

        viewHolder.imCheckOrderSubTitleTV.setText(orderTitle);
        viewHolder.imCheckOrderDescTV.setText(orderDesc);

        // Each contact line gets a fixed prefix. A null field is concatenated as the text "null".
        viewHolder.imCheckOrderNameTV.setText("姓名: " + orderName);
        viewHolder.imCheckOrderTelTV.setText("电话: " + orderTel);
        viewHolder.imCheckOrderAddressTV.setText("地址: " + orderAddress);

        // Only the receiving user sees action buttons; the sender's branch hides both.
        if (isReceive) {
            // The change button is hidden first, so only the fallback branch below reveals it
            // again. Every branch sets visibility, text and enabled state explicitly because the
            // row views are recycled.
            viewHolder.imCheckOrderChangeTV.setVisibility(View.GONE);
            viewHolder.imCheckOrderConfirmTV.setVisibility(View.VISIBLE);
            // Statuses 1, 2 and 3 each show a fixed, disabled label. Any other status value leaves
            // the order actionable.
            if (orderStatus == 1) {
                viewHolder.imCheckOrderConfirmTV.setText("已确认");
                viewHolder.imCheckOrderConfirmTV.setEnabled(false);
            } else if (orderStatus == 2) {
                viewHolder.imCheckOrderConfirmTV.setText("已修改");
                viewHolder.imCheckOrderConfirmTV.setEnabled(false);
            } else if (orderStatus == 3) {
                viewHolder.imCheckOrderConfirmTV.setText("申请中");
                viewHolder.imCheckOrderConfirmTV.setEnabled(false);
            } else {
                viewHolder.imCheckOrderChangeTV.setVisibility(View.VISIBLE);
                viewHolder.imCheckOrderConfirmTV.setText("确认");
                viewHolder.imCheckOrderConfirmTV.setEnabled(true);
                viewHolder.imCheckOrderChangeTV.setOnClickListener(temp -> {
                    onChangeAddressClick(orderId, msg, sellerUserId, context,
                            orderName, orderTel, orderAddress, temp);
                });
                viewHolder.imCheckOrderConfirmTV.setOnClickListener(temp -> {
                    // Reports status 1 with the sender's id, the seller id, the server message id
                    // and the order id. Success is only logged, and the row is not redrawn here.
                    CheckOrderManager.getInstance().buyerCheckOrderStatus(
                            1, msg.mFromContact.mId, sellerUserId,
                            msg.mServerMsgID, orderId, new NetworkCallbackFactory.AbsCommonCallback<Integer>() {
                                @Override
                                public void onSuccess(Integer param) {
                                    ImLog.debug("-lz- 确认地址结果 " + param);
                                }

                                @Override
                                public void onError(int code, String message) {
                                    // The toast is posted to the UI thread because the callback
                                    // may arrive on another thread. When the server message is
                                    // empty, a default failure text is shown instead.
                                    SystemUtils.runInUIThread(()->{
                                        ToastUtil2.showToast(context, TextUtils.isEmpty(message) ? "确认订单地址失败，请稍后重试" : message);
                                    });
                                    ImLog.debug("-lz- 确认地址结果 " + code + message);
                                }
                            });
                });
            }
        } else {
            viewHolder.imCheckOrderChangeTV.setVisibility(View.GONE);
            viewHolder.imCheckOrderConfirmTV.setVisibility(View.GONE);
        }
    }


    /**
     * The server's integer answer picks the action. 1 opens the changeAddr template, 2 opens the
     * selectAddr template, 3 shows a toast that the order can no longer change, and any other
     * value does nothing.
     */
    public void onChangeAddressClick(String orderId, IMMessage msg, String sellerUserId, Context context, String orderName, String orderTel, String orderAddress, View temp) {
        CheckOrderManager.getInstance().checkCanChangeOrderAddress(orderId, new NetworkCallbackFactory.AbsCommonCallback<Integer>() {
            @Override
            public void onSuccess(Integer param) {
                ImLog.debug("-lz- 检查订单是否能够修改地址结果 " + param);
                if (param == 1) {
                    String url = IMClientConfManager.OrderConfig.changeAddr;
                    // Each placeholder is replaced literally. For example, a template containing
                    // id={$orderId}&a={$addressStr}, with order A1, name Li, tel 138 and address
                    // X, becomes id=A1&a=Li%2C138%2CX.
                    url = url.replace("{$orderId}", orderId);
                    url = url.replace("{$realUid}", String.valueOf(msg.mFromContact.mId));
                    url = url.replace("{$userId}", sellerUserId);
                    url = url.replace("{$msgId}", String.valueOf(msg.mServerMsgID));
                    url = url.replace("{$fromSourceType}", String.valueOf(IMUtils.getSourceTypeValue(context)));
                    // Name, phone and address are joined with commas into one value and then
                    // URL-encoded, so the commas arrive as %2C and spaces as +.
                    String addressStr = orderName + "," + orderTel + "," + orderAddress;
                    try {
                        // If encoding throws, the error is logged and the URL keeps the literal
                        // {$addressStr} placeholder but is still opened.
                        url = url.replace("{$addressStr}", URLEncoder.encode(addressStr, "UTF-8"));
                    } catch (Exception e) {
                        ImLog.error("-lz- encode 地址内容报错 " + e.getMessage());
                    }
                    IMUtils.processUrlInMsg(context,url);
                } else if (param == 2) {
                    // Same substitutions as the branch above; only the template differs.
                    String url = IMClientConfManager.OrderConfig.selectAddr;
                    url = url.replace("{$orderId}", orderId);
                    url = url.replace("{$realUid}", String.valueOf(msg.mFromContact.mId));
                    url = url.replace("{$userId}", sellerUserId);
                    url = url.replace("{$msgId}", String.valueOf(msg.mServerMsgID));
                    url = url.replace("{$fromSourceType}", String.valueOf(IMUtils.getSourceTypeValue(context)));
                    String addressStr = orderName + "," + orderTel + "," + orderAddress;
                    try {
                        url = url.replace("{$addressStr}", URLEncoder.encode(addressStr, "UTF-8"));
                    } catch (Exception e) {
                        ImLog.error("-lz- encode 地址内容报错 " + e.getMessage());
                    }
                    IMUtils.processUrlInMsg(context,url);
                } else if (param == 3) {
                    // The toast is posted to the UI thread because the callback thread is not
                    // guaranteed.
                    SystemUtils.runInUIThread(()->{
                        ToastUtil2.showToast(context, "目前订单状态已不允许修改信息");
                    });
                }
            }

            @Override
            public void onError(int code, String message) {
                SystemUtils.runInUIThread(()->{
                    ToastUtil2.showToast(context, TextUtils.isEmpty(message) ? "修改订单地址失败，请稍后重试" : message);
                });
                ImLog.debug("-lz- 检查订单是否能够修改地址结果 " + code + message);
            }
        });
    }

    /**
     * Builds the list of picture URLs for the grid. A non-empty orderPics is parsed as a JSON
     * array; otherwise the single orderPic is used.
     */
    private void loadImages(ViewHolder holder, String orderPic, String orderPics) {
        List<String> getPicList = new ArrayList<>();

        if (TextUtils.isEmpty(orderPics)) {
            getPicList.add(orderPic);
        } else {
            try {
                JSONArray array = new JSONArray(orderPics);
                for (int i = 0;i < array.length(); ++ i) {
                    // optString returns an empty string for a missing element, so a malformed
                    // entry adds an empty URL instead of throwing.
                    getPicList.add(array.optString(i));
                }
            } catch (JSONException e) {
                // On a parse failure, the list keeps only the elements added before the exception,
                // possibly none.
                e.printStackTrace();
            }
            // The 8-unit gap is set only when the array form is used.
            holder.imCheckOrderNGIV.setGap(8);
            // The whole JSON string becomes the comparison key, so a change to any picture in the
            // array triggers a rebind.
            orderPic = orderPics;

        }
        // On the first bind the tag is null, so the comparison fails and the grid is built. Later
        // binds with an identical source string skip everything below.
        if (!orderPic.equals(holder.imCheckOrderNGIV.getTag(IMAGE_VIEW_KEY))) {
            holder.imCheckOrderNGIV.setTag(IMAGE_VIEW_KEY, orderPic);

            NineGridImageViewAdapter<String> adapter = new NineGridImageViewAdapter<String>() {
                @Override
                protected void onDisplayImage(Context context, ImageView imageView, String l) {
                    // Each cell is requested as a 72dp square with a 2dp border, both converted to
                    // pixels with DensityUtil.dip2px before loading.
                    float width = 72.0F;
                    float borderWidth = 2.0F;
                    int nGap = DensityUtil.dip2px(context, width);
                    int border = DensityUtil.dip2px(context, borderWidth);
                    ImageOptions builder = new ImageOptions.ImageOptionsBuilder().
                            setBorderWidth(border).setWidth(nGap).setHeight(nGap).setUrl(l).build();
                    IMLoadImageUtil.getImageLoader().loadImage(imageView, builder, null);
                }
            };
            // A fresh adapter is installed on each rebind, before the new list is handed to the
            // grid.
            holder.imCheckOrderNGIV.setAdapter(adapter);
            holder.imCheckOrderNGIV.setImagesData(getPicList);
        }
    }

    @Override
    public void reportMessageCPM(Context context, IMMessage msg) {

    }

    /**
     * Holds the row's views between binds. It is filled once in createViewHolder and cast back in
     * handleMessage.
     */
    private static class ViewHolder extends CommonViewHolder {
        public TextView imCheckOrderTitleTV;
        public TextView imCheckOrderSubTitleTV;

        public TextView imCheckOrderDescTV;
        public TextView imCheckOrderNameTV;
        public TextView imCheckOrderTelTV;
        public TextView imCheckOrderAddressTV;
        public TextView imCheckOrderChangeTV;
        public TextView imCheckOrderConfirmTV;
        public NineGridImageView imCheckOrderNGIV;
    }
}
