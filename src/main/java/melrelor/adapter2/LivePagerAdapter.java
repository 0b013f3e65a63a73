/*
 * A page adapter for LiveViewPager that wraps each page in a new LazyFragment, with the page count
 * taken from the titles list. instantiateItem and destroyItem queue fragment adds, detaches and
 * removes on one shared FragmentTransaction, opened on first need. finishUpdate commits that
 * transaction and clears it, so queued changes take effect only when the pager calls finishUpdate.
 * setPrimaryItem moves menu visibility and the user-visible hint from the previous current page to
 * the new one. getPrimaryFragment exposes the LiveFragment inside the current page.
 */
package melrelor.adapter2;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalnelix.android.wdb.melrelor.LiveViewPager;
import com.jalnelix.android.wdb.melrelor.activity.LazyFragment;
import com.jalnelix.android.wdb.melrelor.activity.LiveFragment;

import java.util.List;

public class LivePagerAdapter extends LiveViewPager.Adapter {
    private final FragmentManager fragmentManager;
    /**
     * Pending transaction for the current batch of page changes; it is null between batches.
     */
    private FragmentTransaction transaction;
    private List<String> titles;
    /**
     * The page last marked visible; setPrimaryItem compares against it to hide the old page.
     */
    private LazyFragment primaryFragment = null;

    public LivePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public List<String> getTitles() {
        return titles;
    }

    /**
     * The room list changed: pages are added or dropped to match it, and each page reads its
     * room from the list when it loads.
     */
    public void refreshData() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The page count follows titles, so a null list means zero pages.
        return titles == null ? 0 : titles.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        LazyFragment fragment = new LazyFragment();
        // The provider reads titles when asked, so a later setTitles is seen. A position past the
        // end gets the last title; with 3 titles, position 5 gets titles.get(2). A null or empty
        // list gives "".
        fragment.setup(fragmentManager, new TitleProvider() {
            @Override
            public String getTitle(int position) {
                if (titles != null && titles.size() > 0) {
                    return position < titles.size() ? titles.get(position) : titles.get(titles.size() - 1);
                } else {
                    return "";
                }
            }
        }, position);
        // Added into the container by its view id, under a tag built from that id and the page
        // position.
        transaction.add(container.getId(), fragment, makeTabTag(container.getId(), position));
        // 初始换时，不可见
        fragment.setUserVisibleHint(false);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // The detach and remove are only queued here and run when finishUpdate commits.
        transaction.detach((LazyFragment) object);
        transaction.remove((LazyFragment) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // A page matches a view when that view is its fragment's root view.
        return ((LazyFragment) arg1).getView() == arg0;
    }

    private String makeTabTag(int viewId, int position) {
        // The id and position are joined with no separator: container id 100 and position 2 give
        // "android:switcher:1002".
        return "android:switcher:" + viewId + position;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        LazyFragment fragment = (LazyFragment) object;
        // Only a change of current page does anything; choosing the same page again leaves the
        // flags as they are.
        if (fragment != primaryFragment) {
            if (primaryFragment != null) {
                primaryFragment.setMenuVisibility(false);
                primaryFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            primaryFragment = fragment;
        }
    }

    public LiveFragment getPrimaryFragment() {
        return primaryFragment != null ? primaryFragment.getLiveFragment() : null;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // The queued operations run at once, and the commit is allowed even after state has
            // been saved. Clearing the field makes the next batch open a new transaction.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    public interface TitleProvider {
        String getTitle(int position);
    }
}
