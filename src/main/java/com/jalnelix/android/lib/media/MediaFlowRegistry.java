/*
 * Looks up capture flows, loaders and processors among the services held by ComponentRegistry,
 * matching each service by its asset type. collectFlows maps a media asset type to a set of
 * capture types and keeps the CaptureAsset services of those types. initFlows and getOrCreateFlows
 * turn that list into CaptureFlow objects, skipping PicSegment, and cache them in the static flows
 * list that clearCaches empties. Once that cache is non-empty, both return it without reading
 * their arguments, so clearCaches must run before a different asset type, config or params can
 * take effect. The find methods never touch the cache.
 */
package com.jalnelix.android.lib.media;

import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDCaptureAssetType;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.flow.AssetListLoader;
import com.jalnelix.android.lib.media.base.flow.AssetLoader;
import com.jalnelix.android.lib.media.base.flow.AssetProcessor;
import com.jalnelix.android.lib.media.base.flow.CaptureAsset;
import com.jalnelix.android.lib.media.base.flow.CaptureFlow;

import framework.service.ComponentRegistry;
import framework.service.CreativeService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaFlowRegistry {


    /**
     * Shared by initFlows, getOrCreateFlows and clearCaches; null until the first build, and an
     * empty list counts as no cache.
     */
    private static List<CaptureFlow> flows;

    /**
     * Raw map holding the params from the last initFlows call; getOrCreateFlows hands it to every
     * flow it creates.
     */
    private static Map extraParams=new HashMap<>();

    /**
     * Collects the registered capture assets whose capture type fits the given asset type, sorted.
     */
    public static List<CaptureAsset> collectFlows(WDMediaAssetType assetType) {

        // Each branch lists distinct types, so the loop below adds a service at most once.
        // Example: VIDEO gives AlbumPicker and CaptureVideo, so a TakePhoto service is left out.
        List<WDCaptureAssetType> capturTypes = new ArrayList<WDCaptureAssetType>();
        if (assetType == WDMediaAssetType.IMAGE || assetType == WDMediaAssetType.ALBUM) {   // 图片
            capturTypes.add(WDCaptureAssetType.AlbumPicker);
            capturTypes.add(WDCaptureAssetType.TakePhoto);
        } else if (assetType == WDMediaAssetType.VIDEO) {   // 视频
            capturTypes.add(WDCaptureAssetType.AlbumPicker);
            capturTypes.add(WDCaptureAssetType.CaptureVideo);
        } else if (assetType == WDMediaAssetType.VIDEO_TEMPLATE) {

            capturTypes.add(WDCaptureAssetType.VideoTemplate);
        } else {
            // Any other asset type, null included, ends up here and accepts six capture types,
            // PicSegment among them.
            capturTypes.add(WDCaptureAssetType.VideoTemplate);

            capturTypes.add(WDCaptureAssetType.AlbumPicker);
            capturTypes.add(WDCaptureAssetType.CaptureVideo);
            capturTypes.add(WDCaptureAssetType.TakePhoto);

            capturTypes.add(WDCaptureAssetType.PlayStation);

            capturTypes.add(WDCaptureAssetType.PicSegment);
        }
        List<CaptureAsset> allFlows = new ArrayList<CaptureAsset>();

        for (CreativeService flow : getAllRegistryEntries()) {
            if (flow instanceof CaptureAsset) {
                for (WDCaptureAssetType type : capturTypes) {
                    CaptureAsset capturFlow = (CaptureAsset) flow;
                    if (capturFlow.getAssetType() == type) {
                        allFlows.add(capturFlow);
                    }
                }
            }
        }
        // Uses CaptureAsset's natural order, so the iteration order of the registry's set does not
        // decide the result.
        Collections.sort(allFlows);
        return allFlows;
    }


    /**
     * Returns the cached flows, or creates them with the current config if none are cached.
     */
    public static List<CaptureFlow> getOrCreateFlows(WDMediaAssetType assetType) {
        // Returns the cache whatever assetType is asked for; a new type is only collected after
        // clearCaches or while the cache is empty.
        if (flows != null && !flows.isEmpty())return flows;
        List<CaptureAsset> allFlows = collectFlows(assetType);
        // The list is cached only once every flow is created. If createFlow throws, the loop
        // stops and the flows made so far are returned but not cached.
        List<CaptureFlow> created = new ArrayList<CaptureFlow>();
        try {

            for (CaptureAsset flow : allFlows) {
                // PicSegment services are never built here; findPicSegmentFlow builds them on
                // demand.
                if (flow.getAssetType() == WDCaptureAssetType.PicSegment) {
                    continue;
                }
                // The config is read again for each flow, and the params passed are the field
                // filled by initFlows.
                CreativeConfig creativeConfig =  CreativeFacade.getInstance().getCurrentConfig();
                created.add(flow.createFlow( creativeConfig,extraParams));
            }
            flows = created;
        }catch (Exception e){e.printStackTrace();}
        return created;

    }



    /**
     * Stores the extra params and creates the flows, unless flows are already cached.
     */
    public static List<CaptureFlow> initFlows(CreativeConfig creativeConfig, Map extraParams ,WDMediaAssetType assetType) {

        // Once cached, the new creativeConfig and extraParams are ignored and the field keeps its
        // old params.
        if (flows != null && !flows.isEmpty())return flows;
        if(MediaFlowRegistry.extraParams==null)MediaFlowRegistry.extraParams=new HashMap<>();
        // Clearing and refilling keeps the same map object and copies the caller's entries into
        // it, so a null argument leaves it empty.
        MediaFlowRegistry.extraParams.clear();
        if(extraParams!=null)MediaFlowRegistry.extraParams.putAll(extraParams);


        List<CaptureAsset> allFlows = collectFlows(assetType);
        List<CaptureFlow> created = new ArrayList<CaptureFlow>();
        for (CaptureAsset flow : allFlows) {
            if (flow.getAssetType() == WDCaptureAssetType.PicSegment) {
                continue;
            }
            // extraParams here is the parameter, which shadows the field, so each flow gets the
            // caller's map itself, even if null. There is no catch, so an exception from
            // createFlow propagates and leaves the cache unchanged.
            created.add(flow.createFlow(creativeConfig, extraParams));
        }
        // An empty result is cached too, but the isEmpty check above makes the next call rebuild
        // it.
        flows = created;

        return flows;

    }

    /**
     * Scans the registry rather than the cache and creates a new flow with null config and params
     * on every call; returns null when no PicSegment service is registered.
     */
    public static CaptureFlow findPicSegmentFlow() {
        for (CreativeService flow : ComponentRegistry.getInstance().getServices()) {
            if( flow instanceof CaptureAsset){
                if (((CaptureAsset)flow).getAssetType() == WDCaptureAssetType.PicSegment) {
                    return ((CaptureAsset)flow).createFlow(null,null);
                }
            }
        }
        return null;
    }
    /**
     * Same scan for Playground, a capture type that collectFlows never includes.
     */
    public static CaptureFlow findPlaygroundFlow() {
        for (CreativeService flow : ComponentRegistry.getInstance().getServices()) {
            if( flow instanceof CaptureAsset){
                if (((CaptureAsset)flow).getAssetType() == WDCaptureAssetType.Playground) {
                    return ((CaptureAsset)flow).createFlow(null,null);
                }

            }


        }
        return null;
    }

    /**
     * Returns the registered service itself: the first AssetLoader, in the set's iteration order,
     * whose type equals the asset's. asset must not be null once an AssetLoader is met.
     */
    public static AssetLoader findAssetFlow(AssetInterface asset) {
        for (CreativeService flow : ComponentRegistry.getInstance().getServices()) {
            if( flow instanceof AssetLoader){
                if (((AssetLoader)flow).getAssetType() == asset.getAssetType()) {
                    return (AssetLoader)flow;
                }
            }

        }
        return null;
    }

    public static AssetLoader findPictureTemplateFlow() {
        for (CreativeService flow : ComponentRegistry.getInstance().getServices()) {
            if( flow instanceof AssetLoader){
                if (((AssetLoader)flow).getAssetType() == WDMediaAssetType.PIC_TEMPLATE) {
                    return (AssetLoader)flow;
                }
            }

        }
        return null;
    }

    public static AssetLoader findOneFilmFlow() {
        for (CreativeService flow : ComponentRegistry.getInstance().getServices()) {
            if( flow instanceof AssetLoader){
                if (((AssetLoader)flow).getAssetType() == WDMediaAssetType.ONE_FILM) {
                    return (AssetLoader)flow;
                }
            }

        }
        return null;
    }

    /**
     * Matches AssetListLoader services, not AssetProcessor ones, against the asset's type; null if
     * none fits.
     */
    public static AssetListLoader findAssetProcessor(AssetInterface asset) {
        for (CreativeService flow : ComponentRegistry.getInstance().getServices()) {
            if( flow instanceof AssetListLoader){
                if (((AssetListLoader)flow).getAssetType() == asset.getAssetType()) {
                    return (AssetListLoader)flow;
                }
            }

        }
        return null;
    }
    /**
     * Matches AssetProcessor services against the asset's type, first match in set order; null if
     * none fits.
     */
    public static AssetProcessor findAssetHandler(AssetInterface asset) {
        for (CreativeService flow : ComponentRegistry.getInstance().getServices()) {
            if( flow instanceof AssetProcessor){
                if (((AssetProcessor)flow).getAssetType() == asset.getAssetType()) {
                    return (AssetProcessor)flow;
                }

            }

        }
        return null;
    }


    public static Set<CreativeService> getAllRegistryEntries() {
        return ComponentRegistry.getInstance().getServices();
    }

    public static void clearCaches() {
        // Clears the lists in place, so a list earlier returned by initFlows or getOrCreateFlows
        // is emptied too.
        if(flows!=null){flows.clear();}
        if(extraParams!=null){extraParams.clear();}
    }
}
