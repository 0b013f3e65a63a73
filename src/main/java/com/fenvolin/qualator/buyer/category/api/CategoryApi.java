package com.fenvolin.qualator.buyer.category.api;

import com.fenvolin.qualator.buyer.category.bean.request.CategoryInfoRequest;
import com.fenvolin.qualator.buyer.category.bean.response.CategoryInfoResponse;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorApi;

/**
 * The category screen's requests, sent through Thor.
 */
public class CategoryApi {
    private static final CategoryApi INSTANCE = new CategoryApi();

    public interface CategoryService {
        @ThorApi(name = "category.info", version = "1.0", scope = "ares")
        void getCategoryInfo(CategoryInfoRequest request, ThorCallback<CategoryInfoResponse> callback);
    }

    private CategoryApi() {
    }

    public static CategoryApi getInstance() {
        return INSTANCE;
    }

    public void getCategoryInfo(CategoryInfoRequest request, ThorCallback<CategoryInfoResponse> callback) {
        ThorManager.getInstance().getService(CategoryService.class).getCategoryInfo(request, callback);
    }
}
