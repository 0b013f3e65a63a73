package com.fenvolin.lib.analysis.reportbody;

import org.json.JSONObject;

/**
 * The content of one report: its event id and its data.
 */
public interface IReportBody {
    String getEventId();

    JSONObject getReportJsonData();
}
