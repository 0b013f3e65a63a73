/*
 * Runs a payment-password flow driven by onPasswordInputComplete and the step counter. Step 0
 * verifies the current password with the server. Step 1 takes the new password, and step 2 asks
 * for it again before sending it with the token from step 0. When the action argument is
 * ACTION_CHECK_ID, the flow stops after verification and returns the token as a "ticket" result
 * instead. Prompts animate between steps, while a custom keyboard types into the main input. A
 * failed verification offers a forgotten-password path whose RESULT_OK also finishes this screen.
 * Any pending request is cancelled in onDestroy.
 */
package com.fenvolin.payment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.fenvolin.lib.analysis.AnalysisAgent;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.payment.R;
import com.fenvolin.payment.activity.PickBankCardActivity;
import com.fenvolin.payment.dialog.PromptDialog;
import com.fenvolin.payment.utils.BundleUtils;
import com.fenvolin.payment.utils.IntentUtils;
import com.fenvolin.payment.utils.ToastUtils;
import com.fenvolin.payment.net.RequestHandle;
import com.fenvolin.payment.request.PasswordCheckRequest;
import com.fenvolin.payment.request.RequestCallbacks;
import com.fenvolin.payment.request.RequestFailure;
import com.fenvolin.payment.view.KeyBoardView;
import com.fenvolin.payment.widget.PasswordInputEditText;

public class PasswordModifyFragment extends BaseFragment implements PasswordInputEditText.PasswordCompleteListener {

    /**
     * Request code for the forgotten-password activity started from the error dialog.
     * onOtherResult checks for it.
     */
    private static final int REQUEST_FORGET_PWD = 1001;

    /** 只校验支付密码，并把得到的ticket返回。 */
    public static final int ACTION_CHECK_ID = 101;

    public static final String UID_KEY = "uid";
    public static final String BUYER_ID_KEY = "buyerId";
    public static final String USS_KEY = "uss";
    public static final String PUBLIC_KEY_KEY = "publicKey";

    public static final String ACTION_KEY = "action";

    private String uid;
    private String buyerId;
    private String uss;

    /**
     * Read with BundleUtils.getInt. Any value other than ACTION_CHECK_ID runs the full
     * change-password flow.
     */
    private int action;

    private PasswordInputEditText passwordInput;
    private PasswordInputEditText secondaryInput;
    private KeyBoardView keyBoard;
    private TextView promptText;

    private RequestHandle checkRequest;
    private RequestHandle setPwdRequest;

    /**
     * Taken from the step-1 callback argument and sent to the server in step 2. firstEntry and
     * secondEntry are only compared with each other.
     */
    private String newPassword;

    private String firstEntry;
    private String secondEntry;

    /**
     * Token returned by a successful step-0 check. It is sent with the new password so the server
     * can tie the change to that verification.
     */
    private String checkToken;

    // 0: 校验原密码，1: 第一次输入新密码，2: 确认新密码
    private int step = 0;

    /**
     * Both animations are loaded once in onCreate and reused by every showPrompt call.
     */
    private Animation enterAnimation;

    private Animation exitAnimation;

    /**
     * When the arguments lack a uid, this logs an error and returns null instead of a fragment, so
     * callers must handle null.
     */
    public static PasswordModifyFragment newInstance(Bundle args) {
        PasswordModifyFragment passwordModifyFragement = null;
        if(!args.containsKey(UID_KEY)) {
            LoggerFactory.getDefaultLogger().e("参数uid不能为空");
        } else {
            passwordModifyFragement = new PasswordModifyFragment();
            passwordModifyFragement.setArguments(args);
        }
        return passwordModifyFragement;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        uid = BundleUtils.getString(args, UID_KEY);
        buyerId = BundleUtils.getString(args, BUYER_ID_KEY);
        uss = BundleUtils.getString(args, USS_KEY);
        action = BundleUtils.getInt(args, ACTION_KEY);

        // The title follows the mode. Check-only mode is titled as identity verification, and any
        // other action as password modification.
        if(action == PasswordModifyFragment.ACTION_CHECK_ID) {
            activity.setTitle(R.id.title, R.string.pay_check_id);
        } else {
            activity.setTitle(R.id.title, R.string.pay_title_activity_modify_password);
        }

        enterAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pay_fade_in_right);
        exitAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pay_fade_out_left);
        // The loaded durations are overridden to 300 ms for both directions.
        enterAnimation.setDuration(300);
        exitAnimation.setDuration(300);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // promptText is assigned in onCreateView, which runs before this, so the first prompt can
        // be set here.
        if(action == ACTION_CHECK_ID) {
            promptText.setText(R.string.pay_input_pay_password);
        } else {
            promptText.setText(R.string.pay_input_old_password);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pay_fragment_modify_password,container,false);
        passwordInput = view.findViewById(R.id.pay_password_input);
        secondaryInput = view.findViewById(R.id.pay_password_input_trains);
        promptText = view.findViewById(R.id.modify_prompt);

        keyBoard = view.findViewById(R.id.pay_key_board);

        // Keys go only to passwordInput. secondaryInput is never typed into and is only animated
        // in showPrompt.
        keyBoard.setOnKeyBoardClickListener(passwordInput);

        passwordInput.setPasswordInputCompleteListener(this);

        passwordInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input reopens the keyboard if it was hidden, for example by the back
                // key in isInterceptingBack.
                if (!keyBoard.isShowing()) {
                    keyBoard.show();
                }
            }
        });

        return view;
    }

    @Override
    public void onPasswordInputComplete(String password) {
        // Each completed entry is handled according to step. Step 0 moves forward only on a server
        // success, step 1 always moves forward, and step 2 either submits or falls back to 1.
        switch (step) {
            // 开始校验原始密码
            case 0 :
                // The handle is kept so onDestroy can cancel the check if the fragment goes away
                // first.
                checkRequest = payApi.requestCheckOldPwd(uid, buyerId, uss, password,
                        new RequestCallbacks.RequestCallback() {
                            @Override
                            public void onSuccess(Object object) {
                                handleCheckResult((PasswordCheckRequest.PasswordCheckResult) object);
                            }

                            @Override
                            public void onFail(RequestFailure.RequestError error) {
                                activity.hideLoading();
                                // The input is cleared on a network or server failure so the user
                                // can retype. Step stays at 0.
                                passwordInput.clear();
                                // The toast and analytics event are sent only when handleErrorCode
                                // reports that it did not handle the code.
                                if (!handleErrorCode(error.error.getCode())) {
                                    ToastUtils.show(getActivity(), error.error);
                                    if(error.error.hasDetail()) {
                                        AnalysisAgent.sendCustomEvent(activity, "p794lkbggwx1eazb6f",
                                                "payError", "", null,
                                                error.error.getCode() + ": " + error.error.getMessage(),
                                                "error_submit_old_password_error", 1, 0);
                                    }
                                }
                            }

                            private void handleCheckResult(PasswordCheckRequest.PasswordCheckResult passwordCheckResult) {
                                activity.hideLoading();
                                if (passwordCheckResult.success) {
                                    // In check-only mode the token is returned and the activity is
                                    // finished at once. The early return skips clearing the input.
                                    if (action == ACTION_CHECK_ID) {
                                        returnTicket(passwordCheckResult.token);
                                        return;
                                    } else {
                                        // In the full flow the step moves to 1 and the token is
                                        // saved for the final request.
                                        step++;
                                        showPrompt(R.string.pay_input_new_password);
                                        checkToken = passwordCheckResult.token;
                                    }
                                } else {
                                    // A wrong password opens a dialog offering retry or the
                                    // forgotten-password path. Step stays at 0.
                                    showErrorDialog(passwordCheckResult.message);
                                    AnalysisAgent.sendCustomEvent(activity, "p794lkbggwx1eazb6f",
                                            "payError", "", null, passwordCheckResult.message,
                                            "error_submit_old_password_error", 1, 0);
                                }
                                // Reached after success in the full flow and after a wrong
                                // password, so the next entry starts empty.
                                passwordInput.clear();
                            }
                        });
                activity.showLoading(false);
                break;

            // 接收新密码的第一次输入
            case 1 :
                // Both the callback value and the widget text are kept. Only the widget texts of
                // the two entries are compared.
                newPassword = password;
                firstEntry = passwordInput.getText().toString();
                step++;
                passwordInput.clear();
                showPrompt(R.string.pay_input_confirm_password);
                break;

            // 接收新密码的第二次输入
            case 2 :
                secondEntry = passwordInput.getText().toString();
                // For example, a first entry of 123456 and a second of 123465 do not match. Step
                // returns to 1 and the new-password prompt is shown again, so both entries must be
                // retyped.
                if(firstEntry.equals(secondEntry)) {
                    // Runs only when the two entries match. It sends the step-0 token together
                    // with the new password.
                    setPwdRequest = payApi.requestSetPaymentPwd(uid, buyerId, uss, checkToken, newPassword,
                            new RequestCallbacks.RequestCallback() {
                                @Override
                                public void onSuccess(Object object) {
                                    handleSetPwdResult((Boolean) object);
                                }

                                @Override
                                public void onFail(RequestFailure.RequestError error) {
                                    activity.hideLoading();
                                    if (!handleErrorCode(error.error.getCode())) {
                                        ToastUtils.show(getActivity(), error.error);
                                        if (error.error.hasDetail()) {
                                            AnalysisAgent.sendCustomEvent(activity,
                                                    "p794lkbggwx1eazb6f", "payError", "", null,
                                                    error.error.getCode() + ": " + error.error.getMessage(),
                                                    "error_change_password_error", 1, 0);
                                        }

                                    }
                                }

                                // On success the host activity is finished with RESULT_OK. On
                                // failure a toast is shown and an analytics event is sent.
                                private void handleSetPwdResult(Boolean success) {
                                    activity.hideLoading();
                                    if (success) {
                                        ToastUtils.show(getActivity(), R.string.pay_pwd_modify_success);
                                        finishWithResultOk();
                                    } else {
                                        ToastUtils.show(getActivity(), R.string.pay_pwd_modify_failure);
                                        AnalysisAgent.sendCustomEvent(activity, "p794lkbggwx1eazb6f",
                                                "payError", "", null, "", "error_change_password_error", 1, 0);
                                    }
                                }
                            });
                    activity.showLoading();
                } else {
                    step--;
                    ToastUtils.show(getActivity(), R.string.pay_input_new_pwd_again);
                    passwordInput.clear();
                    showPrompt(R.string.pay_input_new_password);
                }
                break;
        }
    }

    /**
     * Clearing the input needs no action in this flow, so this callback does nothing.
     */
    @Override
    public void onInputCleared() {

    }

    /**
     * Finishes the host activity with RESULT_OK and the token under the "ticket" extra. It does
     * nothing if the fragment is detached.
     */
    private void returnTicket(String ticket) {
        Intent data = new Intent();
        data.putExtra("ticket", ticket);
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    /**
     * Finishes with RESULT_OK and no data. Used after a successful change and after the
     * forgotten-password path succeeds.
     */
    private void finishWithResultOk() {
        Activity activity = getActivity();
        if(activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    /**
     * The dialog is skipped when there is no activity or it is finishing. The primary button
     * dismisses so the user can retry, and the secondary button starts the bank-card activity with
     * the identity values.
     */
    public void showErrorDialog(String msg) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            PromptDialog promptDialog = PromptDialog.create(getActivity());
            promptDialog.setMessage(msg);
            promptDialog.setPrimaryButton(R.string.pay_try_again, new PromptDialog.DialogClickListener() {
                @Override
                public void onClick(PromptDialog dialog) {
                    dialog.dismiss();
                }
            });
            promptDialog.setSecondaryButton(R.string.pay_password_forget, new PromptDialog.DialogClickListener() {
                @Override
                public void onClick(PromptDialog dialog) {
                    dialog.dismiss();
                    Intent intent = IntentUtils.createIntent(getActivity(),
                            "com.fenvolin.payment.ACTION_AUTHENTICATED",
                            PickBankCardActivity.class);
                    intent.putExtra(UID_KEY, uid);
                    intent.putExtra(BUYER_ID_KEY, buyerId);
                    intent.putExtra(USS_KEY, uss);
                    startActivityForResult(intent, REQUEST_FORGET_PWD);
                }
            });
            promptDialog.show();
        }
    }


    /**
     * The old prompt and the input fade out and the new prompt fades in. The input stays hidden
     * until the enter animation ends, when the listener shows it again. Each call sets a new
     * listener that replaces the previous one.
     */
    private void showPrompt(int promptId) {
        promptText.startAnimation(exitAnimation);
        passwordInput.setVisibility(View.GONE);
        passwordInput.startAnimation(exitAnimation);
        promptText.setText(promptId);
        promptText.startAnimation(enterAnimation);
        secondaryInput.startAnimation(enterAnimation);
        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                passwordInput.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (checkRequest != null) {
            checkRequest.cancel();
        }
        if (setPwdRequest != null) {
            setPwdRequest.cancel();
        }
    }

    @Override
    public boolean isInterceptingBack() {
        boolean isInterceptingBack;
        if(keyBoard != null && keyBoard.isShowing()) {
            keyBoard.hide();
            isInterceptingBack = true;
        } else {
            isInterceptingBack = super.isInterceptingBack();
        }
        return isInterceptingBack;
    }

    @Override
    public void onOtherResult(int requestCode, int resultCode, Intent data) {
        super.onOtherResult(requestCode, resultCode, data);
        // A successful forgotten-password flow ends this screen the same way as a successful
        // change.
        if (requestCode == REQUEST_FORGET_PWD && resultCode == Activity.RESULT_OK) {
            finishWithResultOk();
        }
    }
}
