/*
 * Routes outgoing requests. TCP packets go to MsgSendHelper, and a blocking send-and-wait path
 * registers a PacketCollection before writing bytes through ConnectHelper. Plain HTTP goes to
 * HttpRequestHelper, and scoped API calls go through ThorManager. sendTcp and sendHttp both refuse
 * to send a request carrying the custom-offline flag and report error 1000001 to the handler
 * instead. For ThorManager calls, the type passed to ThorBuilder is worked out by reflection from
 * the callback object.
 */
package com.fenvolin.lib.im.request;

import android.os.Bundle;

import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.packet.Packet;
import com.fenvolin.lib.im.request.http.HttpRequestHelper;
import com.fenvolin.lib.im.request.http.HttpRequestProxy;
import com.fenvolin.lib.im.request.tcp.MsgSendHelper;
import com.jalnelix.android.lib.adaptee.Login;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.qualator.lib.connect.ConnectHelper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import melrelor.connect.PacketCollection;
import melrelor.connect.PacketDispatcher;
import melrelor.key.PacketNumberKey;

/**
 * 请求发送管理(包括tcp和http)
 *
 */
public class RequestManager {

    /**
     * Sends over TCP with no response handler.
     */
    public static void send(Packet packet) {
        sendTcp(packet, null);
    }

    public static void sendTcp(Packet packet, ITcpRespHandler tcpHandler){
        final Packet requestPacket = packet;
        final ITcpRespHandler handler = tcpHandler;

        // A packet flagged for custom-offline sending never reaches MsgSendHelper. The handler, if
        // one is given, receives error code 1000001, and the call returns.
        if(packet.mCustomOfflineSend) {
            if (handler != null) {
                handler.onError(1000001, "\u5ba2\u670d\u72b6\u6001\u79bb\u7ebf");
            }
            return;
        }

        MsgSendHelper.getInstance().sendPacket(requestPacket, handler);
    }

    public static Packet sendAndWait(Packet packet) {
        // The collection keyed by this packet's number is created before the bytes are sent, so a
        // reply arriving right away can already be collected.
        PacketCollection packetCollection = PacketDispatcher.getInstance().createCollection(new PacketNumberKey(packet.mPacketNum));
        ConnectHelper.getInstance().imLogin(packet.getBytes());
        // Blocks the calling thread for up to 10*1000 = 10000 milliseconds while waiting for a
        // packet with the matching number.
        return packetCollection.pollWithTimeout(10*1000L);
    }


    /**send no protocol-buffer packet*/
    public static void sendHttp(HttpRequestProxy httpRequestProxy, IHttpRespHandler httpRespHandler){
        // This is the same offline short-circuit as in sendTcp, and it reports error 1000001 to
        // httpRespHandler.
        if(httpRequestProxy.getCustomOfflineSend()){
             httpRespHandler.onError(1000001, "\u5ba2\u670d\u72b6\u6001\u79bb\u7ebf");
            return;
        }

        HttpRequestHelper.getInstance().asyncSendRequest(httpRequestProxy, httpRespHandler);
    }


    /**send no protocol-buffer packet by thor*/
    public static <T> void sendThorRequest(final HttpRequestProxy httpRequestProxy, final IRespCallback<T> respCallback) {


        // All four routing values come from the proxy's extra Bundle. Without a Bundle they stay
        // null and false, and the call ends in the exception below.
        Bundle extraInfo = httpRequestProxy.getExtraInfo();
        String scope = null;
        String name = null;
        String version = null;
        boolean callbackOnUI = false;
        if (extraInfo != null) {
            scope = extraInfo.getString("scope");
        }
        if (extraInfo != null) {
            name = extraInfo.getString("name");
        }
        if (extraInfo != null) {
            version = extraInfo.getString("version");
        }
        if (extraInfo != null) {
            callbackOnUI = extraInfo.getBoolean("callbackOnUI", false);
        }

        Map<String, String> headers = httpRequestProxy.getHeadersp();
        Map<String, Object> paramsMap = httpRequestProxy.getParamsMap();
        Type t = resolveResponseType(respCallback);

        // scope, name and version are all required. If any of them is missing, nothing is sent and
        // a RuntimeException is thrown.
        if (scope != null && name != null && version != null) {
            ThorBuilder thorBuilder = ThorBuilder.newThorBuilder()
                    .setScope(scope)
                    .setName(name)
                    .setVersion(version)
                    .setType(t)
                    .setCallbackOnUI(callbackOnUI)
                    .setRequest(paramsMap)
                    .setHeaders(headers);

            // On success the callback gets the response and on failure the error code and message,
            // each followed by onProgress(100). With a null callback, both outcomes pass silently.
            ThorManager.getInstance().executeAPIAsync(thorBuilder, new ThorCallback<T>() {
                @Override
                public void onSuccess(ThorStatus status, T response) {
                    if(respCallback != null) {
                        respCallback.onSuccess(response);
                        respCallback.onProgress(100);
                    }
                }

                @Override
                public void onFailure(ThorException exception) {
                    if(respCallback != null) {
                       respCallback.onError(exception.getCode(), exception.getMessage());
                        respCallback.onProgress(100);
                    }
                }
            });
        } else {
            // not call ThorManager
            throw new RuntimeException("please use asyncSendHttpRequest to call no thor request");
        }
    }


    /**
     * Tries three steps in order: the first type argument of a parameterized superclass, then the
     * first parameterized generic interface, then the handle-method fallback. For example, an
     * anonymous callback declared with the type argument List<String> resolves to List<String>
     * through one of the first two steps. It returns null for a null callback or when no step
     * finds a type.
     */
    private static <T> Type resolveResponseType(IRespCallback<T> respCallback) {
        if (respCallback == null) {
            return null;
        }
        Type type = null;
        Type genericSuperclass = respCallback.getClass().getGenericSuperclass();
        // The superclass type argument takes priority. The generic interfaces are checked only
        // when the superclass is not parameterized.
        if (genericSuperclass instanceof ParameterizedType) {
            type = firstArgument((ParameterizedType) genericSuperclass);
        } else {
            for (Type genericInterface : respCallback.getClass().getGenericInterfaces()) {
                if (genericInterface instanceof ParameterizedType) {
                    type = firstArgument((ParameterizedType) genericInterface);
                    break;
                }
            }
        }
        // A raw callback names its response type through its one-argument handle... method, as
        // in handleContactList(RecentContactListBean bean).
        if (type == null || type == Object.class || type instanceof java.lang.reflect.TypeVariable) {
            // getDeclaredMethods returns methods in no particular order, so when several handle
            // methods match, which one is chosen is not fixed. Inherited methods are not searched.
            for (java.lang.reflect.Method method : respCallback.getClass().getDeclaredMethods()) {
                if (method.getName().startsWith("handle") && method.getParameterTypes().length == 1) {
                    return method.getGenericParameterTypes()[0];
                }
            }
        }
        return type;
    }

    /**
     * Returns the first actual type argument, or null when there is none.
     */
    private static Type firstArgument(ParameterizedType parameterizedType) {
        Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
        return actualTypeArguments != null && actualTypeArguments.length > 0 ? actualTypeArguments[0] : null;
    }


    public static boolean isLoggedIn() {
        // Any Throwable while reaching the login adaptee, and a null login, both count as not
        // logged in.
        try {
            Login login = ThorManager.getInstance().getAdapteeManager().getLogin();
            if (login != null) {
                return login.isLogin(IMHelper.getInstance().getAppContext());
            }
        } catch (Throwable e) {
           // ignore
        }
        return false;
    }

}
