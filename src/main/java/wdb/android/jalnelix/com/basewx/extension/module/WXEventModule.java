/*
 * Opens a URL requested by a Weex page through WeexNavUtil. An "http:" prefix is added when the
 * scheme is not http, https or file.
 */
package wdb.android.jalnelix.com.basewx.extension.module;

import android.net.Uri;
import android.text.TextUtils;

import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;

import wdb.android.jalnelix.com.basewx.util.WeexNavUtil;

public class WXEventModule extends WXModule {
    
    @WXModuleAnno(runOnUIThread = true, moduleMethod = true)
    public void openURL(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.equals("http", scheme) && !TextUtils.equals("https", scheme)
                    && !TextUtils.equals("file", scheme)) {
                stringBuilder.append("http:");
                stringBuilder.append(url);
            } else {
                stringBuilder.append(url);
            }
            WeexNavUtil.toUri(mWXSDKInstance.getContext(), stringBuilder.toString(), "");
        }
    }
}
