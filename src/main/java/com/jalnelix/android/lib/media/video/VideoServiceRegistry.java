/*
 * Adds the video flow services to the ServiceManager singleton and removes them by name. Each
 * register method also calls MediaKit init with the application from WDUT, so calling several of
 * them calls init several times.
 */
package com.jalnelix.android.lib.media.video;

import com.jalnelix.android.lib.media.base.flow.CaptureFlow;
import com.jalnelix.android.lib.media.base.flow.ExportFlow;
import com.jalnelix.android.lib.media.base.flow.MediaFlow;
import com.jalnelix.android.lib.media.base.flow.ProcessFlow;
import com.jalnelix.android.lib.media.base.flow.ProcessFlowCallback;
import com.jalnelix.android.lib.media.mediakit.MediaKit;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import com.jalnelix.android.lib.ut.WDUT;
import framework.service.ServiceManager;

public class VideoServiceRegistry {

    /**
     * Registers the capture, edit, export, generate and one-film services; this is the only method
     * here that adds the one-film service.
     */
    public static void registerAll() {
        ServiceManager.getInstance().register(new VideoCaptureService());
        ServiceManager.getInstance().register(new VideoEditService());
        ServiceManager.getInstance().register(new VideoExportService());
        ServiceManager.getInstance().register(new VideoGenerateService());
        ServiceManager.getInstance().register(new OneFilmVideoService());
        MediaKit.getInstance().init(WDUT.getApplication());
    }

    public static void registerCaptureService() {
        ServiceManager.getInstance().register(new VideoCaptureService());
        MediaKit.getInstance().init(WDUT.getApplication());
    }

    public static void registerEditService() {
        ServiceManager.getInstance().register(new VideoEditService());
        MediaKit.getInstance().init(WDUT.getApplication());
    }

    public static void registerExportService() {
        ServiceManager.getInstance().register(new VideoExportService());
        MediaKit.getInstance().init(WDUT.getApplication());
    }

    public static void registerGenerateService() {
        ServiceManager.getInstance().register(new VideoGenerateService());
        MediaKit.getInstance().init(WDUT.getApplication());
    }

    public static void unregisterCaptureService() {
        // A throwaway instance is built only to read its service name, the key that unregister
        // matches; the registered instance itself is not needed.
        CaptureFlow<CaptureConfig> flow = new VideoCaptureService();
        ServiceManager.getInstance().unregister(flow.getServiceName());
    }

    public static void unregisterEditService() {
        MediaFlow<CaptureConfig, VideoAssetImpl> flow = new VideoEditService();
        ServiceManager.getInstance().unregister(flow.getServiceName());
    }

    public static void unregisterExportService() {
        ExportFlow<VideoAssetImpl> flow = new VideoExportService();
        ServiceManager.getInstance().unregister(flow.getServiceName());
    }

    public static void unregisterGenerateService() {
        ProcessFlow<VideoAssetImpl, CaptureConfig, ProcessFlowCallback<VideoAssetImpl>> flow = new VideoGenerateService();
        ServiceManager.getInstance().unregister(flow.getServiceName());
    }


}
