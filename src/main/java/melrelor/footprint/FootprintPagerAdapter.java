package melrelor.footprint;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalnelix.android.wdb.footprint.fragment.BaseFootprintFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @Description: 足迹viewpager适配
 */
public class FootprintPagerAdapter extends FragmentPagerAdapter {
    /**
     * fragments and titles are index-aligned; addFragment changes both together.
     */
    private List<BaseFootprintFragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public FootprintPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    /**
     * 添加fragment
     *
     * @param fragment fragment
     * @param title    标题
     */
    public void addFragment(BaseFootprintFragment fragment, String title) {
        fragments.add(fragment);
        // String.valueOf turns a null title into "null".
        titles.add(String.valueOf(title));
    }

    public BaseFootprintFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter builds fragment tags from this id, so a changing id stops an
        // existing fragment from being found by tag, and getItem is called again.
        return position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages stay in the lists here, so getCount and later indices do not change.
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public List<Fragment> getFragments() {
        // A read-only view of the live list, not a copy.
        return Collections.<Fragment>unmodifiableList(fragments);
    }
}
