/*
 * Registers the image module's services with the shared ServiceRegistry, either all six at once or
 * one at a time.
 */
package com.jalnelix.android.lib.media.image;

import melrelor.service.ServiceRegistry;

public class ImageServiceRegistry {


    /**
     * Each call creates new instances of every service.
     */
    public static void registerAllServices() {
        ServiceRegistry.getInstance().register(new TakePhotoService());
        ServiceRegistry.getInstance().register(new ImageEditService());
        ServiceRegistry.getInstance().register(new PhotoPreviewService());
        ServiceRegistry.getInstance().register(new PictureTemplateEditService());
        ServiceRegistry.getInstance().register(new PlaygroundCaptureService());
        ServiceRegistry.getInstance().register(new PictureSegmentCaptureService());
    }


    /**
     * Single-service variants, for callers that need only one entry.
     */
    public static void registerTakePhotoService() {
        ServiceRegistry.getInstance().register(new TakePhotoService());
    }

    public static void registerImageEditService() {
        ServiceRegistry.getInstance().register(new ImageEditService());
    }

    public static void registerPhotoPreviewService() {
        ServiceRegistry.getInstance().register(new PhotoPreviewService());
    }

    /**
     * The three methods ending in Impl unregister rather than register. Each one builds a
     * throwaway instance only to read its service name, then removes the entry under that name.
     */
    public static void registerTakePhotoServiceImpl() {
        com.jalnelix.android.lib.media.base.flow.FlowItem<ImageEditConfig> takePhotoService = new TakePhotoService();
        ServiceRegistry.getInstance().unregister(takePhotoService.getServiceName());
    }

    public static void registerImageEditServiceImpl() {
        ServiceRegistry.getInstance().unregister(new ImageEditService().getServiceName());
    }

    public static void registerPhotoPreviewServiceImpl() {
        ServiceRegistry.getInstance().unregister(new PhotoPreviewService().getServiceName());
    }
}
