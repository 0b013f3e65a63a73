/*
 * Singleton bridge that passes URL-encoded messages between native code and H5 pages.
 * handleMessage parses an incoming URL through Protocol and sends it one of two ways. Replies to
 * native-initiated calls are matched by callbackID against mResultHandlers. Requests from H5 are
 * validated and passed to an IRequestHandler along with a JSBridgeResultHandler. call() does the
 * reverse: it registers the handler under a new callbackID and loads a javascript: URL through
 * that handler. mResultHandlers is the state shared between call(), handleResult() and clear().
 */
package com.qualator.lib.jsbridge.core;

import android.text.TextUtils;
import android.util.Log;

import com.qualator.framework.annotation.Export;
import com.qualator.lib.jsbridge.interfaces.IBridgeHandler;
import com.qualator.lib.jsbridge.interfaces.IRequestHandler;
import com.qualator.lib.jsbridge.interfaces.IResultHandler;
import com.qualator.lib.wdjsbridge.model.BridgeParam;
import com.qualator.lib.wdjsbridge.model.ParamData;
import com.qualator.lib.wdjsbridge.model.Status;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

@Export
public class JSBridge {
    public static final String TAG = "JSBridge";
    private static final String SDK_VERSION = "1.0.8";
    private static final String PROTOCOL_VERSION = "1.0.0";
    /**
     * Evaluates to "KDJSBridge2/1.0.0".
     */
    private static final String USER_AGENT_FIELD = "KDJSBridge2/" + PROTOCOL_VERSION;

    /**
     * Created eagerly when the class loads; the constructor is private, so this is the only
     * instance.
     */
    private static JSBridge sInstance = new JSBridge();

    /**
     * An entry is added by call(). It is removed when its result arrives, when sending the request
     * throws, or when clear() runs.
     */
    private Map<String, IResultHandler> mResultHandlers = new HashMap<String, IResultHandler>();

    /**
     * Seeded with the current time in milliseconds and incremented before each use. With a seed of
     * 1000, the first two IDs would be "1001" and "1002".
     */
    private final AtomicLong mCallbackSeq = new AtomicLong(System.currentTimeMillis());

    private JSBridge() {
    }

    public static JSBridge getInstance() {
        return sInstance;
    }

    public static String sdkVersion() {
        return SDK_VERSION;
    }

    public static String protocolVersion() {
        return PROTOCOL_VERSION;
    }

    public static String userAgentField() {
        return USER_AGENT_FIELD;
    }

    /**
     * Only parses and hands over module, identifier and param, with no validation and no status.
     * With a null handler the URL is still parsed, and the result is discarded.
     */
    public void parseBridgeUrl(String url, IBridgeHandler handler, String... ignoreKeys) {
        ParamData data = Protocol.parseParamData(url, ignoreKeys);
        if (handler != null) {
            handler.handle(data.module, data.identifier, data.param);
        }
    }

    /**
     * Protocol.isResultData on the identifier decides direction: a reply to an earlier call() goes
     * to handleResult, and anything else is treated as a new request from H5.
     */
    public void handleMessage(String url, IRequestHandler handler, String... ignoreKeys) {
        ParamData data = Protocol.parseParamData(url, ignoreKeys);
        if (Protocol.isResultData(data.identifier)) {
            handleResult(data);
        } else {
            handleRequest(url, data, handler, ignoreKeys);
        }
    }

    /**
     * The checks run in a fixed order, and the first failure sets its status and answers with null
     * data. For example, a URL with a bad scheme reports SCHEME_ILLEGAL even if its params are
     * also missing. If the handler is null, the feature check is skipped, and a request that
     * passes every check gets no response.
     */
    private void handleRequest(String url, ParamData data, IRequestHandler handler, String... ignoreKeys) {
        JSBridgeResultHandler resultHandler = new JSBridgeResultHandler(handler);
        resultHandler.setCallback(data.callback);
        BridgeParam bridgeParam = data.bridgeParam;
        // With no bridgeParam there is nothing to attach a status to, so the result handler is
        // called without one.
        if (bridgeParam == null) {
            resultHandler.handle(null);
        } else if (!Protocol.isBridgeUrl(url, ignoreKeys)) {
            bridgeParam.status = Status.SCHEME_ILLEGAL;
            resultHandler.setBridgeParam(bridgeParam).handle(null);
        } else if (TextUtils.isEmpty(data.module) || TextUtils.isEmpty(data.identifier) || data.param == null) {
            bridgeParam.status = Status.PARAM_MISSING;
            resultHandler.setBridgeParam(bridgeParam).handle(null);
        } else if (handler != null && !handler.isSupportFeature(data.module, data.identifier)) {
            bridgeParam.status = Status.UNSUPPORTED_FEATURE;
            resultHandler.setBridgeParam(bridgeParam).handle(null);
        } else if (!Protocol.isCallAction(data.bridgeParam.action)) {
            bridgeParam.status = Status.ACTION_UNKNOWN;
            resultHandler.setBridgeParam(bridgeParam).handle(null);
        } else if (handler != null) {
            bridgeParam.status = Status.OK;
            resultHandler.setBridgeParam(bridgeParam);
            handler.handleRequest(data.module, data.identifier, data.param, resultHandler);
        }
    }

    /**
     * remove() makes each callbackID answerable once; a second reply with the same ID is logged as
     * having no handler. A null status, or a status with code 0, counts as success.
     */
    private void handleResult(ParamData data) {
        BridgeParam bridgeParam = data.bridgeParam;
        if(bridgeParam != null && !TextUtils.isEmpty(bridgeParam.callbackID)){
            IResultHandler resultHandler = mResultHandlers.remove(bridgeParam.callbackID);
            if(resultHandler == null){
                Log.e(TAG, "not found available handler, can not handle result!");
            } else {
                Status status = bridgeParam.status;
                if (status != null && status.code() != 0) {
                    resultHandler.handleError(status.code(), status.reason());
                } else {
                    resultHandler.handleResult(data.param);
                }
            }
        } else {
            Log.e(TAG, "callbackID is null, can not handle result!");
        }
    }

    /**
     * 调用H5 "h5" 模块的JSBridge方法
     *
     * @param identifier     标识
     * @param paramJSONData  所携带的参数
     * @param handler        处理器
     */
    public void call(String identifier, JSONObject paramJSONData, IResultHandler handler) {
        // Uses "h5" as the default module name.
        call("h5", identifier, paramJSONData, handler);
    }

    /**
     * 调用H5的JSBridge方法，在对应的page上找该方法并调用
     *
     * @param moduleName     模块
     * @param identifier     标识
     * @param paramJSONData  所携带的参数
     * @param handler        处理器
     */
    public void call(String moduleName, String identifier, JSONObject paramJSONData, IResultHandler handler) {
        // These checks throw before any handler is registered, so a rejected call leaves nothing
        // in mResultHandlers.
        if (TextUtils.isEmpty(moduleName)) {
            throw new IllegalArgumentException("module can not null");
        }
        if (TextUtils.isEmpty(identifier)) {
            throw new IllegalArgumentException("identifier can not null");
        }
        if (handler == null) {
            throw new IllegalArgumentException("handler can not null");
        }
        // A null payload is sent as an empty JSON object, "{}".
        if (paramJSONData == null) {
            paramJSONData = new JSONObject();
        }
        // This increasing number, seeded from the start time, is the key used to match the H5
        // reply to the handler.
        String callbackID = String.valueOf(mCallbackSeq.incrementAndGet());
        mResultHandlers.put(callbackID, handler);   // 保存到JSBridge中，收到H5返回数据时从callbackID中查找
        try {
            BridgeParam bridgeParam = new BridgeParam();
            bridgeParam.action = "call";
            bridgeParam.callbackID = callbackID;   // callbackID是本次回调H5的唯一标识，callbackID用于捆绑请求和返回数据
            // Every component is passed through Protocol.encode before it goes into the query
            // string. The finished URL is then wrapped in single quotes inside the JavaScript
            // call.
            String url = String.format("kdbridge://android/?module=%s&identifier=%s&param=%s&bridgeParam=%s&callback=0",
                    Protocol.encode(moduleName), Protocol.encode(identifier),
                    Protocol.encode(paramJSONData.toString()), Protocol.encode(bridgeParam.toString()));
            handler.loadUrl("javascript:KDJSBridge2.FN_handleRequest('" + url + "');");   // 交由H5端KDJSBridge2处理请求
        } catch (Exception e) {
            Log.e(TAG, "to H5 request failed!");
            mResultHandlers.remove(callbackID);  // 处理失败后移除本次调用
        }
    }

    /**
     * Drops every pending handler; replies that arrive later for those IDs are only logged.
     */
    public void clear() {
        if(mResultHandlers != null) {
            mResultHandlers.clear();
        }
    }
}
