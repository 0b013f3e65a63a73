package com.qualator.framework.dex2oat;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;

import dalvik.system.DexFile;

/**
 * 在独立进程中把插件的 dex 编译到指定的输出文件（由系统 dex2oat 完成）。
 * 清单：&lt;service android:name="com.qualator.framework.dex2oat.Dex2OatService" android:process=":dex2oat"/&gt;
 */
public class Dex2OatService extends IntentService {
    private static final String TAG = "Dex2OatService";
    private static final String EXTRA_DEX_PATHS = "dex_paths";
    private static final String EXTRA_OUTPUT_PATHS = "output_paths";

    public Dex2OatService() {
        super(TAG);
    }

    /**
     * dexPaths[i] 编译到 outputFiles[i]。
     */
    public static void start(Context context, String[] dexPaths, String[] outputFiles) {
        if (context == null || dexPaths == null || outputFiles == null || dexPaths.length != outputFiles.length) {
            Log.e(TAG, "invalid dex2oat arguments");
            return;
        }
        Intent intent = new Intent(context, Dex2OatService.class);
        intent.putExtra(EXTRA_DEX_PATHS, dexPaths);
        intent.putExtra(EXTRA_OUTPUT_PATHS, outputFiles);
        try {
            context.startService(intent);
        } catch (Throwable e) {
            Log.e(TAG, "start dex2oat service error", e);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String[] dexPaths = intent.getStringArrayExtra(EXTRA_DEX_PATHS);
        String[] outputFiles = intent.getStringArrayExtra(EXTRA_OUTPUT_PATHS);
        if (dexPaths == null || outputFiles == null) {
            return;
        }
        for (int i = 0; i < dexPaths.length && i < outputFiles.length; i++) {
            File output = new File(outputFiles[i]);
            try {
                File parent = output.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                DexFile dexFile = DexFile.loadDex(dexPaths[i], outputFiles[i], 0);
                dexFile.close();
                Log.i(TAG, "dex2oat success:" + dexPaths[i]);
            } catch (Throwable e) {
                // 失败的产物删除，下次由类加载器重新优化
                output.delete();
                Log.e(TAG, "dex2oat error:" + dexPaths[i], e);
            }
        }
    }
}
