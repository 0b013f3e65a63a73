/*
 * Finds registered flow services by capture or asset type, and builds and caches the capture flow
 * services. Every lookup scans the full service set from ServiceManager, filters by flow interface
 * with instanceof and compares enum types by identity. getCaptureFlows chooses capture types for
 * an asset type and returns the matching CaptureFlows sorted by priority. getFlows and initFlows
 * turn those into CaptureFlowService instances kept in the static cachedFlows, which clearFlows
 * empties so the next call rebuilds it.
 */
package com.jalnelix.android.lib.media;

import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDCaptureAssetType;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.flow.CaptureFlow;
import com.jalnelix.android.lib.media.base.flow.CaptureFlowService;
import com.jalnelix.android.lib.media.base.flow.ExportFlow;
import com.jalnelix.android.lib.media.base.flow.MediaFlow;
import com.jalnelix.android.lib.media.base.flow.ProcessFlow;

import framework.service.ServiceManager;
import framework.service.Service2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaFlowManager {

    /**
     * Shared result of getFlows and initFlows. It is null before the first build or after getFlows
     * fails, and an empty list counts as not built, so either method rebuilds it.
     */
    private static  List<CaptureFlowService> cachedFlows = null;
    /**
     * Raw params map. initFlows replaces its contents with the caller's entries, getFlows passes
     * it to each createFlow call, and clearFlows empties it.
     */
    private static  Map paramMap = new HashMap();


    public static List<CaptureFlow> getCaptureFlows(WDMediaAssetType assetType) {
        List<WDCaptureAssetType> captures = new ArrayList<>();
        // A null type, or any type not named in these branches, falls to the last branch, which
        // asks for all six capture types.
        if (assetType == WDMediaAssetType.IMAGE || assetType == WDMediaAssetType.ALBUM) {
            captures.add(WDCaptureAssetType.AlbumPicker);
            captures.add(WDCaptureAssetType.TakePhoto);

        } else if(assetType == WDMediaAssetType.VIDEO) {
            captures.add(WDCaptureAssetType.AlbumPicker);
            captures.add(WDCaptureAssetType.CaptureVideo);
        }else if(assetType == WDMediaAssetType.VIDEO_TEMPLATE){
            captures.add(WDCaptureAssetType.VideoTemplate);
        }
        else {
            captures.add(WDCaptureAssetType.VideoTemplate);
            captures.add(WDCaptureAssetType.AlbumPicker);
            captures.add(WDCaptureAssetType.CaptureVideo);
            captures.add(WDCaptureAssetType.TakePhoto);
            captures.add(WDCaptureAssetType.PlayStation);
            captures.add(WDCaptureAssetType.PicSegment);

        }

        List<CaptureFlow> flows = new ArrayList<>();
        Set<Service2> services = getRegisteredFlows();
        for (Service2 service : services) {
            if (service instanceof CaptureFlow) {
                // Each matching flow is added once, because no branch lists a capture type twice.
                // The result keeps set iteration order until it is sorted.
                for (WDCaptureAssetType capture : captures) {
                    CaptureFlow flow = (CaptureFlow) service;
                    if (flow.getCaptureType() == capture) {
                        flows.add(flow);
                    }
                }
            }
        }
        // Sorts with CaptureFlow.compareTo, so lower getPriority values come first: priorities 5,
        // 2, 8 end up as 2, 5, 8.
        Collections.sort(flows);
        return flows;
    }


    /**
     * 查找满足某资产类型的所有Flow
     */
    public static List<CaptureFlowService> getFlows(WDMediaAssetType assetType) {
        // Once built, the cache is returned for any assetType; a different type takes effect only
        // after clearFlows.
        if(cachedFlows != null && !cachedFlows.isEmpty()){
            return cachedFlows;
        }
        List<CaptureFlow> flowProviders = getCaptureFlows(assetType);
        cachedFlows = new ArrayList<>();
        try {
            for (CaptureFlow service : flowProviders) {
                // PicSegment flows are left out of this list; findPicSegmentFlow creates that one
                // on demand.
                if(service.getCaptureType()==WDCaptureAssetType.PicSegment){
                    continue;
                }
                CreativeConfig config = CreativeFacade.getInstance().getCurrentConfig();
                        cachedFlows.add(service.createFlow(config, paramMap));
            }
        }catch (Exception e){
            e.printStackTrace();
            // On failure the caller still gets the flows created before the exception, but the
            // cache is reset to null so the next call starts over.
            List<CaptureFlowService> partial = cachedFlows;
            cachedFlows = null;
            return partial;
        }
        return cachedFlows;
    }

    /**
     * 查找满足某资产类型的所有Flow
     */
    public static List<CaptureFlowService> initFlows(CreativeConfig config, Map params, WDMediaAssetType assetType ) {
        // As in getFlows, a non-empty cache wins, so config, params and assetType are ignored
        // until clearFlows empties it.
        if(cachedFlows != null && !cachedFlows.isEmpty()){
            return cachedFlows;
        }
        if(paramMap==null){
            paramMap = new HashMap();
        }
        // Replaces rather than merges: afterwards paramMap holds only the caller's entries, or
        // nothing when params is null, and later getFlows rebuilds use it.
        paramMap.clear();
        if(params!=null){
            paramMap.putAll(params);
        }
        List<CaptureFlow> flowProviders = getCaptureFlows(assetType);
        List<CaptureFlowService> created = new ArrayList<>();
        for (CaptureFlow service : flowProviders) {
            if(service.getCaptureType()==WDCaptureAssetType.PicSegment){
                continue;
            }
            // createFlow receives the caller's params rather than paramMap, and exceptions
            // propagate without caching the flows made so far.
            created.add(service.createFlow(config,params));
        }
        cachedFlows = created;
        return cachedFlows;
    }


    /**
     * 查找自由拼图Flow
     */
    public static CaptureFlowService findPicSegmentFlow() {
        Set<Service2> services = getRegisteredFlows();
        for (Service2 service : services) {
            if (service instanceof CaptureFlow) {
                CaptureFlow flow = (CaptureFlow) service;
                if (flow.getCaptureType() == WDCaptureAssetType.PicSegment) {
                    // Returns a new service from the first PicSegment CaptureFlow in set iteration
                    // order, built with no request or params. Nothing is cached, so each call
                    // creates another one, and null means none is registered.
                    return (CaptureFlowService) flow.createFlow(null, null);
                }
            }
        }
        return null;
    }

    /**
     * 查找Playground场景Flow
     */
    public static CaptureFlowService findPlaygroundFlow() {
        Set<Service2> services = getRegisteredFlows();
        for (Service2 service : services) {
            if (service instanceof CaptureFlow) {
                CaptureFlow flow = (CaptureFlow) service;
                if (flow.getCaptureType() == WDCaptureAssetType.Playground) {
                    // Same search as findPicSegmentFlow but for Playground, which getCaptureFlows
                    // never selects.
                    return (CaptureFlowService) flow.createFlow(null,null);
                }
            }
        }
        return null;
    }

    /**
     * 查找满足某素材类型的Flow
     */
    public static MediaFlow findMediaFlow(AssetInterface asset) {
        Set<Service2> services = getRegisteredFlows();
        for (Service2 service : services) {
            if (service instanceof MediaFlow) {
                MediaFlow flow = (MediaFlow) service;
                // asset.getAssetType() runs only once a MediaFlow is found, so a null asset throws
                // NullPointerException only if some MediaFlow is registered. The first match in
                // set order is returned as is, not a new instance.
                if (flow.getAssetType() == asset.getAssetType()) {
                    return flow;
                }
            }
        }
        return null;
    }

    /**
     * 查找满足图片模板类型的Flow
     */
    public static MediaFlow findPicTemplateFlow() {
        Set<Service2> services = getRegisteredFlows();
        for (Service2 service : services) {
            if (service instanceof MediaFlow) {
                MediaFlow flow = (MediaFlow) service;
                if (flow.getAssetType() == WDMediaAssetType.PIC_TEMPLATE) {
                    return flow;
                }
            }
        }
        return null;
    }

    /**
     * 查找满足1影片类型的Flow
     */
    public static MediaFlow findOneFilmFlow() {
        Set<Service2> services = getRegisteredFlows();
        for (Service2 service : services) {
            if (service instanceof MediaFlow) {
                MediaFlow flow = (MediaFlow) service;
                if (flow.getAssetType() == WDMediaAssetType.ONE_FILM) {
                    return flow;
                }
            }
        }
        return null;
    }


    /**
     * 查找满足某素材类型的Export Flow
     */
    public static ExportFlow findExportFlow(AssetInterface asset) {
        Set<Service2> services = getRegisteredFlows();
        for (Service2 service : services) {
            if (service instanceof ExportFlow) {
                ExportFlow flow = (ExportFlow) service;
                if (flow.getAssetType() == asset.getAssetType()) {
                    return flow;
                }
            }
        }
        return null;
    }


    public static ProcessFlow findProcessFlow(AssetInterface asset) {
        Set<Service2> services = getRegisteredFlows();
        for (Service2 service : services) {
            if (service instanceof ProcessFlow) {
                ProcessFlow flow = (ProcessFlow) service;
                if (flow.getAssetType() == asset.getAssetType()) {
                    return flow;
                }
            }
        }
        return null;
    }


    public static Set<Service2> getRegisteredFlows() {
        return ServiceManager.getInstance().getServices();
    }


    public static void clearFlows(){
        if(cachedFlows!=null){
            // Empties the list instead of dropping it, so lists already handed out by getFlows or
            // initFlows, being this same object, become empty too. The empty cache makes the next
            // call rebuild.
            cachedFlows.clear();
        }
        if(paramMap!=null){
            paramMap.clear();
        }
    }
}
