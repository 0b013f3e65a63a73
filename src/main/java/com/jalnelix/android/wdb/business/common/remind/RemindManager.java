/*
 * Gates and fetches pay-reminder data from the remote trade service and hands it to screens
 * through listener callbacks, all through the single INSTANCE value. `init` hooks activity
 * creation and sends a toast request when the created page is in `mShowDialogPage`.
 * `requestRemindData` first asks `showRemindDialog` whether today's showing count for the
 * logged-in user is under the configured maximum, and only then requests toast data.
 * `requestRemindBarData` requests bar data with no daily cap. Both capture the page name when
 * called and drop any response that arrives after `getPageName` reports a different page.
 */
package com.jalnelix.android.wdb.business.common.remind;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.remind.request.RemindPayReq;
import com.jalnelix.android.wdb.business.common.remind.response.RemindPayBarResp;
import com.jalnelix.android.wdb.business.common.remind.response.RemindPayToastResp;
import com.jalnelix.android.wdb.business.common.remind.thor.RemindTradeService;
import com.jalnelix.login.WdLogin;
import com.qualator.configcenter.ConfigCenter;

import java.util.Arrays;
import java.util.List;

import melrelor.remind.RemindDialogDayCache;

public enum RemindManager {

    INSTANCE;

    /**
     * Config key whose value, read as an Integer in `showRemindDialog`, is the maximum number of
     * reminder showings per day.
     */
    private final String mSpName = "remindPayShowNum";
    /**
     * Page names that trigger a toast request in `init`; `contains` needs an exact match with what
     * `WDUT.getPageName` returns.
     */
    private final List<String> mShowDialogPage = Arrays.asList("item");

    /**
     * Each call adds another lifecycle callback to the application, so calling this twice would
     * send two requests per matching activity.
     */
    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Only the creation event is used; the request's callback is built with the
                // activity so its result is tied to that activity.
                if (mShowDialogPage.contains(WDUT.getPageName(activity))) {
                    RemindPayReq remindPayReq = new RemindPayReq();
                    ThorManager.getInstance()
                            .getService(RemindTradeService.class)
                            .remindPayToast(remindPayReq, new ThorLifecycleCallback<RemindPayToastResp>(activity) {
                                @Override
                                public void onSuccessWithLifecycle(ThorStatus thorStatus, RemindPayToastResp
                                        remindPayToastResp) {
                                    onRemindPayToast(thorStatus, remindPayToastResp);
                                }

                                public void onRemindPayToast(ThorStatus thorStatus, RemindPayToastResp remindPayToastResp) {

                                }

                                @Override
                                public void onFailureWithLifecycle(ThorException e) {
                                }
                            });
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * An empty sellerId leaves `sellerId` unset on the request, because the full overload only
     * copies a non-empty value.
     */
    public void requestRemindData(Activity activity, String pageId, RequestRemindDialogListener listener) {
        requestRemindData(activity, pageId, "", listener);
    }

    /**
     * Returns without calling the listener when `pageName` is empty or no user is logged in, so
     * callers get no answer in those cases. Every other path ends in exactly one `onDialogShow`
     * call.
     */
    public void requestRemindData(final Activity activity, final String pageName,
                                  final String sellerId,
                                  final RequestRemindDialogListener listener) {
        if (TextUtils.isEmpty(pageName)) return;
        if (!WdLogin.getInstance().isLogin()) return;
        // The daily-cap check runs first; the network request is sent only when `canShow` is true.
        showRemindDialog(activity, WdLogin.getInstance().getUserId(), new ShowDialogCallback() {
            @Override
            public void onResult(boolean canShow) {
                if (canShow) {
                    RemindPayReq remindPayReq = new RemindPayReq();
                    if (!TextUtils.isEmpty(sellerId)) {
                        remindPayReq.sellerId = sellerId;
                    }
                    ThorManager.getInstance()
                            .getService(RemindTradeService.class)
                            .remindPayToast(remindPayReq, new ThorLifecycleCallback<RemindPayToastResp>(activity) {
                                @Override
                                public void onSuccessWithLifecycle(ThorStatus thorStatus, RemindPayToastResp
                                        remindPayToastResp) {
                                    onRemindPayToast(thorStatus, remindPayToastResp);
                                }

                                public void onRemindPayToast(ThorStatus thorStatus, RemindPayToastResp remindPayToastResp) {
                                    if (activity == null) return;
                                    // The page name was captured at call time; a response landing
                                    // after the user moved to another page or tab is dropped
                                    // without notifying the listener.
                                    if (!getPageName(activity).equals(pageName)) {
                                        return;
                                    }
                                    // A positive `leftTime` means there is still time to pay, so
                                    // the data is passed on. A null or non-positive value reports
                                    // not-show.
                                    if (remindPayToastResp.leftTime != null && remindPayToastResp.leftTime > 0) {
                                        if (listener != null) {
                                            listener.onDialogShow(true, remindPayToastResp);
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onDialogShow(false, null);
                                        }
                                    }

                                }

                                @Override
                                public void onFailureWithLifecycle(ThorException e) {
                                    // A failed request is reported as not-show so the caller is
                                    // not left waiting.
                                    if (listener != null) {
                                        listener.onDialogShow(false, null);
                                    }
                                }
                            });
                } else {
                    // The daily cap has been reached or the user id is empty.
                    if (listener != null) {
                        listener.onDialogShow(false, null);
                    }
                }
            }
        });
    }

    /**
     * Same as the full overload with no seller filter.
     */
    public void requestRemindBarData(Activity activity, RemindBarDataListener listener) {
        requestRemindBarData(activity, "", listener);
    }

    /**
     * Unlike `requestRemindData`, this skips the daily-cap check and derives the page name from
     * the activity itself rather than taking it from the caller.
     */
    public void requestRemindBarData(final Activity activity, final String sellerId, final RemindBarDataListener listener) {
        if (!WdLogin.getInstance().isLogin()) return;
        final String pageName = getPageName(activity);
        if (TextUtils.isEmpty(pageName)) return;
        RemindPayReq payReq = new RemindPayReq();
        if (!TextUtils.isEmpty(sellerId)) {
            payReq.sellerId = sellerId;
        }
        ThorManager.getInstance().getService(RemindTradeService.class).remindPayBar(payReq,
                new ThorLifecycleCallback<RemindPayBarResp>(activity) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus thorStatus, RemindPayBarResp remindPayBarResp) {
                        onRemindPayBar(thorStatus, remindPayBarResp);
                    }

                    public void onRemindPayBar(ThorStatus thorStatus, RemindPayBarResp remindPayBarResp) {
                        if (activity == null) return;
                        if (!getPageName(activity).equals(pageName)) {
                            return;
                        }
                        // The listener is only called for a positive `leftTime`; otherwise, and on
                        // failure, nothing is reported.
                        if (remindPayBarResp.leftTime != null && remindPayBarResp.leftTime > 0) {
                            listener.getRemindBar(remindPayBarResp);
                        }
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException e) {

                    }
                });
    }

    /**
     * Returns the activity's page name, or "" for a null activity. Inside the main tabs activity
     * it returns the name of the first visible fragment, so two tabs of one activity count as
     * different pages.
     */
    private String getPageName(Activity activity) {
        if (activity == null) return "";
        String pageName = WDUT.getPageName(activity);
        // Substring match on the activity's page name; if no fragment is visible, the activity's
        // own name is kept.
        if (WDUT.getPageName(activity).contains("MainTabsActivity")) {
            // On the main tab page, use the currently visible fragment's page name
            List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i).isVisible()) {
                    pageName = WDUT.getPageName(fragments.get(i));
                    break;
                }
            }
        }
        return pageName;
    }

    /**
     * Decides whether the reminder may show and reports it through the callback. For example, with
     * a configured maximum of 3, a daily count of 2 gives true and a count of 3 gives false. An
     * empty user id, or a missing config value, gives false.
     */
    private void showRemindDialog(final Context context, String userId, final ShowDialogCallback callback) {
        if (TextUtils.isEmpty(userId) && callback != null) {
            callback.onResult(false);
            return;
        }
        // Read synchronously before the count query so the async `onCount` can compare against it.
        final Integer maxShowNum = ConfigCenter.getInstance().getConfigSync(context, mSpName, Integer.class);
        RemindDialogDayCache.getInstance().queryDailyCount(context, userId, new RemindDialogDayCache.OnTimeGetListener() {
            @Override
            public void onCount(int count) {
                if (maxShowNum != null && count < maxShowNum) {
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Internal result of the daily-cap check.
     */
    interface ShowDialogCallback {
        void onResult(boolean canShow);
    }

    /**
     * `data` is non-null only when `isShow` is true.
     */
    public interface RequestRemindDialogListener {
        void onDialogShow(boolean isShow, RemindPayToastResp data);
    }

    /**
     * Called only with a response whose `leftTime` is positive.
     */
    public interface RemindBarDataListener {
        void getRemindBar(RemindPayBarResp barData);
    }

}
