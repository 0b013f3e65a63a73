/*
 * Lets a Weex page show or hide a loading state, or show an error state, in its host UI. All three
 * methods use the same lookup. When the instance context implements WXLoadingEvent, only the
 * context gets the call. Otherwise, for a FragmentActivity, the top-level fragments and their
 * direct children are searched, and every visible, added match receives it. Any other context does
 * nothing. The methods run on the UI thread.
 */
package wdb.android.jalnelix.com.basewx.extension.module;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.List;

public class WXLoadingModule extends WXModule {
    
    @JSMethod(uiThread = true)
    public void showLoading() {
        Context context = mWXSDKInstance.getContext();
        if (context instanceof WXLoadingEvent) {
            ((WXLoadingEvent) context).showLoading();
        } else if (context instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) context;
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            List<Fragment> fragmentList = fragmentManager.getFragments();
            // The search goes two levels deep. A visible top-level match handles the call and its
            // children are not searched. Otherwise its direct child fragments are checked. Several
            // matches each receive the call.
            for (Fragment fragment : fragmentList) {
                if (fragment != null && fragment.isAdded()) {
                    if (fragment.isVisible() && fragment instanceof WXLoadingEvent) {
                        ((WXLoadingEvent) fragment).showLoading();
                    } else if (fragment.getChildFragmentManager() != null && fragment.getChildFragmentManager().getFragments() != null) {
                        List<Fragment> subFragmentList = fragment.getChildFragmentManager().getFragments();
                        for (Fragment subFragment : subFragmentList) {
                            if (subFragment != null && subFragment.isAdded() && subFragment.isVisible() && subFragment instanceof WXLoadingEvent) {
                                ((WXLoadingEvent) subFragment).showLoading();
                            }
                        }
                    }
                }
            }
        }
    }
    
    @JSMethod(uiThread=true)
    public void dismissLoading() {
        // Same lookup as showLoading, so a host that receives showLoading also receives
        // dismissLoading. The three copies must stay identical.
        Context context = mWXSDKInstance.getContext();
        if (context instanceof WXLoadingEvent) {
            ((WXLoadingEvent) context).dismissLoading();
        } else if (context instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity)context;
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            List<Fragment> fragmentList = fragmentManager.getFragments();
            for (Fragment fragment : fragmentList) {
                if (fragment != null && fragment.isAdded()) {
                    if (fragment.isVisible() && fragment instanceof WXLoadingEvent) {
                        ((WXLoadingEvent) fragment).dismissLoading();
                    } else if (fragment.getChildFragmentManager() != null && fragment.getChildFragmentManager().getFragments() != null) {
                        List<Fragment> subFragmentList = fragment.getChildFragmentManager().getFragments();
                        for (Fragment subFragment : subFragmentList) {
                            if (subFragment != null && subFragment.isAdded() && subFragment.isVisible() && subFragment instanceof WXLoadingEvent) {
                                ((WXLoadingEvent) subFragment).dismissLoading();
                            }
                        }
                    }
                }
            }
        }
    }
    
    @JSMethod(uiThread = true)
    public void showError() {
        // Same lookup again, delivering the error state to the same targets as showLoading.
        Context context = mWXSDKInstance.getContext();
        if (context instanceof WXLoadingEvent) {
            ((WXLoadingEvent) context).showError();
        } else if (context instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) context;
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            List<Fragment> fragmentList = fragmentManager.getFragments();
            for (Fragment fragment : fragmentList) {
                if (fragment != null && fragment.isAdded()) {
                    if (fragment.isVisible() && fragment instanceof WXLoadingEvent) {
                        ((WXLoadingEvent) fragment).showError();
                    } else if (fragment.getChildFragmentManager() != null && fragment.getChildFragmentManager().getFragments() != null) {
                        List<Fragment> subFragmentList = fragment.getChildFragmentManager().getFragments();
                        for (Fragment subFragment : subFragmentList) {
                            if (subFragment != null && subFragment.isAdded() && subFragment.isVisible() && subFragment instanceof WXLoadingEvent) {
                                ((WXLoadingEvent) subFragment).showError();
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Implemented by the activity or fragment that hosts the Weex page in order to receive these
     * UI commands.
     */
    public interface WXLoadingEvent {
        void showLoading();
        void dismissLoading();
        void showError();
    }
}
