/*
 * Lets the user change the password-free payment amount. Once the view exists, it fetches the
 * offered amounts and the current amount, then shows them in a grid with the current one selected.
 * On Done it submits the chosen amount with the ticket read from the arguments. The grid and
 * button stay invisible until the fetch succeeds. A successful change is cached in UserInfoManager
 * and the activity finishes with RESULT_OK; code 1010 starts re-verification, and a later
 * non-empty ticket replaces the stored one.
 */
package com.fenvolin.payment.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvolin.payment.R;
import com.fenvolin.payment.api.PayThorApi;
import com.fenvolin.payment.model.ModifyPwdFreeResult;
import com.fenvolin.payment.model.PwdFreeDetail;
import com.fenvolin.payment.model.UserInfoManager;
import com.fenvolin.payment.util.BundleUtils;
import com.fenvolin.payment.util.ToastUtils2;
import com.fenvolin.payment.util.UtTracker;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.util.ArrayList;
import java.util.HashMap;

import melrelor.adapter.PwdFreeAmountAdapter;
import melrelor.payrequest.ModifyPwdFreeRequest;
import melrelor.payrequest.PwdFreeDetailRequest;

/**
 * 功能:免密额度修改
 */

public class EditPasswordFreeFragment extends BaseFragment {
    /**
     * Argument key for the ticket sent with the modify request; it is read once in onCreate.
     */
    public static final String KEY_TICKET = "key_ticket";

    private TextView textFreePwdHint;
    private Button btnComplete;

    private GridView gridViewPrice;
    private PwdFreeAmountAdapter pwdFreeAmountAdapter;

    private PayThorApi thorApi;
    private String ticket;
    /**
     * Handles of the in-flight requests, kept so onDestroy can cancel them; each is overwritten
     * whenever a new request of the same kind starts.
     */
    private Cancellable getPwdFreeDetailRequestHandler;
    private Cancellable modifyPwdFreeRequestHandler;

    public static EditPasswordFreeFragment newInstance(Bundle bundle) {
        EditPasswordFreeFragment fragment = new EditPasswordFreeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onViewCreated, so the API, ticket and adapter exist before the grid
        // is bound and the fetch starts.
        thorApi = ThorManager.getInstance().getService(PayThorApi.class);
        ticket = BundleUtils.getString(getArguments(), KEY_TICKET);
        pwdFreeAmountAdapter = new PwdFreeAmountAdapter(mActivity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views were found in onCreateView, which runs before this method, so these fields are
        // set here.
        gridViewPrice.setAdapter(pwdFreeAmountAdapter);
        gridViewPrice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap moves the selection, redraws the grid and recomputes the hint and the
                // enabled state of Done from the new selection.
                pwdFreeAmountAdapter.setSelectedIndex(position);
                pwdFreeAmountAdapter.notifyDataSetChanged();
                updateHint();
            }
        });
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtTracker.trackPaymentEvent(mActivity, "a68b3f.my_bank_card.no_password_pay_limit_setting.done",
                        "\u6211\u7684\u94f6\u884c\u5361\u9875\u9762\uff0d\u8bbe\u7f6e\u5c0f\u989d\u514d\u5bc6\uff0d\u4fee\u6539\u514d\u5bc6\u989d\u5ea6\uff0d\u5b8c\u6210",
                        null, new String[0]);
                // Sends whatever the adapter reports as selected; updateHint keeps Done disabled
                // while that value is negative.
                startRequestEditFreePwd(pwdFreeAmountAdapter.getSelectedAmount());
            }
        });

        // Hidden until the detail fetch succeeds, so nothing can be picked or submitted before the
        // amounts arrive; on any failure they stay hidden.
        gridViewPrice.setVisibility(View.INVISIBLE);
        btnComplete.setVisibility(View.INVISIBLE);

        startRequestPwdFreeDetailInfo();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pay_fragment_edit_password_free, container, false);
        btnComplete = view.findViewById(R.id.btn_complete);
        gridViewPrice = view.findViewById(R.id.list_free_money);
        textFreePwdHint = view.findViewById(R.id.text_pwd_free_hint);
        return view;
    }

    private void updateUI(ArrayList<Integer> amounts, int defaultAmount, int currentAmount) {
        // -1 means no selection and stays so when amounts is null or lacks currentAmount. For
        // example, amounts [200, 500, 1000] with currentAmount 500 gives position 1, while
        // currentAmount 300 gives -1.
        int position = -1;
        if (amounts != null) {
            int index = amounts.indexOf(currentAmount);
            if (index >= 0) {
                position = index;
            }
        }
        pwdFreeAmountAdapter.setAmounts(amounts);
        pwdFreeAmountAdapter.setSelectedIndex(position);
        pwdFreeAmountAdapter.notifyDataSetChanged();
        updateHint();
    }

    private void updateHint() {
        // A negative selected amount counts as no selection: the hint then shows the amount cached
        // in UserInfoManager and Done is disabled, while zero or more enables it.
        int existFreeMoney = pwdFreeAmountAdapter.getSelectedAmount();
        if (existFreeMoney >= 0) {
            textFreePwdHint.setText(mActivity.getString(R.string.pay_free_pwd_hint, existFreeMoney));
            btnComplete.setEnabled(true);
        } else {
            textFreePwdHint.setText(mActivity.getString(R.string.pay_free_pwd_hint, UserInfoManager.getInstance().getPwdFreeMoney()));
            btnComplete.setEnabled(false);
        }
    }

    private void startRequestPwdFreeDetailInfo() {
        // The detail request carries no parameters.
        HashMap<String, Object> reqParams = new HashMap<>();
        mActivity.showLoading();
        PwdFreeDetailRequest request = new PwdFreeDetailRequest(thorApi, reqParams);
        getPwdFreeDetailRequestHandler = request.execute(new ThorCallback<PwdFreeDetail>() {
            @Override
            public void onSuccess(ThorStatus status, PwdFreeDetail pwdFreeDetail) {
                // Loading is hidden on every outcome so each showLoading call is matched.
                mActivity.hideLoading();
                // Only code 0 reveals and fills the grid; any other code shows the server message
                // and leaves the controls hidden.
                if (status.getCode() == 0) {
                    showUI();
                    updateUI(pwdFreeDetail.amounts, pwdFreeDetail.defaultAmount, pwdFreeDetail.currentAmount);
                } else {
                    ToastUtils2.showToast(mActivity, status.getMessage());
                }
            }

            @Override
            public void onFailure(ThorException e) {
                mActivity.hideLoading();
                ToastUtils2.showToast(mActivity, "");
            }
        });
    }

    private void showUI(){
        gridViewPrice.setVisibility(View.VISIBLE);
        btnComplete.setVisibility(View.VISIBLE);
    }

    private void startRequestEditFreePwd(int existFreeMoney) {
        HashMap<String, Object> reqParams = new HashMap<>();
        // The amount goes as a string, together with a fixed type value and the current ticket,
        // which onTicketReceived may have replaced since onCreate.
        reqParams.put("amount", String.valueOf(existFreeMoney));
        reqParams.put("type", "3");
        reqParams.put("ticket", ticket);
        mActivity.showLoading();
        ModifyPwdFreeRequest request = new ModifyPwdFreeRequest(thorApi, reqParams);
        modifyPwdFreeRequestHandler = request.execute(new ThorCallback<ModifyPwdFreeResult>() {
            @Override
            public void onSuccess(ThorStatus status, ModifyPwdFreeResult modifyPwdFreeResult) {
                mActivity.hideLoading();
                if (status.getCode() == 0) {
                    // Caches the values the server returns rather than the submitted amount, so
                    // the cache follows what the server reports.
                    UserInfoManager.getInstance().setEnablePwdFree(modifyPwdFreeResult.enableFreePwd);
                    UserInfoManager.getInstance().setPwdFreeMoney(modifyPwdFreeResult.currentAmount);
                    UserInfoManager.getInstance().setFreePwdDesc(modifyPwdFreeResult.freePwdDesc);
                    ToastUtils2.showToastRes(mActivity, R.string.pay_pwd_free_modify_success);
                    // RESULT_OK tells the caller the amount changed before this screen closes.
                    mActivity.setResult(Activity.RESULT_OK);
                    mActivity.finish();
                } else if(status.getCode() == 1010) {
                    // ticket rejected: verify the user again to obtain a new one
                    UserInfoManager instance = UserInfoManager.getInstance();
                    // The screen stays open here, so a later Done sends whatever ticket is stored
                    // at that time.
                    startModifyPwdActivity(instance.getPublickKey(), instance.getUid(), instance.getUserId(), instance.getUss());
                } else {
                    ToastUtils2.showToast(mActivity, status.getMessage());
                }
            }

            @Override
            public void onFailure(ThorException e) {
                mActivity.hideLoading();
                ToastUtils2.showToast(mActivity, "");
            }
        });
    }

    @Override
    protected void onTicketReceived(String newTicket) {
        super.onTicketReceived(newTicket);
        // A null or empty ticket is ignored, keeping the previous one for the next modify request.
        if(!TextUtils.isEmpty(newTicket)){
            ticket = newTicket;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either handle is null if its request was never started, hence the checks before
        // cancelling.
        if(getPwdFreeDetailRequestHandler != null){
            getPwdFreeDetailRequestHandler.cancel();
        }
        if(modifyPwdFreeRequestHandler != null){
            modifyPwdFreeRequestHandler.cancel();
        }
    }
}
