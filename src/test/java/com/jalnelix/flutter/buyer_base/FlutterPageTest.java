package com.jalnelix.flutter.buyer_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;
import com.jalnelix.flutter.buyer_base.page.WDBBriroZoActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;

/**
 * A Flutter page opened by a link that names it: the engine is a stand-in, so the test speaks for the page's Dart code, and the
 * app's own plugins answer it on their channels (here the gateway call of the Thor plugin).
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterPageTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** What the page's Dart code hears back from a native channel (a FlutterException for an error answer). */
    private static Object call(WDBBriroZoActivity page, String channel, String method, Object args) {
        Object[] answer = new Object[1];
        page.getFlutterEngine().getDartExecutor().handlePlatformMessage(channel,
                JSONMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, args)),
                reply -> {
                    try {
                        answer[0] = reply == null ? "no handler" : JSONMethodCodec.INSTANCE.decodeEnvelope(reply);
                    } catch (FlutterException e) {
                        answer[0] = e;
                    }
                });
        for (int i = 0; i < 20 && answer[0] == null; i++) {
            JobRun.idle();
        }
        return answer[0];
    }

    private static JSONObject api(String scope, String name, String version, JSONObject request) throws Exception {
        return new JSONObject().put("scope", scope).put("name", name).put("version", version).put("request", request);
    }

    @Test
    public void flutterPageCallsTheGatewayThroughTheThorPlugin() throws Exception {
        JobRun.gateway();
        MainTabsActivity tabs = JobRun.tabs();
        // A link that names a Flutter page (flutter-path) opens the Flutter container with that page.
        assertTrue(Nav.from(tabs).toUri("https://h5.shop.example/search?flutter-path=search_result&keyword=blue"));
        WDBBriroZoActivity page = (WDBBriroZoActivity) JobRun.build(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("search_result", page.getIntent().getStringExtra("extra_flutter_PAGE"));

        JSONObject found = (JSONObject) call(page, "wdb_native_thor_channel", "Thor.api",
                api("faith", "search.item", "2.6", new JSONObject().put("keyword", "蓝莓")));
        assertTrue(found.toString(), found.getBoolean("isSuccess"));
        assertTrue(found.getString("data").contains("云南蓝莓"));

        JSONObject missing = (JSONObject) call(page, "wdb_native_thor_channel", "Thor.api",
                api("faith", "no.such.api", "1.0", new JSONObject()));
        assertEquals(false, missing.getBoolean("isSuccess"));
        assertEquals(1404, missing.getInt("code"));

        Object refused = call(page, "wdb_native_thor_channel", "Thor.api", new JSONObject().put("scope", "faith"));
        assertEquals("-1", ((FlutterException) refused).code);
    }
}
