/*
 * Follow-feed tab that shows a Flutter page under the dynamic key follow_feeds and falls back to
 * the native FollowEmptyFragment when downgraded. The Flutter route receives the launching
 * activity's URI query parameters plus a purple flag taken from the user group config. A local
 * broadcast receiver for the publish-success action is registered in onCreate and removed in
 * onDestroy. Tab refreshes go to whichever side is currently attached.
 */
package com.jalnelix.android.wdb.flutter.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelix.android.lib.ut.IPageAlias;
import com.jalnelix.android.wdb.business.common.base.IBaseFragment;
import com.jalnelix.android.wdb.business.common.usergroup.UserGroupManager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.follow.frament.FollowEmptyFragment;
import com.jalnelix.flutter.buyer_base.page.WDBFlutterDelegateFragment;
import com.jalnelix.flutter.buyer_base.page.WDBBriroZoFragment;
import com.jalnelix.flutter.hybridrouter.page.FlutterRouteOptions;
import com.jalnelix.flutter.wdbbusinessplugin.plugins.WdbFollowFeedsPlugin;

import java.util.HashMap;
import java.util.Map;

public class FollowFlutterFragment extends WDBFlutterDelegateFragment implements IPageAlias, IBaseFragment {

    /**
     * Held in a field so that the instance registered in onCreate is the same one unregistered in
     * onDestroy.
     */
    final BroadcastReceiver publishBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    protected Fragment createDelegateFragment() {
        // This native fallback is the type that onTabRefresh checks for to detect the downgraded
        // state.
        return new FollowEmptyFragment();
    }

    @Override
    protected WDBBriroZoFragment createFlutterFragment(String dynamicKey) {
        // Route arguments come from the intent URI, while the fragment's own Bundle is passed on
        // separately as fragment arguments.
        WDBBriroZoFragment flutterFragment = (WDBBriroZoFragment) new WDBBriroZoFragment.Builder()
                .route(new FlutterRouteOptions.Builder(dynamicKey).arguments(getArgsInIntent()).build())
                .arguments(getArguments())
                .build();
        return flutterFragment;
    }

    /**
     * Copies every query parameter of the activity's data URI as a string, then adds purple; for
     * ?a=1&b=2 with no user config the result is {a:"1", b:"2", purple:false}.
     */
    private Map<String, Object> getArgsInIntent() {
        HashMap<String, Object> map = new HashMap<>();
        // When detached (no activity) or launched without a URI, only the purple entry is
        // produced.
        if (getActivity() != null && getActivity().getIntent() != null) {
            Uri uri = getActivity().getIntent().getData();
            if (uri != null) {
                for (String key : uri.getQueryParameterNames()) {
                    String value = uri.getQueryParameter(key);
                    if (value != null) {
                        map.put(key, value);
                    }
                }
            }
        }
        boolean purple = false;
        if (UserGroupManager.Manager.INSTANCE.getUserConfig() != null) {
            Map<String, Object> userCMap = UserGroupManager.Manager.INSTANCE.getUserConfigMap();
            // Only a Boolean value under hitPurpleVChannel counts; a missing key or any other type
            // leaves purple false.
            if (userCMap.containsKey("hitPurpleVChannel") && userCMap.get("hitPurpleVChannel") instanceof Boolean) {
                purple = (boolean) userCMap.get("hitPurpleVChannel");
            }
        }
        // Put last, so a purple query parameter is replaced by this Boolean.
        map.put("purple", purple);
        return map;
    }


    @Override
    public String spm() {
        return "follow";
    }

    @Override
    public void onTabRefresh() {
        Fragment fragment = getAttachFragment();
        if (fragment instanceof FollowEmptyFragment) {
            //已降级到原生页面，将onTabRefresh传递给EmptyFragment
            ((FollowEmptyFragment) fragment).onTabRefresh();
        } else {
            // Flutter side: the tap goes to the feeds plugin with no tab key, unlike the home tab,
            // which passes home_tab.
            WdbFollowFeedsPlugin.onTabClicked();
        }
    }

    @Override
    protected String parseDynamicKey() {
        return "follow_feeds";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and paired with the removal in onDestroy, so the
        // receiver lives as long as the fragment.
        registerAddFeedReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterAddFeedReceiver();
    }

    private void registerAddFeedReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.action.publish.success");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the application context's LocalBroadcastManager, so only in-process broadcasts with
        // this action and the DEFAULT category reach the receiver.
        LocalBroadcastManager.getInstance(AppUtil.getAppContext()).registerReceiver(publishBroadcastReceiver, intentFilter);
    }

    private void unregisterAddFeedReceiver() {
        // Errors from unregistering are printed, not thrown, so onDestroy always completes.
        try {
            LocalBroadcastManager.getInstance(AppUtil.getAppContext()).unregisterReceiver(publishBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
