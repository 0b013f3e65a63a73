// Stand-in for the Tencent cloud face verification SDK (huiyansdkface), a camera liveness device service not rebuilt here.
package com.tencent.cloud.huiyansdkface.facelight.api.result;

import java.io.Serializable;

public class WbFaceError implements Serializable {

    private final String code;
    private final String desc;
    private final String reason;

    public WbFaceError(String code, String desc, String reason) {
        this.code = code;
        this.desc = desc;
        this.reason = reason;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "WbFaceError{code=" + code + ", desc=" + desc + ", reason=" + reason + "}";
    }
}
