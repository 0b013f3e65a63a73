package com.jalnelix.android.lib.imagecompress.base.manager;

import androidx.fragment.app.Fragment;

/**
 * The headless fragment for FragmentActivity screens; same role as CompressManagerFragment.
 */
public class SupportCompressManagerFragment extends Fragment {

    private final CompressManagerFragment.FragmentLifecycle lifecycle = new CompressManagerFragment.FragmentLifecycle();

    public Lifecycle getCompressLifeCycle() {
        return lifecycle;
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycle.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycle.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycle.onDestroy();
    }
}
