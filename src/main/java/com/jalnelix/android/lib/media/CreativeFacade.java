/*
 * Serves as the process-wide entry point of a media creation flow. init keeps the application
 * context and a global CreativeConfig, subscribes to the mediaConfig cloud key, whose fields are
 * copied into CloudConfig2, and prepares the media environment. Public actions such as
 * startCreateFlow, addAssets, moveAsset, deleteAsset, previewAsset, editAsset and publish read
 * CreativeStateManager's current state. They switch it to the result, capture, preview, edit or
 * publish state and pass the asset list with a params object to that state's handle method.
 * mBusinessConfig, mTempConfig and the draft flags hold per-flow state, which finishCreateFlow
 * logs as a workEnd event and then resets.
 */
package com.jalnelix.android.lib.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.jalnelix.android.lib.configmap.ConfigMap;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.CloudConfig2;
import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.bus.EventBus;
import com.jalnelix.android.lib.media.base.ut.SessionUTUtil;
import com.jalnelix.android.lib.media.base.util.CacheFileManager;
import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.base.util.DebugUtils;
import com.jalnelix.android.lib.media.base.util.FileUtils2;
import com.jalnelix.android.lib.media.callback.AssetsCallback;
import com.jalnelix.android.lib.media.callback.UploadCallback;
import com.jalnelix.android.lib.media.choose.PickerLauncher;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.create.ui.AssetPickerHelper;
import com.jalnelix.android.lib.media.create.ui.MediaPublishProcessHelper;
import com.jalnelix.android.lib.media.create.ui.SingleCameraActivity;
import com.jalnelix.android.lib.media.data.UserConfigBean;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxInitializer;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.media.VideoCompressor;
import com.jalnelix.android.lib.media.media.DefaultVideoCompressor;
import com.jalnelix.android.lib.media.mediakit.MediaEnvironment;
import com.jalnelix.android.lib.media.mediakit.core.MediaExporter;
import com.jalnelix.android.lib.media.state.CreativeStateManager;
import com.jalnelix.android.lib.media.state.params.AssetStateParams;
import com.jalnelix.android.lib.media.state.params.CreativeStateParams;
import com.jalnelix.android.lib.media.state.params.MediaStateParams;
import com.jalnelix.android.lib.media.state.params.ResultStateParams;
import com.jalnelix.android.lib.media.state.params.SaveStateParams;
import com.jalnelix.android.lib.media.state.params.StateParams;
import com.jalnelix.android.lib.media.template.TemplateLauncher;
import com.jalnelix.android.lib.media.ugckit.CreateSameParams;
import com.jalnelix.android.lib.media.ugckit.utils.ToastUtils2;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import com.jalnelix.android.lib.media.ugckit.video.player.MusicPlayer2;
import com.jalnelix.android.lib.media.util.AssetCounter;
import com.jalnelix.android.lib.media.util.AssetStore;
import com.jalnelix.android.lib.media.util.MediaEventLogger;
import com.jalnelix.android.lib.media.util.UserConfigLoader;
import com.jalnelix.android.lib.media.image.ImageServiceRegistry;
import com.jalnelix.android.lib.media.video.VideoServiceRegistrar;
import com.jalnelix.android.wdb.business.tool.ThreadExecutors;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.configcenter.OnValueLoadedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import melrelor.bitmap.BitmapCachePool;
import melrelor.draft.DraftApi;
import melrelor.draft.DraftManager;
import melrelor.editor.VideoEditor2;
import melrelor.publish.PublishReceiver;
import melrelor.service.Service2;
import melrelor.service.ServiceRegistry;
import melrelor.util4.MaterialStore;

/**
 * @desc wd-sdk对外提供的能力接口
 */

public class CreativeFacade {
    private static final String TAG = "CreativeFacade";

    /**
     * Application context rather than the caller's, set by init; getAppContext returns null until
     * init has run.
     */
    private static Context sContext;
    /**
     * Created eagerly when the class loads, so getInstance normally returns this object without
     * building another one.
     */
    private static CreativeFacade sFacadeInstance = new CreativeFacade();
    /**
     * Supplies the extra service that registerServices adds to ServiceRegistry when the play
     * library is enabled; while it is null that registration is skipped.
     */
    private ServiceProvider serviceInterface;

    /**
     * Keyed by session id: startCreateFlow stores false when a session starts, and
     * workEndEventCommit flips it to true, so workEnd is tracked at most once per session and not
     * at all for sessions that never got an entry.
     */
    private final Map<String, Boolean> mWorkEndCache = new HashMap<>();
    /**
     * Time of the last call that went through fastDoubleClick, shared by every guarded action, so
     * a tap on one action within a second also blocks a different action.
     */
    private long mLastTimeStamp;
    /**
     * Config given to init and the template for the per-flow copies made by createBusinessConfig
     * and getCurrentConfig.
     */
    private static CreativeConfig sGlobalConfig;
    /**
     * Config of the running flow; startCreateFlow replaces it with the caller's config when a
     * fresh session starts, and createBusinessConfig replaces it with a new copy of the global
     * config.
     */
    private CreativeConfig mBusinessConfig;
    /**
     * Config handed to startCreateFlow while a flow is already under way; toDirectPick and toInner
     * prefer it over mBusinessConfig when they open the picker.
     */
    private CreativeConfig mTempConfig;
    /**
     * Static and returned as this same object by getCompressedMap, so every caller sees and
     * changes one shared map.
     */
    private static Map<String, String> compressedMap = new HashMap<>();
    /**
     * Created lazily by checkCreateDraft and set back to null by deleteDraftAssets, so the next
     * draft call builds a new manager.
     */
    private DraftApi mCreateDraft=null;
    /**
     * Set by every draft call through checkCreateDraft and cleared again at the end of
     * finishCreateFlow.
     */
    private boolean useDraft=false;//是否使用草稿箱 默认false为本地
    /**
     * Set by saveEditedAssets; while it is true, finishCreateFlow keeps the result asset cache. It
     * is cleared at the end of finishCreateFlow.
     */
    private boolean saveToDraft=false; //完成编辑是否保存到草稿箱

    /**
     * Private, so instances come only from the static field and getInstance.
     */
    private CreativeFacade() {
    }

    public static CreativeFacade getInstance() {
        if (sFacadeInstance == null) {
            sFacadeInstance = new CreativeFacade();
        }
        return sFacadeInstance;
    }

    /**
     * Order matters: the application context is stored before SdkContext and MediaEnvironment are
     * initialized with it, and sGlobalConfig is set before the user-config task can adjust it.
     * addBuyerUserConfig runs on an I/O thread, so its changes to config may land after init
     * returns. Call this before any method that reads the configs, since those throw or fail while
     * sGlobalConfig is null.
     */
    public static void init(Context context, CreativeConfig config) {
        MediaPublishProcessHelper.init();
        sContext = context.getApplicationContext();
        sGlobalConfig = config;
        addBuyerUserConfig(context,config);
        MaterialBoxInitializer.init(context);
        listenConfig(context);
        SdkContext.init(sContext);
        MediaEnvironment.getInstance().init(sContext);
    }

    /**
     * Reads mediaConfig once through a load listener and also subscribes to later changes; both
     * paths end in updateConfig, so each new cloud value overwrites the flags set by the previous
     * one.
     */
    private static void listenConfig(Context context) {
        ConfigCenter.getInstance().getConfig(context, "mediaConfig", String.class, new OnValueLoadedListener<String>() {
            @Override
            public void onValueLoaded(String s) {
                applyConfig(s);
            }

            private void applyConfig(String s) {
                Log.i(TAG, " get config value: " + s);
                // Null or empty values are ignored, so the flags applied earlier stay in force.
                if (!TextUtils.isEmpty(s)) {
                    updateConfig(s);
                }
            }
        }, !ConfigMap.getDefault().isFastApp());
        ConfigCenter.getInstance().addConfigChangedListener(context, "mediaConfig", new ConfigCenter.OnConfigChangedListener() {
            @Override
            public void configChanged(String key, Object value) {
                Log.i(TAG, " cloud config update key: " + key + " value: " + value);
                // Changes for other keys, and values that are not strings, are ignored.
                if ("mediaConfig".equals(key) && (value instanceof String)) {
                    updateConfig((String) value);
                }
            }
        });

    }

    /**
     * Writes each known key into CloudConfig2, using the stated default when the key is absent, so
     * an update that omits a top-level key resets that flag to its default instead of keeping the
     * old value. Nested blocks and arrays are written only when present, so their earlier values
     * survive an update that leaves them out. A JSONException stops the remaining writes but keeps
     * those already made.
     */
    private static void updateConfig(String s) {
        if(s != null){
            try{
                // Invalid JSON throws here, before any key has been written.
                JSONObject jsonObject = new JSONObject(s);
                // 是否从编辑页加载本地特效
                CloudConfig2.setConfig("effectsLocal", jsonObject.optBoolean("effectsLocal", false));
                // 是否从编辑页本地加载模板
                CloudConfig2.setConfig("localTemplate", jsonObject.optBoolean("localTemplate", false));
                // 是否使用自研sdk
                CloudConfig2.setConfig("wdsdkEnable", jsonObject.optBoolean("wdsdkEnable", false));
                // 是否启用wdcamera
                CloudConfig2.setConfig("wdcameraEnable", jsonObject.optBoolean("wdcameraEnable", false));
                // 是否使用camera2
                CloudConfig2.setConfig("camera2Enable", jsonObject.optBoolean("camera2Enable", false));
                // 是否开启渲染模块
                CloudConfig2.setConfig("track_render_enable", jsonObject.optBoolean("track_render_enable", true));
                // 是否关闭素材本地缓存
                CloudConfig2.setConfig("material_close_local_cache", jsonObject.optBoolean("material_close_local_cache", false));
                //图片上传串行并行配置
                CloudConfig2.setConfig("serial_upload_pictures",jsonObject.optBoolean("serial_upload_pictures",false));
                //未编辑的视频是否需要编码
                CloudConfig2.setConfig("needEncodeForNoEditVideo",jsonObject.optBoolean("needEncodeForNoEditVideo",false));
                //编辑预览时是否直接加载图片
                CloudConfig2.setConfig("load_edit_pic_directly",jsonObject.optBoolean("load_edit_pic_directly",true));
                // 是否禁用4K
                CloudConfig2.setConfig("disable_4K",jsonObject.optBoolean("disable_4K",false));
                //图片上传文件大小设置，不配置默认5M
                CloudConfig2.setConfig("uploadImageFileSize",jsonObject.optLong("uploadImageFileSize",1024*1024*5l));

                // 是否关闭常用特效
                CloudConfig2.setConfig("closeFrequentEffect", jsonObject.optBoolean("closeFrequentEffect", false));

                // The defaults inside this block apply only when the block exists; when it is
                // absent, none of its five keys is touched.
                JSONObject imageEditConfig = jsonObject.optJSONObject("imageEditConfig");
                if(imageEditConfig != null){
                    // 是否预加载
                    boolean preload = imageEditConfig.optBoolean("preload", true);
                    // 是否开启异步
                    boolean composeAsync2 =imageEditConfig.optBoolean("composeAsync2", true);
                    // 是否开启预览图片内存优化
                    boolean momeryConfig =imageEditConfig.optBoolean("momeryConfig", true);
                    int bmpCacheCount =imageEditConfig.optInt("bmpCacheCount", 3);
                    int outputImagePixelWidth =imageEditConfig.optInt("outputImagePixelWidth", 10000);

                    CloudConfig2.setConfig("preload", preload);
                    CloudConfig2.setConfig("composeAsync2", composeAsync2);
                    CloudConfig2.setConfig("momeryConfig", momeryConfig);
                    CloudConfig2.setConfig("bmpCacheCount", bmpCacheCount);
                    CloudConfig2.setConfig("outputImagePixelWidth",outputImagePixelWidth);
                }
                // The play-library entry settings are stored under generic key names such as url,
                // enable and name, so other code must read them by exactly those names.
                JSONObject playlibConfig = jsonObject.optJSONObject("playlibConfig");
                if(playlibConfig != null){
                    String highlightImage = playlibConfig.optString("highlightImage", "");
                    String normalImage =playlibConfig.optString("normalImage", "");
                    String url =playlibConfig.optString("url", "");
                    String name =playlibConfig.optString("name", "玩法库");
                    boolean enable = playlibConfig.optBoolean("enable", false);

                    CloudConfig2.setConfig("highlightImage", (Object) highlightImage);
                    CloudConfig2.setConfig("normalImage", (Object) normalImage);
                    CloudConfig2.setConfig("url", (Object) url);
                    CloudConfig2.setConfig("enable", enable);
                    CloudConfig2.setConfig("name", (Object) name);
                }

                // Stored under the key threadPool, not under the JSON key name
                // createThreadPoolMode.
                int threadPoolMode = jsonObject.optInt("createThreadPoolMode", 0);
                DebugLogger.logWithTag(TAG, "threadPoolMode = " + threadPoolMode);
                CloudConfig2.setConfig("threadPool", threadPoolMode);
                // Copies the string array into a list; a JSONException from any element ends
                // updateConfig with this list unwritten and every later key skipped.
                JSONArray jsonArray = jsonObject.optJSONArray("new_choose_from");
                if (jsonArray != null) {
                    int count = jsonArray.length();
                    ArrayList<String> list = new ArrayList<>();
                    for (int index = 0; index < count; index++) {
                        list.add(jsonArray.getString(index));
                    }
                    CloudConfig2.setConfig("new_choose_from", (Object) list);
                }
                // oneFilm配置
                CloudConfig2.setConfig("oneFilm", (Object) jsonObject.optString("oneFilm"));
                // 上传失败是否降级
                CloudConfig2.setConfig("uploadErrorDowngrade", jsonObject.optBoolean("uploadErrorDowngrade", true));
                // 素材文件是否需要遍历
                CloudConfig2.setConfig("scanAllFiles", jsonObject.optBoolean("scanAllFiles", true));
                // 发表的时候是否忽略编辑直接上传
                putDirectUploadIgnoreEdit(jsonObject);
                // 编码存储格式配置
                CloudConfig2.setConfig("encodeMimeType",(Object) jsonObject.optString("encodeMimeType","video/hevc"));
                // 导出异常是否重试
                CloudConfig2.setConfig("exportBlockRetry",jsonObject.optBoolean("exportBlockRetry",false));
                //导出模式白名单
                JSONArray exportModeWhiteList = jsonObject.optJSONArray("exportModeWhiteList");
                // The device model list goes both to CloudConfig2 and straight to MediaExporter,
                // so the exporter gets the new list without reading the config.
                if(exportModeWhiteList != null){
                    int len = exportModeWhiteList.length();
                    ArrayList<String> models = new ArrayList<>();
                    for (int i = 0; i < len; i++) {
                        models.add(exportModeWhiteList.getString(i));
                    }
                    CloudConfig2.setConfig("exportModeWhiteList",(Object) models);
                    MediaExporter.setDeviceModels(models);
                }

                //云控配置视频的编码分辨率，没有配置默认720p
                CloudConfig2.setConfig("encodeVideoResolution",(Object) jsonObject.optString("encodeVideoResolution","720p"));
            }catch (JSONException e){
                // Parse errors are only printed: callers get no signal, and the flags written
                // before the failure stay set.
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes one flag inside its own try block, so an exception from CloudConfig2 here is dropped
     * and updateConfig goes on with the remaining keys.
     */
    private static void putDirectUploadIgnoreEdit(JSONObject jsonObject) {
        try {
            CloudConfig2.setConfig("direct_upload_ignore_edit", jsonObject.optBoolean("direct_upload_ignore_edit", false));
        } catch (Exception e) {
        }
    }

    public static Context getAppContext() {
        return sContext;
    }

    /**
     * Always replaces mBusinessConfig with a fresh copy of the global config and returns it, which
     * discards any changes the current flow had made; throws AndroidRuntimeException if init has
     * not run. toInner uses it for the one-image selection config and setResult for new result
     * params, so both reset the flow config.
     */
    public CreativeConfig createBusinessConfig() {
        if (sGlobalConfig != null) {
            mBusinessConfig = sGlobalConfig.copyConfig();
        } else {
            throw new AndroidRuntimeException("需要先调用init方法初始化sdk");
        }
        return mBusinessConfig;
    }

    /**
     * Unlike createBusinessConfig, copies the global config only when no flow config exists yet,
     * and then keeps returning that same object.
     */
    public CreativeConfig getCurrentConfig() {
        if (sGlobalConfig == null) {
            throw new AndroidRuntimeException("需要先调用init方法初始化sdk");
        }
        if (mBusinessConfig == null) {
            mBusinessConfig = sGlobalConfig.copyConfig();
        }
        return mBusinessConfig;
    }

    /**
     * Null before init.
     */
    public CreativeConfig getGlobalConfig() {
        return sGlobalConfig;
    }

    /**
     * Same as the two-argument form with no extra map.
     */
    public boolean startCreateFlow(CreativeConfig config) {
        return startCreateFlow(config, null);
    }

    /**
     * Branches on the current state value: 5, the value isPublishing tests, refuses with a toast;
     * -1 opens a new session; 1 accepts the config into mTempConfig or marks an inner play entry;
     * 4 accepts only when supportPickDirect is true; every other value tracks workStartError and
     * refuses. Returns true when the caller may go on, false when refused.
     */
    public boolean startCreateFlow(CreativeConfig config, Map map) {
        // A from entry overrides the config's business source before any branch runs, including
        // the branches that refuse.
        if (map != null && map.get("from") != null) {
            config.setBusinessFrom(map.get("from").toString());
        }
        int state = CreativeStateManager.getInstance().getCreativeState().stateInt();
        if (state == 5) {
            if (DebugUtils.isDebug()) {
                // In debug builds the printed stack trace shows which caller tried to start a flow
                // during an upload.
                Exception e = new Exception();
                e.printStackTrace();
            }
            Toast.makeText(getAppContext(), "你有正在上传的作品，请发布完成后再继续发布", Toast.LENGTH_LONG).show();
            // Tracked with result code 1 and state 2; because the state is not 0, the event
            // carries the current state number instead of the config text.
            workStartCommit("1", "2", config, map);

            return false;
        }

        if (state == -1) {
            // Resets the event logger before the new session's first event is tracked.
            MediaEventLogger.reset();
            if (mBusinessConfig != null) {
                mBusinessConfig.updateConfig(config);
            }
            // Marks this session's workEnd as not yet sent; workEndEventCommit tracks only
            // sessions that have this false entry.
            mWorkEndCache.put(SessionUTUtil.getSessionId(), false);
            // Tracked with the caller's config as configJson before mBusinessConfig is replaced by
            // it.
            workStartCommit("0", "0", config, map);
            mBusinessConfig = config;
            // Registered before addOutMediaAssetIfNeed, which may switch to the result state
            // through setResult.
            PickerLauncher.registerPickerService();
            //添加对外拍摄的素材集合
            addOutMediaAssetIfNeed(map);
            // 注册发布结束的监听
            registerPublishFinishListener();
            return true;
        }
        else if(state == 1){
            //如果是玩法库相关，那么直接进入拍摄
            if(map != null && map.containsKey("play")){
                //标记为从玩法库进入
                config.setInnerPlayInto(true);
                //添加对外拍摄的素材集合
                addOutMediaAssetIfNeed(map);
                // mTempConfig is left as it was on this path, so a later direct pick falls back to
                // it or to mBusinessConfig.
                return true;
            }
            mTempConfig = config;
            addOutMediaAssetIfNeed(map);
            return true;
        }
        else{
            // supportPickDirect must hold a Boolean; any other type makes the cast below throw
            // ClassCastException out of this method.
            boolean selectFinish = false;
            if (map != null && map.get("supportPickDirect") != null) {
                selectFinish = (boolean) map.get("supportPickDirect");
            }
            if (state == 4 && selectFinish) {
                mTempConfig = config;
                //添加对外拍摄的素材集合
                addOutMediaAssetIfNeed(map);
                return true;
            }
            // The fixed codes 1 and 1 together with the current state number identify this refusal
            // in the workStartError event.
            workStartErrCommit("1", "1");
            return false;
        }
    }

    /**
     * Builds assets from the JSON array under addMediaList and hands them to setResult, which
     * switches to the result state. At most nine entries are read. A video is accepted only in the
     * first slot and then ends the loop, so the result is either one video or up to nine images; a
     * video entry that comes after an image is added as an image. Errors while reading the array
     * are printed and nothing is set.
     */
    private void addOutMediaAssetIfNeed(Map map) {
        if(map != null) {
            // The value must be a String; this cast sits outside the try block below.
            String addMediaList = (String) map.get("addMediaList");
            if (!TextUtils.isEmpty(addMediaList)) {
                try {
                    ArrayList<AssetInterface> mediaList = new ArrayList<>();
                    JSONArray array = new JSONArray(addMediaList);
                    int length = array.length();
                    //对数组长度进行一次判断 最大9张 超过截取数据
                    if (length == 0) {
                        return;
                    }else if(length>9){
                        length = 9;
                    }
                    for (int i = 0; i < length; i++) {
                        // optJSONObject returns null for an entry that is not an object, and the
                        // next line then throws, which the catch turns into no result at all.
                        JSONObject mediaObj = array.optJSONObject(i);
                        int mediaType = mediaObj.optInt("mediaType");
                        // Holds System.currentTimeMillis(), a millisecond value, and is passed as
                        // the date of each image asset.
                        long dateInSeconds = System.currentTimeMillis();
                        String displayName = mediaObj.optString("fileName");
                        String path = mediaObj.optString("filePath");
                        int width = mediaObj.optInt("width");
                        int height = mediaObj.optInt("height");
                        long fileSize = mediaObj.optLong("fileSize");
                        String uri = mediaObj.optString("uri");
                        Uri mUri = null;
                        if (!TextUtils.isEmpty(uri)) {
                            mUri = Uri.parse(uri);
                        }
                        //视频只在列表为空时作为视频加入，加入后结束
                        if (mediaType == 1 && mediaList.size() == 0) {
                            // Stored as its decimal string, so a duration of 15000 becomes
                            // "15000".
                            long duration = mediaObj.optLong("duration");
                            VideoAssetImpl m = new VideoAssetImpl();
                            m.captureFrom = 0;
                            m.setDuration(String.valueOf(duration));
                            m.setFrom(0);
                            m.setPath(path);
                            //创建视频信息
                            m.createVideoInfo(getAppContext());
                            mediaList.add(m);
                            m.setThumbnailImageTime(0L);
                            m.setCoverTime(0L);
                            m.setGifCoverStartTime(0L);
                            break;
                        }
                        PickerAsset image = new PickerAsset(i, displayName, path, path, dateInSeconds, width, height, fileSize, 0L, "image/*");
                        //如果指定了uri地址，则保存一下
                        if (mUri != null) {
                            image.setUri(mUri);
                        }
                        mediaList.add(image);
                    }
                    if (mediaList.size()>0) {
                        setResult(mediaList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 注册发布结束的监听
     */
    private void registerPublishFinishListener() {
        PublishReceiver.register(sContext);
    }

    /**
     * Fills the given map in place, so the map the caller passed to startCreateFlow gains these
     * tracking keys. State 0 attaches the config text; any other state attaches the current state
     * number. It then adds the size of each cache directory as one JSON string and tracks
     * workStart.
     */
    private void workStartCommit(String resultCode, String state, CreativeConfig config, Map map) {
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("resultCode", resultCode);

        map.put("state", state);
        if ("0".equals(state) && config != null) {
            map.put("configJson", config.toString());
        } else {
            map.put("create_state", CreativeStateManager.getInstance().getCreativeState().stateInt());
        }
        //业务方标识
        map.put("businessScope", config.getScope());
        try {
            //添加各目录大小
            JSONObject cachefileObj = new JSONObject();
            cachefileObj.putOpt("create_SDK_cache", FileUtils2.getDirSize(CacheFileManager.getSdkCachePath()));
            cachefileObj.putOpt("daft", FileUtils2.getDirSize(CacheFileManager.getDraftPath()));
            cachefileObj.putOpt("thumbnail", FileUtils2.getDirSize(CacheFileManager.getDraftPath()));
            cachefileObj.putOpt("imagebox", FileUtils2.getDirSize(CacheFileManager.getImageBoxPath()));
            cachefileObj.putOpt("videobox", FileUtils2.getDirSize(CacheFileManager.getVideoBoxPath()));
            cachefileObj.putOpt("videocover", FileUtils2.getDirSize(CacheFileManager.getVideoCoverPath()));
            cachefileObj.putOpt("videoupload", FileUtils2.getDirSize(CacheFileManager.getVideoUploadPath()));
            cachefileObj.putOpt("vd_auto_material", FileUtils2.getDirSize(CacheFileManager.getAutoMaterialPath()));
            map.put("cacheFileSize", cachefileObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        MediaEventLogger.track("workStart", map);
    }

    /**
     * Uses a fresh map, so no caller data is included in the workStartError event.
     */
    private void workStartErrCommit(String resultCode, String state) {
        Map<String, Object> map = new HashMap<>();
        map.put("resultCode", resultCode);
        map.put("state", state);
        map.put("create_state", CreativeStateManager.getInstance().getCreativeState().stateInt());
        MediaEventLogger.track("workStartError", map);
    }

    public void addAssets(Context context, WDMediaAssetType type, AssetsCallback callback) {
        addAssets(context, type, null, callback);
    }

    /**
     * Ignored entirely when it comes within a second of another guarded action. Otherwise it tries
     * a direct pick first, then goes to toInner when the state value is 1 and to the capture path
     * for every other state. The asset list is taken from the result state, so assets picked
     * earlier are passed along.
     */
    public void addAssets(Context context, WDMediaAssetType type, Map map, AssetsCallback callback) {

        if (fastDoubleClick()) {
            DebugLogger.logMessage("addAssets==>fastDoubleClick");
            return;
        }

        List<AssetInterface> assetList = CreativeStateManager.mResultState.getAssetList();
        int current = CreativeStateManager.getInstance().getCreativeState().stateInt();
        Log.i(TAG, " current state: " + current);

        //支持直接选择时直接进入资源选择
        if (toDirectPick(context, type, map, assetList, callback)) {
            return;
        }

        if (current == 1) {
            toInner(context, type, map, assetList, callback);
        } else {
            toCapture(context, type, map, assetList, callback);
        }
    }

    /**
     * Returns true only when the map holds supportPickDirect set to true, after opening the picker
     * with mTempConfig or, when that is null, mBusinessConfig. A null map or a non-Boolean value
     * throws inside the try and counts as false, so addAssets goes on with its normal routes.
     */
    private Boolean toDirectPick(Context context, WDMediaAssetType type, Map map, List<AssetInterface> assetList, AssetsCallback callback) {
        try {
            boolean supportPickDirect = false;
            if (map.containsKey("supportPickDirect")) {
                supportPickDirect = (boolean) map.get("supportPickDirect");
            }

            if (supportPickDirect) {
                CreativeConfig config = mTempConfig != null ? mTempConfig : mBusinessConfig;
                toChooseRes(context, config, assetList, map, callback);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Handles addAssets while the state value is 1. A createSame entry whose sceneType equals
     * SceneType.SCENE_PRIMARY starts SingleCameraActivity directly. Without a play entry it only
     * opens the picker. A play entry of type segment first picks one non-GIF image and then goes
     * to capture with it; any other play type goes straight to the capture path.
     */
    private void toInner(Context context, WDMediaAssetType type, Map map, List<AssetInterface> assetList, AssetsCallback callback) {
        // A real map is needed because the segment path later puts isInnerPlay into it.
        if (map == null) {
            map = new HashMap<>();
        }

        // Final copies are needed so the anonymous callback below can use them.
        final Map capturedMap = map;
        final AssetsCallback resultCallback = callback;

        String type_mt = "";
        long id = 0L;
        boolean isSameScene = false;

        if (map.containsKey("createSame")) {
            String createSameJson = (String) map.get("createSame");
            try {
                JSONObject jsonObject = new JSONObject(createSameJson);
                // Malformed JSON leaves the starting values, so the flow goes on as if createSame
                // had no primary scene.
                String sceneType = jsonObject.optString("sceneType", "-1");
                type_mt = jsonObject.optString("type");
                id = jsonObject.optLong("id");
                isSameScene = TextUtils.equals(sceneType, SceneType.SCENE_PRIMARY);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        PickerLauncher.registerPickerService();
        //一级场景直接到拍摄
        if (isSameScene) {
            Intent intent = new Intent(context, SingleCameraActivity.class);
            intent.putExtra("create_same_mt", type_mt);
            intent.putExtra("create_same_id", id);
            context.startActivity(intent);
            return;
        }

        boolean isSegement = false;
        // Without play, selection goes straight to the picker and the capture state is not
        // entered.
        if (!map.containsKey("play")) {
            CreativeConfig config = mTempConfig != null ? mTempConfig : mBusinessConfig;
            toChooseRes(context, config, assetList, map, callback);
            return;
        } else {
            String playJson = (String) map.get("play");
            try {
                JSONObject jsonObject = new JSONObject(playJson);
                String fallback = jsonObject.optString("type");
                isSegement = TextUtils.equals(fallback, "segment");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //segment类型先选择一张图片，再进入拍摄
        if (isSegement) {
            // The inner-play flag set by startCreateFlow is read and cleared before
            // createBusinessConfig replaces the current config with a fresh copy; the saved value
            // is passed on as isInnerPlay.
            final boolean innerPlay = getInstance().getCurrentConfig().isInnerPlayInto();
            getInstance().getCurrentConfig().setInnerPlayInto(false);
            // createBusinessConfig makes this selection config the new mBusinessConfig, limited to
            // one non-GIF image and no videos.
            CreativeConfig selectConfig = getInstance().createBusinessConfig().setSelectMode(2).setShowGif(false).setMediaAssetType(WDMediaAssetType.IMAGE_NO_GIF).setMaxTotalCount(1).setMaxVideoCount(0).setMaxImageCount(1);
            PickerLauncher.registerPickerService();
            toChooseRes(context, selectConfig, assetList, map, new AssetsCallback() {
                @Override
                public void onResult(List<AssetInterface> assetList) {
                    // The original caller's callback, not this one, is attached to the result
                    // state, so the assets finished after capture reach that caller.
                    CreativeStateManager.mResultState.setAssetsCallback(resultCallback);
                    capturedMap.put("isInnerPlay", innerPlay);
                    // The capture state is reset before the map becomes its extra, so values from
                    // an earlier capture do not mix in.
                    CreativeStateManager.mCaptureState.reset();
                    CreativeStateManager.mCaptureState.setExtra(capturedMap);
                    // mBusinessConfig is read when the pick finishes, not when it started.
                    toCapture(context, mBusinessConfig, assetList, capturedMap);
                }

                @Override
                public void onFailed(int code, String error) {
                    //选片错误的时候 将回调实际调用，提供业务方处理
                    if (resultCallback != null) {
                        resultCallback.onFailed(code, error);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            return;
        } else {
            //此处需要check当前的input是否满足创建页的要求
            toCapture(context, type, map, assetList, callback);
        }
    }

    /**
     * Tracks selectStart, then stops if a running publish blocks adding or if shouldCapture
     * rejects the current counts; both refusals have already shown a toast. Otherwise it sets the
     * media type in select mode 2 and registers services, with the play library only when there
     * are no assets and no play entry. It then attaches the callback to the result state and
     * enters the capture state.
     */
    private void toCapture(Context context, WDMediaAssetType type, Map map, List<AssetInterface> assetList, AssetsCallback callback) {

        // Tracked before the checks, so a refused attempt still produces selectStart.
        selectStartCommit(map);

        if (!canAdd(context, System.currentTimeMillis())) {
            return;
        }

        boolean select = shouldCapture(mBusinessConfig, type, assetList);
        if (!select) {
            return;
        }

        // In select mode 2 the requested type replaces the config's media type; in mode 1
        // shouldCapture may already have changed it.
        if (mBusinessConfig.getSelectMode() == 2) {
            mBusinessConfig.setMediaAssetType(type);
        }

        boolean registerPlay = mBusinessConfig.isShowPlayLib();
        if (assetList != null && assetList.size() > 0) {
            registerPlay = false;
        }
        //带play参数时不注册玩法库
        if (map != null && map.containsKey("play")) {
            registerPlay = false;
        }
        // The current config decides template and play-library registration, while
        // registerServices reads mBusinessConfig for the picker capture texts.
        registerServices(getCurrentConfig(), registerPlay);

        CreativeStateManager.mResultState.setAssetsCallback(callback);

        Log.i(TAG, " to result state ");

        toCapture(context, mBusinessConfig, assetList, map);
    }

    /**
     * Reorders the current state's asset list in place: both indexes are clamped into range, the
     * asset is removed and reinserted, the list is saved through AssetStore, handed to the result
     * state and mirrored in MaterialStore. Equal requested indexes skip the move and the stores
     * but still call setResult. With five assets, moveAsset(0, 7) clamps 7 to 4, so the first
     * asset becomes the last. A null or empty list is returned unchanged.
     */
    public List<AssetInterface> moveAsset(int fromIndex, int toIndex) {
        List assetList = CreativeStateManager.getInstance().getCreativeState().getAssetList();
        if (assetList != null && assetList.isEmpty() == false) {
            if (fromIndex == toIndex) {
                setResult(assetList);
                return assetList;
            }

            fromIndex = checkIndexValid(fromIndex, assetList);
            toIndex = checkIndexValid(toIndex, assetList);

            AssetInterface assetInterface = (AssetInterface) assetList.get(fromIndex);
            // toIndex was clamped against the original size, so it is at most the shortened list's
            // size, which add accepts as the end position; with five assets the list shrinks to
            // four and index 4 appends.
            try {
                assetList.remove(fromIndex);
                assetList.add(toIndex, assetInterface);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            Map map = new HashMap<>();
            map.put("from", fromIndex + "");
            map.put("to", toIndex + "");
            // The event records the clamped indexes, not the requested ones.
            MediaEventLogger.track("moveAsset", map);

            AssetStore.save(assetList);
            setResult(assetList);

            //同步素材位置变化
            MaterialStore.moveItem(SessionUTUtil.getSessionId(), fromIndex, toIndex);
        }
        return assetList;
    }

    /**
     * Runs moveAsset inside a ThreadExecutors task and reports from that task; any exception
     * becomes onFailed with code 500 and the exception message.
     */
    public void moveAssetAsync(final int fromIndex, final int toIndex, final AssetsCallback callback) {
        ThreadExecutors.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<AssetInterface> assetList = moveAsset(fromIndex, toIndex);
                    if (callback != null) {
                        callback.onResult(assetList);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailed(500, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Removes the asset at the clamped index from the current state's list, so an index past the
     * end deletes the last asset. For a video it also deletes editor temp files and shuts down
     * that asset's preview flow, ignoring failures. It then tracks the event, hands the list to
     * the result state, mirrors the removal in MaterialStore and resets the music player once the
     * list is empty.
     */
    public List<AssetInterface> deleteAsset(int index) {
        List assetList = CreativeStateManager.getInstance().getCreativeState().getAssetList();
        if (assetList != null && assetList.isEmpty() == false) {
            //删除之前看一下，是否合法索引
            index = checkIndexValid(index, assetList);

            AssetInterface asset = (AssetInterface) assetList.remove(index);
            if (asset != null && asset.getAssetType() == WDMediaAssetType.VIDEO) {
                try {
                    VideoEditor2.getInstance().deleteTempFiles();
                    CaptureFlowManager.findPreviewFlow(asset).shutdown();
                } catch (Exception e) {
                }
            }
            Map map = new HashMap<>();
            map.put("index", index + "");
            MediaEventLogger.track("deleteAsset", map);
            setResult(assetList);

            //同步素材删除
            MaterialStore.removeAt(SessionUTUtil.getSessionId(), index);
            if (assetList == null || assetList.size() == 0) {
                MusicPlayer2.getInstance().reset();
            }
        }
        return assetList;
    }

    /**
     * Clamps into 0 to size-1 instead of rejecting: with three assets, -2 becomes 0 and 5 becomes
     * 2. Every caller checks first that the list is not empty.
     */
    private int checkIndexValid(int index, List<AssetInterface> list) {
        int size = list.size() - 1;
        if (index < 0) {
            index = 0;
        } else if (index > size) {
            index = size;
        }
        return index;
    }

    /**
     * Switches to the preview state and hands it the asset at the clamped index together with the
     * result state's config, then tracks assetOperateEnd with the elapsed time. The list is
     * returned in every case. A fast repeat call, an empty list or missing result params return
     * before the switch, and the last two do so after assetOperateStart has already been tracked.
     */
    public List<AssetInterface> previewAsset(Context context, int index) {
        List<AssetInterface> assetList = CreativeStateManager.mResultState.getAssetList();

        if (fastDoubleClick()) {
            return assetList;
        }

        long st = System.currentTimeMillis();
        Map<String, Object> startMap = new HashMap<>();
        startMap.put("operateType", "0");
        MediaEventLogger.track("assetOperateStart", startMap);

        if (assetList != null && assetList.isEmpty() == false) {
            ResultStateParams params = CreativeStateManager.mResultState.getParams();
            if (params == null) {
                return assetList;
            }

            index = checkIndexValid(index, assetList);
            CreativeStateManager.getInstance().setCreativeState(CreativeStateManager.mPreviewState);
            // Reuses the preview state's existing params object when there is one, so fields not
            // set below keep their earlier values.
            AssetStateParams assetParams = (AssetStateParams) CreativeStateManager.mPreviewState.getParams();

            if (assetParams == null) {
                assetParams = new AssetStateParams();
            }

            assetParams.setAsset(assetList.get(index));
            assetParams.setContext(context);
            assetParams.setCreativeConfig(params.getCreativeConfig());
            CreativeStateManager.getInstance().getCreativeState().handle(assetList, assetParams, new HashMap());

            Map<String, Object> endMap = new HashMap<>();
            endMap.put("operateType", "0");
            endMap.put("resultCode", "0");

            long et = System.currentTimeMillis();
            endMap.put("duration", et - st);
            MediaEventLogger.track("assetOperateEnd", endMap);
        }
        return assetList;
    }

    /**
     * Same pattern as moveAssetAsync: previewAsset runs inside the task, and its result or the
     * exception message goes to the callback.
     */
    public void previewAssetAsync(final Context context, final int index, final AssetsCallback callback) {
        ThreadExecutors.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<AssetInterface> assetList = previewAsset(context, index);
                    if (callback != null) {
                        callback.onResult(assetList);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailed(500, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Enters the edit state for the clamped index with ready set to true, where editAsset sets it
     * to false. The callback is stored on the result state only after the edit state has handled
     * the list, and not at all after a fast repeat call, an empty list or missing params; in those
     * cases it is never called.
     */
    public void selectCover(Context context, int index, AssetsCallback callback) {
        if (fastDoubleClick()) {
            return;
        }

        List<AssetInterface> assetList = CreativeStateManager.mResultState.getAssetList();
        if (assetList != null && assetList.isEmpty() == false) {
            ResultStateParams params = CreativeStateManager.mResultState.getParams();
            if (params == null) {
                return;
            }
            index = checkIndexValid(index, assetList);
            CreativeStateManager.getInstance().setCreativeState(CreativeStateManager.mEditState);
            // Existing edit-state params are reused and overwritten field by field.
            MediaStateParams mediaParams = (MediaStateParams) CreativeStateManager.mEditState.getParams();
            if (mediaParams == null) {
                mediaParams = new MediaStateParams();
            }
            mediaParams.setActive(false);
            mediaParams.setCreativeConfig(params.getCreativeConfig());
            mediaParams.setContext(context);
            mediaParams.setIndex(index);
            mediaParams.setReady(true);
            CreativeStateManager.getInstance().getCreativeState().handle(assetList, mediaParams, new HashMap());

            CreativeStateManager.mResultState.setAssetsCallback(callback);
        }
    }

    /**
     * Like selectCover but with ready set to false; the index is clamped too, so with four assets
     * an index of 10 opens the fourth.
     */
    public void editAsset(Context context, int index, AssetsCallback callback) {
        if (fastDoubleClick()) {
            return;
        }

        List<AssetInterface> assetList = CreativeStateManager.mResultState.getAssetList();
        if (assetList != null && assetList.isEmpty() == false) {
            ResultStateParams params = CreativeStateManager.mResultState.getParams();
            if (params == null) {
                return;
            }
            index = checkIndexValid(index, assetList);
            CreativeStateManager.getInstance().setCreativeState(CreativeStateManager.mEditState);
            MediaStateParams mediaParams = (MediaStateParams) CreativeStateManager.mEditState.getParams();
            if (mediaParams == null) {
                mediaParams = new MediaStateParams();
            }
            mediaParams.setActive(false);
            mediaParams.setCreativeConfig(params.getCreativeConfig());
            mediaParams.setContext(context);
            mediaParams.setReady(false);
            mediaParams.setIndex(index);
            CreativeStateManager.getInstance().getCreativeState().handle(assetList, mediaParams, new HashMap());

            CreativeStateManager.mResultState.setAssetsCallback(callback);
        }
    }

    /**
     * Unlike moveAssetAsync and previewAssetAsync, this task reports no result or failure itself;
     * the callback is only handed to editAsset, which stores it on the result state.
     */
    public void editAssetAsync(final Context context, final int index, final AssetsCallback callback) {
        ThreadExecutors.execute(new Runnable() {
            @Override
            public void run() {
                editAsset(context, index, callback);
            }
        });
    }

    /**
     * 发布
     *
     * @param saveToDisk
     * @param context
     * @param callback
     */
    public void publish(boolean saveToDisk, Context context, UploadCallback callback) {
        Log.i(TAG, " publish method state is invoked");
        if (fastDoubleClick()) {
            return;
        }

        // While the state is already 5, a new publish goes ahead only when the publish state
        // reports an upload in progress; otherwise the call is dropped.
        if (CreativeStateManager.getInstance().getCreativeState().stateInt() == 5) {
            if (!CreativeStateManager.mPublishState.isUploading()) {
                return;
            }
        }

        // Needs a non-empty result list and result params; the upload callback is set and the
        // publish state entered only after both checks pass.
        List<AssetInterface> assetList = CreativeStateManager.mResultState.getAssetList();
        if (assetList != null && assetList.isEmpty() == false) {
            ResultStateParams params = CreativeStateManager.mResultState.getParams();
            if (params == null) {
                return;
            }
            CreativeStateManager.mPublishState.setUploadCallback(callback);
            CreativeStateManager.getInstance().setCreativeState(CreativeStateManager.mPublishState);
            // Reuses existing publish params when present and fills in the config from the result
            // state, the context and the saveToDisk flag.
            SaveStateParams saveParams = (SaveStateParams) CreativeStateManager.mPublishState.getParams();

            if (saveParams == null) {
                saveParams = new SaveStateParams();
            }
            saveParams.setCreativeConfig(params.getCreativeConfig());
            saveParams.setContext(context);
            saveParams.setSaveToDisk(saveToDisk);
            Log.i(TAG, " start upload");
            CreativeStateManager.getInstance().getCreativeState().handle(assetList, saveParams, new HashMap());
        }
    }

    /**
     * Returns early when the flow config turns the progress view off; with no flow config at all
     * the view is still shown. A non-empty thumbnail argument wins; otherwise the first result
     * asset's thumbnail is used when it has one, and with neither, setThumbnail is not called.
     */
    public void updatePublishProgress(int progress, String thumbnail) {
        if (mBusinessConfig != null && !mBusinessConfig.isShowProcessView()) {
            return;
        }
        Log.i(TAG, "updatePublishProgress " + progress);
        MediaPublishProcessHelper.show();

        if (!TextUtils.isEmpty(thumbnail)) {
            MediaPublishProcessHelper.setThumbnail(thumbnail);
        } else {
            //没有传入封面时，使用第一个素材的缩略图
            List<AssetInterface> assetList = CreativeStateManager.mResultState.getAssetList();
            if (assetList != null && assetList.size() > 0) {
                AssetInterface asset = assetList.get(0);
                String coverImage = asset.getThumbnailImage();
                if (!TextUtils.isEmpty(coverImage)) {
                    MediaPublishProcessHelper.setThumbnail(coverImage);
                }
            }
        }
        MediaPublishProcessHelper.updateProgress(progress);
    }

    public void hidePublishProgress() {
        MediaPublishProcessHelper.hide();
    }

    /**
     * Hides the progress view before forwarding the outcome and intent to
     * MediaPublishProcessHelper.
     */
    public void publishResult(boolean success, Intent intent) {
        MediaPublishProcessHelper.hide();
        MediaPublishProcessHelper.onPublishResult(success, intent);
    }

    /**
     * 结束创作流程
     */
    public void finishCreateFlow() {
        //保存到草稿箱时不清除物料缓存
        if (CreativeStateManager.mPublishState != null && CreativeStateManager.mPublishState.getUploadStatus() == "0" && !saveToDraft) {
            // Skipped when saveToDraft is set, so material saved to drafts keeps its cache.
            CreativeStateManager.mResultState.clearAssetCache();
        }
        //恢复默认显示发布进度
        sGlobalConfig.setShowProcessView(true);
        //发布完成之后 直接关闭压缩
        sGlobalConfig.setMakeCompress(false);
        // Order matters: workEnd is tracked while the result list, capture type and flow config
        // still exist, before resetState clears the state machine and the services and event bus
        // are torn down.
        workEndEventCommit();
        resetState();
        destroyServices();
        releaseEventBus();
        //释放播放器资源
        MusicPlayer2.getInstance().release();
        //释放图片缓存
        BitmapCachePool.getInstance().clear();

        //恢复之前状态
        useDraft=false;
        saveToDraft=false;
    }

    /**
     * Tracks workEnd once per session, only when the session id maps to false as set by
     * startCreateFlow; it stores true first, so a second finish does not repeat it. Unless the
     * upload status equals "2", it adds a media type: 0 for images only, 3 for images with a GIF
     * thumbnail, 1 for video only, 2 for both, 4 for both with a GIF thumbnail, and -1 when there
     * are no assets.
     */
    private void workEndEventCommit() {
        String sessionId = SessionUTUtil.getSessionId();
        Boolean workendTag = mWorkEndCache.get(sessionId);
        if (workendTag != null && !workendTag) {
            mWorkEndCache.put(sessionId, true);
            Map<String, Object> workEndMap = new HashMap<>();
            String resultCode = CreativeStateManager.mPublishState.getUploadStatus();
            workEndMap.put("resultCode", resultCode);
            //当前整个创作流程的用时
            workEndMap.put("duration", MediaEventLogger.getDuration());
            //拍摄类型
            workEndMap.put("captureType", CreativeStateManager.mCaptureState.getCaptureType());
            try {
                //添加各目录大小
                JSONObject cachefileObj = new JSONObject();
                cachefileObj.putOpt("create_SDK_cache", FileUtils2.getDirSize(CacheFileManager.getSdkCachePath()));
                cachefileObj.putOpt("daft", FileUtils2.getDirSize(CacheFileManager.getDraftPath()));
                cachefileObj.putOpt("thumbnail", FileUtils2.getDirSize(CacheFileManager.getDraftPath()));
                cachefileObj.putOpt("imagebox", FileUtils2.getDirSize(CacheFileManager.getImageBoxPath()));
                cachefileObj.putOpt("videobox", FileUtils2.getDirSize(CacheFileManager.getVideoBoxPath()));
                cachefileObj.putOpt("videocover", FileUtils2.getDirSize(CacheFileManager.getVideoCoverPath()));
                cachefileObj.putOpt("videoupload", FileUtils2.getDirSize(CacheFileManager.getVideoUploadPath()));
                cachefileObj.putOpt("vd_auto_material", FileUtils2.getDirSize(CacheFileManager.getAutoMaterialPath()));
                workEndMap.put("cacheFileSize", cachefileObj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!"2".equals(resultCode)) {
                List<AssetInterface> list = CreativeStateManager.mResultState.getAssetList();
                boolean hasVideo = AssetCounter.hasVideo(list);
                int imageCounts = AssetCounter.countImages(list);
                boolean hasImage = imageCounts > 0;
                // For two images and one video with no GIF thumbnail, hasImage and hasVideo are
                // both true, so mediaType ends as 2.
                int mediaType = -1;
                if (hasImage && !hasVideo) {
                    mediaType = 0;
                    if (AssetCounter.hasGifThumbnail(list)) mediaType = 3;
                } else if (!hasImage && hasVideo) {
                    mediaType = 1;
                } else if (hasImage && hasVideo) {
                    mediaType = 2;
                    if (AssetCounter.hasGifThumbnail(list)) mediaType = 4;
                }
                workEndMap.put("mediaType", mediaType);
            }

           //业务方标识
            workEndMap.put("businessScope",getCurrentConfig().getScope());
            MediaEventLogger.track("workEnd", workEndMap);
        }
    }

    private void resetState() {
        Log.i(TAG, " reset state is invoked");
        CreativeStateManager.getInstance().reset();
    }

    /**
     * Shuts down every capture flow, skipping null entries, before clearing the service registry
     * and the flow list.
     */
    private void destroyServices() {
        for (Service2 flow : CaptureFlowManager.getAllFlowItems()) {
            if (flow != null) {
                flow.shutdown();
            }
        }
        ServiceRegistry.getInstance().clear();
        CaptureFlowManager.clearFlows();
    }

    private void releaseEventBus() {
        EventBus.getInstance().clear();
    }

    /**
     * Shortcut that always allows play-library registration; setResult uses it.
     */
    private void registerServices(CreativeConfig config) {
        registerServices(config, true);
    }

    /**
     * Registers picker capture, image and video services on every call, the template launcher only
     * when the config shows templates, and the provider's service only when the config shows the
     * play library, registerPlay is true and a provider was set. The picker texts come from
     * mBusinessConfig, not from config, so mBusinessConfig must be set before this runs.
     */
    public void registerServices(CreativeConfig config, boolean registerPlay) {
        PickerLauncher.registerPickerCapture(mBusinessConfig.getEditNextText(), mBusinessConfig.getBusinessFrom());
        ImageServiceRegistry.registerAllServices();
        VideoServiceRegistrar.registerAllServices();
        if (config.isShowTemplate()) {
            TemplateLauncher.register();
        }
        if (config.isShowPlayLib() && registerPlay && serviceInterface != null) {
            ServiceRegistry.getInstance().register(serviceInterface.getService());
        }
    }

    /**
     * Stored for registerServices; passing null stops play-library registration.
     */
    public void setServiceInterface(ServiceProvider provider) {
        serviceInterface = provider;
    }

    /**
     * 创作结束之前作品素材结果
     *
     * @return
     */
    public List<AssetInterface> getResult() {
        return CreativeStateManager.mResultState.getAssetList();
    }

    /**
     * Switches to the result state and hands it the list, creating result params when it has none.
     * The flow config of the state that was active before the switch, if any, replaces the params
     * config, so settings carry over from capture or edit. Every call re-registers services, and
     * creating params also resets mBusinessConfig through createBusinessConfig. Position is set to
     * 0 and enabled to false before handling.
     */
    public void setResult(List list) {
        // Read before the switch below, because afterwards getCreativeState returns the result
        // state.
        StateParams oldParams = CreativeStateManager.getInstance().getCreativeState().getParams();
        //调用此方法前，先根据当前的状态，将result状态的参数确定
        CreativeStateManager.getInstance().setCreativeState(CreativeStateManager.mResultState);
        ResultStateParams params = (ResultStateParams) CreativeStateManager.getInstance().getCreativeState().getParams();
        if (params == null) {
            params = new ResultStateParams();
            params.setCreativeConfig(createBusinessConfig());
        }
        // When params were just created, getCurrentConfig returns the copy createBusinessConfig
        // made a line earlier.
        registerServices(this.getCurrentConfig());
        params.setEnabled(false);

        //沿用之前状态的配置
        if (oldParams != null && oldParams.getFlowConfig() != null) {
            params.setCreativeConfig(oldParams.getFlowConfig());
        }

        params.setPosition(0);
        CreativeStateManager.mResultState.handle(list, params, new HashMap());
    }

    /**
     * Allows adding unless the state is 5 and the publish state reports no upload in progress. In
     * that blocked case it shows a toast and tracks selectEnd with result code 1, type 2 and the
     * time since st, so an st taken 40 ms earlier gives a duration of 40.
     */
    private boolean canAdd(Context context, long st) {
        boolean pass = true;

        if (isPublishing()) {
            if (isPublishing() && CreativeStateManager.getInstance().mPublishState.isUploading()) {
                pass = true;
            } else {
                pass = false;
            }
        }
        if (!pass) {

            if (DebugUtils.isDebug()) {
                Exception e = new Exception();
                e.printStackTrace();
            }
            Toast.makeText(context, "你有正在上传的作品，请发布完成后再继续发布", Toast.LENGTH_LONG).show();
            Map<String, Object> endMap = new HashMap<>();
            endMap.put("resultCode", "1");
            long et = System.currentTimeMillis();
            endMap.put("duration", et - st);
            endMap.put("type", "2");
            MediaEventLogger.track("selectEnd", endMap);
        }
        return pass;
    }

    /**
     * Checks only the state value; it does not look at the publish state's upload flag.
     */
    public boolean isPublishing() {
        return CreativeStateManager.getInstance().getCreativeState().stateInt() == 5;
    }

    /**
     * Updates the timestamp on every call, accepted or not, so each call is measured from the one
     * before it. Calls at t, t+800, t+1600 and t+2700 ms: the first and last pass, the middle two
     * are rejected. The very first call passes because mLastTimeStamp starts at 0.
     */
    private boolean fastDoubleClick() {
        long nowTimeStamp = System.currentTimeMillis();
        long timeInterval = nowTimeStamp - mLastTimeStamp;
        mLastTimeStamp = nowTimeStamp;
        if (timeInterval < 1000) {
            return true;
        }
        return false;
    }

    /**
     * Enters the capture state and fills its params from the map. expectedTab sets the tab,
     * extraCrop parses crop params and its single-tab index 1 or 2 switches the tab to picker or
     * takePhoto, and extraValue parses extra params. A createSame entry adds id and type; a
     * secondary or primary scene switches config to images in select mode 2, and type 1 or 7 to
     * all media in mode 2. The previous mode and type are saved into the map. handleCapture then
     * receives the list, params and map.
     */
    private void toCapture(Context context, CreativeConfig config, List<AssetInterface> assetList, Map map) {
        CreativeStateManager.getInstance().setCreativeState(CreativeStateManager.mCaptureState);
        // Reuses the capture state's existing params when there are any, so fields not set here
        // keep earlier values.
        CreativeStateParams params = (CreativeStateParams) CreativeStateManager.mCaptureState.getParams();
        if (params == null) {
            params = new CreativeStateParams();
        }

        params.setContext(context);
        params.setCreativeConfig(config);
        if (map != null) {
            String extraTab = (String) map.get("expectedTab");
            if (!TextUtils.isEmpty(extraTab)) {
                params.setType(extraTab);
            }
            String extraCrop = (String) map.get("extraCrop");
            if (!TextUtils.isEmpty(extraCrop)) {
                params.parseCropParams(extraCrop);
                if(params.getCropParams() != null){
                    int t = params.getCropParams().getSingleTabIndex();
                    // The crop tab is applied after expectedTab, so it wins when both are given.
                    if(t == 1){
                        params.setType("picker");
                    }else if(t == 2){
                        params.setType("takePhoto");
                    }
                }
            }
            String extraPara = (String) map.get("extraValue");
            if (!TextUtils.isEmpty(extraPara)) {
                params.parseExtraParams(extraPara);
            }

            // 创同款处理
            try {
                // Without a createSame entry the null string makes the JSONObject constructor
                // throw, and the catch skips this whole block after printing the exception.
                String createSameJson = (String) map.get("createSame");
                JSONObject jsonObject = new JSONObject(createSameJson);
                CreateSameParams createSameParams = new CreateSameParams();
                createSameParams.setId(jsonObject.optLong("id"));
                int type = jsonObject.optInt("type");
                createSameParams.setType(type);
                params.setCreateSameParams(createSameParams);
                String sceneType = jsonObject.optString("sceneType");
                if (SceneType.SCENE_SECONDARY.equals(sceneType) || SceneType.SCENE_PRIMARY.equals(sceneType)) {
                    int createOriginSelectMode = config.getSelectMode();
                    WDMediaAssetType createOriginSelectMediaType = config.getMediaAssetType();
                    config.setMediaAssetType(WDMediaAssetType.IMAGE);
                    config.setSelectMode(2);
                    // The original mode and type go into the caller's map, which handleCapture
                    // receives below; config itself is changed in place.
                    map.put("createOriginSelectMode", createOriginSelectMode);
                    map.put("createOriginSelectMediaType", createOriginSelectMediaType);
                    // Primary scenes also open the photo tab, overriding expectedTab and the crop
                    // choice.
                    if (SceneType.SCENE_PRIMARY.equals(sceneType)) {
                        params.setType("takePhoto");
                    }
                } else if ("1".equals(String.valueOf(type)) || "7".equals(String.valueOf(type))) {
                    int createOriginSelectMode = config.getSelectMode();
                    WDMediaAssetType createOriginSelectMediaType = config.getMediaAssetType();
                    config.setMediaAssetType(WDMediaAssetType.ALL);
                    config.setSelectMode(2);
                    map.put("createOriginSelectMode", createOriginSelectMode);
                    map.put("createOriginSelectMediaType", createOriginSelectMediaType);
                } else {
                    // A scene type that matches neither known scene only shows a toast; an absent
                    // scene type shows nothing.
                    if (!TextUtils.isEmpty(sceneType)) {
                        ToastUtils2.showToast(context, "暂无法一键应用，欢迎自由发挥哦", Toast.LENGTH_SHORT);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        CreativeStateManager.mCaptureState.handleCapture(assetList, params, map);
    }

    /**
     * Maps the config's media type to a picker type and count: image and image_no_gif use the max
     * image count, video the max video count and all the max total count, while any other type
     * asks for one item as image. The helper is built around callback and registers its receiver
     * on context before launching. For an ALL config with a total of 9, the picker opens as all
     * with 9.
     */
    private void toChooseRes(Context context, CreativeConfig config, List<AssetInterface> assetList, Map map, AssetsCallback callback) {

        AssetPickerHelper helper = new AssetPickerHelper(callback);
        helper.registerResultReceiver(context);

        String mediaType = "image";
        int requestCount = config.getMaxImageCount();
        int maxSelectTotalCount = config.getMaxTotalCount();
        int maxSelectVideoCount = config.getMaxVideoCount();
        if (config.getMediaAssetType() == WDMediaAssetType.IMAGE) {
        } else if (config.getMediaAssetType() == WDMediaAssetType.VIDEO) {
            mediaType = "video";
            requestCount = maxSelectVideoCount;
        } else if (config.getMediaAssetType() == WDMediaAssetType.ALL) {
            mediaType = "all";
            requestCount = maxSelectTotalCount;
        }else if (config.getMediaAssetType() == WDMediaAssetType.IMAGE_NO_GIF) {
            mediaType = "image_no_gif";
        } else {
            requestCount = 1;
        }

        helper.startPicker(context, mediaType, requestCount, 1);

    }

    /**
     * 发送拍摄方式
     *
     * @param map
     */
    private void selectStartCommit(Map<String, String> map) {
        String extraTab = "0";// 拍摄 录制 选照片 混合的标志位 默认为0
        if (map != null) {
            // expectedTab must be a String, since the map is read through a String-typed view.
            String expectedTab = map.get("expectedTab");
            if (!TextUtils.isEmpty(expectedTab)) {
                // Unknown tab names keep 0, the same code as picker.
                switch (expectedTab) {
                    case "picker":
                        extraTab = "0";
                        break;
                    case "recordVideo":
                        extraTab = "1";
                        break;
                    case "takePhoto":
                        extraTab = "2";
                        break;
                    case "template":
                        extraTab = "3";
                        break;
                }
            }

        }
        // captureType is tracked before selectStart, with the tab code as its value.
        MediaEventLogger.track("captureType", extraTab);
        MediaEventLogger.track("selectStart");
    }

    /**
     * With assets present, select mode 1 narrows the media type to video if any asset is a video
     * and to image otherwise. Select mode 2 refuses when the pair's first count is at least 1 and
     * its second at least 9, when the first is at least 1 and a video is requested, or when the
     * second is at least 9 and an image is requested, each with its own toast. A pair of 1 and 3
     * refuses a VIDEO request but passes an IMAGE one. With no assets, mode 1 widens the type to
     * ALL.
     */
    private boolean shouldCapture(CreativeConfig config, WDMediaAssetType type, List<AssetInterface> assetList) {
        if (assetList != null && assetList.size() > 0) {
            boolean hasVideo = AssetCounter.hasVideo(assetList);
            if (config.getSelectMode() == 1) {
                if (hasVideo) {
                    config.setMediaAssetType(WDMediaAssetType.VIDEO);
                } else {
                    config.setMediaAssetType(WDMediaAssetType.IMAGE);
                }
            } else if (config.getSelectMode() == 2) {
                Pair res = AssetCounter.countVideoAndImage(assetList);
                if ((int) res.first >= 1 && (int) res.second >= 9) {
                    Toast.makeText(getAppContext(), "暂时无法继续添加素材", Toast.LENGTH_LONG).show();
                    return false;
                } else if ((int) res.first >= 1 && type == WDMediaAssetType.VIDEO) {
                    Toast.makeText(getAppContext(), "暂时无法继续添加视频", Toast.LENGTH_LONG).show();
                    return false;
                } else if ((int) res.second >= 9 && type == WDMediaAssetType.IMAGE) {
                    Toast.makeText(getAppContext(), "暂时无法继续添加图片", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        } else if (config.getSelectMode() == 1) {
            config.setMediaAssetType(WDMediaAssetType.ALL);
        }
        return true;
    }

    /**
     * Supplies the play-library service; getService is called only in registerServices, each time
     * that registration happens.
     */
    public interface ServiceProvider {
        Service2 getService();
    }

    /**
     * Loads the user config on the I/O executor and, when long videos are allowed, sets the record
     * and cutter limits to longVideoSeconds and the select-duration limit to twice that, writing
     * only the values that differ. For 300 seconds that gives 300, 300 and 600. It changes the
     * config object passed to init, possibly after init has returned.
     */
    private static void addBuyerUserConfig(final Context context, final CreativeConfig config) {
        VExecutorManager.INSTANCE.io().submit(new Runnable() {
            @Override
            public void run() {
                UserConfigBean bean = UserConfigLoader.getUserConfig(context);
                //允许添加长视频时更新视频时长限制
                if (config != null && bean.canAddLongVideo) {
                    if (config.getMaxRecordVideoLength() != bean.longVideoSeconds) {
                        config.setMaxRecordVideoLength((int) bean.longVideoSeconds);
                        config.setMaxCutterVideoLength((int) bean.longVideoSeconds);
                    }
                    if (config.getMaxSelectVideoDuration() != bean.longVideoSeconds * 2L) {
                        config.setMaxSelectVideoDuration((int) bean.longVideoSeconds * 2);
                    }
                }
            }
        });
    }

    /**
     * 获取压缩过的视频路径映射
     */
    public static Map<String, String> getCompressedMap() {
        // Returns the shared static map itself.
        return compressedMap;
    }

    /**
     * Loads drafts by id through the lazily created draft manager, which also sets useDraft, and
     * makes them the result list through setResult. When the drafts hold exactly one asset and it
     * is a video, that video is also opened through the draft manager.
     */
    public List<AssetInterface> getDraftAssets(String id){
        checkCreateDraft();
        List<AssetInterface> assets = mCreateDraft.loadDrafts(id);
        setResult(assets);
        // 只有一个视频素材时，打开该视频草稿
        if(assets.size() == 1){
            AssetInterface asset = assets.get(0);
            if(asset instanceof VideoAssetImpl){
                mCreateDraft.openAsset((VideoAssetImpl)asset);
            }
        }
        return assets;
    }

    /**
     * Same steps as getDraftAssets inside a ThreadExecutors task, with any failure printed and
     * reported as onFailed with code 500 and the exception message.
     */
    public void getDraftAssetsAsync(final String id, final AssetsCallback callback){

        ThreadExecutors.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    checkCreateDraft();
                    List<AssetInterface> assets = mCreateDraft.loadDrafts(id);
                    setResult(assets);
                    if(assets.size() == 1){
                        AssetInterface asset = assets.get(0);
                        if(asset instanceof VideoAssetImpl){
                            mCreateDraft.openAsset((VideoAssetImpl)asset);
                        }
                    }
                    if (callback != null) {
                        callback.onResult(assets);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailed(500, e.getMessage());
                    }
                }
            }
        });
    }
    /*
    *@desc 获得压缩对象
    */
    public VideoCompressor getMediaCompress() {
        // Returns a new compressor on each call; the facade keeps none.
        return new DefaultVideoCompressor();
    }

    /**
     * Creates the draft manager with the application context only when none exists, and marks the
     * flow as using drafts on every call.
     */
    private void checkCreateDraft(){
        if(mCreateDraft == null){
            mCreateDraft=new DraftManager.DraftManagerFactory().create(getAppContext());
        }

        useDraft=true;
    }

    /**
     * Sets saveToDraft before saving and keeps it even when saveDrafts returns false, so
     * finishCreateFlow then keeps the asset cache either way.
     */
    public boolean saveEditedAssets(String id){
        checkCreateDraft();
        saveToDraft=true;
        return mCreateDraft.saveDrafts(id);
    }

    /**
     * Drops the draft manager after deleting, so the next draft call creates a new one.
     */
    public boolean deleteDraftAssets(String id){
        checkCreateDraft();
        boolean result=mCreateDraft.deleteDrafts(id);
        mCreateDraft=null;
        return result;
    }


    /**
     * Uses the same type-to-count mapping as toChooseRes, but with counts passed in directly
     * instead of read from a config, and it launches through startPickerActivity with returnOry
     * forwarded. It does not touch the creation state or the fast double click guard. For VIDEO
     * with a max video count of 1, the picker opens as video with 1.
     */
    public void goToMediaChooseSpec(Context context, int maxSelectImageCount, int maxSelectVideoCount, int maxSelectCount, WDMediaAssetType mediaAssetType,
                                    boolean returnOry, AssetsCallback callback) {

        AssetPickerHelper helper = new AssetPickerHelper(callback);
        helper.registerResultReceiver(context);

        String mediaType = "image";
        int requestCount = maxSelectImageCount;
        int maxSelectTotalCount = maxSelectCount;
        if (mediaAssetType == WDMediaAssetType.IMAGE) {
        } else if (mediaAssetType == WDMediaAssetType.VIDEO) {
            mediaType = "video";
            requestCount = maxSelectVideoCount;
        } else if (mediaAssetType == WDMediaAssetType.ALL) {
            mediaType = "all";
            requestCount = maxSelectTotalCount;
        } else if (mediaAssetType == WDMediaAssetType.IMAGE_NO_GIF) {
            mediaType = "image_no_gif";
        } else {
            requestCount = 1;
        }

        //调用资源选择页面
        helper.startPickerActivity(context, mediaType, requestCount, 1, returnOry);
    }
}
