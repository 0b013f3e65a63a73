package com.fenvolin.lib.link.api;

/**
 * Data pushed over the long link to one business handler.
 */
public interface ILinkDataListener {
    void onData(byte[] data);
}
