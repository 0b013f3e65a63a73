package com.fenvolin.net.handler;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

/**
 * The answer handlers that {@link com.fenvolin.net.NetClient} takes: the body is read whole and,
 * when the server encrypted or gzipped it, decrypted and unzipped first.
 */
public abstract class ResponseHandler extends EncrptResponseHandler {
    protected static final Logger logger = LoggerFactory.getLogger("kdnet");
}
