/*
 * Relays navigation requests from a Weex page (push, pop, reload, nav bar title and right item) to
 * whatever native screen implements WeexNavEvent. Every relay except popWithUrl starts from the
 * Weex instance's context. It uses the context itself if that implements the interface, otherwise
 * the visible, added fragments of its FragmentActivity, and for fragments that do not match, their
 * visible, added direct children. popWithUrl instead looks up targets by URL in the weak-reference
 * registry held by WeexCleanupUtil. Every method is annotated to run on the UI thread, so fragment
 * lookups and UI changes happen on the main thread.
 */
package wdb.android.jalnelix.com.basewx.extension.module;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import wdb.android.jalnelix.com.basewx.util.WeexCleanupUtil;

/**
 * No method returns anything to script. When no target is found the call is silently dropped, and
 * when several fragments match, each of them receives it.
 */
public class NavModule extends WXModule {

    /**
     * Callback contract for native hosts of a Weex page, implemented by an activity or a fragment.
     * setNavBarRightItem hands the script's JSCallback to the host unchanged, for the host to
     * invoke.
     */
    public interface WeexNavEvent {
        void push(String url);
        void pop();
        void setNavBarTitle(String title);
        void reload(String url);

        void setNavBarRightItem(String text, JSCallback callback);
    }

    /**
     * Dispatch order: a matching context wins and ends the search. Otherwise each top-level
     * fragment is checked, and one that is not a visible WeexNavEvent has its direct children
     * checked instead. Example: an activity holding a container fragment P with children A
     * (visible, WeexNavEvent) and B (hidden) sends push(url) only to A. Grandchildren are never
     * searched.
     */
    @WXModuleAnno(runOnUIThread = true)
    public void push(String url) {
        Context context = mWXSDKInstance.getContext();
        // With no context there is nothing to search, so the call is dropped.
        if (context != null) {
            if (context instanceof WeexNavEvent) {
                ((WeexNavEvent) context).push(url);
            } else if (context instanceof FragmentActivity) {
                List<Fragment> fragmentList = ((FragmentActivity) context).getSupportFragmentManager().getFragments();
                for (Fragment fragment :fragmentList) {
                    // Only attached fragments are considered. A fragment that is added but hidden
                    // still passes here and is then searched through its children.
                    if (fragment != null && fragment.isAdded()) {
                        // A matching fragment takes the call for its whole subtree: its children
                        // are not searched, so a WeexNavEvent nested under a visible WeexNavEvent
                        // fragment receives nothing.
                        if (fragment.isVisible() && fragment instanceof WeexNavEvent) {
                            ((WeexNavEvent) fragment).push(url);
                        } else if (fragment.getChildFragmentManager() != null && fragment.getChildFragmentManager().getFragments() != null) {
                            // Second and last level: only direct children of the non-matching
                            // fragment, filtered by the same added-and-visible rule.
                            List<Fragment> childList =  fragment.getChildFragmentManager().getFragments();
                            if (childList != null) {
                                for (Fragment childFragment : childList) {
                                    if (childFragment != null && childFragment.isAdded() && childFragment.isVisible() && childFragment instanceof WeexNavEvent) {
                                        ((WeexNavEvent) childFragment).push(url);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same search as push, calling pop on each match. Targets are chosen by visibility, unlike
     * popWithUrl, so no URL is needed.
     */
    @WXModuleAnno(runOnUIThread = true)
    public void pop() {
        Context context = mWXSDKInstance.getContext();
        if (context != null) {
            if (context instanceof WeexNavEvent) {
                ((WeexNavEvent) context).pop();
            } else if (context instanceof FragmentActivity) {
                List<Fragment> fragmentList = ((FragmentActivity) context).getSupportFragmentManager().getFragments();
                for (Fragment fragment :fragmentList) {
                    if (fragment != null && fragment.isAdded()) {
                        if (fragment.isVisible() && fragment instanceof WeexNavEvent) {
                            ((WeexNavEvent) fragment).pop();
                        } else if (fragment.getChildFragmentManager() != null && fragment.getChildFragmentManager().getFragments() != null) {
                            List<Fragment> childList =  fragment.getChildFragmentManager().getFragments();
                            if (childList != null) {
                                for (Fragment childFragment : childList) {
                                    if (childFragment != null && childFragment.isAdded() && childFragment.isVisible() && childFragment instanceof WeexNavEvent) {
                                        ((WeexNavEvent) childFragment).pop();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Pops by URL rather than visibility: any registered host, visible or not, whose entry is
     * keyed by exactly this url receives pop.
     */
    @JSMethod(uiThread = true)
    public void popWithUrl(String url) {
        // The registry is a list of maps from page url to a weakly held host. A collected host
        // leaves an entry whose get() returns null, and that entry is skipped below.
        List<HashMap<String, WeakReference<WeexNavEvent>>> weexNavEventList = WeexCleanupUtil.getNavEventList();
        if (weexNavEventList != null) {
            for (HashMap<String, WeakReference<WeexNavEvent>> pairs : weexNavEventList) {
                // Matching is exact string equality on the map key, so a url that differs only by
                // a query or trailing slash finds nothing. If several maps hold the same url, each
                // one's host is popped.
                if (pairs != null && pairs.containsKey(url)) {
                    WeakReference<WeexNavEvent> weakReference = pairs.get(url);
                    if (weakReference != null && weakReference.get() != null) {
                        weakReference.get().pop();
                    }
                }
            }
        }
    }

    /**
     * Same search as push, delivering the title; it is marked deprecated but still callable from
     * script.
     */
    @WXModuleAnno(runOnUIThread = true)
    @Deprecated
    public void setNavBarTitle(String title) {
        Context context = mWXSDKInstance.getContext();
        if (context != null) {
            if (context instanceof WeexNavEvent) {
                ((WeexNavEvent) context).setNavBarTitle(title);
            } else if (context instanceof FragmentActivity) {
                List<Fragment> fragmentList = ((FragmentActivity) context).getSupportFragmentManager().getFragments();
                for (Fragment fragment :fragmentList) {
                    if (fragment != null && fragment.isAdded()) {
                        if (fragment.isVisible() && fragment instanceof WeexNavEvent) {
                            ((WeexNavEvent) fragment).setNavBarTitle(title);
                        } else if (fragment.getChildFragmentManager() != null && fragment.getChildFragmentManager().getFragments() != null) {
                            List<Fragment> childList =  fragment.getChildFragmentManager().getFragments();
                            if (childList != null) {
                                for (Fragment childFragment : childList) {
                                    if (childFragment != null && childFragment.isAdded() && childFragment.isVisible() && childFragment instanceof WeexNavEvent) {
                                        ((WeexNavEvent) childFragment).setNavBarTitle(title);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same search as push. When several fragments match, every one receives the same callback
     * object, so the script may be called back from more than one host.
     */
    @WXModuleAnno(runOnUIThread = true)
    public void setNavBarRightItem(final String text, final JSCallback callback) {
        Context context = mWXSDKInstance.getContext();
        if (context != null) {
            if (context instanceof WeexNavEvent) {
                ((WeexNavEvent) context).setNavBarRightItem(text, callback);
            } else if (context instanceof FragmentActivity) {
                List<Fragment> fragmentList = ((FragmentActivity) context).getSupportFragmentManager().getFragments();
                for (Fragment fragment :fragmentList) {
                    if (fragment != null && fragment.isAdded()) {
                        if (fragment.isVisible() && fragment instanceof WeexNavEvent) {
                            ((WeexNavEvent) fragment).setNavBarRightItem(text, callback);
                        } else if (fragment.getChildFragmentManager() != null && fragment.getChildFragmentManager().getFragments() != null) {
                            List<Fragment> childList =  fragment.getChildFragmentManager().getFragments();
                            if (childList != null) {
                                for (Fragment childFragment : childList) {
                                    if (childFragment != null && childFragment.isAdded() && childFragment.isVisible() && childFragment instanceof WeexNavEvent) {
                                        ((WeexNavEvent) childFragment).setNavBarRightItem(text, callback);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same search as push; each matching host receives the url and decides what reloading it
     * means.
     */
    @WXModuleAnno(runOnUIThread = true)
    public void reload(String url) {
        Context context = mWXSDKInstance.getContext();
        if (context != null) {
            if (context instanceof WeexNavEvent) {
                ((WeexNavEvent) context).reload(url);
            } else if (context instanceof FragmentActivity) {
                List<Fragment> fragmentList = ((FragmentActivity) context).getSupportFragmentManager().getFragments();
                for (Fragment fragment :fragmentList) {
                    if (fragment != null && fragment.isAdded()) {
                        if (fragment.isVisible() && fragment instanceof WeexNavEvent) {
                            ((WeexNavEvent) fragment).reload(url);
                        } else if (fragment.getChildFragmentManager() != null && fragment.getChildFragmentManager().getFragments() != null) {
                            List<Fragment> childList =  fragment.getChildFragmentManager().getFragments();
                            if (childList != null) {
                                for (Fragment childFragment : childList) {
                                    if (childFragment != null && childFragment.isAdded() && childFragment.isVisible() && childFragment instanceof WeexNavEvent) {
                                        ((WeexNavEvent) childFragment).reload(url);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
