package com.fenvolin.android.kdnetworkadapter;

import android.content.Context;

import com.qualator.framework.annotation.Export;

import java.io.File;
import java.util.Map;

/**
 * Upload contract used by HttpManager. Its shorter overloads pass a fixed JPG type and null
 * params, and for audio a null data conversion, so implementations must accept those nulls.
 */
@Export
public interface IUploadService {

    /**
     * 文件数据转换
     */
    @Export
    public interface IFileDataConversion {
        byte[] convertFileData(File file);
    }

    /**
     * 上传策略，整体上传或分片上传
     */
    @Export
    public enum UploadPolicy {
        WHOLE, //整体上传
        BLOCK  //分片上传
    }

    /**
     * 上传的图片格式
     */
    @Export
    public enum UploadImageType {
        JPG,
        WEBP,
        GIF,
    }

    /**
     * 上传图片
     *
     * @param context            上下文
     * @param bizName            业务名
     * @param filePath           待上传的文件路径
     * @param uploadImageType    上传的图片格式
     * @param params             上传图片的额外参数
     * @param fileDataConversion 文件数据转换
     * @param policy             上传策略
     * @param callback           上传回调
     */
    public void uploadImage(Context context, String bizName, String filePath, UploadImageType uploadImageType,Map<String, String> params,
                            IFileDataConversion fileDataConversion, UploadPolicy policy, final IUploadCallback.IUploadImageCallback callback);


    /**
     * 上传音频
     *
     * @param context            上下文
     * @param bizName            业务名
     * @param filePath           待上传的文件路径
     * @param params             上传音频的额外参数
     * @param fileDataConversion 文件数据转换
     * @param policy             上传策略
     * @param callback           上传回调
     */
    public void uploadAudio(Context context, String bizName, String filePath, Map<String, String> params,
                            IFileDataConversion fileDataConversion, UploadPolicy policy, final IUploadCallback.IUploadAudioCallback callback);
}
