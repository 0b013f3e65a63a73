/*
 * Declares the contract for sending one HTTP request built from a URL, a header map and body
 * bytes.
 */
package com.qualator.httpdns.httpclient;

import com.qualator.httpdns.model.Pair;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public interface IHttpClient {
    Pair<String, HashMap<String, String>> request(String urlStr, Map<String, String> headMap, byte[] bodyData) throws IOException;

}
