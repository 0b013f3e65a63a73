/*
 * Base fragment for the IM screens. It wraps the subclass view from createContentView in a shared
 * layout, ties broadcast receivers to the lifecycle and gates access for sub-accounts. A kick-out
 * receiver is registered in onCreate and unregistered in onDestroy. A message-remind receiver is
 * registered on each onResume and unregistered on onPause, and while registered it aborts that
 * ordered broadcast. onCreateView may ask the server for sub-account auth and swap in the no-auth
 * view; after the first layout it checks whether a child customer service is offline and offers a
 * dialog to go online.
 */
package com.fenvolin.lib.im.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import com.fenvolin.lib.im.IMChatConfig;
import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.HttpRequestProxy;
import com.fenvolin.lib.im.ui.costomview.CustomDialog;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;
import com.fenvolin.lib.wdpermission.WDPermission;
import com.jalnelix.android.lib.ut.IModuleName;
import com.jalnelix.android.lib.ut.IPageAlias;

import java.lang.ref.WeakReference;

public abstract class IMFragment extends Fragment implements IModuleName, IPageAlias {

    protected Activity mActivity;
    /**
     * Set true in onResume and false in onStop, so it stays true while the fragment is paused but
     * still visible.
     */
    protected boolean isFront = false;

    protected WDPermission mWdPermission;

    private BroadcastReceiver mReceiver;
    private BroadcastReceiver mTalkReceiver;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for subclasses; it is set once the fragment is attached.
        mActivity = activity;
    }

    @Override
    public String spm() {
        return IMReportManager.IMReportInnerConstantPage.IM_CHAT_OTHER.getValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        // Only the kick-out action is filtered here. IMCommonReceiver finishes the activity on it
        // when IMChatConfig.mExistWhenKickout is set, except when the fragment is a
        // RecentContactFragment.
        filter.addAction(IMUtils.ActionUtil.getExitWhenKickOutAction(getActivity()));
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        mReceiver = new IMCommonReceiver(getActivity(), this);
        getActivity().registerReceiver(mReceiver, filter);

        // isRegisterKickReceiver must return the same value here and in onDestroy so that the
        // KickoutHelper registration is paired with its removal.
        if (isRegisterKickReceiver()) {
            KickoutHelper.registerKickoutReceiver(getActivity());
        }
        mWdPermission = new WDPermission(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver instance is kept after unregistering and is registered again in onResume,
        // so registrations stay balanced across pause and resume cycles.
        if (mTalkReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mTalkReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isFront = true;

        if (mTalkReceiver == null) {
            mTalkReceiver = new IMCommonReceiver(getActivity(), this);
        }
        //以较高优先级注册，在前台时拦截消息提醒广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalnelix.android.wdb.talk.remind.msg");
        // Registered on every resume, so the receiver is active only between onResume and onPause.
        filter.setPriority(10);
        getActivity().registerReceiver(mTalkReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        isFront = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        if (isRegisterKickReceiver()) {
            KickoutHelper.unregisterKickoutReceiver(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base layout holds a content container and a no-auth view. The subclass fills the
        // container before any auth result can hide it.
        final ViewGroup mBaseViewGroup = (ViewGroup) inflater.inflate(R.layout.lib_im_base_fragment_layout, null);
        createContentView((ViewGroup) mBaseViewGroup.findViewById(R.id.im_base_fragment_content));

        // The auth request is sent only for a child customer service account or when not logged
        // in; a success changes nothing.
        if (IMSessionManager.getInstance().isChildCustomService() || !IMSessionManager.getInstance().isLogin()) {
            HttpRequestProxy proxy = HttpRequestFactory.getSubAccountAuth();
            if (proxy != null) {
                RequestManager.sendThorRequest(proxy, new IRespCallback<String>() {
                    @Override
                    public void onSuccess(String resultPair) {

                    }

                    @Override
                    public void onError(int code, String msg) {
                        //code = 19 表示认证不通过，无权限访问IM功能
                        if (code == 19) {
                            // The view swap is posted through SystemUtils.runInUIThread so that
                            // views are touched on the UI thread. mBaseViewGroup is final so the
                            // callback can reach it.
                            SystemUtils.runInUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    mBaseViewGroup.findViewById(R.id.im_base_fragment_content).setVisibility(View.GONE);
                                    mBaseViewGroup.findViewById(R.id.im_base_fragment_no_atuh).setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                });
            }
        }

        mBaseViewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes checkCustomOffline run once per created view,
                // after the first layout pass.
                mBaseViewGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                checkCustomOffline();
            }
        });

        return mBaseViewGroup;
    }

    protected void checkCustomOffline() {
        // Skipped when there is no activity or it is finishing, because the dialog needs a live
        // activity.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (IMSessionManager.getInstance().isChildCustomServiceOffline() && !IMChatConfig.mCustomerOfflineDialog) {
                showSubAccountOfflineDialog();
            }
        }
    }

    protected void showSubAccountOfflineDialog() {
        // The static flag is set before the dialog is shown, so later checks from any IMFragment
        // do not open another one.
        IMChatConfig.mCustomerOfflineDialog = true;
        CustomDialog customDialog = new CustomDialog(getActivity());
        customDialog.setMessage("目前是离线状态，无法收发消息，请切换在线状态后重试");
        customDialog.setPositiveButton("切换到在线", (dialog, which) -> {
            IMReportManager.getInstance().simpleReport(
                    IMReportManager.getInstance().getClickEventID(),
                    "a68b3f.online_float.1.1",
                    IMReportManager.IMReportInnerConstantPage.IM_CHAT_OTHER.getValue()
            );
            // Requests status 1. On success a toast is shown and the dialog is closed; on error
            // only a toast is shown, so the user can retry from the open dialog.
            IMChatManager.getInstance().setCustomerServiceStatus(1, new NetworkCallbackFactory.AbsRespDefaultCallback() {
                @Override
                public void onSuccess(Object resultPair) {
                    SystemUtils.runInUIThread(() -> {
                        ToastUtil2.showToast(IMHelper.getInstance().getAppContext(), "操作成功");
                        dialog.dismiss();
                    });
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    SystemUtils.runInUIThread(() -> {
                        ToastUtil2.showToast(IMHelper.getInstance().getAppContext(), "操作失败");
                    });
                }
            });
        });
        customDialog.setNegativeButton("取消", (dialog, which) -> {
            dialog.dismiss();
        });
        customDialog.show();

        // The show event uses spm(), which a subclass may override, while the click event above
        // always reports IM_CHAT_OTHER.
        IMReportManager.getInstance().simpleReport(
                IMReportManager.getInstance().getShowEventID(),
                "a68b3f.online_float.1.0",
                spm()
        );
    }

    private void initLayoutLoad() {

    }

    public abstract void createContentView(ViewGroup container);

    /**
     * Subclasses return true to also register the KickoutHelper receiver; by default it is off.
     */
    public boolean isRegisterKickReceiver() {
        return false;
    }

    @Override
    public String module() {
        return "im";
    }

    private static class IMCommonReceiver extends BroadcastReceiver {
        /**
         * A weak reference lets the receiver skip an activity that has been collected or is
         * finishing, without holding on to it.
         */
        private WeakReference<Activity> mAcitivtyRecerence;
        private Fragment mFragment;

        public IMCommonReceiver(Activity activity, Fragment fragment) {
            mAcitivtyRecerence = new WeakReference<Activity>(activity);
            this.mFragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAcitivtyRecerence.get() == null || mAcitivtyRecerence.get().isFinishing()) {
                return;
            }

            String action = intent.getAction();
            if (IMUtils.ActionUtil.getExitWhenKickOutAction(mAcitivtyRecerence.get()).equals(action)
                    && IMChatConfig.mExistWhenKickout) {
                if (mFragment instanceof RecentContactFragment) {
                    return;
                }
                mAcitivtyRecerence.get().finish();
            } else if ("com.jalnelix.android.wdb.talk.remind.msg".equals(action)) {
                // abortBroadcast stops the ordered remind broadcast from reaching lower-priority
                // receivers.
                abortBroadcast();
            }
        }
    }
}
