package melrelor.spine;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.jalnelix.android.spine.model.RequiredResource;
import com.jalnelix.android.spine.model.SpineAvatarInfo;
import com.jalnelix.android.spine.model.WearingItem;

import java.util.List;

/**
 * 形象信息比较工具类。
 *
 * <p>用于比较两个 {@link SpineAvatarInfo} 对象是否相同，以判断资源是否需要更新。
 *
 */
public class AvatarInfoComparator {



    /**
     * 判断形象信息是否发生变化。
     *
     * @param oldInfo 旧的形象信息
     * @param newInfo 新的形象信息
     * @return 如果两个对象不同返回 true，都为 null 或相同返回 false
     */
    public static boolean isAvatarChanged(@Nullable SpineAvatarInfo oldInfo,
                                         @Nullable SpineAvatarInfo newInfo) {
        if (oldInfo == null && newInfo == null) {
            return false;
        }
        if (oldInfo == null || newInfo == null) {
            return true;
        }

        // 比较 requiredResources
        if (!requiredResourcesEqual(oldInfo.requiredResources, newInfo.requiredResources)) {
            return true;
        }

        // 比较 hasAvatar
        if (oldInfo.hasAvatar != newInfo.hasAvatar) {
            return true;
        }

        // 比较 show
        if (oldInfo.show != newInfo.show) {
            return true;
        }

        // 根据 hasAvatar 比较不同的字段
        if (newInfo.hasAvatar) {
            // hasAvatar=true 时比较 wearingItems
            if (!wearingItemsEqual(oldInfo.wearingItems, newInfo.wearingItems)) {
                return true;
            }
        } else {
            // hasAvatar=false 时比较 randomSuits
            if (!randomSuitsEqual(oldInfo.randomSuits, newInfo.randomSuits)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 检查资源是否需要更新。
     *
     * <p>仅当 show 与 requiredResources 都相同、而对应的 items 列表不同时，才需要更新。
     *
     * @param localInfo 本地存储的形象信息
     * @param remoteInfo 服务端返回的形象信息
     * @return 如果需要更新返回 true，否则返回 false
     */
    public static boolean needsUpdate(@Nullable SpineAvatarInfo localInfo,
                                      @Nullable SpineAvatarInfo remoteInfo) {
        if (localInfo == null || remoteInfo == null) {
            return false;
        }

        // show 不同则不需要更新
        if (localInfo.show != remoteInfo.show) {
            return false;
        }

        // requiredResources 不同则不需要更新
        if (!requiredResourcesEqual(localInfo.requiredResources, remoteInfo.requiredResources)) {
            return false;
        }

        boolean hasChangedItems = false;

        // 根据 hasAvatar 检查对应的 items 列表
        if (remoteInfo.hasAvatar) {
            // hasAvatar=true，检查 wearingItems 是否相同
            if (!wearingItemsEqual(localInfo.wearingItems, remoteInfo.wearingItems)) {
                hasChangedItems = true;
            }
        } else {
            // hasAvatar=false，检查 randomSuits 是否相同
            if (!randomSuitsEqual(localInfo.randomSuits, remoteInfo.randomSuits)) {
                hasChangedItems = true;
            }
        }

        return hasChangedItems;
    }

    /**
     * 比较两个 WearingItem 列表是否相同。
     *
     * @param list1 第一个列表
     * @param list2 第二个列表
     * @return 如果两个列表内容相同返回 true，否则返回 false
     */
    public static boolean wearingItemsEqual(@Nullable List<WearingItem> list1,
                                             @Nullable List<WearingItem> list2) {
        if (list1 == null && list2 == null) {
            return true;
        }
        if (list1 == null || list2 == null) {
            return false;
        }
        if (list1.size() != list2.size()) {
            return false;
        }

        for (int i = 0; i < list1.size(); i++) {
            if (!wearingItemEqual(list1.get(i), list2.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * 比较两个 WearingItem 是否相同。
     *
     * @param item1 第一个项目
     * @param item2 第二个项目
     * @return 如果两个项目相同返回 true，否则返回 false
     */
    public static boolean wearingItemEqual(@Nullable WearingItem item1,
                                            @Nullable WearingItem item2) {
        if (item1 == null && item2 == null) {
            return true;
        }
        if (item1 == null || item2 == null) {
            return false;
        }

        return item1.assetId == item2.assetId
                && TextUtils.equals(item1.assetType, item2.assetType)
                && TextUtils.equals(item1.spineKey, item2.spineKey)
                && TextUtils.equals(item1.spineKeyKind, item2.spineKeyKind)
                && TextUtils.equals(item1.colorHex, item2.colorHex);
    }

    /**
     * 比较两个 RequiredResource 列表是否相同。
     *
     * @param list1 第一个列表
     * @param list2 第二个列表
     * @return 如果两个列表内容相同返回 true，否则返回 false
     */
    public static boolean requiredResourcesEqual(@Nullable List<RequiredResource> list1,
                                                  @Nullable List<RequiredResource> list2) {
        if (list1 == null && list2 == null) {
            return true;
        }
        if (list1 == null || list2 == null) {
            return false;
        }
        if (list1.size() != list2.size()) {
            return false;
        }

        for (int i = 0; i < list1.size(); i++) {
            if (!requiredResourceEqual(list1.get(i), list2.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * 比较两个 RequiredResource 是否相同。
     *
     * @param res1 第一个资源
     * @param res2 第二个资源
     * @return 如果两个资源相同返回 true，否则返回 false
     */
    public static boolean requiredResourceEqual(@Nullable RequiredResource res1,
                                                 @Nullable RequiredResource res2) {
        if (res1 == null && res2 == null) {
            return true;
        }
        if (res1 == null || res2 == null) {
            return false;
        }

        return TextUtils.equals(res1.zipUrl, res2.zipUrl)
                && TextUtils.equals(res1.sha256, res2.sha256)
                && TextUtils.equals(res1.bundleVersion, res2.bundleVersion)
                && (res1.bundleId == null ? res2.bundleId == null : res1.bundleId.equals(res2.bundleId));
    }

    /**
     * 比较两个 RandomSuit 列表是否相同。
     *
     * @param list1 第一个列表
     * @param list2 第二个列表
     * @return 如果两个列表内容相同返回 true，否则返回 false
     */
    public static boolean randomSuitsEqual(@Nullable List<SpineAvatarInfo.RandomSuit> list1,
                                            @Nullable List<SpineAvatarInfo.RandomSuit> list2) {
        if (list1 == null && list2 == null) {
            return true;
        }
        if (list1 == null || list2 == null) {
            return false;
        }
        if (list1.size() != list2.size()) {
            return false;
        }

        for (int i = 0; i < list1.size(); i++) {
            if (!randomSuitEqual(list1.get(i), list2.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * 比较两个 RandomSuit 是否相同。
     *
     * @param suit1 第一个随机装扮
     * @param suit2 第二个随机装扮
     * @return 如果两个装扮相同返回 true，否则返回 false
     */
    public static boolean randomSuitEqual(@Nullable SpineAvatarInfo.RandomSuit suit1,
                                           @Nullable SpineAvatarInfo.RandomSuit suit2) {
        if (suit1 == null && suit2 == null) {
            return true;
        }
        if (suit1 == null || suit2 == null) {
            return false;
        }

        return wearingItemsEqual(suit1.applyItems, suit2.applyItems);
    }
}
