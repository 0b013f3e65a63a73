package com.jalnelix.android.wdb.share.model;

import java.io.Serializable;

/**
 * 分享口令接口的结果。
 */
public class PassPhaseResponse implements Serializable {
    public String passPhase;
}
