package melrelor.draft;

import android.content.Context;

import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.callback.AssetsCallback;
import com.jalnelix.android.lib.media.callback.UploadCallback;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;

import java.util.List;

/**
 * 草稿箱本地存储接口
 */
public interface DraftApi {

    /**
     * 草稿实现工厂类
     */
    interface DraftApiFactory {
        /**
         * The created API keeps this Context for its lifetime and passes it to editing and
         * publishing. DraftManagerFactory builds a new instance per call, each with its own loaded
         * list but the shared default MMKV store, so drafts saved by one are visible to another.
         */
        DraftApi create(Context ctx);
    }

    /**
     * 根据相册外部唯一标识加载草稿数据
     *
     * @param uuid 相册唯一标识，如果用户用key，那么草稿列表就代表每个相册的草稿箱
     */
    List<AssetInterface> loadDrafts(String uuid);

    /**
     * 获取所有草稿数据
     *
     * @return 返回草稿箱LIVE
     */
    List<AssetInterface> getAllDrafts();

    /**
     * 保存整个草稿箱
     *
     * @param uuid accessKey
     * @return result
     */
    boolean saveDrafts(String uuid);

    /**
     * 编辑草稿对应位置的数据
     *
     * @param position       草稿资源外部索引
     * @param resultCallback 编辑回调
     */
    void editAsset2(int position, AssetsCallback resultCallback);

    /**
     * 根据一组Assets,发布资源
     *
     * @param resultCallback 结果Listener
     */
    void publish2(UploadCallback resultCallback);

    /**
     * 删除草稿箱中的数据
     *
     * @param uuid 唯一标识uuid
     */
    boolean deleteDrafts(String uuid);

    /**
     * 删除指定位置的草稿数据
     *
     * @param position 相册中Asset对应的position
     * @return true 操作成功，false 操作失败
     */
    boolean deleteDraftAt(int position);

    /**
     * 恢复草稿箱的编辑数据
     *
     * @param asset VideoAssetImpl asset interface
     * @return 返回操作结果，true 成功
     */
    boolean openAsset(VideoAssetImpl asset);

}
