package com.jalnelix.android.wdb.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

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
import com.jalnelix.lib.pulltorefresh.base.WdViewContainer;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Home feed, refresh and more. Pulling down reloads the feed and builds the home tab anew from the first page. Pulling
 * up at the end asks for the next page; the stand-in's 8 goods fit the first page of 10, so the next one is empty: the
 * list keeps its cards, none repeated, and the same page is asked again later.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRefreshMoreJobTest {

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

    private static MainTabsActivity home() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainTabsActivity.TAG_FEEDS);
        assertNotNull(JobRun.waitForText(tabs, "褚橙 礼盒 10斤"));
        return tabs;
    }

    private static int cards(CategoryTabFragment tab) {
        return ((WdRecyclerView) tab.getView().findViewById(R.id.recyclerview)).getAdapter().getItemCount();
    }

    @Test
    public void pullingDownBuildsTheHomeTabAnew() throws Exception {
        MainTabsActivity tabs = home();
        CategoryTabFragment before = homeTab(tabs.getSupportFragmentManager().getFragments());

        ((WdViewContainer) tabs.findViewById(R.id.view_container)).refresh();
        CategoryTabFragment after = before;
        for (int i = 0; i < 30 && (after == before || after.getView() == null || cards(after) == 0); i++) {
            JobRun.idle();
            after = homeTab(tabs.getSupportFragmentManager().getFragments());
        }

        assertNotSame(before, after);
        assertEquals(8, cards(after));
        assertEquals(2, new ViewModelProvider(after).get(CategoryViewModel.class).getPage());
    }

    @Test
    public void pullingUpAtTheEndKeepsTheListWithoutRepeats() throws Exception {
        MainTabsActivity tabs = home();

        CategoryTabFragment home = homeTab(tabs.getSupportFragmentManager().getFragments());
        CategoryViewModel model = new ViewModelProvider(home).get(CategoryViewModel.class);
        WdRecyclerView list = home.getView().findViewById(R.id.recyclerview);
        int shown = list.getAdapter().getItemCount();
        HomeFeedBeanVap firstPage = model.getCatTabLD().getValue();
        assertEquals(8, firstPage.feedDatas.size());
        assertEquals(2, model.getPage());

        // The list's own load-more, as its scroll past the end starts it.
        list.requestAutoPullUp();
        for (int i = 0; i < 30 && model.getCatTabLD().getValue() == firstPage; i++) {
            JobRun.idle();
        }

        assertEquals(0, model.getCatTabLD().getValue().feedDatas.size());
        assertEquals(shown, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, model.getPage());
    }
}
