package com.jalnelix.android.lib.safemode.core;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listed paths: a file is kept when its path is a listed path or lies under one.
 */
public class WhiteListMatcher implements FileWhiteList {
    private final List<String> paths = new ArrayList<>();

    public WhiteListMatcher(List<String> whiteList) {
        if (whiteList != null) {
            for (String path : whiteList) {
                if (!TextUtils.isEmpty(path)) {
                    paths.add(path);
                }
            }
        }
    }

    @Override
    public boolean isWhiteListed(File file) {
        if (file == null) {
            return false;
        }
        String path = file.getAbsolutePath();
        for (String kept : paths) {
            if (path.equals(kept) || path.startsWith(kept.endsWith("/") ? kept : kept + "/")) {
                return true;
            }
        }
        return false;
    }
}
