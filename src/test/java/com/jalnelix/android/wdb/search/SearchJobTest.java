package com.jalnelix.android.wdb.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.fenvolin.qualator.buyer.activity.WDInitActivity;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Search from the main tabs: a keyword typed on the search page leads to the goods the gateway finds for it. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void keywordShowsTheGoodsFound() throws Exception {
        Activity search = JobRun.open(JobRun.tabs(), "search_new");
        ((EditText) search.findViewById(R.id.search_keyword)).setText("茶");
        search.findViewById(R.id.search).performClick();

        Activity results = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(JobRun.waitForText(results, "普洱熟茶"));
        RecyclerView list = find(results.getWindow().getDecorView(), RecyclerView.class);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertNotNull(JobRun.waitForText(results, "玫瑰花茶"));
    }

    @Test
    public void searchWithoutAKeywordAsksForOne() throws Exception {
        Activity search = JobRun.open(JobRun.tabs(), "search_new");
        search.findViewById(R.id.search).performClick();
        JobRun.idle();

        assertEquals(search.getString(R.string.wdb_search_input_keyword), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The first shown view of the type under the given one, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
