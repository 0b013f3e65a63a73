package com.fenvolin.net.request;

/**
 * A request as the buyer app's request layer hands it to {@link com.fenvolin.net.NetClient}, and as its
 * retry policies and answer handlers get it back (to read or change its URL).
 */
public interface NetResponse extends IRequest {
}
