/*
 * Home tab that shows a Flutter page under the dynamic key home_tab. The launching activity's URI
 * query parameters are passed to the route as arguments. A category is added when the user group
 * selects the clothing variant. Tab refreshes go to the feeds plugin tagged home_tab. The
 * lifecycle overrides only call through to the base class.
 */
package com.jalnelix.android.wdb.flutter.business;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalnelix.android.lib.ut.IPageAlias;
import com.jalnelix.android.wdb.business.common.base.IBaseFragment;
import com.jalnelix.android.wdb.business.common.usergroup.UserGroupManager;
import com.jalnelix.flutter.buyer_base.page.WDBFlutterDelegateFragment;
import com.jalnelix.flutter.buyer_base.page.WDBBriroZoFragment;
import com.jalnelix.flutter.hybridrouter.page.FlutterRouteOptions;
import com.jalnelix.flutter.wdbbusinessplugin.plugins.WdbFollowFeedsPlugin;

import java.util.HashMap;
import java.util.Map;

public class HomeMarketFlutterFragment extends WDBFlutterDelegateFragment implements IPageAlias, IBaseFragment {

    @Override
    protected WDBBriroZoFragment createFlutterFragment(String dynamicKey) {
        // Route arguments come from the intent URI; the fragment's own Bundle is passed separately
        // as fragment arguments.
        WDBBriroZoFragment flutterFragment = (WDBBriroZoFragment) new WDBBriroZoFragment.Builder()
                .route(new FlutterRouteOptions.Builder(dynamicKey).arguments(getArgsInIntent()).build())
                .arguments(getArguments())
                .build();
        return flutterFragment;
    }

    /**
     * Without an attached activity or a data URI, the map holds only the optional category entry.
     */
    private Map<String, Object> getArgsInIntent() {
        HashMap<String, Object> map = new HashMap<>();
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
        // 服饰开关
        if ((!TextUtils.isEmpty(UserGroupManager.Manager.INSTANCE.loadGroupJumpUrl())
                && UserGroupManager.Manager.INSTANCE.loadGroupJumpUrl().contains("wdb/home"))
                || UserGroupManager.Manager.INSTANCE.loadClothesPreferHitLab()) {
            // Set when the group jump URL contains wdb/home or the clothes-prefer lab flag is on;
            // for example, a jump URL ending in wdb/home gives category "2" and replaces any
            // category query parameter.
            map.put("category", "2");
        }
        return map;
    }

    @Override
    public String spm() {
        return "home";
    }

    @Override
    public void onTabRefresh() {
        // Tags the refresh with home_tab so the plugin can tell it apart from the follow tab's
        // refresh.
        WdbFollowFeedsPlugin.onTabClicked("home_tab");
    }

    @Override
    protected String parseDynamicKey() {
        return "home_tab";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
