/*
 * Default product search tab: all loading and filtering come from SearchProductBaseFragment. This
 * class only highlights the product tab, both when the view is first created and when it is
 * recreated.
 */
package com.jalnelix.android.wdb.search.fragment.searchproduct;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnelix.android.wdb.search.SearchTabConfig;
import com.jalnelix.android.wdb.search.fragment.searchproduct.base.SearchProductBaseFragment;

public class SearchProductFragment extends SearchProductBaseFragment{
    @Override
    public void onViewCreated2(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated2(view, savedInstanceState);
        // Runs after the base setup, so the tab view already exists.
        tabView.setCurrentPosition(SearchTabConfig.PRODUCT_TAB);
    }

    @Override
    public void onViewRecreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewRecreated(view, savedInstanceState);
        tabView.setCurrentPosition(SearchTabConfig.PRODUCT_TAB);
    }
}
