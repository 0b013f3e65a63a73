/*
 * Also reports fragment resume and pause from onResume and onPause, but only while the visible
 * hint is true, so pages hidden in a pager stay silent when the activity resumes or pauses.
 */
package com.jalnelix.android.lib.lifecycle.app;

public class ViewPagerFragment2 extends ViewPagerFragment {

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            onFragmentResume(getActivity().getApplication());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onFragmentPause(getActivity().getApplication());
        }
    }

}
