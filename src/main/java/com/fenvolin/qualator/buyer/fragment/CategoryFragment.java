/*
 * Shows a list of categories fetched from the server, with a toolbar whose navigation action
 * closes the activity. onCreateView builds the view once, sets up the list through initViews and
 * starts loadCategories. The request callback moves the loading layout between the loading,
 * content and failed states, and a retry runs loadCategories again.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.CategoryAdapter;
import com.fenvolin.qualator.buyer.fragment.ut.UTFragment;
import com.fenvolin.qualator.buyer.model.CategoryItem;
import com.fenvolin.qualator.buyer.request.BaseVapRequest;
import com.fenvolin.qualator.buyer.vap.api.CommonVapResponse;
import com.fenvolin.qualator.buyer.vap.api.VapCallback;
import com.fenvolin.qualator.buyer.vap.api.WDError;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;
import com.fenvolin.qualator.buyer.widget.WDLoadingLayout;
import com.fenvolin.qualator.buyer.widget.WDToolbar;

import java.util.List;

public class CategoryFragment extends UTFragment {

    private View rootView;
    private WDToolbar toolbar;
    private RecyclerView recyclerView;
    WDLoadingLayout loadingLayout;

    CategoryAdapter categoryAdapter ;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in rootView and built only once, so a later call returns the same view
        // tree and does not request the categories again.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.search_fragment_category, container, false);
            toolbar = (WDToolbar) rootView.findViewById(R.id.toolbar);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            loadingLayout = (WDLoadingLayout) rootView.findViewById(R.id.loading_layout);
            // initViews must run before loadCategories, because the success callback fills the
            // categoryAdapter that initViews creates.
            initViews();

            loadingLayout.setRetryListener(new WDLoadingLayout.OnRetryListener() {
                @Override
                public void onRetry(View view) {
                    loadCategories();
                }
            });
            loadCategories();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private void initViews(){
        toolbar.getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        toolbar.setNavigationListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        categoryAdapter =new CategoryAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(categoryAdapter);
        // Gives each item a 1-pixel bottom offset, which leaves a thin gap under every row that
        // acts as a divider.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0,0,0,1);
            }
        });
    }

    final void loadCategories(){
        VapService.getAresServer().getCategoryItems(new BaseVapRequest(), new VapCallback<List<CategoryItem>>() {

            @Override
            public void onStart() {
                // The loading state is shown each time a request begins, including a retry after a
                // failure.
                loadingLayout.showLoading();
            }

            @Override
            public void onSuccess(CommonVapResponse<List<CategoryItem>> response) {
                // Content is shown only when the response carries data; a null response or null
                // data leaves the loading state on screen with an empty list.
                if(response!=null ){
                if( response.getData()!=null)
                {
                   categoryAdapter.refresh(response.getData());
                   loadingLayout.hideLoading();
                }
                }
            }
            @Override
            public boolean onFailure(WDError error) {
                // Shows the error failure state; a retry through the listener set in onCreateView
                // calls loadCategories again.
                loadingLayout.showFailed(loadingLayout.FAIL_TAG_ERROR);
                return true;
            }

            @Override
            public void onFinish() {

            }

        });



    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public String getPageName() {
        // Page name returned to the UTFragment base class.
        return "search";
    }

}
