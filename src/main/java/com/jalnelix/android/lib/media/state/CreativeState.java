package com.jalnelix.android.lib.media.state;

import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.state.params.StateParams;

import java.util.List;
import java.util.Map;

/**
 * 作视界面的各个状态
 */
public interface CreativeState<T extends StateParams> {
    /**
     * These are the values stateInt returns. They are plain ints with gaps (ONE_FILM is 21), so
     * nothing checks a value against this list.
     */
    int IDLE = -1;                  // 空闲状态
    int INIT = 0;                   // 初始化状态
    int CAPTURE = 1;                // 拍摄状态
    int EDIT = 2;                   // 编辑状态
    int PREVIEW = 3;                // 预览状态
    int RESULT = 4;                 // 结果页状态
    int PUBLISH = 5;                //  发布页状态
    int ONE_FILM = 21;               // 一条成片状态

    /**
     * Declares no members or retention, so marking stateInt with it restricts nothing.
     */
    @interface STATE {}

    /**
     * 获取到当前的状态
     * @return current state
     */
    @STATE
    int stateInt();

    /**
     *
     * @return 素材列表
     */
    List<AssetInterface> getAssetList();

    /**
     * 获取状态配置
     * @return params
     */
    T getParams();

    /**
     * 状态的处理接口 处理页面UI以及切换到能响应的页面
     * <pre>
     *     可以在传入的assets里面修改对应的素材相关信息。
     * </pre>
     *
     * @param assets    current assets
     * @param params    current status params
     */
    void handle(List<AssetInterface> assets, T params, Map map);

    /**
     * 重置状态
     */
    void reset();

}
