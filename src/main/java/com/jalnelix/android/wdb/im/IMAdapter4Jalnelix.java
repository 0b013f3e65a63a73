/*
 * Connects the buyer app to the IM library at startup and supplies the callbacks that library uses
 * to open screens outside its own. initIM runs only in the main process and works in a fixed
 * order: it reads the mix-mode remote switch, chooses the IM server environment and static chat
 * options, installs the jump and media-picker callbacks, and registers UI listeners. It then syncs
 * the space strategy and, on the first call only, registers two broadcast receivers, guarded by
 * the shared isRegister flag. Most callbacks turn IM events into internal deep-link URIs, which
 * are either returned as Intents or opened at once through Nav. imLogin and imLogout connect the
 * stored account to the IM session.
 */
package com.jalnelix.android.wdb.im;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenvolin.Globals;
import com.fenvolin.env.EnvController;
import com.fenvolin.lib.im.IMChatConfig;
import com.fenvolin.lib.im.IMChatContact;
import com.fenvolin.lib.im.IMConstants;
import com.fenvolin.lib.im.IMContact;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.extension.ExtensionConfigManager;
import com.fenvolin.lib.im.extension.buyer.chattop.ChatTopHelper;
import com.fenvolin.lib.im.group.IMChatGroupInfo;
import com.fenvolin.lib.im.group.IMChatGroupMemberInfo;
import com.fenvolin.lib.im.ui.image.ScanImageItem;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.log.LogLevel;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.utils.ProcessUtils;
import com.fenvolin.lib.utils.ToastUtils;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.callback.AssetsCallback;
import com.jalnelix.android.lib.media.state.params.ExtraCropModeParams;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.im.extent.IMAppConfig;
import com.jalnelix.android.wdb.im.extent.IMNotifySetting;
import com.jalnelix.android.wdb.im.extent.ChatDetailHelper;
import com.jalnelix.android.wdb.im.thor.AresService;
import com.jalnelix.android.wdb.im.thor.ContactInfoService;
import com.jalnelix.android.wdb.im.thor.model.follow.GetVideoUrlResponse;
import com.jalnelix.android.wdb.im.ui.activity.IMTempActivity;
import com.jalnelix.android.wdb.im.ui.activity.RecentContactActivity;
import com.jalnelix.android.wdb.im.ui.view.GroupChatViewManager;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.lib.connect.ConnectHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.chatutil.ImBroadcastReceiver;
import melrelor.im.NewSpaceStrategy;

/**
 * IM 相关初始化与跳转配置
 */
public class IMAdapter4Jalnelix {
    /**
     * initGroundReceiver sets this flag before any receiver is registered, so calling initIM again
     * does not register the ground receivers or the source-jump receiver a second time.
     */
    static boolean isRegister;
    /**
     * 初始化IM相关配置
     */
    public static void initIM(Application application) {
        // In any other process this returns at once, so none of the IM configuration, listeners or
        // receivers below are set up there.
        if (!ProcessUtils.isMainProcess(application)) {
            return;
        }
        // The mix-mode switch is read first, so NewSpaceStrategy already holds its enabled state
        // when the base config and UI listeners are set up and when syncStrategy runs below.
        initNewSpaceStrategy(application);
        initBaseConfig(application);
        initJumpConfig();
        initUIConfig();
        NewSpaceStrategy.INSTANCE.syncStrategy(application);
        if (!isRegister) {
            // Both receivers are registered on the Application context, and nothing here
            // unregisters them.
            initGroundReceiver(application);
            initIMReceiver(application);
        }
    }

    private static void initGroundReceiver(Application application) {
        // The flag is raised before registering, and initIM calls initIMReceiver right after this
        // inside the same guard, so this one flag covers both receivers.
        isRegister = true;
        ImBroadcastReceiver.registerReceivers(application);
    }

    private static void initIMReceiver(final Application application) {
        // Handles the IM library's source-jump broadcast. Source type 1 with consult-from-source
        // 10 opens the mini-program order-detail path. Source type 2 with 10 opens the
        // group-detail path. Any other combination is ignored.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter registered below matches only this action, so this check normally
                // passes.
                if (intent.getAction().equals(IMUtils.ActionUtil.getSourceJumpAction(context))) {
                    // Both extras default to 0 when absent, and 0 matches neither branch, so a
                    // broadcast without them does nothing.
                    int src = intent.getIntExtra("message_source_type", 0);
                    Bundle bundle = new Bundle();
                    int consultFromSource = intent.getIntExtra("key_consult_from_source", 0);
                    if (src == 1 && consultFromSource == 10) {
                        // The id is joined to the query as it is: an id of 123 gives "oid=123",
                        // and a missing extra gives "oid=null".
                        String oid = intent.getStringExtra("message_source_id");
                        openMiniProgram( "/pages/order/buyer/pages/detail/detail", "oid=" + oid);
                    } else if (src == 2 && consultFromSource == 10) {
                        // Example: groupId 55 and shopId 9 give the query "groupId=55&shopId=9".
                        String groupId = intent.getStringExtra("message_source_id");
                        String shopId = intent.getStringExtra("message_source_shopid");
                        openMiniProgram( "/pages/group-detail/index", "groupId=" + groupId + "&shopId=" + shopId);
                    }
                }
            }

            // Asks AresService for a URL scheme that opens the given mini-program path with this
            // query, then launches that scheme with ACTION_VIEW. The request is asynchronous, so
            // nothing opens until the callback runs.
            private void openMiniProgram(String path,String query) {
                // 设置链接 14天过期
                long lineTime = System.currentTimeMillis() + (14 * 24 * 60 * 60 * 1000); // 14天后的时间戳
                // The seven fields put below match the initial capacity of 7, and every value, the
                // numeric flags included, is sent as a string.
                Map<String, String> fields = new HashMap<>(7);
                fields.put("appId", "YOUR_MINI_PROGRAM_APP_ID");
                fields.put("path", path);
                fields.put("query", query);
                fields.put("isExpire", "true");
                fields.put("expireTime", String.valueOf(lineTime));
                fields.put("thirdPlatformType", "1000");
                fields.put("needCache", "1");
                // 跳小程序
                ThorManager.getInstance().getService(AresService.class).getMPURLScheme(fields, new ThorCallback() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, Object result) {
                        // The service result is taken to be the scheme URL as a String.
                        handleMiniProgramUrl(thorStatus, (String) result);
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        LoggerFactory.getDefaultLogger().log(LogLevel.DEBUG, "获取小程序跳转链接失败 " + e.getMessage());
                        ToastManager.appDefaultToast(application, "跳转小程序失败，请稍后再试");
                    }

                    public void handleMiniProgramUrl(ThorStatus thorStatus, String url) {
                        // A null or empty URL is treated as a failure and gets the same log and
                        // toast as onFailure.
                        if (url == null || TextUtils.isEmpty(url)) {
                            LoggerFactory.getDefaultLogger().log(LogLevel.DEBUG, "获取小程序跳转链接失败 ");
                            ToastManager.appDefaultToast(application, "跳转小程序失败，请稍后再试");
                        } else {
                            Uri urlStr = Uri.parse(url);
                            Intent mpIntent = new Intent(Intent.ACTION_VIEW, urlStr);
                            // NEW_TASK is needed because startActivity is called on the
                            // Application context, not on an Activity.
                            mpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            application.startActivity(mpIntent);
                        }
                    }
                });
            }
        };
        // On API 33 (TIRAMISU) and above, the receiver is registered as not exported, so
        // broadcasts from other apps cannot reach it. Older versions use the plain overload, which
        // has no such flag.
        IntentFilter filter = new IntentFilter(IMUtils.ActionUtil.getSourceJumpAction(application));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            application.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            application.registerReceiver(receiver, filter);
        }
    }

    private static void initUIConfig() {
        // The toolbar menu of the chat detail screen is supplied by ChatDetailHelper.
        IMChatConfig.setChatActivityToolbarMenu(new ChatDetailHelper());
        //会话置顶
        ChatTopHelper.getInstance().setChatTopEventListener();
        //群聊
        GroupChatViewManager.getInstance().registerListeners();
    }

    /**
     * 初始化跳转相关
     */
    private static void initJumpConfig() {
        // This callback object replaces any earlier mOnCustomIntentCallback. The IM library calls
        // it when it needs the host app to open links, videos, notification targets or profiles.
        // Several methods return null for cases this app does not handle.
        IMChatConfig.mOnCustomIntentCallback = new IMChatConfig.OnCustomIntentCallback() {

            @Override
            public void startWebLinkClick(Bundle bundle) {
                // A non-empty product_id replaces the url with the goods-detail deep link, so a
                // product card opens the native item page even when a web url is also present.
                String url = bundle.getString("url");
                String productId = bundle.getString("product_id");
                if (!TextUtils.isEmpty(productId)) {
                    url = "weidianbuyer://wdb/goods_detail?product_id=" + productId;
                }
                // The whole bundle travels as extras. The url actually opened, which may have been
                // rewritten above, is the one that gets tracked.
                Nav.from(Globals.getApplication()).withExtras(bundle).toUri(url);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("url", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WDUT.trackClickEvent("im_click", jsonObject);
            }

            @Override
            public void openVideoServer(String videoId, String coverUrl, String ossBucket,
                                        String ossUrl, String vid, boolean onTop) {
                if (!TextUtils.isEmpty(ossUrl)) {
                    toVideoPage(ossUrl, ossBucket);
                    return;
                }
                HashMap<String, Object> params = new HashMap<>(2);
                params.put("id", videoId);
                params.put("scope", "material");
                ThorManager.getInstance().getService(ContactInfoService.class).getVideoPublicUrl(params, new ThorCallback() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, Object result) {
                        handleVideoResponse(thorStatus, (GetVideoUrlResponse) result);
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        ToastUtils.show(Globals.getApplication(), "请检查网络后重试");
                    }

                    // Takes videos.f20 if it is non-empty and falls back to videos.f0. If the
                    // response, its videos or both fields are empty, a playback-failed toast is
                    // shown instead of navigating.
                    public void handleVideoResponse(ThorStatus thorStatus, GetVideoUrlResponse response) {
                        String url = null;
                        if (response != null && response.videos != null) {
                            if (!TextUtils.isEmpty(response.videos.f20)) {
                                url = response.videos.f20;
                            } else if (!TextUtils.isEmpty(response.videos.f0)) {
                                url = response.videos.f0;
                            }
                        }
                        if (!TextUtils.isEmpty(url)) {
                            toVideoPage(url, ossBucket);
                        } else {
                            ToastUtils.show(Globals.getApplication(), "播放失败");
                        }
                    }
                });
            }

            @Override
            public void startPageByAlias(Context context, String pageIdentifier, Map<String, Object> paramsMap) {
            }

            @Override
            public Intent notificationClickIntent(long pageIdentifier, int unreadCount) {
                // 打开最近联系人页面并清空之前的任务
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(AppUtil.getAppContext(), RecentContactActivity.class);
                intent.setData(Uri.parse("weidianbuyer://wdb/chat_list_second"));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            }

            @Override
            public Intent notificationCustomizedClickIntent(int contactUid, long conversationUid) {
                // Maps special system contact uids to their native pages. Uid 3, and any uid not
                // matched below, returns null, so no customized intent is produced.
                if (contactUid == 3) {
                    return null;
                }
                // Looked up before the branches, but only the comment (10010) and buy-tip (10030)
                // URIs use its name. A missing contact gives an empty title.
                IMContact contact = IMContactManager.getContact(conversationUid, 0);
                if (contactUid == 10010) {
                    // Example: a contact named X gives the URI path
                    // im_group_message?type=comment&title=X.
                    return createInternalViewIntent("weidianbuyer://wdb/im_group_message?type=comment" + "&title=" + (contact != null ? contact.mName : ""));
                } else if (contactUid == 10020) {
                    return createInternalViewIntent("weidianbuyer://wdb/im_follow_message");
                } else if (contactUid == 10030) {
                    return createInternalViewIntent("weidianbuyer://wdb/im_group_message?type=buytip" + "&title=" + (contact != null ? contact.mName : ""));
                } else if (contactUid == 10093) {
                    return createInternalViewIntent("weidianbuyer://wdb/dynamic/message_buyer");
                } else if (contactUid == 10094) {
                    return createInternalViewIntent("weidianbuyer://wdb/dynamic/message_zan");
                } else if (contactUid == 10095) {
                    return createInternalViewIntent("weidianbuyer://wdb/dynamic/message_comment");
                } else if (contactUid == 10096) {

                    // Uids 10096, 10097 and 10098 build the same daily-message URI and differ only
                    // in scopeId (34, 35, 36) and the fallback title. With a known conversation,
                    // blocked carries its remind flag and title carries the participant's name;
                    // otherwise blocked is 1 and a fixed title is used. Example: 10096 with
                    // unknown conversation 77 gives
                    // message_daily?scopeId=34&conversationUid=77&blocked=1&title=创作者中心.
                    StringBuffer sb = new StringBuffer();
                    sb.append("weidianbuyer://wdb/dynamic/message_daily"
                            + "?scopeId=" + 34);
                    sb.append("&conversationUid=");
                    sb.append(conversationUid);
                    if (IMConversationManager.hasConversation(conversationUid)) {
                        // getConversation is called only after hasConversation confirms this uid.
                        IMConversation conversation = IMConversationManager.getConversation(conversationUid, 0);
                        sb.append("&blocked=");
                        sb.append(conversation.getRemindFlag());
                        sb.append("&title=");
                        sb.append(conversation.mParticipant.mName);
                    } else {
                        sb.append("&blocked=");
                        sb.append(1);
                        sb.append("&title=");
                        sb.append("创作者中心");
                    }

                    return createInternalViewIntent(sb.toString());
                } else if (contactUid == 10097) {

                    StringBuffer sb = new StringBuffer();
                    sb.append("weidianbuyer://wdb/dynamic/message_daily"
                            + "?scopeId=" + 35);
                    sb.append("&conversationUid=");
                    sb.append(conversationUid);
                    if (IMConversationManager.hasConversation(conversationUid)) {
                        IMConversation conversation = IMConversationManager.getConversation(conversationUid, 0);
                        sb.append("&blocked=");
                        sb.append(conversation.getRemindFlag());
                        sb.append("&title=");
                        sb.append(conversation.mParticipant.mName);
                    } else {
                        sb.append("&blocked=");
                        sb.append(1);
                        sb.append("&title=");
                        sb.append("圈子管理员");
                    }

                    return createInternalViewIntent(sb.toString());
                } else if (contactUid == 10098) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("weidianbuyer://wdb/dynamic/message_daily"
                            + "?scopeId=" + 36);
                    sb.append("&conversationUid=");
                    sb.append(conversationUid);
                    if (IMConversationManager.hasConversation(conversationUid)) {
                        IMConversation conversation = IMConversationManager.getConversation(conversationUid, 0);
                        sb.append("&blocked=");
                        sb.append(conversation.getRemindFlag());
                        sb.append("&title=");
                        sb.append(conversation.mParticipant.mName);
                    } else {
                        sb.append("&blocked=");
                        sb.append(1);
                        sb.append("&title=");
                        sb.append("圈子");
                    }

                    return createInternalViewIntent(sb.toString());
                } else if (contactUid == 10100) {
                    StringBuffer sb = new StringBuffer();
                    // Uid 10100 opens the presell message page with no parameters.
                    sb.append("weidianbuyer://wdb/dynamic/message_presell");

                    return createInternalViewIntent(sb.toString());
                }
                return null;
            }

            @Override
            public Intent contactListItemClickIntent(long pageIdentifier, int contactType, Bundle bundle) {

                // An intent is built only for contact type 0 with click type 1: it opens
                // IMTempActivity as chat type 0. Every other combination returns null.
                Intent intent = null;
                if (contactType == 0) {
                    int clickType = bundle.getInt("key_item_click_type");
                    if (clickType == 1) {
                        intent = new Intent(Globals.getApplication(), IMTempActivity.class);
                        intent.putExtra("key_chat_type", 0);
                    }
                }

                if (intent != null) {
                    // Flags are added only when an intent exists. NEW_TASK lets it start from the
                    // Application context it was built with.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }

                return intent;
            }

            @Override
            public Intent contactHeadClickIntent(int chatType, IMContact imContacts, long messageLocaId,
                                                 int startSource, int action) {
                // Works out whose profile a tapped avatar belongs to. A one-to-one contact uses
                // its buyer id, or its sid when the buyer id is empty. A group uses the tapped
                // member, found by messageLocaId in mGroupMemberMap, and returns null when that
                // member is not in the map.
                String sid = null;
                boolean isCircle = false;
                boolean isShopSpace = false;
                boolean canVideo = true;
                String token = null;
                String socialActivityType = null;
                if (imContacts instanceof IMChatContact) {
                    IMChatContact contact = (IMChatContact) imContacts;
                    sid = TextUtils.isEmpty(contact.mBuyerId) ? contact.mSid : contact.mBuyerId;
                    if (TextUtils.equals(IMSessionManager.getInstance().getUserID(), sid)) {
                    }
                    isShopSpace = true;
                } else if (imContacts instanceof IMChatGroupInfo) {
                    isShopSpace = true;
                    IMChatGroupInfo chatGroupInfo = ((IMChatGroupInfo) imContacts);
                    // Group type 11 marks a circle. Only circles take the circle profile URI with
                    // circleId and log the extra portrait_click event.
                    isCircle = chatGroupInfo.groupType == 11;
                    IMChatGroupMemberInfo chatGroupMemberInfo = chatGroupInfo.mGroupMemberMap.get(messageLocaId);
                    if (chatGroupMemberInfo == null) {
                        return null;
                    }
                    sid = chatGroupMemberInfo.sid;
                    String ext = chatGroupInfo.mGroupExtension;
                    if (!TextUtils.isEmpty(ext)) {
                        // The ringId field of the group extension JSON becomes the circleId token.
                        // When the extension is empty, the token stays null.
                        token = JSON.parseObject(ext).getString("ringId");
                    }
                    // 群类型为 5 或 10 时，仅当本人或该成员身份为 1 才可点击头像
                    canVideo = !(chatGroupInfo.groupType == 5 || chatGroupInfo.groupType == 10)
                            || (chatGroupInfo.identity == 1 || chatGroupMemberInfo.mIdentity == 1);
                }

                // A profile opens only when avatar clicks are allowed and a sid was found;
                // otherwise null is returned. Navigation happens here through Nav, and the
                // returned intent carries the same URI with key_need_im_sdk_dispose set to false.
                if (canVideo && !TextUtils.isEmpty(sid)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // setPackage limits resolution of this ACTION_VIEW intent to this app's own
                    // components.
                    intent.setPackage(AppUtil.getAppContext().getPackageName());
                    StringBuffer sb = new StringBuffer();
                    if (isShopSpace) {
                        if (isCircle) {
                            sb.append("weidianbuyer://wdb/seller_profile?sourceType=2&showChat=1");
                            sb.append("&circleId=");
                            sb.append(token);
                            sb.append("&userId=");
                            sb.append(sid);

                            IMChatGroupInfo groupInfo = (IMChatGroupInfo) imContacts;
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("groupName", groupInfo.mName);
                            params.put("groupId", groupInfo.mId);
                            params.put("circleId", token);
                            params.put("ownerId", groupInfo.ownerShopId);
                            params.put("userId", sid);
                            WDUT.trackClickEvent("portrait_click", params);

                            intent.setData(Uri.parse(sb.toString()));
                            intent.putExtra("key_need_im_sdk_dispose", false);
                            Nav.from(AppUtil.getAppContext()).toUri(sb.toString());
                            // The circle case returns early, so the msg_detail_icon event below is
                            // not logged for it.
                            return intent;
                        }
                        // Non-circle groups and one-to-one contacts both land on the seller
                        // profile; for example, sid 42 gives seller_profile?userId=42.
                        sb.append("weidianbuyer://wdb/seller_profile?userId=");
                        sb.append(sid);
                        intent.setData(Uri.parse(sb.toString()));
                    } else {
                        sb.append("weidianbuyer://wdb/person_feed_list?userId=");
                        sb.append(sid);
                        intent.setData(Uri.parse(sb.toString()));
                    }
                    //埋点
                    HashMap<String, String> params = new HashMap<>(1);
                    // Logged only on the non-circle paths, with just the user id.
                    params.put("userId", sid);
                    WDUT.commitClickEvent("msg_detail_icon", params);

                    intent.putExtra("key_need_im_sdk_dispose", false);
                    Nav.from(AppUtil.getAppContext()).toUri(sb.toString());
                    return intent;
                }

                return null;
            }

            @Override
            public Intent startWebLinkClickIntent() {
                return null;
            }

            @Override
            public boolean scanImageList(int index, ArrayList<ScanImageItem> imageList) {
                return false;
            }

            @Override
            public void newSpaceGroupClickIntent(long chatType, IMContact imContact, long messageLocaId) {
                Map<String, String> param = new HashMap<>();
                param.put("groupId", String.valueOf(chatType));
                if (messageLocaId > 0) {
                    param.put("spaceId", String.valueOf(messageLocaId));
                }

                String url = RouteUtils.getRouteURL("talk_chat", param);
                Nav.from(AppUtil.getAppContext()).toUri(url);
            }

            @Override
            public void jumpByUrl(String url) {
                // Opens any URL the IM library passes in through Nav, unchanged.
                Nav.from(AppUtil.getAppContext()).toUri(url);
            }
        };

        IMChatConfig.setChooseMediaListener(new IMChatConfig.ChooseMediaListener() {
            @Override
            public void startChooseMedia(Activity activity, Bundle bundle) {

            }

            @Override
            public void startChooseMediaForResult(Activity activity, Bundle bundle, IMChatConfig.MediaResultCallback callback) {
                // key_choose_type 0 picks images, 1 picks videos, and any other value picks all
                // media. Both counts default to 9.
                int type = bundle.getInt("key_choose_type", 0);
                int maxCount = bundle.getInt("key_choose_max_count", 9);
                int maxResidueCount = bundle.getInt("key_choose_residue_count", 9);
                Map<String, Object> extra = new HashMap<>();
                // The crop settings reach the picker as a fastjson string under "extraCrop":
                // single tab index 1, no circle crop and no crop step.
                ExtraCropModeParams extraCropeMode = new ExtraCropModeParams();
                extraCropeMode.setSingleTabIndex(1);
                extraCropeMode.setCircleCrop(false);
                extraCropeMode.setHasCrop(false);
                extra.put("extraCrop", JSON.toJSONString(extraCropeMode));

                CreativeFacade instance = CreativeFacade.getInstance();
                WDMediaAssetType mediaType = WDMediaAssetType.IMAGE;
                if (type == 0) {
                    mediaType = WDMediaAssetType.IMAGE;
                } else if (type == 1) {
                    mediaType = WDMediaAssetType.VIDEO;
                } else {
                    mediaType = WDMediaAssetType.ALL;
                }
                // startCreateFlow is called before addAssets, and every callback path below ends
                // the flow with finishCreateFlow. The image limit is the smaller of the residue
                // and max counts; for example, max 9 with 3 slots left allows 3. Recorded video
                // length is capped at 300 and file size at 5*1024 = 5120, both in the units the
                // config uses.
                instance.startCreateFlow(instance.createBusinessConfig()
                        .setSelectMode(2)
                        .setEditNextText("添加")
                        .setMediaAssetType(mediaType)
                        .setMaxImageCount(maxResidueCount <= maxCount ? maxResidueCount : maxCount)
                        .setMaxRecordVideoLength(300)
                        .setMaxVideoFileSize(5 * 1024)
                        .setScope("im")
                );
                instance.addAssets(activity, mediaType, extra, new AssetsCallback() {
                    @Override
                    public void onResult(List<AssetInterface> list) {
                        // Only each asset's thumbnail image is passed back, in the order the
                        // picker returns them. A null callback skips delivery, but the flow is
                        // still finished.
                        List<String> images = new ArrayList<>();
                        for (AssetInterface asset : list) {
                            images.add(asset.getThumbnailImage());
                        }
                        if (callback != null) {
                            callback.onResult(images);
                        }
                        CreativeFacade.getInstance().finishCreateFlow();
                    }

                    @Override
                    public void onFailed(int i, String s) {
                        CreativeFacade.getInstance().finishCreateFlow();
                    }

                    @Override
                    public void onCancel() {
                        CreativeFacade.getInstance().finishCreateFlow();
                    }
                });
            }

            @Override
            public Bundle parseMediaIntent(Intent intent) {
                return new Bundle();
            }
        });
    }

    /**
     * Builds the full-screen video deep link with both values URL-encoded so they survive as query
     * parameters. UTF-8 is a standard charset, so the empty catch is not expected to run.
     * videoLoop=false and videoAlwaysRestart=true are always appended.
     */
    private static void toVideoPage(String videoUrl, String coverUrl) {
        StringBuilder url = new StringBuilder();
        try {
            videoUrl = URLEncoder.encode(videoUrl, "utf-8");
            coverUrl = URLEncoder.encode(coverUrl, "utf-8");
        } catch (Exception e) {
        }
        url.append("weidianbuyer://wdb/full_item_video?video_url=")
                .append(videoUrl)
                .append("&video_img=")
                .append(coverUrl)
                .append("&videoLoop=false&videoAlwaysRestart=true");
        Nav.from(Globals.getApplication()).toUri(url.toString());
    }

    /**
     * The explicit package keeps these notification URIs inside this app. The intent is returned
     * to the caller without being started.
     */
    private static Intent createInternalViewIntent(String uriString) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        intent.setPackage(AppUtil.getAppContext().getPackageName());
        return intent;
    }


    private static void initBaseConfig(Application application) {

        // Environment switching happens only when BPluginDebugUtil reports debug. The current env
        // selects online, sandbox (for Pre) or daily servers, and each switch is skipped when the
        // stored connect_type already matches (0, 1 and 2 respectively).
        if (BPluginDebugUtil.isDebug()) {
            IMHelper.getInstance().withContext(application);
            EnvController.Env env = EnvController.getInstance().getCurrentEnv();
            int connectType = IMUtils.getPreferenceEntry().getInt("connect_type");
            // Any env other than these three leaves the connection unchanged.
            switch (env) {
                case OnLine:
                    if (connectType != 0) {
                        IMHelper.getInstance().setOnline(application);
                    }
                    break;
                case Pre:
                    //预发连接沙箱环境
                    if (connectType != 1) {
                        IMHelper.getInstance().setSandbox(application);
                    }
                    break;
                case Daily:
                    if (connectType != 2) {
                        IMHelper.getInstance().setDebug(application);
                    }
                    break;
            }
        }

        // initContext runs in every case, after any debug environment switch above.
        IMHelper.getInstance().initContext(application);
        //注册扩展配置
        ExtensionConfigManager.getInstance().registerConfig(new IMAppConfig());

        //组件配置
        IMChatConfig.mSupportAnonymousLogin = false;
        IMChatConfig.mSupportGroup = true;
        IMChatConfig.mStartWebLinkClickByApp = true;
        // The three notification flags are read once here from the user's IMNotifySetting values.
        IMChatConfig.mInnerNotificationVibrator = IMNotifySetting.getInstance().isVibratorEnable(application);
        IMChatConfig.mInnerNotify = IMNotifySetting.getInstance().enablePop(application);
        IMChatConfig.mInnerNotificationSound = IMNotifySetting.getInstance().isSoundEnable(application);
        IMChatConfig.mSupportRecentContactFragmentNotify = false;

        IMChatConfig.mSupportInnerNotify = true;

        //群主/管理员标识图标
        IMChatConfig.mGroupOwnerLabel = "https://cdn.example/img-0f4f00000173381c42150a2166a4-unadjust_72_36.png?w=72&h=36";
        IMChatConfig.mGroupAdminLabel = "https://cdn.example/img-5b7900000173381c5d830a2064e0-unadjust_101_36.png?w=101&h=36";

        IMChatConfig.mToolbarCenterTitle = true;
        IMChatConfig.mSearchEmptyIcon = com.fenvolin.qualator.buyer.R.drawable.wdb_no_data;
        IMChatConfig.mSearchEmptyTip = "无内容";
    }


    private static void initNewSpaceStrategy(Application application) {
        // A null result from ConfigCenter turns mix mode on by default.
        Boolean defaultEnable = ConfigCenter.getInstance().getConfigSync(application, "im_talk_group_mix_mode", Boolean.class);
        if (defaultEnable == null) {
            defaultEnable = true;
        }

        boolean enabled = defaultEnable.booleanValue();
        NewSpaceStrategy.INSTANCE.setMixStrategyEnabled(application, enabled);

        //配置埋点
        try {
            // The exposure event records the mode in effect after setMixStrategyEnabled. Any
            // tracking exception is caught, so initialization continues.
            HashMap args = new HashMap();
            args.put("mix_mode", String.valueOf(NewSpaceStrategy.INSTANCE.isMixStrategyEnabled()));
            WDUT.trackExposure(args, "launch", "im_talk_group_mix_mode");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A remote change is passed to persistMixStrategy, not to setMixStrategyEnabled. Its
        // exposure event logs the current mode next to the new value.
        ConfigCenter.getInstance().addConfigChangedListener(application, "im_talk_group_mix_mode",
                new ConfigCenter.OnConfigChangedListener() {
                    @Override
                    public void configChanged(String configKey, Object configValue) {
                        final boolean notNullNewConfig;
                        // Accepts a Boolean, or a String parsed with Boolean.parseBoolean, which
                        // ignores case. Null or any other type counts as false, unlike the startup
                        // read, where null means true.
                        if (configValue instanceof Boolean) {
                            notNullNewConfig = (Boolean) configValue;
                        } else if (configValue instanceof String) {
                            notNullNewConfig = Boolean.parseBoolean((String) configValue);
                        } else {
                            notNullNewConfig = false;
                        }

                        //配置埋点
                        try {
                            HashMap args = new HashMap();
                            args.put("mix_mode", String.valueOf(NewSpaceStrategy.INSTANCE.isMixStrategyEnabled()));
                            args.put("new_config", String.valueOf(notNullNewConfig));
                            WDUT.trackExposure(args, "launch", "im_talk_group_mix_mode");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        NewSpaceStrategy.INSTANCE.persistMixStrategy(application, notNullNewConfig);
                    }
                });
    }

    public static final String getKickedOutAction(Context context) {
        // Returns the action string the IM library uses for its kicked-out broadcast.
        return IMUtils.ActionUtil.getKickedOutAction(context);
    }

    public static void imLogin(boolean isManual, IMContactManager.IUnreadCountChangeListener unreadCountChangeListener) {
        // Credentials are copied only when both userId and uss are non-empty; otherwise all four
        // stay empty strings and login is still called with them. token and duid are not checked
        // and are copied as stored.
        AuthorityManager.FenvolinUserInfo fenvolinUserInfo = AuthorityManager.getFenvolinUserInfo(Globals.getApplication());
        String buyersId = "";
        String duid = "";
        String uss = "";
        String token = "";
        if (fenvolinUserInfo != null && fenvolinUserInfo.loginResponse != null) {
            if (!TextUtils.isEmpty(fenvolinUserInfo.loginResponse.userId) && !TextUtils.isEmpty(fenvolinUserInfo.loginResponse.uss)) {
                buyersId = fenvolinUserInfo.loginResponse.userId;
                uss = fenvolinUserInfo.loginResponse.uss;
                token = fenvolinUserInfo.loginResponse.token;
                duid = fenvolinUserInfo.loginResponse.duid;
            }
        }
        IMSessionManager.getInstance().login(IMConstants.LoginUserType.USER_TYPE_BUYERS, buyersId, duid, uss, token, isManual);
        // The unread-count listener is added after login is started, on every call.
        IMContactManager.addUnreadCountChangeListener(unreadCountChangeListener);
    }

    public static void imLogout() {
        // Logout is skipped when ConnectHelper reports no IM login, so calling imLogout while
        // logged out does nothing.
        if (ConnectHelper.getInstance().isIMLogin()) {
            IMHelper.getInstance().logout();
        }
    }
}
