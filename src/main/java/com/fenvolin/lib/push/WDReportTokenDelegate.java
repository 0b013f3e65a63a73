/*
 * Abstract report delegate that turns every registered channel's stored token into one
 * push.uploadToken request sent with the Thor builder, then relays the async result to the given
 * callback. It reads tokens from PushTokenStore per channel rather than from the passed list.
 * Subclasses supply notify status and user type. A static map of last-seen tokens, shared by all
 * instances, decides each entry's refreshed flag.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class WDReportTokenDelegate implements IReportTokenDelegate{

    private static Logger logger = LoggerFactory.getLogger("push");
    /**
     * Maps push name to the token sent in the previous report; isTokenChanged overwrites the entry
     * on every report.
     */
    private static Map<String, String> mLocalTokens = new HashMap<>();
    private Context mContext;

    public WDReportTokenDelegate(Context context) {
        mContext = context;
    }

    @Override
    public void reportToken(List<TokenInfo> tokens, final IReportTokenCallback callback,
                            Map<String, String> params) {
        List<IPushChannel> registeredPushChannels = KDPushManager.getInstance(mContext).getRegisteredPushChannels();
        // With no registered channels it returns without a request and without calling the
        // callback.
        if (null == registeredPushChannels || registeredPushChannels.size() == 0) {
            return;
        }

        // True when at least one registered notify channel is marked supported in PushPrefs.
        boolean serviceOpen = false;
        for (IPushChannel channel : registeredPushChannels) {
            if (channel != null && channel.getPushType().isNotifyChannel()
                    && PushHelper.isPushChannelSupport(mContext, channel.getPushType())) {
                serviceOpen = true;
                break;
            }
        }

        List<HashMap<String, String>> map = new ArrayList<>();
        for (int i = 0; i < registeredPushChannels.size(); i++) {
            IPushChannel channel = registeredPushChannels.get(i);
            // GETUI_PLUS and null entries are left out of uploadTokens.
            if (channel == null || channel.getPushType() == PushConstants.PushType.GETUI_PLUS) {
                continue; //个推+不需要上传token
            }
            HashMap<String, String> value = new HashMap<>();
            try{
                String token = PushTokenStore.getToken(mContext, channel.getPushType());

                value.put("tokenType", PushUtils.getTokenType(channel.getPushType()));
                // Notify channels report their own support flag; other channels report "1" only
                // when no notify channel is supported. Example: supported notify channel A and
                // payload channel B give A "1" and B "0".
                value.put("channelStatus", (channel.getPushType().isNotifyChannel() ? PushHelper.isPushChannelSupport(mContext, channel.getPushType()) : !serviceOpen) ? "1" : "0");
                value.put("token", TextUtils.isEmpty(token)? "" : token);
                // Called once per channel per report and updates the shared map, so the flag
                // compares against the previous report.
                value.put("refreshed", isTokenChanged(channel.getPushType(), token) ? "1" : "0");
                map.add(value);
            }catch (Exception e){
                logger.e("create params error", e);
            }
        }

        Map<String, Object> mapPar = new HashMap<>();
        mapPar.put("uploadTokens", map);
        mapPar.put("notifyStatus", String.valueOf(getNotifyStatus()));
        mapPar.put("userType", String.valueOf(getUserType()));
        // UserScene.toString() yields the numeric status, here "3".
        mapPar.put("userAction", UserScene.Normal.toString());//默认为无操作，2：登录

        // Caller params are copied last, so non-empty values override any key set above; null or
        // empty values are skipped.
        if (null != params && params.size() > 0) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (!TextUtils.isEmpty(value)) {
                    mapPar.put(key, value);
                }
            }
        }

        boolean isLogin = false;
        try {
            // Logged in means a non-empty uid from Thor's context params and no userScene param
            // equal to Logout's "4"; any exception while reading the uid counts as logged out.
            String uid = ThorManager.getInstance().getContextParam(true, "gmspush", "push.uploadToken", "1.0").get("uid").toString();
            if ((TextUtils.isEmpty(uid) || ( (params != null) && (UserScene.Logout.toString().equals( params.get("userScene") ) )))){
                isLogin = false;
            }else {
                isLogin = true;
            }
        }catch (Exception e) {
            isLogin = false;
        }

        mapPar.put("loginStatus", isLogin ? "1" : "0");//0:未登录，1：登录

        // Asynchronous; success calls onSuccessReport with the response cast to String, failure
        // passes the exception message to the callback.
        ThorBuilder.newThorBuilder()
                .setScope("gmspush")
                .setName("push.uploadToken")
                .setVersion("1.0")
                .setCallbackOnUI(false)
                .setRequest(mapPar)
                .executeAsync(new ThorCallback() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, Object response) {
                        onReportSuccess(thorStatus,(String)response);
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        if (null != callback) {
                            callback.onReportTokenFail(e.getMessage());
                        }
                        logger.e("report push token error");
                    }

                    public void onReportSuccess(ThorStatus thorStatus, String response) {
                        if (null != callback) {
                            callback.onReportTokenSuccess();
                        }

                        logger.d("report push token success:" + response);
                    }});
    }

    /**
     * An empty map means the first report, so the entry is stored and true returned. Afterwards
     * put returns the previous token and TextUtils.equals compares them, nulls included. Example:
     * token "a" first gives true, the same "a" next report gives false.
     */
    private boolean isTokenChanged(PushConstants.PushType type, String token) {
        if (mLocalTokens == null || mLocalTokens.size() == 0) {
            mLocalTokens.put(getTokenKey(type), token);
            return true;
        }

        String localToken = mLocalTokens.put(getTokenKey(type), token);
        return !TextUtils.equals(token, localToken);
    }

    private  String getTokenKey(PushConstants.PushType type) {
        return type.getPushName();
    }

    /**
     * 获取是否登录状态
     */
    protected abstract boolean getAuth();

    /**
     * 获取通知状态
     */
    protected abstract int getNotifyStatus();

    /**
     * 获取用户属性
     */
    protected abstract String getUserType();

    /**
     * toString returns the numeric status, so Register is "1", Login "2", Normal "3" and Logout
     * "4"; these strings are what reportToken sends and compares.
     */
    public enum  UserScene {
        Register(1),
        Login(2),
        Normal(3),
        Logout(4);

        /**
         * The initial 2 is always replaced by the constructor argument.
         */
        private int mStatus = 2;

        UserScene(int status) {
            mStatus = status;
        }

        public int getStatus() {
            return mStatus;
        }

        @Override
        public String toString() {
            return "" + mStatus;
        }
    }
}
