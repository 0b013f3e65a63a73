/*
 * Fetches material lists, single materials, details and newest-material data from a remote API,
 * and downloads and unzips material archives. Every remote call is built by buildThorBuilder,
 * which sets the shared scope, API name, version, request bean and response class.
 * ThorManager.executeAPI then runs the call and blocks until it returns, and the outcome is
 * wrapped in a MaterialResult with success, code, message and data. The material type id string
 * picks both the API and the class the response is parsed into. Downloads run asynchronously
 * through WDDownload. Each pending download is kept in the cancellables map under the key from
 * resolveCacheKey, so cancelDownload can find it and the download callbacks can remove it. The
 * outcome of a download reaches the caller through the request's callback, not the returned
 * result.
 */
package com.jalnelix.android.lib.media.materialbox.source;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.media.base.util.DebugUtils;
import com.jalnelix.android.lib.media.materialbox.model.BeautyFaceList;
import com.jalnelix.android.lib.media.materialbox.model.BizType;
import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial;
import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.BubbleTextMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.EffectMaterial;
import com.jalnelix.android.lib.media.materialbox.model.FilterBizMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.FilterBusiness;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.Material;
import com.jalnelix.android.lib.media.materialbox.model.MaterialList;
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.NewMaterial;
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.PicBkgMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.PicTmpBizMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.PicTmpBusiness;
import com.jalnelix.android.lib.media.materialbox.model.PictureTemplateMaterial;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterialList;
import com.jalnelix.android.lib.media.materialbox.net.AllMaterialListRequest;
import com.jalnelix.android.lib.media.materialbox.net.BizTypeListRequest;
import com.jalnelix.android.lib.media.materialbox.net.MaterialItemRequest;
import com.jalnelix.android.lib.media.materialbox.net.MaterialListRequest;
import com.jalnelix.android.lib.media.materialbox.net.MaterialNewestRequest;
import com.jalnelix.android.lib.protocol.download.WDDownload;
import com.jalnelix.android.lib.protocol.download.WDSingleDownloadCallback;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import melrelor.archive.ZipUtils;

/**
 * Elephant物料系统，对接在线物料系统。
 */
public final class NetMaterialSource implements MaterialSource {
    public static final String VERSION_1 = "1.0";
    public static final String VERSION_2 = "2.0";
    private static final String LOG_TAG = "NetMaterialSource";
    /**
     * Passed to callback.onFail when a download fails, when unzipping reports failure, and when
     * unzipping throws. The synchronous catch in downloadMaterialSource reports -1 instead.
     */
    private static final int ERROR_CODE = -100;
    private NewMaterial newMaterial;
    /**
     * Sent as the scope of every request by buildThorBuilder. These API name fields are
     * package-private and not final, so code in the same package can redirect a call by
     * reassigning them before use.
     */
    String scope = "elephant";
    String bizTypeListApi = "material.getBizTypeList";
    String materialContentListApi = "material.getMaterialContentList";
    String newestApi = "material.newest";
    String singleMaterialApi = "material.getSingleMaterial";
    String materialDetailApi = "material.getMaterialDetail";
    String allMaterialContentApi = "material.getAllMaterialContent";
    /**
     * Maps the key from resolveCacheKey to its pending download. It is written in
     * downloadMaterialSource and cleared from the download callbacks and from cancelDownload. A
     * second download with the same key overwrites the entry, so the earlier one can no longer be
     * cancelled through this map.
     */
    private final Map<String, Cancellable> cancellables = new ConcurrentHashMap<>();
    /**
     * Produces the download id and the map key. When it is null, resolveCacheKey falls back to the
     * request's effectId; only the second constructor can leave it null.
     */
    private CacheKeyGenerator source = null;


    public NetMaterialSource() {
        this.source = new MaterialCacheKeyGenerator();
    }

    /**
     * 使用自定义的缓存key生成器。
     *
     * @param source 自定义的key生成器。
     */
    public NetMaterialSource(final CacheKeyGenerator source) {
        // A null generator is accepted; keys then come from effectId.
        this.source = source;
    }

    /**
     * 获取物料列表。
     *
     * @param request 物料请求封装bean。
     * @return 物料列表封装bean。
     * @see MaterialResult
     */
    @Override
    public synchronized MaterialResult getMaterialList(final MaterialRequest request) {
        // Any type id not listed below leaves this null, so callers get null rather than an empty
        // MaterialResult. A null materialTypeId makes the String switch throw
        // NullPointerException. Only this entry point is synchronized; the two methods it
        // dispatches to are not.
        MaterialResult result = null;
        // Ids 4, 1 and 15 are answered by the grouped all-content path. Ids 3, 2, 12, 5, 7, 16 and
        // 17 are answered page by page through the content list API.
        switch (request.materialTypeId) {
            case "4":
            case "1":
            case "15": {
                result = this.getAllMaterialList(request);
                break;
            }
            case "3":
            case "2":
            case "12":
            case "5":
            case "7":
            case "16":
            case "17": {
                result = this.getMaterialListByType(request);
                break;
            }
        }
        return result;
    }

    /**
     * 按物料类型分页获取物料列表。
     */
    @Override
    public MaterialResult getMaterialListByType(final MaterialRequest request) {
        // Copies the caller's filter and paging fields into the bean that is serialized as the API
        // request.
        final MaterialListRequest listRequest = new MaterialListRequest();
        listRequest.bizTypeId = request.bizTypeId;
        listRequest.materialTypeId = request.materialTypeId;
        listRequest.sceneTypeId = request.sceneTypeId;
        listRequest.pageNum = request.pageNum;
        listRequest.pageSize = request.pageSize;
        listRequest.pageSize = request.pageSize;
        listRequest.picNum = request.picNum;
        final MaterialResult materialResult = new MaterialResult();
        MaterialList data = null;
        try {
            // Each case fixes the response class and the API version. Ids 3, 16, 17 and 7 use
            // version 2.0, while 12, 2 and 5 use 1.0. The parsed result is cast to MaterialList.
            switch (request.materialTypeId) {
                case "3": {
                    final ThorBuilder builder = this.buildThorBuilder(this.materialContentListApi, listRequest, PasterMaterialList.class, "2.0");
                    final ThorResult result = ThorManager.getInstance().executeAPI(builder);
                    // A null result or a non-zero status leaves data null, yet success is still
                    // set to true below. Callers of these cases must check data as well as
                    // success.
                    if (result != null && result.getStatus().getCode() == 0) {
                        data = (MaterialList) result.getResult();
                    }
                    materialResult.success = true;
                    break;
                }
                case "16": {
                    final ThorBuilder builder = this.buildThorBuilder(this.materialContentListApi, listRequest, PicBkgMaterialList.class, "2.0");
                    final ThorResult result = ThorManager.getInstance().executeAPI(builder);
                    if (result != null && result.getStatus().getCode() == 0) {
                        data = (MaterialList) result.getResult();
                    }
                    materialResult.success = true;
                    break;
                }
                // Unlike the other cases here, this one sets success only when the status code is
                // 0. A failed call therefore returns success false with no data.
                case "12": {
                    final ThorBuilder builder = this.buildThorBuilder(this.materialContentListApi, listRequest, TemplateMaterialList.class, "1.0");
                    final ThorResult result = ThorManager.getInstance().executeAPI(builder);
                    if (result != null && result.getStatus().getCode() == 0) {
                        data = (MaterialList) result.getResult();
                        materialResult.success = true;
                        break;
                    }
                    materialResult.success = false;
                    break;
                }
                case "2": {
                    final ThorBuilder builder = this.buildThorBuilder(this.materialContentListApi, listRequest, BeautyFaceList.class, "1.0");
                    final ThorResult result = ThorManager.getInstance().executeAPI(builder);
                    if (result != null && result.getStatus().getCode() == 0) {
                        data = (MaterialList) result.getResult();
                    }
                    materialResult.success = true;
                    break;
                }
                case "17": {
                    final ThorBuilder builder = this.buildThorBuilder(this.materialContentListApi, listRequest, BubbleTextMaterialList.class, "2.0");
                    final ThorResult result = ThorManager.getInstance().executeAPI(builder);
                    if (result != null && result.getStatus().getCode() == 0) {
                        data = (MaterialList) result.getResult();
                    }
                    materialResult.success = true;
                    break;
                }
                case "7": {
                    final ThorBuilder builder = this.buildThorBuilder(this.materialContentListApi, listRequest, MusicMaterialList.class, "2.0");
                    final ThorResult result = ThorManager.getInstance().executeAPI(builder);
                    if (result != null && result.getStatus().getCode() == 0) {
                        data = (MaterialList) result.getResult();
                    }
                    materialResult.success = true;
                    break;
                }
                case "5": {
                    final ThorBuilder builder = this.buildThorBuilder(this.materialContentListApi, listRequest, BubbleMaterialList.class, "1.0");
                    final ThorResult result = ThorManager.getInstance().executeAPI(builder);
                    if (result != null && result.getStatus().getCode() == 0) {
                        data = (MaterialList) result.getResult();
                    }
                    materialResult.success = true;
                    break;
                }
                // Reached only by direct callers with an unlisted id; no request is sent and the
                // result carries no data.
                default:
                    break;
            }
        } catch (ThorException e) {
            e.printStackTrace();
            materialResult.code = e.getCode();
            materialResult.message = e.getMessage();
            return materialResult;
        }
        // Data is attached only when a case marked success. For id 12 with a bad status, this
        // keeps data null.
        if (materialResult.success) {
            materialResult.data = data;
        }
        return materialResult;
    }

    /**
     * 获取按行业分组的全部物料列表。
     */
    @Override
    public MaterialResult getAllMaterialList(final MaterialRequest request) {
        // The same field copy as getMaterialListByType; for some ids only parts of it are
        // forwarded below.
        final MaterialListRequest listRequest = new MaterialListRequest();
        listRequest.bizTypeId = request.bizTypeId;
        listRequest.materialTypeId = request.materialTypeId;
        listRequest.sceneTypeId = request.sceneTypeId;
        listRequest.pageNum = request.pageNum;
        listRequest.pageSize = request.pageSize;
        listRequest.pageSize = request.pageSize;
        listRequest.picNum = request.picNum;
        final MaterialResult materialResult = new MaterialResult();
        MaterialList data = null;
        try {
            switch (request.materialTypeId) {
                // Ignores the caller's sceneTypeId and always sends scene 3 with type 15, plus the
                // caller's activityType. The raw String response is parsed as a JSON array of
                // PicTmpBusiness groups.
                case "15": {
                    final AllMaterialListRequest allRequest = new AllMaterialListRequest();
                    allRequest.materialTypeId = "15";
                    allRequest.activityType = request.activityType;
                    allRequest.sceneTypeId = "3";
                    final ThorBuilder builder = this.buildThorBuilder(this.allMaterialContentApi, allRequest, String.class, "1.0");
                    final ThorResult result = ThorManager.getInstance().executeAPI(builder);
                    if (result != null && result.getStatus().getCode() == 0) {
                        final PicTmpBizMaterialList businessMaterialList = new PicTmpBizMaterialList();
                        data = businessMaterialList;
                        businessMaterialList.data = JSON.parseArray((String) result.getResult(), PicTmpBusiness.class);
                    }
                    materialResult.success = true;
                    break;
                }
                case "4":
                case "1": {
                    final AllMaterialListRequest allRequest = new AllMaterialListRequest();
                    allRequest.materialTypeId = request.materialTypeId;
                    allRequest.sceneTypeId = listRequest.sceneTypeId;
                    // In the single-business scene, type 4 calls the paged content list API with
                    // bizTypeId fixed to 1, not the all-content API. The flat FilterMaterialList
                    // is then wrapped in a single FilterBusiness, so callers get the same grouped
                    // shape as the branch below.
                    if (SceneType.SINGLE_BIZ_SCENE.equals(listRequest.sceneTypeId) && "4".equals(request.materialTypeId)) {
                        allRequest.bizTypeId = "1";
                        allRequest.pageNum = listRequest.pageNum;
                        allRequest.pageSize = listRequest.pageSize;
                        final ThorBuilder contentListBuilder = this.buildThorBuilder(this.materialContentListApi, allRequest, String.class, "1.0");
                        final ThorResult contentListResult = ThorManager.getInstance().executeAPI(contentListBuilder);
                        if (contentListResult != null && contentListResult.getStatus().getCode() == 0) {
                            final FilterBizMaterialList singleBusinessList = new FilterBizMaterialList();
                            data = singleBusinessList;
                            singleBusinessList.data = new ArrayList<FilterBusiness>();
                            final FilterBusiness business = new FilterBusiness();
                            final BizType bizType = new BizType();
                            bizType.setBizTypeId("1");
                            bizType.setBizTypeName("l");
                            final FilterMaterialList filterMaterialList = JSON.parseObject((String) contentListResult.getResult(), FilterMaterialList.class);
                            // If the body parses to null or has no data, the wrapper keeps an
                            // empty list instead of null.
                            if (filterMaterialList != null && filterMaterialList.data != null) {
                                business.setMaterialContentList(filterMaterialList.data);
                                singleBusinessList.data.add(business);
                            }
                        }
                        materialResult.success = true;
                        break;
                    }
                    // All other scene and type 1 or 4 combinations get every group in one call. No
                    // paging is sent, and the JSON array is parsed into FilterBusiness groups.
                    final ThorBuilder builder = this.buildThorBuilder(this.allMaterialContentApi, allRequest, String.class, "1.0");
                    final ThorResult result = ThorManager.getInstance().executeAPI(builder);
                    if (result != null && result.getStatus().getCode() == 0) {
                        final FilterBizMaterialList businessMaterialList = new FilterBizMaterialList();
                        data = businessMaterialList;
                        businessMaterialList.data = JSON.parseArray((String) result.getResult(), FilterBusiness.class);
                    }
                    materialResult.success = true;
                    break;
                }
            }
        } catch (ThorException e) {
            e.printStackTrace();
            materialResult.code = e.getCode();
            materialResult.message = e.getMessage();
            return materialResult;
        }
        if (materialResult.success) {
            materialResult.data = data;
        }
        return materialResult;
    }

    @Override
    public LinkedList<Material> getMaterials(final MaterialRequest request) {
        return null;
    }

    /**
     * 获取行业分类列表。
     *
     * @param materialRequest 物料请求封装bean。
     * @return 行业分类列表封装bean。
     * @see MaterialResult
     * @see BizType
     */
    @Override
    public MaterialResult getBizTypeList(final MaterialRequest materialRequest) {
        // This is the only method here that stores the caller's request in the result.
        final BizTypeListRequest listRequest = new BizTypeListRequest();
        final MaterialResult materialResult = new MaterialResult();
        materialResult.request = materialRequest;
        listRequest.sceneTypeId = materialRequest.sceneTypeId;
        listRequest.materialTypeId = materialRequest.materialTypeId;
        try {
            final ThorBuilder builder = this.buildThorBuilder(this.bizTypeListApi, listRequest, String.class);
            final ThorResult result = ThorManager.getInstance().executeAPI(builder);
            // The result object is dereferenced without a null check. success ends up true
            // whenever executeAPI returns without throwing, so a null body gives success with data
            // unset.
            if (result.getResult() != null) {
                materialResult.success = true;
                materialResult.data = JSON.parseArray((String) result.getResult(), BizType.class);
            }
            materialResult.success = true;
        } catch (ThorException e) {
            e.printStackTrace();
            materialResult.code = e.getCode();
            materialResult.message = e.getMessage();
        }
        if (materialResult.success) {
            // Logged only on success, which here covers every call that did not throw.
            Log.i("NetMaterialSource", " current biz type list: " + materialResult.data);
        }
        return materialResult;
    }

    /**
     * Defaults the API version to 1.0, which the biz-type, single-material, detail and newest
     * calls use.
     */
    private ThorBuilder buildThorBuilder(final String apiName, final Object request, final Class cls) {
        return this.buildThorBuilder(apiName, request, cls, "1.0");
    }

    private ThorBuilder buildThorBuilder(final String apiName, final Object request, final Class cls, final String version) {
        // The response class given to setType decides what getResult returns. Callers that pass
        // String.class parse the JSON themselves.
        return ThorBuilder.newThorBuilder().setScope(this.scope).setName(apiName).setVersion(version).setRequest(request).setType(cls);
    }

    @Override
    public MaterialResult downloadMaterialSource(final MaterialRequest materialRequest) {
        Log.i("NetMaterialSource", " start down load material source ");
        final MaterialResult materialResult = new MaterialResult();
        // The file name is the text after the last slash, so for a URL ending in a/b/pack.zip the
        // name is pack.zip. With no slash, lastIndexOf gives -1 and the whole URL is used. A null
        // assetUrl throws inside the try block and is reported through the catch below.
        final String url = materialRequest.assetUrl;
        try {
            final String fileName = url.substring(url.lastIndexOf("/") + 1);
            Log.i("NetMaterialSource", " down load file name: " + fileName);
            final File downloadFile = new File(materialRequest.saveDir, fileName);
            // Set before the download starts. It means only that the download was queued; the real
            // outcome arrives through materialRequest.callback.
            materialResult.success = true;
            // The same key serves as the download id and as the cancellables key, and
            // resolveCacheKey is called again in each callback. A generator must return the same
            // key for the same request, or removals and cancels miss.
            final Cancellable cancellable = WDDownload.getInstance().singleDownloadAsync(this.resolveCacheKey(materialRequest), url, downloadFile, new WDSingleDownloadCallback() {
                @Override
                public void onSuccess(final File file, final long length) {
                    // The entry is removed before unzipping starts, so a cancelDownload that
                    // arrives while unzipping finds nothing to cancel.
                    NetMaterialSource.this.cancellables.remove(NetMaterialSource.this.resolveCacheKey(materialRequest));
                    NetMaterialSource.this.unzipDownloadedFile(materialRequest, file, length);
                }

                @Override
                public void onFail(final Throwable e) {
                    NetMaterialSource.this.cancellables.remove(NetMaterialSource.this.resolveCacheKey(materialRequest));
                    // Reports the fixed error code and the download error's message. Nothing is
                    // unzipped on this path.
                    materialRequest.callback.onFail(NetMaterialSource.ERROR_CODE, e.getMessage());
                }

                @Override
                public void onDownloadProgress(final long hasDownload, final long total, final float percent, final long speed) {
                }
            });
            // Stored after the async call returns, so cancelDownload can reach the download by the
            // same key.
            this.cancellables.put(this.resolveCacheKey(materialRequest), cancellable);
            Log.i("NetMaterialSource", " down load success: " + materialResult.success + " download file: " + downloadFile);
        } catch (Throwable e) {
            materialResult.code = -1;
            materialResult.message = e.getMessage();
            e.printStackTrace();
            materialRequest.callback.onFail(materialResult.code, materialResult.message);
        }
        return materialResult;
    }

    /**
     * Extracts the archive into saveDir. The material is expected in a subfolder named after
     * effectId. The archive is deleted only after a successful unzip; on failure it stays on disk.
     */
    private void unzipDownloadedFile(final MaterialRequest materialRequest, final File file, final long length) {
        try {
            File materialDir = null;
            if (ZipUtils.unzip(file, materialRequest.saveDir, null)) {
                Log.i("NetMaterialSource", " unzip file success length: " + length);
                materialDir = new File(materialRequest.saveDir, materialRequest.effectId);
                if (!materialDir.exists()) {
                    materialDir = null;
                }
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                // The callback gets saveDir/effectId whether or not that folder exists.
                // materialDir only controls the debug listing below.
                materialRequest.callback.onSuccess(new File(materialRequest.saveDir, materialRequest.effectId));
            } else {
                materialRequest.callback.onFail(NetMaterialSource.ERROR_CODE, "unzip error");
            }
            // The folder is listed only in debug builds and only when the effectId folder exists
            // after unzipping.
            if (DebugUtils.isDebug() && materialDir != null) {
                final File[] files = materialDir.listFiles();
                for (final File f : files) {
                    Log.i("NetMaterialSource", " download file: " + f.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            // Exceptions from unzipping, deleting or the success callback are all reported with
            // the fixed error code.
            materialRequest.callback.onFail(NetMaterialSource.ERROR_CODE, e.getMessage());
        }
    }

    /**
     * With the default generator the key depends on MaterialCacheKeyGenerator. With a null
     * generator it is the raw effectId, so two requests with the same effectId share one slot.
     */
    private String resolveCacheKey(final MaterialRequest request) {
        if (this.source != null) {
            return this.source.generateKey(request);
        }
        return request.effectId;
    }

    @Override
    public void cancelDownload(final MaterialRequest request) {
        // A null request is ignored, and so is a key with no pending download.
        if (request != null) {
            // The lookup uses the same key as the put in downloadMaterialSource. The result of
            // cancel is only logged, and the entry is removed from the map.
            final Cancellable cancellable = this.cancellables.remove(this.resolveCacheKey(request));
            if (cancellable != null) {
                Log.i("NetMaterialSource", " cancel success: " + cancellable.cancel());
            }
        }
    }

    /**
     * 获取物料资源，下载之前请求接口获取资源地址。
     *
     * @param request 物料请求封装bean。
     * @return 物料资源封装bean。
     * @see MaterialResult
     * @see TemplateMaterial
     * @see PictureTemplateMaterial
     * @see PasterMaterial
     * @see FilterMaterial
     */
    @Override
    public MaterialResult getMaterialResource(final MaterialRequest request) {
        // Only effectId is sent, to the single-material API at version 1.0. The type id picks the
        // response class: 12 TemplateMaterial, 15 PictureTemplateMaterial, 3 PasterMaterial, 4
        // EffectMaterial, 7 MusicMaterial, 5 BubbleMaterial and 1 FilterMaterial. Any other id
        // sends nothing and returns no data.
        final MaterialItemRequest itemRequest = new MaterialItemRequest();
        itemRequest.effectId = request.effectId;
        final MaterialResult result = new MaterialResult();
        try {
            switch (request.materialTypeId) {
                case "12": {
                    final ThorBuilder builder = this.buildThorBuilder(this.singleMaterialApi, itemRequest, TemplateMaterial.class);
                    final ThorResult templateResult = ThorManager.getInstance().executeAPI(builder);
                    // Here success requires a non-null result with status code 0; otherwise
                    // success is false and data stays unset.
                    if (templateResult != null && templateResult.getStatus().getCode() == 0) {
                        result.data = templateResult.getResult();
                        result.success = true;
                        break;
                    }
                    result.success = false;
                    break;
                }
                case "15": {
                    final ThorBuilder builder = this.buildThorBuilder(this.singleMaterialApi, itemRequest, PictureTemplateMaterial.class);
                    final ThorResult templateResult = ThorManager.getInstance().executeAPI(builder);
                    if (templateResult != null && templateResult.getStatus().getCode() == 0) {
                        result.data = templateResult.getResult();
                        result.success = true;
                        break;
                    }
                    result.success = false;
                    break;
                }
                case "3": {
                    final ThorBuilder builder = this.buildThorBuilder(this.singleMaterialApi, itemRequest, PasterMaterial.class);
                    final ThorResult filterResult = ThorManager.getInstance().executeAPI(builder);
                    if (filterResult != null && filterResult.getStatus().getCode() == 0) {
                        result.data = filterResult.getResult();
                        result.success = true;
                        break;
                    }
                    result.success = false;
                    break;
                }
                case "4": {
                    final ThorBuilder builder = this.buildThorBuilder(this.singleMaterialApi, itemRequest, EffectMaterial.class);
                    final ThorResult filterResult = ThorManager.getInstance().executeAPI(builder);
                    if (filterResult != null && filterResult.getStatus().getCode() == 0) {
                        result.data = filterResult.getResult();
                        result.success = true;
                        break;
                    }
                    result.success = false;
                    break;
                }
                case "7": {
                    final ThorBuilder builder = this.buildThorBuilder(this.singleMaterialApi, itemRequest, MusicMaterial.class);
                    final ThorResult musicResult = ThorManager.getInstance().executeAPI(builder);
                    if (musicResult != null && musicResult.getStatus().getCode() == 0) {
                        result.data = musicResult.getResult();
                        result.success = true;
                        break;
                    }
                    result.success = false;
                    break;
                }
                case "5": {
                    final ThorBuilder builder = this.buildThorBuilder(this.singleMaterialApi, itemRequest, BubbleMaterial.class);
                    final ThorResult filterResult = ThorManager.getInstance().executeAPI(builder);
                    if (filterResult != null && filterResult.getStatus().getCode() == 0) {
                        result.data = filterResult.getResult();
                        result.success = true;
                        break;
                    }
                    result.success = false;
                    break;
                }
                case "1": {
                    final ThorBuilder builder = this.buildThorBuilder(this.singleMaterialApi, itemRequest, FilterMaterial.class);
                    final ThorResult filterResult = ThorManager.getInstance().executeAPI(builder);
                    if (filterResult != null && filterResult.getStatus().getCode() == 0) {
                        result.data = filterResult.getResult();
                        result.success = true;
                        break;
                    }
                    result.success = false;
                    break;
                }
            }
        } catch (ThorException e) {
            // The code and message come from the exception, and the method returns before the
            // success log.
            e.printStackTrace();
            result.code = e.getCode();
            result.message = e.getMessage();
            return result;
        }
        if (result.success) {
            Log.i("NetMaterialSource", " get resource success: " + result.data);
        }
        return result;
    }

    @Override
    public void addUsedMaterial(final String type, final String materialName, final Material material) {
    }

    @Override
    public MaterialResult createLocalMaterial(final MaterialRequest materialRequest) {
        // Builds a material from the request alone, with no network call; only ids 7 and 1 are
        // handled. Long.valueOf throws NumberFormatException for a null or non-numeric effectId,
        // for example "abc". The catch turns that into code 500 with no data.
        final MaterialResult result = new MaterialResult();
        try {
            switch (materialRequest.materialTypeId) {
                case "7": {
                    final MusicMaterial material = new MusicMaterial();
                    material.setEffectId(Long.valueOf(materialRequest.effectId));
                    material.setAssetUrl(materialRequest.assetUrl);
                    result.data = material;
                    result.success = true;
                    break;
                }
                case "1": {
                    final FilterMaterial filterMaterial = new FilterMaterial();
                    filterMaterial.setEffectId(Long.valueOf(materialRequest.effectId));
                    filterMaterial.setAssetUrl(materialRequest.assetUrl);
                    result.data = filterMaterial;
                    result.success = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.code = 500;
            result.message = e.getMessage();
        }
        return result;
    }

    @Override
    public MaterialResult getMaterialDetail(final MaterialRequest materialRequest) {
        final MaterialItemRequest request = new MaterialItemRequest();
        request.effectId = materialRequest.effectId;
        final MaterialResult result = new MaterialResult();
        // The response is kept as the raw String body, not parsed into a model.
        final ThorBuilder builder = this.buildThorBuilder(this.materialDetailApi, request, String.class);
        ThorResult filterResult = null;
        try {
            // A ThorException is only printed, so the result carries no code or message. The
            // method returns success false with no data.
            filterResult = ThorManager.getInstance().executeAPI(builder);
        } catch (ThorException e) {
            e.printStackTrace();
        }
        if (filterResult != null && filterResult.getStatus().getCode() == 0) {
            result.data = filterResult.getResult();
            Log.d("NetMaterialSource", " getMaterialDetailInfo: " + result.data);
            result.success = true;
        } else {
            result.success = false;
        }
        if (result.success) {
            Log.i("NetMaterialSource", " get resource success: " + result.data);
        }
        return result;
    }

    @Override
    public MaterialResult getNewestMaterial(final MaterialRequest request) {
        final MaterialResult result = new MaterialResult();
        // Forwards the scene, the last access time and the list of type ids to query.
        final MaterialNewestRequest newestRequest = new MaterialNewestRequest();
        newestRequest.sceneTypeId = request.sceneTypeId;
        newestRequest.lastAccessTime = request.lastAccessTime;
        newestRequest.materialTypeIdList = request.materialTypeIdList;
        // The response is parsed into NewMaterial and handed back in data; the newMaterial field
        // is not set here.
        final ThorBuilder builder = this.buildThorBuilder(this.newestApi, newestRequest, NewMaterial.class);
        try {
            final ThorResult newestResult = ThorManager.getInstance().executeAPI(builder);
            // success is set only for a non-null result with status code 0. An exception instead
            // fills code and message and leaves success unset.
            if (newestResult != null && newestResult.getStatus().getCode() == 0) {
                result.success = true;
                result.data = newestResult.getResult();
            }
        } catch (ThorException e) {
            e.printStackTrace();
            result.code = e.getCode();
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Nothing is freed here. Downloads still in cancellables are not cancelled and must be stopped
     * through cancelDownload.
     */
    @Override
    public void release() throws IOException {
    }
}
