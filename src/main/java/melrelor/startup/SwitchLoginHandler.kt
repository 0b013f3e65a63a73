/*
 * After a successful account switch, it logs the switch and logs the IM adapter out.
 */
package melrelor.startup

import android.util.Log
import com.jalnelix.android.wdb.im.IMAdapter4Jalnelix
import com.jalnelix.login.processor.SwitchLoginProcessor

class SwitchLoginHandler : SwitchLoginProcessor {
    override fun switchLoginSuccessProcess() {
        Log.e("switchLogin", "switch success")
        IMAdapter4Jalnelix.imLogout()
    }
}
