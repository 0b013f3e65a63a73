package wdb.android.vdian.com.basewx.processor;

import com.taobao.weex.common.WXValidateProcessor;

import wdb.android.vdian.com.basewx.util.ErrorToastUtil;
import wdb.android.vdian.com.basewx.util.UrlValidator;

/**
 * Which bundles a Weex page may run: those of the app's trusted domains (any in a debug build).
 */
public class WeexValidateProcessor implements WXValidateProcessor {
    public boolean isAllowedBundle(String bundleUrl) {
        return ErrorToastUtil.isDebug() || UrlValidator.isValidUrl(bundleUrl);
    }
}
