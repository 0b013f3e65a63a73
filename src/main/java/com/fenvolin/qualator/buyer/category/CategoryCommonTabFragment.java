/*
 * One category tab page that shows stores for a single category type. newInstance stores the type
 * in the arguments bundle and onCreate reads it back. onViewCreated wires a RecyclerView to a
 * VirtualLayoutManager and a DelegateAdapter. loadData is invoked through LazyLoadFragment once
 * the page is visible; it requests category info for the stored type and rebuilds the list from
 * stacked sub-adapters.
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
import com.fenvolin.qualator.buyer.category.adapter.FavouriteListAdapter;
import com.fenvolin.qualator.buyer.category.adapter.EmptyStateAdapter;
import com.fenvolin.qualator.buyer.category.adapter.StreetListAdapter;
import com.fenvolin.qualator.buyer.category.api.CategoryApi;
import com.fenvolin.qualator.buyer.category.bean.request.CategoryInfoRequest;
import com.fenvolin.qualator.buyer.category.bean.response.CategoryInfoResponse;
import com.fenvolin.qualator.buyer.widget.WDLoadingLayout;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

/**
 * 分类 tab 页
 */
public class CategoryCommonTabFragment extends LazyLoadFragment {
    /**
     * Null until onViewCreated runs, which is why loadData and renderCategories check it first.
     */
    private WDLoadingLayout loadingLayout;
    private RecyclerView recyclerView;
    private VirtualLayoutManager layoutManager;
    private DelegateAdapter adapter;
    private int categoryType;
    /**
     * Shared by newInstance and onCreate so the bundle written by one is read by the other.
     */
    private static final String TYPE_ARG_KEY = "category_type";

    public static CategoryCommonTabFragment newInstance(int type) {
        CategoryCommonTabFragment fragment = new CategoryCommonTabFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE_ARG_KEY, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the fragment having been created through newInstance; arguments set there are
        // kept by the framework when the fragment is recreated.
        categoryType = getArguments().getInt(TYPE_ARG_KEY);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdb_category_layout_comm_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingLayout = view.findViewById(R.id.loading_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
        // The DelegateAdapter is built on this layout manager, so the manager must exist before
        // the adapter.
        layoutManager = new VirtualLayoutManager(getActivity(), VirtualLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DelegateAdapter(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        if (loadingLayout != null) {
            // The cast picks the LoadingCallback overload of showLoading for a null argument,
            // meaning no retry handler.
            loadingLayout.showLoading((WDLoadingLayout.LoadingCallback) null);
        }
        CategoryInfoRequest request = new CategoryInfoRequest();
        request.setType(categoryType);
        // The callback is built with this fragment, and results arrive through the WithLifecycle
        // methods.
        CategoryApi.getInstance().getCategoryInfo(request, new ThorLifecycleCallback<CategoryInfoResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(@NonNull ThorStatus status, @Nullable CategoryInfoResponse resultEntity) {
                onResponse(status, resultEntity);
            }

            // A plain helper rather than an override; it only forwards to renderCategories.
            public void onResponse(@NonNull ThorStatus status, @Nullable CategoryInfoResponse resultEntity) {
                renderCategories(resultEntity);
            }

            @Override
            public void onFailureWithLifecycle(@NonNull ThorException exception) {
                // Unlike the success path, this uses loadingLayout without a null check.
                loadingLayout.showMessage(exception.getDescription());
            }

        });
    }

    /**
     * Clears the DelegateAdapter first so a repeated load replaces the blocks instead of appending
     * to them. Blocks are stacked in this order: streets, weekly favourites (only when the list is
     * non-empty), shops, then a trailing empty-state block. A null response renders only the
     * empty-state block.
     */
    private void renderCategories(CategoryInfoResponse response) {
        if (loadingLayout != null) {
            loadingLayout.showContent();
        }
        adapter.clear();
        if (response == null) {
            adapter.addAdapter(new EmptyStateAdapter());
            return;
        }
        adapter.addAdapter(new StreetListAdapter(response.getRecStreets(), categoryType));
        if (response.getWeeklyFavourites() != null && !response.getWeeklyFavourites().isEmpty()) {
            adapter.addAdapter(new FavouriteListAdapter(response.getWeeklyFavourites()));
        }
        adapter.addAdapter(new ShopListAdapter(response.getRecShops()));
        adapter.addAdapter(new EmptyStateAdapter());
    }

    @Override
    protected boolean isLazy() {
        // Lazy, so LazyLoadFragment loads this page once, the first time it is both created and
        // visible.
        return true;
    }
}
