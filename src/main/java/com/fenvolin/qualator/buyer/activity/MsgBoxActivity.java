/*
 * Message box screen built on an MVP base. A MsgBoxPresenter loads message areas, and the view
 * callbacks either show the loading view or place a RecentContactFragment with one header row per
 * area. Each row carries its MessageArea as a view tag, so a tap opens that area's jump URL and
 * records a click event. While started, the activity listens for IM changes, which reload the
 * areas, and for local count broadcasts, which refresh the title. Both listeners are dropped in
 * onStop, and onRestart reloads to cover what was missed.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.fenvolin.lib.im.ImEventCenter;
import com.fenvolin.lib.im.ImEventListener;
import com.fenvolin.lib.im.ui.RecentContactFragment;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.business.common.base.BaseMVPActivity;
import com.fenvolin.qualator.buyer.hybrid.HybridPageOpener;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.box.MessageArea;
import com.fenvolin.qualator.buyer.mvp.presenter.MsgBoxPresenter;
import com.fenvolin.qualator.buyer.mvp.view.MessageBoxView;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.CountManager;
import com.fenvolin.qualator.buyer.util.DateUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.view.CommonTitlebar;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.lib.ut.WDUT;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class MsgBoxActivity extends BaseMVPActivity implements
		RecentContactFragment.OnItemClickListener, MessageBoxView {

	protected LoadingInfoView loadingView;
	/*im client*/
	protected ImRefreshCallback imListener;
	protected CountChangedReceiver countReceiver;

	static {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	public MvpPresenter createPresenter() {
		return newPresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Removing the support library's saved fragment state stops old fragments from being
			// restored. The contact fragment is placed again by showMessageAreas once data
			// arrives.
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		// If the base onCreate already finished the activity, layout and loading are skipped.
		if (isFinishing())
			return;
		setContentView(R.layout.activity_msg_box);

		bindViews();

		loadMessages();
	}

	/**
	 * The first load passes 0 to the presenter, while refreshMessages passes 1.
	 */
	private void loadMessages() {
		((MsgBoxPresenter) getPresenter()).loadMessageAreas(0);
	}

	private void bindViews() {
		loadingView = findViewById(R.id.wdb_loading_view);
	}

	/**
	 * 添加我的消息fragment
	 */
	private void addRecentContactFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		RecentContactFragment messageAreaEntryFragment = new RecentContactFragment();
		messageAreaEntryFragment.setOnItemClickListener(this);
		messageAreaEntryFragment.setArguments(new Bundle());
		// Uses replace rather than add, so each result from a reload swaps in a new fragment
		// instead of stacking another.
		fragmentManager.beginTransaction()
				.replace(R.id.wdb_im_container, messageAreaEntryFragment, "ChatHistoryFragment")
				.commitAllowingStateLoss();
		// Runs the commit at once so that renderMessageAreas can find the fragment by tag right
		// after this returns.
		fragmentManager.executePendingTransactions();
	}

	@NonNull
	public MsgBoxPresenter newPresenter() {
		return new MsgBoxPresenter();
	}

	@Override
	protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
		// Any status other than LOGIN_STATUS triggers a login check with the application context.
		if (LoginStatusNotificationCenter.STATUS.LOGIN_STATUS != status) {// notify login
			AppUtil.checkLogin(getApplicationContext(), null);
		}
	}

	private void renderMessageAreas(ArrayList<MessageArea> messageAreas) {
		// With no areas the contact fragment is still shown, just without header rows.
		if (messageAreas == null || messageAreas.isEmpty())
			return;

		RecentContactFragment messageAreaEntryFragment = (RecentContactFragment) getSupportFragmentManager()
				.findFragmentByTag("ChatHistoryFragment");
		// Without an attached contact fragment there is nowhere to put the rows, so the screen
		// closes.
		if (messageAreaEntryFragment == null || messageAreaEntryFragment.isDetached()) {
			finish();
			return;
		}

		int resIds[] = new int[messageAreas.size()];
		// Only the final row uses the last-item layout; for three areas the layouts are def, def,
		// last.
		for (int index = 0; index < resIds.length; index++) {
			//最后一个
			if (index == resIds.length - 1) {//handle last item
				resIds[index] = R.layout.wdb_view_msg_box_last_item;
			} else {
				resIds[index] = R.layout.wdb_view_msg_box_def_item;
			}
		}
		View messageViews[] = messageAreaEntryFragment.addHeaderViews(resIds);
		// The fragment must return exactly one view per layout, because views and areas are paired
		// by index below.
		if (messageViews == null || messageViews.length != messageAreas.size()) {
			finish();
			return;
		}
		for (int index = 0; index < resIds.length; index++) {
			// setBackground exists from API 16; older devices use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				messageViews[index].setBackground(new ColorDrawable(getResources().getColor(R.color.wdb_white)));
			} else {
				messageViews[index].setBackgroundDrawable(new ColorDrawable(getResources().getColor(
						R.color.wdb_white)));
			}
			bindMessageItem(messageViews[index], messageAreas.get(index));
		}
	}

	private void bindMessageItem(View itemView, MessageArea item) {
		WdImageView imgView = itemView.findViewById(R.id.wdb_img_msg_type);
		TextView title = itemView.findViewById(R.id.wdb_txt_msg_type);
		TextView brief = itemView.findViewById(R.id.wdb_txt_msg_summ);
		TextView time = itemView.findViewById(R.id.wdb_txt_msg_time);
		ImageView msgCountNum = itemView.findViewById(R.id.wdb_img_msg_num_dot);

		int imgSize = getResources().getDimensionPixelSize(R.dimen.wdb_msg_img_size);
		ImageFetcher.loadImage(imgView, item.msgLogo, imgSize, imgSize);
		title.setText(item.msgName);
		brief.setText(item.msgNote);
		time.setText(DateUtil.formatTime(item.time));
		// The dot only marks that unread messages exist; the count itself is not shown.
		msgCountNum.setVisibility(item.unReadMsgNum > 0 ? View.VISIBLE : View.GONE);
		itemView.setTag(item);
	}

	@Override
	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showLoading();
	}

	@Override
	public void showMessageAreas(ArrayList<MessageArea> messages) {
		loadingView.setVisibility(View.GONE);
		addRecentContactFragment();
		renderMessageAreas(messages);
	}

	private void openMessageArea(MessageArea area) {
		if (area != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("scopeIds", area);
			// Nav gets the first try, with the area passed as "scopeIds". If Nav cannot route the
			// URL, the same URL opens as a hybrid page.
			boolean result = Nav.from(getApplication()).withExtras(bundle).toUri(area.areaJumpUrl);
			if (!result) {
				HybridPageOpener.open(this.getApplicationContext(), area.areaJumpUrl);
			}
		}
	}

	@Override
	public void reload() {
		loadMessages();
	}

	/**
	 * Hides the row's unread dot at once, opens the area stored in the row's tag, and records a
	 * click event carrying that area's id.
	 */
	@Override
	public void onItemClick(View view, int position, long id) {
		((ImageView) view.findViewById(R.id.wdb_img_msg_num_dot)).setVisibility(View.GONE);
		MessageArea clickArea = (MessageArea) view.getTag();
		openMessageArea(clickArea);
		HashMap<String, String> map = new HashMap<>(1);
		map.put("areaId", String.valueOf(clickArea.areaId));
		WDUT.commitClickEvent("msg_message", map);
	}

	@Override
	protected void onResume() {
		super.onResume();

		refreshTitle();
	}

	private void refreshTitle() {
		String title = ((MsgBoxPresenter) getPresenter()).getTitle();
		CommonTitlebar commonTitlebar = findViewById(R.id.titlebar);
		commonTitlebar.getTitleView().setText(title);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Receiver and listener are created lazily because onStop nulls them. Registering here and
		// removing in onStop limits updates to the time the activity is started.
		if (countReceiver == null) {
			countReceiver = new CountChangedReceiver();
		}
		IntentFilter intentFilter = new IntentFilter("com.fenvolin.action.COUNT_CHANGED");
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		AppUtil.getLocalBroadcastManager().registerReceiver(countReceiver, intentFilter);

		if (imListener == null) {
			imListener = new ImRefreshCallback();
		}
		ImEventCenter.getInstance().register(imListener);
	}

	@Override
	protected void onStop() {
		// Pairs with the registration in onStart. Both fields are nulled so the next onStart
		// creates fresh instances.
		AppUtil.getLocalBroadcastManager().unregisterReceiver(countReceiver);
		ImEventCenter.getInstance().unregister(imListener);
		imListener = null;
		countReceiver = null;
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// No updates arrive while the activity is stopped, so returning to the screen reloads the
		// areas and asks CountManager for fresh counts.
		refreshMessages();
		CountManager.getInstance().refreshCounts();
	}

	private void refreshMessages() {
		((MsgBoxPresenter) getPresenter()).loadMessageAreas(1);
	}

	/**
	 * message count changed event
	 */
	private class CountChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only changes to the "im_msg" count refresh the title; other count types are ignored.
			if ("com.fenvolin.action.COUNT_CHANGED".equals(intent.getAction())
					&& "im_msg".equals(intent.getStringExtra("count_type"))) {
				refreshTitle();
			}
		}
	}

	/**
	 * im client callback
	 */
	private class ImRefreshCallback extends ImEventListener {
		@Override
		public void onMessageChanged() {
			// Any IM message change reloads the areas with the refresh argument.
			refreshMessages();
		}
	}

}
