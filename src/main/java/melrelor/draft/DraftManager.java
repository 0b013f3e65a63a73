/*
 * Stores a draft box in the default MMKV key-value store. Each asset of the current creative
 * result is written as a Parcelable under a key built from an id, its list index and its class
 * name. Those entries are read back, ordered by that index, into two parallel in-memory lists, and
 * the position-based calls (edit, delete at) index those lists, so loadDrafts must run before
 * them. Opening a draft configures the shared VideoEditor2 engine and, once it reports ready,
 * restores rotation, overlays, filter, trim range and effect models, some through asynchronous
 * material lookups.
 */
package melrelor.draft;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.tencent.mmkv.MMKV;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.BaseModel;
import com.jalnelix.android.lib.media.base.VideoAssetInfo;
import com.jalnelix.android.lib.media.base.util.DebugUtils;
import com.jalnelix.android.lib.media.base.util.CacheFileManager;
import com.jalnelix.android.lib.media.base.util.FileUtils2;
import com.jalnelix.android.lib.media.callback.AssetsCallback;
import com.jalnelix.android.lib.media.callback.UploadCallback;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.media.state.CreativeStateManager;
import com.jalnelix.android.lib.media.state.ResultState;
import com.jalnelix.android.lib.media.ugckit.EditHelper;
import com.jalnelix.android.lib.media.ugckit.model.EffectModel;
import com.jalnelix.android.lib.media.ugckit.model.FilterModel;
import com.jalnelix.android.lib.media.ugckit.model.MusicModel;
import com.jalnelix.android.lib.media.ugckit.model.StickerModel;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import melrelor.editor.VideoEditor2;
import melrelor.scene.TimelineBuilder;

/**
 * DraftManager 草稿本地存储,发布
 */

public final class DraftManager implements DraftApi {

    private final static String TAG = "CreateDraft";

    /**
     * Drafts from the last loadDrafts call, in ascending key index; assetKeys holds the store key
     * of each entry at the same position, so both lists must be cleared and filled together to
     * stay aligned.
     */
    private List<AssetInterface> assets = new ArrayList<>();

    /**
     * Store keys parallel to assets; deleteDraftAt resolves its position through this list.
     */
    private List<String> assetKeys = new ArrayList<>();

    /**
     * Stays null when defaultMMKV returned null; the public methods that use the store check it
     * first and skip their store work in that case.
     */
    private MMKV kv;
    /**
     * Kept from the factory and handed to CreativeFacade for editing and publishing.
     */
    private Context context;

    /**
     * Private, so instances come only from DraftManagerFactory.
     */
    private DraftManager(Context ctx) {
        kv = MMKV.defaultMMKV();
        // A missing store is only logged; the instance remains usable, with store reads and writes
        // skipped.
        if (kv == null) {
            Log.e(TAG, " create draft init error for mm_kv");
        }
        this.context = ctx;
    }

    /**
     * Rebuilds assets and assetKeys from every stored key containing uid and returns a copy, so
     * callers cannot change the internal list. Keys are matched by substring here rather than
     * through isDraftKey. An entry is kept only when its cover or thumbnail file still exists on
     * disk.
     */
    @Override
    public List<AssetInterface> loadDrafts(String uid) {
        // Cleared first so an absent store or empty read leaves both lists empty rather than
        // holding the previous load.
        assets.clear();
        assetKeys.clear();
        long start = System.currentTimeMillis();
        if (kv != null) {
            String[] keys = kv.allKeys();
            if (keys != null && keys.length > 0) {
                // ArrayMap keeps entries sorted by key hash and an Integer's hash is its value, so
                // iterating keySet below yields ascending index; if two keys carry the same index,
                // the later one overwrites the earlier.
                ArrayMap<Integer, AssetInterface> tempMaps = new ArrayMap<>();
                ArrayMap<Integer, String> tempKeys = new ArrayMap<>();
                for (int i = 0; i < keys.length; i++) {
                    String key = keys[i];
                    if (!key.contains(uid)) {
                        continue;
                    }
                    // Keys whose class-name part matches no known asset type decode to null and
                    // are dropped.
                    AssetInterface asset = decodeAsset(key);
                    if (asset != null) {
                        // The index comes from the second-to-last segment so an uid containing
                        // underscores still works: "a_b_2_VideoAssetImpl" splits into four parts
                        // and index = parts[2] = 2. Keys with two or fewer parts get index 0, and
                        // a non-numeric segment there makes parseInt throw.
                        String[] keyArray = key.split("_");
                        int index = 0;
                        if (keyArray.length > 2) {
                            index = Integer.parseInt(keyArray[keyArray.length - 2]);
                        }
                        // Video drafts are checked by their video path and thumbnail; other assets
                        // by their compressed and plain thumbnail images.
                        String videoCoverPath = null;
                        String videoThumbPath = null;
                        if (asset instanceof VideoAssetImpl) {
                            VideoAssetImpl videoAssetImpl = (VideoAssetImpl) asset;
                            videoCoverPath = videoAssetImpl.getPath();
                            videoThumbPath = videoAssetImpl.getThumbnailImage();
                        } else {
                            videoCoverPath = asset.getCompressThumbnailImage();
                            videoThumbPath = asset.getThumbnailImage();
                        }
                        // Entries whose files are both gone are left out of the lists but remain
                        // in the store.
                        if (FileUtils2.isFileExists(videoCoverPath) || FileUtils2.isFileExists(videoThumbPath)) {
                            tempMaps.put(index, asset);
                            tempKeys.put(index, key);
                        }
                    }
                }
                if (tempMaps.size() > 0) {
                    Set<Integer> sets = tempMaps.keySet();
                    Iterator<Integer> itr = sets.iterator();
                    while (itr.hasNext()) {
                        Integer index = itr.next();
                        assets.add(tempMaps.get(index));
                        assetKeys.add(tempKeys.get(index));
                    }
                }
            }
        }
        Log.i(TAG, " read draft data consume time: " + (System.currentTimeMillis() - start));
        return new ArrayList<>(assets);
    }

    /**
     * Chooses the Parcelable class by which simple class name the key contains, tested in this
     * order, and returns null when none matches or decoding yields null. Callers check kv before
     * calling.
     */
    private AssetInterface decodeAsset(String key) {

        AssetInterface asset = null;

        if (key.contains(EditPhotoAsset.class.getSimpleName())) {
            asset = kv.decodeParcelable(key, EditPhotoAsset.class);
        } else if (key.contains(PickerAsset.class.getSimpleName())) {
            PickerAsset passet = kv.decodeParcelable(key, PickerAsset.class);
            asset = passet;
        } else if (key.contains(VideoAssetImpl.class.getSimpleName())) {
            asset = kv.decodeParcelable(key, VideoAssetImpl.class);
            if (asset != null) {
                ((VideoAssetImpl) asset).setEditState(1);
            }
        }

        // Logged at error level for every key, including those that decoded to null.
        Log.e(TAG, " key: " + key + " read asset interface: " + asset);
        return asset;
    }

    @Override
    public List<AssetInterface> getAllDrafts() {
        // Returns a copy of the list from the last loadDrafts; an empty list before any load.
        return assets != null ? new ArrayList<>(assets) : new ArrayList<>();
    }

    /**
     * Replaces the stored draft for uid with the assets of the current ResultState.
     * takeDraftResources first removes every old entry for uid and collects its resource paths;
     * new entries are then written, and old paths not used by any new asset are deleted from disk
     * and cache. Removing first means a draft shrinking from five assets to three leaves no keys
     * for indexes 3 and 4 behind. Returns true in every case.
     */
    @Override
    public boolean saveDrafts(String uid) {
        ResultState resultState = CreativeStateManager.mResultState;
        // Runs before the null check, so with a null result state the old entries for uid are
        // removed and nothing new is written.
        List<String> otherPaths = takeDraftResources(uid);
        if (resultState != null && kv != null) {
            List<AssetInterface> resultAssets = resultState.getAssetList();
            List<String> assetPaths = new ArrayList<>();
            if (resultAssets != null && resultAssets.size() > 0) {
                for (int i = 0; i < resultAssets.size(); i++) {
                    AssetInterface asset = resultAssets.get(i);
                    // Paths of the new assets, used below to keep files that the new draft still
                    // references.
                    assetPaths.addAll(asset.getAssetRes());
                    if (asset instanceof VideoAssetImpl) {
                        VideoAssetImpl videoAssetImpl = (VideoAssetImpl) asset;
                        // Video assets record their story model and background-music choice into
                        // the object before it is encoded.
                        videoAssetImpl.savedStoryModel();
                        MusicModel musicModel = EditHelper.getInstance().getMusicModel();
                        // The random background music id is taken from the result map's "random"
                        // entry only when the current music model has effect id -1 and that entry
                        // exists; every other case stores -1.
                        if (musicModel != null && musicModel.getEffectId() == -1) {
                            if (resultState.getMap() != null && resultState.getMap().get("random") != null) {
                                videoAssetImpl.setRandomBgm((Long) resultState.getMap().get("random"));
                            } else {
                                videoAssetImpl.setRandomBgm(-1);
                            }
                        } else {
                            videoAssetImpl.setRandomBgm(-1);
                        }
                    }
                    // Example: uid "abc" with a PickerAsset at position 2 gives key
                    // "abc_2_PickerAsset", which isDraftKey accepts and loadDrafts places at index
                    // 2.
                    String key = uid + "_" + i + "_" + asset.getClass().getSimpleName();
                    boolean result = kv.encode(key, asset);
                    if (DebugUtils.isDebugEnabled()) {
                        Log.e(TAG, " encode material result: " + result + " key: " + key + " object: " + asset);
                    }
                }
            }
            // Runs after all new assets are written; any old path that appears among the new asset
            // paths is kept.
            for (String path : otherPaths) {
                if (!assetPaths.contains(path)) {
                    CacheFileManager.deleteFile(path);
                    CacheFileManager.deleteCacheFile(path);
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Removes every stored entry that isDraftKey matches for uid and returns the resource paths of
     * those that decode. Only cached sticker and filter bitmaps are cleared here; asset caches and
     * files are left for saveDrafts to sort out against the new paths.
     */
    private List<String> takeDraftResources(String uid) {
        List<String> resources = new ArrayList<>();
        if (kv != null) {
            String[] keys = kv.allKeys();
            if (keys != null && keys.length > 0) {
                for (int i = 0; i < keys.length; i++) {
                    String key = keys[i];
                    if (!isDraftKey(key, uid)) {
                        continue;
                    }
                    AssetInterface asset = decodeAsset(key);
                    if (asset != null) {
                        cleanupAsset(asset, false);
                        resources.addAll(asset.getAssetRes());
                    }
                    // Removed even when decoding failed, so unreadable entries do not linger under
                    // this uid.
                    kv.removeValueForKey(key);
                }
            }
        }
        return resources;
    }

    /**
     * Accepts only keys of the form uid_number_rest with no further underscore: for uid "abc",
     * "abc_2_VideoAssetImpl" passes, while "abc_x_VideoAssetImpl", "abcd_2_VideoAssetImpl" and
     * "abc_2_Video_Asset" fail.
     */
    private boolean isDraftKey(String key, String uid) {
        if (!key.startsWith(uid + "_")) {
            return false;
        }
        String[] rest = key.substring(uid.length() + 1).split("_");
        return rest.length == 2 && rest[0].matches("\\d+");
    }

    /**
     * Gives the whole loaded list to CreativeFacade and opens its editor at position, forwarding
     * each outcome to resultCallback when that is non-null. A position at or past the list size is
     * only logged and the callback is never called.
     */
    @Override
    public void editAsset2(int position, final AssetsCallback resultCallback) {
        if (position >= assets.size()) {
            Log.e(TAG, " edit index is out of list");
            return;
        }

        CreativeFacade.getInstance().setResult(assets);
        CreativeFacade.getInstance().editAsset(context, position, new AssetsCallback() {
            @Override
            public void onResult(List<AssetInterface> assetInterfaces) {
                if (resultCallback != null) {
                    resultCallback.onResult(assetInterfaces);
                }
            }

            @Override
            public void onFailed(int mediaType, String error) {
                if (resultCallback != null) {
                    resultCallback.onFailed(mediaType, error);
                }
            }

            @Override
            public void onCancel() {
                if (resultCallback != null) {
                    resultCallback.onCancel();
                }
            }
        });
    }

    /**
     * Removes every entry that isDraftKey matches for uid, clearing each decodable asset's bitmaps
     * and cache first. Returns true whenever the store exists, even when no key matched, and false
     * only without a store.
     */
    @Override
    public boolean deleteDrafts(String uid) {
        if (kv != null) {
            String[] keys = kv.allKeys();
            if (keys != null && keys.length > 0) {
                for (int i = 0; i < keys.length; i++) {
                    String key = keys[i];
                    if (!isDraftKey(key, uid)) {
                        continue;
                    }
                    AssetInterface asset = decodeAsset(key);
                    if (asset != null) {
                        cleanupAsset(asset, true);
                    }
                    kv.removeValueForKey(key);
                    Log.i(TAG, " delete draft key: " + key + " draft id: " + uid);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Deletes cached bitmaps of the sticker and filter models held by a video asset's edit
     * context; other model types and non-video assets are untouched unless full is set, which also
     * calls clearCache on an asset of any type.
     */
    private void cleanupAsset(AssetInterface asset, boolean full) {
        if (asset instanceof VideoAssetImpl) {
            VideoAssetImpl videoAssetImpl = (VideoAssetImpl) asset;
            if (videoAssetImpl.getEditContext() != null && videoAssetImpl.getEditContext().getVideoInfo() != null) {
                VideoAssetInfo videoAssetInfo = videoAssetImpl.getEditContext().getVideoInfo();
                if (videoAssetInfo.getEffectModels() != null) {
                    for (BaseModel effectModel : videoAssetInfo.getEffectModels()) {
                        if (effectModel instanceof StickerModel) {
                            StickerModel stickerModel = (StickerModel) effectModel;
                            Log.i(TAG, " delete cached bitmap: " + stickerModel.deleteCacheBitmap());
                        } else if (effectModel instanceof FilterModel) {
                            FilterModel filterModel = (FilterModel) effectModel;
                            Log.i(TAG, " delete filter cached bitmap: " + filterModel.deleteCacheBitmap());
                        }
                    }
                }
            }
        }
        if (full) {
            asset.clearCache();
        }
    }

    /**
     * Returns false without a store or when position is not below the number of loaded keys.
     */
    @Override
    public boolean deleteDraftAt(int position) {
        if (kv != null) {
            // Here position indexes the list from the last loadDrafts call. Only the stored entry
            // is removed; files, bitmaps and the loaded list stay as they are.
            if (position < assetKeys.size()) {
                kv.removeValueForKey(assetKeys.get(position));
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates to CreativeFacade.publish with false as the first argument and this manager's
     * context; no stored draft is read here.
     */
    @Override
    public void publish2(UploadCallback resultCallback) {
        // 发布方法
        CreativeFacade.getInstance().publish(false, context, resultCallback);
    }

    /**
     * Throws IllegalArgumentException for a null or empty key.
     */
    private void validateKey(String uniqueKey) {
        if (TextUtils.isEmpty(uniqueKey)) {
            throw new IllegalArgumentException("Edit asset key is null");
        }
    }

    /**
     * 恢复草稿
     *
     * @param videoAsset draft info data.
     */
    @Override
    public boolean openAsset(VideoAssetImpl videoAsset) {
        // Takes the template route when getFrom returns 4 and the local route otherwise; returns
        // true in every case, without waiting for ready callbacks or material lookups.
        int from = videoAsset.getFrom();
        if (from == 4) {
            openTemplateAsset(videoAsset);
        } else {
            openLocalAsset(videoAsset);
        }
        return true;
    }

    /**
     * Configures the shared VideoEditor2 for the saved video, registers a ready listener that
     * restores the edit state, and only after both calls initEngine with the video path. Values
     * the listener needs are read from the asset up front.
     */
    private void openLocalAsset(final VideoAssetImpl asset) {
        final String oldPath = asset.getPath();

        final long startTime = asset.getEditContext().getVideoInfo().getStartEditTime();
        final long endTime = asset.getEditContext().getVideoInfo().getEndEditTime();

        // The cover time becomes the start offset and the GIF cover start time becomes the end
        // offset.
        long startOffsetTime = asset.getCoverTime();
        long endOffsetTime = asset.getGifCoverStartTime();

        final VideoAssetInfo videoAssetInfo = asset.getEditContext().getVideoInfo();

        VideoEditor2.getInstance().setPlaybackRate(6);
        VideoEditor2.getInstance().setFlag(asset.isLocalCover());
        if (!TextUtils.isEmpty(asset.getThumbnailImagePath())) {
            VideoEditor2.getInstance().setOutputPath(asset.getThumbnailImagePath());
        }
        VideoEditor2.getInstance().setStartOffset(startOffsetTime);
        VideoEditor2.getInstance().setEndOffset(endOffsetTime);

        VideoEditor2.getInstance().addReadyListener(new VideoEditor2.ReadyListener() {
            // Runs once the engine reports ready: pauses it, then applies rotation, copies of the
            // bubble and paster lists, filter position and level, the trim range and the saved
            // effect models.
            @Override
            public void readySuccess() {
                // 暂停编辑引擎
                VideoEditor2.getInstance().pauseEngine();

                VideoEditor2.getInstance().setRotation(videoAssetInfo.getRotation());

                VideoEditor2.getInstance().setThumbnailFrameCallback(new VideoEditor2.ThumbnailFrameCallback() {});

                // New lists are handed to the editor so it holds its own lists rather than the
                // saved ones.
                ArrayList bubbleViewInfos = new ArrayList<>(videoAssetInfo.getBubbleViewInfoList());
                ArrayList pasters = new ArrayList<>(videoAssetInfo.getPasterViewInfoList().getPasters());

                VideoEditor2.getInstance().setBubbleList(bubbleViewInfos);
                VideoEditor2.getInstance().setPasterList(pasters);

                VideoEditor2.getInstance().setFilterPosition(videoAssetInfo.getFilterSelectPosition());
                VideoEditor2.getInstance().setFilterLevel(videoAssetInfo.getFilterSelectLevel());

                VideoEditor2.getInstance().setTrimRange(startTime, endTime);

                List<BaseModel> models = asset.getEditContext().getVideoInfo().getEffectModels();
                // Stickers are gathered and set as one list, effects apply at once, and filters
                // and music go through lookups that set EditHelper later. The from-draft flag is
                // set only when at least one model exists.
                if (models != null && models.size() > 0) {
                    List<StickerModel> stickerModels = new ArrayList<>();
                    for (BaseModel model : models) {
                        if (model instanceof StickerModel) {
                            stickerModels.add((StickerModel) model);
                        } else if (model instanceof FilterModel) {
                            FilterModel filterModel = (FilterModel) model;
                            restoreFilter(filterModel);
                        } else if (model instanceof EffectModel) {
                            EditHelper.getInstance().updateEffect(model);
                        } else if (model instanceof MusicModel) {
                            MusicModel musicModel = (MusicModel) model;
                            restoreMusic(musicModel);
                        }
                    }
                    EditHelper.getInstance().setStickerModels(stickerModels);
                    EditHelper.getInstance().setFromDraft(true);
                }
            }

            @Override
            public void readyFail() {
                // Failure is only logged; none of the saved edit state is restored.
                Log.i(TAG, " load video asset failed");
            }
        });

        VideoEditor2.getInstance().initEngine(oldPath);
    }

    /**
     * Rebuilds a template-based draft: obtains the template material, sets it with the draft's
     * assets, then applyEditState registers the same restore step as the local route. Unlike
     * openLocalAsset, the cover flag is set only when a thumbnail path exists, and initEngine is
     * not called here.
     */
    public void openTemplateAsset(final VideoAssetImpl asset) {

        long templateId = asset.getEditContext().getVideoInfo().getVideoTemplateId();
        final long startTime = asset.getEditContext().getVideoInfo().getStartEditTime();
        final long endTime = asset.getEditContext().getVideoInfo().getEndEditTime();

        if (!TextUtils.isEmpty(asset.getThumbnailImagePath())) {
            VideoEditor2.getInstance().setFlag(asset.isLocalCover());
            VideoEditor2.getInstance().setOutputPath(asset.getThumbnailImagePath());
        }

        // Ids above 12000000000 are fetched asynchronously; if the detail is null or the fetch
        // fails, no template is set and no ready listener is registered.
        if (templateId > 12000000000L) {
            MaterialBoxManager.getInstance().getMaterialDetailAsync("12", templateId, new MaterialResourceCallback<TemplateMaterial>() {
                @Override
                public void onSuccess(TemplateMaterial templateMaterial) {
                    if (templateMaterial != null) {

                        VideoEditor2.getInstance().setTemplate(asset.getAssets(), templateMaterial);
                        applyEditState(startTime, endTime, 6, asset);
                    }
                }

                @Override
                public void onFail(int errorCode, String msg) {

                }
            });

        } else {
            try {
                // Other ids use the material from getOriginalTempMaterial, with the saved random
                // background music appended when its id is positive; any exception is printed and
                // leaves the template unset.
                TemplateMaterial templateMaterial = TemplateMaterial.getOriginalTempMaterial();
                if (asset.getRandomBgm() > 0) {
                    TimelineBuilder.appendAudioMaterial(templateMaterial, asset.getRandomBgm());
                }
                VideoEditor2.getInstance().setTemplate(asset.getAssets(), templateMaterial);
                applyEditState(startTime, endTime, 6, asset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the playback rate and registers a ready listener doing the same restore as
     * openLocalAsset's listener, using the given trim range; the engine is not started here.
     */
    private void applyEditState(final long startTime, final long endTime, int playbackRate, final VideoAssetImpl asset) {
        VideoEditor2.getInstance().setPlaybackRate(playbackRate);
        final VideoAssetInfo videoAssetInfo = asset.getEditContext().getVideoInfo();

        VideoEditor2.getInstance().addReadyListener(new VideoEditor2.ReadyListener() {
            @Override
            public void readySuccess() {
                // 暂停编辑引擎
                VideoEditor2.getInstance().pauseEngine();

                VideoEditor2.getInstance().setRotation(videoAssetInfo.getRotation());

                VideoEditor2.getInstance().setThumbnailFrameCallback(new VideoEditor2.ThumbnailFrameCallback() {});

                ArrayList bubbleViewInfos = new ArrayList<>(videoAssetInfo.getBubbleViewInfoList());
                ArrayList pasters = new ArrayList<>(videoAssetInfo.getPasterViewInfoList().getPasters());

                VideoEditor2.getInstance().setBubbleList(bubbleViewInfos);
                VideoEditor2.getInstance().setPasterList(pasters);

                VideoEditor2.getInstance().setFilterPosition(videoAssetInfo.getFilterSelectPosition());
                VideoEditor2.getInstance().setFilterLevel(videoAssetInfo.getFilterSelectLevel());

                VideoEditor2.getInstance().setTrimRange(startTime, endTime);
                List<BaseModel> models = asset.getEditContext().getVideoInfo().getEffectModels();
                if (models != null && models.size() > 0) {
                    List<StickerModel> stickerModels = new ArrayList<>();
                    for (BaseModel model : models) {
                        if (model instanceof StickerModel) {
                            stickerModels.add((StickerModel) model);
                        } else if (model instanceof FilterModel) {
                            FilterModel filterModel = (FilterModel) model;
                            restoreFilter(filterModel);
                        } else if (model instanceof EffectModel) {
                            EditHelper.getInstance().updateEffect(model);
                        } else if (model instanceof MusicModel) {
                            MusicModel musicModel = (MusicModel) model;
                            restoreMusic(musicModel);
                        }
                    }
                    EditHelper.getInstance().setStickerModels(stickerModels);
                    EditHelper.getInstance().setFromDraft(true);
                }
            }

            @Override
            public void readyFail() {
                Log.i(TAG, " load video asset failed");
            }
        });
    }

    /**
     * Looks up the filter material by the saved id and, on success, stores its resource path on
     * the saved model and makes that model current in EditHelper. The id must parse as a long or
     * parseLong throws; a missing id or failed lookup leaves the filter unset.
     */
    private void restoreFilter(final FilterModel filterModel) {
        if (filterModel == null || filterModel.getFilterId() == null) {
            return;
        }

        MaterialBoxManager.getInstance().getMaterialDetailAsync("1", Long.parseLong(filterModel.getFilterId()), new MaterialResourceCallback<FilterMaterial>() {
            @Override
            public void onSuccess(FilterMaterial filterMaterial) {
                if (filterMaterial != null) {
                    FilterInfo filterInfo = new FilterInfo();
                    filterInfo.setPreviewCallback(VideoEditor2.getInstance().getPreviewCallback());
                    filterInfo.setFilterMaterial(filterMaterial);
                    filterInfo.setHdr(VideoEditor2.getInstance().isHdr());
                    filterModel.setResourcePath(filterMaterial.getResourcePath());
                    EditHelper.getInstance().setFilterModel(filterModel);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {

            }
        });
    }

    /**
     * Music with effect id zero or below is fetched by that id and rebuilt as a new model: path,
     * effect id, title and author come from the material, start time and volumes from the saved
     * model. Positive ids restore the saved model unchanged, and a failed lookup leaves the music
     * unset.
     */
    private void restoreMusic(final MusicModel musicModel) {
        if (musicModel != null && musicModel.getEffectId() <= 0) {
            MaterialBoxManager.getInstance().getMaterialDetailAsync("7", musicModel.getEffectId(), new MaterialResourceCallback<MusicMaterial>() {
                @Override
                public void onSuccess(MusicMaterial musicMaterial) {
                    if (musicMaterial != null) {
                        MusicModel model = new MusicModel();
                        model.setPath(musicMaterial.getPath());
                        model.setVolume(1.0F);
                        model.setEffectId(musicMaterial.getEffectId());
                        model.setTitle(musicMaterial.getTitle());
                        model.setAuthor(musicMaterial.getAuthor());
                        model.setStartTime(musicModel.getStartTime());
                        model.setOriginVolume(musicModel.getOriginVolume());
                        // The saved volume replaces the 1.0F set earlier.
                        model.setVolume(musicModel.getVolume());
                        EditHelper.getInstance().setMusicModel(model);
                    }
                }

                @Override
                public void onFail(int errorCode, String msg) {

                }
            });

        } else {
            EditHelper.getInstance().setMusicModel(musicModel);
        }
    }

    /**
     * 自定义草稿实现类创建
     */
    public static class DraftManagerFactory implements DraftApiFactory {
        /**
         * The only way to build a DraftManager, since its constructor is private; each call
         * returns a new instance with its own empty lists.
         */
        @Override
        public DraftApi create(Context context) {
            return new DraftManager(context);
        }
    }
}
