/*
 * Declares a remote call, tagged with scope, name and version, that sends an activity request and
 * delivers the AcActivity through a callback.
 */
package melrelor.activity2

import com.jalnelix.android.lib.protocol.thor.ThorApi
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.wdb.ar.model.AcActivity
import com.jalnelix.android.wdb.ar.request.ARGetActivityRequest

interface ArActivityApi {
    @ThorApi(scope = "elephant", name = "ar.getActivity", version = "1.0")
    fun getActivity(arGetActivityRequest: ARGetActivityRequest, thorCallback: ThorCallback<AcActivity>)
}
