package melrelor.shop2;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalnelix.android.wdb.shop.widget.ShopPagerSlidingTabStrip;

/**
 * Fragment pager adapter whose page titles come from its tab contents.
 */
public abstract class TabPagerAdapterBase extends FragmentPagerAdapter implements ShopPagerSlidingTabStrip.TabContentProvider {

    public TabPagerAdapterBase(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Object content = getTabContent(position);
        return content instanceof CharSequence ? (CharSequence) content : null;
    }
}
