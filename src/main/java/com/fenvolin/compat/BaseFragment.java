/*
 * Fragment counterpart of the activity base, holding only a settable page name.
 */
package com.fenvolin.compat;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    private final String TAG = getClass().getName();

    private String mPageName;

    public String getPageName() {
        return mPageName;
    }

    public void setPageName(String pagename) {
        this.mPageName = pagename;
    }
}
