/*
 * Hosts the IM chat screen for one peer: it embeds a ChatFragment and adds a title bar, a shield
 * menu, a seller logo, a back-user banner and a notification tip around it. onCreate binds views
 * and calls loadChat, which either resolves a "sid" route value to an IM id over the network or
 * directly commits a fragment whose arguments come from buildArgs, where route params in mParams
 * override intent extras. Once the IM session is logged in, loadConversation reads the cached
 * conversation, records shopId, checks the seller, reports the open to the server to mark messages
 * read, and may show the banner. The fragment reports its contact through onContactChange, which
 * stores it and rebuilds the menu. The connection listener and input receiver are registered in
 * onStart and removed in onStop.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.lib.im.IMChatContact;
import com.fenvolin.lib.im.IMConnectionListener;
import com.fenvolin.lib.im.IMContact;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.body.CommonNotifyBody;
import com.fenvolin.lib.im.ui.ChatFragment;
import com.fenvolin.lib.im.ui.item.ChatItemView;
import com.fenvolin.lib.im.util.IMBusBean;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.BooleanResponse;
import com.fenvolin.qualator.buyer.model.IMResult;
import com.fenvolin.qualator.buyer.model.box.IMBackUserResponse;
import com.fenvolin.qualator.buyer.model.box.IMConverationResponse;
import com.fenvolin.qualator.buyer.push.PushTipDialogActivity;
import com.fenvolin.qualator.buyer.request.GetIMIDRequest;
import com.fenvolin.qualator.buyer.request.IMReceiverCheckRequest;
import com.fenvolin.qualator.buyer.request.box.IMBackUserRequest;
import com.fenvolin.qualator.buyer.request.box.IMBlockRequest;
import com.fenvolin.qualator.buyer.request.box.IMCNRequest;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.view.IMSubTextView;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.msg.ForbidMessagePage;
import com.jalnelix.android.lib.popmenu.WDBPopMenuHelper;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.android.wdb.business.tool.NumberUtils;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.vap.android.Status;
import com.qualator.android.lib.navcpt.NavAuth;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Period;

@ForbidMessagePage
@NavAuth
public class IMChatActivity extends DefaultActivity implements View.OnClickListener,
        ChatFragment.IChatChangeListener, ChatItemView.OnItemClickListener {


	/**
	 * Peer IM id; written by buildArgs and used with chat type 0 as the key for every conversation
	 * lookup, the history jump and the open notification.
	 */
	private long toUserId;
	/**
	 * Read from the intent only; route params never change it.
	 */
	private int chatType;
	private ImageView logoView;
	private ImageView moreButton;
	private ViewGroup guideView;
	private ViewGroup backUserView;
	private TextView titleView;
	private IMSubTextView subTitleView;


	/**
	 * Empty until onContactLoaded copies the contact's mSid; the seller check, banner request,
	 * shop jump and page analytics all use it.
	 */
	private String shopId = "";
	/**
	 * Kept as single instances so onStart and onStop add and remove the same object.
	 */
	private ConnListener connListener = new ConnListener();
	/**
	 * Set only by onContactChange; null until the fragment reports a contact, so the menu, shield
	 * and input-state paths all check it first.
	 */
	private IMChatContact contact;
	private InputStateReceiver inputReceiver = new InputStateReceiver();

	/**
	 * Registers this activity for item clicks (onItemClick) and title changes (onContactChange);
	 * buildArgs also overwrites toUserId and chatType as a side effect.
	 */
	protected Fragment createFragment(Intent intent) {
		Bundle args = buildArgs(intent);
		ChatFragment fragment = new ChatFragment();
		fragment.setArguments(args);
		fragment.setNotifyClickListener(this);
		fragment.setTitleChangeListener(this);
		return fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null){
			//防止fragments恢复
			savedInstanceState.remove("android:support:fragments");
		}
		// The key is removed before super.onCreate so saved fragments are not restored; loadChat
		// always commits a fresh fragment under the tag "fragment".
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wdb_activity_chat);
		bindViews();
		loadChat(getIntent());
	}

	/**
	 * With a "sid" route param the fragment waits for the IM id lookup; otherwise it is shown at
	 * once.
	 */
	private void loadChat(Intent chatIntent){
		if (mParams!=null && mParams.containsKey("sid")) {
			getIMId(mParams.get("sid"));
		} else {
			showChatFragment(chatIntent);
		}
	}

	public void getIMId(String sid) {
		GetIMIDRequest getIMIDRequest = new GetIMIDRequest();
		getIMIDRequest.shopId = sid;
		// Asynchronous: nothing is committed until the response arrives, so the screen stays
		// without a fragment while waiting.
		VapClient.getInstance().getSellerIMId(getIMIDRequest, new BaseVapCallback() {
			@Override
			public void onResponse(Object parsedResponse) {
				handleImId((IMResult) parsedResponse);
			}

			@Override
			public void onError(Status status) {
				ToastManager.appDefaultToast(Globals.getApplication(), status);
			}

			public void handleImId(IMResult result) {
				if (result != null) {
					// Replaces the shop id in "sid" with the resolved IM id, which buildArgs then
					// parses as toUserId. On error only a toast is shown.
					mParams.put("sid", String.valueOf(result.imId));
					// Uses the activity's own intent; the resolved id reaches the fragment through
					// mParams, not through the intent.
					showChatFragment(getIntent());
				}
			}
		});
	}



	private void showChatFragment(Intent chatIntent) {
		Fragment fragment = createFragment(chatIntent);
		// This can run from a network callback after the activity began finishing, so the commit
		// is skipped then.
		if (!isFinishing()) {
			// State-loss commit lets the replace succeed even if it runs after the activity state
			// was saved.
			getSupportFragmentManager().beginTransaction()
			                           .replace(R.id.content, fragment, "fragment")
			                           .commitAllowingStateLoss();
			// When not logged in, ConnListener loads the conversation after the connection
			// succeeds.
			if (IMSessionManager.getInstance().isLogin()) {
				loadConversation();
			}
		}
	}

	private void bindViews() {
		logoView = (ImageView) findViewById(R.id.img_shop_logo);
		moreButton = (ImageView) findViewById(R.id.wdb_more_btn);
		guideView = (ViewGroup) findViewById(R.id.guide_img);
		backUserView = (ViewGroup) findViewById(R.id.backuser_view);
		titleView = (TextView) findView(R.id.txt_title);
		subTitleView = (IMSubTextView) findView(R.id.txt_sub_title);
		findViewById(R.id.img_close).setOnClickListener(this);
		logoView.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (IMSessionManager.getInstance().isLogout()) {
			// Placeholder title shown until the fragment calls onContactChange with the real
			// title.
			setTitle("正在连接...");
		}
		IMSessionManager.getInstance().addConnListener(connListener);
		IntentFilter filter = new IntentFilter(IMUtils.ActionUtil.getInputAction(getApplicationContext()));
		LocalBroadcastManager.getInstance(this).registerReceiver(inputReceiver, filter);
	}

	@Override
	protected void onStop() {
		IMSessionManager.getInstance().removeConnListener(connListener);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(inputReceiver);
		// Hides the one-time guide so it is not still shown on return; its preference flag was
		// already cleared in setupMenu.
		if (guideView.getVisibility() == View.VISIBLE) {
			guideView.setVisibility(View.GONE);
		}
		super.onStop();
	}

	/**
	 * Safe to call repeatedly; blocked is captured once, so the menu reflects the state at the
	 * last call, which is why both shield results call this again.
	 */
	private void setupMenu() {
		if (contact == null) {
			return;
		}
		final boolean blocked = isBlocked();
		updateShieldState(blocked, contact.mId);
		showOfficialLogo();
		moreButton.setVisibility(View.VISIBLE);
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guideView.setVisibility(View.GONE);
				ArrayList<WDBPopMenuHelper.WDBMenu> menus = new ArrayList<>(2);
				menus.add(new WDBPopMenuHelper.WDBMenu(R.drawable.wdb_im_history, "聊天记录"));
				if (blocked) {
					menus.add(new WDBPopMenuHelper.WDBMenu(R.drawable.wdb_im_un_shield, "取消屏蔽对方"));
				} else {
					menus.add(new WDBPopMenuHelper.WDBMenu(R.drawable.wdb_im_shield, "屏蔽对方消息"));
				}
				WDBPopMenuHelper
						.showExtraPopMenu(v.getContext(), v, menus, new WDBPopMenuHelper
								.OnWDBMenuClickListener() {
							@Override
							public void onMenuClick(WDBPopMenuHelper.WDBMenu item) {
								// Menu items are told apart only by their drawable id.
								if (item.imageSource == R.drawable.wdb_im_history) {
									historyCallback();
									WDUT.commitClickEvent("msg_detail_menu_his");
								} else {
									if (blocked) {
										showUnshieldDialog();
									} else {
										// A null message marks a menu-initiated shield, which
										// later adds a local notice and sends analytics type "0".
										onItemClick(null);
									}

								}
							}
						}, 175.0F);
			}
		};

		moreButton.setOnClickListener(onClickListener);
		// The flag defaults to true and is cleared before showing, so the guide appears once per
		// stored preference.
		if (FileUtil.loadBoolean(this, "chat_guide_img", true)) {
			FileUtil.saveBoolean(this, "chat_guide_img", false);
			showGuide();
		}
	}

	private void updateShieldState(boolean isBlocked, long id) {
		subTitleView.updateBlockState(isBlocked, id);
	}

	/**
	 * Returns false whenever the contact or its chat config is missing.
	 */
	private boolean isBlocked() {
		boolean blocked = false;
		if (contact != null) {
			IMContact.ChatConfig chatConfig = contact.mChatConfig;
			if (chatConfig != null) {
				blocked = chatConfig.mIsBlock;
			}
		}
		return blocked;
	}

	private void showOfficialLogo() {
		// The label5 value is used directly as an image URI for the official badge.
		if (contact != null && contact.mOfficialLabel != null && !TextUtils.isEmpty(contact.mOfficialLabel.label5)) {
			WdImageView logoView = (WdImageView) findViewById(R.id.img_official_logo);
			logoView.setVisibility(View.VISIBLE);
			logoView.showImgWithUri(contact.mOfficialLabel.label5);
		}
	}

	private void showUnshieldDialog() {
		CommonDialog.newInstance().setBodyText("取消后，对方就可以给你发消息了").setTitleText("确定取消屏蔽吗？")
		            .setLeftButtonTextById(this, R.string.wdb_cancel)
		            .setCommonButtonTextById(this, R.string.wdb_ok)
		            .setCommonListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
				            unshieldUser();
				            HashMap<String, String> params = new HashMap<>(1);
				            params.put("type", "1");
				            WDUT.commitClickEvent("msg_detail_menu_screen", params);
			            }
		            }).showDialog(this);
	}

	private void showGuide() {
		guideView.setVisibility(View.VISIBLE);
		guideView.findViewById(android.R.id.closeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guideView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Sends the current user's IM id as imId and the peer's id as tagId; only a non-null response
	 * with relation true counts as success.
	 */
	private void unshieldUser() {
		if (contact != null) {
			long uid = IMSessionManager.getInstance().getCurrentUid();
			IMBlockRequest IMBlockRequest = new IMBlockRequest();
			IMBlockRequest.imId = uid;
			IMBlockRequest.tagId = contact.mId;
			VapClient.getInstance().delShielding(IMBlockRequest, new BaseVapCallback() {

				@Override
				public void onResponse(Object parsedResponse) {
					handleUnshieldResult((BooleanResponse) parsedResponse);
				}

				public void handleUnshieldResult(BooleanResponse response) {
					// The reply may arrive after the activity is finishing, so no toast or UI
					// change is done then.
					if (IMChatActivity.this.isFinishing()) {
						return;
					}
					if (response != null && response.relation) {
						onUnshieldSuccess();
					} else {
						ToastManager.appDefaultToast(Globals.getApplication(), "取消屏蔽失败，请稍后重试");
					}
				}

				@Override
				public void onError(Status status) {
					ToastManager.appDefaultToast(Globals.getApplication(), status);
				}
			});
		}
	}

	private void onUnshieldSuccess() {
		if (contact != null) {
			// The unshield entry is offered only when isBlocked found a chat config, so
			// mChatConfig is expected here.
			contact.mChatConfig.mIsBlock = false;
		}
		setupMenu();
	}

	public void inShopCallback() {
		Map<String, String> jumpParams = new HashMap<>();
		jumpParams.put("shop_id", shopId);
		WDBRoute.shopDetail(this, jumpParams);
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("shopId", shopId);
		WDUT.commitClickEvent("msg_detail_shop", params);
	}

	public void historyCallback() {
		Map<String, String> jumpParams = new HashMap<String, String>();
		jumpParams.put("key_to_userid", toUserId + "");
		WDBRoute.imChatHistory(this, jumpParams);
		WDUT.commitClickEvent("msg_detail_his");
	}

	/**
	 * Intent extras are read first and mParams overrides them; within mParams later keys win, so
	 * "key_to_userid" beats "sid" and "message_source_id" beats "sub_id". Example: sid=100 and
	 * key_to_userid=200 give toUserId 200; with only sid=100 it is 100.
	 */
	private Bundle buildArgs(Intent intent) {
		Bundle bundle;
		toUserId = intent.getLongExtra("key_to_userid", 0);
		chatType = intent.getIntExtra("key_chat_type", 0);
		String productLink = intent.getStringExtra("productLink");
		String productId = intent.getStringExtra("productID");
		String productName = intent.getStringExtra("productName");
		String subId = intent.getStringExtra("message_source_id");
		String subType = intent.getStringExtra("message_source_type");
		String productPrice = intent.getStringExtra("productPrice");
		String productImage = intent.getStringExtra("productUrl");
		if (mParams != null) {
			// Empty strings are skipped here, while the other keys below override on any non-null
			// value.
			if (!TextUtils.isEmpty(mParams.get("sid"))){
				toUserId = NumberUtils.toLong(mParams.get("sid"));
			}
			if (mParams.get("sub_id") != null) {
				subId = mParams.get("sub_id");
			}
			if (mParams.get("sub_type") != null) {
				subType = mParams.get("sub_type");
				if (TextUtils.equals(subType, "1")) {
					subType = "1";
				} else if (TextUtils.equals(subType, "2")) {
					subType = "2";
				}
			}
			if (!TextUtils.isEmpty(mParams.get("key_to_userid"))){
				toUserId = NumberUtils.toLong(mParams.get("key_to_userid"));
			}
			if (mParams.get("productID") != null) {
				productId = mParams.get("productID");
			}
			if (mParams.get("message_source_id") != null) {
				subId = mParams.get("message_source_id");
			}
			if (mParams.get("message_source_type") != null) {
				subType = mParams.get("message_source_type");

			}
			if (mParams.get("productName") != null) {
				productName = mParams.get("productName");
			}
			if (mParams.get("productLink") != null) {
				// Only link and image URL pass through RouteUtils.decodeStr; other route values
				// are used as given.
				productLink = RouteUtils.decodeStr(mParams.get("productLink"));
			}
			if (mParams.get("productPrice") != null) {
				productPrice = mParams.get("productPrice");
			}
			if (mParams.get("productUrl") != null) {
				productImage = RouteUtils.decodeStr(mParams.get("productUrl"));
			}
		}
		bundle = new Bundle();
		bundle.putLong("key_to_userid", toUserId);
		bundle.putInt("key_chat_type", chatType);
		// Product fields are added only with a non-empty link; a product without a link sends no
		// product data.
		if (!TextUtils.isEmpty(productLink)) {
			bundle.putString("productLink", productLink);
			bundle.putString("productID", productId);
			bundle.putString("productName", productName);
			bundle.putString("productPrice", productPrice);
			bundle.putString("productUrl", productImage);
		}
		if (!TextUtils.isEmpty(subId)) {
			bundle.putString("message_source_id", subId);
		}
		if (!TextUtils.isEmpty(subType)) {
			// subType must be numeric here, since Integer.parseInt throws NumberFormatException
			// otherwise.
			bundle.putInt("message_source_type", Integer.parseInt(subType));
		}
		return bundle;
	}



	/**
	 * An empty mSid hides the shop logo; otherwise the logo shows only if the seller check returns
	 * true.
	 */
	private void onContactLoaded(IMChatContact contact) {
		if (contact == null) {
			return;
		}
		shopId = contact.mSid;
		if (!TextUtils.isEmpty(shopId)) {
			checkSeller();
		} else {
			logoView.setVisibility(View.GONE);
		}
	}



	@Override
	protected void onResume() {
		super.onResume();
		HashMap<String, String> params = new HashMap<>(1);
		// Reports the shop id once known, else the peer's IM id; before loading, shopId is "" so
		// toUserId is used.
		params.put("userId", TextUtils.isEmpty(shopId) ? String.valueOf(toUserId) : shopId);
		WDUT.updatePageProperties(params);
	}

	private void checkSeller() {
		IMReceiverCheckRequest getIMIDRequest = new IMReceiverCheckRequest();
		getIMIDRequest.setUserId(shopId);
		VapClient.getInstance().checkIsSeller(getIMIDRequest, new BaseVapCallback() {
			@Override
			public void onResponse(Object parsedResponse) {
				handleSellerCheck((Boolean) parsedResponse);
			}

			@Override
			public void onError(Status status) {
				// Errors without a description show no toast.
				if (!IMChatActivity.this.isFinishing() && !TextUtils.isEmpty(status.getDescription())) {
					ToastManager.appDefaultToast(Globals.getApplication(), status.getDescription());
				}
			}

			public void handleSellerCheck(Boolean isSeller) {
				// The logo only ever turns visible here; a false result leaves it as it was.
				if (!IMChatActivity.this.isFinishing() && isSeller) {
					logoView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Called by chat items with their message, or by the menu with null; shielding starts only
	 * after the dialog is confirmed.
	 */
	@Override
	public void onItemClick(final IMMessage message) {
		CommonDialog.newInstance().setBodyText("屏蔽后，你将不再收到对方的消息").setTitleText("确定屏蔽对方吗？")
		            .setLeftButtonTextById(this, R.string.wdb_cancel)
		            .setCommonButtonTextById(this, R.string.wdb_ok)
		            .setCommonListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
				            shieldUser(message);
				            if (message == null) {
					            HashMap<String, String> params = new HashMap<>(1);
					            params.put("type", "0");
					            WDUT.commitClickEvent("msg_detail_menu_screen", params);
				            } else {
					            WDUT.commitClickEvent("msg_detail_screen");
				            }

			            }
		            }).showDialog(this);
	}

	/**
	 * Same request shape as unshieldUser but calls addShielding; success runs onShieldSuccess with
	 * the original message.
	 */
	private void shieldUser(final IMMessage message) {
		if (contact != null) {
			long uid = IMSessionManager.getInstance().getCurrentUid();
			IMBlockRequest IMBlockRequest = new IMBlockRequest();
			IMBlockRequest.imId = uid;
			IMBlockRequest.tagId = contact.mId;
			VapClient.getInstance().addShielding(IMBlockRequest, new BaseVapCallback() {

				@Override
				public void onResponse(Object parsedResponse) {
					handleShieldResult((BooleanResponse) parsedResponse);
				}

				public void handleShieldResult(BooleanResponse response) {
					if (IMChatActivity.this.isFinishing()) {
						return;
					}
					if (response != null && response.relation) {
						onShieldSuccess(message);
					} else {
						ToastManager.appDefaultToast(Globals.getApplication(), "屏蔽失败，请稍后重试");
					}
				}

				@Override
				public void onError(Status status) {
					ToastManager.appDefaultToast(Globals.getApplication(), status);
				}
			});
		}
	}

	private void onShieldSuccess(IMMessage message) {
		if (contact != null) {
			// A config is created when absent so the blocked flag can be stored and isBlocked sees
			// it.
			if (contact.mChatConfig == null) {
				contact.mChatConfig = new IMContact.ChatConfig();
			}
			contact.mChatConfig.mIsBlock = true;
		}
		setupMenu();
		IMConversation conversation = IMConversationManager.getInstance().getConversation(toUserId, 0);
		if (conversation != null) {
			// without a source message, a local system notice is added to the conversation
			if (message == null) {
				IMBusBean.BusBeanData messageData = new IMBusBean.BusBeanData();
				messageData.targetId = IMUtils.convertLong(contact.mId);
				message = IMMessage.createReceiveMessage(9);
				IMContact senderContact = IMSessionManager.getInstance()
				                                          .getCurrentContact();
				message.mToContact = senderContact;
				message.mFromContact = new IMContact(IMUtils.convertLong(contact.mId));
				message.mChatType = 0;
				message.mIsTempMsg = true;
				CommonNotifyBody notifyBody = new CommonNotifyBody(null, 9, messageData);
				message.mMsgBody = notifyBody;
			}
			// Either the tapped message or the created notice is added to the cached conversation.
			conversation.addMessage(message);
		}
	}

	/**
	 * Routes all titles, including the connecting placeholder from onStart, to the custom title
	 * view.
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_close) {
			onBackPressed();
		} else if (id == R.id.img_shop_logo) {
			inShopCallback();
		}
	}

	@Override
	public void onContactChange(String title, IMContact contact) {
		setTitle(title);
		this.contact = (IMChatContact) contact;
		setupMenu();
	}

	/**
	 * Typing states from anyone other than the current peer are ignored, as is everything before
	 * the contact is known.
	 */
	private void onInputState(int input, long senderId) {
		if (contact != null && senderId == contact.mId) {
			subTitleView.handleInputStatus(input);
		}
	}

	/**
	 * Runs from showChatFragment when logged in and again after each reconnect; without a cached
	 * conversation or contact it does nothing.
	 */
	private void loadConversation() {
		IMConversation conversation = IMConversationManager.getInstance().getConversation(toUserId, 0);
		if (conversation != null) {
			IMChatContact chatContact = (IMChatContact) conversation.contact;
			if (chatContact != null) {
				onContactLoaded(chatContact);
				notifyConversation();
				loadBackUser();
			}
		}
	}

	private void loadBackUser() {
		// Skips the request when the banner was closed within the last 15 days or shopId is empty
		// or not all digits; e.g. shopId "12a" never requests.
		if (isNoticeExpired("chat_backuser_notice_last_close_time", 15) || TextUtils.isEmpty(shopId)
				|| !NumberUtils.isDigits(shopId)) {
			return;
		}
		IMBackUserRequest IMBackUserRequest = new IMBackUserRequest();
		IMBackUserRequest.shopId = shopId;
		VapClient.getInstance().getUserPermission(IMBackUserRequest, new ActivityVapCallback(this) {
			@Override
			protected void onActivityResponse(Object parsedResponse) {
				handleBackUserResponse((IMBackUserResponse) parsedResponse);
			}

			protected void handleBackUserResponse(IMBackUserResponse permission) {
				if (permission != null && permission.canWriteSaying && !IMChatActivity.this.isFinishing()) {
					backUserView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			protected void onActivityError(Status status) {
				LogUtil.getLogger().w(status);
			}
		});
		// Click handlers are set before the response; the banner becomes visible only when
		// canWriteSaying is true.
		backUserView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WDUT.commitClickEvent("backtalk_toedit");
				Map<String, String> params = new HashMap<>();
				params.put("shopId", shopId);
				WDBRoute.backUserList(v.getContext(), params);
				// Opening the list only hides the banner, storing no time, so it may show again
				// next open; the close button below stores the time and suppresses it for 15 days.
				v.setVisibility(View.GONE);
			}
		});
		backUserView.findViewById(android.R.id.closeButton)
		            .setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
				            WDUT.commitClickEvent("backtalk_close");
				            FileUtil.saveLong(v.getContext(), "chat_backuser_notice_last_close_time",
						            System.currentTimeMillis());
				            backUserView.setVisibility(View.GONE);
			            }
		            });
	}

	/**
	 * A positive readId applies only if it is not below the stored mReadSmsgid, so the read mark
	 * never moves back: stored 50, readId 60 sets 60, readId 40 changes nothing. readId 0 sets
	 * last server id plus one, e.g. 70 becomes 71.
	 */
	private void markRead(long readId) {
		IMConversation conversation = IMConversationManager.getInstance().getConversation(toUserId, 0);
		if (conversation != null) {
			IMChatContact chatContact = (IMChatContact) conversation.contact;
			if (chatContact != null && (readId <= 0 || chatContact.mReadSmsgid <= readId)) {
				if (readId == 0) {
					if (conversation.getLastMessage() != null) {
						chatContact.mReadSmsgid = conversation.getLastMessage().mServerMsgID + 1;
					}
				} else {
					chatContact.mReadSmsgid = readId;
				}
				conversation.updateReadState();
			}
		}
	}

	/**
	 * Tells the server the current user opened this chat; a returned minUnreadMsgId is passed to
	 * markRead.
	 */
	private void notifyConversation() {
		long uid = IMSessionManager.getInstance().getCurrentUid();
		IMCNRequest IMCNRequest = new IMCNRequest();
		IMCNRequest.openerImid = uid;
		IMCNRequest.receiverImid = toUserId;
		VapClient.getInstance().converationNotify(IMCNRequest, new ActivityVapCallback(this) {
			@Override
			protected void onActivityResponse(Object parsedResponse) {
				handleConversationResponse((IMConverationResponse) parsedResponse);
			}

			protected void handleConversationResponse(IMConverationResponse converation) {
				if (converation != null && converation.minUnreadMsgId != null) {
					markRead(converation.minUnreadMsgId);
				}
			}

			@Override
			protected void onActivityError(Status status) {
				LogUtil.getLogger().w(status);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The tip logic runs after the normal back handling has started.
		super.onBackPressed();
		// No tip if it was closed within the last 30 days or notifications are already enabled.
		if (isNoticeExpired("chat_notice_last_close_time", 30)) {
			return;
		}
		if (TransactionUtil.isNotificationEnabled(this)) {
			return;
		}
		// Posting defers the check until after the current back handling.
		findViewById(R.id.img_close).post(new Runnable() {
			@Override
			public void run() {
				IMConversation conversation = IMConversationManager.getInstance()
				                                                   .getConversation(toUserId, 0);
				// The tip shows only when a last message exists and its status differs from 4; the
				// stored time then suppresses it for 30 days.
				if (conversation != null && conversation.getLastMessage() != null
						&& 4 != conversation.getLastMessage().mMsgStatus) {
					PushTipDialogActivity.showNow("及时收到对方回复",
							Globals.getApplication(), "6");
					FileUtil.saveLong(Globals.getApplication(), "chat_notice_last_close_time",
							System.currentTimeMillis());
				}
			}
		});
	}

	// true when the notice stored under key was closed within the last given number of days
	private boolean isNoticeExpired(String key, int page) {
		// A stored 0 means no close time was saved, so the result is false. Example: closed 10
		// days ago with page 15, now minus 15 days is before that time, so true.
		long lastCloseTime = FileUtil.loadLong(this, key);
		if (lastCloseTime == 0) {
			return false;
		}
		DateTime dateTime = DateTime.now().minus(Period.days(page));
		if (dateTime.isBefore(lastCloseTime)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Posting to a view runs loadConversation on the UI thread's message queue.
	 */
	private class ConnListener extends IMConnectionListener {
		@Override
		public void onConnectionSuccess() {
			getWindow().getDecorView().findViewById(android.R.id.content).post(new Runnable() {
				@Override
				public void run() {
					loadConversation();
				}
			});
		}
	}

	/**
	 * Listens on the local broadcast action registered in onStart and passes typing state to
	 * onInputState.
	 */
	private class InputStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(IMUtils.ActionUtil.getInputAction(context))) {
				int input = intent.getIntExtra("input_state", 0);
				// A missing sender id defaults to 0.
				long senderId = intent.getLongExtra("key_particapant_id", 0);
				onInputState(input, senderId);
			}
		}
	}
}
