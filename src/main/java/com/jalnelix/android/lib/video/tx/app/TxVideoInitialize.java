/*
 * Initializes the video module from a VideoCoreBuilder. It configures SDK console logging, the app
 * ID and the license for both the live and UGC bases, and mirrors the debug flag into
 * VideoCoreLogUtil. It then stores the builder in TxVideoConfig, registers that config's route
 * provider with VideoRouteHelper, and initializes the image filter engine. syncBuilder later swaps
 * in a new builder, but only once a builder is already present.
 */
package com.jalnelix.android.lib.video.tx.app;

import android.app.Application;

import com.tencent.rtmp.TXLiveBase;
import com.tencent.ugc.TXUGCBase;
import com.jalnelix.android.lib.video.base.VideoCoreBuilder;
import com.jalnelix.android.lib.video.base.VideoRouteHelper;
import com.jalnelix.android.lib.video.base.util.VideoCoreLogUtil;
import com.jalnelix.android.lib.media.image.gpuimage.filter.core.ImageFilterEngine;

/**
 * TX初始化
 */
public class TxVideoInitialize {

    /**
     * 视频提供模块初始化
     *
     * @param application Application
     * @param builder     配置
     */
    public static void init(Application application, VideoCoreBuilder builder) {
        //设置是否在logcat日志中输出SDK的打印日志
        boolean openMonitor = builder.isDebug();
        TXLiveBase.setConsoleEnabled(openMonitor);
        // The log level is fixed at 1 regardless of the debug flag; only console output follows
        // the flag.
        TXLiveBase.setLogLevel(1);
        //设置SDK的appid
        TXLiveBase.setAppID(application.getPackageName());
        //设置LicenceURL和密钥
        TXLiveBase.getInstance().setLicence(application, builder.getTxLicense(),
                builder.getTxKey());
        TXUGCBase.getInstance().setLicence(application, builder.getTxLicense(), builder.getTxKey());
        // This is set before the info log below, so that message appears only when the builder's
        // debug flag is true.
        VideoCoreLogUtil.DEBUG = builder.isDebug();
        TxVideoConfig.getInstance().setCoreBuilder(builder);
        VideoRouteHelper.getInstance()
                .setVideoCoreRouteProvider(TxVideoConfig.getInstance().getVideoCoreRouteProvider());
        VideoCoreLogUtil.i(
                "appid:" + application.getPackageName() + "__license:" + builder.getTxLicense());
        //初始化美颜
        ImageFilterEngine.getInstance().init(application);
    }

    public static void syncBuilder(VideoCoreBuilder builder) throws Exception{
        // getCoreBuilder also returns a page builder if one is set, so this check passes even when
        // only a page builder exists.
        if (TxVideoConfig.getInstance().getCoreBuilder() == null) {
            throw new NullPointerException("videoSdk must be Init");
        }
        // Replaces only the core builder; an active page builder still shadows it in
        // getCoreBuilder.
        TxVideoConfig.getInstance().setCoreBuilder(builder);
    }
}
