// Stand-in for the maker's modified Tinker (com.qualator.tinker), a fork of Tencent's Tinker that no registry serves: the options the patch engine applies a patch with.
package com.qualator.tinker.common.config;

public final class ApplyOptions {
    public static final ApplyOptions DEFAULT = new ApplyOptions();

    private ApplyOptions() {
    }
}
