package melrelor.footprintapi;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.footprint.bean.FootprintGoodsV2Response;
import com.jalnelix.android.wdb.footprint.bean.FootprintShopResponse;
import com.jalnelix.android.wdb.footprint.bean.guessyoulike.RecommendRespV2;
import com.jalnelix.android.wdb.footprint.request.BatchReportExposureFooterRequest;
import com.jalnelix.android.wdb.footprint.request.FootprintClearRequest;
import com.jalnelix.android.wdb.footprint.request.FootprintDeleteRequest;
import com.jalnelix.android.wdb.footprint.request.FootprintRequest;
import com.jalnelix.android.wdb.footprint.request.GuessYouLikeReqFoot;

/**
 * Footprint calls of the goods page: the goods list, the guess-you-like list under it and the
 * report of shown rows.
 */
public interface FootprintService {

    /** A page of goods footprints (footerType 0). */
    @ThorApi(scope = "ares", name = "footprint.list", version = "1.0")
    void fetchFootprints(FootprintRequest request, ThorCallback<FootprintGoodsV2Response> callback);

    /** A page of shop footprints (footerType 1). */
    @ThorApi(scope = "ares", name = "footprint.shopList", version = "1.0")
    void fetchShopFootprints(FootprintRequest request, ThorCallback<FootprintShopResponse> callback);

    @ThorApi(scope = "ares", name = "recommend.guessULikeNewest", version = "1.0")
    void fetchGuessYouLike(GuessYouLikeReqFoot request, ThorCallback<RecommendRespV2> callback);

    @ThorApi(scope = "ares", name = "footprint.reportExposure", version = "1.0")
    void reportExposure(BatchReportExposureFooterRequest request, ThorCallback<Boolean> callback);

    /** Clears every footprint of the shop tab. */
    @ThorApi(scope = "ares", name = "footprint.clear", version = "1.0")
    void clearFootprint(FootprintClearRequest request, ThorCallback<Boolean> callback);

    /** Deletes the named shop footprints. */
    @ThorApi(scope = "ares", name = "footprint.delete", version = "1.0")
    void deleteFootprint(FootprintDeleteRequest request, ThorCallback<Boolean> callback);
}
