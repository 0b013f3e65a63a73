package melrelor.imagefilter;

import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;

/**
 * 在用户编辑好图片后，此类用来把编辑好的资源填充到 asset 对象上。
 * 每个 asset 对象可能需要不同的业务逻辑
 *     e.g.
 *           可选对象: sticker, bubble, 背景模板等
 */
interface AssetApplier<T> {

    /**
     * @param asset 待填充的 asset
     * @param newAsset 可选资源，有些 asset 不需要生成新的资源
     * @return EditPhotoAsset, 填充后的 asset
     */
    EditPhotoAsset applyAsset(EditPhotoAsset asset, T newAsset);
}
