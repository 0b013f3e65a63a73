/*
 * Defines the draft operations that DraftManager implements: loading, saving and deleting drafts
 * by task id, removing one by position, editing, publishing, and opening a video draft.
 */
package framework.draft;

import android.content.Context;

import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.callback.AssetsCallback;
import com.jalnelix.android.lib.media.callback.UploadCallback;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;

import java.util.List;

/**
 * Description：草稿相关操作接口
 */
public interface DraftService {

    List<AssetInterface> getAssets();

    /**
     * 获取草稿文件列表
     */
    List<AssetInterface> loadDrafts(String token);

    /**
     * 编辑草稿
     */
    void editAsset(int position, AssetsCallback callback);

    /**
     * 发布草稿
     */
    void publish(UploadCallback callback);

    /**
     * 移除草稿
     */
    boolean removeDraftAt(int position);

    boolean openDraft(VideoAssetImpl asset);

    /**
     * 保存草稿
     */
    boolean saveDraft(String token);

    /**
     * 删除草稿
     */
    boolean deleteDraft(String token);

    /**
     * Builds a service for a context; DraftManager.Factory returns a new DraftManager on each
     * call.
     */
    interface ServiceFactory {
        DraftService create(Context context);
    }
}
