package com.fenvolin.net;

import com.fenvolin.net.handler.ResponseHandler;
import com.fenvolin.net.request.NetResponse;

/**
 * The buyer app's entry to the network: sends a request on the core pool of
 * {@link HttpExecManager} and hands the answer to the handler.
 */
public final class NetClient {

    private NetClient() {
    }

    public static RequestHandle execute(NetResponse request, ResponseHandler handler) {
        return new RequestHandle(HttpExecManager.execute(request, handler));
    }

    public static RequestHandle send(NetResponse request, ResponseHandler handler) {
        return execute(request, handler);
    }
}
