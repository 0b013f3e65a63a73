package com.jalnelix.android.wdb.homepage.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Keeps pages in the FragmentManager. Pages leaving the window are detached rather than removed,
 * and are found again by a tag built from the container id and the item id.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {
    protected static final String TAG = "FragmentPagerAdapter";
    protected static final boolean DEBUG = false;

    protected final FragmentManager mFragmentManager;
    protected FragmentTransaction mCurTransaction = null;

    protected Fragment mCurrentPrimaryItem = null;

    public FragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    /**
     * Return a unique identifier for the item at the given position.
     *
     * <p>The default implementation returns the given position.
     * If your rows change ids, this method be overridden to reflect this, then
     * {@link PagerAdapter#getItemPosition(Object)} can be used to relocate
     * the adapter page in the ViewPager. </p>
     *
     * @param position Position within this adapter
     *
     * @return Unique identifier for the item at position
     */
    public long getItemId(int position) {
        // The id becomes part of the fragment tag, so two positions returning the same id share
        // one fragment.
        return position;
    }

    /**
     * 返回已经存在的Fragment，没有则返回null
     */
    public Fragment getExistingFragment(ViewGroup container, int position) {
        final long itemId = getItemId(position);
        // Do we already have this fragment?
        String name = makeFragmentName(container.getId(), itemId);
        return mFragmentManager.findFragmentByTag(name);
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // One transaction collects every add, attach and detach of an update pass, and
        // finishUpdate commits it.
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        final long itemId = getItemId(position);

        // Do we already have this fragment?
        String name = makeFragmentName(container.getId(), itemId);
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment,
                    makeFragmentName(container.getId(), itemId));
        }
        // Only the primary page keeps its menu and user-visible hint on, so newly added or
        // reattached pages start hidden.
        if (!fragment.equals(mCurrentPrimaryItem)) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.detach((Fragment)object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        // This can be called again with the same object, and the equality check keeps the hints
        // from being toggled each time.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Committing with state loss allowed keeps an update after state saving from throwing.
            // Executing pending transactions right away applies the adds and attaches before the
            // pager looks at the page views.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment)object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved here. After recreation, fragments are found again in the
        // FragmentManager by their tag.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Build the tag under which the fragment for the given view id and item id is stored.
     *
     * @param viewId Id of the container view
     * @param id Unique identifier of the item
     * @return Fragment tag
     */
    public static String makeFragmentName(int viewId, long id) {
        // Example: view id 2131 and item id 0 give "android:switcher:2131:0".
        return "android:switcher:" + viewId + ":" + id;
    }
}
