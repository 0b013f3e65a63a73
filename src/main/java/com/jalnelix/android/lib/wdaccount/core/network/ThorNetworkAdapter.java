/*
 * Runs account requests over Thor: buildThorBuilder reads the ACThorApi annotation on the request
 * class to fill in scope, name, version, auth, callback thread, response type and parameters, and
 * each execute method then sends that builder synchronously or asynchronously. Result objects are
 * turned into JSON strings with the shared converter before they reach response objects or
 * callbacks. Thor failures become ACException, through the exception's constructor in the sync
 * path and through toACException in the callback paths. A request class without the annotation
 * fails in buildThorBuilder before anything is sent.
 */
package com.jalnelix.android.lib.wdaccount.core.network;

import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorResult;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.core.network.error.RequestNotThorException;
import com.jalnelix.android.lib.wdaccount.core.request.ACAbsRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;

import java.lang.annotation.Annotation;

/**
 * 处理一般网络请求，使用thor实现
 *
 */
public class ThorNetworkAdapter implements ACINetworkAdapter {

    // 构造一般的关于thor的参数
    private ThorBuilder buildThorBuilder(ACAbsRequest request) {
        // Stays null unless an ACThorApi annotation is found, which the check after the loop
        // relies on.
        ThorBuilder thorBuilder = null;
        Annotation[] annotations = request.getClass().getAnnotations();
        for (Annotation annotation : annotations) {
            // The first matching annotation is used and the loop stops there.
            if (annotation instanceof ACThorApi) {
                ACThorApi acThorApi = (ACThorApi) annotation;
                // 获取相关信息
                thorBuilder = ThorBuilder.newThorBuilder()
                        .setScope(acThorApi.scope())
                        .setName(acThorApi.apiName())
                        .setVersion(acThorApi.apiVersion())
                        .setCallbackOnUI(acThorApi.callbackOnUI())
                        .setType(request.getResponse())
                        .setAuth(acThorApi.auth())
                        .setRequest(request.getParam());
                break;
            }
        }

        // Thrown as an unchecked exception, since the method declares none, so every execute
        // variant fails here before the request is sent.
        if (thorBuilder == null) {
            throw new RequestNotThorException(String.format("%s is not annotated with ACThorApi", request.getClass().getSimpleName()));
        }
        return thorBuilder;
    }
    
    @Override
    public String executeSync(final ACAbsRequest request) throws ACException {
        try {
            ThorBuilder thorBuilder = buildThorBuilder(request);
    
            // Synchronous Thor call; its result object is serialized back to JSON so callers
            // receive a string.
            ThorResult res = thorBuilder.execute();
            if (res != null) {
                return ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(res.getResult());
            }
        } catch (ThorException e) {
            // This mapping copies code, subCode, message, description and remote but not data,
            // unlike toACException.
            throw new ACException(e.getCode(), e.getSubCode(), e.getMessage(), e.getDescription(), e.getRemote());
        }
        // A null ThorResult yields an empty string rather than an exception; RefreshTokenProvider
        // treats an empty string as a failed refresh.
        return "";
    }
    
    @Override
    public void execute(final ACAbsRequest request) {
        ThorBuilder thorBuilder = buildThorBuilder(request);
        // Overrides the annotation's callbackOnUI with false for this variant.
        thorBuilder.setCallbackOnUI(false);
        ThorManager.getInstance().executeAPIAsync(thorBuilder, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object o) {
                // The cast assumes the result is an ACAbsResponse, the type passed to setType from
                // request.getResponse().
                resolveResponse(status, (ACAbsResponse) o);
            }
    
            @Override
            public void onFailure(ThorException e) {
        
            }

            // Round-trips the response object through JSON and hands the string to that same
            // object's postResolve; conversion or resolve errors are printed and sent to the
            // monitor, not rethrown.
            public void resolveResponse(ThorStatus status, ACAbsResponse response) {
                if (response != null) {
                    try {
                        String jsonString = ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(response);
                        response.postResolve(jsonString);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ACMonitorManager.INSTANCE.getMonitor().logError("execute", e.getMessage());
                    }
                }
            }
        });
    }
    
    @Override
    public void execute(final ACAbsRequest request, final ACINetworkRawCallback callback) {
        // This variant keeps callbackOnUI as set by the annotation.
        ThorManager.getInstance().executeAPIAsync(buildThorBuilder(request), new ThorCallback<Object>() {
            @Override
            public void onSuccess(ThorStatus status, Object o) {
                // A null result is replaced by an empty Object and logged with the request, so the
                // JSON conversion below still gets a value.
                if (o == null) {
                    // 打印日志
                    o = new Object();
                    ACMonitorManager.INSTANCE.getMonitor().logError("executeThor", "result is null", request.toString());
                }
                try {
                    // 调用resolve
                    ACAbsResponse response = (ACAbsResponse)request.getResponse().newInstance();
                    // The response class named by the request is instantiated reflectively and fed
                    // the result JSON before the callback receives the same JSON string.
                    if (callback != null) {
                        response.postResolve(ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(o));
                        callback.onSuccess(ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(o));
                    }
                } catch (Exception e) {
                    // Reflection, conversion and postResolve failures all land here and reach the
                    // callback as code -1, so the original cause only goes to the monitor log.
                    if (callback != null) {
                        // 解析错误
                        callback.onError(new ACException(-1, "Internal error"));
                    }
                    e.printStackTrace();
                    ACMonitorManager.INSTANCE.getMonitor().logError("execute", e.getMessage());
                }
            }
    
            @Override
            public void onFailure(ThorException e) {
                // Thor failures go through toACException, which keeps the data field that
                // ACINetworkRawCallback.onError reads for risk-control redirects.
                if (callback != null) {
                    callback.onError(toACException(e));
                }
            }
        });
    }
    
    @Override
    public void execute(final ACAbsRequest request, final ACINetworkRawCallback callback, boolean runOnUI) {
        ThorBuilder thorBuilder = buildThorBuilder(request);
        // The caller's runOnUI replaces the annotation's callbackOnUI.
        thorBuilder.setCallbackOnUI(runOnUI);
        ThorManager.getInstance().executeAPIAsync(thorBuilder, new ThorCallback<Object>() {
            @Override
            public void onSuccess(ThorStatus status, Object o) {
                // Same null handling, resolve step and error mapping as the two-argument variant.
                if (o == null) {
                    // 打印日志
                    o = new Object();
                    ACMonitorManager.INSTANCE.getMonitor().logError("executeThor", "result is null", request.toString());
                }

                try {
                    // 调用resolve
                    ACAbsResponse response = (ACAbsResponse)request.getResponse().newInstance();
                    if (callback != null) {
                        response.postResolve(ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(o));
                        callback.onSuccess(ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(o));
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        // 解析错误
                        callback.onError(new ACException(-1, "Internal error"));
                    }
                    e.printStackTrace();
                    ACMonitorManager.INSTANCE.getMonitor().logError("execute", e.getMessage());
                }
            }

            @Override
            public void onFailure(ThorException e) {
                if (callback != null) {
                    callback.onError(toACException(e));
                }
            }
        });
    }

    /**
     * Field-by-field copy of a Thor failure, including data and remote.
     */
    private ACException toACException(ThorException e) {
        ACException acException = new ACException();
        acException.setMessage(e.getMessage());
        acException.setSubCode(e.getSubCode());
        acException.setCode(e.getCode());
        acException.setDescription(e.getDescription());
        acException.setData(e.getData());
        acException.setRemote(e.getRemote());
        return acException;
    }
}
