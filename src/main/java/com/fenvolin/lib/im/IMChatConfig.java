/*
 * Holds process-wide IM settings and host-supplied callbacks as static state, so every reader sees
 * the value last written and no instance is ever created. Public boolean, Uri, int and String
 * fields are assigned directly. The private callback references and the top-view listener map are
 * reached through paired setters and getters. Nested interfaces define the hooks a host app
 * implements for navigation, media picking, the chat title, the toolbar menu, top views and extra
 * chat pages. The fixation-notify switch is not held here but read from preferences on each call.
 */
package com.fenvolin.lib.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenvolin.lib.im.ui.IMActivity;
import com.fenvolin.lib.im.ui.image.ScanImageItem;
import com.fenvolin.lib.im.util.IMUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMChatConfig {

	public static Uri mNotificationBell1;

	public static Uri mNotificationBell2;

	/**
	 * Stays 0 until the host assigns it; fields here without an initializer keep the Java default
	 * of 0, false or null.
	 */
	public static int mNotificationIcon;

	//被踢下线时是否退出
	public static boolean mExistWhenKickout = true;

	//通知栏通知开关
	public static boolean mNotificationSwitch = true;

	/**
	 * Starts true, unlike the mSupport flags declared after it up to mSupportOffical, which stay
	 * false until set.
	 */
	public static boolean mInnerNotify = true;

	//打开内部通知栏
	public static boolean mSupportInnerNotify;

	public static boolean mSupportCouponMessage;

	public static boolean mSupportShortCutMessage = false;

	public static boolean mCustomerOfflineDialog;

	public static boolean mSupportAnonymousLogin;
	// 是否展示转化入口
	public static boolean mSupportConvertConversation;

	public static boolean mSupportGroup;

	public static boolean mSupportRecommendProduct;

	public static boolean mSupportOffical;

	// 通知栏提示音是否开启
	public static boolean mInnerNotificationSound = true;
	// 通知栏提示震动是否开启
	public static boolean mInnerNotificationVibrator = true;

	public static boolean mShowOldChatGroup = true;

	public static String mGroupOwnerLabel;
	public static String mGroupAdminLabel;
	/**
	 * The default is the same key string that IMChatContact.pressExInfo reads as official_label9,
	 * the label that overrides all the others there.
	 */
	public static String mChatTitleLabel = "official_label9";

	//设置自定义行为回调
	public static OnCustomIntentCallback mOnCustomIntentCallback;

	//默认不通过广播跳转页面
	public static boolean mStartActivityByBroadcast;
	
	/**
	 * Starts true, while mStartActivityByBroadcast above starts false.
	 */
	public static boolean mSendKickOutBroadcast = true;
	
	public static boolean mStartWebLinkClickByApp;

	//居中显示标题
	public static boolean mToolbarCenterTitle;

	//空搜索结果样式设置
	public static int mSearchEmptyIcon;
	/**
	 * Null until set, just as mSearchEmptyIcon stays 0.
	 */
	public static String mSearchEmptyTip;

	//未处理的媒体类型的回调处理
	public static IUnSupportMediaTypeHandler mUnSupportMediaTypeHandler;
	
	/**
	 * Starts true, so the chat top is shown unless setShowChatTop(false) is called.
	 */
	private static boolean isShowChatTop = true;

	private static ChatContainerListener mChatContainerListener;

	private static ChooseMediaListener mChooseMediaListener;

	private static ChatTitleListener mChatTitleListener;
	
	/**
	 * Keyed by top view id. A second listener for the same id replaces the first, and a lookup for
	 * an unregistered id returns null. Only put and get touch this private map, so entries are
	 * never removed.
	 */
	private static Map<Integer, ChatTopEventListener> mChatTopEventListenerMap = new HashMap<>();

	//下面是IM暴露出去对接口部分

	private static ChatMoreFragmentCallback chatActivityMoreFragmentCallback;
	private static ChatToolbarMenuCallback chatActivityToolbarMenuCallback;

	//消息Tab页的消息刷新开关
	public static boolean mSupportRecentContactFragmentNotify = true;

	/**
	 * Read from the preference store on each call instead of being cached, so a change to
	 * key_fixation_notify shows up on the next call; an absent key counts as enabled.
	 */
	public static boolean isOpenFixationNotify() {
		return IMUtils.getPreferenceEntry().getBoolean("key_fixation_notify", true);
	}

	/**
	 * Each callback setter keeps only the latest reference and replaces any earlier one; the
	 * matching getter returns null until something is set.
	 */
	public static void setChatActivityToolbarMenu(ChatToolbarMenuCallback callback) {
		chatActivityToolbarMenuCallback = callback;
	}

	public static ChatToolbarMenuCallback getChatActivityToolbarMenu() {
		return chatActivityToolbarMenuCallback;
	}

	public static void setChatActivityMoreFragmentCallback(ChatMoreFragmentCallback callback) {
		chatActivityMoreFragmentCallback = callback;
	}

	public static ChatMoreFragmentCallback getChatActivityMoreFragmentCallback() {
		return chatActivityMoreFragmentCallback;
	}

	/**
	 * 添加会话TopView
	 * @param topViewId
	 * @param listener
	 */
	public static void addChatTopEventListener(Integer topViewId, ChatTopEventListener listener) {
		// Because HashMap is used with a boxed Integer key, a null topViewId is also accepted and
		// stored under the null key.
		mChatTopEventListenerMap.put(topViewId, listener);
	}

	public static ChatTopEventListener getChatTopEventListener(Integer topViewId) {
		// Returns null for an id that has no registered listener, so callers must check before
		// use.
		return mChatTopEventListenerMap.get(topViewId);
	}

	/**
	 * 设置是否需要显示聊天Top
	 * @param showChatTop
	 */
	public static void setShowChatTop(boolean showChatTop) {
		isShowChatTop = showChatTop;
	}

	public static boolean isShowChatTop() {
		return isShowChatTop;
	}

	public static void setChatTitleListener(ChatTitleListener listener) {
		mChatTitleListener = listener;
	}

	public static ChatTitleListener getChatTitleListener() {
		return mChatTitleListener;
	}

	public static void setChatContainerListener(ChatContainerListener listener) {
		mChatContainerListener = listener;
	}

	public static ChatContainerListener getChatContainerListener() {
		return mChatContainerListener;
	}

	public static void setChooseMediaListener(ChooseMediaListener listener) {
		mChooseMediaListener = listener;
	}

	public static ChooseMediaListener getChooseMediaListener() {
		return mChooseMediaListener;
	}

	/**
	 * The constant strings declared here are key names only; nothing in this class reads them.
	 */
	public interface OnCustomIntentCallback {
		String KEY_SEND_BROADCAST_INTEND = "send_broadcast_intent";

		String KEY_NEED_IM_SDK_DISPOSE = "key_need_im_sdk_dispose";

		/**
		 * 点击消息链接的跳转
		 * @param linkBundle
		 */
		void startWebLinkClick(Bundle linkBundle);

		Intent startWebLinkClickIntent();

		/**
		 * 通过外部的Intent跳转通知
		 * @param toUid 跳转目标UID
		 * @param mode
		 * @return
		 */
		Intent notificationClickIntent(long toUid, int mode);

		/**
		 * 通过外部的Intent跳转通知
		 * @param msgType 消息类型
		 * @param toUid 跳转目标UID
		 * @return
		 */
		Intent notificationCustomizedClickIntent(int msgType, long toUid);

		/**
		 * 处理链接点击
		 * @param linkUrl
		 */
		void jumpByUrl(String linkUrl);

		/**
		 * 联系人列表条目点击跳转
		 * @param uid
		 * @param chatType
		 * @param bundle
		 * @return 跳转Intent
		 */
		@Deprecated() Intent contactListItemClickIntent(long uid, int chatType, Bundle bundle);

		/**
		 * 头像点击跳转
		 * @param pageId 页面Id
		 * @param contact
		 * @param ebUid
		 * @param shopId
		 * @param currentTabIndex
		 */
		Intent contactHeadClickIntent(int pageId, IMContact contact, long ebUid,
				int shopId, int currentTabIndex);

		/**
		 * @param pageId
		 * @param contact
		 * @param shopId
		 */
		void newSpaceGroupClickIntent(long pageId, IMContact contact, long shopId);

		/**
		 * 通过别名跳转到其他页面的接口。
		 * @param context
		 * @param aliasName
		 * @param extras
		 */
		void startPageByAlias(Context context, String aliasName, Map<String,Object> extras);

		/**
		 * 用于启动短视频录制等相关功能
		 * @param authTicket 校验ticket
		 * @param partnerId 合作方Id
		 * @param bizCode 业务码
		 * @param sosUserId
		 * @param sosUserNick 用户昵称
		 * @param debug
		 */
		void openVideoServer(String authTicket, String partnerId, String bizCode, String sosUserId, String sosUserNick, boolean debug);

		/**
		 * 扫描图片消息
		 * @param position 当前点击图片的位置
		 * @param imageItems 需要左滑右滑的图片的集合
		 * @return
		 */
		boolean scanImageList(int position, ArrayList<ScanImageItem> imageItems);
	}

	public interface IUnSupportMediaTypeHandler {
		/**
		 * 扩展不支持的媒体类型
		 * @param shopId
		 */
		void handleUnSupportAction(int shopId);
	}

	/**
	 * parseMediaIntent turns a returned Intent into a Bundle. The two start methods differ only in
	 * whether a MediaResultCallback is supplied.
	 */
	public interface ChooseMediaListener {
		/**
		 * 解析媒体文件 intent
		 * @param data
		 * @return
		 */
		Bundle parseMediaIntent(Intent data);

		/**
		 * 选择媒体文件
		 * @param context
		 * @param extras
		 */
		void startChooseMedia(Activity context, Bundle extras);

		/**
		 * 选择媒体文件。
		 * @param context
		 * @param extras
		 * @param callback
		 */
		void startChooseMediaForResult(Activity context, Bundle extras, MediaResultCallback callback);
	}

	/**
	 * 选择媒体文件的结果回调
	 */
	public interface MediaResultCallback {
		/**
		 * 回调视频或图片
		 * @param filePath
		 */
		void onResult(String filePath);

		/**
		 * 回调多张图片。（勿用。）
		 * @param result
		 */
		@Deprecated
		void onResult(List<String> result);
	}

	/**
	 * Both hooks receive the same three arguments: the activity, the container view group and a
	 * bundle.
	 */
	public interface ChatContainerListener {
		void onContainerCreate(Activity context, ViewGroup viewContainer, Bundle bundle);
		void onContainerShow(Activity context, ViewGroup viewContainer, Bundle bundle);
	}
	
	public interface ChatTitleListener {
		/** 设置主标题**/
		public void onTitleInit(Activity context, Bundle bundle);
		/** 设置标题自定义View**/
		public void onTitleViewCreate(Activity context, ViewGroup viewParent, Bundle bundle);
	}

	/**
	 * These are lifecycle hooks for a top view registered by id through addChatTopEventListener.
	 * Only onSetup receives the IMActivity and the views; onRefresh gets only a bundle.
	 */
	public interface ChatTopEventListener {
		void onSetup(IMActivity context, ViewGroup parent, ViewGroup view, Bundle bundle);
		void onRefresh(Bundle bundle);
		void onShow();
		void onHide();
		void onFinish();
	}

	/**
	 * Item names and fragments are returned as two separate lists for the same contact.
	 */
	public interface ChatMoreFragmentCallback {
		List<String> getMoreItemNames(IMContact contact);
		List<Fragment> getMoreFragments(IMContact contact);
	}

	public interface ChatToolbarMenuCallback {
		/** 自定义menu**/
		public void onCreateMenu(Context context, Menu menu, Bundle bundle);
		/** 自定义menu的点击回调**/
		public boolean onMenuItemSelected(Activity context, Bundle bundle);
		/** 标题栏布局创建完成，可加View **/
		public void onViewCreated(Activity context, ViewGroup viewParent, Bundle bundle);
	}
}
