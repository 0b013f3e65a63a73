package wdb.android.jalnelix.com.basewx;

import wdb.android.vdian.com.basewx.VDWeex;

/**
 * Lets a Weex page hear about the script errors of the pages Weex runs; the listeners join the
 * JS exception listeners of VDWeex.
 */
public final class WeexPageManager {

    private static final WeexPageManager INSTANCE = new WeexPageManager();

    public static WeexPageManager getInstance() {
        return INSTANCE;
    }

    private WeexPageManager() {
    }

    public void register(WeexPageListener listener) {
        if (listener != null) {
            VDWeex.getInstance().registerJSExceptionListener(listener);
        }
    }

    public void unregister(WeexPageListener listener) {
        VDWeex.getInstance().unRegisterJSExceptionListener(listener);
    }

    public interface WeexPageListener extends VDWeex.WeexJsExceptionListener {
    }
}
