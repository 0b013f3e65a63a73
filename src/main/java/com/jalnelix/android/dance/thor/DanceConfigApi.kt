/*
 * Declares one remote call, tagged with scope, name and version, that sends a request and returns
 * the config through a callback.
 */
package com.jalnelix.android.dance.thor

import com.jalnelix.android.lib.protocol.thor.ThorApi
import com.jalnelix.android.lib.protocol.thor.ThorCallback

interface DanceConfigApi {
    @ThorApi(
        scope = "vision",
        name = "dance.authConfig",
        version = "1.0"
    )
    fun requestAuthConfig(params: DanceConfigRequest, callback: ThorCallback<DanceConfigResponse>)
}
