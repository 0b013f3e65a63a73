package melrelor.service;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.footprint.bean.FootprintDiaryResponse;
import com.jalnelix.android.wdb.footprint.bean.RecFeedsResponse;
import com.jalnelix.android.wdb.footprint.request.BatchReportExposureFooterRequest;
import com.jalnelix.android.wdb.footprint.request.FootprintClearRequest;
import com.jalnelix.android.wdb.footprint.request.FootprintDeleteRequest;
import com.jalnelix.android.wdb.footprint.request.FootprintRequest;

/**
 * Footprint calls of the content and diary pages: list, delete, clear and report shown rows.
 */
public interface FootprintService {

    /** A page of content footprints (footerType 3). */
    @ThorApi(scope = "ares", name = "footprint.list", version = "1.0")
    void fetchFootprints(FootprintRequest request, ThorCallback<RecFeedsResponse> callback);

    /** A page of diary footprints (footerType 2). */
    @ThorApi(scope = "ares", name = "footprint.list", version = "1.0")
    void getFootprintDiary(FootprintRequest request, ThorCallback<FootprintDiaryResponse> callback);

    @ThorApi(scope = "ares", name = "footprint.reportExposure", version = "1.0")
    void reportFooterExposure(BatchReportExposureFooterRequest request, ThorCallback<Boolean> callback);

    @ThorApi(scope = "ares", name = "footprint.delete", version = "1.0")
    void deleteFootprint(FootprintDeleteRequest request, ThorCallback<Boolean> callback);

    @ThorApi(scope = "ares", name = "footprint.clear", version = "1.0")
    void clearFootprint(FootprintClearRequest request, ThorCallback<Boolean> callback);

    @ThorApi(scope = "ares", name = "footprint.reportExposure", version = "1.0")
    void batchReportExposureFooter(BatchReportExposureFooterRequest request, ThorCallback<Boolean> callback);
}
