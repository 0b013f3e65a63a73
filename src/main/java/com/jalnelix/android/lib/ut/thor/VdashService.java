/*
 * Declares one remote call through ThorApi annotations, giving its scope, name, version and an
 * extra header. The report map goes out, and the callback receives a Boolean result.
 */
package com.jalnelix.android.lib.ut.thor;

import android.support.annotation.Keep;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

import java.util.Map;

public interface VdashService {

    @Keep
    @ThorApi(scope = "vdash", name = "vdash.utCollector", version = "0.2", headers = { "x-origin=WindTrack"})
    void vdashUtCollector(final Map<String, Object> reportMap, final ThorCallback<Boolean> result);

}
