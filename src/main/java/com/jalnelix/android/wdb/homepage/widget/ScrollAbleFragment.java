package com.jalnelix.android.wdb.homepage.widget;

/**
 * A scrollable tab page of the home and profile pagers that is told each time it comes into
 * view: when the pager makes it the visible page, or when it resumes while being that page.
 */
public abstract class ScrollAbleFragment extends com.fenvolin.qualator.buyer.widget.scrollAbleLayout.base.ScrollAbleFragment {
    private boolean visibleToUser = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        boolean becameVisible = isVisibleToUser && !visibleToUser;
        visibleToUser = isVisibleToUser;
        if (becameVisible && isResumed()) {
            onVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (visibleToUser && getUserVisibleHint()) {
            onVisible();
        }
    }

    public boolean isVisibleToUser() {
        return visibleToUser && getUserVisibleHint();
    }

    /**
     * The page has come into view.
     */
    protected void onVisible() {
    }
}
