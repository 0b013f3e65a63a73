/*
 * Declares the Thor call queryVideoPublicUrl in scope "vimg", version 1.0, sending scope and id as
 * parameters. The reply is deserialised into ThorQueryResult.
 */
package com.jalnelix.android.lib.protocol.upload;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorParameter;
import com.jalnelix.android.lib.protocol.thor.ThorResult;

import java.io.Serializable;
import java.util.Map;

interface ThorVimgService {
    @ThorApi(scope = "vimg", version = "1.0", name = "queryVideoPublicUrl")
    ThorResult<ThorQueryResult> queryPublicUrl(@ThorParameter(value = "scope") String scope, @ThorParameter(value = "id") String videoId) throws
            ThorException;

    class ThorQueryResult implements Serializable {
        /**
         * ThorInvoker copies this map into UploadResult.setVideos; it may be null when the reply
         * has no result.
         */
        public Map<String, String> videos;
    }
}
