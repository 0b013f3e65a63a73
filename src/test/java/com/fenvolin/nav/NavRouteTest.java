package com.fenvolin.nav;

import com.fenvolin.qualator.buyer.LaunchHookReset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolin.qualator.buyer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opening a page from an app link: Nav resolves "<scheme>://wdb/<page>" through the manifest's route table and
 * starts that page with the link and the extras; preprocessors and hookers may stop or take over the navigation.
 */
@RunWith(RobolectricTestRunner.class)
public class NavRouteTest {

    private Application app;
    private Activity from;
    private final Nav.NavPreprocessor refuseOrders = intent -> !intent.getData().getPath().startsWith("/order_");
    private final Nav.NavHooker takeCart = (context, intent) -> !"/cart".equals(intent.getData().getPath());

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        LaunchHookReset.restore();
        Nav.unregisterPreprocessor(refuseOrders);
    }

    private String link(String page) {
        return app.getString(R.string.route_scheme) + "://wdb/" + page;
    }

    @Test
    public void appLinkOpensThePageOfTheRouteTable() {
        Bundle extras = new Bundle();
        extras.putString("source", "test");
        assertTrue(Nav.from(from).withExtras(extras).toUri(link("goods_detail") + "?itemId=42"));

        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals("com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity", started.getComponent().getClassName());
        assertEquals("42", started.getData().getQueryParameter("itemId"));
        assertEquals("test", started.getStringExtra("source"));
    }

    @Test
    public void pagesOfOneActivityShareIt() {
        assertTrue(Nav.from(from).toUri(link("wdb_foot_print")));
        assertTrue(Nav.from(from).toUri(link("wdb_footprint")));
        String first = shadowOf(from).getNextStartedActivity().getComponent().getClassName();
        assertEquals(first, shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownPageOpensNothing() {
        assertFalse(Nav.from(from).toUri(link("no_such_page")));
        assertFalse(Nav.from(from).toUri(""));
        assertNull(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void preprocessorStopsANavigation() {
        Nav.registerPreprocessor(refuseOrders);
        assertFalse(Nav.from(from).toUri(link("order_list")));
        assertNull(shadowOf(from).getNextStartedActivity());
        assertTrue(Nav.from(from).toUri(link("settings")));
    }

    @Test
    public void hookerTakesOverANavigation() {
        Nav.registerHooker(takeCart);
        assertTrue(Nav.from(from).toUri(link("cart")));
        assertNull(shadowOf(from).getNextStartedActivity());
    }
}
