package com.fenvolin.lib.im.extension;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.Map;

/**
 * 打点的出口，由宿主配置（IIMRunConfig.createReport）给出
 */
public abstract class IMReportAdapter {

    /** 普通事件，paramsMap 含 event_id、id、title、page 与业务参数 */
    public abstract void doReportWithNormalEvent(Context context, Map<String, String> paramsMap);

    /** 页面进入 */
    public abstract void doReportWithPageTimeEnter(Fragment fragment, Map<String, String> params);

    /** 页面离开 */
    public abstract void doReportWithPageTimeLeave(Fragment fragment, Map<String, String> params);

    public abstract void doReportPageProperty(Activity activity, Map<String, String> pageProperty);

    public abstract void doReportPageProperty(Fragment fragment, Map<String, String> pageProperty);

    /** 模块内部事件 */
    public abstract void innerReport(Context context, Map<String, String> paramsMap);

    /** 打点用的设备 id */
    public abstract String getReportCUID(Context context);
}
