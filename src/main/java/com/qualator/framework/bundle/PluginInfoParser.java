package com.qualator.framework.bundle;

import android.text.TextUtils;

import com.qualator.framework.install.HostRuntimeArgs;
import com.qualator.framework.util.ZLogger;

import java.io.File;
import java.io.InputStream;

import org.json.JSONObject;

import framework.fileutil.BundleInfoReader;

/**
 * 补全插件信息：读取插件包内的 assets/bundle/bundleInfo.json（宿主读自己的 assets），
 * 把其中声明的包前缀、依赖、广播接收者和本地服务并入已有信息，包名、版本与路径不变。
 */
final class PluginInfoParser {
    private static final ZLogger logger = ZLogger.getDefaultLogger();
    private static final String ASSET_BUNDLE_INFO = "bundle/bundleInfo.json";

    private PluginInfoParser() {
    }

    static void parse(PluginInfo pluginInfo) {
        JSONObject json = null;
        if (!TextUtils.isEmpty(pluginInfo.archiveFilePath) && new File(pluginInfo.archiveFilePath).isFile()) {
            json = BundleInfoReader.readBundleInfo(new File(pluginInfo.archiveFilePath));
        }
        if (json == null && HostRuntimeArgs.mApplication != null
                && TextUtils.equals(pluginInfo.packageName, HostRuntimeArgs.mApplication.getPackageName())) {
            try {
                InputStream in = HostRuntimeArgs.mApplication.getAssets().open(ASSET_BUNDLE_INFO);
                json = new JSONObject(BundleFileUtil.readFromInputStream(in));
            } catch (Exception e) {
                logger.d("host declares no bundle info");
            }
        }
        PluginInfo declared = PluginInfo.parse(json);
        if (declared == null) {
            return;
        }
        pluginInfo.packages.addAll(declared.packages);
        pluginInfo.dependentBundles.addAll(declared.dependentBundles);
        pluginInfo.receiverIntentFilters.putAll(declared.receiverIntentFilters);
        pluginInfo.localServices.addAll(declared.localServices);
        if (json.has("hasResource")) {
            pluginInfo.hasResource = declared.hasResource;
        }
        if (TextUtils.isEmpty(pluginInfo.soFileNames)) {
            pluginInfo.soFileNames = declared.soFileNames;
        }
    }
}
