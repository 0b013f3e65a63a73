/*
 * Exposes log, error and warn calls from script to the Weex log utility at debug, error and
 * warning level, each run on the UI thread.
 */
package wdb.android.jalnelix.com.basewx.extension.module;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;

public class ConsoleModule extends WXModule {

    @JSMethod(uiThread = true)
    public void log(String content) {
        WXLogUtils.d(content);
    }

    @JSMethod(uiThread = true)
    public void error(String content) {
        WXLogUtils.e(content);
    }

    @JSMethod(uiThread = true)
    public void warn(String content) {
        WXLogUtils.w(content);
    }
}
