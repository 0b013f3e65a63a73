/*
 * FragmentPagerAdapter for order tabs whose page count comes from the added titles. Fragments are
 * supplied by a FragmentProvider callback. instantiateItem records each fragment it returns, by
 * position, in a SparseArray that callers can read through getFragments.
 */
package melrelor.order;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalnelix.android.wdb.order.fragment.base.BaseOrderFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderPagerAdapter extends FragmentPagerAdapter {

    /**
     * Filled by instantiateItem. destroyItem does not remove entries, so a fragment stays recorded
     * after its page is destroyed.
     */
    private SparseArray<BaseOrderFragment> fragments = new SparseArray<>();
    private List<String> titles = new ArrayList<>();

    private FragmentProvider listener;

    public OrderPagerAdapter(FragmentManager fm, FragmentProvider listener) {
        super(fm);
        this.listener = listener;
    }

    /**
     * String.valueOf turns a null title into the text "null" instead of storing null.
     */
    public void addTitle(String title) {
        titles.add(String.valueOf(title));
    }


    @Override
    public Fragment getItem(int position) {
        // A provider is required whenever the pager needs a new fragment. A null listener fails
        // here with an IllegalStateException.
        if (listener == null) {
            throw new IllegalStateException("GetFragmentListener must not null");
        }

        return listener.getFragmentByPosition(position);
    }

    @Override
    public int getCount() {
        // Titles must be added before the pager reads the count, because the count is exactly the
        // number of titles.
        return titles.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment the FragmentManager already holds instead of calling
        // getItem. Either way it must be a BaseOrderFragment for this cast.
        BaseOrderFragment fragment = (BaseOrderFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public SparseArray<BaseOrderFragment> getFragments() {
        return fragments;
    }


    public interface FragmentProvider {
        BaseOrderFragment getFragmentByPosition(int position);
    }
}
