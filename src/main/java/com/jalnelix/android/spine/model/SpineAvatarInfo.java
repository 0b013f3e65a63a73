package com.jalnelix.android.spine.model;

import java.io.Serializable;
import java.util.List;

/**
 * profileId is boxed, so an absent id stays null, while the boolean flags default to false.
 */
public class SpineAvatarInfo implements Serializable {
    public Integer profileId; // 形象 id
    public String ownerUserId; // 用户 id
    public String baseGender; // 基础性别
    
    public boolean show; // 是否显示
    public boolean hasAvatar; // 是否有个人定制形象

    public boolean fallback; // 是否使用备用默认形象
    public String scene; // 场景
    public String defaultPreviewUrl; // 默认形象预览图
    public List<WearingItem> wearingItems; // 装备配件
    public String avatarPreviewUrl; // 定制形象预览图
    
    public List<RandomSuit> randomSuits; // 随机形象
    public EntryConfig entry; // 默认入口
    public LoadingStrategy loadingStrategy; // 首屏加载策略
    public List<RequiredResource> requiredResources; // 需要加载的资源列表
    
    /**
     * Each suit is a list of items applied together.
     */
    public static class RandomSuit implements Serializable{
        public List<WearingItem> applyItems; // 衣服列表
    }
}
