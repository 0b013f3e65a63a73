/*
 * Adds an evaluation entry that sends an evaluation invite for the target and sub-account taken
 * from the click bundle. A stored preference decides whether the invite is sent at once or only
 * after a confirmation dialog, and failures surface as a toast on the UI thread.
 */
package com.fenvolin.lib.im.extension.common.chatbulk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.IMBulkItem;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.ui.bottom.IMBulkViewData;
import com.fenvolin.lib.im.ui.costomview.CustomerEvaluateDialog;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;

/**
 * 客服评价项
 */
public class IMCustomerEvaluateBulkItem extends IMBulkItem {

	public IMCustomerEvaluateBulkItem() {
		super(318, "评价", R.drawable.lib_im_chat_more_item_evaluate_selector, false);
	}

	@Override
	public void onItemClick(Fragment fragment, View view, Bundle bundle) {
		long targetId = bundle.getLong("target_id");
		long subAccount = bundle.getLong("sub_uid");

		// A stored value of 1 skips confirmation; 0, the default, or any other value shows the
		// dialog first.
		int status = IMUtils.getPreferenceEntry().getInt("key_customer_evaluate_status", 0);
		if (status == 1) {
			sendEvaluateInvite(fragment.getContext(), targetId, subAccount);
			return;
		}

		showSendEvaluateInviteDialog(fragment.getContext(), targetId, subAccount);

	}

	@Nullable
	@Override
	public IMBulkViewData onParseData(Intent data) {
		// No message is produced from an activity result; the invite goes out over the network in
		// sendEvaluateInvite.
		return null;
	}

	/**
	 * 发送评价邀请 弹框
	 */
	private void showSendEvaluateInviteDialog(Context context, long targetId, long subAccount) {
		CustomerEvaluateDialog dialog = new CustomerEvaluateDialog(context);
		dialog.setPositiveButton("确认", (arg0, arg1) -> sendEvaluateInvite(context, targetId, subAccount));
		// Cancel sends nothing.
		dialog.setNegativeButton("取消", (arg0, arg1) -> {

		});
		dialog.show();
	}

	/**
	 * 发送评价邀请
	 */

	private void sendEvaluateInvite(final Context context, long targetId, long subAccount) {

		IMChatManager.getInstance().sendEvaluateInvite(targetId, subAccount, new NetworkCallbackFactory.AbsRespDefaultCallback() {

			@Override
			public void onError(int errCode, String message) {
				// The callback may arrive off the main thread, so the toast is posted to the UI
				// thread. The server message is preferred, with a fixed fallback text when it is
				// empty.
				SystemUtils.runInUIThread(() -> {
					if (TextUtils.isEmpty(message)) {
						ToastUtil2.showToast(context, "发送评价邀请失败，请稍后再试");
					} else {
						ToastUtil2.showToast(context, message);
					}
				});
			}

			@Override
			public void onSuccess(Object result) {
			}
		});
	}
}
