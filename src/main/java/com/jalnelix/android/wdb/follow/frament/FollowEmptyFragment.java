/*
 * Fragment that follows the user's login state and keeps a page state that decides which proxy
 * fragment to hold and how to theme the status bar. It registers a login flag with
 * LoginStatusNotificationCenter in onCreate and removes it in onDestroy. It also registers as an
 * observer in onStart and unregisters in onStop, pulling the current status on each start. The
 * page-state LiveData is observed for each view's lifetime, and LOGIN_B or UN_LOGIN states create
 * a new proxy fragment. Tab refreshes are forwarded to that proxy.
 */
package com.jalnelix.android.wdb.follow.frament;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.android.lib.lifecycle.app.AppLifecycleFragment;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.wdb.business.common.base.IBaseFragment;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.login.WdLogin;

/**
 * 跟购 Fragment
 */
public class FollowEmptyFragment extends AppLifecycleFragment implements LoginStatusNotificationCenter.LoginStatusObserver, IForbidPage, IBaseFragment {
    private final String TAG_COLD_START = "tag_cold_start_fragment";
    View rootView;
    WDLoadingLayout wdLoadingLayout;
    /**
     * Created in onCreate. It is observed through initObserverData and read by isFullScreen.
     */
    private MutableLiveData<FollowPageState> pageStateLiveData;
    /**
     * Stays null until a LOGIN_B or UN_LOGIN state is handled. It is the target that onTabRefresh
     * forwards to.
     */
    Fragment proxyFragment;

    public FollowEmptyFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageStateLiveData = new MutableLiveData<>();
        LoginStatusNotificationCenter.getInstance().registerLoginStatusFlag(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        if (rootView == null) {
            view = inflater.inflate(R.layout.wdb_follow_main_layout, null);
        } else {
            // When the view is recreated, the cached root is returned instead of inflating a new
            // one.
            view = rootView;
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Only on the first view creation does this store the root and show loading. The page
        // state is observed on every view creation, bound to the current view's lifecycle.
        if (rootView == null) {
            rootView = view;
            wdLoadingLayout = rootView.findViewById(R.id.loading_layout);
            showLoading();
        } else {
            FollowCommonUtil.isCollectionEmpty(getChildFragmentManager().getFragments());
        }
        initObserverData();
    }

    private void initObserverData() {
        // Because the observer is tied to the view lifecycle owner, it is removed when that view
        // is destroyed. Re-adding it on each onViewCreated therefore leaves only one active
        // observer.
        pageStateLiveData.observe(getViewLifecycleOwner(), new Observer<FollowPageState>() {
            @Override
            public void onChanged(FollowPageState pageState) {
                handlePageState(pageState);
            }

            private void handlePageState(FollowPageState pageState) {
                // COLD_START and a null value leave the proxy untouched. Each LOGIN_B or UN_LOGIN
                // change replaces the proxy with a new instance.
                if (pageState == FollowPageState.COLD_START) {

                } else if (pageState == FollowPageState.LOGIN_B) {
                    toPlanBLogin();
                } else if (pageState == FollowPageState.UN_LOGIN) {
                    toPlanBUnLogin();
                }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        LoginStatusNotificationCenter.getInstance().registerObserver(this);
        // The current status is pulled immediately, so each start sees the present login state and
        // not only later notifications.
        observe(LoginStatusNotificationCenter.getInstance().pullLoginStatus(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        LoginStatusNotificationCenter.getInstance().unRegisterObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginStatusNotificationCenter.getInstance().unRegisterLoginStatusFlag(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // COLD_START and UN_LOGIN get a transparent status bar. Any other state, including no
        // value yet, gets a white one.
        if (isFullScreen()) {
            WDBStatusBarUtils.setLightThemeTranslucent(getActivity(), Color.TRANSPARENT, 0xff000000);
        } else {
            WDBStatusBarUtils.setLightThemeTranslucent(getActivity(), Color.WHITE, 0xff000000);
        }
    }

    enum FollowPageState {
        LOGIN_B,
        UN_LOGIN,
        COLD_START;

        /**
         * 根据当前登录状态得到页面状态
         */
        public static FollowPageState valueOf() {
            if (WdLogin.getInstance().isLogin()) {
                return LOGIN_B;
            }
            return UN_LOGIN;
        }
    }

    private boolean isFullScreen() {
        return pageStateLiveData.getValue() == FollowPageState.COLD_START ||
                pageStateLiveData.getValue() == FollowPageState.UN_LOGIN;
    }

    private void toPlanBLogin() {
        proxyFragment = new AppLifecycleFragment();
    }

    private void toPlanBUnLogin() {
        proxyFragment = new AppLifecycleFragment();
    }

    /**
     * 登录登出
     *
     * @param status
     */
    @Override
    public void observe(LoginStatusNotificationCenter.STATUS status) {
        // A null or NONE status is ignored.
        if (status == null || status == LoginStatusNotificationCenter.STATUS.NONE) {
            return;
        }
        changeLoginStatusNotify(status);
    }

    private void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {

        } else

        if (status == LoginStatusNotificationCenter.STATUS.LOGOUT_STATUS) {

        }
    }

    private void dismissLoading() {
        // Stops the animation before hiding. showLoading does the reverse, making the view visible
        // before starting it.
        wdLoadingLayout.endLoadingAnim();
        wdLoadingLayout.setVisibility(View.GONE);
    }

    private void showLoading() {
        wdLoadingLayout.setVisibility(View.VISIBLE);
        wdLoadingLayout.showLoading();
    }

    @Override
    public String spm() {
        return "follow";
    }

    @Override
    public void onTabRefresh() {
        // Refresh is forwarded only when a proxy exists and implements IBaseFragment. Otherwise
        // the call does nothing.
        if (proxyFragment == null)
            return;
        if (!(proxyFragment instanceof IBaseFragment)) return;
        ((IBaseFragment) proxyFragment).onTabRefresh();
    }
}
