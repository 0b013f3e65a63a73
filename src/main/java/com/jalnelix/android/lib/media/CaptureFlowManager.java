package com.jalnelix.android.lib.media;

import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDCaptureAssetType;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.flow.AssetHandler;
import com.jalnelix.android.lib.media.base.flow.AssetListProcessor;
import com.jalnelix.android.lib.media.base.flow.AssetPicker;
import com.jalnelix.android.lib.media.base.flow.CaptureFragmentStep;
import com.jalnelix.android.lib.media.base.flow.FlowItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import melrelor.service.Service2;
import melrelor.service.ServiceRegistry;

/**
 * Finds the creation flow's services among those registered in the ServiceRegistry: the capture
 * steps (pages of the capture container) for a media type, built once per run and kept until
 * cleared, and the edit, preview and one-film processors for an asset.
 */
public final class CaptureFlowManager {

    private static List<CaptureFragmentStep> cachedFlows;

    private CaptureFlowManager() {
    }

    public static Set<Service2> getAllFlowItems() {
        return ServiceRegistry.getInstance().getServices();
    }

    /**
     * The capture types a container shows for a media type: pictures pick or take photos, videos
     * pick or record, anything else gets every capture type.
     */
    private static List<WDCaptureAssetType> captureTypesOf(WDMediaAssetType assetType) {
        List<WDCaptureAssetType> captures = new ArrayList<>();
        if (assetType == WDMediaAssetType.IMAGE || assetType == WDMediaAssetType.IMAGE_NO_GIF
                || assetType == WDMediaAssetType.ALBUM) {
            captures.add(WDCaptureAssetType.AlbumPicker);
            captures.add(WDCaptureAssetType.TakePhoto);
        } else if (assetType == WDMediaAssetType.VIDEO) {
            captures.add(WDCaptureAssetType.AlbumPicker);
            captures.add(WDCaptureAssetType.CaptureVideo);
        } else if (assetType == WDMediaAssetType.VIDEO_TEMPLATE) {
            captures.add(WDCaptureAssetType.VideoTemplate);
        } else {
            Collections.addAll(captures, WDCaptureAssetType.values());
        }
        return captures;
    }

    private static List<FlowItem> flowItemsOf(WDMediaAssetType assetType) {
        List<WDCaptureAssetType> captures = captureTypesOf(assetType);
        List<FlowItem> items = new ArrayList<>();
        for (Service2 service : getAllFlowItems()) {
            if (service instanceof FlowItem && captures.contains(((FlowItem) service).getAssetType())) {
                items.add((FlowItem) service);
            }
        }
        Collections.sort(items);
        return items;
    }

    /**
     * Creates the capture steps for the media type, in priority order, and keeps them for the
     * container (loadCachedFlows). Segment and playground steps are made on demand instead.
     */
    @SuppressWarnings("unchecked")
    public static List<CaptureFragmentStep> buildFlows(CreativeConfig config, Map params, WDMediaAssetType assetType) {
        List<CaptureFragmentStep> steps = new ArrayList<>();
        for (FlowItem item : flowItemsOf(assetType)) {
            if (item.getAssetType() == WDCaptureAssetType.PicSegment || item.getAssetType() == WDCaptureAssetType.Playground) {
                continue;
            }
            CaptureFragmentStep step = item.createStep(config, params);
            if (step != null) {
                steps.add(step);
            }
        }
        cachedFlows = steps;
        return steps;
    }

    /**
     * The steps built last; null when none were built since the last clear.
     */
    public static List<CaptureFragmentStep> loadCachedFlows(WDMediaAssetType assetType) {
        return cachedFlows;
    }

    public static void clearFlows() {
        if (cachedFlows != null) {
            cachedFlows.clear();
            cachedFlows = null;
        }
    }

    private static CaptureFragmentStep createStep(WDCaptureAssetType type) {
        for (Service2 service : getAllFlowItems()) {
            if (service instanceof FlowItem && ((FlowItem) service).getAssetType() == type) {
                return ((FlowItem) service).createStep(null, null);
            }
        }
        return null;
    }

    public static CaptureFragmentStep getPicSegmentFlow() {
        return createStep(WDCaptureAssetType.PicSegment);
    }

    public static CaptureFragmentStep getPlaygroundFlow() {
        return createStep(WDCaptureAssetType.Playground);
    }

    private static AssetListProcessor findProcessor(WDMediaAssetType type) {
        for (Service2 service : getAllFlowItems()) {
            if (service instanceof AssetListProcessor && ((AssetListProcessor) service).getAssetType() == type) {
                return (AssetListProcessor) service;
            }
        }
        return null;
    }

    /**
     * The editor of the asset's media type.
     */
    public static AssetListProcessor findAssetFlow(AssetInterface asset) {
        return findProcessor(asset.getAssetType());
    }

    public static AssetListProcessor findPicTemplateFlow() {
        return findProcessor(WDMediaAssetType.PIC_TEMPLATE);
    }

    public static AssetListProcessor findOneFilmFlow() {
        return findProcessor(WDMediaAssetType.ONE_FILM);
    }

    /**
     * The previewer of the asset's media type.
     */
    public static AssetPicker findMediaFlow(AssetInterface asset) {
        for (Service2 service : getAllFlowItems()) {
            if (service instanceof AssetPicker && ((AssetPicker) service).getAssetType() == asset.getAssetType()) {
                return (AssetPicker) service;
            }
        }
        return null;
    }

    /**
     * The handler of the asset's media type (publishing a video's preview).
     */
    public static AssetHandler findPreviewFlow(AssetInterface asset) {
        for (Service2 service : getAllFlowItems()) {
            if (service instanceof AssetHandler && ((AssetHandler) service).getAssetType() == asset.getAssetType()) {
                return (AssetHandler) service;
            }
        }
        return null;
    }
}
