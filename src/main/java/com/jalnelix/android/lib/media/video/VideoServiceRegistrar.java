/*
 * Adds the video services to the shared ServiceRegistry and sets up MediaEnvironment with the
 * application object. registerAllServices registers five services at once. Each single register
 * method adds one service and also initialises the environment, so calling several of them runs
 * that init several times. The methods ending in ServiceName build a new instance only to read its
 * service name, then remove the entry with that name from the registry.
 */
package com.jalnelix.android.lib.media.video;

import com.jalnelix.android.lib.media.base.flow.AssetCallback;
import com.jalnelix.android.lib.media.base.flow.AssetHandler;
import com.jalnelix.android.lib.media.base.flow.AssetListProcessor;
import com.jalnelix.android.lib.media.base.flow.AssetPicker;
import com.jalnelix.android.lib.media.base.flow.ConfigurableService;
import com.jalnelix.android.lib.media.mediakit.MediaEnvironment;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import com.jalnelix.android.lib.ut.WDUT;

import melrelor.service.ServiceRegistry;

/**
 * ================================================
 * 服务注册
 * ================================================
 */

public class VideoServiceRegistrar {

    /**
     * Each call registers new instances; whether a repeated call replaces or duplicates entries
     * depends on ServiceRegistry.
     */
    public static void registerAllServices() {
        ServiceRegistry.getInstance().register(new VideoCutServiceImpl());
        ServiceRegistry.getInstance().register(new VideoEditServiceImpl());
        ServiceRegistry.getInstance().register(new VideoPreviewService());
        ServiceRegistry.getInstance().register(new VideoGenerateServiceImpl());
        ServiceRegistry.getInstance().register(new VideoOneFilmServiceImpl());
        // Runs after the services are registered.
        MediaEnvironment.getInstance().init(WDUT.getApplication());
    }

    public static void registerCutService(){
        ServiceRegistry.getInstance().register(new VideoCutServiceImpl());
        MediaEnvironment.getInstance().init(WDUT.getApplication());
    }

    public static void registerEditService(){
        ServiceRegistry.getInstance().register(new VideoEditServiceImpl());
        MediaEnvironment.getInstance().init(WDUT.getApplication());
    }

    public static void registerPreviewService(){
        ServiceRegistry.getInstance().register(new VideoPreviewService());
        MediaEnvironment.getInstance().init(WDUT.getApplication());
    }

    public static void registerGenerateService(){
        ServiceRegistry.getInstance().register(new VideoGenerateServiceImpl());
        MediaEnvironment.getInstance().init(WDUT.getApplication());
    }

    /**
     * Removes the cut service by name. The new instance is used only to read that name, so nothing
     * is registered.
     */
    public static void registerCutServiceName(){
        ConfigurableService<VideoCaptureConfig> videoCutService = new VideoCutServiceImpl();
        ServiceRegistry.getInstance().unregister(videoCutService.getServiceName());
    }

    public static void registerEditServiceName(){
        AssetListProcessor<VideoCaptureConfig, VideoAssetImpl> videoEditService = new VideoEditServiceImpl();
        ServiceRegistry.getInstance().unregister(videoEditService.getServiceName());
    }

    public static void registerPreviewServiceName(){
        AssetPicker<VideoAssetImpl> videoPreviewService = new VideoPreviewService();
        ServiceRegistry.getInstance().unregister(videoPreviewService.getServiceName());
    }

    /**
     * Same pattern for the generate service. The instance's shutdown is not called, so no engine
     * state is released here.
     */
    public static void registerGenerateServiceName(){
        AssetHandler<VideoAssetImpl,VideoCaptureConfig, AssetCallback<VideoAssetImpl>> videoGenerateService = new VideoGenerateServiceImpl();
        ServiceRegistry.getInstance().unregister(videoGenerateService.getServiceName());
    }
}
