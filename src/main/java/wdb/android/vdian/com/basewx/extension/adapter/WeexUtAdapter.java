package wdb.android.vdian.com.basewx.extension.adapter;

import com.taobao.weex.adapter.IWXUserTrackAdapter;

import java.util.Map;

import wdb.android.vdian.com.basewx.monitor.MonitorReporter;

/**
 * Weex's own statistics, sent as page events of the reporting id they carry.
 */
public class WeexUtAdapter implements IWXUserTrackAdapter {
    static final int WEEX_EVENT_ID = 3202;

    public void commit(String pageName, String type, Map<String, String> values) {
        MonitorReporter.reportEvent(pageName, WEEX_EVENT_ID, type, null, null, values);
    }
}
