package com.fenvolin.qualator.buyer.push;

import com.fenvolin.qualator.buyer.push.open.PushTipType;

/**
 * 通知权限开启引导场景枚举
 *
 * 每个场景定义：场景标识 + 场景名称 + 弹窗布局样式
 * 频控相关的存储 key 由 scene 的 sceneKey 字段拼接
 */
public enum PushGuideScene {

    /** 支付成功页引导（底部弹窗） */
    ORDER_SUCCESS("order", "支付成功页引导", LayoutStyle.BOTTOM_SHEET),

    /** 加购收藏引导（中间弹窗） */
    CART_COLLECT("cc", "加购收藏引导", LayoutStyle.CENTER_DIALOG);

    /** 弹窗布局样式 */
    public enum LayoutStyle {
        /** 底部弹窗 */
        BOTTOM_SHEET,
        /** 中间弹窗 */
        CENTER_DIALOG
    }

    /**
     * sceneKey is part of persisted storage keys; changing it means earlier show dates, reject
     * counts and cooldowns for that scene are no longer read.
     */
    private final String sceneKey;
    private final String sceneName;
    private final LayoutStyle layoutStyle;

    PushGuideScene(String sceneKey, String sceneName, LayoutStyle layoutStyle) {
        this.sceneKey = sceneKey;
        this.sceneName = sceneName;
        this.layoutStyle = layoutStyle;
    }

    /** 场景标识，如 "order"/"cc"，用于存储 key 拼接 */
    public String getSceneKey() {
        return sceneKey;
    }

    /** 场景中文名称 */
    public String getSceneName() {
        return sceneName;
    }

    /** 弹窗布局样式（BOTTOM_SHEET=底部弹窗，CENTER_DIALOG=中间弹窗） */
    public LayoutStyle getLayoutStyle() {
        return layoutStyle;
    }

    /** 上次弹出日期的存储 key */
    public String getShowDateKey() {
        // Example: ORDER_SUCCESS gives "ng_order_show_date" and CART_COLLECT gives
        // "ng_cc_show_date"; each scene's keys must stay distinct.
        return "ng_" + sceneKey + "_show_date";
    }

    /** 当前场景拒绝次数的存储 key */
    public String getRejectCountKey() {
        return "ng_" + sceneKey + "_reject_cnt";
    }

    /** 冷冻结束时间戳的存储 key */
    public String getCooldownTimestampKey() {
        return "ng_" + sceneKey + "_cooldown_ts";
    }

    /**
     * 从 PushTipType 转换为 PushGuideScene
     *
     * @param tipType 弹窗类型
     * @return 对应的场景，若无映射则返回 null
     */
    public static PushGuideScene fromPushTipType(PushTipType tipType) {
        // A null input, or any tip type other than PAYMENT_SUCCESS or GOODS_COLLECT, yields null,
        // so callers must null-check.
        if (tipType == null) {
            return null;
        }
        if (tipType == PushTipType.PAYMENT_SUCCESS) {
            return ORDER_SUCCESS;
        } else if (tipType == PushTipType.GOODS_COLLECT) {
            return CART_COLLECT;
        }
        return null;
    }

    /**
     * 将 PushGuideScene 转换回 PushTipType
     *
     * @return 对应的 PushTipType，若无映射则返回 null
     */
    public PushTipType toPushTipType() {
        // Inverse of fromPushTipType; both mappings have to be kept in sync. With the current
        // constants the default branch is never reached.
        switch (this) {
            case ORDER_SUCCESS:
                return PushTipType.PAYMENT_SUCCESS;
            case CART_COLLECT:
                return PushTipType.GOODS_COLLECT;
            default:
                return null;
        }
    }
}
