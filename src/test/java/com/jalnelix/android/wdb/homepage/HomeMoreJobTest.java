package com.jalnelix.android.wdb.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.wdb.homepage.model.CategoryViewModel;
import com.jalnelix.android.wdb.homepage.model.HomeFeedBeanVap;
import com.jalnelix.android.wdb.homepage.ui.CategoryTabFragment;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Home feed, more: pulling up at the end of the home tab asks for the next page. The stand-in's 8 goods fit the first
 * page of 10, so the next one is empty: the list keeps its cards, none repeated, and the same page is asked again later.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMoreJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    private static CategoryTabFragment homeTab(Iterable<Fragment> fragments) {
        for (Fragment f : fragments) {
            CategoryTabFragment found = f instanceof CategoryTabFragment ? (CategoryTabFragment) f
                    : homeTab(f.getChildFragmentManager().getFragments());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void pullingUpAtTheEndKeepsTheListWithoutRepeats() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainTabsActivity.TAG_FEEDS);
        assertNotNull(JobRun.waitForText(tabs, "褚橙 礼盒 10斤"));

        CategoryTabFragment home = homeTab(tabs.getSupportFragmentManager().getFragments());
        CategoryViewModel model = new ViewModelProvider(home).get(CategoryViewModel.class);
        WdRecyclerView list = home.getView().findViewById(R.id.recyclerview);
        int shown = list.getAdapter().getItemCount();
        HomeFeedBeanVap firstPage = model.getCatTabLD().getValue();
        assertEquals(8, firstPage.feedDatas.size());
        assertEquals(2, model.getPage());

        home.onPullUpToRefresh();
        for (int i = 0; i < 30 && model.getCatTabLD().getValue() == firstPage; i++) {
            JobRun.idle();
        }

        assertEquals(0, model.getCatTabLD().getValue().feedDatas.size());
        assertEquals(shown, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, model.getPage());
    }
}
