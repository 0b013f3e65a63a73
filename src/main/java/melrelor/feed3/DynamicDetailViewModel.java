/*
 * Loads one page of the item feed through the AresService client and publishes the outcome to
 * observers. Success is delivered through detailData and failure through errorData. The page
 * counter is shared across calls: it moves forward only after a non-empty result, so each later
 * call asks for the next page.
 */
package melrelor.feed3;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.my.thor.AresService;
import com.jalnelix.android.wdb.my.thor.model.collect.DynamicDetailResponse;
import com.fenvolin.qualator.buyer.request.BasePageRequest;

public class DynamicDetailViewModel extends ViewModel {


    /**
     * Starts at 1 and is only ever incremented, on a non-empty response, so there is no reset here
     * to go back to the first page.
     */
    private int page = 1;
    public MutableLiveData<DynamicDetailResponse> detailData = new MutableLiveData<>();
    public MutableLiveData<ThorException> errorData = new MutableLiveData<>();

    public void fetchFeedList() {
        BasePageRequest request = new BasePageRequest();
        // Every request asks for 32 entries on the current page.
        request.setLimit(32);
        request.setPage(page);

        ThorManager.getInstance().getService(AresService.class).itemFeedList(request, new ThorCallback<DynamicDetailResponse>() {
            @Override
            public void onSuccess(final ThorStatus status, final DynamicDetailResponse dynamicDetailResponse) {
                handleSuccess(status, dynamicDetailResponse);
            }

            public void handleSuccess(final ThorStatus status, final DynamicDetailResponse dynamicDetailResponse) {
                // A null response, a null feed list or an empty feed list leaves page unchanged,
                // so the next call asks for the same page again. For example, 32 items on page 1
                // move the counter to 2, and an empty reply then keeps it at 2.
                if (dynamicDetailResponse != null && dynamicDetailResponse.feedList != null && !dynamicDetailResponse.feedList.isEmpty()) {
                    // 有数据 移动页码
                    page++;
                }
                // The response is published even when it is null or empty, so observers can tell
                // that the end of the list was reached.
                detailData.setValue(dynamicDetailResponse);
            }

            @Override
            public void onFailure(final ThorException e) {
                errorData.setValue(e);
            }
        });
    }


    /**
     * Stays true until the first non-empty response arrives, because that response moves page to
     * 2.
     */
    public boolean isFirstPage() {
        return page == 1;
    }
}
