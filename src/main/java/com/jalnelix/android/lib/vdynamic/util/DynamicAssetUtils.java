/*
 * Reads card templates bundled under assets/dynamic, one folder per dynamic type, with file names
 * of the form frontType_type.extension. findCardInAsset matches a front type and folder and
 * returns a CardInfo marked as coming from assets. copyAssetToBuffer copies each not-yet-copied
 * asset of a type into the cache file DynamicCacheUtils names for it, then prepareBufferFromAsset
 * gives that cached path to every fetcher of the same type and registers the file's front type.
 */
package com.jalnelix.android.lib.vdynamic.util;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.fenvolin.Globals;
import com.fenvolin.lib.storage.FileStorage;
import com.jalnelix.android.lib.vdynamic.card.DynamicCardManager;
import com.jalnelix.android.lib.vdynamic.card.IDynamicTemplateFetcher;
import com.jalnelix.android.lib.vdynamic.card.MD5Util;
import com.jalnelix.android.lib.vdynamic.card.model.CardInfo;
import com.jalnelix.android.lib.vdynamic.config.DynamicSPLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class DynamicAssetUtils {
    public static CardInfo findCardInAsset(int frontType, String dynamicType) {
        AssetManager am = Globals.getApplication().getResources().getAssets();
        if (am != null) {
            try {
                String[] assetFileNames;
                String[] dynamicNames = am.list("dynamic");
                for (String dynamic : dynamicNames) {
                    assetFileNames = am.list(String.format("dynamic/%s", dynamic));
                    for (String assetFileName : assetFileNames) {
                        if (!TextUtils.isEmpty(assetFileName)) {
                            String[] frontInfo = assetFileName.split("_");
                            // A file 12_card.tpl in the requested folder matches front type 12 and
                            // yields type card; a matching name needs an underscore and a dot
                            // after it, otherwise the indexing throws an unchecked exception that
                            // the IOException catch lets through.
                            if (String.valueOf(frontType).equals(frontInfo[0]) && dynamic.equals(dynamicType)) {
                                CardInfo cardInfo = new CardInfo();
                                cardInfo.frontType = String.valueOf(frontType);
                                int endIndex = frontInfo[1].indexOf(".");
                                cardInfo.type = frontInfo[1].substring(0, endIndex);
                                cardInfo.filePath = "fromAssets";
                                return cardInfo;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Null when no file matches or listing the assets fails.
        return null;
    }

    public static void copyAssetToBuffer(String dynamicType, List<IDynamicTemplateFetcher> fetchers) {
        AssetManager am = Globals.getApplication().getResources().getAssets();
        if (am != null) {
            try {
                String[] names = am.list(String.format("dynamic/%s", dynamicType));
                for (String path : names) {
                    // The copied flag is keyed by the MD5 of the file name alone and is saved
                    // before the copy, so a copy that fails is not retried on later calls.
                    boolean hasCache = DynamicSPLoader.loadBoolean(Globals.getApplication(), MD5Util.md5(path), false);
                    if (!hasCache) {
                        DynamicSPLoader.saveBoolean(Globals.getApplication(), MD5Util.md5(path), true);
                        InputStream is = am.open(String.format("dynamic/%s/%s", dynamicType, path));
                        // The cache name comes from the type and the suffix
                        // FileStorage.toFileSuffix derives from the asset name, the same name
                        // prepareBufferFromAsset looks up.
                        File bufferFile = DynamicCacheUtils.getCardFile(dynamicType, String.format(".%s", FileStorage.toFileSuffix(path)));
                        FileStorage.writeStream(bufferFile, is);
                        // Only files copied in this call reach the fetchers here; assets flagged
                        // earlier are skipped entirely.
                        prepareBufferFromAsset(dynamicType, path, fetchers);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void prepareBufferFromAsset(String dynamicType, String bufferName, List<IDynamicTemplateFetcher> fetchers) {
        try {
            for (IDynamicTemplateFetcher templateFetcher : fetchers) {
                if (templateFetcher != null && templateFetcher.getDynamicType().equals(dynamicType)) {
                    File file = DynamicCacheUtils.getCardFile(dynamicType, String.format(".%s", FileStorage.toFileSuffix(bufferName)));
                    // Files absent from the cache are skipped; a front type that isn't a number
                    // before the first underscore is logged and the path stays appended.
                    if (file.exists()) {
                        templateFetcher.appendBuffer(file.getAbsolutePath());
                        try {
                            String[] frontInfo = bufferName.split("_");
                            DynamicCardManager.INSTANCE.getFrontTypeFetcher().registerDynamicFrontType(Integer.valueOf(frontInfo[0]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
