/*
 * Product search tab that limits results to items marked for credit deduction. It selects the
 * credit tab, turns on the filter view's credit option and labels the filter category. It also
 * injects a single fixed key-value into the filter info built by the base class, so every request
 * built from that info carries this service flag.
 */
package com.jalnelix.android.wdb.search.fragment.searchproduct;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnelix.android.wdb.search.SearchTabConfig;
import com.jalnelix.android.wdb.search.fragment.searchproduct.base.SearchProductBaseFragment;
import com.jalnelix.android.wdb.search.model.SearchFilterInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.KeyValue;

import java.util.ArrayList;

public class SearchCreditFragment extends SearchProductBaseFragment {

    @Override
    public void onViewCreated2(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated2(view, savedInstanceState);
        tabView.setCurrentPosition(SearchTabConfig.CREDIT_TAB);
        filterView.setHasCredit(true);
        filterCategoryText.setText("积分筛选");
    }

    @Override
    protected SearchFilterInfo buildFilterInfo() {
        super.buildFilterInfo();
        // Replaces any list the base class set, leaving exactly one entry, the "flag_bin" key.
        ArrayList<KeyValue> keyValueList = new ArrayList<>();
        keyValueList.add(new KeyValue("flag_bin", "积分抵扣"));
        filterInfo.keyValueIncreServices = keyValueList;
        return filterInfo;
    }


    @Override
    public void onViewRecreated(View view, @Nullable Bundle savedInstanceState) {
        // Only reselects the tab; the base class's onViewRecreated is not called here.
        tabView.setCurrentPosition(SearchTabConfig.CREDIT_TAB);
    }
}
