/*
 * Lets the user turn small-amount password-free payment on or off, change its limit, and read its
 * agreement. State is kept in the UserInfoManager singleton. refreshView reads that state and
 * shows either the limit panel or the opening panel. The enable and disable requests write the
 * server's result back to the singleton. The enable button stays disabled until the agreement
 * checkbox is ticked. A ticket from the arguments, which onTicketReceived can replace, is sent
 * with both requests and passed to the limit-editing screen. Returning from that screen refreshes
 * the view, and onDestroy cancels any request still pending.
 */
package com.fenvolin.payment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenvolin.payment.R;
import com.fenvolin.payment.activity.EditPasswordFreeActivity;
import com.fenvolin.payment.activity.H5PaymentActivity;
import com.fenvolin.payment.utils.AnalyticsUtils;
import com.fenvolin.payment.utils.BundleUtils;
import com.fenvolin.payment.utils.IntentUtils;
import com.fenvolin.payment.utils.ToastUtils;
import com.fenvolin.payment.model.UserInfoManager;
import com.fenvolin.payment.net.RequestHandle;
import com.fenvolin.payment.request.EnablePwdFreeRequest;
import com.fenvolin.payment.request.RequestCallbacks;
import com.fenvolin.payment.request.RequestFailure;

import java.util.HashMap;

/**
 * 免密设置页。
 */
public class PasswordFreeManageFragment extends BaseFragment {

    /**
     * Argument key under which the bundle given to newInstance carries the ticket that onCreate
     * reads.
     */
    public static final String TICKET_KEY = "ticket";
    /**
     * Request code for the limit-editing screen. onActivityResult refreshes the view for this code
     * whatever the result code is.
     */
    private static final int REQUEST_CODE_EDIT_PWD_FREE = 1001;
    private View openContainer;
    private CheckBox agreementCheckBox;
    private View agreementText;
    private Button enableButton;
    private View moneyContainer;
    private TextView moneyText;
    private TextView disableText;
    private View itemContainer;
    /**
     * Sent as the "ticket" parameter of both requests and as the "key_ticket" extra of the edit
     * screen. onTicketReceived may overwrite it later.
     */
    private String ticket;
    /**
     * Handles are kept so that onDestroy can cancel a request whose callback would otherwise touch
     * a destroyed fragment.
     */
    private RequestHandle enableRequest;
    private RequestHandle disableRequest;

    public static PasswordFreeManageFragment newInstance(Bundle bundle) {
        PasswordFreeManageFragment fragment = new PasswordFreeManageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here rather than in newInstance so the ticket is restored from the saved arguments
        // when the fragment is recreated.
        ticket = BundleUtils.getString(getArguments(), TICKET_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Every view looked up below is used by the listeners in onViewCreated and by refreshView,
        // so these lookups must happen before either runs.
        View view = LayoutInflater.from(activity).inflate(R.layout.pay_fragment_pwd_free_manage, container, false);
        openContainer = view.findViewById(R.id.container_password_free_open);
        agreementCheckBox = view.findViewById(R.id.check_pwd_free_user_agreement);
        agreementText = view.findViewById(R.id.text_pwd_free_user_agreement);
        enableButton = view.findViewById(R.id.btn_enable);
        moneyContainer = view.findViewById(R.id.container_manage_pwd_free_money);
        itemContainer = view.findViewById(R.id.container_password_free_item);
        moneyText = view.findViewById(R.id.manage_payment_pwd_free_money);
        disableText = view.findViewById(R.id.text_disable_pwd_free);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 启用按钮的点击监听
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four tracked listeners share this page id and name. Only the suffix
                // (".open", ".pay_limit", ".agree", ".close") tells the events apart.
                String pageId = "a68b3f.my_bank_card.no_password_pay_setting";
                String name = "我的银行卡页面－设置小额免密";
                AnalyticsUtils.sendEvent(activity, pageId + ".open", name + "－开启", null);
                requestEnable();
            }
        });

        // 修改小额免密时的点击监听
        itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pageId = "a68b3f.my_bank_card.no_password_pay_setting";
                String name = "我的银行卡页面－设置小额免密";
                AnalyticsUtils.sendEvent(activity, pageId + ".pay_limit", name + "－修改免密额度", null);
                openEditPassword();
            }
        });

        // 协议选择框的选中监听
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The enable button follows the checkbox, so enabling cannot be requested until
                // the agreement is accepted.
                if (isChecked) {
                    String pageId = "a68b3f.my_bank_card.no_password_pay_setting";
                    String name = "我的银行卡页面－设置小额免密";
                    AnalyticsUtils.sendEvent(activity, pageId + ".agree", name + "－勾选协议", null);
                    enableButton.setEnabled(true);
                } else {
                    enableButton.setEnabled(false);
                }
            }
        });

        // 默认设置为没有选中
        agreementCheckBox.setChecked(false);
        // CompoundButton notifies its listener only when the checked state changes, so if the box
        // is already unchecked the listener does not fire. The button is therefore disabled
        // explicitly as well.
        enableButton.setEnabled(false);

        // 关闭免密时的点击监听
        disableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pageId = "a68b3f.my_bank_card.no_password_pay_setting";
                String name = "我的银行卡页面－设置小额免密";
                AnalyticsUtils.sendEvent(activity, pageId + ".close", name + "－关闭", null);
                requestDisable();
            }
        });


        // 打开协议H5页的点击监听
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAgreement();
            }
        });

        // Runs after the listeners are attached, so the setChecked(false) inside refreshView also
        // disables the enable button through the checkbox listener.
        refreshView();
    }


    /**
     * 打开协议网页。
     */
    private void openAgreement() {
        // The agreement URL comes from UserInfoManager at click time, so the latest stored value
        // is opened.
        Intent intent = IntentUtils.createIntent(getActivity(),
                "com.fenvolin.payment.ACTION_H5",
                H5PaymentActivity.class);
        intent.putExtra("isGetRequesst", true);
        intent.putExtra("url",
                UserInfoManager.getInstance().getFreePwdAgreementUrl());
        intent.putExtra("title",
                getString(R.string.pay_h5_title_user_agreement));
        startActivity(intent);
    }

    /**
     * 根据当前的小额免密状态，调整显示的视图。
     */
    private void refreshView() {
        // Exactly one of the two panels is visible. The limit panel is shown when password-free
        // payment is enabled, and the opening panel otherwise.
        if (UserInfoManager.getInstance().hasEnablePwdFree()) {
            moneyContainer.setVisibility(View.VISIBLE);
            openContainer.setVisibility(View.GONE);
            // The stored limit is formatted into the pay_money string resource.
            moneyText.setText(getString(R.string.pay_money, UserInfoManager.getInstance().getPwdFreeMoney()));
        } else {
            moneyContainer.setVisibility(View.GONE);
            openContainer.setVisibility(View.VISIBLE);

            // 将协议选择框恢复为未选中
            agreementCheckBox.setChecked(false);
        }
    }

    /**
     * 启用小额免密。
     */
    private void requestEnable() {
        // The enable and disable requests use the same request class with the same uid and ticket.
        // Only "type" differs: "1" here and "2" in requestDisable.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", UserInfoManager.getInstance().getUid());
        params.put("ticket", this.ticket);
        params.put("type", "1");

        // The loading indicator is hidden in every callback path, both onFail and
        // handleEnableResult.
        activity.showLoading();
        enableRequest = new EnablePwdFreeRequest(activity, params,
                new RequestCallbacks.RequestCallback() {
            @Override
            public void onSuccess(Object object) {
                handleEnableResult((EnablePwdFreeRequest.PasswordFreeResult) object);
            }

            @Override
            public void onFail(RequestFailure.RequestError error) {
                activity.hideLoading();
                // For code 1010 the user's key, uid, user id and uss are passed to
                // startModifyPwdActivity instead of a toast. Any other code shows the error as a
                // toast.
                if (error.error.getCode() == 1010) {
                    UserInfoManager userInfoManager = UserInfoManager.getInstance();
                    startModifyPwdActivity(userInfoManager.getPublickKey(), userInfoManager
                            .getUid(), userInfoManager.getUserId(), userInfoManager.getUss());
                } else {
                    ToastUtils.show(activity, error.error);
                }
            }

            // The server's enabled flag, limit and description overwrite the stored values.
            // refreshView then switches panels according to what the server returned.
            private void handleEnableResult(EnablePwdFreeRequest.PasswordFreeResult data) {
                activity.hideLoading();
                UserInfoManager.getInstance().setEnablePwdFree(data.enabled);
                UserInfoManager.getInstance().setPwdFreeMoney(data.money);
                UserInfoManager.getInstance().setFreePwdDesc(data.desc);
                ToastUtils.show(activity, R.string.pay_pwd_free_modify_success);
                refreshView();
            }
        }).execute();
    }

    /**
     * 打开修改小额免密额度的页面。
     */
    private void openEditPassword() {
        Intent intent = IntentUtils.createIntent(activity,
                "com.fenvolin.payment.ACTION_EDIT_PWD_FREE",
                EditPasswordFreeActivity.class);
        intent.putExtra("key_ticket", ticket);
        startActivityForResult(intent, REQUEST_CODE_EDIT_PWD_FREE);
    }

    /**
     * 关闭小额免密。
     */
    private void requestDisable() {
        // Same parameters as requestEnable except "type" is "2".
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", UserInfoManager.getInstance().getUid());
        params.put("type", "2");
        params.put("ticket", this.ticket);

        activity.showLoading();
        disableRequest = new EnablePwdFreeRequest(activity, params, new RequestCallbacks.RequestCallback() {
            @Override
            public void onSuccess(Object object) {
                handleDisableResult((EnablePwdFreeRequest.PasswordFreeResult) object);
            }

            @Override
            public void onFail(RequestFailure.RequestError error) {
                activity.hideLoading();
                // Same handling of code 1010 as in requestEnable.
                if (error.error.getCode() == 1010) {
                    UserInfoManager userInfoManager = UserInfoManager.getInstance();
                    startModifyPwdActivity(userInfoManager.getPublickKey(), userInfoManager.getUid(),
                            userInfoManager.getUserId(), userInfoManager.getUss());
                } else {
                    ToastUtils.show(activity, error.error);
                }
            }

            // Unlike enabling, success does not refresh this screen. It stores the result and
            // finishes the host activity with RESULT_OK, leaving the caller to react.
            private void handleDisableResult(EnablePwdFreeRequest.PasswordFreeResult data) {
                UserInfoManager.getInstance().setEnablePwdFree(data.enabled);
                UserInfoManager.getInstance().setPwdFreeMoney(data.money);
                UserInfoManager.getInstance().setFreePwdDesc(data.desc);

                activity.hideLoading();
                ToastUtils.show(activity, R.string.pay_pwd_free_diabled);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }).execute();
    }

    /**
     * An empty or null ticket is ignored, so the ticket already held is kept.
     */
    @Override
    protected void onTicketReceived(String ticket) {
        super.onTicketReceived(ticket);
        if (!TextUtils.isEmpty(ticket)) {
            this.ticket = ticket;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code triggers a refresh, because the edit screen may have changed the stored
        // limit either way.
        if (requestCode == REQUEST_CODE_EDIT_PWD_FREE) {
            // 从修改小额免密返回时
            refreshView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each handle is null until its request has been started once, hence the separate checks.
        if (enableRequest != null) {
            enableRequest.cancel();
        }
        if (disableRequest != null) {
            disableRequest.cancel();
        }
    }
}
