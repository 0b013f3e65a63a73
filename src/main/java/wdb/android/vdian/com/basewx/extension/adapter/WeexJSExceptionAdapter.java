package wdb.android.vdian.com.basewx.extension.adapter;

import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.common.WXJSExceptionInfo;

import java.util.HashMap;

import wdb.android.vdian.com.basewx.monitor.MonitorReporter;

/**
 * Script errors of Weex pages go to the monitor as JS errors.
 */
public class WeexJSExceptionAdapter implements IWXJSExceptionAdapter {
    @Override
    public void onJSException(WXJSExceptionInfo exception) {
        if (exception == null) {
            return;
        }
        HashMap<String, String> message = new HashMap<>();
        message.put("function", exception.getFunction() == null ? "" : exception.getFunction());
        message.put("description", exception.getDescription() == null ? "" : exception.getDescription());
        message.put("instanceId", exception.getInstanceId() == null ? "" : exception.getInstanceId());
        MonitorReporter.reportJSError("weex", exception.getBundleUrl(), exception.getErrCode(), message);
    }
}
