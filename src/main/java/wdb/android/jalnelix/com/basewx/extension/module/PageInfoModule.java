/*
 * Lets a Weex page report its title, an spm value and share details to the native screen showing
 * it, through the PageInfoEvent interface. Each setter finds targets the same way: the instance's
 * context if it implements the interface, otherwise the visible, added fragments of its
 * FragmentActivity, and for fragments that do not match, their visible, added direct children.
 * Share details arrive as a string map and setPageShareInfo turns them into a UrlShareInfo once
 * per target. All three methods run on the UI thread.
 */
package wdb.android.jalnelix.com.basewx.extension.module;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * There is no explicit null check on the context; a null context fails both instanceof tests, so
 * the call is simply dropped.
 */
public class PageInfoModule extends WXModule {
    /**
     * Implemented by hosts of a Weex page. setPageShareInfo may receive null when the page sent no
     * share data.
     */
    public interface PageInfoEvent {
        void setPageTitle(String pageTitle);

        void setPageSpm(String spm);

        void setPageShareInfo(UrlShareInfo info);
    }

    /**
     * Example: an activity whose container fragment is not a PageInfoEvent but shows one visible
     * child that is delivers the title to that child only; hidden siblings are skipped.
     */
    @JSMethod(uiThread = true)
    public void setTitle(String pageTitle) {
        Context context = mWXSDKInstance.getContext();
        if (context instanceof PageInfoEvent) {
            ((PageInfoEvent) context).setPageTitle(pageTitle);
        } else if (context instanceof FragmentActivity) {
            List<Fragment> fragmentList = ((FragmentActivity) context).getSupportFragmentManager().getFragments();
            for (Fragment fragment :fragmentList) {
                if (fragment != null && fragment.isAdded()) {
                    // A match here ends the search for this fragment's subtree; only non-matching
                    // fragments have their children examined.
                    if (fragment.isVisible() && fragment instanceof PageInfoEvent) {
                        ((PageInfoEvent) fragment).setPageTitle(pageTitle);
                    } else if (fragment.getChildFragmentManager() != null && fragment.getChildFragmentManager().getFragments() != null) {
                        List<Fragment> childList =  fragment.getChildFragmentManager().getFragments();
                        if (childList != null) {
                            for (Fragment childFragment : childList) {
                                if (childFragment != null && childFragment.isAdded() && childFragment.isVisible() && childFragment instanceof PageInfoEvent) {
                                    ((PageInfoEvent) childFragment).setPageTitle(pageTitle);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @JSMethod(uiThread = true)
    public void setSpm(String spm) {
        Context context = mWXSDKInstance.getContext();
        if (context instanceof PageInfoEvent) {
            ((PageInfoEvent) context).setPageSpm(spm);
        } else if (context instanceof FragmentActivity) {
            List<Fragment> fragmentList = ((FragmentActivity) context).getSupportFragmentManager().getFragments();
            for (Fragment fragment :fragmentList) {
                if (fragment != null && fragment.isAdded()) {
                    if (fragment.isVisible() && fragment instanceof PageInfoEvent) {
                        ((PageInfoEvent) fragment).setPageSpm(spm);
                    } else if (fragment.getChildFragmentManager() != null && fragment.getChildFragmentManager().getFragments() != null) {
                        List<Fragment> childList =  fragment.getChildFragmentManager().getFragments();
                        if (childList != null) {
                            for (Fragment childFragment : childList) {
                                if (childFragment != null && childFragment.isAdded() && childFragment.isVisible() && childFragment instanceof PageInfoEvent) {
                                    ((PageInfoEvent) childFragment).setPageSpm(spm);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each matching host gets its own new UrlShareInfo, so a host that changes its object does not
     * affect the others.
     */
    @JSMethod(uiThread = true)
    public void setShareInfo(HashMap<String, String> shareInfo) {
        Context context = mWXSDKInstance.getContext();
        if (context instanceof PageInfoEvent) {
            setPageShareInfo((PageInfoEvent) context, shareInfo);
        } else if (context instanceof FragmentActivity) {
            List<Fragment> fragmentList = ((FragmentActivity) context).getSupportFragmentManager().getFragments();
            for (Fragment fragment :fragmentList) {
                if (fragment != null && fragment.isAdded()) {
                    if (fragment.isVisible() && fragment instanceof PageInfoEvent) {
                        setPageShareInfo((PageInfoEvent) fragment, shareInfo);
                    } else if (fragment.getChildFragmentManager() != null && fragment.getChildFragmentManager().getFragments() != null) {
                        List<Fragment> childList =  fragment.getChildFragmentManager().getFragments();
                        if (childList != null) {
                            for (Fragment childFragment : childList) {
                                if (childFragment != null && childFragment.isAdded() && childFragment.isVisible() && childFragment instanceof PageInfoEvent) {
                                    setPageShareInfo((PageInfoEvent) childFragment, shareInfo);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the script's keys onto fields: title to title, content to description, and imageUrl and
     * webUrl unchanged. A null or empty map gives the host null, not an object with null fields.
     * Absent keys leave their field null, e.g. {title: "A"} gives a UrlShareInfo with only title
     * set.
     */
    private void setPageShareInfo(PageInfoEvent pageInfoEvent, HashMap<String, String> shareInfo){
        UrlShareInfo urlShareInfo = null;
        if (shareInfo != null && shareInfo.size() > 0) {
            urlShareInfo = new UrlShareInfo();
            urlShareInfo.title = shareInfo.get("title");
            urlShareInfo.description = shareInfo.get("content");
            urlShareInfo.imageUrl = shareInfo.get("imageUrl");
            urlShareInfo.webUrl = shareInfo.get("webUrl");
        }
        pageInfoEvent.setPageShareInfo(urlShareInfo);
    }

    /**
     * Serializable, so it can travel in an Intent or Bundle extra; every field is a public string
     * that may be null.
     */
    public static class UrlShareInfo implements Serializable {
        public String title;
        public String description;
        public String imageUrl;
        public String webUrl;
    }

}
