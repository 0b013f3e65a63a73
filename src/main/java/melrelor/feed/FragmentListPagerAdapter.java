package melrelor.feed;

import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Implementation of {@link PagerAdapter} that
 * represents each page as a {@link Fragment}
 * that is persistently<br>
 * kept in the<br>
 * fragment manager as long as the user can<br>
 * return to the page.<br>
 * <br>
 * This version of the pager is best for use when there are a handful of<br>
 * typically more static fragments to be paged through, such as a set of tabs.<br>
 * The fragment of each page the user visits will be kept in memory, though its<br>
 * view hierarchy <br>
 * may be destroyed when not visible. This can result in using a lot <br>
 * of memory since fragment instances can hold on to an arbitrary amount<br>
 * of state.<br>
 * 需要外部维护fragment list,否则getItem()会被回调<br>
 *
 *
 */
public class FragmentListPagerAdapter<F extends Fragment> extends PagerAdapter {

    protected static final String TAG = "FragmentPagerAdapter";
    protected static final boolean USE_RESTORE = false;
    protected final FragmentManager fragmentManager;
    protected FragmentTransaction transaction = null;
    protected Fragment currentFragment = null;
    protected boolean[] itemReused;

    protected List<F> fragments;
    protected List<String> titles;

    /**
     * getCount, getItem and instantiateItem need setFragments to have been called first.
     */
    public FragmentListPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public Fragment getItem(int position) {
        // Positions wrap by list size; for example, position 5 with 3 fragments gives index 2.
        // Clearing the reuse flag lets the next instantiateItem for this slot attach the fragment
        // found by tag.
        Fragment fragment = fragments.get(position % fragments.size());
        Log.i(TAG, "getItem:position="+position+",fragment:"+fragment.getClass().getName()+",fragment.tag="+fragment.getTag());
        itemReused[position%itemReused.length] = false;
        return fragments.get(position % fragments.size());
    }

    /**
     * Uses the same tag format as the framework's FragmentPagerAdapter, keyed by container id and
     * item id.
     */
    public static String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    public Fragment findFragment(ViewGroup container, int position) {
        long id = getItemId(position);
        String tag = makeFragmentTag(container.getId(), id);
        return fragmentManager.findFragmentByTag(tag);
    }

    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }

        final long itemId = getItemId(position);

        // Do we already have this fragment?
        String tag = makeFragmentTag(container.getId(), itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // An existing fragment is re-attached unless its slot is marked reusable. In that case the
        // fragment from the list is added under the same tag instead.
        if (fragment != null && (itemReused==null || !itemReused[position%itemReused.length])) {
            transaction.attach(fragment);
        } else {
            Fragment existing = fragment;
            fragment = getItem(position);
            if (existing == fragment) {
                transaction.attach(fragment);
            } else {
                if (existing != null) {
                    transaction.remove(existing);
                }
                transaction.add(container.getId(), fragment,
                        makeFragmentTag(container.getId(), itemId));
            }
        }
        // Every page except the current one starts with its menu and user-visible hint turned off.
        if (!fragment.equals(currentFragment)) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    /**
     * Detaching keeps the fragment in the manager; only its view may be destroyed.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }

            currentFragment = fragment;
        }
    }

    /**
     * Commits every queued add, attach and detach as one transaction. Allowing state loss avoids a
     * throw after state is saved, and executing at once makes the fragment views exist before the
     * pager looks for them.
     */
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * No pager state is saved or restored.
     */
    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * The item id is the position, so fragment tags depend only on position.
     */
    public long getItemId(int position) {
        return position;
    }

    public List<F> getFragments() {
        return fragments;
    }

    /**
     * Resets all reuse flags to false, sized to match the new list.
     */
    public void setFragments(List<F> fragments) {
        this.fragments = fragments;
        itemReused = new boolean[fragments.size()];
    }

    public List<String> getTitles() {
        return titles;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    /**
     * Marks every slot so the next instantiateItem for each one adds the list's fragment instead
     * of re-attaching the one found by tag.
     */
    public void markAllReusable(){
        if (itemReused == null){
            return;
        }

        for(int i=0;i<itemReused.length;i++){
            itemReused[i] = true;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles==null?"":titles.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
