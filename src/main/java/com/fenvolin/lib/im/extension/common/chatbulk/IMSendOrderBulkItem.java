package com.fenvolin.lib.im.extension.common.chatbulk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.IMBulkItem;
import com.fenvolin.lib.im.ui.bottom.IMBulkViewData;
import com.fenvolin.lib.im.util.IMUtils;

/**
 * 发送订单项: opens the send-order page, the same page the customer-service chat's order action
 * opens; the page sends the chosen order itself.
 */
public class IMSendOrderBulkItem extends IMBulkItem {

	private static final String SEND_ORDER_URL = "https://h5.qualator.com/m/order-selector/send-order.html";

	public IMSendOrderBulkItem() {
		super(319, "订单", R.drawable.qiyu_action_icon_order_list, false);
	}

	@Override
	public void onItemClick(Fragment fragment, View view, Bundle bundle) {
		IMUtils.processUrlInMsg(fragment.getContext(), SEND_ORDER_URL);
	}

	@Nullable
	@Override
	public IMBulkViewData onParseData(Intent data) {
		// Nothing is started for a result: the page sends the order.
		return null;
	}
}
