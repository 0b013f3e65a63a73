/*
 * Adds decryption, gunzip and application-level status checks on top of JSON response handling.
 * prepareResponseData decrypts the raw bytes when the encryStatus header is "1" and then gunzips
 * them when the gzipType header is "1". The final success overrides look inside the parsed JSON
 * for an error code. If there is one they route to onRequestFailure; otherwise they route to
 * onRequestSuccess, which logs when logging is enabled and calls the overridable
 * onSuccess(request, headers, ...). Transport and parse failures arrive through the final
 * onFailure, are wrapped in a ResponseError, logged and handed to onFailure(request, headers,
 * error).
 */
package com.fenvolin.lib.analysis.net.handler;

import android.text.TextUtils;

import com.fenvolin.lib.analysis.log.LoggerConfig;
import com.fenvolin.lib.analysis.net.excepiton.JsonFormatError;
import com.fenvolin.lib.analysis.net.excepiton.ProxyEmptyError;
import com.fenvolin.lib.analysis.net.request.AbsEncryptRequest;
import com.fenvolin.lib.analysis.net.request.IRequest;
import com.fenvolin.lib.statistics.util.CryptoUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class EncrptResponseHandler extends JsonResponseHandler {

    public void onSuccess(IRequest request, Header[] headers, JSONObject response) {}

    public void onSuccess(IRequest request, Header[] headers, JSONArray response) {}

    private void onRequestSuccess(IRequest request, Header[] headers, JSONArray response) {
        if (LoggerConfig.isEnable()) {
            String url = request.getUrl();
            printLog(url, response == null ? "" : response.toString(), false);
        }
        onSuccess(request, headers, response);
    }

    private void onRequestSuccess(IRequest request, Header[] headers, JSONObject response) {
        if (LoggerConfig.isEnable()) {
            String url = request.getUrl();
            printLog(url, response == null ? "" : response.toString(), false);
        }
        onSuccess(request, headers, response);
    }

    /**
     * Overridable failure callback. Transport errors, parse errors and application error codes all
     * end here with a ResponseError.
     */
    public void onFailure(IRequest request, Header[] headers, ResponseError error) {}

    /**
     * Logs the raw response text, or the error's short description when that text is empty, then
     * notifies the subclass. Unlike the success path, this log is not gated by LoggerConfig.
     */
    public final void onRequestFailure(IRequest request, Header[] headers, String responseStr, ResponseError error) {
        String errorMsg = responseStr;
        if (TextUtils.isEmpty(responseStr)) {
            errorMsg = error.getErrorDescription();
        }
        printLog(request.getUrl(), errorMsg, true);
        onFailure(request, headers, error);
    }

    /**
     * ProxyEmptyError maps to ERRORCODE_PROXY_EMPTY and JsonFormatError to
     * ERRORCODE_PROXY_JSONFORMAT_ERROR through the proxy constructor, which fixes the HTTP status
     * at 200 so isProxyError is true. Anything else keeps the real status code and throwable for
     * ResponseError to classify.
     */
    @Override
    public final void onFailure(IRequest request, int statusCode, Header[] headers, String responseStr, Throwable error) {
        if (error != null && error instanceof ProxyEmptyError) {
            onRequestFailure(request, headers, responseStr, new ResponseError(request, ResponseError.ERRORCODE_PROXY_EMPTY,
                    error == null ? "Request was successful, but parse the response data returned empty" : error.getMessage()));
        } else if (error != null && error instanceof JsonFormatError) {
            onRequestFailure(request, headers, responseStr, new ResponseError(request, ResponseError.ERRORCODE_PROXY_JSONFORMAT_ERROR,
                    error == null ? "Response cannot be parsed as JSON data" : error.getMessage()));
        } else {
            onRequestFailure(request, headers, responseStr, new ResponseError(request, statusCode, error));
        }
    }

    /**
     * True only when an encryStatus header is present with the value "1", with the header name
     * matched ignoring case; a missing header means the body is used as is.
     */
    private boolean shouldDecrypt(Header[] headers) {
        boolean decrypt = false;
        String encryStatus = getHeaderValue(headers, "encryStatus");
        if (!TextUtils.isEmpty(encryStatus)) {
            decrypt = "1".equalsIgnoreCase(encryStatus);
        }
        return decrypt;
    }

    /**
     * The bytes are decrypted first and the result is then gunzipped, so this order matches a body
     * that was compressed and then encrypted. Either step leaves the data untouched when its
     * header is absent.
     */
    @Override
    public byte[] prepareResponseData(IRequest request, Header[] headers, byte[] responseData) throws Exception {
        boolean shouldDecrypt = this.shouldDecrypt(headers);
        if (shouldDecrypt) {

            String kid = null;
            // A key ID is required before decrypting. A request that is not an AbsEncryptRequest,
            // or that returns an empty ID, throws a RuntimeException here and fails the parse.
            if (request instanceof AbsEncryptRequest) {
                kid = ((AbsEncryptRequest)request).getKID();
            }
            if (TextUtils.isEmpty(kid)) {
                throw new RuntimeException("kid must be empty");
            }

            responseData = CryptoUtil.decrypt(responseData, "YOUR_DECRYPT_KEY");
        }
        boolean shouldUnGzip = this.shouldUnGzip(headers);
        if (shouldUnGzip) {
            // uncompressData returns null for empty input or undecodable gzip data, so the result
            // can be null.
            responseData = uncompressData(responseData);
        }
        return responseData;
    }

    /**
     * An array response counts as an error when its first element has a "code" key, whatever its
     * value; [{"code":0,"message":"x"}] still fails with proxy code 0. An empty array or a
     * non-object first element throws JSONException. That exception is caught below and classified
     * by ResponseError as ERRORCODE_APP_JSONFORMAT, since the status is 200 and no proxy code is
     * set.
     */
    @Override
    public final void onSuccess(IRequest request, int statusCode, Header[] headers, JSONArray response) {
        try {
            JSONObject jsonObject = response.getJSONObject(0);
            if (jsonObject.has("code")) {
                int errorCode = jsonObject.optInt("code");
                String errorMessage = jsonObject.optString("message");
                ResponseError error = new ResponseError(request, errorCode, errorMessage);
                String errorStr = response == null ? "" : response.toString();
                onRequestFailure(request, headers, errorStr, error);
            } else {
                onRequestSuccess(request, headers, response);
            }
        } catch (Exception e) {
            ResponseError error = new ResponseError(request, 200, e);
            String responseStr = response == null ? "" : response.toString();
            onRequestFailure(request, headers, responseStr, error);
        }
    }

    /**
     * The error code is the sum of the status object's code and status_code fields, and the
     * message joins description and status_reason. optInt and optString give 0 and "" for missing
     * fields, so {"status":{"status_code":404,"status_reason":"gone"}} yields code 404, message
     * "gone" and a failure. A response without "status" is logged and treated as code 0, that is,
     * success.
     */
    @Override
    public final void onSuccess(IRequest request, int statusCode, Header[] headers, JSONObject response) {
        try {
            JSONObject status = response.optJSONObject("status");

            if ((status == null)) {
                logger.d("Format is not correct, there is no status field，url：[" + request.getUrl() + "]");
                status = new JSONObject();
                status.put("code", 0);
            }

            int errorCode = status.optInt("code") + status.optInt("status_code");
            String errorMessage = status.optString("description") + status.optString("status_reason");
            if (errorCode != 0) {
                ResponseError error = new ResponseError(request, errorCode, errorMessage);
                String errorStr = response == null ? "" : response.toString();
                onRequestFailure(request, headers, errorStr, error);
            } else {
                onRequestSuccess(request, headers, response);
            }
        } catch (Exception e) {
            ResponseError error = new ResponseError(request, 200, e);
            String responseStr = response == null ? "" : response.toString();
            onRequestFailure(request, headers, responseStr, error);
        }

    }

    private boolean shouldUnGzip(Header[] headers) {
        boolean shouldUnGzip = false;
        String gzipType = getHeaderValue(headers, "gzipType");
        if (!TextUtils.isEmpty(gzipType)) {
            shouldUnGzip = "1".equalsIgnoreCase(gzipType);
        }
        return shouldUnGzip;
    }

    /**
     * Returns the value of the first header whose name matches ignoring case. Returns null when
     * headers is null, the name is empty or nothing matches.
     */
    private String getHeaderValue(Header[] headers, String name) {
        if (null == headers || TextUtils.isEmpty(name)) {
            return null;
        }
        for (int i = 0; i < headers.length; i++) {
            Header header = headers[i];
            if (header.getName().equalsIgnoreCase(name)) {
                return header.getValue();
            }
        }
        return null;
    }

    /**
     * Inflates gzip data in 256-byte reads. Null or empty input returns null, and an IOException
     * such as non-gzip input is logged and also returns null. Errors while closing the streams are
     * ignored.
     */
    private static byte[] uncompressData(byte[] data) {
        byte[] result = null;
        if (data == null || data.length == 0) {
            return result;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        GZIPInputStream gzip = null;
        try {
            gzip = new GZIPInputStream(bis);
            byte[] buff = new byte[256];
            int n;
            while ((n = gzip.read(buff)) >= 0) {
                baos.write(buff, 0, n);
            }
            result = baos.toByteArray();
        } catch (IOException e) {
            logger.d("uncompress error", e);
        } finally {
            try {
                if (gzip != null) {
                    gzip.close();
                }

                if (baos != null) {
                    baos.close();
                }

                if (bis != null) {
                    bis.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Splits the text into 3*1024 = 3072-character segments and logs each one. For 7000 characters
     * the ranges are [0,3072), [3072,6144) and [6144,7000); after that, start equals the clamped
     * end and the loop stops.
     */
    private void printLog(String url, String response, boolean isFailure) {
        // 把字符串分割成若干段打印
        // 每次截取的段长
        final int segmentSize = 3 * 1024;

        String remainingLog = response;
        if (TextUtils.isEmpty(response)) {
            logger.d("request[" + url + "] response=[]");
        } else {
            int start = 0;
            int end = segmentSize;

            // 标志是否为第一次循环，只在第一次打印时有[]
            boolean bFlag = true;
            for (; ; ) {
                if (end > remainingLog.length()) {
                    end = remainingLog.length();
                }
                if (start >= end) {
                    break;
                }
                String tempLog = remainingLog.substring(start, end);

                if (bFlag) {
                    if (isFailure) {
                        logger.d("request[" + url + "] response=" + tempLog);
                    } else {
                        logger.d("request[" + url + "] response=" + tempLog);
                    }
                    bFlag = false;
                } else {
                    if (isFailure) {
                        logger.d(tempLog);
                    } else {
                        logger.d(tempLog);
                    }
                }

                start = end;
                end += segmentSize;
            }
        }
    }
}
