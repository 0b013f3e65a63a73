// Stand-in for the Tencent cloud face verification SDK (huiyansdkface), a camera liveness device service not rebuilt here.
package com.tencent.cloud.huiyansdkface.facelight.process;

public class FaceVerifyStatus {

    public enum Mode {
        GRADE
    }
}
