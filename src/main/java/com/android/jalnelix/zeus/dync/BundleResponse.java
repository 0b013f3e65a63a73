package com.android.jalnelix.zeus.dync;

import java.io.Serializable;
import java.util.List;

/**
 * 插件版本下发：{"bundles":[{"bundlePackage":"...","bundleVersion":"...","url":"...","md5":"..."}]}
 */
public class BundleResponse implements Serializable {
    public List<BundleFileInfo> bundles;
}
