/*
 * Collects a bank card number, checks it with the server's card-bin lookup, and forwards the
 * outcome to the card-info entry screen. The arguments read in onCreate drive the whole flow.
 * Whether a token is present picks the analytics calls and the actionType sent onward, and the
 * owner name decides whether the owner row is shown. The next-step button calls queryCardBinInfo,
 * whose callbacks either block the number, prompt and then continue, retry without the promotion
 * code, or continue with a model holding only the number. openInputBankcardInfo starts the next
 * activity for a result, and onOtherResult maps that result onto the host activity. When
 * isPluralBank is set, a tip link fetches the supported-bank list, which is then cached in
 * supportBanksMap and supportBankText.
 */
package com.fenvolin.payment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvolin.lib.analysis.AnalysisAgent;
import com.fenvolin.payment.R;
import com.fenvolin.payment.activity.BaseActivity;
import com.fenvolin.payment.activity.InputBankcardInfoActivity;
import com.fenvolin.payment.activity.SupportBankCardsActivity;
import com.fenvolin.payment.dialog.BankListDialog;
import com.fenvolin.payment.dialog.PromptDialog;
import com.fenvolin.payment.util.BundleUtils;
import com.fenvolin.payment.util.IntentUtils;
import com.fenvolin.payment.util.ToastUtils;
import com.fenvolin.payment.util.AnalyticsUtils;
import com.fenvolin.payment.model.BankInfo;
import com.fenvolin.payment.model.CardBinInfoModel;
import com.fenvolin.payment.model.CardType;
import com.fenvolin.payment.model.GlobalInfo;
import com.fenvolin.payment.net.RequestHandle;
import com.fenvolin.payment.request.BankListResponse;
import com.fenvolin.payment.request.RequestCallbacks;
import com.fenvolin.payment.request.RequestFailure;
import com.fenvolin.payment.view.BankCardNumberEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Acts as its own TextWatcher on the card number field, so onTextChanged can turn the next-step
 * button on or off after each edit.
 */
public class InputCardNumberFragment extends BaseFragment implements TextWatcher {

    /**
     * Keys for the fragment arguments; uidKey, buyerIdKey and ussKey are also reused as extra
     * names for both activities this fragment starts.
     */
    public static final String uidKey = "uid";
    public static final String buyerIdKey = "buyerId";
    public static final String ussKey = "uss";
    public static final String bankcardOwnerKey = "bankcardOwner";
    public static final String tokenKey = "token";
    public static final String ctKey = "ct";
    public static final String isPluralBankKey = "isPluralBank";
    public static final String orderAmountKey = "orderAmount";
    public static final String promotionCodeKey = "promotionCode";

    /**
     * Set on the host activity when the card-info screen returns 100001; resultCodeExit below is
     * set when it returns 100002.
     */
    public static final int resultCodeBack = 10001;

    public static final int resultCodeExit = 10002;

    /**
     * Passed to startActivityForResult in openInputBankcardInfo; onOtherResult does not check it.
     */
    private static final int requestCodeInputBankcard = 1001;

    private String cardOwnerName;
    private String token;
    private String ct;
    private boolean isPluralBank;
    private String promotionCode;
    /**
     * The initial empty string is replaced in onCreate by whatever BundleUtils.getString returns
     * for orderAmountKey.
     */
    private String orderAmountValue = "";

    /**
     * Handles are kept so a new card-bin query can cancel the previous one, and so onDestroy can
     * cancel both requests.
     */
    private RequestHandle cardBinRequest;
    private RequestHandle supportBanksRequest;
    private BankListDialog bankListDialog;

    private TextView cardOwnerView;
    private BankCardNumberEditText cardNumberEdit;
    private Button nextStepButton;
    private TextView cardInfoTipsView;
    private TextView supportedBankcardView;

    /**
     * Stays null until a supported-bank request returns non-null banks; while it is null, clicking
     * the tip fetches the list again.
     */
    private HashMap<CardType, ArrayList<BankInfo>> supportBanksMap;
    /**
     * Built the first time the bank list dialog is shown and then returned as is on later calls.
     */
    private String supportBankText;

    /**
     * The number that last got bank status 2; onTextChanged keeps the button disabled while the
     * field still holds this number.
     */
    private String lastBankCardNumber;

    private String uid;
    private String buyerId;
    private String uss;

    private ImageButton cardOwnerNoticeButton;

    public static InputCardNumberFragment newInstance(Bundle bundle) {
        InputCardNumberFragment fragment = new InputCardNumberFragment();
        if(bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        uid = BundleUtils.getString(bundle, uidKey);
        buyerId = BundleUtils.getString(bundle, buyerIdKey);
        uss = BundleUtils.getString(bundle, ussKey);
        cardOwnerName = BundleUtils.getString(bundle, bankcardOwnerKey);
        token = BundleUtils.getString(bundle, tokenKey);
        ct = BundleUtils.getString(bundle, ctKey);
        promotionCode = BundleUtils.getString(bundle, promotionCodeKey);
        // Defaults to false when the argument is absent, so the unavailable-banks link is only
        // shown on an explicit request.
        isPluralBank = BundleUtils.getBoolean(bundle, isPluralBankKey, false);
        orderAmountValue = BundleUtils.getString(bundle, orderAmountKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page analytics run only in token flows; onPause picks its page id by whether the owner
        // name is known.
        if(!TextUtils.isEmpty(token)) {
            AnalysisAgent.onResume(getActivity(), "p794lkbggwx1eazb6f");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(!TextUtils.isEmpty(token)) {
            if(TextUtils.isEmpty(cardOwnerName)) {
                AnalysisAgent.onPause(getActivity(), "a68b3f.czek2tqb.0.0");
            } else {
                AnalysisAgent.onPause(getActivity(), "a68b3f.zl9jv06n.0.0");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pay_fragment_input_card_number, container, false);
        cardOwnerView = view.findViewById(R.id.text_card_owner);
        cardNumberEdit = view.findViewById(R.id.edit_card_number);
        cardOwnerNoticeButton = view.findViewById(R.id.btn_card_owner_notice);
        cardInfoTipsView = view.findViewById(R.id.text_card_info_tips);
        nextStepButton = view.findViewById(R.id.btn_next_step);
        // Starts disabled; onTextChanged enables it once the field holds a number that is not the
        // blocked one.
        nextStepButton.setEnabled(false);
        supportedBankcardView = view.findViewById(R.id.text_supported_bankcard);

        cardNumberEdit.addTextChangedListener(this);

        // Without a payment token, show the commission tips
        if(TextUtils.isEmpty(token)) {
            view.findViewById(R.id.text_commission_tips).setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Card owner row is only shown when the owner is known
        if(TextUtils.isEmpty(cardOwnerName)) {
            view.findViewById(R.id.container_card_owner).setVisibility(View.GONE);
            view.findViewById(R.id.line_card_owner).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.container_card_owner).setVisibility(View.VISIBLE);
            view.findViewById(R.id.line_card_owner).setVisibility(View.VISIBLE);
            cardOwnerView.setText(cardOwnerName);
        }
        // The notice button only opens an informational dialog and does not change any state.
        cardOwnerNoticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessageDialog(R.string.pay_card_owner_notice, R.string.pay_card_owner_notice_content);
            }
        });

        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(token)) {
                    if(TextUtils.isEmpty(cardOwnerName)) {
                        AnalysisAgent.sendEvent(getActivity(), "2101", 1, "a68b3f.czek2tqb.next.0");
                    } else {
                        AnalysisAgent.sendEvent(getActivity(), "2101", 1, "a68b3f.zl9jv06n.next.0");
                    }
                }
                trackNextStep();
                final String cardNumber = cardNumberEdit.getBankCardNumber();
                // Rejects an empty number or one longer than 22 characters locally, with no
                // request; a 19-digit number passes to the server query.
                if(TextUtils.isEmpty(cardNumber) || cardNumber.length() > 22) {
                    ToastUtils.showToast(getActivity(), R.string.pay_bank_number_error);
                } else {
                    // Uses the promotion code from the arguments; only the retry after a 10100 or
                    // 10101 error passes null.
                    queryCardBinInfo(cardNumber, promotionCode);
                }
            }
        });

        supportedBankcardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = IntentUtils.create(getActivity(), "com.fenvolin.payment.ACTION_SUPPORT_BANKS", SupportBankCardsActivity.class);
                intent.putExtra(uidKey, uid);
                intent.putExtra(buyerIdKey, buyerId);
                intent.putExtra(ussKey, uss);
                startActivity(intent);
            }
        });

        // In plural-bank mode the card info tip view is turned into a clickable link to the
        // supported-bank list.
        if(isPluralBank) {
            showUnavailableBanks();
        }
    }

    private void trackNextStep() {
        String cardStatus = "";
        if(!TextUtils.isEmpty(token)) {
            // The status label is chosen by whether an owner name is known, and only when a token
            // is present; otherwise an empty label is sent.
            cardStatus = TextUtils.isEmpty(cardOwnerName) ? "\u9996\u6b21\u7ed1\u5361" : "\u4e8c\u6b21\u7ed1\u5361";
        }
        AnalyticsUtils.sendTrack(activity, "a68b3f.input_card_num.next.0", "\u8f93\u5165\u94f6\u884c\u5361\u53f7\u9875\u9762-\u4e0b\u4e00\u6b65", cardStatus);
    }

    /**
     * Cancels any query still in flight, then starts a new one and hands its handle to the
     * activity's loading display. Success goes to handleCardBinInfo; failures branch by error kind
     * and code below.
     */
    void queryCardBinInfo(final String cardNumber, final String promotionCode) {
        if(cardBinRequest != null) {
            cardBinRequest.cancel();
        }
        cardBinRequest = payApi.requestCardBinInfo(uid, token, buyerId, uss, cardNumber, promotionCode, new RequestCallbacks.RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                handleCardBinInfo((CardBinInfoModel) result, cardNumber, promotionCode);
            }

            @Override
            public void onFail(RequestFailure.RequestError2 requestError) {
                // A detached fragment ignores the failure, since the calls below need the
                // activity.
                if(getActivity() == null)
                    return;
                activity.hideLoading();
                // Codes that handleErrorCode reports as handled get no further treatment here.
                if(!handleErrorCode(requestError.failure.getCode())) {
                    if (!requestError.failure.isServiceError()) {
                        ToastUtils.showToast(getActivity(), requestError.failure);
                    } else {
                        // Codes 3 and 4 show a toast and log a custom event, labelled by whether a
                        // token is present; the user stays on this page.
                        if(requestError.failure.getCode() == 3 || requestError.failure.getCode() == 4) {
                            ToastUtils.showToast(getActivity(), requestError.failure);
                            if(requestError.failure.getCode() == 4 && !TextUtils.isEmpty(token)) {
                            }
                            if(TextUtils.isEmpty(token)) {
                                AnalysisAgent.sendCustomEvent(activity, "p794lkbggwx1eazb6f", "payError", "", null,
                                        requestError.failure.getCode() + ": " + requestError.failure.getMessage(),
                                        "error_check_card_bin_info_error_while_pay_by_bind_card", 1, 0);
                            } else {
                                AnalysisAgent.sendCustomEvent(activity, "p794lkbggwx1eazb6f", "payError", "", null,
                                        requestError.failure.getCode() + ": " + requestError.failure.getMessage(),
                                        "error_check_card_bin_info_error_while_bind_card", 1, 0);
                            }
                        } else if(requestError.failure.getCode() == 10100 || requestError.failure.getCode() == 10101) {
                            // Codes 10100 and 10101 offer a choice: Cancel only closes the dialog,
                            // while Continue reruns the query with no promotion code.
                            BaseActivity baseActivity = (BaseActivity) getActivity();
                            baseActivity.showSelectionDialog(requestError.failure.getMessage(), R.string.pay_cancel, new PromptDialog.DialogClickListener() {
                                @Override
                                public void onClick(PromptDialog dialog) {
                                    dialog.dismiss();
                                }
                            }, R.string.pay_continue, new PromptDialog.DialogClickListener() {
                                @Override
                                public void onClick(PromptDialog dialog) {
                                    dialog.dismiss();
                                    // Query again without the promotion code
                                    queryCardBinInfo(cardNumber, null);
                                }
                            });
                        } else {
                            // Any other service error is logged, and the flow still moves on with
                            // a model that holds only the card number.
                            trackCardBinError(String.valueOf(requestError.failure.getCode()), requestError.failure.getMessage(), cardNumber);

                            // Continue to the card info page without card bin info
                            CardBinInfoModel model = new CardBinInfoModel();
                            model.cardNo = cardNumber;
                            openInputBankcardInfo(model, promotionCode);
                        }
                    }
                }
            }
        });
        // Runs right after the request is created, so the loading display is tied to this query's
        // handle.
        activity.showLoading(cardBinRequest);
    }

    private void noop(){}

    /**
     * Sends a report only in token flows. The card number is cut to its last six characters, so
     * "1234567890" is sent as "567890"; numbers of six characters or fewer are sent whole.
     */
    private void trackCardBinError(String code, String desc, String cardNumber) {
        if(!TextUtils.isEmpty(token)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("orderId", GlobalInfo.orderId);
            map.put("code", code);
            map.put("desc", desc);
            map.put("id", "a68b3f.czek2tqb.next.0");
            if(!TextUtils.isEmpty(cardNumber)) {
                if(cardNumber.length() > 6) {
                    cardNumber = cardNumber.substring(cardNumber.length() - 6);
                }
                map.put("cardNumber", cardNumber);
            }
            AnalysisAgent.sendEvent(activity, "2101", 1, "p794lkbggwx1eazb6f", map);
        }
    }

    /**
     * Shows the bank status message and blocks the next step for this card number.
     */
    private void showBankStatusMessage(String message, String cardNumber) {
        // Storing the number before disabling the button keeps it disabled until the user edits
        // the field to a different number.
        lastBankCardNumber = cardNumber;
        nextStepButton.setEnabled(false);
        showCardInfoTip(message);
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if(baseActivity != null) {
            baseActivity.showPromptMessage(message, 0, new PromptDialog.DialogClickListener() {
                @Override
                public void onClick(PromptDialog dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Shows the bank status message, then continues to the card info page.
     */
    private void confirmCardBinInfo(CardBinInfoModel model, String promotion) {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if(baseActivity != null) {
            final CardBinInfoModel bankcardInfo = model;
            final String tempPromotionCode = promotion;
            // Navigation waits until the user dismisses the prompt; with no host activity, nothing
            // happens and the flow stops here.
            baseActivity.showPromptMessage(model.bankStatusDesc, 0, new PromptDialog.DialogClickListener() {
                @Override
                public void onClick(PromptDialog dialog) {
                    dialog.dismiss();
                    openInputBankcardInfo(bankcardInfo, tempPromotionCode);
                }
            });
        }
    }

    /**
     * Hides the loading display first. Bank status 2 blocks the number, status 3 prompts and then
     * continues, and any other status continues directly. An unsuccessful lookup throws away the
     * returned model and sends an empty one that carries only the card number.
     */
    private void handleCardBinInfo(CardBinInfoModel model, String cardNumber, String promotion) {
        activity.hideLoading();
        if(model.isSuccess) {
            switch (model.bankStatus) {
                case 2:
                    showBankStatusMessage(model.bankStatusDesc, cardNumber);
                    return;
                case 3:
                    model.cardNo = cardNumber;
                    confirmCardBinInfo(model, promotion);
                    return;
            }
        } else {
            model = new CardBinInfoModel();
        }
        model.cardNo = cardNumber;
        openInputBankcardInfo(model, promotion);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enables the button only when the text is non-empty and the parsed number differs from
        // the blocked one. Retyping a number that got status 2 keeps the button off.
        if(!TextUtils.isEmpty(s.toString()) && !TextUtils.equals(cardNumberEdit.getBankCardNumber(), lastBankCardNumber)) {
            nextStepButton.setEnabled(true);
        } else {
            nextStepButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void showCardInfoTip(String message) {
        // In plural-bank mode the message is not written, so the unavailable-banks text and arrow
        // stay in place; the view is made visible either way.
        if(!TextUtils.isEmpty(message) && !isPluralBank) {
            cardInfoTipsView.setText(message);
            cardInfoTipsView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        cardInfoTipsView.setVisibility(View.VISIBLE);
    }

    private void hideCardInfoTip() {
        if(!isPluralBank) {
            cardInfoTipsView.setVisibility(View.GONE);
        }
    }

    private void showUnavailableBanks() {
        cardInfoTipsView.setText(R.string.pay_banks_unavaliable_tips);
        // The right-hand arrow marks the tip as tappable; showCardInfoTip clears all compound
        // drawables when it writes a message.
        cardInfoTipsView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.pay_red_arrow_right, 0);
        cardInfoTipsView.setVisibility(View.VISIBLE);
        cardInfoTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap fetches the list; later taps reuse the stored map without a new
                // request.
                if(supportBanksMap == null) {
                    requestSupportBanks();
                } else {
                    showBankListDialog();
                }
            }
        });
    }

    private void requestSupportBanks() {
        supportBanksRequest = payApi.requestSupportBanks(uid, buyerId, uss, new RequestCallbacks.RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                handleSupportBanks((BankListResponse.BankListData) result);
            }

            private void handleSupportBanks(BankListResponse.BankListData result) {
                activity.hideLoading();
                // When banks is null, loading is hidden but no dialog opens, and the map stays
                // null so the next tap asks again.
                if(result.banks != null) {
                    supportBanksMap = result.banks;
                    showBankListDialog();
                }
            }

            @Override
            public void onFail(RequestFailure.RequestError2 requestError) {
                activity.hideLoading();
                // Errors that handleErrorCode does not handle are shown as a toast, and the map
                // stays null.
                if(!handleErrorCode(requestError.failure.getCode())) {
                    ToastUtils.showToast(getActivity(), requestError.failure);
                }
            }
        });
        activity.showLoading(supportBanksRequest);
    }

    private void showBankListDialog() {
        // A new dialog is made on each call; the field holds only the latest one, which is the one
        // onDestroy dismisses.
        bankListDialog = BankListDialog.create(activity);
        bankListDialog.setData(buildSupportBankText());
        bankListDialog.show();
    }

    /**
     * Lists only banks whose status is 2, one per line as name, a space, then the card type text,
     * for example "A Debit\nB Credit". Order follows HashMap iteration and is not fixed. An empty
     * or null map gives "".
     */
    private String buildSupportBankText() {
        if(supportBankText == null) {
            StringBuilder sb = new StringBuilder();
            if(supportBanksMap != null && supportBanksMap.size() > 0) {
                Iterator<CardType> typeKeys = supportBanksMap.keySet().iterator();
                while(typeKeys.hasNext()) {
                    CardType cardType = typeKeys.next();
                    Iterator<BankInfo> bankInfos = supportBanksMap.get(cardType).iterator();
                    while(bankInfos.hasNext()) {
                        BankInfo bankInfo = bankInfos.next();
                        if(bankInfo.status == 2) {
                            sb.append(bankInfo.name);
                            sb.append(" ");
                            sb.append(cardType.text);
                            sb.append("\n");
                        }
                    }
                }
            }
            // Drops the trailing newline left after the last appended line.
            if(sb.length() > 0 && sb.charAt(sb.length() - 1) == '\n') {
                sb.deleteCharAt(sb.length() - 1);
            }
            supportBankText = sb.toString();
        }
        return supportBankText;
    }

    /**
     * Sets actionType by token and owner name: 1001 or 1002 without a token, 1004 or 1005 with
     * one, using the higher code when the owner is known. Only token flows add the token, ct,
     * total amount and a non-empty promotion code.
     */
    void openInputBankcardInfo(CardBinInfoModel model, String promotionCode) {
        Intent intent = IntentUtils.create(getActivity(), "com.fenvolin.payment.ACTION_INPUT_BANKCARD_INFO", InputBankcardInfoActivity.class);
        intent.putExtra(uidKey, uid);
        intent.putExtra(buyerIdKey, buyerId);
        intent.putExtra(ussKey, uss);
        if(TextUtils.isEmpty(token)) {
            if(TextUtils.isEmpty(cardOwnerName)) {
                intent.putExtra("actionType", 1001);
            } else {
                intent.putExtra("userName", cardOwnerName);
                intent.putExtra("actionType", 1002);
            }
        } else {
            if(TextUtils.isEmpty(cardOwnerName)) {
                intent.putExtra("actionType", 1004);
            } else {
                intent.putExtra("userName", cardOwnerName);
                intent.putExtra("actionType", 1005);
            }
            intent.putExtra("token", token);
            intent.putExtra("ct", ct);
            intent.putExtra("totalAmount", orderAmountValue);
            if (!TextUtils.isEmpty(promotionCode)) {
                intent.putExtra("promotionCode", promotionCode);
            }
        }
        intent.putExtra("bankcardInfo", model);
        // The supported-bank map is attached only if it was fetched earlier from the tip link.
        if(supportBanksMap != null) {
            intent.putExtra("supportBank", supportBanksMap);
        }

        startActivityForResult(intent, requestCodeInputBankcard);
    }

    @Override
    public void onOtherResult(int requestCode, int resultCode, Intent data) {
        super.onOtherResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        if(activity != null) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(resultCode, data);
                activity.finish();
            } else if (resultCode == 100001) {
                activity.setResult(resultCodeBack);
                activity.finish();
            } else if(resultCode == 100002) {
                activity.setResult(resultCodeExit);
                activity.finish();
            }
        }
    }

    /**
     * Cancels any query that may still be in flight and dismisses the last bank list dialog shown,
     * if one was created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(cardBinRequest != null) {
            cardBinRequest.cancel();
        }
        if(supportBanksRequest != null) {
            supportBanksRequest.cancel();
        }
        if(bankListDialog != null) {
            bankListDialog.dismiss();
        }
    }

}
