/*
 * Collects the remaining details for a bank card described by the launch arguments (owner name, ID
 * number, expiry date, CVV, phone number and agreement consent) and submits them in the way chosen
 * by an action type given at launch. onCreate reads the arguments and any saved selection.
 * onViewCreated wires the listeners and calls applyActionLayout. From then on the channel info in
 * mChannelInfo decides which input rows are visible, and the check methods and
 * updateNextButtonState look only at visible rows. The Next button starts a bind-card, pre-pay,
 * changed-card pre-pay or check-bound-card request, and on success each of these opens the SMS
 * verification screen for a result. onOtherResult passes that screen's outcome back to the hosting
 * activity, and onDestroy cancels any request still pending.
 */
package com.fenvolin.payment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvolin.lib.analysis.AnalysisAgent;
import com.fenvolin.payment.R;
import com.fenvolin.payment.activity.BaseActivity;
import com.fenvolin.payment.activity.H5PaymentActivity;
import com.fenvolin.payment.activity.SmsCodeVerifyActivity;
import melrelor.dialog.BankCardPickerDialog;
import melrelor.dialog.ExpiryDatePickerDialog;
import com.fenvolin.payment.dialog.PromptDialog;
import com.fenvolin.payment.util.AnalyticsUtils;
import com.fenvolin.payment.util.BundleUtils;
import com.fenvolin.payment.util.DateUtils;
import com.fenvolin.payment.util.EncryptUtils;
import com.fenvolin.payment.util.IntentUtils;
import com.fenvolin.payment.util.ToastUtils;
import com.fenvolin.payment.model.BankInfo;
import com.fenvolin.payment.model.BindCardInfo;
import com.fenvolin.payment.model.BindCardResultModel;
import com.fenvolin.payment.model.CardBinInfoModel;
import com.fenvolin.payment.model.CardType;
import com.fenvolin.payment.model.ChannelInfoModel;
import com.fenvolin.payment.model.PayTypeInfo;
import com.fenvolin.payment.model.PrePayInfo;
import com.fenvolin.payment.net.RequestHandle;
import com.fenvolin.payment.request.BankListResponse;
import com.fenvolin.payment.request.RequestCallbacks;
import com.fenvolin.payment.request.RequestFailure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Also serves as the expiry-date picker's listener, so the picker reports the chosen month and
 * year straight to onPicked on this fragment.
 */
public class InputBankCardInfoFragment extends BaseFragment implements ExpiryDatePickerDialog.ExpiryDateListener {
    /**
     * Argument keys that callers put into the Bundle given to newInstance. Only some of them are
     * read for a given action type: the switch in onCreate picks which string and parcelable keys
     * apply, while buyer id, uss, uid, total amount and the support-bank map are read for every
     * type.
     */
    public static final String KEY_UID = "uid";
    public static final String KEY_BUYER_ID = "buyerId";
    public static final String KEY_USS = "uss";
    public static final String KEY_CT = "ct";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_PAY_TYPE_INFO = "payTypeInfo";
    public static final String KEY_PROMOTION_CODE = "promotionCode";
    public static final String KEY_TOTAL_AMOUNT = "totalAmount";
    public static final String KEY_SUPPORT_BANK = "supportBank";
    public static final String KEY_SUPPLY_CARD_INFO = "supplyCardInfo";
    /**
     * 是否是密码支付
     */
    public static final String KEY_IS_PASSWORD = "is_password";
    /**
     * Keys used only by onSaveInstanceState and onCreate to carry the picked bank, the card type
     * and the expiry selection across recreation of the fragment.
     */
    private static final String KEY_SELECTED_BANK_CARD = "selectedBankCard";
    private static final String KEY_SELECTED_CARD_TYPE = "selectedCardType";
    private static final String KEY_VALIDATION = "validation";
    private static final String KEY_VALID_YEAR = "validYear";
    private static final String KEY_VALID_MONTH = "validMonth";
    /**
     * Selectors for showError, one per error text view: the bank/card-type row, the owner and ID
     * block, the credit-card block and the phone block.
     */
    private static final int ERROR_POS_TOP = 0;
    private static final int ERROR_POS_OWNER = 1;
    private static final int ERROR_POS_CREDIT = 2;
    private static final int ERROR_POS_PHONE = 3;
    /**
     * Request code for every launch of the SMS verification activity; onOtherResult reacts only to
     * results that carry this code.
     */
    private static final int REQUEST_SMS_VERIFY = 1001;
    /**
     * Argument key for the action type. Its int value selects which arguments are read, the title,
     * the layout applied, the analytics page ids and what the Next button submits.
     */
    public static final String KEY_ACTION_TYPE = "actionType";
    /**
     * 首次基本绑卡
     */
    public static final int ACTION_FIRST_BIND = 1001;
    /**
     * 非首次绑卡，只需获取户名
     */
    public static final int ACTION_NAME_BIND = 1002;
    /**
     * 找回密码的基本绑卡确认卡信息
     */
    public static final int ACTION_FIND_PASSWORD = 1003;
    /**
     * 支付时输入绑卡基本信息
     */
    public static final int ACTION_PAY_BIND = 1004;
    /**
     * Entered with a known user name: owner and ID rows are hidden and Next goes through
     * submitPrePay, like ACTION_PAY_BIND.
     */
    public static final int ACTION_PAY_SMS = 1005;
    /**
     * Changing the card during payment: the bank text is disabled, both CVV and expiry rows are
     * forced on for credit cards, and Next calls submitChangedCardInfo.
     */
    public static final int ACTION_CHANGE_CARD_PAY = 1006;
    /**
     * 支付时补充用户信息
     */
    public static final int ACTION_SUPPLY_PAY = 1007;
    /**
     * 更改卡信息
     */
    public static final int ACTION_CHANGE_CARD_INFO = 1008;


    /**
     * Result codes set on the hosting activity. RESULT_CODE_BACK is what onOtherResult forwards
     * when the SMS screen returns it; RESULT_CODE_FINISH has the same value as the literal used in
     * finishWithResult.
     */
    public static final int RESULT_CODE_FINISH = 100001;
    public static final int RESULT_CODE_BACK = 100002;


    /**
     * Key of the parcelable card info (card number, bank, card type, channel info, agreement URL)
     * that onCreate turns into the initial bank and card type.
     */
    public static final String KEY_BANK_CARD_INFO = "bankcardInfo";
    public static final String KEY_CARD_ID = "cardId";
    /**
     * One of the ACTION_ constants read from the arguments; it stays 0 when no arguments were
     * given, and in that case the switches fall through to their default branches or do nothing.
     */
    private int mActionType;
    /**
     * An invisible edit field that takes focus before a picker opens or Next runs. Moving focus
     * there makes the field being typed in lose focus, which fires the shared focus listener and
     * re-checks that field.
     */
    private EditText mAnchorEdit;

    private TextView mCardTypeText;
    private View mCardTypeContainer;
    private View mCardOwnerItem;
    private EditText mCardOwnerEdit;
    private ImageButton mCardOwnerNoticeButton;
    private View mCreditTypeItem;
    private View mIDNumberItem;
    private EditText mIDNumberEdit;
    private TextView mIdTypeText;
    private ImageButton mIDNumberNoticeButton;
    private TextView mCardInfoErrorText;
    private TextView mOwnerErrorText;
    private View mCardInfoContainer;
    private View mValidateTimeItem;
    private View mCvvItem;
    private TextView mValidDateText;
    private ImageButton mValiDateNoticeButton;
    private EditText mCVVEdit;
    private ImageButton mCVVNoticeButton;
    private TextView mCreditCardErrorText;
    private View mCreditCardContainer;
    private View mPhoneItem;
    private EditText mPhoneEdit;
    private ImageButton mPhoneNoticeButton;
    private TextView mPhoneErrorText;
    private View mPhoneContainer;
    private TextView mUserAgreementText;
    private CheckBox mUserAgreementCheck;
    private Button mNextButton;

    /**
     * Current card type and bank. They come from the card info argument, from saved state or from
     * the bank picker; while either is null the Next button stays disabled and submitBindCard
     * shows the pick-bank error.
     */
    private CardType mCardType;
    private BankInfo mBankInfo;

    /**
     * Flags that decide which rows updateCardInfoVisibility shows. They come from the card info
     * argument, from the supply-card argument, from a channel request, or from
     * buildDefaultChannelInfo when the card type is unsupported or the request fails.
     */
    private ChannelInfoModel mChannelInfo;

    /**
     * Banks grouped by card type for the picker. They are filled from arguments or by
     * loadSupportBanks, and the map stays in memory so later taps open the picker without a new
     * request.
     */
    private HashMap<CardType, ArrayList<BankInfo>> mSupportBanks;
    /**
     * Handles of the requests in flight. Each one is passed to activity.showLoading and cancelled
     * in onDestroy if set.
     */
    private RequestHandle mSupportBanksRequest;
    private RequestHandle mCheckBindCardRequest;
    private RequestHandle mBindCardRequest;
    private RequestHandle mPrePayRequest;
    private RequestHandle mChangedCardPrePayRequest;
    private RequestHandle mChannelInfoRequest;
    /**
     * Card details passed in at launch. Beyond the initial selection, its card number goes into
     * bind and channel requests, and its agreement URL is used for the user agreement page.
     */
    private CardBinInfoModel mBankCardInfo;
    /**
     * Only picks which error label submitChangedCardInfo sends to analytics; it does not change
     * any request.
     */
    private boolean mIsPasswordPay;
    /**
     * mValidation holds the shown expiry text in MM/YY form. Month and year hold the raw picker
     * values that DateUtils.isValidDate checks; all three are set together in onPicked.
     */
    private String mValidation;
    private int mValidMonth;
    private int mValidYear;
    private String mUid;
    private String mBuyerId;
    private String mUss;
    private String mToken;
    private String mCt;
    /**
     * Set only for ACTION_FIND_PASSWORD. When it is non-empty, channel info is requested by this
     * card id rather than by card number and bank.
     */
    private String mBankCardId;
    /**
     * When non-empty, this name is sent in every BindCardInfo in place of whatever was typed into
     * the owner field.
     */
    private String mUserName;
    /**
     * Sent only by submitPrePay. onCreate overwrites the empty default with whatever BundleUtils
     * returns for the key.
     */
    private String mTotalAmount = "";
    private PayTypeInfo mPayTypeInfo;
    private String mPromotionCode;
    private TextView mBindCardInfoText;
    private View mBindCardInfoContainer;
    private TextView mTipsText;
    private View mUserAgreementContainer;



    /**
     * Factory that attaches the caller's argument Bundle. Fields are filled from it in onCreate,
     * not here.
     */
    public static InputBankCardInfoFragment newInstance(Bundle args) {
        InputBankCardInfoFragment fragment = new InputBankCardInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Both values fall back to false and 0 when the keys are missing, because Bundle
            // getters return those defaults.
            mIsPasswordPay = args.getBoolean(KEY_IS_PASSWORD);
            mActionType = args.getInt(KEY_ACTION_TYPE);
            if (args.containsKey(KEY_BANK_CARD_INFO)) {
                // The instanceof test skips a missing or differently typed parcelable, so
                // mBankCardInfo stays null rather than throwing a ClassCastException.
                Parcelable t = args.getParcelable(KEY_BANK_CARD_INFO);
                if (t instanceof CardBinInfoModel) {
                    mBankCardInfo = (CardBinInfoModel) t;
                }
            }
            // Each action type reads only the extras it uses. For example ACTION_SUPPLY_PAY also
            // takes a channel info from KEY_SUPPLY_CARD_INFO, which the card info block below may
            // replace when that card info has a card type and a bank name.
            switch (mActionType) {
                case ACTION_NAME_BIND:
                    mUserName = args.getString(KEY_USER_NAME);
                    break;
                case ACTION_FIND_PASSWORD:
                    mBankCardId = args.getString(KEY_CARD_ID);
                    break;
                case ACTION_PAY_BIND:
                    mToken = args.getString(KEY_TOKEN);
                    mCt = args.getString(KEY_CT);
                    mPromotionCode = args.getString(KEY_PROMOTION_CODE);
                    break;
                case ACTION_PAY_SMS:
                    mToken = args.getString(KEY_TOKEN);
                    mCt = args.getString(KEY_CT);
                    mUserName = args.getString(KEY_USER_NAME);
                    mPromotionCode = args.getString(KEY_PROMOTION_CODE);
                    break;
                case ACTION_CHANGE_CARD_PAY:
                case ACTION_CHANGE_CARD_INFO:
                    mToken = args.getString(KEY_TOKEN);
                    mCt = args.getString(KEY_CT);
                    mUserName = args.getString(KEY_USER_NAME);
                    mPayTypeInfo = args.getParcelable(KEY_PAY_TYPE_INFO);
                    mPromotionCode = args.getString(KEY_PROMOTION_CODE);
                    break;
                case ACTION_SUPPLY_PAY:
                    mToken = args.getString(KEY_TOKEN);
                    mCt = args.getString(KEY_CT);
                    mUserName = args.getString(KEY_USER_NAME);
                    mPayTypeInfo = args.getParcelable(KEY_PAY_TYPE_INFO);
                    mPromotionCode = args.getString(KEY_PROMOTION_CODE);
                    mChannelInfo = args.getParcelable(KEY_SUPPLY_CARD_INFO);
                    break;
                default:
                    break;
            }
        }
        // These reads happen outside the null check on args, through BundleUtils, for every action
        // type.
        mBuyerId = BundleUtils.getString(args, KEY_BUYER_ID);
        mUss = BundleUtils.getString(args, KEY_USS);
        mUid = BundleUtils.getString(args, KEY_UID);
        mTotalAmount = BundleUtils.getString(args, KEY_TOTAL_AMOUNT);
        if (args != null && args.containsKey(KEY_SUPPORT_BANK)) {
            // An unchecked cast of the Serializable. The map's key and value types are not
            // verified here, so a wrong type would surface only when the map is used.
            this.mSupportBanks = (HashMap<CardType, ArrayList<BankInfo>>) args.getSerializable(KEY_SUPPORT_BANK);
        }
        // The card type, bank and channel info are built only when the card info has both a card
        // type and a bank name. Otherwise they stay null, and the bank row shows the pick-bank
        // prompt.
        if (mBankCardInfo != null) {
            if (!TextUtils.isEmpty(mBankCardInfo.cardType) && !TextUtils.isEmpty(mBankCardInfo.bankName)) {
                this.mCardType = new CardType(mBankCardInfo.cardType, mBankCardInfo.cardTypeName);
                this.mBankInfo = new BankInfo(mBankCardInfo.bankName, mBankCardInfo.bankCode);
                // CVV and date needs, pay mode and support status are copied onto the new
                // CardType, because updateCreditCardFields, requestChannelInfo and the support
                // checks read them from mCardType, not from the card info.
                mCardType.needCvv = mBankCardInfo.needCvv;
                mCardType.payMode = mBankCardInfo.payMode;
                mCardType.needDate = mBankCardInfo.needDate;
                mCardType.status = mBankCardInfo.bankStatus;
                mCardType.payDesc = mBankCardInfo.bankStatusDesc;
                mChannelInfo = mBankCardInfo.channelInfo;
            }
        }

        // Saved state is applied after the arguments, so a bank or card type the user picked
        // overrides the one built from KEY_BANK_CARD_INFO. mValidation is restored as text,
        // together with mValidYear and mValidMonth.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_SELECTED_BANK_CARD)) {
                mBankInfo = savedInstanceState.getParcelable(KEY_SELECTED_BANK_CARD);
            }
            if (savedInstanceState.containsKey(KEY_SELECTED_CARD_TYPE)) {
                mCardType = savedInstanceState.getParcelable(KEY_SELECTED_CARD_TYPE);
            }
            if (savedInstanceState.containsKey(KEY_VALIDATION)) {
                mValidation = savedInstanceState.getString(KEY_VALIDATION);
                mValidYear = savedInstanceState.getInt(KEY_VALID_YEAR);
                mValidMonth = savedInstanceState.getInt(KEY_VALID_MONTH);
            }
        }
        // Called from onCreate, so it depends on the activity field already being set by the base
        // fragment; when that field is null no title is set.
        updateTitle(mActionType);
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views here. Listeners and the visibility of each row are set in
        // onViewCreated, after the saved selection has been restored.
        View root = inflater.inflate(R.layout.pay_fragment_enter_bankcard_info, container, false);
        mAnchorEdit = root.findViewById(R.id.edit_invisible_anchor);
        mBindCardInfoContainer = root.findViewById(R.id.pay_top_bind_card_info);
        mBindCardInfoText = root.findViewById(R.id.text_bind_card_info);
        mTipsText = root.findViewById(R.id.text_enter_bankcard_info_tips);
        mUserAgreementContainer = root.findViewById(R.id.container_user_agreement);
        //选择银行卡构建的数据
        mCardInfoErrorText = root.findViewById(R.id.text_card_info_error);
        mCardTypeText = root.findViewById(R.id.text_card_type);
        mCardTypeContainer = root.findViewById(R.id.container_card_type);
        mCardOwnerItem = root.findViewById(R.id.item_card_owner);
        mCardOwnerEdit = root.findViewById(R.id.edit_card_owner);
        mCardOwnerNoticeButton = root.findViewById(R.id.btn_card_owner_notice);
        mCreditTypeItem = root.findViewById(R.id.item_credit_type);
        mIDNumberItem = root.findViewById(R.id.item_id_number);
        mIDNumberEdit = root.findViewById(R.id.edit_owner_id_number);
        mIdTypeText = root.findViewById(R.id.text_id_type);
        mIDNumberNoticeButton = root.findViewById(R.id.btn_owner_id_number_notice);
        mOwnerErrorText = root.findViewById(R.id.text_bankcard_owner_info_error);
        //信用卡构建的数据
        mCardInfoContainer = root.findViewById(R.id.container_card_info);
        mValidateTimeItem = root.findViewById(R.id.item_credit_card_validate_time);
        mCvvItem = root.findViewById(R.id.item_credit_card_cvv_number);
        mValidDateText = root.findViewById(R.id.text_card_effect_duration);
        mValiDateNoticeButton = root.findViewById(R.id.btn_card_effect_duration_notice);
        mCVVEdit = root.findViewById(R.id.edit_card_security_code);
        mCVVNoticeButton = root.findViewById(R.id.btn_card_security_code_notice);
        mCreditCardErrorText = root.findViewById(R.id.text_creditcard_info_error);
        mCreditCardContainer = root.findViewById(R.id.container_credit_card_info);

        //手机号构建的数据
        mPhoneItem = root.findViewById(R.id.item_phone);
        mPhoneEdit = root.findViewById(R.id.edit_phone_number);
        mPhoneNoticeButton = root.findViewById(R.id.btn_phone_number_notice);
        mPhoneContainer = root.findViewById(R.id.container_phone_number);
        mPhoneErrorText = root.findViewById(R.id.text_phone_number_error);

        //用户协议构建的数据
        mUserAgreementCheck = root.findViewById(R.id.check_user_agreement);
        mUserAgreementText = root.findViewById(R.id.text_user_agreement);
        mNextButton = root.findViewById(R.id.btn_next_step);
        // Starts disabled; only updateNextButtonState enables it, once the visible required rows
        // are filled and the agreement is checked.
        mNextButton.setEnabled(false);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page analytics are reported only for the three payment-flow action types; the other
        // types send nothing on resume or pause.
        if (mActionType == ACTION_PAY_BIND) {
            AnalysisAgent.onResume(getActivity(),"p701ofxvelq6lice5n");
        } else if (mActionType == ACTION_PAY_SMS) {
            AnalysisAgent.onResume(getActivity(),"p701ofxvelq6lice5n");
        } else if (mActionType == ACTION_CHANGE_CARD_PAY) {
            AnalysisAgent.onResume(getActivity(),"p701ofxvelq6lice5n");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mActionType == ACTION_PAY_BIND) {
            AnalysisAgent.onPause(getActivity(),"a68b3f.9y026cna.0.0");
        } else if (mActionType == ACTION_PAY_SMS) {
            AnalysisAgent.onPause(getActivity(),"a68b3f.vfm3j9np.0.0");
        } else if (mActionType == ACTION_CHANGE_CARD_PAY) {
            AnalysisAgent.onPause(getActivity(),"a68b3f.vfm3j9np.0.0");
        }
    }

    private void showBankPicker() {
        // Returns early when the activity is gone or finishing, so a late callback from
        // loadSupportBanks cannot show a dialog on a dead window.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The current card type and bank are passed in so the picker can open with them selected;
        // either may be null when nothing has been picked yet.
        BankCardPickerDialog dialog = BankCardPickerDialog.create(getActivity(), mSupportBanks, mCardType, mBankInfo);
        dialog.setListener(new BankCardPickerDialog.BankCardPickListener() {
            @Override
            public void onPicked(CardType cardType, BankInfo bankInfo) {
                // The picked pair replaces the current one before the text, the credit-card rows
                // and the top error are refreshed, so every check below reads the new selection.
                mBankInfo = bankInfo;
                mCardType = cardType;
                mCardTypeText.setText(mBankInfo.name + " " + mCardType.text);
                updateCreditCardFields();
                clearErrorFor(mCardTypeText);
                if (checkBankSelected()) {
                    // Status 3 still lets the user go on, but the card type's description is shown
                    // at the top. Status 2 is treated as unsupported, both here and in
                    // checkBankSelected.
                    if (mCardType.status == 3) {
                        showError(ERROR_POS_TOP, mCardType.payDesc);
                    }
                }
                // The old channel info is cleared before a new one is fetched. While the request
                // is pending, updateCardInfoVisibility falls back to updateCreditCardFields
                // instead of reusing flags from the previous card.
                mChannelInfo = null;
                if (2 != cardType.status) {
                    //选择支持的卡时，需要加载渠道信息
                    requestChannelInfo();
                } else {
                    //如果卡类型不支持,就使用默认的渠道信息
                    mChannelInfo = buildDefaultChannelInfo();
                    //不支持的卡可能需要刷新绑卡信息
                    updateCardInfoVisibility();
                    //校验一次是否需要启用下一步按钮
                    updateNextButtonState();
                }
            }
        });
        dialog.show();
    }

    /**
     * Saves only values the user picked. Typed text is left to the views, and the expiry values
     * are saved only when an expiry text has been set.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCardType != null) {
            outState.putParcelable(KEY_SELECTED_CARD_TYPE, mCardType);
        }
        if (mBankInfo != null) {
            outState.putParcelable(KEY_SELECTED_BANK_CARD, mBankInfo);
        }
        if (!TextUtils.isEmpty(mValidation)) {
            outState.putString(KEY_VALIDATION, mValidation);
            outState.putInt(KEY_VALID_YEAR, mValidYear);
            outState.putInt(KEY_VALID_MONTH, mValidMonth);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Repeats the status 3 notice for a card type that came from the arguments or from saved
        // state, since the picker's own notice appears only when a card is picked.
        if (mCardType != null) {
            if (mCardType.status == 3) {
                showError(ERROR_POS_TOP, mCardType.payDesc);
            }
        }
        // The first tap loads the bank list and opens the picker only after it arrives; later taps
        // reuse mSupportBanks at once.
        mCardTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnchorEdit.requestFocus();
                if (mSupportBanks != null) {
                    showBankPicker();
                } else {
                    loadSupportBanks();
                }
            }
        });
        mValidDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnchorEdit.requestFocus();
                // The dialog opens on the current month and year. Before any pick both are 0, so
                // what it shows first depends on ExpiryDatePickerDialog.
                ExpiryDatePickerDialog dialog = ExpiryDatePickerDialog.create(getActivity());
                dialog.setListener(InputBankCardInfoFragment.this);
                dialog.setSelected(mValidYear, mValidMonth);
                dialog.show();
            }
        });
        // Restores the MM/YY text after recreation; checkValidDate later reads this text, not
        // mValidation.
        if (!TextUtils.isEmpty(mValidation)) {
            mValidDateText.setText(mValidation);
        } else {
            mValidDateText.setText("");
        }
        mCardOwnerNoticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageDialog(R.string.pay_card_owner_notice, R.string.pay_card_owner_notice_content);
            }
        });
        mIDNumberNoticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageDialog(R.string.pay_owner_id_notice, R.string.pay_owner_id_notice_content);
            }
        });
        mValiDateNoticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTitledDialog(R.string.pay_validate_time_notice, R.string.pay_validate_time_notice_content, R.mipmap.pay_img_card_front);
            }
        });
        mPhoneNoticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageDialog(R.string.pay_phone_number_notice, R.string.pay_phone_number_notice_content);
            }
        });
        mCVVNoticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTitledDialog(R.string.pay_security_code_notice, R.string.pay_security_code_notice_content, R.mipmap.pay_img_card_back);
            }
        });
        mUserAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserAgreement();
            }
        });
        // Each action type maps to one submit method: the two bind types call submitBindCard,
        // find-password calls checkBindCardInfo, the two pay types call submitPrePay with
        // analytics, and the change and supply types call submitChangedCardInfo. Any other value
        // does nothing.
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnchorEdit.requestFocus();
                switch (mActionType) {
                    case ACTION_FIRST_BIND:
                    case ACTION_NAME_BIND:
                        submitBindCard();
                        break;
                    case ACTION_FIND_PASSWORD:
                        checkBindCardInfo();
                        break;
                    case ACTION_PAY_BIND:
                        AnalysisAgent.sendEvent(getActivity(), "2101", 1, "a68b3f.9y026cna.next.0");
                        reportNextClick();
                        submitPrePay(mPromotionCode);
                        break;
                    case ACTION_PAY_SMS:
                        AnalysisAgent.sendEvent(getActivity(), "2101", 1, "a68b3f.vfm3j9np.next.0");
                        reportNextClick();
                        submitPrePay(mPromotionCode);
                        break;
                    case ACTION_CHANGE_CARD_PAY:
                    case ACTION_SUPPLY_PAY:
                        submitChangedCardInfo(mPromotionCode);
                        break;
                    case ACTION_CHANGE_CARD_INFO:
                        submitChangedCardInfo(mPromotionCode);
                        AnalyticsUtils.track(activity, "a68b3f.change_card_info.next.0", "更改银行卡信息页面-下一步", "");
                        break;
                }
            }
        });
        // Runs after the click listeners are set, so that the visibility it sets is in place
        // before any check or Next-state update reads it.
        applyActionLayout();
        // A single listener shared by all fields. When a field loses focus it re-runs the checks
        // through clearErrorFor, and for the two pay flows it also sends a per-field analytics
        // event.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearErrorFor(v);
                    if (v.getId() == R.id.edit_card_security_code) {
                        if (mActionType == ACTION_PAY_BIND) {
                            AnalysisAgent.sendEvent(getActivity(), "2101", 1, "a68b3f.9y026cna.info.cvn2");
                        } else if (mActionType == ACTION_PAY_SMS) {
                            AnalysisAgent.sendEvent(getActivity(), "2101", 1, "a68b3f.vfm3j9np.info.cvn2");
                        }
                    } else if (v.getId() == R.id.edit_phone_number) {
                        if (mActionType == ACTION_PAY_SMS) {
                            AnalysisAgent.sendEvent(getActivity(), "2101", 1, "a68b3f.vfm3j9np.info.phone");
                        }
                    } else if (v.getId() == R.id.edit_card_owner) {
                        if (mActionType == ACTION_PAY_BIND) {
                            AnalysisAgent.sendEvent(getActivity(), "2101", 1, "a68b3f.9y026cna.info.name");
                        }
                    } else if (v.getId() == R.id.edit_owner_id_number) {
                        if (mActionType == ACTION_PAY_BIND) {
                            AnalysisAgent.sendEvent(getActivity(), "2101", 1, "a68b3f.9y026cna.info.id");
                        }
                    }
                }
            }
        };
        // Only afterTextChanged does anything. Every edit to the owner, ID, CVV or phone fields
        // re-runs updateNextButtonState, so the button follows the typed text.
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButtonState();
            }
        };
        //清楚错误信息
        mCardTypeText.setOnFocusChangeListener(onFocusChangeListener);
        mCardOwnerEdit.setOnFocusChangeListener(onFocusChangeListener);
        mCardOwnerEdit.addTextChangedListener(textWatcher);

        mIDNumberEdit.setOnFocusChangeListener(onFocusChangeListener);
        mIDNumberEdit.addTextChangedListener(textWatcher);

        mValidDateText.setOnFocusChangeListener(onFocusChangeListener);

        mCVVEdit.setOnFocusChangeListener(onFocusChangeListener);
        mCVVEdit.addTextChangedListener(textWatcher);

        mPhoneEdit.setOnFocusChangeListener(onFocusChangeListener);
        mPhoneEdit.addTextChangedListener(textWatcher);

        // The agreement box counts as a required input in updateNextButtonState, so toggling it
        // re-runs that check.
        mUserAgreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //更新下一步按钮
                updateNextButtonState();
            }
        });
    }


    private void openUserAgreement() {
        // The boolean extra and the URL are read by the H5 activity. When the card info has no
        // agreement URL, a fixed agreement page address is used instead.
        Intent intent = IntentUtils.createIntent(getActivity(), "com.fenvolin.payment.ACTION_H5", H5PaymentActivity.class);
        intent.putExtra("isGetRequesst", true);
        if (mBankCardInfo != null && !TextUtils.isEmpty(mBankCardInfo.agreementUrl)) {
            intent.putExtra("url", mBankCardInfo.agreementUrl);
        } else {
            intent.putExtra("url", "https://payment.example/faq/protocol.html");
        }
        intent.putExtra("title", getString(R.string.pay_h5_title_user_agreement));
        startActivity(intent);
    }

    /**
     * 失去焦点或选择完成后，校验通过的项清除错误信息
     *
     * @param view view
     */
    private void clearErrorFor(View view) {
        // The check methods are not side-effect free: a failing check calls showError. So losing
        // focus on a lower field also shows errors for rows above it that are still invalid, and
        // the text for a block is cleared only when all of that block's checks pass. For example,
        // leaving the phone field while the ID has 17 characters shows the ID error and keeps it.
        if (view == mCardTypeText) {
            if (checkBankSelected()) {
                mCardInfoErrorText.setText("");
            }
        } else if (view == mCardOwnerEdit) {
            if (checkBankSelected()) {
                mCardInfoErrorText.setText("");
            }
            if (checkOwnerName()) {
                mOwnerErrorText.setText("");
            }
        } else if (view == mIDNumberEdit) {
            if (checkBankSelected()) {
                mCardInfoErrorText.setText("");
            }
            if (checkOwnerName()) {
                if (checkIdNumber()) {
                    mOwnerErrorText.setText("");
                }
            }
        } else if (view == mValidDateText) {
            if (checkBankSelected()) {
                mCardInfoErrorText.setText("");
            }
            if (checkOwnerName()) {
                if (checkIdNumber()) {
                    mOwnerErrorText.setText("");
                }
            }

            if (checkValidDate()) {
                mCreditCardErrorText.setText("");
            }
        } else if (view == mCVVEdit) {
            if (checkBankSelected()) {
                mCardInfoErrorText.setText("");
            }
            if (checkOwnerName()) {
                if (checkIdNumber()) {
                    mOwnerErrorText.setText("");
                }
            }
            if (checkValidDate()) {
                if (checkCvv()) {
                    mCreditCardErrorText.setText("");
                }
            }
        } else if (view == mPhoneEdit) {
            if (checkBankSelected()) {
                mCardInfoErrorText.setText("");
            }
            if (checkOwnerName()) {
                if (checkIdNumber()) {
                    mOwnerErrorText.setText("");
                }
            }

            if (checkValidDate()) {
                if (checkCvv()) {
                    mCreditCardErrorText.setText("");
                }
            }
            if (checkPhoneNumber()) {
                mPhoneErrorText.setText("");
            }
        }
    }

    private void updateNextButtonState() {
        // With no card type selected the button is always disabled. With status 2 it is also
        // disabled, whatever has been typed.
        if (mCardType != null) {
            boolean support = mCardType.status != 2;
            if (!support) {
                mNextButton.setEnabled(false);
                return;
            }
            boolean enableNext = true;
            // These checks are looser than the submit checks. The owner, ID and CVV only need to
            // be non-empty, so a 2-digit CVV enables the button, and checkCvv then rejects it on
            // submit.
            if (mCardOwnerItem.getVisibility() == View.VISIBLE) {
                String owner = mCardOwnerEdit.getText().toString();
                if (owner.length() <= 0) {
                    enableNext = false;
                }
            }
            if (enableNext) {
                if (mIDNumberItem.getVisibility() == View.VISIBLE) {
                    String id = mIDNumberEdit.getText().toString();
                    if (id.length() <= 0) {
                        enableNext = false;
                    }
                }
            }
            if (enableNext) {
                if (mCvvItem.getVisibility() == View.VISIBLE) {
                    String cvv = mCVVEdit.getText().toString();
                    if (cvv.length() <= 0) {
                        enableNext = false;
                    }
                }
            }
            if (enableNext) {
                if (mValidateTimeItem.getVisibility() == View.VISIBLE) {
                    // The expiry row counts only as far as DateUtils accepts the stored month and
                    // year. The text field is not read here, so after a restore the stored numbers
                    // decide.
                    enableNext = DateUtils.isValidDate(mValidYear, mValidMonth);
                }
            }
            if (enableNext) {
                if (mPhoneItem.getVisibility() == View.VISIBLE) {
                    String phone = mPhoneEdit.getText().toString();
                    // The phone must be exactly 11 characters. For example, 10 digits keeps the
                    // button off; no check on digits is made here.
                    if (phone.length() != 11) {
                        enableNext = false;
                    }
                }
            }
            if (enableNext) {
                // The checkbox is checked even in layouts where applyActionLayout hides the
                // agreement container.
                if (!mUserAgreementCheck.isChecked()) {
                    enableNext = false;
                }
            }
            mNextButton.setEnabled(enableNext);
        } else {
            mNextButton.setEnabled(false);
        }
    }


    /**
     * 根据ActionType来进行不同的操作
     */
    private void applyActionLayout() {
        // Sets the rows for each action type once the view exists. Most branches end in
        // updateCardInfoVisibility, which may show again rows hidden here when the channel flags
        // ask for them.
        switch (mActionType) {
            case ACTION_FIRST_BIND:
            case ACTION_PAY_BIND:
                updateBankCardText();
                updateCardInfoVisibility();
                break;
            case ACTION_NAME_BIND:
            case ACTION_PAY_SMS:
                updateBankCardText();
                mCardInfoContainer.setVisibility(View.GONE);
                mCardOwnerItem.setVisibility(View.GONE);
                mIDNumberItem.setVisibility(View.GONE);
                mOwnerErrorText.setVisibility(View.GONE);
                // The owner and ID flags are cleared on the channel object itself, so
                // updateCardInfoVisibility below keeps those rows hidden. A channel info fetched
                // later after a new bank pick comes with server flags and can bring them back.
                if (mChannelInfo != null) {
                    mChannelInfo.checkRealName = false;
                    mChannelInfo.checkCertType = null;
                }
                updateCardInfoVisibility();
                break;
            case ACTION_FIND_PASSWORD:
                //就不用选择银行卡了
                mCardTypeContainer.setVisibility(View.GONE);
                mCardInfoErrorText.setVisibility(View.GONE);
                //更新信用卡信息
                updateCreditCardFields();
                break;
            case ACTION_CHANGE_CARD_PAY:
                updateBankCardText();
                mCardInfoContainer.setVisibility(View.GONE);
                mCardOwnerItem.setVisibility(View.GONE);
                mIDNumberItem.setVisibility(View.GONE);
                mOwnerErrorText.setVisibility(View.GONE);
                updateCardInfoVisibility();
                break;
            case ACTION_CHANGE_CARD_INFO:
                //更改银行卡信息,隐藏其他可以编辑的请求
                showBindCardHeader();
                mCardInfoContainer.setVisibility(View.GONE);
                mCardOwnerItem.setVisibility(View.GONE);
                mIDNumberItem.setVisibility(View.GONE);
                mOwnerErrorText.setVisibility(View.GONE);
                updateCardInfoVisibility();
                break;
            case ACTION_SUPPLY_PAY:
                // The card is fixed for this flow, so the bank row and its error text are hidden;
                // checkBankSelected then always passes.
                hideCardTypeRow();
                updateCardInfoVisibility();
                break;
        }
    }

    private void showBindCardHeader() {
        // The header text is written only when both bank and card type are known. The second line
        // combines bank name and card type text with the card info's bank code.
        mBindCardInfoContainer.setVisibility(View.VISIBLE);
        if (mBankInfo != null && mCardType != null) {
            mBindCardInfoText.setText(getString(R.string.pay_user, mUserName));
            mBindCardInfoText.append("\n");
            mBindCardInfoText.append(getString(R.string.pay_card_info, mBankInfo.name + mCardType.text, mBankCardInfo.bankCode));
        }
        mTipsText.setVisibility(View.GONE);
        hideCardTypeRow();
        hideAgreement();
    }

    private void hideAgreement() {
        mUserAgreementContainer.setVisibility(View.GONE);
    }

    private void hideCardTypeRow() {
        mCardTypeContainer.setVisibility(View.GONE);
        mCardInfoErrorText.setVisibility(View.GONE);
    }

    /**
     * Maps each channel flag to a row. A section header and its error text are hidden only when
     * none of the rows under it is required. For example, checkRealName false together with an
     * empty checkCertType hides the whole owner block.
     */
    private void updateCardInfoVisibility() {
        if (mChannelInfo != null) {
            if (mChannelInfo.checkRealName) {
                mCardOwnerItem.setVisibility(View.VISIBLE);
            } else {
                mCardOwnerItem.setVisibility(View.GONE);
            }
            // A non-empty list of certificate types shows both the ID type row and the ID number
            // row; null or empty hides both.
            if ((mChannelInfo.checkCertType != null)&&(mChannelInfo.checkCertType.length>0)) {
                mCreditTypeItem.setVisibility(View.VISIBLE);
                mIDNumberItem.setVisibility(View.VISIBLE);
            } else {
                mCreditTypeItem.setVisibility(View.GONE);
                mIDNumberItem.setVisibility(View.GONE);
            }
            if (!mChannelInfo.checkRealName && (mChannelInfo.checkCertType == null || mChannelInfo.checkCertType.length <= 0)) {
                mCardInfoContainer.setVisibility(View.GONE); // 上面的姓名、身份证头去掉
                mOwnerErrorText.setVisibility(View.GONE);
            } else {
                mCardInfoContainer.setVisibility(View.VISIBLE);
                mOwnerErrorText.setVisibility(View.VISIBLE);
            }
            if (mChannelInfo.checkExpiryDate) {
                mValidateTimeItem.setVisibility(View.VISIBLE);
            } else {
                mValidateTimeItem.setVisibility(View.GONE);
            }
            if (mChannelInfo.checkCvv) {
                mCvvItem.setVisibility(View.VISIBLE);
            } else {
                mCvvItem.setVisibility(View.GONE);
            }
            if (!mChannelInfo.checkExpiryDate && !mChannelInfo.checkCvv) {
                mCreditCardContainer.setVisibility(View.GONE); //信用卡相关信息的header去掉
                mCreditCardErrorText.setVisibility(View.GONE);
            } else {
                mCreditCardContainer.setVisibility(View.VISIBLE);
                mCreditCardErrorText.setVisibility(View.VISIBLE);
            }
            if (mChannelInfo.checkBindPhoneNumber) {
                mPhoneItem.setVisibility(View.VISIBLE);
                mPhoneContainer.setVisibility(View.VISIBLE);
                mPhoneErrorText.setVisibility(View.VISIBLE);
            } else {
                mPhoneItem.setVisibility(View.GONE);
                mPhoneContainer.setVisibility(View.GONE);
                mPhoneErrorText.setVisibility(View.GONE);
            }
        } else {
            // Without channel info, only the credit-card rows are derived from the card type; the
            // owner, ID and phone rows keep whatever visibility they had.
            updateCreditCardFields();
        }

    }

    private void updateCreditCardFields() {
        // Only a card type whose code equals "CC" (ignoring case) can show CVV or expiry rows;
        // every other type hides the whole credit-card block.
        if (mCardType != null && "CC".equalsIgnoreCase(mCardType.code)) {
            boolean showCvv;
            boolean showDate;
            if (mActionType != ACTION_CHANGE_CARD_PAY) {
                // Because mCardType is non-null inside this branch, these expressions reduce to
                // needCvv and needDate. ACTION_CHANGE_CARD_PAY ignores the flags and always shows
                // both rows.
                showCvv = !(mCardType != null && !mCardType.needCvv);
                showDate = !(mCardType != null && !mCardType.needDate);
            } else {
                showCvv = true;
                showDate = true;
            }
            if (showCvv) {
                mCvvItem.setVisibility(View.VISIBLE);
            } else {
                mCvvItem.setVisibility(View.GONE);
            }
            if (showDate) {
                mValidateTimeItem.setVisibility(View.VISIBLE);
            } else {
                mValidateTimeItem.setVisibility(View.GONE);
            }
            if (showCvv || showDate) {
                mCreditCardContainer.setVisibility(View.VISIBLE);
                mCreditCardErrorText.setVisibility(View.VISIBLE);
            } else {
                mCreditCardContainer.setVisibility(View.GONE);
                mCreditCardErrorText.setVisibility(View.GONE);
            }
            clearErrorFor(mCvvItem);
        } else {
            mCreditCardContainer.setVisibility(View.GONE);
            mCvvItem.setVisibility(View.GONE);
            mValidateTimeItem.setVisibility(View.GONE);
            mCreditCardErrorText.setVisibility(View.GONE);
        }
        // Runs on both branches, because showing or hiding rows changes which fields
        // updateNextButtonState requires.
        updateNextButtonState();
    }



    /**
     * 请求所选卡的渠道信息
     */
    private void requestChannelInfo() {
        // Asks by card id when one was given, as in the find-password flow; otherwise it asks by
        // card number, bank code and card-type code. Both paths need mCardType, and the second
        // also needs mBankCardInfo and mBankInfo.
        if (!TextUtils.isEmpty(mBankCardId)) {
            mChannelInfoRequest = payApi.requestChannelInfoById(mUid, mToken, mCardType.payMode, mBankCardId, new RequestCallbacks.RequestCallback() {
                @Override
                public void onSuccess(Object result) {
                    onChannelInfoLoaded((ChannelInfoModel) result);
                }

                public void onChannelInfoLoaded(ChannelInfoModel channelInfo) {
                    activity.hideLoading();
                    mChannelInfo = channelInfo;
                    updateCardInfoVisibility();
                    updateNextButtonState();
                }

                @Override
                public void onFail(RequestFailure.RequestError2 error) {
                    activity.hideLoading();
                    // A failed lookup does not block the form. The default channel info makes the
                    // user fill name, ID and phone, plus CVV and expiry as the card type requires.
                    mChannelInfo = buildDefaultChannelInfo();
                    updateCardInfoVisibility();
                    updateNextButtonState();
                }
            });
        } else {
            mChannelInfoRequest = payApi.requestChannelInfoByBank(mUid, mToken, mCardType.payMode, mBankCardInfo.cardNo, mBankInfo.code, mCardType.code, new RequestCallbacks.RequestCallback() {
                @Override
                public void onSuccess(Object result) {
                    onChannelInfoLoaded((ChannelInfoModel) result);
                }

                public void onChannelInfoLoaded(ChannelInfoModel channelInfo) {
                    activity.hideLoading();
                    mChannelInfo = channelInfo;
                    updateCardInfoVisibility();
                    updateNextButtonState();
                }

                @Override
                public void onFail(RequestFailure.RequestError2 error) {
                    activity.hideLoading();
                    mChannelInfo = buildDefaultChannelInfo();
                    updateCardInfoVisibility();
                    updateNextButtonState();
                }
            });
        }
        // Shows the loading view for the handle just stored; each callback hides it again before
        // updating the rows.
        activity.showLoading(mChannelInfoRequest);
    }

    /**
     * 构建默认的渠道信息
     */
    private ChannelInfoModel buildDefaultChannelInfo() {
        // Fallback flags used when the picked card is unsupported or the channel request fails.
        // They require the real name, one ID type, the bound phone number and the card number.
        ChannelInfoModel channelInfo = new ChannelInfoModel();
        channelInfo.checkRealName = true;
        channelInfo.checkBindPhoneNumber = true;
        channelInfo.checkCardNo = true;
        channelInfo.checkCertType = new String[]{"ID"};
        //init cvv and expiry date
        if (mCardType != null && "CC".equalsIgnoreCase(mCardType.code)) {
            channelInfo.checkCvv = mCardType.needCvv;
            channelInfo.checkExpiryDate = mCardType.needDate;
        }
        return channelInfo;
    }

    /**
     * Fills the bank row text, then locks the row against new picks in three cases: a change or
     * supply flow, a card info marked as a success, or a promotion code present together with a
     * bank code on the card info.
     */
    private void updateBankCardText() {
        if (mBankInfo != null && mCardType != null) {
            mCardTypeText.setText(mBankInfo.name + " " + mCardType.text);
            mCardTypeText.clearFocus();
        } else {
            mCardTypeText.setText(R.string.pay_pick_bank_type);
        }
        if (mActionType == ACTION_CHANGE_CARD_PAY || mActionType == ACTION_SUPPLY_PAY) {
            mCardTypeText.setEnabled(false);
        }

        if(mBankCardInfo.isSuccess){
            mCardTypeText.setEnabled(false);
        }
        if (!TextUtils.isEmpty(mPromotionCode) && !TextUtils.isEmpty(mBankCardInfo.bankCode)) {
            mCardTypeText.setEnabled(false);
        }
    }

    private void showErrorRes(int position, int stringRes) {
        // Resolves the string resource before handing it to showError, so both forms write to the
        // same views.
        showError(position, getString(stringRes));
    }

    private void showError(int position, String message) {
        // Writes the message and makes its error view visible. A position that matches no constant
        // is ignored.
        switch (position) {
            case ERROR_POS_TOP:
                mCardInfoErrorText.setText(message);
                mCardInfoErrorText.setVisibility(View.VISIBLE);
                break;
            case ERROR_POS_OWNER:
                mOwnerErrorText.setText(message);
                mOwnerErrorText.setVisibility(View.VISIBLE);
                break;
            case ERROR_POS_CREDIT:
                mCreditCardErrorText.setText(message);
                mCreditCardErrorText.setVisibility(View.VISIBLE);
                break;
            case ERROR_POS_PHONE:
                mPhoneErrorText.setText(message);
                mPhoneErrorText.setVisibility(View.VISIBLE);
                break;

        }
    }

    private boolean checkBankSelected() {
        // The bank check applies only while the card type row is visible. With the row hidden, as
        // in find-password, supply or change-card-info, it always passes.
        if (mCardTypeContainer.getVisibility() == View.VISIBLE) {
            if (mCardType == null || mBankInfo == null) {
                showErrorRes(ERROR_POS_TOP, R.string.pay_pick_bank_type);
                return false;
            } else if (mCardType != null) {
                if (mCardType.status == 2) {
                    showError(ERROR_POS_TOP, mCardType.payDesc);
                    return false;
                }
            }
        }
        return true;
    }

    private boolean checkOwnerName() {
        if (mCardOwnerItem.getVisibility() == View.VISIBLE) {
            String owner =mCardOwnerEdit.getText().toString();
            if (TextUtils.isEmpty(owner)) {
                showErrorRes(ERROR_POS_OWNER, R.string.pay_input_card_owner_name);
                return false;
            }
        }
        return true;
    }

    private boolean checkIdNumber() {
        if (mIDNumberItem.getVisibility() == View.VISIBLE) {
            String idNumber = mIDNumberEdit.getText().toString();
            // The ID must be exactly 15 or 18 characters. For example, 17 characters fails and
            // shows the ID error in the owner block.
            if (TextUtils.isEmpty(idNumber) || (idNumber.length() != 15 && idNumber.length() != 18)) {
                showErrorRes(ERROR_POS_OWNER, R.string.pay_input_id_card_number);
                return false;
            }
        }
        return true;
    }

    private boolean checkValidDate() {
        if (mValidateTimeItem.getVisibility() == View.VISIBLE) {
            // The slash is stripped before the empty test, so MM/YY text becomes MMYY. The stored
            // month and year then decide validity through DateUtils.
            String date = mValidDateText.getText().toString().replace("/", "");
            if (TextUtils.isEmpty(date)) {
                showErrorRes(ERROR_POS_CREDIT, R.string.pay_pick_validate_date);
                return false;
            } else if (!DateUtils.isValidDate(mValidYear, mValidMonth)) {
                showErrorRes(ERROR_POS_CREDIT, R.string.pay_invalid_date);
                return false;
            }
        }
        return true;
    }

    private boolean checkCvv() {
        if (mCvvItem.getVisibility() == View.VISIBLE) {
            String cvv = mCVVEdit.getText().toString();
            // The CVV must be exactly 3 characters; both empty and 4-character input fail with the
            // same message.
            if (TextUtils.isEmpty(cvv) || cvv.length() != 3) {
                showErrorRes(ERROR_POS_CREDIT, R.string.pay_input_cvv_number);
                return false;
            }
        }
        return true;
    }

    private boolean checkPhoneNumber() {
        if (mPhoneItem.getVisibility() == View.VISIBLE) {
            String phone = mPhoneEdit.getText().toString();
            // The phone must be exactly 11 characters, the same length rule used to enable the
            // button.
            if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                showErrorRes(ERROR_POS_PHONE, R.string.pay_input_phone_number);
                return false;
            }
        }
        return true;
    }

    /**
     * 第一次绑卡,进行绑卡操作
     */
    private void submitBindCard() {
        // Needs a picked card type and bank. Then the checks run in form order (owner, ID, expiry,
        // CVV, phone), each nested in the one before, so the first failing check shows its error
        // and stops the submit.
        if (mCardType != null && mBankInfo != null) {
            if (checkOwnerName()) {
                String userName = mCardOwnerEdit.getText().toString();
                if (checkIdNumber()) {
                    String idNumber = mIDNumberEdit.getText().toString();
                    // Only non-empty values are encrypted. Hidden rows give empty strings, which
                    // go into BindCardInfo as they are.
                    if (!TextUtils.isEmpty(idNumber)) {
                        idNumber = EncryptUtils.encrypt(idNumber, EncryptUtils.KEY);
                    }
                    if (checkValidDate()) {
                        String strValidDate = mValidDateText.getText().toString().replace("/", "");
                        if (!TextUtils.isEmpty(strValidDate)) {
                            strValidDate = EncryptUtils.encrypt(strValidDate, EncryptUtils.KEY);
                        }
                        if (checkCvv()) {
                            String strCvv = mCVVEdit.getText().toString();
                            if (!TextUtils.isEmpty(strCvv)) {
                                strCvv = EncryptUtils.encrypt(strCvv, EncryptUtils.KEY);
                            }
                            if (checkPhoneNumber()) {
                                final String phoneNumber = mPhoneEdit.getText().toString();
                                final BindCardInfo bindCardInfo = new BindCardInfo();
                                // The card number comes from mBankCardInfo without a null test
                                // here, unlike submitPrePay.
                                bindCardInfo.cardNo = mBankCardInfo.cardNo;
                                bindCardInfo.bankName = mBankInfo.name;
                                bindCardInfo.bankCode = mBankInfo.code;
                                bindCardInfo.credentialNumber = idNumber;
                                bindCardInfo.credentialType = mIdTypeText.getText().toString();
                                bindCardInfo.cvvNum = strCvv;
                                bindCardInfo.dbcr = mCardType.code;
                                bindCardInfo.phoneNumber = phoneNumber;
                                if (TextUtils.isEmpty(mUserName)) {
                                    bindCardInfo.userName = userName;
                                } else {
                                    bindCardInfo.userName = mUserName;
                                }
                                bindCardInfo.validityDate = strValidDate;
                                // The request carries only the user ids and the BindCardInfo. On
                                // success the SMS step receives the token and notify token from
                                // the bind result.
                                mBindCardRequest = payApi.requestBindCard(mUid, mBuyerId, mUss, bindCardInfo, new RequestCallbacks.RequestCallback() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        onBindCardResult((BindCardResultModel) result);
                                    }

                                    @Override
                                    public void onFail(RequestFailure.RequestError2 error) {
                                        activity.hideLoading();
                                        // Failure handling and the error toast run for every
                                        // failure.
                                        if (handleErrorCode(error.info.getCode())) {
                                            return;
                                        }
                                        ToastUtils.show(getActivity(), error.info);
                                        if (error.info.shouldReport()) {
                                            AnalysisAgent.sendCustomEvent(activity, "p701ofxvelq6lice5n", "payError", "", null, error.info.getCode()+": "+error.info.getMessage(), "error_bind_card_error", 1, 0);
                                        }
                                    }

                                    public void onBindCardResult(BindCardResultModel result) {
                                        activity.hideLoading();
                                        // A successful bind opens SMS verification with actionType
                                        // 1, passing the same BindCardInfo and phone number. A
                                        // result that is not a success shows its error message and
                                        // reports it to analytics.
                                        if (result.isSuccess) {
                                            FragmentActivity activity = getActivity();
                                            if (activity != null) {
                                                Intent intent = IntentUtils.createIntent(activity, "com.fenvolin.payment.ACTION_SMS_VERIFY", SmsCodeVerifyActivity.class);
                                                intent.putExtra("uid", mUid);
                                                intent.putExtra("buyerId", mBuyerId);
                                                intent.putExtra("uss", mUss);
                                                intent.putExtra("token", result.token);
                                                intent.putExtra("notifyToken", result.notifyToken);
                                                intent.putExtra("ct", mCt);
                                                intent.putExtra("bindCardInfo", bindCardInfo);
                                                intent.putExtra("mobile", phoneNumber);
                                                intent.putExtra("actionType", 1);
                                                startActivityForResult(intent, REQUEST_SMS_VERIFY);
                                            }
                                        } else {
                                            ToastUtils.show(getActivity(), result.errorMsg);
                                            AnalysisAgent.sendCustomEvent(activity, "p701ofxvelq6lice5n", "payError", "", null, result.errorMsg, "error_bind_card_error", 1, 0);
                                        }
                                    }
                                });
                                activity.showLoading(mBindCardRequest);
                            }
                        }
                    }
                }
            }
        } else {
            showErrorRes(ERROR_POS_TOP, R.string.pay_pick_bank_type);
        }
    }

    /**
     * 实现支付
     */
    private void submitPrePay(final String promoCode) {
        // Same check order as submitBindCard, but with checkBankSelected in front, which also
        // rejects a card type with status 2 whenever the bank row is visible.
        if (checkBankSelected()) {
            if (checkOwnerName()) {
                String userName = mCardOwnerEdit.getText().toString();
                if (checkIdNumber()) {
                    String idNumber = mIDNumberEdit.getText().toString();
                    if (!TextUtils.isEmpty(idNumber)) {
                        idNumber = EncryptUtils.encrypt(idNumber, EncryptUtils.KEY);
                    }
                    if (checkValidDate()) {
                        String strValidDate = mValidDateText.getText().toString().replace("/", "");
                        if (!TextUtils.isEmpty(strValidDate)) {
                            strValidDate = EncryptUtils.encrypt(strValidDate, EncryptUtils.KEY);
                        }
                        if (checkCvv()) {
                            String strCvv = mCVVEdit.getText().toString();
                            if (!TextUtils.isEmpty(strCvv)) {
                                strCvv = EncryptUtils.encrypt(strCvv, EncryptUtils.KEY);
                            }
                            if (checkPhoneNumber()) {
                                final String phoneNumber = mPhoneEdit.getText().toString();
                                final BindCardInfo bindCardInfo = new BindCardInfo();
                                // The card number is added only when the card info has a non-empty
                                // one; otherwise BindCardInfo keeps its own default.
                                if (mBankCardInfo != null && !TextUtils.isEmpty(mBankCardInfo.cardNo)) {
                                    bindCardInfo.cardNo = mBankCardInfo.cardNo;
                                }
                                bindCardInfo.bankName = mBankInfo.name;
                                bindCardInfo.bankCode = mBankInfo.code;
                                bindCardInfo.credentialNumber = idNumber;
                                bindCardInfo.credentialType = mIdTypeText.getText().toString();
                                bindCardInfo.cvvNum = strCvv;
                                bindCardInfo.dbcr = mCardType.code;
                                bindCardInfo.phoneNumber = phoneNumber;
                                if (TextUtils.isEmpty(mUserName)) {
                                    bindCardInfo.userName = userName;
                                } else {
                                    bindCardInfo.userName = mUserName;
                                }
                                bindCardInfo.validityDate = strValidDate;
                                // Unlike the bind request, this carries the payment token, ct, the
                                // total amount and the promotion code together with the card
                                // details.
                                mPrePayRequest = payApi.requestPrePayInfo(mUid, mBuyerId, mUss, mToken, mCt, mTotalAmount, promoCode, bindCardInfo, new RequestCallbacks.RequestCallback() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        onPrePayResult((PrePayInfo) result);
                                    }

                                    public void onPrePayResult(final PrePayInfo prePayInfo) {
                                        activity.hideLoading();
                                        // A pay status of 10001 with error 10100 or 10101 only
                                        // shows the error text and stops here; other results go on
                                        // to the risk check.
                                        if (prePayInfo.payResultInfo != null && prePayInfo.payResultInfo.payStatusCode == 10001) {
                                            if (prePayInfo.payResultInfo.errorCode == 10100
                                                    || prePayInfo.payResultInfo.errorCode == 10101) {
                                                ToastUtils.show(getActivity(), prePayInfo.payResultInfo.errorDesc);
                                                return;
                                            }
                                        }
                                        if (prePayInfo.riskInfo != null) {
                                            // Risk level 1 asks the user to confirm before going
                                            // on to SMS verification, level 3 shows the risk
                                            // dialog and reports it, and any other level tracks
                                            // the request and goes on.
                                            switch (prePayInfo.riskInfo.riskLevel) {
                                                case 1:
                                                    activity.showSelectionDialog(prePayInfo.riskInfo.description, R.string.pay_cancel, new PromptDialog.DialogClickListener() {
                                                        @Override
                                                        public void onClick(PromptDialog dialog) {
                                                            dialog.dismiss();
                                                        }
                                                    }, R.string.pay_continue_pay, new PromptDialog.DialogClickListener() {
                                                        @Override
                                                        public void onClick(PromptDialog dialog) {
                                                            dialog.dismiss();
                                                            goToSmsVerify(prePayInfo, bindCardInfo, phoneNumber, promoCode);
                                                        }
                                                    });
                                                    break;
                                                case 3:
                                                    showRiskDialog(prePayInfo.riskInfo.description);
                                                    AnalysisAgent.sendCustomEvent(activity, "p701ofxvelq6lice5n", "payError", "", null, prePayInfo.riskInfo.description, "error_risk_refuse_while_pay_by_bind_card", 1, 0);
                                                    break;
                                                default:
                                                    AnalyticsUtils.track(activity, "a68b3f.payment.request", "", "输入绑卡信息-绑卡支付", "request", "prePay.do", "code", "0", "desc", "", "riskLevel", prePayInfo.riskInfo != null ? String.valueOf(prePayInfo.riskInfo.riskLevel) : "0", "payStatusCode", prePayInfo.payResultInfo != null ? prePayInfo.payResultInfo.getPayStatusCodeString() : "", "payErrorCode", prePayInfo.payResultInfo != null ? String.valueOf(prePayInfo.payResultInfo.errorCode) : "", "payErrorDesc", prePayInfo.payResultInfo != null ? String.valueOf(prePayInfo.payResultInfo.errorDesc) : "");
                                                    goToSmsVerify(prePayInfo, bindCardInfo, phoneNumber, promoCode);
                                                    break;
                                            }
                                        } else {
                                            AnalyticsUtils.track(activity, "a68b3f.payment.request", "", "输入绑卡信息-绑卡支付", "request", "prePay.do", "code", "0", "desc", "", "riskLevel", prePayInfo.riskInfo != null ? String.valueOf(prePayInfo.riskInfo.riskLevel) : "0", "payStatusCode", prePayInfo.payResultInfo != null ? prePayInfo.payResultInfo.getPayStatusCodeString() : "", "payErrorCode", prePayInfo.payResultInfo != null ? String.valueOf(prePayInfo.payResultInfo.errorCode) : "", "payErrorDesc", prePayInfo.payResultInfo != null ? String.valueOf(prePayInfo.payResultInfo.errorDesc) : "");
                                            goToSmsVerify(prePayInfo, bindCardInfo, phoneNumber, promoCode);
                                        }
                                    }

                                    @Override
                                    public void onFail(RequestFailure.RequestError2 error) {
                                        activity.hideLoading();
                                        // Failures not taken by handleErrorCode split in two:
                                        // codes 10100 and 10101 offer a retry dialog, and any
                                        // other code shows a toast and may be reported.
                                        if (!handleErrorCode(error.info.getCode())) {
                                            if (error.info.getCode() == 10100
                                                    || error.info.getCode() == 10101) {
                                                handleRetryError(error.info.getCode(), error.info.getMessage());
                                            } else {
                                                ToastUtils.show(getActivity(), error.info);
                                                if (error.info.shouldReport()) {
                                                    AnalysisAgent.sendCustomEvent(activity, "p701ofxvelq6lice5n", "payError", "", null, error.info.getMessage(), "error_pay_by_bind_card_error", 1, 0);
                                                }
                                            }
                                        }
                                        // Runs after every failure, including ones taken by
                                        // handleErrorCode, so each failed pre-pay is recorded with
                                        // its code and message.
                                        AnalyticsUtils.track(activity, "a68b3f.payment.request", "", "输入绑卡信息-绑卡支付", "request", "prePay.do", "code", String.valueOf(error.info.getCode()), "desc", error.info.getMessage(), "riskLevel", "", "payStatusCode", "", "payErrorCode", "", "payErrorDesc", "");
                                    }

                                    // The retry resubmits with a null promotion code, so the
                                    // second attempt goes out without the promotion that came with
                                    // the first.
                                    private void handleRetryError(int code, String desc) {
                                        if (code == 10100 || code == 10101) {
                                            ((BaseActivity) getActivity()).showSelectionDialog(desc, null, new PromptDialog.DialogClickListener() {
                                                @Override
                                                public void onClick(PromptDialog dialog) {
                                                    dialog.dismiss();
                                                    submitPrePay((String) null);
                                                }
                                            });
                                        }
                                    }
                                });
                                activity.showLoading(mPrePayRequest);
                            }
                        }
                    }
                }
            }
        }
    }

    private void reportNextClick() {
        AnalyticsUtils.track(activity, "a68b3f.input_card_detail.next.0", "输入绑卡信息页面-下一步", "");
    }

    /**
     * 跳转短信验证页面进行下一步支付
     */
    private void goToSmsVerify(PrePayInfo prePayInfo, BindCardInfo bindCardInfo, String phoneNumber, String promoCode) {
        // Moves to SMS verification only when pay result info exists and its status is not 10001.
        // A missing pay result info also falls into the else branch and goes to handlePayError.
        if (prePayInfo.payResultInfo != null && prePayInfo.payResultInfo.payStatusCode != 10001) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Intent intent = IntentUtils.createIntent(activity, "com.fenvolin.payment.ACTION_SMS_VERIFY", SmsCodeVerifyActivity.class);
                intent.putExtra("uid", mUid);
                intent.putExtra("buyerId", mBuyerId);
                intent.putExtra("uss", mUss);
                intent.putExtra("token", mToken);
                intent.putExtra("ct", mCt);
                // Only ACTION_PAY_BIND adds the first-payment flag; ACTION_PAY_SMS sends the same
                // extras without it.
                if(mActionType==ACTION_PAY_BIND){
                    intent.putExtra("firstPayByBindCard", true);
                }
                intent.putExtra("bindCardInfo", bindCardInfo);
                intent.putExtra("mobile", phoneNumber);
                intent.putExtra("notifyToken", prePayInfo.payResultInfo.notifyToken);
                intent.putExtra("actionType", 2);
                if (!TextUtils.isEmpty(promoCode))
                    intent.putExtra("promotionCode", promoCode);
                startActivityForResult(intent, REQUEST_SMS_VERIFY);
            }
        } else {
            handlePayError(prePayInfo);
            AnalysisAgent.sendCustomEvent(activity, "p701ofxvelq6lice5n", "payError", "", null, "", "error_pay_by_bind_card_error", 1, 0);
            activity.hideLoading();
        }
    }

    private void handlePayError(PrePayInfo prePayInfo) {
        // With no pay result info an empty toast is shown, since there is no error code to branch
        // on.
        if (prePayInfo.payResultInfo == null) {
            ToastUtils.show(getActivity(), "");
            return;
        }
        switch (prePayInfo.payResultInfo.errorCode) {
            // Code 996 only shows its text; 997 shows a prompt whose confirm button calls
            // skipPayment from the base class; other codes show their description as a toast.
            case 996:
                ToastUtils.show(activity, prePayInfo.payResultInfo.errorDesc);
                break;
            case 997:
                activity.showPromptMessage(prePayInfo.payResultInfo.errorDesc, R.string.pay_confirm,
                        0, new PromptDialog.DialogClickListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {
                                dialog.dismiss();
                                skipPayment();
                            }
                        });
                break;
            default:
                ToastUtils.show(getActivity(), prePayInfo.payResultInfo != null ? prePayInfo.payResultInfo.errorDesc : "");
                break;
        }
    }

    private void finishWithResult() {
        // Sets the result code with the same value as RESULT_CODE_FINISH on the hosting activity,
        // then finishes it.
        getActivity().setResult(100001);
        getActivity().finish();
    }

    /**
     * 进行换卡请求
     */
    private void submitChangedCardInfo(final String promoCode) {
        // Starts at the owner check: there is no bank check and no card number, since the card is
        // fixed in these flows. mBankInfo and mCardType are read without a null test when the
        // request is built.
        if (checkOwnerName()) {
            String userName = mCardOwnerEdit.getText().toString();
            if (checkIdNumber()) {
                String idNumber = mIDNumberEdit.getText().toString();
                if (!TextUtils.isEmpty(idNumber)) {
                    idNumber = EncryptUtils.encrypt(idNumber, EncryptUtils.KEY);
                }
                if (checkValidDate()) {
                    String strValidDate = mValidDateText.getText().toString().replace("/", "");
                    if (!TextUtils.isEmpty(strValidDate)) {
                        strValidDate = EncryptUtils.encrypt(strValidDate, EncryptUtils.KEY);
                    }
                    if (checkCvv()) {
                        String strCvv = mCVVEdit.getText().toString();
                        if (!TextUtils.isEmpty(strCvv)) {
                            strCvv = EncryptUtils.encrypt(strCvv, EncryptUtils.KEY);
                        }
                        if (checkPhoneNumber()) {
                            final String phoneNumber = mPhoneEdit.getText().toString();
                            final BindCardInfo bindCardInfo = new BindCardInfo();
                            bindCardInfo.bankName = mBankInfo.name;
                            bindCardInfo.bankCode = mBankInfo.code;
                            bindCardInfo.credentialNumber = idNumber;
                            bindCardInfo.credentialType = mIdTypeText.getText().toString();
                            bindCardInfo.cvvNum = strCvv;
                            bindCardInfo.dbcr = mCardType.code;
                            bindCardInfo.phoneNumber = phoneNumber;
                            if (TextUtils.isEmpty(mUserName)) {
                                bindCardInfo.userName = userName;
                            } else {
                                bindCardInfo.userName = mUserName;
                            }
                            bindCardInfo.validityDate = strValidDate;
                            // This overload takes the pay type info instead of the total amount;
                            // the pay type info comes from the arguments for the change and supply
                            // flows.
                            mChangedCardPrePayRequest = payApi.requestPrePayInfo(mUid, mBuyerId, mUss, mToken, mCt, promoCode, mPayTypeInfo, bindCardInfo, new RequestCallbacks.RequestCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    onPrePayResult((PrePayInfo) result);
                                }

                                public void onPrePayResult(PrePayInfo prePayInfo) {
                                    activity.hideLoading();
                                    // As in submitPrePay, a pay status of 10001 with error 10100
                                    // or 10101 only shows a toast and stops.
                                    if (prePayInfo.payResultInfo != null && prePayInfo.payResultInfo.payStatusCode == 10001) {
                                        if (prePayInfo.payResultInfo.errorCode == 10100
                                                || prePayInfo.payResultInfo.errorCode == 10101) {
                                            ToastUtils.show(getActivity(), prePayInfo.payResultInfo.errorDesc);
                                            return;
                                        }
                                    }
                                    // A non-empty phone number in the risk info replaces the typed
                                    // one for the SMS step, so the code goes to the number the
                                    // result names.
                                    String telephone = phoneNumber;
                                    if (prePayInfo.riskInfo != null && !TextUtils.isEmpty(prePayInfo.riskInfo.telePhone)) {
                                        telephone = prePayInfo.riskInfo.telePhone;
                                    }
                                    //跳转到输入短信验证码页面进行支付
                                    if (prePayInfo.payResultInfo != null && prePayInfo.payResultInfo.payStatusCode != 10001) {
                                        FragmentActivity activity = getActivity();
                                        if (activity != null) {
                                            Intent intent = IntentUtils.createIntent(activity, "com.fenvolin.payment.ACTION_SMS_VERIFY", SmsCodeVerifyActivity.class);
                                            intent.putExtra("uid", mUid);
                                            intent.putExtra("buyerId", mBuyerId);
                                            intent.putExtra("uss", mUss);
                                            intent.putExtra("token", mToken);
                                            intent.putExtra("ct", mCt);
                                            intent.putExtra("bindCardInfo", bindCardInfo);
                                            intent.putExtra("mobile", telephone);
                                            intent.putExtra("notifyToken", prePayInfo.payResultInfo.notifyToken);
                                            // actionType 3 tells the SMS screen this is a
                                            // changed-card payment; the promotion code is added
                                            // only when non-empty.
                                            intent.putExtra("actionType", 3);
                                            if (!TextUtils.isEmpty(promoCode))
                                                intent.putExtra("promotionCode", promoCode);
                                            startActivityForResult(intent, REQUEST_SMS_VERIFY);
                                        }
                                    } else {
                                        String errorMessage = "";
                                        if (prePayInfo.payResultInfo != null) {
                                            errorMessage = prePayInfo.payResultInfo.errorDesc;
                                        }
                                        ToastUtils.show(getActivity(), errorMessage);

                                        activity.hideLoading();
                                        // The analytics label follows the password-pay argument;
                                        // the shown error text is the same either way.
                                        if (mIsPasswordPay) {
                                            AnalysisAgent.sendCustomEvent(activity, "p701ofxvelq6lice5n", "payError", "", null, errorMessage, "error_pay_by_password_submit_changed_card_info_error", 1, 0);
                                        } else {
                                            AnalysisAgent.sendCustomEvent(activity, "p701ofxvelq6lice5n", "payError", "", null, errorMessage, "error_pay_by_sms_code_submit_changed_card_info_error", 1, 0);
                                        }
                                    }
                                }

                                @Override
                                public void onFail(RequestFailure.RequestError2 error) {
                                    activity.hideLoading();
                                    if (!handleErrorCode(error.info.getCode())) {
                                        if (error.info.getCode() == 10100
                                                || error.info.getCode() == 10101) {
                                            handleRetryError(error.info.getCode(), error.info.getMessage());
                                        } else {
                                            ToastUtils.show(getActivity(), error.info);
                                            if (error.info.shouldReport()) {
                                                if (mIsPasswordPay) {
                                                    AnalysisAgent.sendCustomEvent(activity, "p701ofxvelq6lice5n", "payError", "", null, error.info.getCode()+": "+error.info.getMessage(), "error_pay_by_password_submit_changed_card_info_error", 1, 0);
                                                } else {
                                                    AnalysisAgent.sendCustomEvent(activity, "p701ofxvelq6lice5n", "payError", "", null, error.info.getCode()+": "+error.info.getMessage(), "error_pay_by_sms_code_submit_changed_card_info_error", 1, 0);
                                                }
                                            }
                                        }
                                    }
                                }

                                // Same retry rule as in submitPrePay: a dialog that resubmits the
                                // changed card info without the promotion code.
                                private void handleRetryError(int errorCode, String desc) {
                                    if (errorCode == 10100 || errorCode == 10101) {
                                        ((BaseActivity) getActivity()).showSelectionDialog(desc, null, new PromptDialog.DialogClickListener() {
                                            @Override
                                            public void onClick(PromptDialog dialog) {
                                                dialog.dismiss();
                                                submitChangedCardInfo((String) null);
                                            }
                                        });
                                    }
                                }
                            });
                            activity.showLoading(mChangedCardPrePayRequest);
                        }
                    }
                }
            }
        }
    }

    /**
     * 找回密码时，验证绑卡信息
     */
    private void checkBindCardInfo() {
        // Checks owner, ID, expiry and phone but not the CVV, and sends the bank card id and the
        // typed name with the encrypted ID and expiry to the check request.
        if (checkOwnerName()) {
            final String userName = mCardOwnerEdit.getText().toString();
            if (checkIdNumber()) {
                final String idNumber = mIDNumberEdit.getText().toString();
                String encryptedIdNumber = "";
                if (!TextUtils.isEmpty(idNumber)) {
                    encryptedIdNumber = EncryptUtils.encrypt(idNumber, EncryptUtils.KEY);
                }
                if (checkValidDate()) {
                    final String strValidDate = mValidDateText.getText().toString().replace("/", "");
                    String encryptedValidDate = "";
                    if (!TextUtils.isEmpty(strValidDate)) {
                        encryptedValidDate = EncryptUtils.encrypt(strValidDate, EncryptUtils.KEY);
                    }
                    if (checkPhoneNumber()) {
                        final String phoneNumber = mPhoneEdit.getText().toString();

                        mCheckBindCardRequest = payApi.requestCheckBindCardInfo(mUid, mBuyerId, mUss, mBankCardId, userName,
                                encryptedIdNumber, encryptedValidDate, phoneNumber, new RequestCallbacks.RequestCallback() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        onCheckBindCardResult((Boolean) result);
                                    }

                                    @Override
                                    public void onFail(RequestFailure.RequestError2 error) {
                                        activity.hideLoading();
                                        if (handleErrorCode(error.info.getCode())) {
                                            return;
                                        }
                                        ToastUtils.show(getActivity(), error.info);
                                        AnalysisAgent.sendCustomEvent(activity, "p701ofxvelq6lice5n", "payError", "", null, error.info.getCode()+": "+error.info.getMessage(), "error_check_card_info_error_in_find_password", 1, 0);
                                    }

                                    public void onCheckBindCardResult(Boolean result) {
                                        activity.hideLoading();
                                        // A true result opens SMS verification with actionType 4,
                                        // passing the card id, name, ID number, expiry and phone
                                        // as the user entered them. False shows a fixed mismatch
                                        // message and reports it to analytics.
                                        if (result) {
                                            Intent intent = IntentUtils.createIntent(getActivity(), "com.fenvolin.payment.ACTION_SMS_VERIFY", SmsCodeVerifyActivity.class);
                                            intent.putExtra("uid", mUid);
                                            intent.putExtra("buyerId", mBuyerId);
                                            intent.putExtra("uss", mUss);
                                            intent.putExtra("bankCardId", mBankCardId);
                                            intent.putExtra("idName", userName);
                                            intent.putExtra("idCard", idNumber);
                                            intent.putExtra("cardDate", strValidDate);
                                            intent.putExtra("mobile", phoneNumber);
                                            intent.putExtra("actionType", 4);
                                            startActivityForResult(intent, REQUEST_SMS_VERIFY);
                                        } else {
                                            ToastUtils.show(getActivity(), R.string.pay_check_bankcard_info_error);
                                            AnalysisAgent.sendCustomEvent(activity, "p701ofxvelq6lice5n", "payError", "", null, "", "error_check_card_info_error_in_find_password", 1, 0);
                                        }
                                    }
                                });
                        activity.showLoading(mCheckBindCardRequest);
                    }
                }
            }
        }
    }

    @Override
    public void onPicked(int month, int year) {
        // The picker reports month before year. Analytics are sent only for the two pay flows,
        // before the values are stored.
        if (mActionType == ACTION_PAY_BIND) {
            AnalysisAgent.sendEvent(getActivity(), "2101", 1, "a68b3f.9y026cna.info.validdate");
        } else if (mActionType == ACTION_PAY_SMS) {
            AnalysisAgent.sendEvent(getActivity(), "2101", 1, "a68b3f.vfm3j9np.info.validdate");
        }
        mValidMonth = month;
        mValidYear = year;
        // The year is cut to its last two digits with % 100. For example, month 3 and a year
        // ending in 27 give "03/27"; a month below 10 gets a leading zero from %02d.
        mValidation = String.format(Locale.getDefault(), "%02d/%02d", mValidMonth, (mValidYear % 100));
        mValidDateText.setText(mValidation);
        // Re-checks the rows up to and including the expiry row, then recomputes the button,
        // because the expiry text has no text watcher.
        clearErrorFor(mValidDateText);
        updateNextButtonState();
    }

    private void loadSupportBanks() {
        mSupportBanksRequest = payApi.requestSupportBanks(mUid, mBuyerId, mUss, new RequestCallbacks.RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                onSupportBanksLoaded((BankListResponse.BankListData) result);
            }

            public void onSupportBanksLoaded(BankListResponse.BankListData bankListData) {
                activity.hideLoading();
                // The picker opens only when the response has a bank map. A null map just hides
                // the loading view, and the next tap on the bank text requests the list again.
                if (bankListData.banks != null) {
                    mSupportBanks = bankListData.banks;
                    showBankPicker();
                }
            }

            @Override
            public void onFail(RequestFailure.RequestError2 error) {
                activity.hideLoading();
                if (handleErrorCode(error.info.getCode())) {
                    return;
                }
                ToastUtils.show(getActivity(), error.info);
            }
        });
        activity.showLoading(mSupportBanksRequest);
    }

    @Override
    public void onDestroy() {
        // Cancels every request handle that was ever set. A callback from a cancelled request
        // would otherwise reach views and an activity that are being torn down.
        super.onDestroy();
        if (mSupportBanksRequest != null) {
            mSupportBanksRequest.cancel();
        }
        if (mBindCardRequest != null) {
            mBindCardRequest.cancel();
        }
        if (mCheckBindCardRequest != null) {
            mCheckBindCardRequest.cancel();
        }
        if (mPrePayRequest != null) {
            mPrePayRequest.cancel();
        }
        if (mChangedCardPrePayRequest != null) {
            mChangedCardPrePayRequest.cancel();
        }
        if (mChannelInfoRequest != null) {
            mChannelInfoRequest.cancel();
        }
    }

    @Override
    protected void onOtherResult(int requestCode, int resultCode, Intent data) {
        super.onOtherResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        if (activity != null && requestCode == REQUEST_SMS_VERIFY) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            } else if (resultCode == RESULT_CODE_BACK) {
                activity.setResult(RESULT_CODE_BACK);
                activity.finish();
            }
        }
    }

    /**
     * Only find-password and the two change-card types get their own titles; every other value,
     * including an unknown one, uses the input-card-number title.
     */
    public void updateTitle(int actionType) {
        if (activity != null) {
            switch (actionType) {
                case ACTION_FIRST_BIND:
                    activity.setTitle(R.id.text_top_bar_title, R.string.pay_input_bankcard_number_title);
                    break;
                case ACTION_NAME_BIND:
                    activity.setTitle(R.id.text_top_bar_title, R.string.pay_input_bankcard_number_title);
                    break;
                case ACTION_FIND_PASSWORD:
                    activity.setTitle(R.id.text_top_bar_title, R.string.pay_title_activity_authenticated);
                    break;
                case ACTION_PAY_BIND:
                    activity.setTitle(R.id.text_top_bar_title, R.string.pay_input_bankcard_number_title);
                    break;
                case ACTION_PAY_SMS:
                    activity.setTitle(R.id.text_top_bar_title, R.string.pay_input_bankcard_number_title);
                    break;
                case ACTION_CHANGE_CARD_PAY:
                    activity.setTitle(R.id.text_top_bar_title, R.string.pay_update_bankcard_number_title);
                    break;
                case ACTION_SUPPLY_PAY:
                    activity.setTitle(R.id.text_top_bar_title, R.string.pay_input_bankcard_number_title);
                    break;
                case ACTION_CHANGE_CARD_INFO:
                    activity.setTitle(R.id.text_top_bar_title, R.string.pay_update_bankcard_number_title);
                    break;
                default:
                    activity.setTitle(R.id.text_top_bar_title, R.string.pay_input_bankcard_number_title);
                    break;
            }
        }
    }
}
