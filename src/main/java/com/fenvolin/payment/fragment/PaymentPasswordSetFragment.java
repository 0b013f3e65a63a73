/*
 * Lets the user type a payment password twice on a custom keypad and, when both entries match,
 * sends the encrypted password with the ticket and user identifiers from the arguments to the
 * payment API. A single KeyBoardView serves both PasswordInputEditText fields: whichever field is
 * registered as its click listener receives key presses, and each switch also moves the focused
 * flag so the highlighted field is the one being typed into. Filling the first field hands the
 * keypad to the confirm field, and deleting on an empty confirm field hands it back. The ensure
 * button checks completeness and equality, shows loading and, on a true result, finishes the host
 * activity with RESULT_OK. The pending request is cancelled in onDestroy, and a visible keypad
 * consumes the back press before the base class sees it.
 */
package com.fenvolin.payment.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvolin.lib.analysis.AnalysisAgent;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.payment.R;
import com.fenvolin.payment.net.RequestHandle;
import com.fenvolin.payment.request.BaseRequest;
import com.fenvolin.payment.request.RequestResult;
import com.fenvolin.payment.util.BundleUtils;
import com.fenvolin.payment.util.ToastUtils;
import com.fenvolin.payment.view.KeyBoardView;
import com.fenvolin.payment.widget.PasswordInputEditText;

/**
 * 支付密码设置Fragment.
 */
public class PaymentPasswordSetFragment extends BaseFragment {

    /**
     * Argument keys read in onCreate, where ticket and uid are required;
     * SmsCodeVerifyForBindCardFragment also uses the ticket, uid, buyerId and uss keys to fill the
     * intent that opens this screen.
     */
    public final static String KEY_TICKET = "ticket";
    public final static String KEY_UID = "uid";
    public final static String KEY_BUYER_ID="buyerId";
    public final static String KEY_USS="uss";
    public final static String KEY_IS_FORGET="isForget";

    /**
     * These flags only choose analytics reporting: payByBindCard gates every page and event
     * report, and firstPayByBindCard picks which of two identifiers is sent.
     */
    public final static String KEY_PAY_BY_BIND_CARD = "payByBindCard";
    public final static String KEY_FIRST_PAY_BY_BIND_CARD = "firstPayByBindCard";

    Logger logger = LoggerFactory.getLogger("PaymentPasswordSetFragment");
    private PasswordInputEditText passwordInput;

    private PasswordInputEditText passwordInputConfirm;

    private KeyBoardView keyBoardView;
    /**
     * Handle of the set-password request, kept so onDestroy can cancel it; it stays null until
     * ensure is pressed with two matching complete entries.
     */
    private RequestHandle request;
    private String ticket;
    private String uid;
    private String buyerId;
    private String uss;
    private boolean isForget;
    /**
     * Host activity cast in onAttach; it stays null when the activity does not implement the
     * interface.
     */
    private OnPasswordSetListener listener;

    private boolean payByBindCard;
    private boolean firstPayByBindCard;

    /**
     * Implemented by the host activity; this fragment only ever calls it with true, from
     * onViewCreated in forget mode.
     */
    public interface OnPasswordSetListener{
        public void onSetupModeChanged(boolean isPasswordSetupMode);
    }

    public static PaymentPasswordSetFragment newInstance(Bundle args) {
        PaymentPasswordSetFragment fragment = new PaymentPasswordSetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement the listener, onViewCreated simply skips the
        // notification.
        if(activity instanceof OnPasswordSetListener){
            listener = (OnPasswordSetListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing ticket or uid finishes the host activity and returns before any field is
        // assigned.
        if(bundle==null || !bundle.containsKey(KEY_TICKET)){
            LoggerFactory.getDefaultLogger().e("需要传递参数Ticket");
            getActivity().finish();
            return;
        }
        if(bundle==null || !bundle.containsKey(KEY_UID)){
            LoggerFactory.getDefaultLogger().e("需要传递参数uid");
            getActivity().finish();
            return;
        }
        ticket = BundleUtils.getString(bundle, KEY_TICKET);
        uid = BundleUtils.getString(bundle, KEY_UID);
        buyerId = BundleUtils.getString(bundle, KEY_BUYER_ID);
        uss = BundleUtils.getString(bundle, KEY_USS);
        // Bundle.getBoolean returns false for an absent key, so isForget and both analytics flags
        // default to off.
        isForget = bundle.getBoolean(KEY_IS_FORGET);
        payByBindCard = bundle.getBoolean(KEY_PAY_BY_BIND_CARD);
        firstPayByBindCard = bundle.getBoolean(KEY_FIRST_PAY_BY_BIND_CARD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initViews(inflater,container);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is reported on resume only in the bind-card flow; onPause reports one of two
        // page identifiers chosen by firstPayByBindCard.
        if (payByBindCard) {
            AnalysisAgent.onResume(getActivity(),"p701ofxvelq6lice5n");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (payByBindCard) {
            if (firstPayByBindCard) {
                AnalysisAgent.onPause(getActivity(),"a68b3f.6u70k4gr.0.0");
            } else {
                AnalysisAgent.onPause(getActivity(),"a68b3f.hbqelvyo.0.0");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after initViews, so the host learns of setup mode once the views exist; nothing is
        // sent when isForget is false.
        if(isForget&&listener!=null){
            listener.onSetupModeChanged(true);
        }

    }

    private View initViews(LayoutInflater inflater, ViewGroup container){
        View view = inflater.inflate(R.layout.pay_fragment_password_set,container,false);

        passwordInput = view.findViewById(R.id.pay_password_input);

        passwordInputConfirm = view.findViewById(R.id.pay_password_input_confirm);

        keyBoardView = view.findViewById(R.id.pay_key_board);
        // The keypad starts bound to the first field; listener and focus are always switched
        // together so keys go to the highlighted field.
        keyBoardView.setOnKeyBoardClickListener(passwordInput);
        passwordInput.setFocused(true);
        passwordInputConfirm.setFocused(false);

        passwordInput.setPasswordInputCompleteListener(new PasswordInputEditText.PasswordCompleteListener() {
            @Override
            public void onInputComplete(String passwordText) {
                //进度到确认密码，切换输入对象
                keyBoardView.setOnKeyBoardClickListener(passwordInputConfirm);
                passwordInputConfirm.setFocused(true);
                passwordInput.setFocused(false);
            }

            @Override
            public void onDeleteOnEmpty() {

            }
        });
        passwordInputConfirm.setPasswordInputCompleteListener(new PasswordInputEditText.PasswordCompleteListener() {
            @Override
            public void onInputComplete(String password) {
                // On mismatch both fields are cleared and input restarts at the first field; the
                // keypad is hidden in either outcome, so a match does not submit by itself and the
                // user still has to press ensure.
                if(!passwordInputConfirm.getText().toString().equals(passwordInput.getText().toString())){
                    //两次密码不匹配
                    ToastUtils.show(getActivity(),R.string.pay_input_passwords_not_the_same);
                    //清空密码，重新设置
                    passwordInput.clearPassword();
                    passwordInputConfirm.clearPassword();
                    keyBoardView.setOnKeyBoardClickListener(passwordInput);
                    passwordInput.setFocused(true);
                    passwordInputConfirm.setFocused(false);
                }
                //隐藏键盘
                keyBoardView.hide();
            }

            @Override
            public void onDeleteOnEmpty() {
                //进度到密码，切换输入对象
                keyBoardView.setOnKeyBoardClickListener(passwordInput);
                passwordInput.setFocused(true);
                passwordInputConfirm.setFocused(false);
                // Removing the last character of the first field lets one delete on the empty
                // confirm field continue into the earlier entry, for example six digits become
                // five.
                passwordInput.deleteLast();
            }
        });
        passwordInputConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keypad moves to the confirm field only when the first field holds the
                // maximum length; otherwise it stays on the first field but is still shown.
                if (passwordInput.getText().length() == PasswordInputEditText.getPasswordMaxLength()){
                    keyBoardView.setOnKeyBoardClickListener(passwordInputConfirm);
                    passwordInputConfirm.setFocused(true);
                    passwordInput.setFocused(false);
                }
                if(!keyBoardView.isShowing()) {
                    keyBoardView.show();
                }
            }
        });

        // Tapping the first field always takes the keypad back, even when the confirm field
        // already holds digits.
        passwordInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                keyBoardView.setOnKeyBoardClickListener(passwordInput);
                passwordInput.setFocused(true);
                passwordInputConfirm.setFocused(false);
                if(!keyBoardView.isShowing()) {
                    keyBoardView.show();
                }
            }
        });

        Button ensure = view.findViewById(R.id.pay_password_set_ensure);
        ensure.setOnClickListener(new EnsureClickListener());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a request started by ensure exists to cancel; otherwise request is still null.
        if(request!=null){
            request.cancel();
        }
    }

    /**
     * The keypad is hidden first, then there are three outcomes: either field incomplete gives the
     * six-digit toast, complete but different gives the mismatch toast, and a match reports
     * analytics when payByBindCard, shows loading and sends the request.
     */
    class EnsureClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            keyBoardView.hide();
            if(passwordInput.isInputComplete()&&passwordInputConfirm.isInputComplete()){
                if(!passwordInputConfirm.getText().toString().equals(passwordInput.getText().toString())){
                    ToastUtils.show(getActivity(),R.string.pay_input_passwords_not_the_same);

                    // Unlike the confirm field's own listener, only the confirm entry is cleared
                    // here and the keypad binding is left unchanged.
                    passwordInputConfirm.clearPassword();
                }else {
                    //发起设置密码请求
                    if (payByBindCard) {
                        if (firstPayByBindCard) {
                            AnalysisAgent.sendEvent(getActivity(),"2101",1,"a68b3f.6u70k4gr.finish.0");
                        } else {
                            AnalysisAgent.sendEvent(getActivity(),"2101",1,"a68b3f.hbqelvyo.finish.0");
                        }
                    }
                    // Loading shown here is hidden again in both onPasswordSetResult and onFail.
                    activity.showLoading();
                    // Only the first field's encrypted text is sent; the confirm field serves only
                    // for the equality check.
                    request = payApi.requestSetPaymentPwd(uid,buyerId,uss, ticket, passwordInput.getEncryptText(), new BaseRequest.RequestCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            // The result object is cast to Boolean, where true means the password
                            // was set.
                            onPasswordSetResult((Boolean) data);
                        }

                        public void onPasswordSetResult(Boolean data) {
                            activity.hideLoading();
                            if (data) {
                                ToastUtils.show(getActivity(), R.string.pay_pwd_set_success);

                                // This local shadows the activity field; getActivity() can return
                                // null once the fragment is detached, hence the check before
                                // setting RESULT_OK and finishing.
                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.setResult(Activity.RESULT_OK);
                                    activity.finish();
                                }
                            } else {
                                ToastUtils.show(getActivity(),R.string.pay_pwd_set_failure);
                                AnalysisAgent.sendCustomEvent(activity,"p701ofxvelq6lice5n","payError","",null,"","error_set_pay_password_error",1,0);
                            }
                        }

                        @Override
                        public void onFail(RequestResult.RequestError2 error) {
                            activity.hideLoading();
                            // handleErrorCode gets the first chance at the error code; only when
                            // it returns false is the failure toast shown, and the analytics event
                            // is sent only for server errors.
                            if (!handleErrorCode(error.exception.getErrorCode())) {
                                ToastUtils.show(getActivity(), R.string.pay_pwd_set_failure);
                                if (error.exception.isServerError()) {
                                    AnalysisAgent.sendCustomEvent(activity,"p701ofxvelq6lice5n","payError","",null,error.exception.getErrorCode()+": "+ error.exception.getErrorMessage(),"error_set_pay_password_error",1,0);
                                }
                            }
                        }
                    });
                }
            }else{
                ToastUtils.show(getActivity(),R.string.pay_input_6_number_for_password);
            }
        }

    }

    /**
     * A visible keypad is hidden and the back press is consumed by returning true; otherwise the
     * base class decides.
     */
    @Override
    public boolean isInterceptingBack() {
        boolean intercepting = false;
        if(keyBoardView.isShowing()){
            keyBoardView.hide();
            intercepting = true;
        }else{
            intercepting = super.isInterceptingBack();
        }

        return intercepting;
    }
}
