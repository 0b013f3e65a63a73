package channel.api;

import java.util.Map;

/**
 * 数据上报回调
 */
public interface IReportCallback {
    /**
     * 数据上报回调
     *
     * @param eventKey   事件key
     * @param eventLabel 事件内容
     * @param args       额外的参数
     */
    void onReport(String eventKey, String eventLabel, Map<String, String> args);
}
