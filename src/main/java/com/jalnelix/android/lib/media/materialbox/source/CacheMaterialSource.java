/*
 * Puts a cache in front of a remote MaterialSource, backed by a Cache2. List, type and
 * single-material requests are answered from the cache when an entry exists and forceRefresh is
 * off; otherwise they go to the remote source and the result may be stored. Some cache hits post a
 * message to a private HandlerThread. Its callback fetches the list again, records effect ids
 * whose asset URL changed in a set saved under KEY_ASSET_CHANGED, and rewrites the cache.
 * refreshCachedChanges later uses that set to delete stale files and to attach local paths to the
 * other materials. Downloads for the same effect id are merged so that one remote download serves
 * every waiting request, and release() stops the worker thread.
 */
package com.jalnelix.android.lib.media.materialbox.source;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.client.core.ApplicationCompat;
import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.base.CloudConfig2;
import com.jalnelix.android.lib.media.base.util.DebugUtils;
import com.jalnelix.android.lib.media.materialbox.FontManager;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxSwitch;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.BaseBusiness;
import com.jalnelix.android.lib.media.materialbox.model.BizType;
import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial;
import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.Material;
import com.jalnelix.android.lib.media.materialbox.model.MaterialList;
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.NewMaterial;
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.PicTmpImageInfo;
import com.jalnelix.android.lib.media.materialbox.model.PictureTemplateMaterial;
import melrelor.archive.Cache2;
import melrelor.util4.TemplateUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

/**
 * 缓存代理类(带有缓存机制)
 */
public class CacheMaterialSource implements MaterialSource {
    private static final String TAG = "CacheMaterialSource";
    /**
     * Receives every cache miss, forced refresh, background refresh and download, and is released
     * first in release().
     */
    private MaterialSource remoteSource = null;
    // File 缓存
    private Cache2 materialCache = null;
    /**
     * Builds four key families from a request: fullKey for material lists, materialKey for biz
     * type lists, typeKey for the used-material list and shortKey for single materials.
     */
    private CacheKeyGenerator keyBuilder = null;

    /**
     * Effect ids whose asset URL differs between the cached list and a fresh list.
     * checkAssetChanges fills it and refreshMaterialCache drains it. It is reloaded from the cache
     * under KEY_ASSET_CHANGED on each refreshCachedChanges call. It is changed only inside the
     * synchronized methods checkAssetChanges and refreshCachedChanges or their helpers, so the
     * worker thread and callers share it under the instance lock.
     */
    private HashSet<Long> changedAssetKeys = new HashSet<>();

    // 线程异步加载
    private Handler workHandler = null;
    /**
     * Owned by this instance from the constructor until release() quits it.
     */
    private HandlerThread workThread = null;
    /**
     * Coalesced download results, download failures and background refresh callbacks are posted
     * here, so those listeners run on the main looper.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    // 未使用
    private static final int MSG_UNUSED = 1;
    // 更新素材
    private static final int MSG_UPDATE_MATERIAL = 17;
    // 更新分类
    private static final int MSG_UPDATE_BIZ_TYPE = 34;

    // 缓存的接口机制
    private ConcurrentHashMap<String, List<MaterialRequest>> pendingCallbacks;

    /*
     * @param remoteSource 最终的请求发起方
     * @param cache 缓存
     */
    public CacheMaterialSource(MaterialSource remoteSource, Cache2 cache) {
        // Every cache miss, refresh and download is sent on to this source.
        this.remoteSource = remoteSource;
        keyBuilder = new MaterialCacheKeyGenerator();
        materialCache = cache;

        // Maps an effect id to the requests waiting on its single in-flight download. It is a
        // ConcurrentHashMap because download callbacks can arrive on a thread other than the
        // caller's.
        pendingCallbacks = new ConcurrentHashMap<>();
        // Each instance creates and starts its own worker thread, and it keeps running until
        // release() is called.
        workThread = ShadowHandlerThread.newHandlerThread("CacheMaterialSource",
                "\u200bcom.jalnelix.android.lib.media.materialbox.source.CacheMaterialSource");
        ShadowThread.setThreadName(workThread, "\u200bcom.jalnelix.android.lib.media.materialbox.source.CacheMaterialSource").start();
        // Field initializers run before the constructor body, so workCallback is already set when
        // this handler is bound to the worker looper.
        workHandler = new Handler(workThread.getLooper(), workCallback);
    }

    /**
     * Cache entry that holds the access-time string last returned by the remote source, which
     * getNewestMaterial sends back on the next call.
     */
    public static final String KEY_LAST_ACCESS_TIME = "lastAccessTime";
    /**
     * Cache entry under which changedAssetKeys is saved, so the changed ids can be reloaded by
     * refreshCachedChanges.
     */
    public static final String KEY_ASSET_CHANGED = "key_asset_changed";

    /**
     * Runs on the worker thread before a fresh list replaces the cached one under the same
     * fullKey. Top-level Material entries are matched by effect id against top-level Material
     * entries of the fresh list, and BaseBusiness entries are handed to checkBusinessAssetChanges.
     * For example, if the cached list has effect 42 with URL A and the fresh list has 42 with URL
     * B, then 42 is recorded and true is returned. A missing, non-list or empty cache entry
     * returns false and records nothing.
     */
    private synchronized boolean checkAssetChanges(MaterialList dataEntity, MaterialRequest request) {
        String cacheKey = keyBuilder.fullKey(request);
        Object origin = materialCache.get(cacheKey);

        // Taking the size before the comparison means the set is saved again only when this call
        // added at least one new id.
        int size = changedAssetKeys.size();
        boolean updateSuccess = false;

        if (origin instanceof MaterialList) {
            MaterialList cacheList = (MaterialList) origin;
            // An empty cached list has nothing to compare against, so the method returns here and
            // the set is not saved.
            if (cacheList.data == null || cacheList.data.size() == 0) {
                return false;
            }
            for (Object rawObject : cacheList.data) {
                if (rawObject instanceof Material) {
                    Material material = (Material) rawObject;
                    for (Object newObject : dataEntity.data) {
                        if (newObject instanceof Material) {
                            Material newMaterial = (Material) newObject;
                            // Every cached material is compared with every fresh material, so the
                            // cost grows with the product of the two list lengths.
                            if (newMaterial.getEffectId() == material.getEffectId()) {
                                // TextUtils.equals treats two null URLs as equal, so a material
                                // only counts as changed when exactly one URL is null or the two
                                // texts differ.
                                if (!TextUtils.equals(material.getAssetUrl(), newMaterial.getAssetUrl())) {
                                    android.util.Log.i(TAG, "asset url changed material: " + material);
                                    // The HashSet ignores repeats, so an id that was already
                                    // recorded does not change the size checked below.
                                    changedAssetKeys.add(newMaterial.getEffectId());
                                    updateSuccess = true;
                                }
                            }
                        }
                    }
                } else if (rawObject instanceof BaseBusiness) {
                    // Every business is checked, so changed ids from all groups are recorded.
                    if (!checkBusinessAssetChanges((BaseBusiness) rawObject, dataEntity)) {
                        // A business with no changed URL does not reset updateSuccess, so one
                        // changed group is enough to return true.
                        continue;
                    }
                    updateSuccess = true;
                }
            }
        }
        android.util.Log.i(TAG, "checkoutUpdate update: " + updateSuccess);
        // For example, if the set held two ids and this call added id 7, then 3 is not 2 and the
        // set is stored. When the set is unchanged or empty, it is not written back.
        if (size != changedAssetKeys.size() && changedAssetKeys.size() > 0) {
            materialCache.put(KEY_ASSET_CHANGED, changedAssetKeys);
        }
        return updateSuccess;
    }

    /**
     * 判断素材集合里资源是否有更新
     *
     * @return true 有更新
     */
    private boolean checkBusinessAssetChanges(BaseBusiness cache, MaterialList dataEntity) {
        // For each material of the cached group, this looks for fresh groups with the same
        // bizTypeId, then compares URLs of materials that have the same effect id. A group whose
        // biz type is null on either side is never compared, and a null or empty cached content
        // list returns false.
        boolean updateAsset = false;
        List materials = cache.getMaterialContentList();

        if (materials != null && materials.size() > 0) {
            for (Material material : (List<Material>) materials) {
                for (Object rawNewObject : dataEntity.data) {
                    if (!(rawNewObject instanceof BaseBusiness)) {
                        continue;
                    }
                    BaseBusiness newBusiness = (BaseBusiness) rawNewObject;

                    // Matching on bizTypeId keeps a material that was moved between groups from
                    // being compared with a group of another type.
                    if (cache.getBizType() != null && newBusiness.getBizType() != null &&
                            TextUtils.equals(cache.getBizType().getBizTypeId(), newBusiness.getBizType().getBizTypeId())) {
                        // Fresh groups without a content list are skipped, and the scan goes on
                        // with the next fresh group.
                        if (newBusiness.getMaterialContentList() == null) {
                            continue;
                        }
                        for (Material newMaterial : (List<Material>) newBusiness.getMaterialContentList()) {
                            if (newMaterial.getEffectId() == material.getEffectId()) {
                                if (!TextUtils.equals(material.getAssetUrl(), newMaterial.getAssetUrl())) {
                                    android.util.Log.i(TAG, "asset url changed material filter: " + material);
                                    changedAssetKeys.add(newMaterial.getEffectId());
                                    updateAsset = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return updateAsset;
    }

    /**
     * Runs on the worker thread. A message without a MaterialRequest as obj is ignored. Because
     * false is returned, the Handler also calls its own handleMessage, which does nothing on a
     * plain Handler.
     */
    private Handler.Callback workCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            if (!(msg.obj instanceof MaterialRequest)) {
                return false;
            }
            final MaterialRequest request = (MaterialRequest) msg.obj;
            switch (what) {
                case MSG_UPDATE_MATERIAL: {
                    // The key is computed before the fetch from the same request that produced the
                    // cache hit, so the fresh list overwrites exactly that entry.
                    String cacheKey = keyBuilder.fullKey(request);
                    // 从远程加载最新数据
                    MaterialResult newResult = remoteSource.getMaterialList(request);
                    MaterialList newList = (MaterialList) newResult.data;

                    // 获取到正常的数据，放入缓存
                    if (newList == null || newList.data == null || newList.data.size() <= 0) {
                        break;
                    }
                    android.util.Log.i(TAG, " update cached MSG_UPDATE_MATERIAL success!!! key: " + cacheKey);
                    // 判断资源URL是否更新
                    boolean needCallback = checkAssetChanges(newList, request);
                    // addOrigin is called before storing, as on the cache-miss path, so every
                    // stored list has gone through it.
                    newList.addOrigin();
                    // 和旧的数据对比，个数不同时直接更新缓存并回调
                    Object oldCacheObject = materialCache.get(cacheKey);
                    if (oldCacheObject != null && oldCacheObject instanceof MaterialList) {
                        // When the number of entries differs, the cache is replaced and the
                        // callback is sent at once, without refreshCachedChanges. For example, 10
                        // cached entries against 12 fresh ones take this branch.
                        if (((MaterialList) oldCacheObject).data != null && newList.data.size() != ((MaterialList) oldCacheObject).data.size()) {
                            materialCache.put(cacheKey, newList);
                            postResult(request, newList);
                            break;
                        }
                    }
                    // With the same count, the new list is stored in any case. The caller is
                    // called back only when some asset URL changed, and stale files are cleared
                    // and local paths attached first. If nothing changed, no second callback
                    // arrives.
                    materialCache.put(cacheKey, newList);
                    if (needCallback) {
                        refreshCachedChanges(request, newList);
                        postResult(request, newList);
                    }
                    break;
                }
                case MSG_UPDATE_BIZ_TYPE: {
                    // Uses materialKey, the same key that getBizTypeList reads, so a refresh
                    // replaces the entry that was just served.
                    String cacheKey = keyBuilder.materialKey(request);
                    // 从远程加载最新数据
                    MaterialResult newResult = remoteSource.getBizTypeList(request);
                    // A null result is treated like an empty one, and the cached types stay
                    // unchanged.
                    List newList = newResult == null ? null : (List) newResult.data;

                    // 获取到正常的数据，放入缓存
                    if (newList == null || newList.size() <= 0) {
                        break;
                    }
                    android.util.Log.i(TAG, " update cached MSG_UPDATE_BIZ_TYPE success!!!");
                    // The refreshed types are stored without any callback, so they reach the UI
                    // only on the next getBizTypeList call.
                    materialCache.put(cacheKey, newList);
                    break;
                }
                default:
                    break;

            }
            return false;
        }

        // The used-material group is added to the list before posting. The list the main thread
        // receives is therefore already changed, and the same object was put into the cache just
        // before.
        private void postResult(final MaterialRequest fRequest, final MaterialList list) {
            if (fRequest != null) {
                addUsedMaterials(fRequest, list);
            }
            mainHandler.post(() -> invokeSuccess(fRequest, list));
        }

        // Does nothing when there is no request or no callback, so a background refresh can run
        // for requests that have no listener.
        private void invokeSuccess(MaterialRequest fRequest, MaterialList list) {
            if (fRequest != null && fRequest.callback != null) {
                fRequest.callback.onSuccess(list);
            }
        }
    };

    @Override
    public synchronized MaterialResult getMaterialList(final MaterialRequest request) {
        // 常用类型请求
        if ("-1".equals(request.categoryId)) {
            // The result is null when the used list is missing or empty, or when materialType is
            // not 3, 5 or 7.
            MaterialList result = buildMaterialList(request);
            // Called even when the result is null, so the changed-id set is still reloaded from
            // the cache. The method then returns early.
            refreshCachedChanges(request, result);
            MaterialResult<MaterialList> realResult = new MaterialResult<>();
            if (result != null) {
                realResult.success = true;
                realResult.fromNetwork = false;
                realResult.data = result;
            } else {
                realResult.success = false;
                realResult.message = "没有常用素材";
                // Code -100 tells the caller that there is no used-material list, as opposed to a
                // remote failure.
                realResult.code = -100;
            }
            return realResult;
        }
        String cacheKey = keyBuilder.fullKey(request);
        android.util.Log.i(TAG, " request material list key: " + cacheKey);
        Object cacheEntity = materialCache.get(cacheKey);
        MaterialResult result;
        // forceRefresh skips an existing entry. The remote result then replaces the entry only if
        // the fromNetwork and updateMode conditions below hold.
        if (cacheEntity != null && !request.forceRefresh) {
            result = new MaterialResult();
            result.success = true;
            if (cacheEntity instanceof MaterialList) {
                result.data = (MaterialList) cacheEntity;
            }
            refreshCachedChanges(request, (MaterialList) result.data);
            // 有客户端后台智能更新的情况下，校验素材的更新
            if (request.updateMode == 1) {
                // 发送消息，后台检查素材更新
                Message message = workHandler.obtainMessage(MSG_UPDATE_MATERIAL);
                // The message carries this same request object, so the worker reuses its keys and
                // callback.
                message.obj = request;
                workHandler.sendMessage(message);
            }
            android.util.Log.i(TAG, " from cache: " + result.data);
        } else {
            android.util.Log.i(TAG, "use cached object: " + cacheEntity);
            // 缓存未命中，从远程加载
            result = remoteSource.getMaterialList(request);
            if (result != null && result.data != null) {
                // Results that are not marked fromNetwork, or that were requested with another
                // updateMode, are returned without being stored.
                if (result.fromNetwork && request.updateMode == 1) {
                    ((MaterialList) result.data).addOrigin();
                    materialCache.put(cacheKey, result.data);
                }
                refreshCachedChanges(request, (MaterialList) result.data);
            }
        }
        if (result.success) {
            android.util.Log.i(TAG, "requestMaterialList key: " + cacheKey + " value: " + result.data);
        }
        return result;
    }

    @Override
    public MaterialResult getMaterialListByType(final MaterialRequest request) {
        // 常用类型请求
        if ("-1".equals(request.categoryId)) {
            MaterialList result = buildMaterialList(request);
            refreshCachedChanges(request, result);
            MaterialResult<MaterialList> realResult = new MaterialResult<>();
            if (result != null) {
                realResult.success = true;
                realResult.fromNetwork = false;
                realResult.data = result;
            } else {
                realResult.success = false;
                realResult.message = "没有常用素材";
                realResult.code = -100;
            }
            return realResult;
        }
        // Reached for every category except "-1". The key depends only on the request fields, not
        // on which method was called.
        String cacheKey = keyBuilder.fullKey(request);
        android.util.Log.i(TAG, " request material list key: " + cacheKey);
        Object cacheEntity = materialCache.get(cacheKey);
        MaterialResult result;
        if (cacheEntity != null && !request.forceRefresh) {
            result = new MaterialResult();
            result.success = true;
            if (cacheEntity instanceof MaterialList) {
                result.data = (MaterialList) cacheEntity;
            }
            refreshCachedChanges(request, (MaterialList) result.data);
            // 有客户端后台智能更新的情况下，校验素材的更新
            if (request.updateMode == 1) {
                // 发送消息，后台检查素材更新
                Message message = workHandler.obtainMessage(MSG_UPDATE_MATERIAL);
                message.obj = request;
                workHandler.sendMessage(message);
            }
            android.util.Log.i(TAG, " from cache: " + result.data);
        } else {
            android.util.Log.i(TAG, "use cached object: " + cacheEntity);
            // 缓存未命中，从远程加载
            result = remoteSource.getMaterialListByType(request);
            if (result != null && result.data != null) {
                if (result.fromNetwork && request.updateMode == 1) {
                    ((MaterialList) result.data).addOrigin();
                    materialCache.put(cacheKey, result.data);
                }
                refreshCachedChanges(request, (MaterialList) result.data);
            }
        }
        if (result.success) {
            android.util.Log.i(TAG, "requestMaterialList key: " + cacheKey + " value: " + result.data);
        }
        return result;
    }

    @Override
    public MaterialResult getAllMaterialList(final MaterialRequest request) {
        String cacheKey = keyBuilder.fullKey(request);
        android.util.Log.i(TAG, " request material list key: " + cacheKey);
        Object cacheEntity = materialCache.get(cacheKey);
        MaterialResult result;
        if (cacheEntity != null && !request.forceRefresh) {
            result = new MaterialResult();
            result.success = true;
            if (cacheEntity instanceof MaterialList) {
                result.data = (MaterialList) cacheEntity;
                // The insertion acts on the list object just read from the cache.
                addUsedMaterials(request, (MaterialList) result.data);
            }
            refreshCachedChanges(request, (MaterialList) result.data);
            // 有客户端后台智能更新的情况下，校验素材的更新
            if (request.updateMode == 1) {
                // 发送消息，后台检查素材更新
                Message message = workHandler.obtainMessage(MSG_UPDATE_MATERIAL);
                message.obj = request;
                workHandler.sendMessage(message);
            }
            android.util.Log.i(TAG, " from cache: " + result.data);
        } else {
            android.util.Log.i(TAG, "use cached object: " + cacheEntity);
            // 缓存未命中，从远程加载
            result = remoteSource.getAllMaterialList(request);
            if (result != null && result.data != null) {
                if (result.fromNetwork && request.updateMode == 1) {
                    ((MaterialList) result.data).addOrigin();
                    materialCache.put(cacheKey, result.data);
                    // The group is inserted after the put, so what is stored depends on whether
                    // Cache2 keeps the object itself or a copy.
                    addUsedMaterials(request, (MaterialList) result.data);
                }
                refreshCachedChanges(request, (MaterialList) result.data);
            }
        }
        if (result.success) {
            android.util.Log.i(TAG, "requestMaterialList key: " + cacheKey + " value: " + result.data);
        }
        return result;
    }

    private void addUsedBizType(MaterialRequest request, MaterialResult result) {
        // A true value of the cloud switch "closeFrequentEffect" turns off all used-entry
        // insertion, for types and for materials alike.
        boolean isDisableAddUsed = CloudConfig2.getBoolean("closeFrequentEffect", false);
        // For example, the types [A, B, C] with a non-empty used list become [A, used, B, C]. A
        // list with a single type, or one whose first entry is not a BizType, is left unchanged.
        if (request.addUsed && !isDisableAddUsed) {
            String cacheKey = keyBuilder.typeKey(request);
            Object cacheEntity = materialCache.get(cacheKey);
            if (cacheEntity instanceof LinkedList && ((LinkedList) cacheEntity).size() > 0) {
                if (result.data instanceof List && ((List) result.data).size() > 1) {
                    if (((List) result.data).get(0) instanceof BizType) {
                        BizType usedBizType = BizType.newUsedInstance();
                        ((List) result.data).add(1, usedBizType);
                    }
                }
            }
        }
    }

    //==============常用素材相关处理===============BEGIN=================================//
    private void addUsedMaterials(MaterialRequest request, MaterialList result) {
        // If a used list exists under typeKey, materials found through findUsedMaterials are
        // merged onto its end and a group holding that list is inserted at index 1. If no such
        // list is cached, insertUsedBusiness builds the group from the found materials alone. An
        // empty cached used list changes nothing.
        boolean isDisableAddUsed = CloudConfig2.getBoolean("closeFrequentEffect", false);
        if (!request.addUsed || isDisableAddUsed) {
            return;
        }
        // Collected before the cache lookup below, so it is also available to the
        // insertUsedBusiness branch.
        List<Material> launched = findUsedMaterials(result, request);

        String keyType = keyBuilder.typeKey(request);
        Object cache = materialCache.get(keyType);

        if (cache instanceof LinkedList) {
            LinkedList linkedList = (LinkedList) cache;
            if (linkedList.size() > 0) {
                Object object = linkedList.get(0);
                // 常用素材缓存的元素必须是Material
                if (!(object instanceof Material)) {
                    // Debug builds throw so that a wrong entry type under the used key is noticed
                    // at once. Release builds just skip the insertion.
                    if (ApplicationCompat.isDebuggable()) {
                        throw new RuntimeException("常用素材缓存类型异常==>" + object.getClass().getName());
                    }
                    return;
                }
                if (launched != null) {
                    for (Material launchImi : launched) {
                        // Membership is checked by effect id, so a material found again is not
                        // added twice.
                        if (containsEffect(linkedList, launchImi)) {
                            continue;
                        }
                        // Appends to the list object returned by the cache, which the new group
                        // then shares.
                        linkedList.add(launchImi);
                    }
                }

                // The group goes in at index 1, after the first group, so at least two entries are
                // needed. Smaller lists keep the merge above but get no group.
                if (result.data == null || result.data.size() <= 1) {
                    return;
                }
                Object context = result.data.get(0);
                if (!(context instanceof BaseBusiness)) {
                    return;
                }
                try {
                    // The group is created as the same runtime class as the first entry, which
                    // requires a public no-argument constructor. Reflection or cast failures are
                    // printed and leave the result as it was.
                    Class<? extends BaseBusiness> conClazz = (Class<? extends BaseBusiness>) context.getClass();
                    BaseBusiness baseClass = conClazz.newInstance();
                    // 实例
                    baseClass.setMaterialContentList(linkedList);
                    BizType usedBizType = BizType.newUsedInstance();
                    baseClass.setBizType(usedBizType);
                    result.data.add(1, baseClass);
                } catch (IllegalAccessException | InstantiationException e) {
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        } else {
            insertUsedBusiness(result, launched);
        }
    }

    private List<Material> findUsedMaterials(MaterialList fresh, MaterialRequest request) {
        // Reads the entry "material_type_" plus materialType, not typeKey, and treats each element
        // as an effect id string.
        String typeKey = materialTypeKey(request.materialType);
        Object cacheObj = materialCache.get(typeKey);
        // Stays null when there is no LinkedList under that key, and callers then insert nothing.
        List<Material> result = null;
        try {
            if (cacheObj instanceof LinkedList) {
                LinkedList ids = (LinkedList) cacheObj;
                int length = ids.size();
                result = new LinkedList<>();
                // The outer loop follows the id order. For example, ids ["12", "7"] give [12, 7]
                // whatever order the groups have.
                for (int i = 0; i < length; i++) {
                    String effectId = (String) ids.get(i);
                    if (fresh.data != null) {
                        for (Object object : fresh.data) {
                            if ((object instanceof BaseBusiness)) {
                                List<Material> list = (List<Material>) ((BaseBusiness) object).getMaterialContentList();
                                for (Material imi : list) {
                                    // Effect ids are compared as text, because the stored ids are
                                    // strings.
                                    if (TextUtils.equals(String.valueOf(imi.getEffectId()), effectId)) {
                                        if (!containsEffect(result, imi)) {
                                            result.add(imi);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as an element that is not a String, is printed, and whatever was
            // collected up to that point is returned.
            e.printStackTrace();
        }
        return result;
    }

    private void insertUsedBusiness(MaterialList result, List<Material> launched) {
        // Only a non-empty set of found materials and a result with at least two entries, the
        // first being a business group, lead to an insertion at index 1.
        if (launched != null && launched.size() > 0) {
            if (result.data != null && result.data.size() > 1) {
                Object context = result.data.get(0);
                if (!(context instanceof BaseBusiness)) {
                    return;
                }
                try {
                    Class<? extends BaseBusiness> conClazz = (Class<? extends BaseBusiness>) context.getClass();
                    // Uses the same reflective creation as addUsedMaterials. Failures are printed
                    // and no group is added.
                    BaseBusiness baseClass = conClazz.newInstance();
                    // 实例
                    baseClass.setMaterialContentList(launched);
                    BizType usedBizType = BizType.newUsedInstance();
                    baseClass.setBizType(usedBizType);
                    result.data.add(1, baseClass);
                } catch (IllegalAccessException | InstantiationException e) {
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    //==============常用素材相关处理===============END=================================//

    // 清除资源已变化的素材缓存文件，并为已缓存的素材设置本地路径和配置
    private synchronized void refreshCachedChanges(MaterialRequest request, MaterialList result) {
        // Returns before anything else when local data is on or materialType is "3". In that case
        // the changed-id set is not even reloaded. Otherwise each top-level Material, and each
        // material inside a group, is either cleared or given its local path.
        if (MaterialBoxSwitch.isLocalDataEnabled() || "3".equals(request.materialType)) {
            android.util.Log.i(TAG, " use local data, do not check cache");
            return;
        }
        Object cacheChanged = materialCache.get(KEY_ASSET_CHANGED);
        if (cacheChanged != null && cacheChanged instanceof HashSet) {
            if (DebugUtils.isDebug()) {
                android.util.Log.i(TAG, " cached changed assets: " + cacheChanged);
            }
            HashSet changedHashSet = (HashSet) cacheChanged;
            // The in-memory set is replaced by the saved one, so ids that were saved under
            // KEY_ASSET_CHANGED and consumed since are taken from the cache entry.
            changedAssetKeys.clear();
            changedAssetKeys.addAll(changedHashSet);
        }
        // A null list or null data only reloads the set. This is the path the "-1" requests take
        // when no used list exists.
        if (result == null) {
            return;
        }
        if (result.data == null) {
            return;
        }
        for (Object object : result.data) {
            if (object instanceof Material) {
                refreshMaterialCache((Material) object);
            } else if (object instanceof BaseBusiness) {
                List list = ((BaseBusiness) object).getMaterialContentList();
                // Groups with no materials are skipped rather than ending the loop.
                if (list == null || list.size() <= 0) {
                    continue;
                }
                for (Material material : (List<Material>) list) {
                    refreshMaterialCache(material);
                }
            }
        }
    }

    private void refreshMaterialCache(Material material) {
        // A changed id has its cached files removed and is taken off the set, and the set is saved
        // again at once, so each change causes one deletion. An unchanged id is looked up as the
        // subdirectory named after the effect id inside its cached directory. That path is set as
        // the download path only when the subdirectory has at least one file, and Content.json is
        // then loaded.
        String effectId = String.valueOf(material.getEffectId());
        if (changedAssetKeys.contains(material.getEffectId())) {
            if (DebugUtils.isDebug()) {
                android.util.Log.i(TAG, " clear cached file material: " + material);
            }
            materialCache.removeCache(effectId);
            changedAssetKeys.remove(material.getEffectId());
            // The set is saved right after each removal, so a later reload does not delete the
            // files again.
            materialCache.put(KEY_ASSET_CHANGED, changedAssetKeys);
        } else {
            File cacheFile = materialCache.getCachedFile(effectId);
            if (cacheFile == null || !cacheFile.exists()) {
                return;
            }
            // For example, for effect 42 the content is expected at the cached directory of "42"
            // joined with "42".
            File effectDir = new File(cacheFile.getAbsolutePath(), String.valueOf(material.getEffectId()));
            if (effectDir.exists() && effectDir.listFiles() != null &&
                    effectDir.listFiles().length > 0) {
                material.setDownloadPath(effectDir.getAbsolutePath());

                // 设置Content.json内容
                loadMaterialContent(effectDir, material);
            }
        }
    }

    @Override
    public MaterialResult getBizTypeList(MaterialRequest request) {
        // A hit returns the cached types with the used type inserted and always queues a
        // background refresh, whatever updateMode is. A miss stores any non-null remote data
        // before the used type is inserted. The cached entry must be a List, or the cast throws
        // ClassCastException.
        String cacheKey = keyBuilder.materialKey(request);
        Object cache = materialCache.get(cacheKey);
        MaterialResult result;
        if (cache != null && !request.forceRefresh) {
            result = new MaterialResult();
            result.success = true;
            result.data = (List) cache;
            // 加入常用分类
            addUsedBizType(request, result);

            // 发送消息，后台更新分类列表
            Message message = workHandler.obtainMessage(MSG_UPDATE_BIZ_TYPE);
            message.obj = request;
            // Unlike material lists, the type list is refreshed on every cache hit, and the
            // refresh sends no callback.
            workHandler.sendMessage(message);
            android.util.Log.i(TAG, " type list from cache: " + result.data);
        } else {
            // 缓存未命中，从远程加载
            result = remoteSource.getBizTypeList(request);
            if (result != null && result.data != null) {
                // Stored on any non-null data, without the fromNetwork and updateMode checks used
                // for material lists.
                materialCache.put(cacheKey, result.data);
                addUsedBizType(request, result);
            }
        }
        if (result != null && result.success) {
            android.util.Log.i(TAG, " current requestBusinessTypeList: " + result.data);
        }
        return result;
    }

    @Override
    public MaterialResult downloadMaterialSource(MaterialRequest request) {
        // There are four outcomes. An existing local path that does not start with "http" is
        // reported as success with no callback. A missing cache directory starts a merged
        // download. A cached directory holding a matching subdirectory is reported as success,
        // with a synchronous callback. Any other cached directory is cleared before a merged
        // download.
        final String materialId = request.effectId;
        String materialPath = request.resourceUrl;
        MaterialResult netResult = new MaterialResult();
        // The prefix check covers both http and https URLs.
        if (materialPath != null && !materialPath.startsWith("http")) {
            File localFile = new File(materialPath);
            if (localFile.exists()) {
                netResult.success = true;
                return netResult;
            }
        }
        File resultFile = materialCache.getCachedFile(materialId);
        android.util.Log.i(TAG, " cached file: " + resultFile + " url: " + materialPath);
        if (resultFile == null) {
            resultFile = materialCache.buildCacheDir(materialId);
            request.saveDir = resultFile.getAbsolutePath();
            // For downloads, the returned result has no success set. The real outcome arrives
            // later through request.callback on the main thread.
            downloadMaterialRes(request);
            return netResult;
        } else {
            File targetFile = null;
            boolean notFound = true;
            if (resultFile.isDirectory()) {
                File[] files = resultFile.listFiles();
                for (File file : files) {
                    String fileName = file.getName();
                    // The first child directory whose name contains the effect id is taken as the
                    // unpacked content.
                    if (!fileName.contains(materialId) || !file.isDirectory()) {
                        continue;
                    }
                    notFound = false;
                    targetFile = file;
                    break;
                }
            }
            if (notFound) {
                // The save directory is rebuilt before stale files are removed, so the download
                // writes to the directory that Cache2 reports for this id.
                File cacheDir = materialCache.buildCacheDir(materialId);
                request.saveDir = cacheDir == null ? null : cacheDir.getAbsolutePath();
                // An empty directory is deleted. Otherwise only loose top-level files are deleted,
                // and subdirectories are kept.
                if (resultFile.isDirectory() && resultFile.listFiles().length == 0) {
                    resultFile.delete();
                } else if (resultFile.isDirectory()) {
                    File[] files = resultFile.listFiles();
                    for (File file : files) {
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }
                downloadMaterialRes(request);
                return netResult;
            } else {
                netResult = new MaterialResult();
                netResult.success = true;
            }
            if (netResult.success) {
                if (request.material != null) {
                    if (targetFile != null) {
                        // The download path is set before loading, because loadMaterialContent
                        // uses it for picture templates.
                        request.material.setDownloadPath(targetFile.getAbsolutePath());
                    }
                }
                loadMaterialContent(targetFile, request.material);
                if (request.callback != null) {
                    // Here the callback runs on the calling thread, unlike download results, which
                    // are posted to the main thread.
                    request.callback.onSuccess(targetFile);
                }
            }
            return netResult;
        }
    }

    @Override
    public void cancelDownload(MaterialRequest request) {
        // Only forwards to the remote source when both the source and the request are non-null.
        if (remoteSource != null && request != null) {
            remoteSource.cancelDownload(request);
        }
    }

    @Override
    public void addUsedMaterial(String materialType, String materialId, Material material) {
        if (material == null) {
            return;
        }
        MaterialRequest request = new MaterialRequest.MaterialRequestBuilder().usedQuery(true).materialType(materialType).materialId(materialId).build();
        String typeKey = keyBuilder.typeKey(request);
        Object object = materialCache.get(typeKey);
        LinkedList linkedList = new LinkedList();
        if (object instanceof LinkedList) {
            linkedList.addAll((List) object);
        }
        // Trimming before the duplicate check keeps the list at MAX_USED_MATERIALS after the
        // addFirst below.
        if (linkedList.size() >= MAX_USED_MATERIALS) {
            linkedList.removeLast();
        }
        // Duplicate
        if (containsEffect(linkedList, material)) {
            return;
        }
        linkedList.addFirst(material);
        materialCache.put(typeKey, linkedList);
        android.util.Log.i(TAG, " addUsedMaterial cached list: " + linkedList);
    }

    /**
     * Matches by effect id, not by object, so two instances for the same effect count as the same
     * entry.
     */
    private boolean containsEffect(List<Material> list, Material material) {
        for (Material imi : list) {
            if (imi.getEffectId() == material.getEffectId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public LinkedList getMaterials(MaterialRequest request) {
        // Returns the cached LinkedList object itself, or null when it is missing or empty, so
        // callers never get an empty list.
        String typeKey = keyBuilder.typeKey(request);
        Object object = materialCache.get(typeKey);
        if (object instanceof LinkedList) {
            LinkedList linkedList = (LinkedList) object;
            if (linkedList.size() > 0) {
                return linkedList;
            }
        }
        return null;
    }

    private String materialTypeKey(String typeId) {
        // This key family is read only by findUsedMaterials here, and it is separate from
        // keyBuilder.typeKey.
        return "material_type_" + typeId;
    }

    /**
     * 调用该方法必须是已经是缓存的数据
     *
     * @return 常用素材的List
     */
    private MaterialList buildMaterialList(MaterialRequest request) {
        // The material type must be non-null whenever a used list exists, because switching on a
        // null String throws NullPointerException.
        LinkedList result = getMaterials(request);
        if (result != null && result.size() > 0) {
            String materialType = request.materialType;
            // 仅支持贴纸、气泡、音乐
            switch (materialType) {
                // Only types 3, 5 and 7 have a used-list wrapper. Other types fall through and
                // return null, which callers report with code -100.
                case "3": {
                    PasterMaterialList pasterList = new PasterMaterialList();
                    pasterList.data = result;
                    return pasterList;
                }
                case "5": {
                    BubbleMaterialList pasterList = new BubbleMaterialList();
                    pasterList.data = result;
                    return pasterList;
                }
                case "7": {
                    MusicMaterialList pasterList = new MusicMaterialList();
                    pasterList.data = result;
                    return pasterList;
                }
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Upper bound on the used-material list length kept by addUsedMaterial.
     */
    private static final int MAX_USED_MATERIALS = 10;

    private void loadMaterialContent(File effectDir, Material material) {
        // Reads Content.json from the directory line by line, joins the lines without separators,
        // because readLine strips them, and passes the text to material.updateMaterial. Any read
        // or parse failure is printed and the material keeps its previous state.
        if (effectDir != null) {
            if (effectDir.exists()) {
                File configFile = new File(effectDir.getAbsolutePath(), "Content.json");
                if (DebugUtils.isDebug()) {
                    android.util.Log.i(TAG, " update material file: " + effectDir.getAbsolutePath());
                }
                if (configFile.exists()) {
                    StringBuilder configContent = new StringBuilder();
                    BufferedReader reader = null;
                    try {
                        FileInputStream fileInputStream = new FileInputStream(configFile);
                        // No charset is given, so the platform default applies, which is UTF-8 on
                        // Android.
                        reader = new BufferedReader(new InputStreamReader(
                                fileInputStream));
                        String line = null;
                        // 读取配置内容
                        while ((line = reader.readLine()) != null) {
                            configContent.append(line);
                        }
                        // 解析素材配置内容
                        material.updateMaterial(configContent.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        // Picture templates are set up even when the directory is null or Content.json is missing.
        // Their image info is built from the image, the filter and the download path set earlier.
        if (material instanceof PictureTemplateMaterial) {
            android.util.Log.i(TAG, " current convert success");
            PictureTemplateMaterial templateMaterial = (PictureTemplateMaterial) material;
            TemplateUtils.initPictureTemplate(templateMaterial);
            if (templateMaterial.getImage() != null) {
                PicTmpImageInfo info = PicTmpImageInfo.create(
                        templateMaterial.getImage(), templateMaterial.getFilter(), templateMaterial.getDownloadPath()
                );
                templateMaterial.setImageInfo(info);
            }
        }
    }

    // ===========================单素材 START================================
    @Override
    public MaterialResult getMaterialResource(MaterialRequest request) {
        // On a hit, the cached Material under shortKey is returned. On a miss, the remote result
        // is stored whenever its data is non-null, with no updateMode check. A miss with null data
        // is returned at once. In both cases the unpacked directory, if present, sets the download
        // path and loads Content.json. result.data must be a Material, or the cast below throws.
        String shortKey = keyBuilder.shortKey(request);
        android.util.Log.i(TAG, " request material list key: " + shortKey);
        Object cacheEntity = materialCache.get(shortKey);
        MaterialResult result;
        if (cacheEntity != null && !request.forceRefresh) {
            result = new MaterialResult();
            result.success = true;
            if (cacheEntity instanceof Material) {
                result.data = (Material) cacheEntity;
            }
        } else {
            // 缓存未命中，从远程加载
            result = remoteSource.getMaterialResource(request);
            // An unsuccessful remote result with null data is returned as it is, before the cast
            // below could fail on it.
            if (result.data == null) {
                return result;
            }
            materialCache.put(shortKey, result.data);
        }
        File resultFile = materialCache.getCachedFile(String.valueOf(((Material) result.data).getEffectId()));
        if (resultFile != null && resultFile.exists()) {
            File effectDir = new File(resultFile.getAbsolutePath(), String.valueOf(((Material) result.data).getEffectId()));
            if (effectDir.exists()) {
                ((Material) result.data).setDownloadPath(effectDir.getAbsolutePath());
                // 设置Content.json内容
                loadMaterialContent(effectDir, (Material) result.data);
            }
        }
        if (result.success) {
            android.util.Log.i(TAG, "requestMaterialList key: " + shortKey + " value: " + result.data);
        }
        return result;
    }

    @Override
    public MaterialResult getMaterialDetail(MaterialRequest request) {
        // Same flow as getMaterialResource, but a miss calls remoteSource.getMaterialDetail. Both
        // methods share shortKey entries, so each can serve what the other stored.
        String shortKey = keyBuilder.shortKey(request);
        android.util.Log.i(TAG, " request material list key: " + shortKey);
        Object cacheEntity = materialCache.get(shortKey);
        MaterialResult result;
        if (cacheEntity != null && !request.forceRefresh) {
            result = new MaterialResult();
            result.success = true;
            if (cacheEntity instanceof Material) {
                result.data = (Material) cacheEntity;
            }
        } else {
            // 缓存未命中，从远程加载
            result = remoteSource.getMaterialDetail(request);
            if (result.data == null) {
                return result;
            }
            materialCache.put(shortKey, result.data);
        }
        File resultFile = materialCache.getCachedFile(String.valueOf(((Material) result.data).getEffectId()));
        if (resultFile != null && resultFile.exists()) {
            File effectDir = new File(resultFile.getAbsolutePath(), String.valueOf(((Material) result.data).getEffectId()));
            if (effectDir.exists()) {
                ((Material) result.data).setDownloadPath(effectDir.getAbsolutePath());
                // 设置Content.json内容
                loadMaterialContent(effectDir, (Material) result.data);
            }
        }
        if (result.success) {
            android.util.Log.i(TAG, "requestMaterialList key: " + shortKey + " value: " + result.data);
        }
        return result;
    }

    @Override
    public MaterialResult getNewestMaterial(MaterialRequest request) {
        // Step1: 读取上次记录时间
        if (materialCache != null) {
            // When no time was stored, the current elapsedRealtime, in milliseconds since boot, is
            // sent as text instead.
            Object object = materialCache.get(KEY_LAST_ACCESS_TIME);
            String accessTime = String.valueOf(SystemClock.elapsedRealtime());
            if (object instanceof String) {
                accessTime = (String) object;
            }
            // The request is rebuilt with only materialId, lastAccessTime, usedQuery and material,
            // so its other fields, including the callback, are not passed to the remote source.
            request = new MaterialRequest.MaterialRequestBuilder().materialId(request.materialId).lastAccessTime(accessTime).usedQuery(request.usedQuery)
                    .material(request.material)
                    .build();
        }
        MaterialResult result = remoteSource.getNewestMaterial(request);
        // Step2: 补充记录新的记录时间
        if (result != null && result.data != null
                && !TextUtils.isEmpty(((NewMaterial) result.data).currentAccessTime)) {
            // A new access time is stored only when the remote source returns a non-empty one, so
            // a failed call keeps the previous value for next time.
            materialCache.put(KEY_LAST_ACCESS_TIME, ((NewMaterial) result.data).currentAccessTime);
        }

        return result;
    }

    @Override
    public MaterialResult createLocalMaterial(MaterialRequest request) {
        // Forwards without caching.
        return remoteSource.createLocalMaterial(request);
    }

    // ===========================单素材 END================================

    private FontManager fontLoader;

    private void downloadMaterialRes(final MaterialRequest request) {
        // Merges downloads by effect id. The first request creates the waiting list and wraps its
        // callback. Later requests with the same id are only appended and rely on the first one to
        // finish. On success, the wrapper sets the path, loads Content.json, fetches a missing
        // bubble font if needed, then notifies all waiting requests. On failure, each waiting
        // request gets onFail on the main thread.
        android.util.Log.i(TAG, " downloadMaterialRes callback effect id: " + request.effectId
                + " contains: " + pendingCallbacks.containsKey(request.effectId)
                + " map: " + pendingCallbacks
                + " thread: " + Thread.currentThread());
        // 如果已经在下载，那么直接只加入回调
        if (pendingCallbacks.containsKey(request.effectId) && pendingCallbacks.get(request.effectId) != null) {
            pendingCallbacks.get(request.effectId).add(request);
            return;
        }
        // 如果没有，先构建回调列表
        List<MaterialRequest> requestList = new ArrayList<>();
        requestList.add(request);
        // Registered before the remote download starts, so requests arriving while it runs find
        // the entry and join it.
        pendingCallbacks.put(request.effectId, requestList);

        final MaterialResourceCallback originCallback = request.callback;
        // 素材下载的请求
        request.callback = new MaterialResourceCallback() {
            @Override
            public void onSuccess(Object result) {
                File file = (File) result;
                if (request.material != null && file != null) {
                    request.material.setDownloadPath(file.getAbsolutePath());
                }
                // The original callback must be restored before notifyCallbacks. That method calls
                // each waiting request's callback, this one included, and would otherwise call
                // this wrapper again.
                request.callback = originCallback;

                // 读取Content.json内容
                loadMaterialContent(file, request.material);
                // 字体下载
                if (request.material instanceof BubbleMaterial) {
                    BubbleMaterial bubbleMaterial = (BubbleMaterial) request.material;
                    if (fontLoader == null) {
                        fontLoader = new FontManager();
                    }
                    // 字体名称有，字体URL有，字体文件不存在的，还需要下载字体
                    boolean needDownloadFont = bubbleMaterial.getFont() != null &&
                            !TextUtils.isEmpty(bubbleMaterial.getFont().getFontName()) &&
                            !TextUtils.isEmpty(bubbleMaterial.getFont().getFontUrl()) &&
                            !fontLoader.hasFontFile(bubbleMaterial.getFont().getFontName());
                    // A bubble whose font is named, has a URL and is not yet stored waits for the
                    // font. onFontDownloaded then notifies, so the waiting requests are not called
                    // yet.
                    if (needDownloadFont) {
                        downloadFont(request, file);
                        android.util.Log.i(TAG, " download font");
                        return;
                    }
                }
                notifyCallbacks(request, file);
            }

            @Override
            public void onFail(final int errCode, final String errMsg) {
                // Restored first, so the loop below calls this request's original listener and not
                // the wrapper.
                request.callback = originCallback;

                List<MaterialRequest> unitList = pendingCallbacks.get(request.effectId);
                if (unitList != null && unitList.size() > 0) {
                    // 回调给所有监听的回调
                    for (final MaterialRequest unitRequest : unitList) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                unitRequest.callback.onFail(errCode, errMsg);
                            }
                        });
                    }
                    android.util.Log.i(TAG, "onFail remove callback effect id: " + request.effectId + " callback size: " + unitList.size());
                    // The entry is removed after failure, so the next request for this id starts a
                    // new download.
                    pendingCallbacks.remove(request.effectId);
                }
            }
        };
        // 发起请求下载素材包资源
        remoteSource.downloadMaterialSource(request);
    }

    private void downloadFont(final MaterialRequest request, final File file) {
        if (fontLoader == null) {
            fontLoader = new FontManager();
        }
        BubbleMaterial bubbleMaterial = (BubbleMaterial) request.material;
        // The Kotlin lambda sends the font result to onFontDownloaded with the same request and
        // file.
        fontLoader.downloadFont(bubbleMaterial.getFont().getFontUrl(),
                bubbleMaterial.getFont().getFontName(), (success, fontPath) -> onFontDownloaded(request, file, success, fontPath));
    }

    private static void notifySuccess(MaterialRequest unitRequest, File file) {
        unitRequest.callback.onSuccess(file);
    }

    /**
     * On success, the waiting requests are notified with the bubble file as usual. On failure, the
     * entry is removed and each waiting request gets onFail(-1, " download font error") directly
     * on the font callback's thread, not posted to the main thread. With no entry, only this
     * request is told.
     */
    private Unit onFontDownloaded(MaterialRequest request, File file, Boolean success, String fontPath) {
        if (success) {
            notifyCallbacks(request, file);
        } else {
            List<MaterialRequest> unitList = pendingCallbacks.remove(request.effectId);
            if (unitList == null || unitList.isEmpty()) {
                reportError(new MaterialResult(), new Throwable(" download font error"), request);
            } else {
                for (MaterialRequest unitRequest : unitList) {
                    reportError(new MaterialResult(), new Throwable(" download font error"), unitRequest);
                }
            }
        }
        // Returns Unit to fit the Kotlin callback signature.
        return null;
    }

    private void reportError(MaterialResult result, Throwable e, MaterialRequest request) {
        // Every error sent this way uses code -1 and the message of the Throwable.
        result.code = -1;
        result.message = e.getMessage();
        e.printStackTrace();
        request.callback.onFail(result.code, result.message);
    }

    private void notifyCallbacks(final MaterialRequest request, final File file) {
        // 回调给所有监听的回调
        List<MaterialRequest> unitList = pendingCallbacks.get(request.effectId);
        android.util.Log.i(TAG, " callback effect id: " + request.effectId);
        if (unitList != null && unitList.size() > 0) {
            for (final MaterialRequest unitRequest : unitList) {
                // Other waiting requests may hold their own Material objects. They get the
                // downloaded state through the text of request.material.toString() passed to
                // updateMaterial.
                if (unitRequest.material != request.material) {
                    unitRequest.material.updateMaterial(request.material.toString());
                }
                // Every listener is called on the main thread with the same file.
                mainHandler.post(() -> notifySuccess(unitRequest, file));
            }
            android.util.Log.i(TAG, " remove callback effect id: " + request.effectId + " callback size: " + unitList.size());
            // Removed after posting, so later requests for this id start a new download or find
            // the file in the cache.
            pendingCallbacks.remove(request.effectId);
        }
    }

    @Override
    public void release() throws IOException {
        // The remote source is released first. If that throws IOException, the worker below is not
        // stopped.
        remoteSource.release();
        if (workHandler != null) {
            // Pending refresh messages are dropped before the looper quits, so no remote fetch
            // starts after release.
            workHandler.removeCallbacksAndMessages(null);
        }
        if (workThread != null) {
            try {
                workThread.quitSafely();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
