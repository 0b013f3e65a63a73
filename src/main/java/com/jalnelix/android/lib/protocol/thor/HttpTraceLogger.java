/*
 * Writes readable traces of a Thor request and its response, plus a clickable debug URL. All three
 * entry methods read the ThorManager singleton for its environment value, its encrypt key and the
 * adaptee manager. That manager supplies the encoder, decoder, decryptor, unzip, checksum, JSON
 * converter and log sink. logRequest and logResponse send every line through logToAdaptee and
 * catch any Exception at the end, so a failure stops the block midway but never reaches the
 * caller; lines already sent stay written. printDebugUrl writes to Android's error log instead and
 * has no such catch.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.util.Log;
import android.util.Pair;

import com.jalnelix.android.lib.client.core.HttpUrl;

import java.util.List;
import java.util.Map;

class HttpTraceLogger {

    /**
     * Sends one line to the host's logger through the adaptee manager under the tag
     * "thor-http-log".
     */
    private static void logToAdaptee(String logString){
        ThorManager.getInstance().getAdapteeManager().log("thor-http-log", logString);
    }

    /**
     * Writes straight to Android's log at error level, bypassing the adaptee. Only printDebugUrl
     * uses it.
     */
    private static void logError(String logString){
        Log.e("thor-http-log", logString);
    }

    /**
     * Null passes through as null. Otherwise the string's bytes, in the platform default charset,
     * go to the adaptee encoder and its text result is returned.
     */
    private static String encodeField(String fieldString){
        if(fieldString == null){
            return null;
        }
        return ThorManager.getInstance().getAdapteeManager().getEncoder().encode(fieldString.getBytes());
    }

    /**
     * Rebuilds the API URL as a link to a debug host. env 1 and env 2 choose their own hosts, and
     * any other value keeps the default. The first three path segments become group, artifact and
     * action, so a URL with fewer segments makes List.get throw.
     */
    static void printDebugUrl(String url, Map<String, String> rawHeaderMap, String form_context, String form_param, String form_Version, String form_appkey, String form_timestamp, String form_sign){
        int env = ThorManager.getInstance().getEnv();
        String debugHost = "debug.example";
        if (env == 1){
            debugHost = "debug.daily.example";
        } else if (env == 2){
            debugHost = "debug.pre.example";
        }

        HttpUrl urlObj = HttpUrl.parse(url);
        List<String> paths = urlObj.getPathSegments();
        String group = paths.get(0);
        String artifact = paths.get(1);
        String action = paths.get(2);

        String header_x_schema = rawHeaderMap.get("x-schema");
        String header_x_encrypt = rawHeaderMap.get("x-encrypt");
        String header_x_origin = rawHeaderMap.get("x-origin");
        String header_accept_encoding = rawHeaderMap.get("accept-encoding");
        String header_referer = rawHeaderMap.get("referer");
        String header_referrer = rawHeaderMap.get("referrer");
        String header_origin = rawHeaderMap.get("origin");
        String header_userAgent = rawHeaderMap.get("user-agent");

        // https is decided before the schema is defaulted and encoded, so only an explicit "https"
        // in any case counts. A missing or empty schema becomes "http".
        boolean https = (header_x_schema != null && header_x_schema.equalsIgnoreCase("https"));

        header_x_schema = (header_x_schema == null || header_x_schema.length() == 0) ? "http" : header_x_schema;
        header_x_encrypt = encodeField(header_x_encrypt);
        header_x_origin = encodeField(header_x_origin);
        header_accept_encoding = encodeField(header_accept_encoding);
        header_referer = encodeField(header_referer);
        header_referrer = encodeField(header_referrer);
        header_origin = encodeField(header_origin);
        header_userAgent = encodeField(header_userAgent);

        header_x_schema = encodeField(header_x_schema);

        // With https the context and param pass through unchanged; otherwise they are encoded like
        // the header values.
        form_context = https ? form_context : encodeField(form_context);
        form_param = https ? form_param : encodeField(form_param);

        // Headers and form fields are added as query parameters, and then scheme, authority and
        // path are replaced. For example, group a, artifact b and action c give path
        // /thorDebug/a/b/c on port 80 over http.
        HttpUrl debugUrl = urlObj
                .buildUpon()
                .addQueryParameter("x-schema", header_x_schema)
                .addQueryParameter("x-encrypt", header_x_encrypt)
                .addQueryParameter("x-origin", header_x_origin)
                .addQueryParameter("accept-encoding", header_accept_encoding)
                .addQueryParameter("referer", header_referer)
                .addQueryParameter("referrer", header_referrer)
                .addQueryParameter("origin", header_origin)
                .addQueryParameter("user-agent", header_userAgent)
                .addQueryParameter("appkey", form_appkey)
                .addQueryParameter("v", form_Version)
                .addQueryParameter("context", form_context)
                .addQueryParameter("param", form_param)
                .addQueryParameter("sign", form_sign)
                .addQueryParameter("timestamp", form_timestamp)
                .scheme("http")
                .authority(debugHost + ":80")
                .path("/thorDebug/" + group + "/" + artifact + "/" + action)
                .build();
        logError("-------------------------------------------无线管理平台Debug Url-------------------------------------------------------");
        logError("Thor API:" + "/" + group + "/" + artifact + "/" + action);
        logError("点击跳转:" + debugUrl.toString());
        logError("--------------------------------------------点击该url查看请求信息-------------------------------------------------------");
    }

    /**
     * Logs a request block in the order start line, every header, fallback content-length and
     * content-type lines, form fields with context and param as formatted JSON, and an END line.
     */
    static void logRequest(String requestUrl, String requestMethod, Map<String, String> headerMap, String form_context, String form_param, String form_version, String form_appkey, String form_timestamp, String form_sign) {
        try {
            String httpVersion = null;
            String requestBodySize = null;
            if (headerMap != null){
                httpVersion = headerMap.get("x-http-version");
                requestBodySize = headerMap.get("content-length");
            }

            // Without a usable content-length header, the size is estimated from the byte lengths
            // of the non-null form values; field names and separators are not counted. For
            // example, v "1.0" plus appkey "abc" gives "6 (calculate by thor, may not real
            // value)". A form whose values are all null or empty leaves the size null.
            if (requestBodySize == null || requestBodySize.length() == 0 ) {
                long requestBodyBytes = 0;
                if (form_context != null) {
                    requestBodyBytes += form_context.getBytes().length;
                }
                if (form_param != null) {
                    requestBodyBytes += form_param.getBytes().length;
                }
                if (form_version != null) {
                    requestBodyBytes += form_version.getBytes().length;
                }
                if (form_appkey != null) {
                    requestBodyBytes += form_appkey.getBytes().length;
                }
                if (form_timestamp != null) {
                    requestBodyBytes += form_timestamp.getBytes().length;
                }
                if (form_sign != null) {
                    requestBodyBytes += form_sign.getBytes().length;
                }
                if (requestBodyBytes > 0) {
                    requestBodySize = String.valueOf(requestBodyBytes) + " (calculate by thor, may not real value)";
                }
            }

            // The x-http-version header is appended only when present, and the body size only when
            // known.
            String log = "--> " + requestMethod + ' ' + requestUrl + (httpVersion != null ? " " + httpVersion : "");
            logToAdaptee((requestBodySize != null && requestBodySize.length() > 0) ? log + " (" + requestBodySize + "-byte body)" : log);

            if (headerMap != null && headerMap.size() > 0){
                for(String key : headerMap.keySet()){
                    logToAdaptee(key + ": " + headerMap.get(key));
                }
            }

            // Each fallback line is written only when a header map exists but lacks that key. The
            // content-length line can then print "null" when no estimate was made.
            if (headerMap != null && (!headerMap.containsKey("content-length"))) {
                logToAdaptee("content-length:  " + requestBodySize);
            }
            if (headerMap != null && (!headerMap.containsKey("content-type"))) {
                logToAdaptee("content-type:  " + "application/x-www-form-urlencoded; charset=utf-8 (calculate by thor, may not real value)");
            }

            // https means an x-schema header equal to "https", ignoring case; a null map counts as
            // plain.
            boolean https = false;
            if(headerMap!=null) {
                String x_schema = headerMap.get("x-schema");

                if (x_schema != null && x_schema.equalsIgnoreCase("https")) {
                    https = true;
                }
            }

            // For https, context and param are reversed through the adaptee chain so the log shows
            // readable text. The chain is decode, decrypt with ThorManager's encrypt key, unzip,
            // then read as UTF-8. A null at any stage throws, and any failure is rethrown as a
            // RuntimeException that the outer catch swallows, so the block ends after the header
            // lines.
            if (https) {
                if (form_context != null) {
                    try {
                        byte[] contextBase64Decode = ThorManager.getInstance().getAdapteeManager().getDecoder().decode(form_context);
                        if (contextBase64Decode == null){
                            throw new RuntimeException("form context base64 decode error");
                        }
                        Pair<byte[], String> contextDecryptInput = Pair.create(contextBase64Decode, ThorManager.getInstance().getEncryptKey());
                        byte[] contextDecrypt = ThorManager.getInstance().getAdapteeManager().getDecryptor().decrypt(contextDecryptInput);
                        if (contextDecrypt == null){
                            throw new RuntimeException("form context decrypt error");
                        }
                        byte[] contextUnZip = ThorManager.getInstance().getAdapteeManager().getUnzip().unZip(contextDecrypt);
                        if (contextUnZip == null){
                            throw new RuntimeException("form context unzip error");
                        }
                        form_context = new String(contextUnZip, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new RuntimeException("form context get error");
                    }
                }

                // Param uses the same chain and failure handling; if context already failed, this
                // point is never reached.
                if (form_param != null) {
                    try {
                        byte[] paramBase64Decode =  ThorManager.getInstance().getAdapteeManager().getDecoder().decode(form_param);
                        if (paramBase64Decode == null){
                            throw new RuntimeException("form param base64 decode error");
                        }
                        Pair<byte[], String> paramDecryptInput = Pair.create(paramBase64Decode, ThorManager.getInstance().getEncryptKey());
                        byte[] paramDecrypt = ThorManager.getInstance().getAdapteeManager().getDecryptor().decrypt(paramDecryptInput);
                        if (paramDecrypt == null){
                            throw new RuntimeException("form param decrypt error");
                        }
                        byte[] paramUnZip = ThorManager.getInstance().getAdapteeManager().getUnzip().unZip(paramDecrypt);
                        if (paramUnZip == null){
                            throw new RuntimeException("form param unzip error");
                        }
                        form_param = new String(paramUnZip, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new RuntimeException("form param get error");
                    }
                }
            }

            // Each field is parsed to an object by the adaptee JSON converter and printed again as
            // formatted JSON.
            String form_context_json = ThorManager.getInstance().getAdapteeManager().getJsonConverter().toFormatJSONString(ThorManager.getInstance().getAdapteeManager().getJsonConverter().parseToObject(Object.class, form_context));
            String form_param_json = ThorManager.getInstance().getAdapteeManager().getJsonConverter().toFormatJSONString(ThorManager.getInstance().getAdapteeManager().getJsonConverter().parseToObject(Object.class, form_param));

            logToAdaptee("Form param [v]: " + form_version);
            logToAdaptee("Form param [timestamp]: " + form_timestamp);
            logToAdaptee("Form param [appkey]: " + form_appkey);
            logToAdaptee("Form param [context]:\n" + form_context_json);
            logToAdaptee("Form param [param]:\n" + form_param_json);
            logToAdaptee("Form param [sign]: " + form_sign);

            // The END line repeats the header or estimated size when one is known.
            if (requestBodySize != null && requestBodySize.length() > 0) {
                logToAdaptee("--> END " + requestMethod + " (binary " + requestBodySize + " byte body omitted)");
            } else {
                logToAdaptee("--> END " + requestMethod + " (encoded body omitted)");
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Logs a response block: a status line with cost and size, then the headers. When a body is
     * given, it is checked, decrypted and unzipped as its headers require, and then split into
     * status, result and formRequest JSON. An END line closes the block.
     */
    static void logResponse(String url, int code, String message, Map<String, String> headerMap, byte[] responseBody){
        try {
            String httpVersion = null;
            String responseBodySize = null;
            if (headerMap != null){
                httpVersion = headerMap.get("x-http-version");
                responseBodySize = headerMap.get("content-length");
            }
            // The body's byte length is used only when content-length is missing or empty; with
            // neither, the label reads "unknown-length".
            if ((responseBodySize == null || responseBodySize.length() == 0) && responseBody != null) {
                responseBodySize = String.valueOf(responseBody.length);
            }

            // Cost stays -1 unless both millis headers exist and parse as longs. For example, sent
            // 1000 and received 1320 give 320 ms; a parse failure keeps -1.
            long costMillis = -1;
            if (headerMap != null && headerMap.containsKey("x-sent-millis") && headerMap.containsKey("x-received-millis")) {
                try {
                    costMillis = Long.parseLong(headerMap.get("x-received-millis")) - Long.parseLong(headerMap.get("x-sent-millis"));
                } catch (Exception e) {

                }
            }
            String bodySizeLabel = (responseBodySize != null && responseBodySize.length() > 0) ? (responseBodySize + " byte") : "unknown-length";

            logToAdaptee("<-- " + code + (message != null ? (" " + message) : "") + ' ' + url + " (" + costMillis + "ms" + ", " + bodySizeLabel + " body" + ')');

            if (httpVersion != null){
                logToAdaptee("<-- http protocol " + httpVersion);
            }

            if (headerMap != null && headerMap.size() > 0){
                for(String key : headerMap.keySet()){
                    logToAdaptee(key + ": " + headerMap.get(key));
                }
            }

            if(responseBody != null) {
                logToAdaptee("");

                String resp_x_checksum = null;
                String resp_x_encrypt = null;
                String resp_content_encoding = null;
                if (headerMap != null) {
                    resp_x_checksum = headerMap.get("x-checksum");
                    resp_x_encrypt = headerMap.get("x-encrypt");
                    resp_content_encoding = headerMap.get("content-encoding");
                }

                // Order matters here: the checksum covers the raw received bytes, before
                // decryption and unzip. A null checksum or a mismatch, compared ignoring case,
                // aborts the rest of the block through the outer catch.
                if (resp_x_checksum != null && resp_x_checksum.length() > 0) {
                    Pair<byte[], String> checksumInput = Pair.create(responseBody, null);
                    String respChecksum = ThorManager.getInstance().getAdapteeManager().getChecksum().checksum(checksumInput);
                    if (respChecksum == null || !respChecksum.equalsIgnoreCase(resp_x_checksum)) {
                        throw new RuntimeException("checksum reponse error");
                    }
                }

                // Decryption runs only when x-encrypt is "1", using ThorManager's encrypt key; a
                // null result aborts the block.
                if (resp_x_encrypt != null && resp_x_encrypt.equalsIgnoreCase("1")) {
                    Pair<byte[], String> decryptInput = Pair.create(responseBody, ThorManager.getInstance().getEncryptKey());
                    responseBody = ThorManager.getInstance().getAdapteeManager().getDecryptor().decrypt(decryptInput);
                    if (responseBody == null) {
                        throw new RuntimeException("decrypt reponse error");
                    }
                }

                // Unzip runs only when content-encoding matches, ignoring case, the name returned
                // by ThorManager.getGzip(true).
                if (resp_content_encoding != null && resp_content_encoding.equalsIgnoreCase(ThorManager.getInstance().getGzip(true))) {
                    responseBody = ThorManager.getInstance().getAdapteeManager().getUnzip().unZip(responseBody);
                    if (responseBody == null) {
                        throw new RuntimeException("unzip reponse error");
                    }
                }

                String responseJsonData = new String(responseBody, "UTF-8");
                // The converter's getString is asked for "status" and "result". The pair's first
                // element is reprinted through a Map parse, and the second decides the result
                // text.
                Pair jsonObject = ThorManager.getInstance().getAdapteeManager().getJsonConverter().getString(responseJsonData, "status", "result");
                String statusString =  ThorManager.getInstance().getAdapteeManager().getJsonConverter().toFormatJSONString(ThorManager.getInstance().getAdapteeManager().getJsonConverter().parseToObject(Map.class, jsonObject.first != null ? jsonObject.first.toString() : null));

                String bodyString = null;
                // A String result is logged as it is; any other value goes through parse and
                // format in the same way as the status.
                if (jsonObject.second != null && jsonObject.second.getClass() == String.class ) {
                    if (jsonObject.second != null) {
                        bodyString = jsonObject.second.toString();
                    }
                } else {
                    bodyString =  ThorManager.getInstance().getAdapteeManager().getJsonConverter().toFormatJSONString(ThorManager.getInstance().getAdapteeManager().getJsonConverter().parseToObject(Object.class, jsonObject.second != null ? jsonObject.second.toString() : null));
                }

                // Each section is printed only when its text is non-null and is followed by a
                // blank line.
                if (statusString != null) {
                    logToAdaptee("status:");
                    logToAdaptee(statusString);
                    logToAdaptee("");
                }
                if (bodyString != null) {
                    logToAdaptee("result:");
                    logToAdaptee(bodyString);
                    logToAdaptee("");
                }

                // A third lookup asks only for "formRequest" and uses just the first element of
                // the pair.
                Pair jsonFormRequestObject = ThorManager.getInstance().getAdapteeManager().getJsonConverter().getString(responseJsonData, "formRequest", null);
                String formRequestString = ThorManager.getInstance().getAdapteeManager().getJsonConverter().toFormatJSONString(ThorManager.getInstance().getAdapteeManager().getJsonConverter().parseToObject(Object.class, jsonFormRequestObject.first != null ? jsonFormRequestObject.first.toString() : null));
                if (formRequestString != null) {
                    logToAdaptee("formRequestString:");
                    logToAdaptee(formRequestString);
                    logToAdaptee("");
                }
                logToAdaptee("");
            }

            // Mirrors the request END line, using the header size or the body length when either
            // is known.
            if (responseBodySize != null && responseBodySize.length() > 0) {
                logToAdaptee("<-- END HTTP (" + responseBodySize + " byte body)");
            } else {
                logToAdaptee("<-- END HTTP (encoded body omitted)");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
