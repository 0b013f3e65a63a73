// Stand-in for the X5 WebView SDK (com.tencent.smtt): hands on to android.webkit.PermissionRequest.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface PermissionRequest {
    Uri getOrigin();

    String[] getResources();

    void grant(String[] resources);

    void deny();
}
