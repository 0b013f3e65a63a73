/*
 * Declares four remote calls, for recommended items, discount info, a public video URL and circle
 * info, spread over the imcontact, vimg and feedserver scopes; each takes a caller-built parameter
 * map and answers asynchronously through its ThorCallback.
 */
package com.jalnelix.android.wdb.im.thor;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.im.thor.model.CircleInfoRes;
import com.jalnelix.android.wdb.im.thor.model.DiscountInfoResponse;
import com.jalnelix.android.wdb.im.thor.model.ads.ADSContactTopRecommend;
import com.jalnelix.android.wdb.im.thor.model.follow.GetVideoUrlResponse;

import java.util.Map;

public interface ContactInfoService {

    /**
     * The final on the map parameter changes nothing for callers, since it only forbids
     * reassignment inside a method body.
     */
    @ThorApi(scope = "imcontact", name = "info.recommendItem", version = "1.0")
    void getContactTopRecommend(final Map<String, Object> params, ThorCallback<ADSContactTopRecommend> callback);

    @ThorApi(scope = "imcontact", name = "info.getDiscountInfo", version = "1.0")
    void getDiscountInfo(final Map<String, Object> params, ThorCallback<DiscountInfoResponse> callback);

    //获取上传视频的url
    @ThorApi(scope = "vimg", name = "queryVideoPublicUrl", version = "1.0")
    void getVideoPublicUrl(final Map<String, Object> params, ThorCallback<GetVideoUrlResponse> callback);

    @ThorApi(scope = "feedserver", name = "circle.getCircleInfo", version = "1.0")
    void getCircleInfo(Map<String, Object> params, ThorCallback<CircleInfoRes> callback);


}
