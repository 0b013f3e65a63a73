/*
 * Feeds a view pager with fragments and a sliding tab strip with tab data. Fragments come from an
 * external FragmentProvider, which must be set before the pager asks for its first page. Tab
 * count, content, type and red-dot flag are all read from the same tabs list, so pages and tabs
 * stay in step. Fragments the pager instantiates are cached by position until destroyItem drops
 * them, so callers can reach live pages through getCachedFragment.
 */
package melrelor.shop2;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalnelix.android.wdb.shop.widget.ShopPagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class ShopPagerAdapter extends TabPagerAdapterBase implements ShopPagerSlidingTabStrip.TabContentProvider {

    private FragmentProvider fragmentProvider;
    /**
     * Holds only the fragments the pager currently has instantiated; an entry is removed when its
     * page is destroyed.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    private List<ShopPagerSlidingTabStrip.TabContent> tabs = new ArrayList<>();

    /**
     * The initializer value of tabs is overwritten here, so a null list passed in makes getCount
     * throw.
     */
    public ShopPagerAdapter(FragmentManager fm, List<ShopPagerSlidingTabStrip.TabContent> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    /**
     * Only swaps the list; nothing here notifies the pager, so the new count is seen the next time
     * getCount is called.
     */
    public void setTabs(List<ShopPagerSlidingTabStrip.TabContent> tabs) {
        this.tabs = tabs;
    }

    public void setFragmentProvider(FragmentProvider fragmentProvider) {
        this.fragmentProvider = fragmentProvider;
    }

    @Override
    public Fragment getItem(int position) {
        // Throws instead of returning null when no provider was set.
        if (fragmentProvider == null) {
            throw new IllegalStateException("GetFragmentListener must not null");
        }
        return fragmentProvider.getFragmentByPosition(position);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        // Recorded so getCachedFragment can return the live page for this position.
        fragments.put(position, f);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }


    @Override
    public Object getTabContent(int position) {
        return tabs.get(position).content;
    }

    @Override
    public int getTabType(int position) {
        return tabs.get(position).type;
    }

    @Override
    public boolean isShowRedIcon(int position) {
        return tabs.get(position).showRedIcon;
    }

    public interface FragmentProvider {
        Fragment getFragmentByPosition(int position);
    }

    /**
     * Returns null for any position the pager has not instantiated or has already destroyed.
     */
    public Fragment getCachedFragment(int position) {
        return fragments.get(position);
    }

    // No adapter state is saved
    @Override
    public Parcelable saveState() {
        return null;
    }
}
