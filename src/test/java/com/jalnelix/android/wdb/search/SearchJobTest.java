package com.jalnelix.android.wdb.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.fenvolin.qualator.buyer.activity.WDInitActivity;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.business.tool.ClickUtils;
import com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;
import com.jalnelix.android.wdb.search.view.RecUserView;
import com.jalnelix.android.wdb.search.view.SearchTabView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Search from the main tabs: a keyword typed on the search page leads to the goods the gateway finds for it. Native
 * graphics measure the texts as shown, so a touch lands where a view shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    /** The double-tap guard keeps the last tap's time; Robolectric's clock starts again with each test. */
    @Before
    public void forgetTheLastTap() throws ReflectiveOperationException {
        Field last = ClickUtils.class.getDeclaredField("sLastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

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

    /** A finger on a result's name, where the laid-out list shows it, opens that good's page. */
    @Test
    public void aTouchOnAResultsNameOpensTheGood() throws Exception {
        Activity search = JobRun.open(JobRun.tabs(), "search_new");
        ((EditText) search.findViewById(R.id.search_keyword)).setText("玫瑰");
        search.findViewById(R.id.search).performClick();
        Activity results = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        TextView name = JobRun.waitForText(results, "玫瑰花茶 罐装");
        assertNotNull(name);

        int[] at = new int[2];
        name.getLocationInWindow(at);
        float x = at[0] + name.getWidth() / 2f;
        float y = at[1] + name.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        results.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        results.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        JobRun.idle();
        Intent goods = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertNotNull("the touch at " + x + "," + y + " on a " + name.getWidth() + "x" + name.getHeight()
                + " name opened nothing", goods);
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("2006", goods.getData().getQueryParameter("product_id"));
    }

    /** Mine's search offers the best seller's category: the search page it opens hints it. */
    @Test
    public void theSearchBoxHintsTheBestSellersCategory() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800007777");
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainTabsActivity.TAG_MYWDBUYER);
        assertNotNull(JobRun.waitForText(tabs, "138****7777"));
        JobRun.idle();
        StartTest.waitForView(tabs, "seach_view").performClick();
        Activity search = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertEquals("护手", ((EditText) search.findViewById(R.id.search_keyword)).getHint().toString());
    }

    @Test
    public void searchWithoutAKeywordAsksForOne() throws Exception {
        Activity search = JobRun.open(JobRun.tabs(), "search_new");
        search.findViewById(R.id.search).performClick();
        JobRun.idle();

        assertEquals(search.getString(R.string.wdb_search_input_keyword), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A topic section sent without its topics still leaves the search page showing what there is to discover. */
    @Test
    public void aTopicSectionWithoutTopicsStillShowsTheDiscoveries() throws Exception {
        JobRun.gateway().register("faith", "search.getProcessTopics", "1.0", call -> {
            JSONObject word = new JSONObject();
            word.put("title", "紫砂茶具");
            JSONArray words = new JSONArray();
            words.add(word);
            JSONObject found = new JSONObject();
            found.put("recommendTitle", "搜索发现");
            found.put("searchDiscover", words);
            JSONObject shops = new JSONObject();
            shops.put("shopList", new JSONArray());
            JSONObject topics = new JSONObject();
            topics.put("recommendTitle", "热门话题");
            JSONObject result = new JSONObject();
            result.put("searchFound", found);
            result.put("shopRecommend", shops);
            result.put("topicRecommend", topics);
            return result;
        });
        Activity search = JobRun.open(JobRun.tabs(), "search_new");
        assertNotNull(JobRun.waitForText(search, "紫砂茶具"));
    }

    @Test
    public void searchedKeywordsStayInTheHistoryTillCleared() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        Activity search = JobRun.open(tabs, "search_new");
        ((EditText) search.findViewById(R.id.search_keyword)).setText("红茶");
        search.findViewById(R.id.search).performClick();
        JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));

        Activity again = JobRun.open(tabs, "search_new");
        ViewGroup history = again.findViewById(R.id.history_flow);
        assertEquals("红茶", ((TextView) history.getChildAt(0)).getText().toString());
        history.getChildAt(0).performClick();
        Intent research = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals("红茶", research.getData().getQueryParameter("keyword"));

        again.findViewById(R.id.history_clear).performClick();
        assertEquals(0, history.getChildCount());
        assertEquals(View.GONE, again.findViewById(R.id.history_layout).getVisibility());
    }

    @Test
    public void sortBySalesPutsTheBestSellerFirst() throws Exception {
        Activity search = JobRun.open(JobRun.tabs(), "search_new");
        ((EditText) search.findViewById(R.id.search_keyword)).setText("茶");
        search.findViewById(R.id.search).performClick();
        Activity results = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        RecyclerView list = find(results.getWindow().getDecorView(), RecyclerView.class);
        assertNotNull(JobRun.waitForText(results, "普洱熟茶"));
        assertTrue(text(list.getChildAt(0)).contains("普洱熟茶"));

        results.findViewById(R.id.filter_soldcount_view).performClick();
        JobRun.idle();
        assertTrue(text(list), text(list.getChildAt(0)).contains("玫瑰花茶"));
        assertTrue(text(list.getChildAt(1)).contains("滇红"));
    }

    @Test
    public void aPriceRangeNarrowsTheGoods() throws Exception {
        Activity search = JobRun.open(JobRun.tabs(), "search_new");
        ((EditText) search.findViewById(R.id.search_keyword)).setText("茶");
        search.findViewById(R.id.search).performClick();
        Activity results = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(JobRun.waitForText(results, "普洱熟茶"));

        results.findViewById(R.id.filter_category_view).performClick();
        JobRun.idle();
        // Bounds typed the wrong way round are put in order: 50 to 100 yuan.
        ((EditText) results.findViewById(R.id.edit_low_price)).setText("100");
        ((EditText) results.findViewById(R.id.edit_high_price)).setText("50");
        results.findViewById(R.id.surebutton).performClick();
        JobRun.idle();
        RecyclerView list = find(results.getWindow().getDecorView(), RecyclerView.class);
        String shown = text(list);
        assertTrue(shown, shown.contains("滇红") && !shown.contains("普洱熟茶") && !shown.contains("玫瑰花茶"));
    }

    @Test
    public void theShopTabFindsTheShopsForTheKeyword() throws Exception {
        Activity search = JobRun.open(JobRun.tabs(), "search_new");
        ((EditText) search.findViewById(R.id.search_keyword)).setText("茶");
        search.findViewById(R.id.search).performClick();
        Activity results = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(JobRun.waitForText(results, "普洱熟茶"));

        // The tab row's own "店铺": the shop tab searches the shops for the keyword.
        JobRun.waitForText(results, "店铺").performClick();
        JobRun.idle();
        assertNotNull(JobRun.waitForText(results, "云上茶铺"));
        assertFalse(text(results.getWindow().getDecorView()).contains("花间美妆"));
    }

    @Test
    public void theUserTabListsTheUserNamed() throws Exception {
        Activity search = JobRun.open(AccountJobTest.signIn("13800007676"), "search_new");
        ((EditText) search.findViewById(R.id.search_keyword)).setText("用户7676");
        search.findViewById(R.id.search).performClick();
        Activity results = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        JobRun.idle();

        // The tab row's own "用户" (the search box holds the name too): the user tab finds the users by name.
        JobRun.findText(find(results.getWindow().getDecorView(), SearchTabView.class), "用户").performClick();
        assertNotNull(JobRun.waitForText(results, "粉丝"));
        assertNotNull(JobRun.findText(find(results.getWindow().getDecorView(), RecUserView.class), "用户7676"));
    }

    @Test
    public void theTopicLinkFindsTheTopicsForTheKeyword() throws Exception {
        Activity topics = JobRun.open(JobRun.tabs(), "search_tag?keyword=茶");
        assertNotNull(JobRun.waitForText(topics, "普洱茶入门"));
        assertNotNull(JobRun.waitForText(topics, "玫瑰花茶的泡法"));
        assertFalse(text(topics.getWindow().getDecorView()).contains("蓝莓怎么挑"));
    }

    /** The texts shown under the view. */
    public static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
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

    /** A search the gateway answers with nothing leaves the results page saying that no goods were found. */
    @Test
    public void aSearchAnsweredWithNothingShowsNoGoodsFound() throws Exception {
        JobRun.gateway().register("faith", "search.item", "2.6", call -> null);
        Activity search = JobRun.open(JobRun.tabs(), "search_new");
        ((EditText) search.findViewById(R.id.search_keyword)).setText("茶");
        search.findViewById(R.id.search).performClick();

        Activity results = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(JobRun.waitForText(results, "没有找到合适的商品"));
    }

    /** A header sent with an empty banner list still leaves the goods found on the results page. */
    @Test
    public void aHeaderWithAnEmptyBannerListStillShowsTheGoods() throws Exception {
        standin.gateway.GatewayServer gateway = JobRun.gateway();
        JSONObject found = (JSONObject) gateway.call(null, "faith", "search.item", "2.6",
                new JSONObject().fluentPut("keyword", "茶"));
        found.put("waWordAreaView", new JSONObject().fluentPut("topBannerView",
                new JSONObject().fluentPut("bannerList", new JSONArray())));
        gateway.register("faith", "search.item", "2.6", call -> found);
        Activity search = JobRun.open(JobRun.tabs(), "search_new");
        ((EditText) search.findViewById(R.id.search_keyword)).setText("茶");
        search.findViewById(R.id.search).performClick();

        Activity results = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(JobRun.waitForText(results, "普洱熟茶"));
    }
}
