/*
 * Hosts a Flutter page inside a native fragment, building the embedded Flutter fragment from a
 * route name. Its arguments come from the host activity's URI query parameters plus the fragment's
 * own arguments. The argument map can also carry a category value derived from the user's group
 * data. The lifecycle overrides only delegate to the superclass.
 */
package com.jalnelix.android.wdb.flutter.business;

import android.content.Intent;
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

public class OpenSaleFlutterFragment extends WDBFlutterDelegateFragment implements IPageAlias, IBaseFragment {
    @Override
    protected WDBBriroZoFragment createFlutterFragment(String routeName) {
        return (WDBBriroZoFragment) new WDBBriroZoFragment.Builder()
                .route(new FlutterRouteOptions.Builder(routeName)
                        .arguments(getArgsInIntent()).build())
                .arguments(getArguments())
                .build();
    }

    /**
     * Builds the route arguments from each query parameter of the activity's data URI, keeping the
     * first value for a repeated key. With no activity or intent the empty map returns before the
     * category rule runs; with no URI, only the category rule can add an entry.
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
        // users of the home group or the clothes-preference lab get category 2
        if ((!TextUtils.isEmpty(UserGroupManager.Manager.INSTANCE.loadGroupJumpUrl()) && UserGroupManager.Manager.INSTANCE.loadGroupJumpUrl().contains("wdb/home")) || UserGroupManager.Manager.INSTANCE.loadClothesPreferHitLab()) {
            map.put("category", "2");
        }
        return map;
    }

    @Override
    public void onTabRefresh() {
        WdbFollowFeedsPlugin.onTabClicked("open_sale");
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

    @Override
    protected String parseDynamicKey() {
        return "open_sale";
    }

    @Override
    public String spm() {
        return "open_sale";
    }
}
