/*
 * Weex native-library loader adapter: library names load through ReLinker with the application
 * context, absolute paths through System.load.
 */
package wdb.android.vdian.com.basewx.extension.so;

import com.getkeepsafe.relinker.ReLinker;
import com.fenvolin.Globals;
import com.taobao.weex.adapter.IWXSoLoaderAdapter;

import wdb.android.vdian.com.basewx.monitor.WeexWT;

public class VDWeexSOLoader implements IWXSoLoaderAdapter {

    /**
     * Static flag for the outcome of the latest doLoadLibrary call; doLoad never changes it.
     */
    public static boolean loadSuccess = false;

    @Override
    public void doLoadLibrary(String s) {
        try {
            ReLinker.loadLibrary(Globals.getApplication(), s);
            loadSuccess = true;
        } catch (Throwable throwable) {
            loadSuccess = false;
            try {
                // A failure while reporting is only printed, so it cannot hide the original load
                // error.
                WeexWT.commit("WeexAndroid", 3204, "loadSo", "first failed", throwable.getMessage(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Rethrown after reporting so the caller still sees the load failure.
            throw throwable;
        }
    }

    @Override
    public void doLoad(String s) {
        System.load(s);
    }
}
