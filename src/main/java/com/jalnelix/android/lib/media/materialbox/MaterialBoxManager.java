/*
 * A process-wide singleton entry point for fetching, downloading and tracking materials through a
 * CacheMaterialSource that wraps a NetMaterialSource and a CacheImpl. The constructor starts a
 * dedicated handler thread and queues one message that loads the cache index there. Each request
 * method builds a MaterialRequest, runs the source call on a background executor and posts the
 * callback result to the main thread through mUIHandler. Many public methods must be called on the
 * main thread. release stops the threads and source and clears the singleton, so the next
 * getInstance builds a fresh manager.
 */
package com.jalnelix.android.lib.media.materialbox;

import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.base.util.AsyncRunner;
import com.jalnelix.android.lib.media.base.util.DebugUtils;
import com.jalnelix.android.lib.media.materialbox.model.Material;
import com.jalnelix.android.lib.media.materialbox.model.PictureTemplateMaterial;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.media.materialbox.source.CacheMaterialSource;
import com.jalnelix.android.lib.media.materialbox.source.MaterialRequest;
import com.jalnelix.android.lib.media.materialbox.source.MaterialResult;
import com.jalnelix.android.lib.media.materialbox.source.MaterialSource;
import com.jalnelix.android.lib.media.materialbox.source.NetMaterialSource;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import melrelor.archive.CacheImpl;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Acts as the Handler.Callback of mDataSourceHandler, so handleMessage runs on the "MaterialBox"
 * background thread, not the main thread.
 */
public final class MaterialBoxManager implements Handler.Callback {

    private static final String USED_SCENE_TYPE_PREFIX = "scene_type_";
    private static final String USED_MATERIAL_TYPE_PREFIX = "material_type_";
    /**
     * Cache key holding the last seen network environment as an Integer. detectEvnChange compares
     * the current environment against it.
     */
    private static final String KEY_NET_ENV = "lastNetEnv";
    private static final String TAG = "MaterialBoxManager";
    private MaterialSource mMaterialSource = null;
    private Handler mDataSourceHandler = null;
    /**
     * Bound to the main looper. Every callback in this class is posted through it, so callers
     * receive onSuccess and onFail on the main thread.
     */
    Handler mUIHandler = null;
    private static final int USED_MAX_SIZE = 10;
    private HandlerThread handlerThread = null;

    /**
     * The same CacheImpl handed to CacheMaterialSource, assigned inside the constructor call. It
     * is kept here so handleMessage can load its index and detectEvnChange can read, clear and
     * write it directly.
     */
    private CacheImpl cache = null;

    /**
     * Divisor used by finerMaterialLocalCache to turn an id into its type prefix, e.g. 15000000123
     * / 1000000000 = 15.
     */
    private static final long idNineTail = 1000000000;
    private static final long idEightTail = 100000000;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference before
     * construction has finished.
     */
    static volatile MaterialBoxManager sInstance;

    private final static int MSG_LOAD_CACHE = 0x15;

    /**
     * Set by release. handleMessage only logs when it is true; it does not skip work.
     */
    private volatile boolean released = false;

    private MaterialBoxManager() {
        // The cache field is assigned inside the argument list, so it is non-null from here on and
        // refers to the instance the source uses.
        mMaterialSource = new CacheMaterialSource(
                new NetMaterialSource(), cache = new CacheImpl(MaterialBoxInitializer.getContext()));
        handlerThread = ShadowHandlerThread.newHandlerThread("MaterialBox",
                "\u200bcom.jalnelix.android.lib.media.materialbox.MaterialBoxManager");
        // The thread must be started before getLooper is called below, because
        // HandlerThread.getLooper returns null for a thread that is not alive.
        ShadowThread.setThreadName(handlerThread,
                "\u200bcom.jalnelix.android.lib.media.materialbox.MaterialBoxManager").start();
        mDataSourceHandler = new Handler(handlerThread.getLooper(), this::handleMessage);
        // The index-load message is the first one queued on the new thread, so later work on that
        // looper sees a loaded cache. The empty request in obj is not read by handleMessage.
        Message loadCacheMsg = new Message();
        loadCacheMsg.what = MSG_LOAD_CACHE;
        loadCacheMsg.obj = new MaterialRequest.MaterialRequestBuilder().build();
        mDataSourceHandler.sendMessage(loadCacheMsg);
        mUIHandler = new Handler(Looper.getMainLooper());

        DebugUtils.isDebug();
    }

    /**
     * Double-checked locking: the unsynchronized check avoids locking once an instance exists, and
     * the second check inside the lock stops two threads from each constructing one. It returns
     * null-safe only after MaterialBoxInitializer.init has set the context.
     */
    public static MaterialBoxManager getInstance() {
        if (sInstance == null) {
            synchronized (MaterialBoxManager.class) {
                if (sInstance == null) {
                    sInstance = new MaterialBoxManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_CACHE:
                if (cache != null) {
                    try {
                        // clear cache when running in debug mode
                        if (DebugUtils.isDebug()) {
                            cache.deleteCacheIfDebug();
                        }
                        // Loading the index after the debug deletion means it reflects what
                        // remains. detectEvnChange runs after loading so its get, clear and put
                        // act on the loaded index.
                        cache.loadIndex();
                        detectEvnChange();
                        return false;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
        if (released) {
            Log.i(TAG, " resource released cancel request");
        }

        return true;
    }

    /**
     * Runs only for debuggable apps. If the stored environment is an Integer that differs from
     * ThorManager's current one, the whole cache is cleared. Example: stored 1, current 2 clears
     * the cache and then stores 2. On a first run nothing is stored, so instanceof fails and
     * nothing is cleared. Any exception is printed and swallowed.
     */
    private void detectEvnChange() {
        try {
            if ((MaterialBoxInitializer.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                int env =  ThorManager.getInstance().getEnv();
                Object lastNetEnv = cache.get(KEY_NET_ENV);
                Log.i(TAG, " last net evn: " + lastNetEnv);
                if (lastNetEnv instanceof  Integer) {
                    if (env != (Integer)lastNetEnv) {
                        Log.i(TAG, " net evn changed ");
                        cache.clear();
                    }
                }
                Log.i(TAG, " cache net evn: " + env);
                // The put comes after clear, so the fresh environment value survives the clear and
                // is compared on the next load.
                cache.put(KEY_NET_ENV, new Integer(env));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or null version becomes "1". The userLocalData flag is passed to remote as is. The
     * list call runs on AsyncRunner, and the result is posted to the main thread. This method
     * throws IllegalThreadStateException off the main thread.
     */
    public void getMaterialByBusiness(boolean userLocalData, String scences, String type, String version, final int pageIndex, final int pageSize, final MaterialResourceCallback callback) {
        final String requestVersion = TextUtils.isEmpty(version) ? "1" : version;
        assetInUIThread("getMaterialByBusiness");
        final MaterialRequest request = new MaterialRequest.MaterialRequestBuilder()
                .callback(callback)
                .version(requestVersion)
                .materialType(type)
                .sceneType(scences)
                .pageIndex(pageIndex)
                .pageSize(pageSize)
                .remote(userLocalData).build();
        AsyncRunner.execute(() -> {
            final MaterialResult result = mMaterialSource.getMaterialList(request);
            if (result != null && result.success) {
                try {
                    mUIHandler.post(() -> {
                        callback.onSuccess(result.data);
                    });
                } catch (Exception e) {
                    mUIHandler.post(() -> {
                        callback.onFail(999, "数据错误，请重新刷新");
                    });
                }
            } else {
                mUIHandler.post(() -> {
                    callback.onFail(result.code, result.message);
                });
            }
        });
    }

    /**
     * Shorthand with useLocalData false.
     */
    public void getMaterialListWithUsed(String scences, String type, final MaterialResourceCallback callback) {
        getMaterialListWithUsed(false, scences, type, callback);
    }

    /**
     * Uses a fixed version "1", page 1 with size 60 and withUsed true, and calls
     * getAllMaterialList rather than getMaterialList.
     */
    public void getMaterialListWithUsed(boolean useLocalData, String scences, String type, final MaterialResourceCallback callback) {
        assetInUIThread("getMaterialByBusiness");
        final MaterialRequest request = new MaterialRequest.MaterialRequestBuilder()
                .callback(callback)
                .version("1")
                .materialType(type)
                .sceneType(scences)
                .withUsed(true)
                .pageIndex(1)
                .pageSize(60)
                .remote(useLocalData).build();
        AsyncRunner.execute(() -> {
            final MaterialResult result = mMaterialSource.getAllMaterialList(request);
            if (result != null && result.success) {
                mUIHandler.post(() -> {
                    callback.onSuccess(result.data);
                });
            } else {
                mUIHandler.post(() ->
                        callback.onFail(result.code, result.message));
            }
        });
    }


    /**
     * Mutates the caller's request: it fills in version "1" when empty and overwrites its
     * callback, so reusing the same request object carries these values along.
     */
    public void getMaterialByBusiness(MaterialRequest request, final MaterialResourceCallback callback) {
        if (TextUtils.isEmpty(request.version)) {
            request.version = "1";
        }
        request.callback = callback;
        assetInUIThread("getMaterialByBusiness");
        AsyncRunner.execute(() -> {
            final MaterialResult result = mMaterialSource.getMaterialList(request);
            if (result != null && result.success) {
                mUIHandler.post(() -> {
                    callback.onSuccess(result.data);
                });
            } else {
                mUIHandler.post(() -> {
                    callback.onFail(result.code, result.message);
                });
            }
        });
    }

    /**
     * Enforces the main thread, then delegates. getMaterialDetailAsync itself has no thread check.
     */
    public void getMaterialDetail(String type, long id, MaterialResourceCallback callback) {
        assetInUIThread("getMaterialByBusiness");
        getMaterialDetailAsync(type, id, callback);
    }

    /**
     * Fetches the material resource in the background. If it has no download path, it starts a
     * download and reports the fetched material (result.data), not the downloaded object, on
     * success. On a download failure it reports the fetch result's code and message instead of the
     * download's. If a path already exists, it reports the material at once.
     */
    public void getMaterialDetailAsync(String materialType, long materialId, final MaterialResourceCallback callback) {
        MaterialRequest request = new MaterialRequest.MaterialRequestBuilder()
                .callback(callback)
                .materialType(materialType)
                .materialId(String.valueOf(materialId)).build();
        AsyncRunner.execute(() -> {
            final MaterialResult result = mMaterialSource.getMaterialResource(request);
            if (result != null && result.success) {
                if (TextUtils.isEmpty(((Material) result.data).getDownloadPath())) {
                    // The download is posted to the main thread because downLoadMaterialResource
                    // throws when called from this background thread.
                    mUIHandler.post(() -> downLoadMaterialResource(((Material) result.data), new MaterialResourceCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            callback.onSuccess(result.data);
                        }

                        @Override
                        public void onFail(int code, String information) {
                            callback.onFail(result.code, result.message);
                        }
                    }));
                } else {
                    mUIHandler.post(() -> callback.onSuccess(result.data));
                }
            } else {
                mUIHandler.post(() -> callback.onFail(result.code, result.message));
            }
        });
    }

    /**
     * Synchronous, on the caller's thread. It returns the material only when the source succeeds
     * and a download path is set, and null otherwise.
     */
    private Material getMaterialLocalCache(String materialType, long materialId) {
        MaterialRequest request = new MaterialRequest.MaterialRequestBuilder()
                .materialType(materialType)
                .materialId(String.valueOf(materialId)).build();
        final MaterialResult result = mMaterialSource.getMaterialResource(request);
        if (result != null && result.success && !TextUtils.isEmpty(((Material) result.data).getDownloadPath())) {
            return (Material) result.data;
        }

        return null;
    }

    /**
     * Derives the type from the id's leading digits, e.g. 15000000123 gives "15" and 1200000000
     * gives "1". An id below 1000000000 gives "0". The cast is unchecked, so a caller expecting
     * the wrong Material subtype gets a ClassCastException at its own assignment.
     */
    public <T> T finerMaterialLocalCache(long materialId) {
        String type = String.valueOf(materialId / idNineTail);
        Material result = getMaterialLocalCache(type, materialId);
        if (result != null) {
            return (T) result;
        }

        return null;
    }

    /**
     * With an empty asset URL it behaves exactly like getMaterialDetail. Otherwise it sends the
     * URL in the request and runs on the VExecutorManager io executor, with the same
     * download-if-missing flow as getMaterialDetailAsync.
     */
    public void getMaterialDetailByIdAssetUrl(String type, long materialId, String matetialAssetUrl, final MaterialResourceCallback callback) {
        if (TextUtils.isEmpty(matetialAssetUrl)) {
            getMaterialDetail(type, materialId, callback);
            return;
        }
        assetInUIThread("getMaterialByBusiness");
        MaterialRequest request = new MaterialRequest.MaterialRequestBuilder()
                .callback(callback)
                .materialType(type)
                .materialId(String.valueOf(materialId))
                .assetUrl(matetialAssetUrl).build();
        VExecutorManager.INSTANCE.io().submit(() -> {
            final MaterialResult result = mMaterialSource.getMaterialResource(request);
            if (result != null && result.success) {
                if (TextUtils.isEmpty(((Material) result.data).getDownloadPath())) {
                    mUIHandler.post(() -> downLoadMaterialResource(((Material) result.data), new MaterialResourceCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            callback.onSuccess(result.data);
                        }

                        @Override
                        public void onFail(int code, String information) {
                            callback.onFail(result.code, result.message);
                        }
                    }));
                } else {
                    mUIHandler.post(() -> callback.onSuccess(result.data));
                }
            } else {
                mUIHandler.post(() -> callback.onFail(result.code, result.message));
            }
        });
    }

    /**
     * On success two tasks are posted to the same main looper: the callback first, then
     * synMaterialInfo. The looper runs them in that order.
     */
    public void getMaterialDetailInfo(long assetId, MaterialResourceCallback callback) {
        assetInUIThread("getMaterialByBusiness");
        final MaterialRequest request = new MaterialRequest.MaterialRequestBuilder()
                .callback(callback)
                .materialId(String.valueOf(assetId)).build();
        AsyncRunner.execute(() -> {
            final MaterialResult result = mMaterialSource.getMaterialDetail(request);
            if (result != null && result.success) {
                mUIHandler.post(() -> callback.onSuccess(result.data));
                // Must run on the main thread because synMaterialInfo calls getMaterialDetail,
                // which asserts it. Exceptions are printed so they do not reach the looper.
                mUIHandler.post(() -> {
                    try {
                        synMaterialInfo(assetId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                mUIHandler.post(() -> callback.onFail(result.code, result.message));
            }
        });
    }

    /**
     * Fetches the material's detail and, when a non-null template arrives, downloads its resource.
     * The type is chosen from the id's decimal prefix. An id matching none of the prefixes does
     * nothing.
     */
    private void synMaterialInfo(long assetId) {
        String assetIdStr = String.valueOf(assetId);
        MaterialResourceCallback materialResourceCallback = null;
        String assetType = null;
        MaterialResourceCallback fileCallback = new MaterialResourceCallback() {
            @Override
            public void onSuccess(Object obj) {
                File file = (File) obj;
                handleFile(file);
            }

            public void handleFile(File file) {
            }

            @Override
            public void onFail(int code, String information) {

            }
        };

        // "15" and "12" are tested before "1" because both also start with "1". For example,
        // 1500000042 maps to "15", and 1300000001 falls through to "1".
        if (assetIdStr.startsWith("15")) {
            assetType = "15";
            materialResourceCallback = new MaterialResourceCallback() {
                @Override
                public void onSuccess(Object obj) {
                    PictureTemplateMaterial templateMaterial = (PictureTemplateMaterial) obj;
                    handlePictureTemplate(templateMaterial);
                }

                public void handlePictureTemplate(PictureTemplateMaterial template) {
                    if (template != null) {
                        MaterialBoxManager.this.downLoadMaterialResource(template, fileCallback);
                    }
                }

                @Override
                public void onFail(int code, String information) {

                }
            };
        } else if (assetIdStr.startsWith("12")) {
            assetType = "12";
            materialResourceCallback = new MaterialResourceCallback() {
                @Override
                public void onSuccess(Object obj) {
                    TemplateMaterial templateMaterial = (TemplateMaterial) obj;
                    handleTemplate(templateMaterial);
                }

                public void handleTemplate(TemplateMaterial template) {
                    if (template != null) {
                        MaterialBoxManager.this.downLoadMaterialResource(template, fileCallback);
                    }
                }

                @Override
                public void onFail(int code, String information) {

                }
            };
        } else if (assetIdStr.startsWith("1")) {
            assetType = "1";
            materialResourceCallback = new MaterialResourceCallback() {
                @Override
                public void onSuccess(Object obj) {
                    TemplateMaterial templateMaterial = (TemplateMaterial) obj;
                    handleTemplate(templateMaterial);
                }

                public void handleTemplate(TemplateMaterial template) {
                    if (template != null) {
                        MaterialBoxManager.this.downLoadMaterialResource(template, fileCallback);
                    }
                }

                @Override
                public void onFail(int code, String information) {

                }
            };
        }

        // Guards against ids that matched no prefix, in which case both values are still null.
        if (materialResourceCallback != null && !TextUtils.isEmpty(assetType)) {
            getMaterialDetail(assetType, assetId, materialResourceCallback);
        }
    }

    /**
     * Fixes version "1", material type "15" and the ACTIVITY scene. This method has no main-thread
     * check.
     */
    public void getMaterialByActivityType(String activityType, final MaterialResourceCallback callback) {
        final MaterialRequest request = new MaterialRequest.MaterialRequestBuilder()
                .callback(callback)
                .version("1")
                .activityType(activityType)
                .materialType("15")
                .sceneType(SceneType.ACTIVITY).build();
        AsyncRunner.execute(() -> {
            final MaterialResult result = mMaterialSource.getMaterialList(request);
            if (result != null && result.success) {
                mUIHandler.post(() -> callback.onSuccess(result.data));
            } else {
                mUIHandler.post(() -> callback.onFail(result.code, result.message));
            }
        });
    }

    /**
     * Overloads that default pageSize to 60 and, where omitted, pageIndex to 1 and userLocalData
     * to false.
     */
    public void getMaterialByBusiness(boolean userLocalData, String scences, String type, String version, final int pageIndex, final MaterialResourceCallback callback) {
        getMaterialByBusiness(userLocalData, scences, type, version, pageIndex, 60, callback);
    }

    public void getMaterialByBusiness(String scences, String type, String version, final MaterialResourceCallback callback) {
        getMaterialByBusiness(false, scences, type, version, 1, 60, callback);
    }

    public void getMaterialByBusiness(String scences, String type, String version, final int pageIndex, final MaterialResourceCallback callback) {
        getMaterialByBusiness(false, scences, type, version, pageIndex, 60, callback);
    }

    /**
     * 基于MaterialBox获取不同业务下的素材列表
     *
     * @param scences     场景
     * @param materialTpe 素材类型
     * @param callback    callback
     */
    public void getBusinessTypeList(String scences, String materialTpe, final MaterialResourceCallback callback) {
        // Validation runs before the thread check, so empty arguments throw
        // IllegalArgumentException on any thread.
        if (!textIsNotEmpty(scences) || !textIsNotEmpty(materialTpe)) {
            throw new IllegalArgumentException("The params scene type or material type can not be null");
        }
        assetInUIThread("getBusinessTypeList");
        MaterialRequest request = new MaterialRequest.MaterialRequestBuilder()
                .callback(callback)
                .materialType(materialTpe)
                .sceneType(scences).build();
        AsyncRunner.execute(() -> {
            final MaterialResult result = mMaterialSource.getBizTypeList(request);
            if (result != null && result.success) {
                mUIHandler.post(() -> callback.onSuccess(result.data));
            } else {
                mUIHandler.post(() -> callback.onFail(result.code, result.message));
            }
        });
    }

    /**
     * Same as getBusinessTypeList, but with withUsed set on the request.
     */
    public void getBusinessTypeListWithUsed(String scences, String materialType, MaterialResourceCallback callback) {
        if (!textIsNotEmpty(scences) || !textIsNotEmpty(materialType)) {
            throw new IllegalArgumentException("The params scene type or material type can not be null");
        }
        assetInUIThread("getBusinessTypeList");
        MaterialRequest request = new MaterialRequest.MaterialRequestBuilder()
                .callback(callback)
                .materialType(materialType)
                .sceneType(scences)
                .withUsed(true).build();
        AsyncRunner.execute(() -> {
            final MaterialResult result = mMaterialSource.getBizTypeList(request);
            if (result != null && result.success) {
                mUIHandler.post(() -> callback.onSuccess(result.data));
            } else {
                mUIHandler.post(() -> callback.onFail(result.code, result.message));
            }
        });
    }

    private boolean textIsNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * Compares the current thread with the main looper's thread and throws
     * IllegalThreadStateException on any other thread.
     */
    private void assetInUIThread(String methodName) {
        boolean isUIThread = Thread.currentThread() == Looper.getMainLooper().getThread();
        if (!isUIThread) {
            throw new IllegalThreadStateException("Please invoked this method: " + methodName + "in UI thread");
        }
    }


    /**
     * Must be called on the main thread. The callback travels inside the request built by
     * buildSourceSpec, and this method never invokes it itself. Nothing happens if the source is
     * null.
     */
    public void downLoadMaterialResource(Material material, MaterialResourceCallback callback) {
        assetInUIThread("downLoadMaterialResource");
        MaterialRequest request = buildSourceSpec(material, callback);
        if (mMaterialSource != null) {
            mMaterialSource.downloadMaterialSource(request);
        }
    }

    /**
     * When the local-data switch is on, it returns without ever calling the callback. Otherwise
     * the source's newest-material check runs in the background and the result is posted to the
     * main thread.
     */
    public void checkMaterialNewest(String sceneType, List<String> assetKeys, MaterialResourceCallback callback) {
        if (MaterialBoxSwitch.useLocalData()) {
            if (DebugUtils.isDebug()) {
                Log.i(TAG, " use local data, do not need checkout material newest!");
            }
            return;
        }
        MaterialRequest request = new MaterialRequest.MaterialRequestBuilder()
                .callback(callback)
                .sceneType(sceneType)
                .assetKeys(assetKeys).build();
        AsyncRunner.execute(() -> {
            final MaterialResult result = mMaterialSource.getNewestMaterial(request);
            if (result != null && result.success) {
                mUIHandler.post(() -> {
                    callback.onSuccess(result.data);
                });
            } else {
                mUIHandler.post(() -> {
                    callback.onFail(result.code, result.message);
                });
            }
        });
    }

    /**
     * Shared by download and cancel, so a cancel request carries the same asset URL, material and
     * effect id as the download it targets.
     */
    private MaterialRequest buildSourceSpec(Material material, MaterialResourceCallback callback) {
        return new MaterialRequest.MaterialRequestBuilder()
                .assetUrl(material.getAssetUrl())
                .callback(callback)
                .material(material)
                .materialId(String.valueOf(material.getEffectId())).build();
    }

    /**
     * Ignores a null material. The cancel request carries no callback.
     */
    public void cancelDownloadRes(Material material) {
        if (mMaterialSource != null && material != null) {
            mMaterialSource.cancelDownload(buildSourceSpec(material, null));
        }
    }

    /**
     * Passes an empty string as scenes and moves this method's scenes argument into the type
     * position of the three-argument overload.
     */
    public void addUsedMaterial(String scenes, Material material) {
        addUsedMaterial("", scenes, material);
    }

    /**
     * A null material is logged and then ignored without reaching the source.
     */
    public void addUsedMaterial(String scenes, String type, final Material material) {
        Log.i(TAG, " addUsedMaterial type: " + type);
        if (material == null) {
            return;
        }
        this.mMaterialSource.addUsedMaterial(scenes, type, material);
    }

    /**
     * Clears the pending main-thread posts and data-thread messages, quits the data thread, then
     * releases the source. An IOException from the source is printed. Nulling sInstance last means
     * the next getInstance builds a new manager with a new thread and cache.
     */
    public void release() {
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
        if (mDataSourceHandler != null) {
            mDataSourceHandler.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
        if (mMaterialSource != null) {
            try {
                mMaterialSource.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        released = true;
        sInstance = null;
    }
}
