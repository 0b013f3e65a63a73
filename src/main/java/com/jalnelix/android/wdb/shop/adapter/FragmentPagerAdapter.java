package com.jalnelix.android.wdb.shop.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Fragment pager that keeps pages in the FragmentManager. Pages leaving the window are detached,
 * not removed, and are found again by tag. Pager state is not saved or restored.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

    public FragmentPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);


    /**
     * Get specified Fragment from adapter.
     * @return Existing fragment object, or null if not found
     */
    public Fragment findExistingFragment(ViewGroup container, final int position) {
        final long itemId = this.getItemId(position);

        // This tag must match the one given in instantiateItem. Both depend on the container id
        // and getItemId, so changing either orphans existing fragments.
        final String name = makeFragmentName(container.getId(), itemId);
        final Fragment fragment = fragmentManager.findFragmentByTag(name);

        return fragment;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // One transaction collects all attach, add and detach calls of an update pass;
        // finishUpdate commits it.
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        final long itemId = this.getItemId(position);

        // Do we already have this fragment?
        String name = makeFragmentName(container.getId(), itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            curTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            curTransaction.add(container.getId(),
                    fragment,
                    makeFragmentName(container.getId(), itemId));
        }
        // Pages other than the current primary start with menu and user-visible hint off.
        // setPrimaryItem turns them on for the page that becomes current.
        if (fragment != curFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        curTransaction.detach((Fragment)object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        if (fragment != curFragment) {
            if (curFragment != null) {
                curFragment.setMenuVisibility(false);
                curFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            curFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // Committing with state loss allowed avoids an exception after the state has been
            // saved. executePendingTransactions runs it at once, so fragment views exist before
            // isViewFromObject is checked.
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment)object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Return a unique identifier for the item at the given position.
     * The default implementation returns the given position. Subclasses
     * should override this method if the positions of items can change.
     *
     * @param position Position within this adapter
     * @return Unique identifier for the item at position
     */
    public long getItemId(int position) {
        return position;
    }

    protected final FragmentManager fragmentManager;

    protected static final String TAG = "FragmentPagerAdapter";
    protected static final boolean DEBUG = false;

    protected FragmentTransaction curTransaction = null;
    protected Fragment curFragment = null;

    /**
     * Get the name of the fragment for the view pager
     * @param viewId The parent's view id
     * @param id The item id of the view
     *
     * @return The tag of the fragment
     */
    public static String makeFragmentName(int viewId, long id) {
        // For viewId 5 and id 2 the tag is "android:switcher:5:2".
        return "android:switcher:" + viewId + ":" + id;
    }
}
