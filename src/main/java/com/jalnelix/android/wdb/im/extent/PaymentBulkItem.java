/*
 * Adds a payment-collection item. A click opens an in-app page for a result, and onParseData turns
 * the IMPay object returned in the Intent into a single outgoing card message, attaching the
 * Intent's extras to the view data.
 */
package com.jalnelix.android.wdb.im.extent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.extension.IMBulkItem;
import com.fenvolin.lib.im.extension.common.CardMsgContent;
import com.fenvolin.lib.im.ui.bottom.IMBulkViewData;
import com.fenvolin.lib.im.wire.msg.EConstMsgMediaTypes;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.im.R;

import java.util.ArrayList;
import java.util.List;

public class PaymentBulkItem extends IMBulkItem {

    private static final int PAY_REQUEST_CODE = 1000;

    public PaymentBulkItem() {
        super(1000, "发起收款", R.drawable.wdb_im_menu_payment_selector, false);
    }

    @Override
    public void onItemClick(Fragment fragment, View itemView, Bundle execBundle) {
        // No page is opened without a host activity. execBundle is not consulted here.
        if (fragment.getActivity() == null) {
            return;
        }

        Nav.from(fragment.getContext()).forResult(PAY_REQUEST_CODE)
                .toUri(Uri.parse("weidianbuyer://wdb/pay_gather"));
    }

    @Override
    public IMBulkViewData onParseData(Intent data) {
        Log.w("IMBulkViewData", "onParseData");
        // Non-null view data is returned even when the Intent or its extras are missing; it is
        // then left empty.
        IMBulkViewData viewData = new IMBulkViewData();
        Bundle bundle = null;
        if (data != null) {
            bundle = data.getExtras();
        }
        if (bundle == null) {
            return viewData;
        }
        // The extras bundle is attached only together with the messages, when
        // "key_pay_gather_result" holds an IMPay.
        IMPay gathePay = (IMPay) data.getSerializableExtra("key_pay_gather_result");
        if (gathePay != null) {
            viewData.messageList = buildPaymentMessages(gathePay);
            viewData.bundle = bundle;
        }
        Log.w("IMBulkViewData", viewData.messageList.toString());
        return viewData;
    }

    /**
     * Builds exactly one card message of card type 5. It maps url to the jump target, count to the
     * body, remark to the subtitle, shopLogo to the icon and name to the title, under a fixed
     * summary label.
     */
    private List<IMMessage> buildPaymentMessages(IMPay info) {
        List<IMMessage> messages = new ArrayList<>(1);
        IMMessage message = IMMessage.createSendMessage(EConstMsgMediaTypes.MSG_MEDIA_TYPE_CARD.getValue());
        CardMsgContent.CardBean card = new CardMsgContent.CardBean();
        card.cardType = 5;
        card.jumpUrl = info.url;
        card.msgContent = info.count;
        card.msgSub = info.remark;
        card.msgIcon = info.shopLogo;
        card.msgTitle = info.name;
        message.mMsgContent = new CardMsgContent("[微店收款]", card);
        messages.add(message);
        return messages;
    }

}
