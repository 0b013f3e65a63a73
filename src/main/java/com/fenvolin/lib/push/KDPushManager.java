/*
 * Singleton entry point for push messaging. It opens a list of push channels once, keeps the
 * configuration and the channel list in static fields, and sends push events to the lifecycle
 * callbacks held by the configuration. registerPushChannel must run first with a non-null
 * configuration, because the notify methods and the configuration getters dereference
 * mPushConfiguration. Opening is guarded by a lock and mHasInit, so a second registration only
 * logs. After the channels open, the token is reported and the channel list is stored. setTags
 * applies tags only to channels that already have a stored token.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.util.List;
import java.util.Map;

public class KDPushManager {

    private static final Logger logger = LoggerFactory.getLogger(PushConstants.TAG);

    private static KDPushManager mInstance;
    /**
     * Process-wide debug flag, set and read only through the static accessors.
     */
    private static boolean mIsDebug = false;

    /**
     * Static so that getPushChannel can search it without an instance; it stays set after
     * unregisterPushChannel.
     */
    private static List<IPushChannel> mRegisteredPushChannels;
    private static PushConfiguration mPushConfiguration;

    private Context mContext;
    /**
     * Lock for the init check in registration and in setTags.
     */
    private Object object = new Object();
    private boolean mHasInit = false;

    private KDPushManager(Context context) {
        // Keeps only the application context, not the context passed in.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create one instance; the context passed on later
     * calls is ignored.
     */
    public synchronized static KDPushManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new KDPushManager(context);
        }

        return mInstance;
    }


    public void registerPushChannel(List<IPushChannel> channels, PushConfiguration pushConfiguration) {
        if (pushConfiguration == null) {
            // A null configuration is rejected before any state changes.
            throw new RuntimeException("You must provider a push configuration");
        }
        mPushConfiguration = pushConfiguration;
        // This runs before the init guard in the private overload, so it happens on every call,
        // even when registration then returns early.
        mPushConfiguration.registerPushLifecycleCallback(new DefaultPushLifecycleCallbacks());
        registerPushChannel(channels);

    }

    private void registerPushChannel(List<IPushChannel> channels) {
        synchronized (object) {
            //防重复调用
            if (mHasInit) {
                logger.d("has registered push channel");
                return;
            }

            //当前进程是否可以初始化推送
            if (!PushUtils.canInitPush(mContext)) {
                return;
            }
            //检查通道
            if (channels == null || channels.size() == 0) {
                logger.e("Did not register any push channel");
                return;
            }

            for (int i = 0; i < channels.size(); i++) {
                IPushChannel channel = channels.get(i);
                if (channel != null) {
                    // A channel that throws while opening is logged and the others are still
                    // opened; it stays in the stored list.
                    try {
                        channel.open(mContext);
                    } catch (Throwable e) {
                        logger.e("open push channel[" + channel.getPushType().getPushName() + "] error", e);
                    }
                    logger.d("init push channel[" + channel.getPushType().getPushName() + "] ");
                }
            }
            // Set only after all channels were tried, inside the lock that setTags also checks.
            mRegisteredPushChannels = channels;
            mHasInit = true;

            // Registration passes false as the last argument, while the public reportToken passes
            // true.
            PushHelper.reportToken(mContext, false);
            PushHelper.putRegisterChannels(mContext, channels);

        }

    }

    public void unregisterPushChannel() {
        if (mRegisteredPushChannels == null || mRegisteredPushChannels.size() == 0) {
            return;
        }

        for (int i = 0; i < mRegisteredPushChannels.size(); i++) {
            IPushChannel channel = mRegisteredPushChannels.get(i);
            if (channel != null) {
                channel.close(mContext);
            }
        }

        // Clearing mHasInit lets registration run again; the stored channel list is kept.
        mHasInit = false;
    }

    /**
     * 给推送通道设置tag
     *
     * @param tags
     */
    @Deprecated
    public void setTags(List<String> tags) {
        synchronized (object) {
            if (!mHasInit) {
                logger.e("push channel has not init");
                return;
            }
        }

        // Null or empty tags return before saving, so this method never clears stored tags with an
        // empty list.
        if (null == mRegisteredPushChannels || mRegisteredPushChannels.size() == 0 || tags == null || tags.size() == 0) {
            return;
        }

        for (int i = 0; i < mRegisteredPushChannels.size(); i++) {
            IPushChannel channel = mRegisteredPushChannels.get(i);
            // Only channels with a stored token receive tags; the others are skipped here, but the
            // tags are still saved below.
            if (channel != null && !TextUtils.isEmpty(PushTokenStore.getToken(mContext, channel.getPushType()))) {
                channel.setTags(mContext, tags);

                List<String> oldTags = PushTagStore.getTags(mContext, channel);
                //从待删除的旧tag中去掉本次设置的tag
                if (oldTags != null && oldTags.size() > 0) {
                    // Old tags minus the new ones are deleted: with stored [a, b] and new [b, c],
                    // only [a] is deleted. removeAll changes that list in place.
                    oldTags.removeAll(tags);
                }
                // If no old tags are stored, oldTags may be null or empty and is passed on as is.
                channel.deleteTags(mContext, oldTags);
                logger.d("delete tags-" + oldTags);
            } else {
                logger.d("Because not get the token, so delay settings tag");
            }
        }
        // Tags are saved once after the loop, whatever each channel's token state was.
        PushTagStore.saveTags(mContext, tags);
        logger.d("set tags-" + tags.toString());
    }

    public void reportToken() {
        reportToken(null, null);
    }

    public void reportToken(Map<String, String> extraInfo, IReportTokenCallback callback) {
        PushHelper.reportToken(mContext, extraInfo, callback, true);
    }

    public List<TokenInfo> getTokens() {
        return PushTokenStore.getTokens(mContext);
    }

    public String getToken(PushConstants.PushType pushType) {
        return PushTokenStore.getToken(mContext, pushType);
    }

    public int getReportPushType(PushConstants.PushType pushType) {
        return PushUtils.getReportPushType(pushType);
    }

    public List<String> getTags(Context context) {
        // Uses the caller's context and the store's overload without a channel, unlike the
        // per-channel read in setTags.
        return PushTagStore.getTags(context);
    }

    public static void setDebug(boolean debug) {
        mIsDebug = debug;
    }

    public static boolean isDebug() {
        return mIsDebug;
    }

    public PushConfiguration getPushConfiguration() {
        return mPushConfiguration;
    }

    public boolean hasInit() {
        return mHasInit;
    }

    /**
     * Returns the first registered channel of that type, or null when none matches or nothing is
     * registered.
     */
    static IPushChannel getPushChannel(PushConstants.PushType pushType) {

        if (mRegisteredPushChannels == null || mRegisteredPushChannels.size() == 0) {
            return null;
        }
        for (int i = 0; i < mRegisteredPushChannels.size(); i++) {
            IPushChannel channel = mRegisteredPushChannels.get(i);
            if (channel != null && channel.getPushType() == pushType) {
                return channel;
            }
        }

        return null;
    }

    public void notifyOnReceivePushToken(PushConstants.PushType pushType, String token, boolean isNotifyFromCache) {
        // Each notify method calls prepareForNotify first and passes mContext to every callback;
        // the Context parameters that some of them take are not used.
        PushUtils.prepareForNotify(mContext);

        List<IPushLifecycleCallbacks> callbacksList = getPushLifecycleCallbacks();
        // A null list skips notification; an empty list loops zero times.
        if (callbacksList == null) {
            return;
        }

        for (IPushLifecycleCallbacks callbacks : callbacksList) {
            callbacks.onReceivePushToken(mContext, pushType, token, isNotifyFromCache);
        }
    }

    public void notifyOnReportPushTokenError(List<TokenInfo> tokenInfoList, String error) {
        PushUtils.prepareForNotify(mContext);

        List<IPushLifecycleCallbacks> callbacksList = getPushLifecycleCallbacks();
        if (callbacksList == null) {
            return;
        }

        for (IPushLifecycleCallbacks callbacks : callbacksList) {
            callbacks.onReportPushTokenError(mContext, tokenInfoList, error);
        }
    }

    public void notifyOnPushMessageArrived(PushConstants.PushType pushType, String content, boolean isNotifyFromCache) {
        PushUtils.prepareForNotify(mContext);

        List<IPushLifecycleCallbacks> callbacksList = getPushLifecycleCallbacks();
        if (callbacksList == null) {
            return;
        }

        for (IPushLifecycleCallbacks callbacks : callbacksList) {
            callbacks.onPushMessageArrived(mContext, pushType, content, isNotifyFromCache);
        }
    }

    public void notifyOnPushMessageShown(PushConstants.PushType pushType, String pushData) {
        PushUtils.prepareForNotify(mContext);

        List<IPushLifecycleCallbacks> callbacksList = getPushLifecycleCallbacks();
        if (callbacksList == null) {
            return;
        }

        for (IPushLifecycleCallbacks callbacks : callbacksList) {
            callbacks.onPushMessageShown(mContext, pushType, pushData);
        }
    }

    public void notifyOnPushMessageClicked(PushConstants.PushType pushType, String pushData) {
        PushUtils.prepareForNotify(mContext);

        List<IPushLifecycleCallbacks> callbacksList = getPushLifecycleCallbacks();
        if (callbacksList == null) {
            return;
        }

        for (IPushLifecycleCallbacks callbacks : callbacksList) {
            callbacks.onPushMessageClicked(mContext, pushType, pushData);
        }
    }

    public void notifyOnPushMessageDeleted(Context context, PushConstants.PushType pushType, String pushData) {
        PushUtils.prepareForNotify(mContext);

        List<IPushLifecycleCallbacks> callbacksList = getPushLifecycleCallbacks();
        if (callbacksList == null) {
            return;
        }

        for (IPushLifecycleCallbacks callbacks : callbacksList) {
            callbacks.onPushMessageDeleted(mContext, pushType, pushData);
        }
    }

    public void notifyOnPushMessageIgnored(Context context, PushConstants.PushType pushType, String pushData) {
        PushUtils.prepareForNotify(mContext);

        List<IPushLifecycleCallbacks> callbacksList = getPushLifecycleCallbacks();
        if (callbacksList == null) {
            return;
        }

        for (IPushLifecycleCallbacks callbacks : callbacksList) {
            callbacks.onPushMessageIgnored(mContext, pushType, pushData);
        }
    }

    public void notifyOnReportNoTokenError(Context context) {
        PushUtils.prepareForNotify(mContext);

        List<IPushLifecycleCallbacks> callbacksList = getPushLifecycleCallbacks();
        if (callbacksList == null) {
            return;
        }

        for (IPushLifecycleCallbacks callbacks : callbacksList) {
            callbacks.onReportNoTokenError(mContext);
        }
    }

    public void notifyOnParsePushMessageError(Context context, PushConstants.PushType pushType, String pushData, String error) {
        PushUtils.prepareForNotify(mContext);

        List<IPushLifecycleCallbacks> callbacksList = getPushLifecycleCallbacks();
        if (callbacksList == null) {
            return;
        }

        for (IPushLifecycleCallbacks callbacks : callbacksList) {
            callbacks.onParsePushMessageError(mContext, pushType, pushData, error);
        }
    }

    List<IPushLifecycleCallbacks> getPushLifecycleCallbacks() {
        // Throws NullPointerException if registerPushChannel has not yet been called with a
        // configuration.
        return mPushConfiguration.getPushLiftcycleCallbacks();
    }

    IPushHandler getPushHandler() {
        return mPushConfiguration.getPushHandler();
    }

    @Deprecated
    IDefaultTagHandler getDefaultTagHandler() {
        return mPushConfiguration.getDefaultTagHandler();
    }

    public IReportTokenDelegate getReportTokenDelegate(){
        return mPushConfiguration.getReportTokenDelegate();
    }

    @Deprecated
    public IObtainPushTagDelegate getObtainPushTagDelegate() {
        return mPushConfiguration.getObtainPushDelegate();
    }

    public List<IPushChannel> getRegisteredPushChannels() {
        return mRegisteredPushChannels;
    }

    /**
     * 推送默认tag
     */
    @Deprecated
    public interface IDefaultTagHandler {
        void onGetPushTagError();
    }

}
