// Stand-in for the maker's modified Tinker (com.qualator.tinker), a fork of Tencent's Tinker that no registry serves: its patch engine, which merges a patch into the base APK to be loaded into the running app, is not rebuilt here; it applies nothing and says so.
package com.qualator.tinker.apply;

import com.jalnelix.tinker.result.ApplyResult;
import com.qualator.tinker.common.config.ApplyOptions;

import java.io.File;

public final class PatchApplier {
    private PatchApplier() {
    }

    /** Writes no merged APK: the result is a failure with its reason. */
    public static ApplyResult apply(File baseApk, File newApk, File patchFile, ApplyOptions options) {
        return new ApplyResult(false, "patch engine not available: nothing applied");
    }
}
