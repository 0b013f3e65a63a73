/*
 * Holds the entry parameters of one creative session: the asset source type, the CreativeConfig, a
 * temporary context, crop and extra parameters, and createSame parameters. Crop and extra
 * parameters arrive as JSON strings and are turned into objects with fastjson. reset sets the type
 * back to picker and clears the crop params, the context and the createSame params. creativeConfig
 * and extraParams keep their values across a reset.
 */
package com.jalnelix.android.lib.media.state.params;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.base.flow.CaptureConfig;
import com.jalnelix.android.lib.media.ugckit.CreateSameParams;

/**
 * 存储有关创作生命周期的相关参数，例如初始化的入口参数
 */
public class CreativeStateParams implements StateParams {

    public static final String TYPE_TEMPLATE = "template";

    /**
     * 素材来源，支持 三个，实拍，相册，模板
     */
    public static final String TYPE_PICKER = "picker";
    public static final String TYPE_RECORD_VIDEO = "recordVideo";
    public static final String TYPE_TAKE_PHOTO = "takePhoto";

    /**
     * playlib 接收参数用
     */
    public static final String TYPE_PLAYLIB = "playlib";

    /**
     * 同款接收参数用
     */
    public static final String TYPE_CREATE_SAME = "createSame";

    public static final String KEY_TYPE = "type";
    public static final String KEY_ID = "id";

    public static final String VALUE_TWO = "2";
    public static final String VALUE_ONE = "1";

    /**
     * Both the field's starting value and reset use this constant, so a new object and a reset one
     * both report picker.
     */
    private static final String DEFAULT_TYPE = TYPE_PICKER;

    /**
     * CreativeConfig
     */
    private CreativeConfig creativeConfig;

    /**
     * 素材来源，默认是从相册中选择，如果是视频实拍，则为 TYPE_RECORD_VIDEO，如果是图片实拍，
     * 则为 TYPE_TAKE_PHOTO
     */
    private String type = DEFAULT_TYPE;

    /**
     * 内部暂存的上下文，仅仅存一些临时数据。
     */
    private Context context;

    /**
     * 申请裁剪时的参数。
     */
    private ExtraCropModeParams cropParams;

    /**
     * 申请创作提供的参数。
     */
    private ExtraParams extraParams;

    private CreateSameParams createSameParams;

    @Override
    public CaptureConfig getFlowConfig() {
        return getCreativeConfig();
    }

    public void setCreativeConfig(CreativeConfig creativeConfig) {
        this.creativeConfig = creativeConfig;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 获取素材来源
     *
     * @return 素材来源的值
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ExtraCropModeParams getCropParams() {
        return cropParams;
    }

    /**
     * Each call replaces cropParams with a new object built from the whole JSON string, and
     * nothing is merged with earlier values. Fields missing from the JSON keep the starting values
     * set in ExtraCropModeParams.
     */
    public void parseCropParams(String jsonParam) {
        cropParams = JSON.parseObject(jsonParam, ExtraCropModeParams.class);
    }

    public ExtraParams getExtraParams() {
        return extraParams;
    }

    /**
     * As with crop params, the parsed object replaces any earlier one, and reset does not clear
     * it.
     */
    public void parseExtraParams(String jsonParams) {
        this.extraParams = JSON.parseObject(jsonParams, ExtraParams.class);
    }

    public CreativeConfig getCreativeConfig() {
        return creativeConfig;
    }

    @Override
    public void reset() {
        type = DEFAULT_TYPE;
        cropParams = null;
        context = null;
        createSameParams = null;
    }

    public void setCreateSameParams(CreateSameParams createSameParams) {
        this.createSameParams = createSameParams;
    }

    public CreateSameParams getCreateSameParams() {
        return createSameParams;
    }
}
