/*
 * Shows the user's bound bank cards and, below them, the password, free-password and
 * fingerprint-payment setting rows. Loading starts in onViewCreated: a uid is fetched once through
 * ThorManager and cached, then the card-list request fills the adapter and the shared
 * UserInfoManager, and each row's visibility is derived from that shared state and the card count.
 * Turning fingerprint payment on, or opening free-password settings, first needs a ticket from
 * password or SMS verification, and verifyMode records which flow asked for it so onTicketReceived
 * can route the ticket. Child screens are started for results that trigger reloads, and onDestroy
 * cancels every pending request.
 */
package com.fenvolin.payment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.analysis.AnalysisAgent;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.payment.R;
import com.fenvolin.payment.activity.BankCardDetailActivity;
import com.fenvolin.payment.activity.BaseActivity;
import com.fenvolin.payment.activity.H5PaymentActivity;
import com.fenvolin.payment.activity.InputBankcardNumberActivity;
import com.fenvolin.payment.activity.ManagePwdFreeActivity;
import com.fenvolin.payment.activity.PasswordManageActivity;
import com.fenvolin.payment.adapter.BankCardAdapter;
import com.fenvolin.payment.api.PaySdkService;
import com.fenvolin.payment.dialog.PromptDialog;
import com.fenvolin.payment.fingerprint.BioAuthParams;
import com.fenvolin.payment.fingerprint.BioPermissionUtil;
import com.fenvolin.payment.fingerprint.FingerprintAuthHelper;
import com.fenvolin.payment.fingerprint.FingerprintKeyRequest;
import com.fenvolin.payment.fingerprint.FingerprintPrepareRequest;
import com.fenvolin.payment.fingerprint.SoterVerifyRequest;
import com.fenvolin.payment.util.AnalyticsUtils;
import com.fenvolin.payment.util.BundleUtils;
import com.fenvolin.payment.util.IntentUtils;
import com.fenvolin.payment.util.PaymentUtils;
import com.fenvolin.payment.util.ToastUtils;
import com.fenvolin.payment.model.BankCardTypeInfo;
import com.fenvolin.payment.model.UidModel;
import com.fenvolin.payment.model.UserInfoManager;
import com.fenvolin.payment.net.RequestHandle;
import com.fenvolin.payment.request.BankListRequest;
import com.fenvolin.payment.request.BaseRequest;
import com.fenvolin.payment.request.CheckFreePwdRequest;
import com.fenvolin.payment.request.RequestFailure;
import com.fenvolin.payment.view.ErrorView;
import com.fenvolin.payment.widget.NoScrollListView;
import com.fenvolin.payment.widget.PasswordInputEditText;
import com.tencent.b.a.c_2;
import com.tencent.b.b.f.f;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.util.HashMap;

/**
 * Also acts as the item-click listener of the card list, set in initView, so tapping a card opens
 * its detail screen.
 */
public class MyBankCardFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult matches on them to decide
     * whether to reload the card list or only refresh the free-password row.
     */
    private static final int REQUEST_INPUT_BANKCARD = 1001;
    private static final int REQUEST_BANK_DETAIL = 1002;
    private static final int REQUEST_MANAGE_PWD_FREE = 1003;

    // What the received ticket is used for after password verification
    private static final int STATE_FREE_PWD = 1;
    /**
     * verifyMode starts at 0, matching neither state, so a ticket that arrives before either flow
     * sets it is ignored by onTicketReceived.
     */
    private static final int STATE_FINGERPRINT = 2;

    /**
     * Argument keys read in onCreate; newInstance requires the user id and uss to be non-empty,
     * while isSeller is optional and defaults to false.
     */
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_IS_SELLER = "isSeller";
    public static final String KEY_USS = "uss";
    /**
     * Set when a new card was bound, so the next successful list load shows the bind-success toast
     * exactly once and then clears it.
     */
    private boolean bindSuccessPending = false;
    private NoScrollListView bankListView;
    private ErrorView errorView;
    private View bindNewCardContainer;
    private Button addBindButton;
    private View addBankContainer;
    private View managePasswordContainer;
    private View freePwdContainer;
    private TextView freePwdDesc;
    private BankCardAdapter bankCardAdapter;
    private boolean isSeller;
    private String buyerId;
    private String uss;
    /**
     * Last card-list result, null until the first load succeeds; the add-card and manage-password
     * listeners read the owner name, card list and public key from it.
     */
    private BankListRequest.BankCardListResult bankListInfo;
    /**
     * Holds STATE_FREE_PWD or STATE_FINGERPRINT; it is written just before a verification screen
     * is started and read when the ticket comes back.
     */
    private int verifyMode;
    private RequestHandle smsRequest;

    /**
     * Runs the fingerprint key preparation and authentication; it is created in onCreate and
     * released after each authentication result.
     */
    private FingerprintAuthHelper requestRunner;
    private View fingerprintContainer;
    private TextView fingerprintDesc;
    private ImageView fingerprintSwitch;
    /**
     * Request handles kept only so onDestroy can cancel whatever is still running; each stays null
     * until its request is first started.
     */
    private RequestHandle freePwdRequest;
    private RequestHandle disableFingerprintRequest;
    private RequestHandle bankListRequest;
    private Cancellable uidCancellable;
    /**
     * Cached after the first successful fetchUid; while it is empty, loadBankCards fetches it
     * before loading the list.
     */
    private String uid;

    /**
     * Returns null instead of a fragment when the arguments are missing or lack the user id or
     * uss, so callers must check the result before adding it.
     */
    public static MyBankCardFragment newInstance(Bundle args) {
        MyBankCardFragment fragment = null;
        if (args != null && !TextUtils.isEmpty(args.getString(KEY_USER_ID)) && !TextUtils.isEmpty(args.getString(KEY_USS))) {
            fragment = new MyBankCardFragment();
            fragment.setArguments(args);
        } else {
            LoggerFactory.getDefaultLogger().e("缺少参数");
        }
        return fragment;
    }

    /**
     * Copies the arguments into fields and into the UserInfoManager singleton before
     * super.onCreate, so the shared state holds this user's id and uss before any request is
     * built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        buyerId = BundleUtils.getString(bundle, KEY_USER_ID);
        isSeller = BundleUtils.getBoolean(bundle, KEY_IS_SELLER, false);
        uss = BundleUtils.getString(bundle, KEY_USS);
        UserInfoManager.getInstance().setUserId(buyerId);
        UserInfoManager.getInstance().setUss(uss);
        requestRunner = new FingerprintAuthHelper(activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    /**
     * The adapter is attached before loadBankCards, so updateBankListView can fill it as soon as
     * the list result arrives.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bankCardAdapter = new BankCardAdapter(getActivity());
        bankListView.setAdapter(bankCardAdapter);
        loadBankCards();
    }

    /**
     * Two-step loading: without a cached uid, fetchUid runs first and calls back into this method
     * on success, which then takes the list branch.
     */
    void loadBankCards() {
        if (TextUtils.isEmpty(uid)) {
            fetchUid();
        } else {
            loadUserBankList(uid, buyerId, uss);
        }
    }

    /**
     * The returned Cancellable is stored so both the loading dialog's cancel action and onDestroy
     * can stop the request.
     */
    void fetchUid() {
        uidCancellable = ThorManager.getInstance().getService(PaySdkService.class).requestUid(new ThorCallback() {
            @Override
            public void onSuccess(@NonNull ThorStatus thorStatus, @Nullable Object result) {
                // The untyped result is cast to UidModel and handed to the typed helper below.
                onUidResult(thorStatus, (UidModel) result);
            }

            public void onUidResult(@NonNull ThorStatus thorStatus, @Nullable UidModel result) {
                // Only status code 0 with a result counts as success; the uid is then cached here
                // and in UserInfoManager before the list load continues.
                if (thorStatus.getCode() == 0 && result != null) {
                    uid = result.id;
                    UserInfoManager.getInstance().setUid(uid);
                    loadBankCards();
                } else {
                    // Both failure paths hide the loading dialog and switch the screen to the
                    // error view, from which onRetry calls retryLoad.
                    activity.hideLoading();
                    showError(thorStatus.getMessage());
                }
            }

            @Override
            public void onFailure(@NonNull ThorException e) {
                activity.hideLoading();
                showError("");
            }
        });
        // The loading dialog is shown after the request has been started so its cancel action can
        // reach uidCancellable.
        activity.showLoading(null, new BaseActivity.CancelAction() {
            @Override
            public void onCancelled() {
                if (uidCancellable != null) {
                    uidCancellable.cancel();
                }
            }
        });
    }

    /**
     * Looks up every view and wires all click handlers; both the add-bank row and the
     * bind-new-card button start the same add-card flow.
     */
    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.pay_fragment_my_bank, container, false);
        bankListView = view.findViewById(R.id.bank_list);
        bankListView.setOnItemClickListener(this);
        errorView = view.findViewById(R.id.errorView);
        bindNewCardContainer = view.findViewById(R.id.container_bind_new_card);
        addBindButton = view.findViewById(R.id.btn_bind_new_card);
        addBankContainer = view.findViewById(R.id.add_bank_container);
        managePasswordContainer = view.findViewById(R.id.manage_password_container);
        freePwdContainer = view.findViewById(R.id.manage_password_free_container);
        freePwdDesc = view.findViewById(R.id.manage_payment_password_free_desc);
        fingerprintContainer = view.findViewById(R.id.manage_fingerprint_container);
        fingerprintDesc = view.findViewById(R.id.manage_payment_fingerprint_desc);
        fingerprintSwitch = view.findViewById(R.id.iv_fingerprint_switch);
        fingerprintSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch's action depends on the stored fingerprint status: when it is on, a
                // confirm dialog precedes disabling, otherwise the enable flow starts.
                if (UserInfoManager.getInstance().getFingerprintStatus()) {
                    AnalyticsUtils.trackEvent(activity, "a68b3f.my_bank_card.zhiwen_pay_close.0", "我的银行卡－指纹支付关闭", null);
                    // The first button only dismisses and tracks; the second dismisses, tracks and
                    // disables fingerprint payment with the loading dialog and toasts shown.
                    activity.showSelectionDialog(R.string.pay_close_fingerprint, R.string.pay_cancel, new PromptDialog.DialogClickListener() {
                        @Override
                        public void onClick(PromptDialog dialog) {
                            dialog.dismiss();
                            AnalyticsUtils.trackEvent(activity, "a68b3f.my_bank_card.zhiwen_pay_close.1", "我的银行卡－指纹支付关闭－弹框取消", null);
                        }
                    }, R.string.pay_confirm_close, new PromptDialog.DialogClickListener() {
                        @Override
                        public void onClick(PromptDialog dialog) {
                            dialog.dismiss();
                            AnalyticsUtils.trackEvent(activity, "a68b3f.my_bank_card.zhiwen_pay_close.2", "我的银行卡－指纹支付关闭－弹框确认关闭", null);
                            disableFingerprint(true);
                        }
                    });
                } else {
                    AnalyticsUtils.trackEvent(activity, "a68b3f.my_bank_card.zhiwen_pay_open.0", "我的银行卡－指纹支付开启", null);
                    // When c_2.b(activity) is false, no verification starts and a dismiss-only
                    // prompt with pay_system_has_no_fingerprint is shown instead.
                    if (c_2.b(activity)) {
                        startFingerprintEnable();
                    } else {
                        activity.showPromptMessage(activity.getString(R.string.pay_system_has_no_fingerprint), 0, new PromptDialog.DialogClickListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }
        });
        setupAgreementText();
        addBankContainer.setOnClickListener(new AddBankClickListener());
        managePasswordContainer.setOnClickListener(new ManagePasswordClickListener());
        freePwdContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEvent(activity, "a68b3f.my_bank_card.no_password_pay.0", "我的银行卡页面－小额免密", null);
                requestNoPasswordPay();
            }
        });
        addBindButton.setOnClickListener(new AddBankClickListener());
        // The error view's retry hides itself and restarts loading, including the uid fetch when
        // no uid is cached yet.
        errorView.setCallback(new ErrorView.RetryCallback() {
            @Override
            public void onRetry() {
                retryLoad();
            }
        });
        return view;
    }

    /**
     * Users with a payment password verify it through startModifyPwdActivity with the stored
     * public key; those without go through SMS verification first. Both paths set verifyMode to
     * STATE_FINGERPRINT, so the returned ticket reaches enableFingerprint.
     */
    private void startFingerprintEnable() {
        UserInfoManager infoManager = UserInfoManager.getInstance();
        if (infoManager.hasPassword()) {
            verifyMode = STATE_FINGERPRINT;
            startModifyPwdActivity(infoManager.getPublickKey(), infoManager.getUid(), buyerId, uss);
        } else {
            requestSmsCheck();
        }
    }

    /**
     * Asks the server to send an SMS check; the returned seqId is needed to open the SMS
     * verification screen.
     */
    private void requestSmsCheck() {
        smsRequest = payApi.requestCheckUserSms(uid, buyerId, uss, new BaseRequest.RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                onSmsCodeReceived((String) result);
            }

            public void onSmsCodeReceived(String seqId) {
                activity.hideLoading();
                // An empty seqId only hides the loading dialog, so no verification screen opens
                // and verifyMode keeps its previous value.
                if (!TextUtils.isEmpty(seqId)) {
                    verifyMode = STATE_FINGERPRINT;
                    startSmsVerifyActivity(UserInfoManager.getInstance().getUid(), buyerId, uss, seqId);
                }
            }

            @Override
            public void onFail(RequestFailure.ErrorInfo error) {
                activity.hideLoading();
                ToastUtils.show(activity, error.error);
            }
        });
        // Passing the handle lets the loading dialog cancel this request.
        activity.showLoading(smsRequest);
    }

    /**
     * Two asynchronous stages run in order: the auth key is prepared first, and only if
     * prepareGetKeyResult.a() holds is the fingerprint authenticated, with the ticket passed on to
     * SoterVerifyRequest.
     */
    private void enableFingerprint(final String ticket) {
        activity.showLoading();
        prepareFingerprintAuth(new com.tencent.b.b.a.b_2<com.tencent.b.b.a.c_2>() {
            @Override
            public void a(@NonNull com.tencent.b.b.a.c_2 prepareGetKeyResult) {
                activity.hideLoading();
                if (prepareGetKeyResult.a()) {
                    AnalyticsUtils.trackEvent(activity, "a68b3f.my_bank_card.0.0", "prepareFingerprintAuthKey", "enableBioPayNative", "code", "0");
                    // A fresh a_2 instance is created for each enable attempt and handed to
                    // authenticate.
                    com.tencent.b.b.c.a_2 cryptoObject = new com.tencent.b.b.c.a_2();
                    authenticateFingerprint(cryptoObject, ticket, new com.tencent.b.b.a.b_2<com.tencent.b.b.a.a_2>() {
                        @Override
                        public void a(@NonNull com.tencent.b.b.a.a_2 authenticationResult) {
                            activity.hideLoading();
                            // The helper is released as soon as an authentication result arrives,
                            // on both branches.
                            requestRunner.release();
                            if (authenticationResult.a()) {
                                ToastUtils.show(activity, R.string.pay_fingerprint_enable);
                                // The stored status is set from the result in this branch before
                                // refreshFingerprintState redraws the switch from it.
                                UserInfoManager.getInstance().setFingerprintStatus(authenticationResult.a());
                                refreshFingerprintState();
                                AnalyticsUtils.trackEvent(activity, "a68b3f.my_bank_card.0.0", "fingerprintAuthenticate", "enableBioPayNative", "code", "0");
                            } else {
                                // The code i_ and message j_ are tracked, logged and turned into a
                                // toast by BioPermissionUtil.getErrorMessage; for code 26 the call
                                // f.a().b() is made first.
                                if (authenticationResult.i_ == 26) {
                                    f.a().b();
                                }
                                AnalyticsUtils.trackEvent(activity, "a68b3f.my_bank_card.0.0", "fingerprintAuthenticate", "enableBioPayNative", "code", String.valueOf(authenticationResult.i_), "desc", String.valueOf(authenticationResult.j_));
                                LoggerFactory.getDefaultLogger().e("startOpenFingerPrint error=" + authenticationResult.i_ + " msg=" + authenticationResult.j_);
                                ToastUtils.show(activity, BioPermissionUtil.getErrorMessage(activity, authenticationResult.i_));
                            }
                        }
                    });
                } else {
                    // The preparation failure is reported the same way as an authentication
                    // failure, with the same special handling for code 26, and authentication
                    // never starts.
                    if (prepareGetKeyResult.i_ == 26) {
                        f.a().b();
                    }
                    LoggerFactory.getDefaultLogger().e("startOpenFingerPrint error=" + prepareGetKeyResult.i_ + " msg=" + prepareGetKeyResult.j_);
                    ToastUtils.show(activity, BioPermissionUtil.getErrorMessage(activity, prepareGetKeyResult.i_));
                    AnalyticsUtils.trackEvent(activity, "a68b3f.my_bank_card.0.0", "prepareFingerprintAuthKey", "enableBioPayNative", "code", String.valueOf(prepareGetKeyResult.i_), "desc", String.valueOf(prepareGetKeyResult.j_));
                }
            }
        });
    }

    /**
     * The flag separates a user-confirmed disable, which shows loading and toasts, from the quiet
     * call made by refreshFingerprintState, which only tracks and updates state.
     */
    private void disableFingerprint(final boolean cancelToast) {
        if (cancelToast) {
            activity.showLoading();
        }
        disableFingerprintRequest = payApi.disableBiometricsStatus(uid, buyerId, uss, 1, "soter", new BaseRequest.RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                onDisableSuccess((Boolean) data);
            }

            public void onDisableSuccess(Boolean success) {
                AnalyticsUtils.trackEvent(activity, "a68b3f.my_bank_card.0.0", "disableFingerprint", "enableBioPayNative", "code", "0", "desc", "");
                if (cancelToast) {
                    activity.hideLoading();
                    if (!success) {
                        ToastUtils.show(activity, R.string.pay_fingerprint_disable);
                    }
                }
                // The stored status is overwritten with the response value, and the switch is
                // redrawn from it.
                UserInfoManager.getInstance().setFingerprintStatus(success);
                refreshFingerprintState();
            }

            @Override
            public void onFail(RequestFailure.ErrorInfo error) {
                AnalyticsUtils.trackEvent(activity, "a68b3f.my_bank_card.0.0", "disableFingerprint", "enableBioPayNative", "code", "" + error.error.getCode(), "desc", error.error.getMessage());
                // In quiet mode a failure is only tracked; the stored status was already reset
                // locally by refreshFingerprintState.
                if (cancelToast) {
                    activity.hideLoading();
                    ToastUtils.show(activity, error.error);
                }
            }
        });
    }

    /**
     * Draws the switch from the stored status, but when the status is on while BioPermissionUtil
     * no longer reports bio pay as available, the status is reset locally, the switch is drawn off
     * and the server is told quietly.
     */
    private void refreshFingerprintState() {
        if (UserInfoManager.getInstance().getFingerprintStatus()) {
            if (BioPermissionUtil.isBioPayAvailable(activity, "enableBioPayNative")) {
                fingerprintDesc.setVisibility(View.GONE);
                fingerprintSwitch.setImageResource(R.mipmap.icon_switch_open);
            } else {
                UserInfoManager.getInstance().setFingerprintStatus(false);
                fingerprintDesc.setVisibility(View.VISIBLE);
                fingerprintSwitch.setImageResource(R.mipmap.icon_switch_close);
                disableFingerprintQuietly();
            }
        } else {
            fingerprintDesc.setVisibility(View.VISIBLE);
            fingerprintSwitch.setImageResource(R.mipmap.icon_switch_close);
        }
    }

    private void disableFingerprintQuietly() {
        disableFingerprint(false);
    }

    /**
     * Both requests are built from the same uid, buyer id, uss, device id and scene, and the
     * helper runs them together during key preparation.
     */
    private void prepareFingerprintAuth(com.tencent.b.b.a.b_2<com.tencent.b.b.a.c_2> callback) {
        FingerprintKeyRequest keyRequest = new FingerprintKeyRequest(payApi, uid, buyerId, uss, PaymentUtils.getDeviceId(activity), 1, "enableBioPayNative");

        FingerprintPrepareRequest prepareRequest = new FingerprintPrepareRequest(payApi, uid, buyerId, uss, PaymentUtils.getDeviceId(activity), 1, "enableBioPayNative");
        requestRunner.prepareAuthKey(keyRequest, prepareRequest, callback);
    }

    /**
     * The verification ticket goes into SoterVerifyRequest, so the server-side verify after the
     * fingerprint prompt is tied to the earlier password or SMS check.
     */
    private void authenticateFingerprint(com.tencent.b.b.c.a_2 cryptoObject, String ticket, com.tencent.b.b.a.b_2<com.tencent.b.b.a.a_2> callback) {
        String title = "";
        LoggerFactory.getDefaultLogger().d(String.format("soterdemo: start authentication: title: %s", title));
        BioAuthParams authParam = new BioAuthParams(activity, payApi, uid, buyerId, uss, PaymentUtils.getDeviceId(activity), "enableBioPayNative");
        SoterVerifyRequest verifyRequest = new SoterVerifyRequest(payApi, uid, buyerId, uss, 1, PaymentUtils.getDeviceId(activity), "soter", ticket);
        requestRunner.authenticate(activity.getString(R.string.pay_verify_fingerprint_for_enable), cryptoObject, authParam, verifyRequest, callback);
    }

    /**
     * The description text is built once in initView and shown next to the fingerprint switch.
     */
    private void setupAgreementText() {
        SpannableString spannableString = new SpannableString("开启后，可通过验证系统指纹快速完成支付，同意《指纹支付协议》");
        // Characters 22..30 are the agreement title, made clickable and highlighted
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The click opens the agreement URL stored in UserInfoManager in the H5 activity.
                Intent intent = IntentUtils.createIntent(getActivity(), "com.fenvolin.payment.ACTION_H5", H5PaymentActivity.class);
                intent.putExtra("isGetRequesst", true);
                intent.putExtra("url", UserInfoManager.getInstance().getFingerprintAgreementUrl());
                intent.putExtra("title", getString(R.string.pay_h5_title_user_agreement));
                startActivity(intent);
            }
        }, 22, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.pay_blue00)), 22, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fingerprintDesc.setText(spannableString);
        // LinkMovementMethod is what delivers touches to the ClickableSpan; without it the
        // highlighted title would not react to taps.
        fingerprintDesc.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The ticket extra is added only when non-empty; the result returns under
     * REQUEST_MANAGE_PWD_FREE.
     */
    private void startManagePwdFree(String ticket) {
        Intent intent = IntentUtils.createIntent(activity, "com.fenvolin.payment.ACTION_MANAGE_PWD_FREE", ManagePwdFreeActivity.class);
        if (!TextUtils.isEmpty(ticket)) {
            intent.putExtra("ticket", ticket);
        }
        startActivityForResult(intent, REQUEST_MANAGE_PWD_FREE);
    }

    /**
     * Hides the error view before loading again, so a second failure shows it afresh through
     * showError.
     */
    private void retryLoad() {
        errorView.setVisibility(View.INVISIBLE);
        loadBankCards();
    }

    /**
     * On success the result is stored, the user info is pushed into UserInfoManager, and the
     * public key is copied into the static PasswordInputEditText.publicKey, shared by all password
     * inputs, before the views are updated.
     */
    void loadUserBankList(String uid, String buyerId, String uss) {
        bankListRequest = payApi.requestUserBankList(uid, buyerId, uss, PaymentUtils.getDeviceId(activity), new BaseRequest.RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                onBankListLoaded((BankListRequest.BankCardListResult) result);
            }

            public void onBankListLoaded(BankListRequest.BankCardListResult result) {
                bankListInfo = result;
                UserInfoManager.getInstance().setUserInfo(result.userInfo);
                // A result without userInfo leaves the previous public key in place.
                if (result.userInfo != null) {
                    PasswordInputEditText.publicKey = result.userInfo.publicKey;
                }
                updateBankListView(result);
            }

            @Override
            public void onFail(RequestFailure.ErrorInfo error) {
                activity.hideLoading();
                // handleErrorCode is given the first chance; only when it reports the code as
                // unhandled is the error view shown and, if needReport is set, an analytics event
                // sent.
                if (!handleErrorCode(error.error.getCode())) {
                    showError(error.error.getMessage());
                    if (error.error.needReport()) {
                        AnalysisAgent.sendCustomEvent(activity, "YOUR_ANALYSIS_APP_KEY", "payError", "", null, error.error.getCode() + ": " + error.error.getMessage(), "error_get_bind_card_list_error_while_enter_my_bankcard", 1, 0);
                    }
                }
            }
        });
        activity.showLoading(bankListRequest);
    }

    /**
     * The adapter count after setData decides which rows appear: with at least one card, the
     * add-bank row and settings rows, otherwise only the bind-new-card prompt.
     */
    private void updateBankListView(BankListRequest.BankCardListResult result) {
        bankCardAdapter.setData(result.bankCardList);
        bankCardAdapter.notifyDataSetChanged();
        // Without userInfo the manage-password row keeps its current visibility.
        if (result.userInfo != null) {
            if (result.userInfo.hasPassword) {
                managePasswordContainer.setVisibility(View.VISIBLE);
            } else {
                managePasswordContainer.setVisibility(View.GONE);
            }
        }
        // These run after setData because both read the adapter count.
        updateFreePwdView();
        updateFingerprintView();
        if (bankCardAdapter.getCount() > 0) {
            addBankContainer.setVisibility(View.VISIBLE);
            bindNewCardContainer.setVisibility(View.GONE);
        } else {
            addBankContainer.setVisibility(View.GONE);
            bindNewCardContainer.setVisibility(View.VISIBLE);
        }
        errorView.setVisibility(View.GONE);
        // On the list path the loading dialog is hidden here, after the views are updated.
        activity.hideLoading();
        if (bindSuccessPending) {
            bindSuccessPending = false;
            ToastUtils.show(activity, R.string.pay_bind_card_success);
        }
    }

    /**
     * The fingerprint row needs the server's fingerprint switch, at least one card and a true
     * result from c_2.a(); only then is the switch state redrawn.
     */
    private void updateFingerprintView() {
        if (UserInfoManager.getInstance().getFingerPrintSwitch() && bankCardAdapter.getCount() > 0 && com.tencent.b.b.c_2.a()) {
            fingerprintContainer.setVisibility(View.VISIBLE);
            refreshFingerprintState();
        } else {
            fingerprintContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The free-password row needs an existing payment password, the server's free-password switch
     * and at least one card; its text comes from UserInfoManager.
     */
    private void updateFreePwdView() {
        if (UserInfoManager.getInstance().hasPassword() && UserInfoManager.getInstance().getFreePwdSwitch() && bankCardAdapter.getCount() > 0) {
            freePwdContainer.setVisibility(View.VISIBLE);
            freePwdDesc.setText(UserInfoManager.getInstance().getFreePwdDesc());
        } else {
            freePwdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The passed message goes to a toast while the error view always shows pay_server_error; the
     * card rows are hidden so only the error view and its retry remain.
     */
    private void showError(String message) {
        ToastUtils.show(getActivity(), message);
        managePasswordContainer.setVisibility(View.GONE);
        bindNewCardContainer.setVisibility(View.GONE);
        addBankContainer.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setErrorTip(R.string.pay_server_error);
    }

    /**
     * The check uses the uid from UserInfoManager; its success starts password verification with
     * verifyMode STATE_FREE_PWD, so the returned ticket opens the free-password settings.
     */
    private void requestNoPasswordPay() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", UserInfoManager.getInstance().getUid());
        activity.showLoading();
        freePwdRequest = new CheckFreePwdRequest(activity, params, new BaseRequest.RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                // The Boolean result is cast but not examined; any success proceeds to password
                // verification.
                onNoPwdPaySuccess((Boolean) result);
            }

            public void onNoPwdPaySuccess(Boolean result) {
                activity.hideLoading();
                UserInfoManager userInfoManager = UserInfoManager.getInstance();
                verifyMode = STATE_FREE_PWD;
                startModifyPwdActivity(userInfoManager.getPublickKey(), userInfoManager.getUid(), buyerId, uss);
            }

            @Override
            public void onFail(RequestFailure.ErrorInfo error) {
                activity.hideLoading();
                ToastUtils.show(activity, error.error);
            }
        }).execute();
    }

    /**
     * Each handle is null-checked because it is assigned only once its request has been started.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bankListRequest != null) {
            bankListRequest.cancel();
        }
        if (smsRequest != null) {
            smsRequest.cancel();
        }
        if (freePwdRequest != null) {
            freePwdRequest.cancel();
        }
        if (disableFingerprintRequest != null) {
            disableFingerprintRequest.cancel();
        }
        if (uidCancellable != null) {
            uidCancellable.cancel();
        }
    }

    /**
     * The card at the tapped position is sent with the user identifiers; a RESULT_OK return
     * reloads the list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = IntentUtils.createIntent(getActivity(), "com.fenvolin.payment.ACTION_BANK_DETAIL", BankCardDetailActivity.class);
        BankCardTypeInfo item = bankCardAdapter.getItem(position);
        intent.putExtra("uid", uid);
        intent.putExtra("buyerId", buyerId);
        intent.putExtra("uss", uss);
        intent.putExtra("bankCardInfo", item);
        startActivityForResult(intent, REQUEST_BANK_DETAIL);
    }


    /**
     * Only a non-empty owner name from the last list result is passed on, so the card-input screen
     * gets an owner name only after a successful load.
     */
    class AddBankClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = IntentUtils.createIntent(getActivity(), "com.fenvolin.payment.ACTION_INPUT_BANKCARD_INFO", InputBankcardNumberActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("buyerId", buyerId);
            intent.putExtra("uss", uss);
            if (bankListInfo != null && bankListInfo.userInfo != null && !TextUtils.isEmpty(bankListInfo.userInfo.name)) {
                intent.putExtra("bankcardOwner", bankListInfo.userInfo.name);
            }
            startActivityForResult(intent, REQUEST_INPUT_BANKCARD);
        }
    }

    /**
     * Passes the current card list and public key along when a list result exists; the screen is
     * started without waiting for a result.
     */
    class ManagePasswordClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = IntentUtils.createIntent(getActivity(), "com.fenvolin.payment.ACTION_MANAGE_PWD", PasswordManageActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("buyerId", buyerId);
            intent.putExtra("uss", uss);
            if (bankListInfo != null) {
                intent.putParcelableArrayListExtra("bankCardList", bankListInfo.bankCardList);
                intent.putExtra("publicKey", bankListInfo.userInfo.publicKey);
            }
            startActivity(intent);
        }
    }

    /**
     * The local activity shadows the inherited field; when getActivity() is null the fragment is
     * detached, so nothing is handled and only super runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();
        if (activity != null) {
            // An exit flag on any OK result closes the host activity, and this is checked before
            // any request code.
            if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("exit", false)) {
                activity.finish();
                return;
            }
            // A successful bind sets the pending flag before reloading, so the success toast
            // appears only once the new list has loaded.
            if (requestCode == REQUEST_INPUT_BANKCARD && resultCode == Activity.RESULT_OK) {
                bindSuccessPending = true;
                loadUserBankList(uid, buyerId, uss);
                return;
            }
            if (requestCode == REQUEST_BANK_DETAIL && resultCode == Activity.RESULT_OK) {
                loadUserBankList(uid, buyerId, uss);
                return;
            }
            // Refreshes the free-password row whatever the result code, from the state in
            // UserInfoManager.
            if (requestCode == REQUEST_MANAGE_PWD_FREE) {
                updateFreePwdView();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called after password or SMS verification; verifyMode picks the free-password screen or the
     * fingerprint enable flow, and any other value does nothing.
     */
    @Override
    protected void onTicketReceived(String ticket) {
        super.onTicketReceived(ticket);
        if (verifyMode == STATE_FREE_PWD) {
            startManagePwdFree(ticket);
        } else if (verifyMode == STATE_FINGERPRINT) {
            enableFingerprint(ticket);
        }
    }
}
