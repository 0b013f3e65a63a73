/*
 * Hosts a Flutter page inside a native fragment. createFlutterFragment builds the embedded Flutter
 * fragment for a route. It passes the host activity's URI query parameters as route arguments and
 * the fragment's own arguments alongside them. Each creation starts preparing the welcome video,
 * and each resume tries to show the welcome dialog after a short delay, so prepareVideoAsync is
 * always called before showDialog is first tried.
 */
package com.jalnelix.android.wdb.flutter.business;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jalnelix.android.lib.ut.IPageAlias;
import com.jalnelix.android.wdb.business.common.base.IBaseFragment;
import com.jalnelix.android.wdb.flutter.ui.HotPlayWelcomeFragment;
import com.jalnelix.flutter.buyer_base.page.WDBFlutterDelegateFragment;
import com.jalnelix.flutter.buyer_base.page.WDBBriroZoFragment;
import com.jalnelix.flutter.hybridrouter.page.FlutterRouteOptions;
import com.jalnelix.flutter.wdbbusinessplugin.plugins.WdbFollowFeedsPlugin;

import java.util.HashMap;
import java.util.Map;

public class HotPlayFlutterFragment extends WDBFlutterDelegateFragment implements IPageAlias, IBaseFragment {

    /**
     * Bound to the main looper, so the delayed dialog call posted in onResume runs on the UI
     * thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected WDBBriroZoFragment createFlutterFragment(String routeName) {
        return (WDBBriroZoFragment) new WDBBriroZoFragment.Builder()
                .route(new FlutterRouteOptions.Builder(routeName)
                        .arguments(getArgsInIntent()).build())
                .arguments(getArguments())
                .build();
    }

    /**
     * Copies each query parameter of the activity's data URI into a string map; for example
     * "?tab=1&src=push" gives {tab="1", src="push"}. For a repeated key only the first value is
     * kept, and with no activity, intent or URI the map is empty.
     */
    private Map<String, Object> getArgsInIntent() {
        Map<String, Object> map = new HashMap<>();
        if (getActivity() == null || getActivity().getIntent() == null) return map;
        Intent intent = getActivity().getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            for (String key : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(key);
                if (value != null) {
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    @Override
    public void onTabRefresh() {
        WdbFollowFeedsPlugin.onTabClicked("hotPlay");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including re-creation from saved state: the welcome video is
        // fetched while it is still to be shown.
        HotPlayWelcomeFragment.Companion.prepareVideoAsync();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume posts a new check. Within the 200 ms delay the activity may have finished or
        // been destroyed, so its state is checked again before the dialog is shown.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()
                        && !getActivity().isDestroyed()) {
                    HotPlayWelcomeFragment.Companion.showDialog(getActivity());
                }
            }
        }, 200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String parseDynamicKey() {
        return "hot_play";
    }

    @Override
    public String spm() {
        return "hotPlay";
    }
}
