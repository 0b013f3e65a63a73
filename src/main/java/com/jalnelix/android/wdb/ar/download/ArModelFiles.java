/*
 * Maps a model's id and URL to paths under the directory that ArFileUtil.getSdkCachePath returns,
 * and every lookup creates the needed directories on the way. Model files live in
 * <cache>/<modelId>_<MD5Util.md5 of URL>/ar_model and are named wdar_<modelId>.<URL extension>.
 * getModelPath therefore gives the download target, and findGlbFile later finds that file by
 * scanning the same folder for a .glb name. Resource paths use a separate <cache>/ar_res/<digest>
 * tree, and their file name is wdar_ plus the digest of the argument.
 */
package com.jalnelix.android.wdb.ar.download;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.wdb.ar.model.ModelInfo;
import com.jalnelix.android.wdb.ar.util.ArFileUtil;
import com.qualator.httpdns.util.MD5Util;

import java.io.File;

/**
 * 模型文件路径工具类
 */
public class ArModelFiles {

    private static final String MODEL_DIR = "ar_model";
    private static final String RES_DIR = "ar_res";
    private static final String MODEL_EXTENSION = ".glb";

    /**
     * 获取.glb模型文件路径
     */
    public static String findGlbFile(Context context, ModelInfo modelInfo) {
        if (modelInfo == null
                || TextUtils.isEmpty(modelInfo.getModelUrl())
                || TextUtils.isEmpty(modelInfo.getModelId())) {
            return null;
        }
        // ensureModelDir creates the folder if it is absent, so a lookup that finds nothing still
        // leaves an empty directory behind; null means the folder could not be created.
        String parent = ensureModelDir(context, modelInfo);
        if (TextUtils.isEmpty(parent)) {
            return null;
        }
        File parentFile = new File(parent);
        if (!parentFile.exists()) {
            return null;
        }
        // Returns the first .glb in listing order, which File.listFiles does not define, so a
        // folder holding several .glb files yields any one of them.
        for (File file : parentFile.listFiles()) {
            if(file.getName().endsWith(MODEL_EXTENSION)){
                return file.getAbsolutePath();
            }
        }

        return null;
    }

    /**
     * 查找资源文件,目前始终返回null
     */
    public static File findResFile(Context context, String modelId) {
        if (modelId == null
                || TextUtils.isEmpty(modelId)) {
            return null;
        }
        // Creates <cache>/ar_res/<digest of modelId> if it is missing, as a side effect of the
        // lookup.
        String parent = ensureResDir(context, modelId);
        if (TextUtils.isEmpty(parent)) {
            return null;
        }
        File parentFile = new File(parent);
        if (!parentFile.exists()) {
            return null;
        }

        return null;
    }

    /**
     * 获取模型文件路径
     */
    public static String getModelPath(Context context, ModelInfo modelInfo) {
        String parent = ensureModelDir(context, modelInfo);
        // Example: id "chair" with a URL ending in "chair.glb" gives
        // <cache>/chair_<digest>/ar_model/wdar_chair.glb.
        return parent + "/" + buildModelFileName(modelInfo);
    }

    /**
     * 获取资源文件路径
     */
    public static String getResPath(Context context, String modelUrl) {
        String parent = ensureResDir(context, modelUrl);
        return parent + "/" + buildResFileName(modelUrl);
    }

    private static String buildModelFileName(ModelInfo modelInfo) {
        if (modelInfo == null
                || TextUtils.isEmpty(modelInfo.getModelUrl())
                || TextUtils.isEmpty(modelInfo.getModelId())) {
            return null;
        }
        // The extension is whatever follows the last dot of the whole URL; with no dot,
        // lastIndexOf gives -1 and the entire URL becomes the extension.
        int pointIndex = modelInfo.getModelUrl().lastIndexOf(".");
        String extension = modelInfo.getModelUrl().substring(pointIndex + 1);
        return String.format("%s_%s.%s", "wdar", modelInfo.getModelId(), extension);
    }

    private static String buildResFileName(String modelUrl) {
        if (modelUrl == null
                || TextUtils.isEmpty(modelUrl)) {
            return null;
        }
        // The name has no extension: it is the digest of the URL with a wdar_ prefix.
        return String.format("%s_%s", "wdar", MD5Util.md5(modelUrl));
    }

    /**
     * 确保模型文件目录存在,不存在则创建
     */
    private static String ensureModelDir(Context context, ModelInfo modelInfo) {
        // The URL digest is part of the folder name, so the same id with a different URL gets its
        // own folder and never reuses the old file.
        File parent = new File(ArFileUtil.getSdkCachePath(context) + File.separator +
                String.format("%s_%s", modelInfo.getModelId(), MD5Util.md5(modelInfo.getModelUrl())), MODEL_DIR);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // The mkdirs result is ignored; this re-check returns null when creation failed or a
        // non-directory file already occupies the path.
        if (parent.exists() && parent.isDirectory()) {
            return parent.getAbsolutePath();
        }
        return null;
    }

    /**
     * 确保资源文件目录存在,不存在则创建
     */
    private static String ensureResDir(Context context, String modelId) {
        File parent = new File(ArFileUtil.getSdkCachePath(context) + File.separator + RES_DIR, MD5Util.md5(modelId));
        if (!parent.exists()) {
            parent.mkdirs();
        }
        if (parent.exists() && parent.isDirectory()) {
            return parent.getAbsolutePath();
        }
        return null;
    }
}
