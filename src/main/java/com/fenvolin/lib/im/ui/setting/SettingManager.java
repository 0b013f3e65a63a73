/*
 * Singleton behind the IM message-settings screens. It sends get and set requests for several
 * settings through RequestManager: general settings, customer distribution, system-message push,
 * per-contact do-not-disturb, satisfaction, customer-group switches and robot config, and it
 * passes each result to the caller's callback. Three loaders also cache their response in fields:
 * settings, distribution with its four strategy groups, and the system-message switch. Getters
 * return the last loaded value, which is null until the first successful load. Bell and shake
 * preferences live in static fields of IMUserConfigManager.BellShakeConfig; this class reads them
 * into a map and writes them back after a successful save. It also previews bells and vibration,
 * and opens the settings sub-pages by activity, broadcast or URL, reporting a click event before
 * several of them.
 */
package com.fenvolin.lib.im.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;

import com.fenvolin.lib.im.IMChatConfig;
import com.fenvolin.lib.im.IMChatContact;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.IMUserConfigManager;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.bean.setting.CommonSwitchConfigBean;
import com.fenvolin.lib.im.request.http.bean.setting.DistributeConfigBean;
import com.fenvolin.lib.im.request.http.bean.setting.RobotConfigBean;
import com.fenvolin.lib.im.request.http.bean.setting.SettingConfigBean;
import com.fenvolin.lib.im.request.http.bean.setting.SystemMsgSwitchConfigBean;
import com.fenvolin.lib.im.ui.IMInnerActivityManager;
import com.fenvolin.lib.im.ui.autoreply.AutoReplySettingsActivity;
import com.fenvolin.lib.im.ui.setting.order.IMCheckOrderActivity;
import com.fenvolin.lib.im.ui.setting.overstock.OverstockActivity;
import com.fenvolin.lib.im.ui.worktable.WorkTableListActivity;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息设置
 */
public class SettingManager {

    /**
     * The single shared instance, created by getInstance. The cached configs below live on it, so
     * every caller sees the same last-loaded values.
     */
    private static SettingManager instance;
    /**
     * Private so that instances come only from getInstance.
     */
    private SettingManager() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    //------------------- 设置 --------------------
    public SettingConfigBean getSettingConfig() {
        // Returns the settings cached by the last successful loadSettingConfig, or null before any
        // load has succeeded.
        return mSettingConfig;
    }

    /**
     * Written only in loadSettingConfig's success path. A failed load leaves the previous value in
     * place rather than clearing it.
     */
    private SettingConfigBean mSettingConfig;

    /**
     * Fetches the user's setting config and caches it before calling callback.onSuccess, so the
     * callback can already read it through getSettingConfig. Errors are logged and passed straight
     * through, and progress updates are ignored.
     */
    public void loadSettingConfig(NetworkCallbackFactory.AbsRespDefaultCallback callback) {

        RequestManager.sendThorRequest(HttpRequestFactory.createGetUserSettingConfig(), new IRespCallback<SettingConfigBean>() {
            @Override
            public void onSuccess(SettingConfigBean data) {
                ImLog.info("-lz- load setting config success");
                mSettingConfig = data;
                callback.onSuccess(data);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                ImLog.info("-lz- load setting config error " + errCode + ", " + errMsg);
                callback.onError(errCode, errMsg);
            }

            @Override
            public void onProgress(int percent) {

            }
        });
    }

    //------------------- 均衡分配 --------------------
    public DistributeConfigBean getDistributeConfig() {
        return mDistributeConfig;
    }

    /**
     * Strategy group whose currStrategy is the first entry flagged selected == 1, chosen by
     * parseDistributeConfig.
     */
    public DistributeConfigBean.StrategyBean getDistributeStrategy() {
        return mDistributeStrategy;
    }

    /**
     * For this group, currStrategy is the first list entry whenever the list is non-empty,
     * whatever its selected flag says.
     */
    public DistributeConfigBean.StrategyBean getRecentCustomerStrategy() {
        return mRecentCustomerStrategy;
    }

    /**
     * Chosen the same way as the distribute strategy: the first entry with selected == 1.
     */
    public DistributeConfigBean.StrategyBean getPrimaryAccountStrategy() {
        return mPrimaryAccountStrategy;
    }

    /**
     * Like the recent-customer group, this takes the first list entry as currStrategy.
     */
    public DistributeConfigBean.StrategyBean getOfflinePoolStrategy() {
        return mOfflinePoolStrategy;
    }

    /**
     * The whole distribution response from the last successful load. The four strategy fields
     * below are references to its members, not separate objects, so changing currStrategy through
     * them changes this bean too.
     */
    private DistributeConfigBean mDistributeConfig;
    private DistributeConfigBean.StrategyBean mDistributeStrategy;
    private DistributeConfigBean.StrategyBean mRecentCustomerStrategy;
    private DistributeConfigBean.StrategyBean mPrimaryAccountStrategy;
    private DistributeConfigBean.StrategyBean mOfflinePoolStrategy;

    /**
     * Loads the distribution config, and on success runs parseDistributeConfig before the callback
     * so the callback sees the cached strategies. On error, the config, the distribute strategy
     * and the primary-account strategy are set to null. The recent-customer and offline-pool
     * strategies keep their earlier values.
     */
    public void loadDistributeConfig(NetworkCallbackFactory.AbsRespDefaultCallback callback) {
        RequestManager.sendThorRequest(HttpRequestFactory.createGetDistributeConfig(), new IRespCallback<DistributeConfigBean>() {
            @Override
            public void onSuccess(DistributeConfigBean data) {
                ImLog.info("-lz- load distribute config success");
                parseDistributeConfig(data);
                callback.onSuccess(data);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                ImLog.info("-lz- load distribute config error " + errCode + ", " + errMsg);
                mDistributeConfig = null;
                mDistributeStrategy = null;
                mPrimaryAccountStrategy = null;
                callback.onError(errCode, errMsg);
            }

            @Override
            public void onProgress(int percent) {

            }
        });
    }

    /**
     * Caches the response and its four strategy groups, then fills each group's currStrategy. The
     * precondition is a non-null data, because its fields are read without a check.
     */
    private void parseDistributeConfig(DistributeConfigBean data) {
        mDistributeConfig = data;
        mDistributeStrategy = mDistributeConfig.distributeStrategy;
        mRecentCustomerStrategy = mDistributeConfig.recentCustomerStrategy;
        mPrimaryAccountStrategy = mDistributeConfig.primaryAccountStrategy;
        mOfflinePoolStrategy = mDistributeConfig.offLinePoolStrategy;

        // Takes the first entry with selected == 1 and stops there. For example, a list [A(0),
        // B(1), C(1)] sets currStrategy to B. If no entry is flagged, currStrategy keeps whatever
        // the bean already held.
        if (mDistributeStrategy != null && mDistributeStrategy.strategyList != null) {
            for (DistributeConfigBean.Strategy strategy : mDistributeStrategy.strategyList) {
                if (strategy.selected == 1) {
                    mDistributeStrategy.currStrategy = strategy;
                    break;
                }
            }
        }

        // This group ignores the selected flag and takes index 0. A null or empty list leaves
        // currStrategy untouched.
        if (mRecentCustomerStrategy != null && mRecentCustomerStrategy.strategyList != null && !mRecentCustomerStrategy.strategyList.isEmpty()) {
            mRecentCustomerStrategy.currStrategy = mRecentCustomerStrategy.strategyList.get(0);
        }

        if (mPrimaryAccountStrategy != null && mPrimaryAccountStrategy.strategyList != null) {
            for (DistributeConfigBean.Strategy strategy : mPrimaryAccountStrategy.strategyList) {
                if (strategy.selected == 1) {
                    mPrimaryAccountStrategy.currStrategy = strategy;
                    break;
                }
            }
        }

        // Same rule as the recent-customer group: the first entry, and only when the list has one.
        if (mOfflinePoolStrategy != null && mOfflinePoolStrategy.strategyList != null && !mOfflinePoolStrategy.strategyList.isEmpty()) {
            mOfflinePoolStrategy.currStrategy = mOfflinePoolStrategy.strategyList.get(0);
        }
    }

    /**
     * Saves the four distribution values on the server and passes the result on. The cached
     * mDistributeConfig is not changed here, so getDistributeConfig shows the new values only
     * after another loadDistributeConfig.
     */
    public void setDistributeConfig(int distributeSwitch, int strategy, int maxConnectNum, int dropOutCount, NetworkCallbackFactory.AbsRespDefaultCallback callback) {
        RequestManager.sendThorRequest(HttpRequestFactory.createSetDistributeConfig(distributeSwitch, strategy, maxConnectNum, dropOutCount), new IRespCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                ImLog.info("-lz- set distribute config success");
                callback.onSuccess(data);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                ImLog.info("-lz- set distribute config error " + errCode + ", " + errMsg);
                callback.onError(errCode, errMsg);
            }

            @Override
            public void onProgress(int percent) {

            }
        });
    }

    //------------------- 系统消息推送 --------------------
    public SystemMsgSwitchConfigBean getSystemMsgSwitchConfigBean() {
        // Returns the last loaded system-message switch, or null before a load or after a failed
        // one.
        return mSystemMsgSwitchConfigBean;
    }

    private SystemMsgSwitchConfigBean mSystemMsgSwitchConfigBean;

    /**
     * Unlike loadSettingConfig, a failed load clears the cached bean. The success callback
     * receives the same object that was just cached.
     */
    public void loadSystemMsgSwitchConfig(NetworkCallbackFactory.AbsRespDefaultCallback callback) {
        RequestManager.sendThorRequest(HttpRequestFactory.createGetSystemMsgSwitchConfig(), new IRespCallback<SystemMsgSwitchConfigBean>() {
            @Override
            public void onSuccess(SystemMsgSwitchConfigBean data) {
                ImLog.info("-lz- load system msg switch config success");
                mSystemMsgSwitchConfigBean = data;
                callback.onSuccess(mSystemMsgSwitchConfigBean);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                ImLog.info("-lz- load system msg switch config error " + errCode + ", " + errMsg);
                mSystemMsgSwitchConfigBean = null;
                callback.onError(errCode, errMsg);
            }

            @Override
            public void onProgress(int percent) {

            }
        });
    }

    /**
     * Sends the open status and silent mode together with a source type that
     * IMUtils.getSourceTypeValue derives from the app context. The cached switch bean is not
     * updated, so it needs a reload to match.
     */
    public void setSystemMsgSwitchConfig(int openStatus, int silentMode, NetworkCallbackFactory.AbsRespDefaultCallback callback) {
        RequestManager.sendThorRequest(
                HttpRequestFactory.createSetSystemMsgSwitchConfig(openStatus,
                        silentMode,
                        IMUtils.getSourceTypeValue(IMHelper.getInstance().getAppContext())),
                new IRespCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        ImLog.info("-lz- set system msg switch config success");
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        ImLog.info("-lz- set system msg switch " + errCode + ", " + errMsg);
                        callback.onError(errCode, errMsg);
                    }

                    @Override
                    public void onProgress(int percent) {

                    }
                });
    }

    //---------------设置特别联系人免打扰-------------------
    public void setSpecialContactDisturb(String userId, String status, NetworkCallbackFactory.AbsRespDefaultCallback callback) {
        // Sends the do-not-disturb status for one contact and only passes on the outcome. Nothing
        // is cached locally.
        RequestManager.sendThorRequest(HttpRequestFactory.createSetSpecialContactDisturb(userId, status), new IRespCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                ImLog.info("-lz- set special contact disturb status success");
                callback.onSuccess(data);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                ImLog.info("-lz- set special contact disturb status error " + errCode + ", " + errMsg);
                callback.onError(errCode, errMsg);
            }

            @Override
            public void onProgress(int percent) {

            }
        });
    }

    //----------满意度开关---------
    public void loadSatisfactionSwitchStatus(NetworkCallbackFactory.AbsRespDefaultCallback callback) {
        // Loads the satisfaction switch and hands the bean to the callback, with no caching or
        // logging.
        RequestManager.sendThorRequest(HttpRequestFactory.createGetSatisfactionSwitch(), new IRespCallback<CommonSwitchConfigBean>() {
            @Override
            public void onSuccess(CommonSwitchConfigBean data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                callback.onError(errCode, errMsg);
            }

            @Override
            public void onProgress(int percent) {

            }
        });
    }

    /**
     * Saves the satisfaction switch. On failure the callback runs first, and then a toast is
     * posted through SystemUtils.runInUIThread, since Android toasts are shown from the main
     * thread. A successful save shows no toast.
     */
    public void setSatisfactionSwitchStatus(final Context context, final String openStatus, final String silentMode, NetworkCallbackFactory.AbsRespDefaultCallback callback) {
        RequestManager.sendThorRequest(
                HttpRequestFactory.createSetSatisfactionSwitch(openStatus, silentMode),
                new IRespCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onError(final int errCode, final String errMsg) {
                        callback.onError(errCode, errMsg);
                        SystemUtils.runInUIThread(() -> {
                            // Error code 19 shows the server's message, or a fixed no-permission
                            // text when that message is empty. Any other code shows a fixed
                            // failure text instead of the server message.
                            if (errCode == 19) {
                                if (TextUtils.isEmpty(errMsg)) {
                                    ToastUtil2.showToast(context, "尚无操作权限,请联系店主开通");
                                } else {
                                    ToastUtil2.showToast(context, errMsg);
                                }
                            } else {
                                ToastUtil2.showToast(context, "拉取自动回复数据失败，请稍后重试");
                            }
                        });
                    }

                    @Override
                    public void onProgress(int percent) {

                    }
                });
    }

    //----------设置顾客群自动化消息-----------
    public void loadGroupAutoMsgSwitchConfig(List<String> groupIds, NetworkCallbackFactory.AbsRespDefaultCallback callback) {
        // Queries the automation-message switch for all the given group ids in one request and
        // passes on the bean.
        RequestManager.sendThorRequest(HttpRequestFactory.createGetGroupAutoMsgSwitchConfig(groupIds), new IRespCallback<CommonSwitchConfigBean>() {
            @Override
            public void onSuccess(CommonSwitchConfigBean data) {
                ImLog.info("-lz- load customer group automation msg config success");
                callback.onSuccess(data);

            }

            @Override
            public void onError(int errCode, String errMsg) {
                ImLog.info("-lz- load customer group automation msg config error " + errCode + ", " + errMsg);
                callback.onError(errCode, errMsg);
            }

            @Override
            public void onProgress(int percent) {

            }
        });
    }

    /**
     * Sets the automation-message switch for a single group. The status string goes to the request
     * factory unchanged.
     */
    public void setGroupAutoMsgSwitchConfig(String groupId, String status, NetworkCallbackFactory.AbsRespDefaultCallback callback) {
        RequestManager.sendThorRequest(HttpRequestFactory.createSetGroupAutoMsgSwitchConfig(groupId, status), new IRespCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                callback.onError(errCode, errMsg);
            }

            @Override
            public void onProgress(int percent) {

            }
        });
    }

    //----------顾客群进群入口展示开关-----------
    public void loadCustomerGroupSwitchConfig(List<String> groupIds, NetworkCallbackFactory.AbsRespDefaultCallback callback) {
        // Same shape as loadGroupAutoMsgSwitchConfig, but for the switch that shows the group join
        // entry. No logging here.
        RequestManager.sendThorRequest(HttpRequestFactory.createGetCustomerGroupSwitchConfig(groupIds), new IRespCallback<CommonSwitchConfigBean>() {
            @Override
            public void onSuccess(CommonSwitchConfigBean data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                callback.onError(errCode, errMsg);
            }

            @Override
            public void onProgress(int percent) {

            }
        });
    }

    /**
     * Sets one group's join-entry switch and passes on the result.
     */
    public void setCustomerGroupSwitchConfig(String groupId, String status, NetworkCallbackFactory.AbsRespDefaultCallback callback) {
        RequestManager.sendThorRequest(HttpRequestFactory.createSetCustomerGroupSwitchConfig(groupId, status), new IRespCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                callback.onError(errCode, errMsg);
            }

            @Override
            public void onProgress(int percent) {

            }
        });
    }

    //------------- 声音设置 ----------------
    public Map<String, Object> getNotifyConfig() {
        // Builds a snapshot from the static bell and shake fields, shaped like {"person":
        // {"bellType": 1, "shakeType": 0}, "group": {...}}. Each value is read at call time, so
        // later assignments to the static fields do not change a map that was already returned.
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> person = new HashMap<>();
        person.put("bellType", IMUserConfigManager.BellShakeConfig.singleChatBellType);
        person.put("shakeType", IMUserConfigManager.BellShakeConfig.singleChatShakeType);
        Map<String, Object> group = new HashMap<>();
        group.put("bellType", IMUserConfigManager.BellShakeConfig.groupChatBellType);
        group.put("shakeType", IMUserConfigManager.BellShakeConfig.groupChatShakeType);
        map.put("person", person);
        map.put("group", group);
        return map;
    }

    /**
     * Saves the bell and shake types for id 1 (single chat) or id 2 (group chat). After the server
     * succeeds, the callback runs before the static fields change, so a callback that reads
     * getNotifyConfig synchronously still sees the old values. Any other id updates no field, but
     * initNotificationChannels is still called, after the fields are set.
     */
    public void setNotifyConfig(int id, int bellType, int shakeType, NetworkCallbackFactory.AbsRespDefaultCallback callback) {
        RequestManager.sendThorRequest(HttpRequestFactory.createSetBellSwitchConfig(id, bellType, shakeType), new IRespCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                ImLog.debug("-lz- 设置");
                callback.onSuccess(data);
                if (id == 1) {
                    IMUserConfigManager.BellShakeConfig.singleChatBellType = bellType;
                    IMUserConfigManager.BellShakeConfig.singleChatShakeType = shakeType;
                } else if (id == 2) {
                    IMUserConfigManager.BellShakeConfig.groupChatBellType = bellType;
                    IMUserConfigManager.BellShakeConfig.groupChatShakeType = shakeType;
                }
                //刷新渠道
                IMUserConfigManager.initNotificationChannels();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                ImLog.error("-lz-  " + errCode + ", " + errMsg);
                callback.onError(errCode, errMsg);
            }

            @Override
            public void onProgress(int percent) {

            }
        });
    }

    //------------- 智能服务 & 人工服务 --------------
    public void loadRobotConfig(NetworkCallbackFactory.AbsRespDefaultCallback callback) {
        // Requests the robot config for the current session user id from IMSessionManager. The
        // result is passed on without caching.
        RequestManager.sendThorRequest(HttpRequestFactory.createGetRobotConfig(IMSessionManager.getInstance().getUserID()), new IRespCallback<RobotConfigBean>() {
            @Override
            public void onSuccess(RobotConfigBean data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                callback.onError(errCode, errMsg);
            }

            @Override
            public void onProgress(int percent) {

            }
        });
    }

    //------------- 声音、震动预览 --------------
    private Ringtone mRingtone;

    /**
     * Previews a bell. Types 1 and 2 map to the two URIs in IMChatConfig, and any other value maps
     * to the system's default notification sound. A previous preview that is still playing is
     * stopped first so that two previews never overlap. The new Ringtone is kept in mRingtone for
     * that check. getRingtone can return null, and then nothing plays.
     */
    public void playNotifyBell(int bellType) {
        Uri uri = null;
        if (bellType == 1) {
            uri = IMChatConfig.mNotificationBell1;
        } else if (bellType == 2) {
            uri = IMChatConfig.mNotificationBell2;
        } else {
            uri = RingtoneManager.getActualDefaultRingtoneUri(IMHelper.getInstance().getAppContext(), RingtoneManager.TYPE_NOTIFICATION);
        }

        if (mRingtone != null && mRingtone.isPlaying()) {
            mRingtone.stop();
        }

        mRingtone = RingtoneManager.getRingtone(IMHelper.getInstance().getAppContext(), uri);
        if (mRingtone != null) {
            mRingtone.play();
        }
    }

    public void playVibrate(long duration) {
        // Vibrates once for duration milliseconds through the system vibrator service, and does
        // nothing if the service lookup returns null.
        Vibrator vibrator = (Vibrator) IMHelper.getInstance().getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(duration);
        }
    }

    //  ====================================  节点跳转 ====================================
    //系统消息推送
    public void systemMsgSwitch(Context context) {
        // Reports the click with the shop id, then opens the inner page by its numeric id.
        // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context such as the
        // application context.
        reportSeller("a68b3f.msg_set.6.0");
        IMInnerActivityManager.startActivity(context, 272, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    //自动回复
    public void autoReply(Context context) {
        reportSeller("a68b3f.msg_set.1.0");
        // An explicit intent started through startActivitySafely, with NEW_TASK for the same
        // reason.
        Intent intent = new Intent(context, AutoReplySettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils2.startActivitySafely(context, intent);
    }

    //售后工单自动回复
    public void orderAutoReply(Context context) {
        // No click event is reported for this entry, unlike autoReply.
        Intent intent = new Intent(context, WorkTableListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils2.startActivitySafely(context, intent);
    }

    //均衡分配
    public void customerDistribute(Context context) {
        // Reports the click, then opens the distribution page by its inner page id with NEW_TASK.
        reportSeller("a68b3f.msg_set.4.0");
        IMInnerActivityManager.startActivity(context, 262, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    //复购提醒
    public void repeatedBuy(Context context) {
        reportSeller("a68b3f.msg_set.5.0");
        // Opens a bridge URL through processUrlInMsg rather than an explicit Intent, so that
        // helper decides how it is routed.
        IMUtils.processUrlInMsg(context, "kdbridge://app.example?module=page&identifier=CRMRepurchaseReminderInfoPage&param=%7B%7D");
    }

    //顾客接待时间管理
    public void customerWorkTime(Context context) {
        reportSeller("a68b3f.msg_set.3.0");
        // Sends a broadcast instead of starting an activity. The action string comes from
        // IMUtils.ActionUtil, so whatever receiver registers for it decides what opens.
        Intent intent = new Intent(IMUtils.ActionUtil.getCustomerWorkSettingAction());
        AppUtils2.sendBroadcastSafely(context, intent);
    }

    //白名单设置
    public void whiteList(Context context) {
        // Reports through IMReportManager directly, without the shop-id parameter that
        // reportSeller adds. It then starts an implicit activity by action, with the DEFAULT
        // category, which the target's intent filter must declare.
        IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getClickEventID(), "au2a3g.wGgC6dJbvcLKkaPtAIEH.bmHxdnfvT9.0");
        Intent intent = new Intent("fenvolin.intent.action.OPEN_WHITE_LIST");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils2.startActivitySafely(context, intent);
    }

    //消息置顶
    public void fixationNotify(Context context) {
        // Opens the pin-to-top page by inner page id with NEW_TASK, and reports no event.
        IMInnerActivityManager.startActivity(context, 273, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * 打开普通Web URL
     */
    public void openWebUrl(Context context, String url) {
        // Thin wrapper that leaves URL handling entirely to IMUtils.processUrlInMsg.
        IMUtils.processUrlInMsg(context, url);
    }


    /**
     * 打开Native的公共页面
     */
    public void openPageCommon(Context context, String url) {
        // Dispatches on a fixed page key. checkOrder and msgOverStockNotify start native
        // activities, and the other four known keys only show a toast. Each comparison puts the
        // literal first, so a null or unknown key matches nothing and does nothing.
        if ("msgNotify".equals(url)) {  //消息提醒
            ToastUtil2.showToast(context, "消息提醒为 Flutter 页面实现，在完整项目中查看");
        } else if ("checkOrder".equals(url)) {  //商品查单
            Intent intent = new Intent(context, IMCheckOrderActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppUtils2.startActivitySafely(context, intent);
        } else if ("satisfaction".equals(url)) {  //满意度开关
            ToastUtil2.showToast(context, "满意度开关为 Flutter 页面实现，在完整项目中查看");
        } else if ("msgOverStockNotify".equals(url)) {  //消息溢出提醒
            Intent intent = new Intent(context, OverstockActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppUtils2.startActivitySafely(context, intent);
        } else if ("groupAutoMsg".equals(url)) {  //顾客群自动化消息
            ToastUtil2.showToast(context, "顾客群自动化消息 Flutter 页面实现，在完整项目中查看");
        } else if ("customerGroup".equals(url)) {  //顾客群进群入口展示
            ToastUtil2.showToast(context, "顾客群进群入口展示 Flutter 页面实现，在完整项目中查看");
        }
    }

    //消息溢出设置
    public void openMsgOverstock(Context context) {
    }

    /**
     * Adds the current user's shop id, mSid, as the "shopid" parameter to the click report. It
     * reads this from the contact that IMContactManager returns for the current uid with argument
     * 0, cast to IMChatContact. This assumes such a contact exists, since mSid is read without a
     * null check.
     */
    private void reportSeller(String eventCode) {
        IMChatContact contact = (IMChatContact) IMContactManager.getContact(IMSessionManager.getInstance().getCurrentUid(), 0);
        Map<String, String> params = new HashMap<>();
        params.put("shopid", contact.mSid);
        IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getClickEventID(), eventCode, params);
    }
}
