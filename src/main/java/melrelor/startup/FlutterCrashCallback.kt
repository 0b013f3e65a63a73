/*
 * Flutter native crash callback. When success is true, it reports the crash to WDBFlutter, calls
 * SafeModeUtils.saveLaunchDataAndRepair, and commits UT event 9004 for load-time errors in
 * libflutter.so or libapp.so.
 */
package melrelor.startup

import com.fenvolin.qualator.buyer.crash.WDBCrash
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.bean.TraceInfo
import com.jalnelix.android.wdb.flutter.WDBFlutter
import melrelor.safemode.SafeModeUtils

internal object FlutterCrashCallback : WDBCrash.IFlutterCrashCallback {

    override fun onFlutterCrashed(success: Boolean, stackTrace: String?, soLibName: String?, versionName: String?, soPath: String?) {
        if (success) {
            WDBFlutter.onNativeCrash(soLibName, versionName, soPath)
            SafeModeUtils.saveLaunchDataAndRepair(soLibName)

            try {
            // 获取flutter libflutter.so 和 libapp.so 加载时native层崩溃数量
                if (soLibName!!.contains("libflutter.so")) {
                    // Once this event is committed, the method returns early, so a libflutter.so
                    // crash is never also checked as libapp.so.
                    if (stackTrace!!.contains("FlutterLoader")) {
                        WDUT.commitEvent(TraceInfo.TraceBuilder().setArg1("libflutter.so loader native error").setEventId(9004))
                        return
                    }
                }
                // libapp.so crashes are counted only while the current UT page is "splash".
                if (soLibName.contains("libapp.so") && WDUT.getCurrentPage() == "splash") {
                    WDUT.commitEvent(TraceInfo.TraceBuilder().setArg1("libapp.so loader native error").setEventId(9004))
                }
            }catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
