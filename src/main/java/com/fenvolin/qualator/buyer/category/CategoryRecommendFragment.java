/*
 * Lazy page for the 推荐 tab. It requests category info with type 0 and renders a single vertical
 * list built from stacked sub-adapters: a favourites header, a probably-like block, up to three
 * recommended categories, recommended shops, and a trailing empty-state block. The loading state
 * is shown as soon as the view exists, and LazyLoadFragment triggers loadData once the page
 * becomes visible.
 */
package com.fenvolin.qualator.buyer.category;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.category.adapter.ShopListAdapter;
import com.fenvolin.qualator.buyer.category.adapter.EmptyStateAdapter;
import com.fenvolin.qualator.buyer.category.adapter.FavorHeaderAdapter;
import com.fenvolin.qualator.buyer.category.adapter.ProbablyLikeAdapter;
import com.fenvolin.qualator.buyer.category.adapter.RecCategoryAdapter;
import com.fenvolin.qualator.buyer.category.api.CategoryApi;
import com.fenvolin.qualator.buyer.category.bean.request.CategoryInfoRequest;
import com.fenvolin.qualator.buyer.category.bean.response.CategoryInfoResponse;
import com.fenvolin.qualator.buyer.widget.WDLoadingLayout;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

/**
 * 推荐
 */
public class CategoryRecommendFragment extends LazyLoadFragment {
    private WDLoadingLayout loadingLayout;
    private RecyclerView recyclerView;
    private VirtualLayoutManager layoutManager;
    private DelegateAdapter adapter;

    public static CategoryRecommendFragment newInstance(Bundle extras) {
        CategoryRecommendFragment fragment = new CategoryRecommendFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    protected boolean isLazy() {
        return true;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdb_category_layout_recommend, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingLayout = view.findViewById(R.id.loading_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
        layoutManager = new VirtualLayoutManager(getActivity(), VirtualLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DelegateAdapter(layoutManager);
        recyclerView.setAdapter(adapter);
        // The loading state is shown here rather than in loadData, so it appears even before the
        // page is visible.
        loadingLayout.showLoading((WDLoadingLayout.LoadingCallback) null);
    }

    @Override
    public void loadData() {
        CategoryInfoRequest request = new CategoryInfoRequest();
        // Type 0 is the value this page uses for recommendations, matching the tag of the
        // recommend tab.
        request.setType(0);
        CategoryApi.getInstance().getCategoryInfo(request, new ThorLifecycleCallback<CategoryInfoResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(@NonNull ThorStatus status, @Nullable CategoryInfoResponse resultEntity) {
                onResponse(status, resultEntity);
            }

            public void onResponse(@NonNull ThorStatus status, @Nullable CategoryInfoResponse resultEntity) {
                // A null result just hides the loading state and leaves the list empty.
                if (resultEntity == null) {
                    loadingLayout.showContent();
                    return;
                }
                renderCategories(resultEntity);
            }

            @Override
            public void onFailureWithLifecycle(@NonNull ThorException exception) {
                loadingLayout.showMessage(exception.getDescription());
            }

        });
    }

    private void renderCategories(CategoryInfoResponse response) {
        loadingLayout.showContent();
        // Clears the DelegateAdapter first so a second load does not duplicate the blocks.
        adapter.clear();
        adapter.addAdapter(new FavorHeaderAdapter(R.layout.wdb_category_layout_item_favor_header));
        ProbablyLikeAdapter probablyLikeAdapter = new ProbablyLikeAdapter();
        adapter.addAdapter(probablyLikeAdapter);
        // Data is set after the adapter is already in the DelegateAdapter.
        probablyLikeAdapter.setData(response.getProbablyLike());
        // Stops at three or at the list size, whichever is smaller, and a null list adds no
        // category blocks: 5 categories give 3 blocks, and 2 give 2.
        for (int i = 0; i < 3 && response.getRecCategories() != null && i < response.getRecCategories().size(); i++) {
            adapter.addAdapter(new RecCategoryAdapter((CategoryInfoResponse.RecCategory) response.getRecCategories().get(i)));
        }
        adapter.addAdapter(new ShopListAdapter(response.getRecShops()));
        // The empty-state block is always added last, after the shops.
        adapter.addAdapter(new EmptyStateAdapter());
    }


}
