/*
 * Base activity for the IM screens: it inflates a layout with a toolbar and a content area, lets
 * subclasses fill that area, and finishes itself on a kick-out broadcast when the config allows.
 * onCreate sets the content view, registers the receivers, creates the permission helper and waits
 * for the first layout before checking whether to show the dialog for switching customer service
 * back online. onDestroy unregisters what onCreate registered. A static flag in IMChatConfig is
 * set when that dialog is shown and suppresses it while set.
 */
package com.fenvolin.lib.im.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.fenvolin.lib.im.IMChatConfig;
import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.ui.costomview.CustomDialog;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;
import com.fenvolin.lib.wdpermission.WDPermission;
import com.jalnelix.android.lib.ut.IModuleName;
import com.jalnelix.android.lib.ut.IPageAlias;

import java.lang.ref.WeakReference;

/**
 * Subclasses change layout, content and kick-out handling by overriding getBaseContentView,
 * createContentView and isRegisterKickReceiver.
 */
public abstract class IMActivity extends BaseCompatHookActivity implements IModuleName, IPageAlias {

	protected IMActivity imActivity;
	/**
	 * Comparing getBaseContentView against this id decides whether the toolbar and content area
	 * are looked up; with another layout mToolBar stays null and getToolBar returns null.
	 */
	private static final int BASE_CONTENT_VIEW = R.layout.lib_im_layout_base;

	private Toolbar mToolBar;
	private RelativeLayout mRlyContent;
	private BroadcastReceiver mReceiver;
	protected WDPermission mWdPermission;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imActivity = this;
		//首先由每个Activity返回一个内容布局文件，默认是BASE_CONTENT_VIEW这个加上标题与内容区
		setContentView(getBaseContentView());
		//如果是使用默认的内容布局文件，就创建内容区，否则由子类自己处理
		if (getBaseContentView() == BASE_CONTENT_VIEW) {
			mToolBar = findViewById(R.id.topbar);
			mRlyContent = findViewById(R.id.im_base_content);
			//在内容区创建子View
			createContentView(mRlyContent);
			mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(IMUtils.ActionUtil.getExitWhenKickOutAction(this));
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		mReceiver = new IMCommonReceiver(this);
		registerReceiver(mReceiver, filter);
		// isRegisterKickReceiver is checked again in onDestroy, so an override has to return the
		// same value both times or registration and unregistration won't match.
		if (isRegisterKickReceiver()) {
			KickoutHelper.registerKickoutReceiver(this);
		}
		mWdPermission = new WDPermission(this);

		initLayoutLoad();
	}

	private void initLayoutLoad() {
		// The listener removes itself on the first layout pass, so the offline check runs once per
		// onCreate, after the window has been laid out.
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
				showCustomOfflineDialog();
			}
		});
	}

	/**
	 * ut page
	 * @return spm
	 */
	@Override
	public String spm() {
		return IMReportManager.IMReportInnerConstantPage.IM_CHAT_OTHER.getValue();
	}

	/**
	 * 此函数返回一个layout作为内容布局
	 */
	protected int getBaseContentView() {
		return BASE_CONTENT_VIEW;
	}

	/**
	 * // 子类向该容器中添加自己构造的用于显示内容的View；自己 setContentView 的子类不用它
	 */
	public void createContentView(ViewGroup contentView) {
	}

	// 子类如果不想注册被踢广播，可重写此方法返回false
	protected boolean isRegisterKickReceiver() {
		return true;
	}

	/**
	 * 供子类获取标题区的 Toolbar
	 */
	public Toolbar getToolBar() {
		return mToolBar;
	}

	private static class IMCommonReceiver extends BroadcastReceiver {

		/**
		 * A weak reference keeps the registered receiver from holding the activity alive.
		 */
		private WeakReference<Activity> mAcitivtyRecerence;

		public IMCommonReceiver(Activity activity) {
			mAcitivtyRecerence = new WeakReference<>(activity);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mAcitivtyRecerence.get() == null || mAcitivtyRecerence.get().isFinishing()) {
				return;
			}
			String action = intent.getAction();
			// 被踢
			if (IMUtils.ActionUtil.getExitWhenKickOutAction(mAcitivtyRecerence.get()).equals(action)) {
				if (IMChatConfig.mExistWhenKickout) {
					mAcitivtyRecerence.get().finish();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}

		if (isRegisterKickReceiver()) {
			KickoutHelper.unregisterKickoutReceiver(this);
		}
	}

	@Override
	public String module() {
		return "im";
	}

	public void showCustomOfflineDialog() {
		// Shows nothing unless the session reports child customer service offline and the dialog
		// flag is still unset.
		if (!IMSessionManager.getInstance().isChildCustomServiceOffline() || IMChatConfig.mCustomerOfflineDialog) {
			return;
		}
		// The flag is set before showing so that another activity's layout pass doesn't open a
		// second dialog.
		IMChatConfig.mCustomerOfflineDialog = true;
		CustomDialog dialog = new CustomDialog(IMActivity.this);
		dialog.setMessage("目前是离线状态，无法收发消息，请切换在线状态后重试");
		dialog.setPositiveButton("切换到在线", (di, i) -> {
			IMReportManager.getInstance().simpleReport(IMReportManager.getInstance().getClickEventID(), "a68b3f.online_float.1.1", IMReportManager.IMReportInnerConstantPage.IM_CHAT_OTHER.getValue());
			// The dialog is dismissed only in onSuccess, so after an error it stays open for
			// another try; both results are posted to the UI thread because they show toasts or
			// touch the dialog.
			IMChatManager.getInstance().setCustomerServiceStatus(1, new NetworkCallbackFactory.AbsRespDefaultCallback(){
				@Override
				public void onSuccess(Object result) {
					SystemUtils.runInUIThread(() -> {
						ToastUtil2.showToast(IMHelper.getInstance().getAppContext(), "操作成功");
						di.dismiss();
					});
				}
				@Override
				public void onError(int code, String errorMessage) {
					SystemUtils.runInUIThread(() -> {
						ToastUtil2.showToast(IMHelper.getInstance().getAppContext(), "操作失败");
					});
				}
			});

		});
		dialog.setNegativeButton("取消", (di, i) -> {
			di.dismiss();
		});
		dialog.show();
		// The show event is reported only after the dialog is on screen.
		IMReportManager.getInstance().simpleReportShow(imActivity,"a68b3f.online_float.1.0");
	}
}
