package com.fenvolin.qualator.buyer.fragment.search;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fenvolin.qualator.buyer.model.SearchFilterInfo;

/**
 * Base of the search filter panels: the filter they edit, the listener told of a choice (by the
 * panel's type and the edited filter) and the panel's data, handed in as the fragment's arguments.
 */
public abstract class SearchFilterFragment extends Fragment {
    protected SearchFilterInfo filterParams = new SearchFilterInfo();
    protected OnFilterChangedListener filterListener;
    /** The filter of the results that the panel was opened on (see {@link #setFilterData}). */
    protected SearchFilterInfo originFilterInfo;
    private Bundle filterData;

    protected Bundle getFilterBundle() {
        return getArguments();
    }

    /** The panel's data handed in by its host: its "filterInfo" becomes {@link #originFilterInfo}. */
    public void setFilterData(Bundle data) {
        filterData = data;
        originFilterInfo = data != null ? (SearchFilterInfo) data.getParcelable("filterInfo") : null;
    }

    protected Bundle getFilterArguments() {
        return filterData;
    }

    public interface OnFilterChangedListener {
        void onFilterChanged(int type, SearchFilterInfo filterParams);
    }
}
