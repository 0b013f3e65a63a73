/*
 * Bottom dialog for rating satisfaction with a chat contact. The contact's uid comes from the
 * "to_uid" argument, and three check boxes act as one exclusive choice that maps to a rating of 1
 * to 3. Sending shows a loading view, reports the choice and sends a satisfaction request for the
 * current user and the contact's real uid. The response is handled on the UI thread. Success sends
 * a local broadcast, shows the success panel and dismisses the dialog after two seconds. Failure
 * hides the loading view and shows a toast.
 */
package com.fenvolin.lib.im.ui.costomview.bottomdialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvolin.lib.im.IMContact;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.ui.costomview.IMCustomLoadView;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EvaluateBottomDialog extends BaseBottomDialog {
    private IMCustomLoadView loadView;
    private RelativeLayout mRlySend, mRlySu;
    /**
     * Order matters: the box at index i stands for rating i + 1 in toSendEvaluate.
     */
    private ArrayList<CheckBox> ckList = new ArrayList<>();
    private CheckBox mCheckOne, mCheckTwo, mCheckThree;
    private ImageView mImgClose;
    private FrameLayout mFryLayout;
    private Button mBtnSend;

    /**
     * Target user's uid; stays 0 when the dialog has no arguments.
     */
    private long mToUid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //保存对方的UID
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getLong returns 0 when the key is absent, so a bundle without "to_uid" also
            // leaves the uid at 0.
            mToUid = bundle.getLong("to_uid");
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.lib_im_chat_evaluate_layout;
    }

    @Override
    public void bindView(View view) {
        loadView = view.findViewById(R.id.cl_evaluate_loading);
        loadView.setMessage("请求中");
        mRlySend = view.findViewById(R.id.rly_evaluate_send_ct);
        mRlySu = view.findViewById(R.id.rly_evaluate_su_ct);
        mCheckOne = view.findViewById(R.id.ck_evaluate_one);
        mCheckTwo = view.findViewById(R.id.ck_evaluate_two);
        mCheckThree = view.findViewById(R.id.ck_evaluate_three);
        ckList.add(mCheckOne);
        ckList.add(mCheckTwo);
        ckList.add(mCheckThree);
        // The index given is the box's position in ckList, so clearCheckedState can skip that box
        // when unchecking the others.
        addCheckListener(mCheckOne, 0);
        addCheckListener(mCheckTwo, 1);
        addCheckListener(mCheckThree, 2);
        mImgClose = view.findViewById(R.id.img_evaluate_close);
        mFryLayout = view.findViewById(R.id.fry_evaluate_close);
        mBtnSend = view.findViewById(R.id.btn_evaluate_send_save);
        // The close area only dismisses; nothing is sent or reported.
        mFryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvaluateBottomDialog.this.dismiss();
            }
        });
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSendEvaluate();
            }
        });
    }

    private void toSendEvaluate() {
        // -1 marks "nothing chosen" and fails the check below.
        int tag = -1;
        for (int i = 0; i < ckList.size(); i++) {
            if (ckList.get(i).isChecked()) {
                // The first checked box decides; for example, with only the second box checked, i
                // is 1 and tag becomes 2.
                tag = i + 1;
                break;
            }
        }

        if (tag <= 0) {
            ToastUtil2.showToast(IMUtils.getAppContext(),"请选择满意度");
            return;
        }

        //显示loading
        loadView.setVisibility(View.VISIBLE);
        long currentUid = IMSessionManager.getInstance().getCurrentUid();

        //埋点
        Map<String, String> pageParams = new HashMap<>();
        pageParams.put("uid", String.valueOf(currentUid));
        pageParams.put("judged_uid", String.valueOf(mToUid));
        pageParams.put("content", String.valueOf(tag));
        // Each rating reports its own event id with the same parameters; a tag outside 1 to 3
        // reports nothing.
        if (tag == 1) {
            IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getClickEventID(),
                    "au2a3g.d4jcml3g.phxpzyywuf.2",
                    pageParams);
        } else if (tag == 2) {
            IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getClickEventID(),
                    "au2a3g.d4jcml3g.phxpzyywuf.3",
                    pageParams);
        } else if (tag == 3) {
            IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getClickEventID(),
                    "au2a3g.d4jcml3g.phxpzyywuf.4",
                    pageParams);
        }

        //发送满意度请求
        IMContact imContact = IMContactManager.getContact(mToUid, 0);
        RequestManager.sendThorRequest(HttpRequestFactory.createContactSatisfactionThor(String.valueOf(currentUid),
                String.valueOf(imContact.mRealUid), tag), new IRespCallback<String>() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(String data) {
                ImLog.debug("model-shop: success");
                SystemUtils.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        onSendSuccess();
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                ImLog.debug("model-shop: fail");
                SystemUtils.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        onSendFail();
                    }
                });
            }
        });
    }

    /**
     * 满意度评价成功
     */
    private void onSendSuccess() {
        IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getClickEventID(),
                "au2a3g.d4jcml3g.phxpzyywuf.5");

        loadView.setVisibility(View.GONE);
        // A local broadcast with the evaluate action tells other receivers in the app that the
        // rating was sent.
        Intent evaluateIntent = new Intent(IMUtils.CustomBroadcastActions.getEvaluateAction(getContext()));
        AppUtils2.sendLocalBroadcast(getContext(), evaluateIntent);
        mRlySu.setVisibility(View.VISIBLE);
        mRlySend.setVisibility(View.GONE);
        // The dialog closes itself 2000 ms after showing the success panel; any exception from
        // dismiss at that point is swallowed.
        mRlySu.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    EvaluateBottomDialog.this.dismiss();
                } catch (Exception e) {
                }
            }
        }, 2000);
    }

    /**
     * 满意度评价失败
     */
    private void onSendFail() {
        // The send panel stays in place, so the user can choose again and resend.
        loadView.setVisibility(View.GONE);
        ToastUtil2.showToast(IMUtils.getAppContext(),"操作失败，请重试");
    }

    private void addCheckListener(CheckBox ck, final int tag) {
        ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a box turning on acts; unchecking the others fires their listeners with
                // false, which do nothing, so the calls do not chain.
                if (isChecked) {
                    clearCheckedState(tag);
                }
            }
        });
    }

    private void clearCheckedState(int tag) {
        for (int i = 0; i < ckList.size(); i++) {
            if (i != tag) {
                ckList.get(i).setChecked(false);
            }
        }
    }
}
