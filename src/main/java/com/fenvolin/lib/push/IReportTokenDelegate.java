package com.fenvolin.lib.push;

import java.util.List;
import java.util.Map;

/**
 * Sends the channels' tokens to the app's server; extra holds additional request fields.
 */
public interface IReportTokenDelegate {
    void reportToken(List<TokenInfo> tokens, IReportTokenCallback callback, Map<String, String> extra);
}
