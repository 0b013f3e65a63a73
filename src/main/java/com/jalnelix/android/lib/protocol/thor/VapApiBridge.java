package com.jalnelix.android.lib.protocol.thor;

import com.jalnelix.vap.android.Api;
import com.jalnelix.vap.android.ApiMethod;
import com.jalnelix.vap.android.Callback;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.b.GatewayCall;
import com.jalnelix.vap.android.response.VapResponse;
import com.qualator.network.vap.core.BaseVapCallback;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * Lets the older (vap) service interfaces run through the gateway client: a method marked @Api or
 * @ApiMethod is sent as the ThorApi of the same scope, name and version, and a vap callback given
 * as its last argument is answered through a ThorCallback.
 */
final class VapApiBridge {

    private VapApiBridge() {
    }

    /**
     * The method's ThorApi, or one made from its vap annotation; null when it has neither.
     */
    static ThorApi thorApiOf(Method method) {
        ThorApi thorApi = method.getAnnotation(ThorApi.class);
        if (thorApi != null) {
            return thorApi;
        }
        Api api = method.getAnnotation(Api.class);
        if (api != null) {
            return thorApi(api.scope(), api.name(), api.version());
        }
        ApiMethod apiMethod = method.getAnnotation(ApiMethod.class);
        if (apiMethod != null) {
            return thorApi(apiMethod.scope(), apiMethod.name(), apiMethod.version());
        }
        return null;
    }

    /**
     * Replaces a vap callback in the last argument with a ThorCallback that answers it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void bridgeCallback(ThorApi thorApi, Object[] args) {
        if (args == null || args.length == 0) {
            return;
        }
        final Object last = args[args.length - 1];
        if (!(last instanceof BaseVapCallback) && !(last instanceof Callback)) {
            return;
        }
        final GatewayCall call = new GatewayCall("/" + thorApi.scope() + "/" + thorApi.name() + "/"
                + thorApi.version());
        args[args.length - 1] = new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object result) {
                if (last instanceof BaseVapCallback) {
                    ((BaseVapCallback) last).onResponse(call, result);
                } else {
                    ((Callback) last).onSuccess(new VapResponse(status != null ? status.getCode() : 0, null), result);
                }
            }

            @Override
            public void onFailure(ThorException ex) {
                Status status = new Status(ex.getCode(), ex.getMessage(), ex.getDescription());
                status.setSubCode(ex.getSubCode());
                if (last instanceof BaseVapCallback) {
                    ((BaseVapCallback) last).onError(call, status);
                } else {
                    ((Callback) last).onFailed(new VapResponse(ex.getCode(), null), status);
                }
            }
        };
    }

    private static ThorApi thorApi(final String scope, final String name, final String version) {
        return new ThorApi() {
            @Override
            public Class<? extends Annotation> annotationType() {
                return ThorApi.class;
            }

            @Override
            public String scope() {
                return scope;
            }

            @Override
            public String name() {
                return name;
            }

            @Override
            public String version() {
                return version;
            }

            @Override
            public String host() {
                return "";
            }

            @Override
            public String tag() {
                return "";
            }

            @Override
            public String[] headers() {
                return new String[0];
            }

            @Override
            public boolean auth() {
                return true;
            }

            @Override
            public boolean callbackOnUI() {
                return true;
            }
        };
    }
}
