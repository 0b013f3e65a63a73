/*
 * Static entry points that rebuild in-memory IM state after a session is established. initData
 * loads user config, custom emoji and client config, and refreshes the user's own contact at most
 * every twelve hours. It then loads recent conversations from the database in a task, and only in
 * that task's completion callback does it initialise the chat managers and fetch the contact list
 * from the server. rebuildData repeats the database load and manager setup after an incremental
 * sync, but does not fetch from the server.
 */
package com.fenvolin.lib.im;

import android.content.Context;

import com.fenvolin.lib.im.emoji.FaceCustomManager;
import com.fenvolin.lib.im.emoji.FaceManager;
import com.fenvolin.lib.im.group.GroupDataLoader;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.handler.GetSystemOfflineHandler;
import com.fenvolin.lib.im.request.handler.listener.KickoutListener;
import com.fenvolin.lib.im.request.tcp.TcpRequestFactory;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.ImReporter;
import com.fenvolin.lib.im.util.others.AppUtils2;
import melrelor.chatdb.ContactRecord;
import melrelor.key.SubCmdKey;
import melrelor.connect.PacketDispatcher;
import melrelor.imdb.ImStorage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 数据初始化
 */

public class WFInitData {

	private WFInitData() {
		
	}
	
	/**
	 * 初始化所有需要的数据
	 * 
	 * @param context
	 */
	public static void initData(Context context) {
		PacketDispatcher.getInstance().clear();
		// 初始化用户配置，与DB操作
		IMUserConfigManager.loadUserConfig();
		//初始化自定义表情
		FaceCustomManager.getInstance().requestCustomFaceList();
		//判断是否需要更新客户端启动配置
		IMClientConfManager.checkOrUpdateClientConfig(context);

		//对于session成功后的行为做初始化，聊天初始化，创建联系人，更新联系人信息 -----begin----
		updateSelfContact(false);				//更新自己信息

		//上报用户行为统计
		ImReporter.reportSessionEvent();
		//加载回话列表
		fillFirstConversationFromDB(()->{
			//加载完会话列表以后，初始化聊天管理类 -- 为联系人信息加载解决异步问题
			onLoadLocalDataSuccess();
			//加载本地DB联系人列表成功以后去服务器进行拉取最近联系人列表
			requestContactFromServer();
		});
		//对于session成功后的行为做初始化，聊天初始化，创建联系人，更新联系人信息 -----end----
	}

	/**
	 * 增量数据拉取后，重新加载数据
	 */
	public static void rebuildData() {
		IMClientConfManager.onSessionRebuild();
		PacketDispatcher.getInstance().clear();
		//从数据库重新加载会话列表
		fillFirstConversationFromDB(()->onLoadLocalDataSuccess());
		//每次增量同步完成，重新加载表情信息
		FaceManager.getInstance().checkMemoryDataFull();

	}

	/**
	 * session成功后，把数据库历史保存的回话数据填充进回话缓存中
	 *
	 * @param loadCompleteListener
	 */
	public static void fillFirstConversationFromDB(IMConversationManager.LoadCompleteListener loadCompleteListener) {
		// Passes null as the channel list to the filtered query.
		fillFirstConversationFromDB(null, loadCompleteListener);
	}

	/**
	 * session成功后，把数据库历史保存的回话数据填充进回话缓存中 指定分组
	 * @param channelIds
	 * @param loadCompleteListener
	 */
	public static void fillFirstConversationFromDB(List<Integer> channelIds, IMConversationManager.LoadCompleteListener loadCompleteListener) {
		// The listener runs at the end of the task given to AppUtils2.executePacket, after both
		// single-chat and group conversations have been created.
		AppUtils2.executePacket(()-> {
			List<ContactRecord> talkContactList = new ArrayList<ContactRecord>();
			List<ContactRecord> result1 = ImStorage.queryItems(0, null);
			List<ContactRecord> result2 = ImStorage.queryItemsFiltered(0, channelIds, new HashSet<>(), 20);
			// The insertion-ordered map dedupes by message uid: all rows from result1 come first,
			// and a result2 row is skipped if its uid has already appeared. Example: result1 uids
			// [5,7] and result2 [7,9] give [5,7,9], with the record for 7 taken from result1.
			LinkedHashMap<Long, ContactRecord> contactRecordLinkedHashMap = new LinkedHashMap<>();
			for (ContactRecord talkContactRo : result1) {
				contactRecordLinkedHashMap.put(talkContactRo.message.uid, talkContactRo);
				talkContactList.add(talkContactRo);
			}
			for (ContactRecord talkContactRo : result2) {
				if (!contactRecordLinkedHashMap.containsKey(talkContactRo.message.uid)) {
					contactRecordLinkedHashMap.put(talkContactRo.message.uid, talkContactRo);
					talkContactList.add(talkContactRo);
				}
			}

			// The second argument matches the query type used above: 0 here, and 1 for the group
			// rows below.
			IMConversationManager.createConversationFromDb(talkContactList, 0);

			if (IMChatConfig.mSupportGroup){
				List<ContactRecord> contactRecordList = new ArrayList<>();
				List<ContactRecord> groupResult1 = ImStorage.queryItems(1, null);
				// Group rows from both queries are simply appended; no uid check is applied to
				// them.
				if (!groupResult1.isEmpty()) contactRecordList.addAll(groupResult1);
				List<ContactRecord> groupResult2 = ImStorage.queryItemsPaged(1, new HashSet<>(), 20);
				if (!groupResult2.isEmpty()) contactRecordList.addAll(groupResult2);
				ImLog.logConver("load group recent contact list:"+contactRecordList.size());
				IMConversationManager.createConversationFromDb(contactRecordList, 1);
			}
			// Runs even when every query returned no rows.
			if (loadCompleteListener != null) loadCompleteListener.onLoadComplete();
		});
	}

	/**
	 * 加载本地DB数据成功（会话、接口、sqlite等均以初始化）
	 */
	private static void onLoadLocalDataSuccess() {
		// Runs only after conversations are filled. The group manager is initialised only when
		// group support is on, and the kickout listener is registered on each call.
		IMChatManager.getInstance().init();
		if (IMChatConfig.mSupportGroup) IMChatGroupManager.getInstance().init();
		IMSessionManager.getInstance().callConnectionConnectedListener();
		PacketDispatcher.getInstance().register(new KickoutListener(), new SubCmdKey("kickout"));
	}

	/**
	 * local cache from db and try request from server，only for init data
	 */
	private static void requestContactFromServer() {
		// The returned instance is not used; the call only makes sure the singleton exists before
		// the static load.
		RecentContactLoader.getInstance();
		// Success and failure both end the session report and send the unread-count notification,
		// so reporting completes even when the server fetch fails.
		RecentContactLoader.loadContactList(new RecentContactLoader.LoadCallback() {
			@Override
			public void onLoadContactComplete() {
				//数据上报
				ImReporter.reportSessionExtra();
				ImReporter.reportSessionEnd();


				IMContactManager.notifyUnreadCountChange();
			}



			@Override
			public void onLoadFail(int errorCode, String errorMsg) {
				ImReporter.reportSessionExtra();
				ImReporter.reportSessionEnd();

				IMContactManager.notifyUnreadCountChange();
			}
		});
		if (IMChatConfig.mSupportGroup){
			// Group contacts are requested right after this, with a null callback.
			GroupDataLoader.getInstance().loadGroupContacts(null);
		}
	}

	/**
	 * 更新自己的信息
	 * @param force
	 */
	public static void updateSelfContact(boolean force) {
		// force skips the timestamp check and does not update the stored timestamp.
		if(force) {
			IMContactManager.getContact(IMSessionManager.getInstance().getCurrentUid(), 0, null, true);
		} else {
            long now = System.currentTimeMillis();
			long lastTimestamp = IMUtils.getPreferenceEntry().getLong("update_self_info_key", 0L);
            long distance = now - lastTimestamp;
			ImLog.logContact("check is update self contact info-distance:" + distance);
            // 43200000 ms is 12 hours. Math.abs also triggers an update when the stored time lies
            // in the future. Example: last 1000000 and now 44200000 give a distance of 43200000,
            // so the update runs.
            if (lastTimestamp <= 0 || Math.abs(distance) >= 43200000L) { //半天更新一次
				ImLog.logContact("begin to update self contact info");
				IMContactManager.getContact(IMSessionManager.getInstance().getCurrentUid(), 0, new IMContactManager.ILoadContactListener() {
                    @Override
                    public void onSuccess(IMContact imContact) {
						ImLog.logContact("get self contact info success");
						// The timestamp is saved only on success, using the time captured before
						// the request, so a failed fetch is tried again on the next call.
						IMUtils.getPreferenceEntry().putLong("update_self_info_key", now);
                    }

                    @Override
                    public void onError() {

                    }
                }, true);
				// When isChildCustomService is true, the contact for getChildServiceShopId is also
				// fetched, but its success does not update the timestamp.
				if (IMSessionManager.getInstance().isChildCustomService()){
					IMContactManager.getContact(IMSessionManager.getInstance().getChildServiceShopId(), 0, null, true);
				}
            }
        }
	}
	
	/**
	 * 获取离线系统消息
	 */
	private static void requestSysOfflineMsg() {
		// Paging starts at offset 0; any exception thrown while building or sending the request is
		// logged and not rethrown.
		try {
			requestSysOfflineMsg(0, 0);
		} catch (Exception e) {
			ImLog.error("obtain chat offline message error", e);
		}
	}
	
	/**
	 * 请求系统离线消息
	 * 
	 * @param offset
	 * @param now
	 */
	private static void requestSysOfflineMsg(long offset, long now) {
		RequestManager.sendTcp(TcpRequestFactory.createSysOfflineRequest(offset, now), new GetSystemOfflineHandler() {

			@Override
			public void onSuccess(Object object) {
				// onSuccess forwards to onSysOfflineResult, so the paging logic sits in one place.
				GetSystemOfflineHandler.SysOfflineResult temp = (GetSystemOfflineHandler.SysOfflineResult) object;
				onSysOfflineResult(temp);
			}

			@Override
			public void onSysOfflineResult(GetSystemOfflineHandler.SysOfflineResult sysOfflineResult) {
				// Requests pages until the result is null or its offset is 0 or less; each new
				// request carries the offset and now values from the previous response.
				if (sysOfflineResult != null && sysOfflineResult.offset > 0) {
					requestSysOfflineMsg(sysOfflineResult.offset, sysOfflineResult.now);
				}
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
			}
		});
	}


}
