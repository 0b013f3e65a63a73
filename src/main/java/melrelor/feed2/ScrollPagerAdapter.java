/*
 * Pages a list of ScrollAbleFragment with optional titles through FragmentPagerBase, which
 * supplies the transaction, manager, tag naming and primary-item state used here. A detached flag
 * per slot lets markAllDetached force fresh fragments: instantiateItem then removes the fragment
 * it finds under a slot's tag and adds getItem's fragment, and getItem clears that slot's flag.
 * setFragments must be called before paging, because it sizes the flag array and getCount reads
 * the list.
 */
package melrelor.feed2;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalnelix.android.wdb.homepage.widget.ScrollAbleFragment;

import java.util.List;

public class ScrollPagerAdapter extends FragmentPagerBase {
    private static final String TAG = "a";
    protected List<ScrollAbleFragment> fragments;
    protected List<String> titles;
    /**
     * Sized by setFragments and null until then; true means the next instantiateItem should
     * replace rather than reattach.
     */
    protected boolean[] detached;

    public ScrollPagerAdapter(FragmentManager fm) {
        super(fm);

    }

    public List<ScrollAbleFragment> getFragments() {
        return fragments;
    }

    public void setFragments(List<ScrollAbleFragment> fragments) {
        this.fragments = fragments;
        detached = new boolean[fragments.size()];
    }

    public List<String> getTitles() {
        return titles;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    //下次instantiateItem时重新创建所有fragment
    public void markAllDetached() {
        if (detached == null)
            return;
        for (int i = 0; i < detached.length; i++) {
            detached[i] = true;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are indexed by the same position as fragments, so the two lists are expected to
        // line up.
        if (titles == null)
            return "";
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions wrap around the list: with 5 fragments, position 7 returns the fragment at
        // index 2.
        Fragment fragment = fragments.get(position % fragments.size());
        Log.i(TAG, "getItem:position=" + position + ",fragment:" + fragment.getClass().getName() + ",fragment.tag=" + fragment.getTag());
        // Clearing the flag here means a slot is replaced only once per markAllDetached.
        detached[position % detached.length] = false;
        return fragments.get(position % fragments.size());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Opened lazily and shared by every instantiateItem call until the base class clears it.
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        long itemId = this.getItemId(position);
        String name = this.makeFragmentName(container.getId(), itemId);
        Fragment fragment = this.fragmentManager.findFragmentByTag(name);
        // A detached slot with a fragment still under its tag removes it rather than reattaching
        // it; the getItem result is added under the same tag. The slot is looked up modulo the
        // array length, matching getItem.
        if (fragment != null && detached != null && detached[position % detached.length]) {
            this.curTransaction.remove(fragment);
            fragment = getItem(position);
            this.curTransaction.add(container.getId(), fragment, this.makeFragmentName(container.getId(), itemId));
        } else if (fragment != null) {
            this.curTransaction.attach(fragment);
        } else {
            fragment = this.getItem(position);
            this.curTransaction.add(container.getId(), fragment, this.makeFragmentName(container.getId(), itemId));
        }

        // Every page except the current primary one starts with its menu and user-visible hint
        // off.
        if (!fragment.equals(this.currentPrimaryItem)) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }
}
