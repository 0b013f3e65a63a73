package com.jalnelix.android.wdb.business.common.video;

import com.fenvolin.qualator.buyer.request.feed.QueryVideoUrlRequest;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

/** The public urls of an uploaded video. */
public interface VideoUrlService {
    @ThorApi(scope = "vimg", name = "queryVideoPublicUrl", version = "1.0")
    void queryVideoUrl(QueryVideoUrlRequest request, ThorCallback callback);
}
