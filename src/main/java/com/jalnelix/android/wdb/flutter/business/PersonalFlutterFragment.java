/*
 * Seller profile page shown as a Flutter route under the dynamic key user_profile inside a view
 * pager. The host supplies the user id and a callback at construction; the callback provides the
 * native downgrade fragment and handles back clicks. updateUserId pushes a changed id to the
 * running Flutter page, and the initial id goes into the route arguments along with the URI query
 * parameters.
 */
package com.jalnelix.android.wdb.flutter.business;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.ut.IPageAlias;
import com.jalnelix.flutter.buyer_base.page.WDBBriroZoFragment;
import com.jalnelix.flutter.buyer_base.page.WDBViewPagerFlutterDelegateFragment;
import com.jalnelix.flutter.hybridrouter.page.FlutterRouteOptions;

import java.util.HashMap;
import java.util.Map;

public class PersonalFlutterFragment extends WDBViewPagerFlutterDelegateFragment implements IPageAlias {

    String userId;
    OnPersonalFlutterCallBack onPersonalFlutterCallBack;
    /**
     * Only read by isViewPagerFragment; while true, view-pager handling follows the base class,
     * and false switches it off.
     */
    boolean lazyLoad = true;

    /**
     * No-argument form leaves userId and the callback null, so no fallback fragment is created and
     * back clicks do nothing.
     */
    public PersonalFlutterFragment() {

    }

    public PersonalFlutterFragment(String userId, OnPersonalFlutterCallBack onPersonalFlutterCallBack) {
        this.userId = userId;
        this.onPersonalFlutterCallBack = onPersonalFlutterCallBack;
    }

    /**
     * Ignores null, empty or unchanged ids: with the current id "42", updating to "42" does
     * nothing, while "77" stores it and sends {userId:"77"} through updateFlutterArgs.
     */
    public void updateUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (userId.equals(this.userId)) {
            return;
        }
        this.userId = userId;
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        updateFlutterArgs(map);
    }

    @Override
    protected Fragment createDelegateFragment() {
        // Without a callback the result is null, so no native fallback exists.
        if (onPersonalFlutterCallBack != null) {
            return onPersonalFlutterCallBack.createDownGradeFragment();
        }
        return null;
    }

    @Override
    protected boolean isViewPagerFragment() {
        // True only when the base class treats this as a pager fragment and lazyLoad is still set.
        return super.isViewPagerFragment() && lazyLoad;
    }

    @Override
    protected WDBBriroZoFragment createFlutterFragment(String dynamicKey) {
        WDBBriroZoFragment flutterFragment = (WDBBriroZoFragment) new WDBBriroZoFragment.Builder()
                .route(new FlutterRouteOptions.Builder(dynamicKey).arguments(getArgsInIntent()).build())
                .arguments(getArguments())
                .build();
        return flutterFragment;
    }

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
        // Fixed entries are written after the query parameters, so ?userId=5&from=x with a stored
        // id "42" gives userId "42", from "x", sourceType "2" and isAndroidFragment true.
        map.put("userId", userId);
        map.put("sourceType", "2");
        map.put("isAndroidFragment", true);
        return map;
    }

    @Override
    public String spm() {
        return "seller_profile_page";
    }

    @Override
    protected String parseDynamicKey() {
        return "user_profile";
    }

    /**
     * Back is handled by the host callback; with none set, the click is dropped.
     */
    @Override
    protected void onBackClick() {
        if (onPersonalFlutterCallBack != null) {
            onPersonalFlutterCallBack.onClickBack();
        }
    }

    public interface OnPersonalFlutterCallBack {

        void onClickBack();

        Fragment createDownGradeFragment();

    }

}
