/*
 * Routes IM broadcasts by action, resolving each action name through IMActions with the
 * application context. A seller-check action sends an asynchronous request for the contact's mSid.
 * A product action opens a product by id, or a hybrid page by URL when no id is given. A chat
 * action starts IMChartActivity, and a feed action opens the feed list. Any other action is
 * ignored.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.util.Predicate;
import com.fenvolin.lib.im.IMChatContact;
import com.fenvolin.lib.im.util.action.IMActions;
import com.fenvolin.qualator.buyer.hybrid.HybridPageOpener;
import com.fenvolin.qualator.buyer.request.IMReceiverCheckRequest;
import com.fenvolin.qualator.buyer.router.FeedEventTracker;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;

import java.util.HashMap;
import java.util.Map;

public class IMReceiver extends BroadcastReceiver {
	IMChatContact chatContact;
	private String productId;
	private String productUrl;
	private Context context;

	// Never executes; only keeps a reference to Predicate
	static {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The context is stored on every broadcast, so the field always holds the one from the
		// latest receive.
		this.context = context;
		if (IMActions.getCheckSellerAction(AppUtil.getAppContext()).equals(intent.getAction())) {
			chatContact = (IMChatContact) intent.getSerializableExtra("contact");
			// A missing "contact" extra makes chatContact null. The NullPointerException that
			// follows is caught and printed, and no request is sent.
			try {
				IMReceiverCheckRequest request = new IMReceiverCheckRequest();
				request.setUserId(chatContact.mSid);
				// The result arrives later in CheckSellerCallback, which is given this receiver
				// and the context.
				VapService.getAresServer().checkIsSeller(request, new CheckSellerCallback(this, context));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}else if(IMActions.getProductAction(AppUtil.getAppContext()).equals(intent.getAction())){
			productUrl =intent.getStringExtra("url");
			productId = intent.getStringExtra("product_id");

			Log.e("productId",""+productId);
			// A non-empty product_id takes priority over the URL.
			if(!TextUtils.isEmpty(productId)){
				Map<String,String> params = new HashMap<String,String>();
				params.put("product_id",productId);
				FeedEventTracker.openProduct(context,params);
			}else{
				try{
					HybridPageOpener.openPage(context, productUrl);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}else if(IMActions.getChatAction(AppUtil.getAppContext()).equals(intent.getAction())){
			//启动会话窗口
			intent.setClass(context,IMChartActivity.class);
			// The incoming intent is reused, so its extras reach the chat screen. NEW_TASK is
			// needed because a receiver's context has no task of its own to start an activity in.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}else if(IMActions.getFeedAction(AppUtil.getAppContext()).equals(intent.getAction())){
			FeedEventTracker.openFeedList(context);

		}

	}


}
