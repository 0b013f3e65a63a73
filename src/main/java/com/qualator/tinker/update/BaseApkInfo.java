package com.qualator.tinker.update;

import android.content.Context;

import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

/**
 * The identifier of the installed base APK: the TINKER_ID that Tinker's build writes into the
 * manifest's meta-data (null when the manifest has none).
 */
public class BaseApkInfo {
    public static String getBaseIdentifier(Context context) {
        return ShareTinkerInternals.getManifestTinkerID(context);
    }
}
