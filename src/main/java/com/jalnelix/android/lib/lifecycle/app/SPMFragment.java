package com.jalnelix.android.lib.lifecycle.app;

import androidx.fragment.app.Fragment;

/**
 * A Fragment that must report its own spm string. ViewPagerFragment defaults it to the class name.
 */
public abstract class SPMFragment extends Fragment {

    /**
     * 返回该 SPMFragment 本身的 spm
     *
     * @return spm string 值
     */
    public abstract String spm();
}
