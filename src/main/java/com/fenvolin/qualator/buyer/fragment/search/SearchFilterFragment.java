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

    protected Bundle getFilterBundle() {
        return getArguments();
    }

    public interface OnFilterChangedListener {
        void onFilterChanged(int type, SearchFilterInfo filterParams);
    }
}
