package com.fenvolin.lib.link.message;

import java.io.Serializable;

/**
 * Result of sending a link message: the sent message comes back with the outcome.
 */
public interface ISendCallback extends Serializable {

    void onSuccess(LinkMessage linkMessage);

    void onFailed(LinkMessage linkMessage, int errorCode, String errorMessage);
}
