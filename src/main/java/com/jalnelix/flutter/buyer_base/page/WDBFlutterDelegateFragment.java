/*
 * Hosts one child fragment, either a native delegate or a Flutter page, chosen from the protocol
 * that the dynamic route fetcher returns for the dynamic key in the arguments. A protocol with a
 * flutter-path query parameter selects Flutter, and anything else selects the delegate.
 * updateChildFragment repeats that choice and swaps the child under a fixed tag; ordinary pages
 * run it in onCreate and onResume, while pager children wait until they become visible. The show
 * type is saved so that a restored child can be adopted again, and a changed activity intent
 * reaches the Flutter page through onNewIntent.
 */
package com.jalnelix.flutter.buyer_base.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvolin.lib.log.Logger;
import com.jalnelix.android.lib.vdynamic.VDynamic;
import com.jalnelix.android.lib.vdynamic.route.DynamicRouteConfig;
import com.jalnelix.android.lib.vdynamic.route.DynamicRouteManager;
import com.jalnelix.android.lib.vdynamic.route.config.FlutterRouteConfig;
import com.jalnelix.android.lib.vdynamic.route.fetcher.ProtocolFetcher;
import com.jalnelix.android.wdb.business.common.base.IPageUrlLinkListener;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.flutter.buyer_base.R;
import com.jalnelix.flutter.hybridrouter.page.FlutterRouteOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WDBFlutterDelegateFragment extends Fragment implements IPageUrlLinkListener {

    public static final String ARG_DYNAMIC_KEY = "dynamic_key";
    public static final String KEY_SHOW_TYPE = "show_type";
    public static final String TAG_ATTACH_FRAGMENE = "attached";
    private static Logger logger = Logger.getLogger("FlutterDelegate");

    private Fragment delegateFragment;
    private WDBBriroZoFragment flutterFragment;
    String flutterPath;
    /**
     * The ordinal is written to saved state; None is only the starting value before parseShowType
     * runs.
     */
    private ShowType showType = ShowType.None;

    private View contentView;

    /**
     * Activity intent seen last; checkNewIntent compares by reference, so only a different Intent
     * object counts as new.
     */
    private Intent _preIntent;
    /**
     * Child currently added under TAG_ATTACH_FRAGMENE, or null.
     */
    private Fragment attachFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        if (activity != null) {
            _preIntent = activity.getIntent();
        }
    }

    @Override
    public void onDetach() {
        _preIntent = null;
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseShowType();
        // A child under this tag may survive from an earlier instance; it is adopted only when the
        // saved type matches, and otherwise it is removed so updateChildFragment adds a fresh one.
        Fragment sub = getChildFragmentManager().findFragmentByTag(TAG_ATTACH_FRAGMENE);
        if (savedInstanceState != null) {
            attachFragment = sub;
            int type = savedInstanceState.getInt(KEY_SHOW_TYPE, -1);
            if (type == ShowType.Delegate.ordinal()) {
                delegateFragment = attachFragment;
            } else if (type == ShowType.Flutter.ordinal() && attachFragment instanceof WDBBriroZoFragment) {
                flutterFragment = (WDBBriroZoFragment) attachFragment;
            } else if (getChildFragmentManager() != null && sub != null) {
                getChildFragmentManager().beginTransaction().remove(sub).commit();
            }
        } else if (sub != null && getChildFragmentManager() != null) {
            getChildFragmentManager().beginTransaction().remove(sub).commit();
        }

        // Pager children skip this step and create their child in setUserVisibleHint instead.
        if (!isViewPagerFragment()) {
            updateChildFragment();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SHOW_TYPE, showType.ordinal());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the view inflated earlier, so a recreated view keeps the same root.
        if (contentView != null) {
            return contentView;
        }

        try {
            contentView = inflater.inflate(R.layout.brirozo_fragment_wrap, container, false);
        } catch (Resources.NotFoundException resources) {
            // 找不到资源时改用应用 Context 重新加载布局
            contentView = LayoutInflater.from(AppUtil.getAppContext()).inflate(R.layout.brirozo_fragment_wrap, container, false);
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isViewPagerFragment()) {
            updateChildFragment();
            checkNewIntent();
        } else {
            // In a pager the child is created when it becomes visible; the intent check is skipped
            // while no Flutter fragment exists to receive it.
            if (flutterFragment != null) {
                checkNewIntent();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Without an activity, the call ends after the superclass records the hint.
        if (getActivity() == null) {
            return;
        }
        if (isVisibleToUser) {
            if (isViewPagerFragment()) {
                updateChildFragment();
                checkNewIntent();
            }
            checkPageArgs();
        }
        // The hint is passed on for both true and false, so the native child tracks its own
        // visibility.
        if (showType == ShowType.Delegate && delegateFragment != null) {
            delegateFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    public Fragment getAttachFragment() {
        return attachFragment;
    }

    public ShowType getShowType() {
        return showType;
    }

    protected Fragment getOrCreateDelegateFragment() {
        if (delegateFragment == null) {
            delegateFragment = createDelegateFragment();
        }
        return delegateFragment;
    }

    protected Fragment getOrCreateFlutterFragment(String routePath) {
        if (flutterFragment == null) {
            flutterFragment = createFlutterFragment(routePath);
        }
        return flutterFragment;
    }

    /**
     * Returns no delegate by default, so in Delegate mode without one from the Builder,
     * updateChildFragment only removes the current child.
     */
    protected Fragment createDelegateFragment() {
        return null;
    }

    protected WDBBriroZoFragment createFlutterFragment(String routePath) {
        // The route arguments are the query parameters of the activity intent URI, and this
        // fragment's own arguments are passed on as well.
        WDBBriroZoFragment wrapFragment = (WDBBriroZoFragment) new WDBBriroZoFragment.Builder()
                .route(new FlutterRouteOptions.Builder(routePath).arguments(getArgsInIntent()).build())
                .arguments(getArguments())
                .build();
        return wrapFragment;
    }

    private void parseShowType() {
        // The enable flag is logged here; the show type below depends only on flutterPath.
        logger.i("Flutter enable: " + isFlutterEnable());
        flutterPath = null;
        String dynamicKey = parseDynamicKey();
        String protocol = null;
        // With no fetcher, or no protocol for the key, flutterPath stays null and the page falls
        // back to Delegate.
        ProtocolFetcher protocolFetcher = DynamicRouteManager.INSTANCE.getProtocolFetcher();
        if (null != protocolFetcher) {
            protocol = protocolFetcher.getProtocol(dynamicKey);
        }
        if (!TextUtils.isEmpty(protocol)) {
            flutterPath = parseFlutterPath(protocol);
        }
        logger.i("dynamic key: " + dynamicKey + " parsed: " + flutterPath);

        // Example: a protocol whose query holds flutter-path=home gives flutterPath home and
        // ShowType.Flutter; one without that parameter gives null and ShowType.Delegate.
        if (TextUtils.isEmpty(flutterPath)) {
            showType = ShowType.Delegate;
        } else {
            showType = ShowType.Flutter;
        }
    }

    protected void updateChildFragment() {
        logger.i("Flutter enable: " + isFlutterEnable());
        parseShowType();
        Fragment detatchFragment = null;
        if (showType == ShowType.Delegate) {
            detatchFragment = getOrCreateDelegateFragment();
            // Clearing the other reference means a later switch back creates a new fragment
            // instead of reusing the old one.
            flutterFragment = null;
            logger.i("Use native fragment: " + detatchFragment);
        } else {
            detatchFragment = getOrCreateFlutterFragment(flutterPath);
            delegateFragment = null;
            logger.i("Use flutter fragment: " + detatchFragment);
        }
        // The chosen child is already attached, so there is nothing to commit.
        if (attachFragment == detatchFragment) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (attachFragment != null && attachFragment != detatchFragment) {
            transaction.remove(attachFragment);
        }
        if (detatchFragment != null) {
            transaction.add(R.id.fra_content, detatchFragment, TAG_ATTACH_FRAGMENE);
        }
        // State loss is allowed because this runs from onResume and from visibility changes, which
        // may come after the state has been saved.
        transaction.commitAllowingStateLoss();
        // When the chosen fragment is null, this leaves no child attached.
        attachFragment = detatchFragment;
    }

    // 由子类进行实现，每次 fragment 变为可见时调用
    public void checkPageArgs() {
    }

    /**
     * Null when there are no arguments or the key was never set.
     */
    protected String parseDynamicKey() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return null;
        }
        return bundle.getString(ARG_DYNAMIC_KEY, null);
    }

    /**
     * 是否开启 flutter
     *
     * @return true: 开启 flutter，未配置时默认开启
     */
    protected boolean isFlutterEnable() {
        // Missing configuration at either level counts as enabled.
        DynamicRouteConfig dynamicRouteConfig = VDynamic.INSTANCE.getRouteConfig();
        if (dynamicRouteConfig == null) {
            return true;
        } else {
            FlutterRouteConfig flutterRouteConfig = VDynamic.INSTANCE.getRouteConfig().getFlutterRouteConfig();
            return flutterRouteConfig != null ? flutterRouteConfig.isFlutterEnable() : true;
        }
    }

    /**
     * 是否开启flutter 开屏首帧截屏
     */
    protected boolean isCreateFlutterOpenScreenshot() {
        return false;
    }

    /**
     * 是否为 ViewPager 中的 Flutter 页面
     */
    protected boolean isViewPagerFragment() {
        return false;
    }

    protected String parseFlutterPath(String protocol) {
        if (TextUtils.isEmpty(protocol)) {
            return null;
        }
        // Null when the protocol has no flutter-path parameter.
        return Uri.parse(protocol).getQueryParameter("flutter-path");
    }

    public static class Builder {
        /**
         * Builder state is copied onto the fragment only in build; fragments set through delegate
         * and flutter are used as they are by the getOrCreate methods instead of being created.
         */
        private Bundle arguments = new Bundle();
        private Fragment delegateFragment;
        private WDBBriroZoFragment flutterFragment;

        public Builder dynamicKey(String key) {
            this.arguments.putString(ARG_DYNAMIC_KEY, key);
            return this;
        }


        public Builder delegate(Fragment fragment) {
            this.delegateFragment = fragment;
            return this;
        }

        public Builder flutter(WDBBriroZoFragment fragment) {
            this.flutterFragment = fragment;
            return this;
        }

        public Builder args(Bundle bundle) {
            // putAll overwrites keys that already exist, so a later args call can replace the
            // dynamic key.
            this.arguments.putAll(bundle);
            return this;
        }

        public WDBFlutterDelegateFragment build() {
            WDBFlutterDelegateFragment createFragment = new WDBFlutterDelegateFragment();
            createFragment.delegateFragment = delegateFragment;
            createFragment.flutterFragment = flutterFragment;
            createFragment.setArguments(arguments);
            return createFragment;
        }
    }

    protected void checkNewIntent() {
        Intent currentIntent = null;
        if (getActivity() != null) {
            currentIntent = getActivity().getIntent();
        }
        // The intent is forwarded only when it differs from the one seen at attach or at the last
        // check, and only to a Flutter child.
        if (_preIntent != currentIntent && currentIntent != null && flutterFragment != null) {
            flutterFragment.onNewIntent(currentIntent);
        }
        // Updated even when nothing was forwarded, so each new intent is delivered once.
        _preIntent = currentIntent;
    }

    private Map<String, Object> getArgsInIntent() {
        Map<String, Object> args = new HashMap<>();
        if (getActivity() != null && getActivity().getIntent() != null) {
            Intent intent = getActivity().getIntent();
            Uri data = intent.getData();
            if (data != null) {
                // Every query parameter becomes a string entry; a repeated key keeps its first
                // value, because getQueryParameter returns the first.
                Set<String> keys = data.getQueryParameterNames();
                for (String key : keys) {
                    String value = data.getQueryParameter(key);
                    if (value != null) {
                        args.put(key, value);
                    }
                }
            }
        }
        return args;
    }

    /**
     * Has no effect until a Flutter child exists.
     */
    public void setUrlLink(String url){
        if (flutterFragment != null){
            flutterFragment.urlLink = url;
        }
    }

    @Override
    public String getUrlLink() {
        String url = null;
        if (flutterFragment != null){
            url = flutterFragment.urlLink;
        }
        return url;
    }

    /**
     * Stored by ordinal in saved state, so reordering these constants would change how a restored
     * type is read.
     */
    enum ShowType {
        None,
        Delegate,
        Flutter,
    }
}
