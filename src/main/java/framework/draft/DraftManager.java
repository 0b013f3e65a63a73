/*
 * Persists editing drafts in the default MMKV store, one entry per asset, under a key made of the
 * task id, a sequence number and the asset class name joined by underscores. Saving first removes
 * the task's old entries and collects their resource paths, then encodes the assets of the current
 * result state, then deletes old resources that no current asset still uses. Loading decodes a
 * task's entries by class name, keeps those whose image files exist, and sorts them by sequence
 * into two parallel lists that the index-based calls rely on. Opening a video draft starts the
 * video editor and replays the saved edits once the video has loaded.
 */
package framework.draft;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.tencent.mmkv.MMKV;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.BaseAsset;
import com.jalnelix.android.lib.media.base.BaseModel;
import com.jalnelix.android.lib.media.base.VideoAssetInfo;
import com.jalnelix.android.lib.media.base.util.DebugUtils;
import com.jalnelix.android.lib.media.base.util.FileUtils;
import com.jalnelix.android.lib.media.base.util.TempFileUtils;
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
import com.jalnelix.android.lib.media.ugckit.StoryBoard;
import com.jalnelix.android.lib.media.ugckit.model.EffectModel;
import com.jalnelix.android.lib.media.ugckit.model.FilterModel;
import com.jalnelix.android.lib.media.ugckit.model.MusicModel;
import com.jalnelix.android.lib.media.ugckit.model.StickerModel;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import framework.editor.VideoEditor;
import framework.timeline.TemplateComposer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Description：管理拍摄草稿
 */
public final class DraftManager implements DraftService {

    private static final String TAG = "CreateDraft";

    /**
     * Held for editAsset and publish, which pass it on to CreativeFacade.
     */
    private Context context;

    /**
     * Null when MMKV returns no default instance; every method that reads or writes it checks for
     * null first.
     */
    private MMKV store;

    /**
     * Assets from the last loadDrafts, in sequence order, kept parallel to assetKeys so that one
     * index names the same draft in both lists.
     */
    private List<AssetInterface> assets;

    /**
     * Store key of the asset at the same position in assets; removeDraftAt uses it to delete the
     * matching entry.
     */
    private List<String> assetKeys;

    /**
     * Private, so instances outside this class come only from Factory; a null store is only
     * logged, which leaves the manager usable but without persistence.
     */
    private DraftManager(Context context) {
        assets = new ArrayList<>();
        assetKeys = new ArrayList<>();
        store = MMKV.defaultMMKV();
        if (store == null) {
            Log.e(TAG, " create draft init error for mm_kv");
        }
        this.context = context;
    }

    /**
     * Rebuilds assets and assetKeys from scratch on every call and returns a copy, so callers
     * cannot change the internal lists.
     */
    @Override
    public List<AssetInterface> loadDrafts(String taskId) {
        assets.clear();
        assetKeys.clear();
        long startTime = System.currentTimeMillis();
        if (store != null) {
            String[] keys = store.allKeys();
            if (keys != null && keys.length > 0) {
                ArrayMap<Integer, AssetInterface> arrayList = new ArrayMap<>();
                ArrayMap<Integer, String> keyMap = new ArrayMap<>();
                for (int i = 0; i < keys.length; i++) {

                    String key = keys[i];
                    // Matches the task id anywhere in the key, not only as its prefix.
                    if (!key.contains(taskId)) {
                        continue;
                    }
                    AssetInterface asset = decodeAsset(key);
                    if (asset != null) {
                        // 草稿 key 格式：taskId_序号_类名
                        int index = 0;
                        // The sequence number is the second-to-last underscore part, so task ids
                        // that contain underscores still parse: "a_b_3_PickerAsset" gives 3. Keys
                        // with fewer than three parts fall back to 0, and a non-numeric part
                        // throws NumberFormatException out of this method.
                        final String[] splitArray = key.split("_");
                        if (splitArray.length > 2) {
                            index = Integer.parseInt(splitArray[splitArray.length - 2]);
                        }
                        String picture = null;
                        String thumbnail = null;
                        // A video draft is checked by its media path and its thumbnail; any other
                        // asset by its compressed and normal thumbnails.
                        if (asset instanceof VideoAssetImpl) {
                            VideoAssetImpl assetImpl = (VideoAssetImpl) asset;
                            picture = assetImpl.getPath();
                            thumbnail = assetImpl.getThumbnailImage();
                        } else {
                            picture = asset.getCompressThumbnailImage();
                            thumbnail = asset.getThumbnailImage();
                        }

                        // A draft whose files are all missing is left out of the result, but its
                        // store entry stays. Two entries with the same sequence number overwrite
                        // each other, and the later key in allKeys order wins.
                        if (FileUtils.isFileExist(picture) || FileUtils.isFileExist(thumbnail)) {
                            arrayList.put(index, asset);
                            keyMap.put(index, key);
                        }

                    }
                }
                if (arrayList.size() > 0) {
                    // ArrayMap keeps entries sorted by key hash, and an Integer's hash is its own
                    // value, so this loop adds drafts in ascending sequence order, e.g. 0, 2, 5.
                    Set<Integer> set = arrayList.keySet();
                    Iterator<Integer> iterator = set.iterator();
                    while (iterator.hasNext()) {
                        Integer savedIndex = iterator.next();
                        assets.add(arrayList.get(savedIndex));
                        assetKeys.add(keyMap.get(savedIndex));
                    }
                }
            }
        }
        Log.i(TAG, " read draft data consume time: " + (System.currentTimeMillis() - startTime));
        return new ArrayList<>(assets);
    }

    /**
     * 将草稿文件转换为 Asset
     */
    private AssetInterface decodeAsset(String key) {
        BaseAsset assetImpl = null;
        // The checks run in order: EditPhotoAsset first, then PickerAsset, then VideoAssetImpl. A
        // key that names none of them yields null, and callers skip it.
        if (key.contains(EditPhotoAsset.class.getSimpleName())) {
            EditPhotoAsset asset = store.decodeParcelable(key, EditPhotoAsset.class);
            assetImpl = asset;
        } else if (key.contains(PickerAsset.class.getSimpleName())) {
            assetImpl = store.decodeParcelable(key, PickerAsset.class);
        } else if (key.contains(VideoAssetImpl.class.getSimpleName())) {
            assetImpl = store.decodeParcelable(key, VideoAssetImpl.class);
            // Every restored video gets edit state 1 before it is returned.
            if (assetImpl != null) {
                ((VideoAssetImpl) assetImpl).setEditState(1);
            }
        }
        Log.e(TAG, " key: " + key + " read asset interface: " + assetImpl);
        return assetImpl;
    }

    /**
     * 获取当前编辑Asset列表
     */
    @Override
    public List<AssetInterface> getAssets() {
        // Returns a copy, so removing items from it does not disturb the list that removeDraftAt
        // keeps in step with assetKeys.
        return assets != null ? new ArrayList<>(assets) : new ArrayList<AssetInterface>();
    }

    /**
     * Always returns true, whether or not anything was written or any encode succeeded.
     */
    @Override
    public boolean saveDraft(String taskId) {
        ResultState uploadResultState = CreativeStateManager.mResultState;
        // remove draft
        List<String> tempList = collectDraftResources(taskId);
        if (uploadResultState == null || store == null) {
            return true;
        }
        List<AssetInterface> list = uploadResultState.getAssetList();
        List<String> totalList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                AssetInterface asset = list.get(i);
                List<String> assetRes = asset.getAssetRes();
                // Collects the resource paths of every current asset, so the cleanup below leaves
                // them alone.
                totalList.addAll(assetRes);
                if (asset instanceof VideoAssetImpl) {
                    VideoAssetImpl uploadVideoAsset = (VideoAssetImpl) asset;
                    // Runs before encode, so whatever it updates on the video is part of the
                    // stored value.
                    uploadVideoAsset.applyEditContext();
                    final MusicModel musicModel = StoryBoard.getInstance().getMusic();
                    // Keeps the random background id from the result extras only when the
                    // storyboard music has material id -1. Otherwise it stores -1, which fails the
                    // > 0 check in loadTemplateDraft.
                    if (musicModel != null && musicModel.getMaterialId() == -1 &&
                            uploadResultState.getExtras() != null && uploadResultState.getExtras().get("random") != null) {
                        uploadVideoAsset.setRandomBgm((long) uploadResultState.getExtras().get("random"));
                    } else {
                        uploadVideoAsset.setRandomBgm(-1);
                    }
                }
                // Example: task "t1" whose third asset is a PickerAsset gives "t1_2_PickerAsset".
                // loadDrafts reads 2 back as the order, and decodeAsset picks the class from the
                // name.
                final String key = taskId + "_" + i + "_" + asset.getClass().getSimpleName();
                boolean result = store.encode(key, asset);
                // The encode result is only logged, and only in debug builds; a failed write does
                // not change what the method returns.
                if (DebugUtils.isDebug()) {
                    Log.e(TAG, " encode material result: " + result + " key: " + key + " object: " + asset);
                }
            }
        }
        // delete temp file
        for (String str : tempList) {
            // Deletes only the paths of old drafts that no current asset still uses, trying each
            // path as a file and then as a directory.
            if (!totalList.contains(str)) {
                TempFileUtils.deleteFile(str);
                TempFileUtils.deleteDirectory(str);
            }
        }
        return true;
    }

    /**
     * 保存草稿，收集需要删除的草稿文件
     */
    private List<String> collectDraftResources(String taskId) {
        List<String> draftResources = new ArrayList<>();

        if (store != null) {
            String[] keys = store.allKeys();
            if (keys != null && keys.length > 0) {
                for (int i = 0; i < keys.length; i++) {
                    String key = keys[i];
                    // The prefix includes the trailing underscore, so task "t1" does not also
                    // match the keys of task "t12".
                    if (!key.startsWith(taskId + "_")) {
                        continue;
                    }
                    AssetInterface asset = decodeAsset(key);
                    if (asset != null) {
                        // Passing false leaves the asset's cache in place; saveDraft deletes only
                        // the collected paths that the new save no longer references.
                        releaseAsset(asset, false);
                        draftResources.addAll(asset.getAssetRes());
                    }
                    // Removes the entry even when it fails to decode, so unreadable entries do not
                    // linger.
                    store.removeValueForKey(key);
                }
            }
        }
        return draftResources;
    }


    /**
     * Checks only the upper bound. The whole loaded list goes to CreativeFacade before editing
     * starts at index, and each outcome is forwarded to callback when callback is not null.
     */
    @Override
    public void editAsset(final int index, final AssetsCallback callback) {
        if (index >= assets.size()) {
            Log.e(TAG, " edit index is out of list");
            return;
        }
        CreativeFacade.getInstance().setResult(assets);
        CreativeFacade.getInstance().editAsset(context, index, new AssetsCallback() {
            @Override
            public void onResult(List<AssetInterface> list) {
                if (callback != null) {
                    callback.onResult(list);
                }
            }

            @Override
            public void onFailed(int i, String s) {
                if (callback != null) {
                    callback.onFailed(i, s);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }


    private void requireKey(String key) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Edit asset key is null");
        }
    }

    /**
     * Unlike collectDraftResources, also clears each decoded asset's cache. Returns true whenever
     * the store exists, even when no key matched, and false only when the store is null.
     */
    @Override
    public boolean deleteDraft(String taskId) {
        if (store != null) {
            String[] keys = store.allKeys();
            if (keys != null && keys.length > 0) {
                for (int i = 0; i < keys.length; i++) {
                    String key = keys[i];
                    if (!key.startsWith(taskId + "_")) {
                        continue;
                    }
                    AssetInterface asset = decodeAsset(key);
                    if (asset != null) {
                        releaseAsset(asset, true);
                    }
                    store.removeValueForKey(key);
                    Log.i(TAG, " delete draft key: " + key + " draft id: " + taskId);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * For video assets this only logs the bitmap paths of sticker and filter models. clearCache
     * runs only when deleteTempFile is true, which is the case for deleteDraft but not for
     * saveDraft.
     */
    private void releaseAsset(AssetInterface asset, boolean deleteTempFile) {
        if (asset instanceof VideoAssetImpl) {
            final VideoAssetImpl videoAsset = (VideoAssetImpl) asset;
            if (videoAsset.getEditContext() != null && videoAsset.getEditContext().getAssetInfo() != null) {
                VideoAssetInfo info = videoAsset.getEditContext().getAssetInfo();
                if (info.getModels() != null) {
                    List<BaseModel> models = info.getModels();
                    for (BaseModel mode : models) {
                        if (mode instanceof StickerModel) {
                            StickerModel sm = (StickerModel) mode;
                            Log.i(TAG, " delete cached bitmap: " + sm.getBitmapPath());
                        } else if (mode instanceof FilterModel) {
                            FilterModel fm = (FilterModel) mode;
                            Log.i(TAG, " delete filter cached bitmap: " + fm.getBitmapPath());
                        }
                    }
                }
            }
        }
        if (deleteTempFile) {
            asset.clearCache();
        }
    }


    /**
     * Relies on the parallel lists filled by loadDrafts: before any load both are empty and every
     * call returns false. Removing the same index from both lists keeps them aligned; with three
     * drafts, removing index 1 makes the old index 2 the new index 1 in both.
     */
    @Override
    public boolean removeDraftAt(int index) {
        if (store != null) {
            if (index < assetKeys.size()) {
                store.removeValueForKey(assetKeys.get(index));
                assetKeys.remove(index);
                assets.remove(index);
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates to CreativeFacade with its first flag set to false; the outcome reaches callback
     * from there.
     */
    @Override
    public void publish(UploadCallback callback) {
        CreativeFacade.getInstance().publish(false, context, callback);
    }

    /**
     * A video whose from value is 4 goes through loadTemplateDraft, and every other video goes
     * through restoreEditState; the return value is always true.
     */
    @Override
    public boolean openDraft(final VideoAssetImpl videoAsset) {
        if (videoAsset.getFrom() == 4) {
            loadTemplateDraft(videoAsset);
        } else {
            restoreEditState(videoAsset);
        }
        return true;
    }

    /**
     * Starts plain editing on the video path in mode 6, then registers a listener so the saved
     * edits are applied only after the editor reports the video as loaded.
     */
    private void restoreEditState(final VideoAssetImpl videoAsset) {
        String path = videoAsset.getPath();
        // Reads the edit context without null checks, so the asset must carry one and that context
        // must hold asset info.
        final long trimIn = videoAsset.getEditContext().getAssetInfo().getTrimIn();
        final long trimOut = videoAsset.getEditContext().getAssetInfo().getTrimOut();
        // 开启编辑
        VideoEditor.getInstance().startEditing(path);
        VideoEditor.getInstance().setEditMode(6);
        VideoEditor.getInstance().setMuted(videoAsset.isLocalCover());
        VideoEditor.getInstance().setMusicStart(videoAsset.getCoverTime());
        VideoEditor.getInstance().setMusicEnd(videoAsset.getGifCoverStartTime());
        final VideoAssetInfo info = videoAsset.getEditContext().getAssetInfo();
        VideoEditor.getInstance().addEditStateListener(new VideoEditor.EditStateListener() {
            @Override
            public void onLoaded() {
                VideoEditor.getInstance().stopPlayback();
                VideoEditor.getInstance().setRotationDegrees(info.getRotation());
                VideoEditor.getInstance().requestThumbnails(new VideoEditor.ThumbnailListener() {});
                // 设置历史文字气泡
                List bubbleModels = new ArrayList<>(info.getBubbles());
                final List pasterModels = new ArrayList<>(info.getPasterInfo().getPasters());
                VideoEditor.getInstance().setBubbles(bubbleModels);
                VideoEditor.getInstance().setPasters(pasterModels);
                VideoEditor.getInstance().setBubbleSelection(info.getBubbleSelection());
                VideoEditor.getInstance().setPasterSelection(info.getPasterSelection());
                VideoEditor.getInstance().setTrim(trimIn, trimOut);
                final List<BaseModel> modelList = videoAsset.getEditContext().getAssetInfo().getModels();
                // Routes each model by type: stickers are gathered for a single replaceStickers
                // call, filters and music are resolved through the material box, and effects go
                // straight onto the storyboard. Story mode is enabled only when at least one model
                // was saved.
                if (modelList != null && modelList.size() > 0) {
                    List<StickerModel> sticker = new ArrayList<>();
                    for (BaseModel model : modelList) {
                        if (model instanceof StickerModel) {
                            sticker.add((StickerModel) model);
                        } else if (model instanceof FilterModel) {
                            FilterModel filterModel = (FilterModel) model;
                            applyFilter(filterModel);
                        } else if (model instanceof EffectModel) {
                            StoryBoard.getInstance().addModel(model);
                        } else if (model instanceof MusicModel) {
                            MusicModel music = (MusicModel) model;
                            applyMusic(music);
                        }
                    }
                    StoryBoard.getInstance().replaceStickers(sticker);
                    StoryBoard.getInstance().setStoryEnabled(true);
                }

            }

            @Override
            public void onLoadFailed() {
                // A load failure is only logged, so none of the saved edits are applied.
                Log.i(TAG, " load video asset failed");
            }
        });
    }

    /**
     * Starts template editing on the video's sub-assets, using either a template fetched from the
     * material box or the original template, and then applies the saved edit state through
     * applyEditState.
     */
    public void loadTemplateDraft(final VideoAssetImpl videoAsset) {
        long templateId = videoAsset.getEditContext().getAssetInfo().getTemplateId();
        final long trimIn = videoAsset.getEditContext().getAssetInfo().getTrimIn();
        final long trimOut = videoAsset.getEditContext().getAssetInfo().getTrimOut();
        // 大于该值的模板 id 需从素材库加载模板详情，否则使用原始模板
        if (templateId > 12000000000L) {
            // Requests category "12" details. The failure callback is empty, so when the request
            // fails editing is never started.
            MaterialBoxManager.getInstance().getMaterialDetail("12", templateId, new MaterialResourceCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleMaterial((TemplateMaterial) o);
                }

                public void handleMaterial(TemplateMaterial tempMaterial) {
                    if (tempMaterial != null) {
                        // 开启编辑
                        VideoEditor.getInstance().startTemplateEditing(videoAsset.getAssets(), tempMaterial);
                        applyEditState(trimIn, trimOut, 6, videoAsset);
                    }
                }

                @Override
                public void onFail(int code, String errorMsg) {

                }
            });
        } else {
            try {
                TemplateMaterial originalTempMaterial = TemplateMaterial.getOriginalTempMaterial();
                // saveDraft stores -1 when no random background id applies, so only a positive id
                // is applied to the original template.
                if (videoAsset.getRandomBgm() > 0) {
                    TemplateComposer.applyRandomBgm(originalTempMaterial, videoAsset.getRandomBgm());
                }
                // 开启编辑
                VideoEditor.getInstance().startTemplateEditing(videoAsset.getAssets(), originalTempMaterial);
                applyEditState(trimIn, trimOut, 6, videoAsset);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs the same restore steps as the listener in restoreEditState, but does not start editing
     * itself: the caller must already have started template editing. The edit mode comes in as a
     * parameter instead of being fixed.
     */
    private void applyEditState(final long trimIn, final long trimOut, final int editMode, final VideoAssetImpl videoAsset) {
        VideoEditor.getInstance().setEditMode(editMode);
        final VideoAssetInfo info = videoAsset.getEditContext().getAssetInfo();
        VideoEditor.getInstance().addEditStateListener(new VideoEditor.EditStateListener() {
            @Override
            public void onLoaded() {
                VideoEditor.getInstance().stopPlayback();
                VideoEditor.getInstance().setRotationDegrees(info.getRotation());
                VideoEditor.getInstance().requestThumbnails(new VideoEditor.ThumbnailListener() {});
                // 设置历史文字气泡
                List bubbleModels = new ArrayList<>(info.getBubbles());
                final List pasterModels = new ArrayList<>(info.getPasterInfo().getPasters());
                VideoEditor.getInstance().setBubbles(bubbleModels);
                VideoEditor.getInstance().setPasters(pasterModels);
                VideoEditor.getInstance().setBubbleSelection(info.getBubbleSelection());
                VideoEditor.getInstance().setPasterSelection(info.getPasterSelection());
                VideoEditor.getInstance().setTrim(trimIn, trimOut);
                final List<BaseModel> modelList = videoAsset.getEditContext().getAssetInfo().getModels();
                if (modelList != null && modelList.size() > 0) {
                    List<StickerModel> sticker = new ArrayList<>();
                    for (BaseModel model : modelList) {
                        if (model instanceof StickerModel) {
                            sticker.add((StickerModel) model);
                        } else if (model instanceof FilterModel) {
                            FilterModel filterModel = (FilterModel) model;
                            applyFilter(filterModel);
                        } else if (model instanceof EffectModel) {
                            StoryBoard.getInstance().addModel(model);
                        } else if (model instanceof MusicModel) {
                            MusicModel music = (MusicModel) model;
                            applyMusic(music);
                        }
                    }
                    StoryBoard.getInstance().replaceStickers(sticker);
                    StoryBoard.getInstance().setStoryEnabled(true);
                }

            }

            @Override
            public void onLoadFailed() {
                Log.i(TAG, " load video asset failed");

            }
        });
    }

    private void applyFilter(FilterModel model) {
        // The saved material id is a string parsed as a long, so a non-numeric id throws
        // NumberFormatException. Category "1" details are fetched, and a failed request leaves the
        // storyboard filter unchanged.
        if (model != null && model.getMaterialId() != null) {
            MaterialBoxManager.getInstance().getMaterialDetail("1", Long.parseLong(model.getMaterialId()), new MaterialResourceCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleMaterial((FilterMaterial) o);
                }

                public void handleMaterial(FilterMaterial material) {
                    if (material != null) {
                        com.jalnelix.android.lib.media.ugckit.view.filter.FilterItem f = new com.jalnelix.android.lib.media.ugckit.view.filter.FilterItem();
                        f.setPasterSelection(VideoEditor.getInstance().getPasterSelection());
                        f.setMaterial(material);
                        f.setBubbleSelection(VideoEditor.getInstance().getBubbleSelection());
                        // Copies the fetched resource path onto the saved model, which then
                        // becomes the storyboard filter.
                        model.setResourcePath(material.getResourcePath());
                        StoryBoard.getInstance().setFilter(model);
                    }
                }

                @Override
                public void onFail(int code, String errorMsg) {

                }
            });
        }
    }

    private void applyMusic(MusicModel musicModel) {
        if (musicModel != null && musicModel.getMaterialId() <= 0) {
            MaterialBoxManager.getInstance().getMaterialDetail("7", musicModel.getMaterialId(), new MaterialResourceCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleMaterial((MusicMaterial) o);
                }

                // Builds a new model from the fetched material at full volume and carries over the
                // saved start time, end time and loop flag. A failed request sets no music.
                public void handleMaterial(MusicMaterial material) {
                    if (material != null) {
                        MusicModel music = new MusicModel();
                        music.setPath(material.getPath());
                        music.setVolume(1.0f);
                        music.setMaterialId(material.getEffectId());
                        music.setTitle(material.getTitle());
                        music.setAuthor(material.getAuthor());
                        music.setStartTime(musicModel.getStartTime());
                        music.setEndTime(musicModel.getEndTime());
                        music.setLoop(musicModel.isLoop());
                        StoryBoard.getInstance().setMusic(music);
                    }
                }

                @Override
                public void onFail(int code, String errorMsg) {

                }
            });
        } else {
            // Applies the saved model directly, without any material lookup.
            StoryBoard.getInstance().setMusic(musicModel);
        }
    }

    /**
     * The only way to build a manager outside this class; each create call returns a new instance
     * with its own empty lists.
     */
    public static class Factory implements DraftService.ServiceFactory {

        @Override
        public DraftService create(Context context) {
            return new DraftManager(context);
        }
    }
}
