// Stand-in for the EasyAR Sense SDK (cn.easyar), an AR engine with a licence check, not rebuilt here: the engine never initializes and no camera is available.
package cn.easyar;

import android.content.Context;

public final class Engine {
    private Engine() {
    }

    /** The licence cannot be checked here, so the engine always refuses to start. */
    public static boolean initialize(Context context, String licenseKey) {
        return false;
    }
}
