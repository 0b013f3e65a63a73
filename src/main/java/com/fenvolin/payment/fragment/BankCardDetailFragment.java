/*
 * Shows one bound bank card's details and lets the user unbind it. onCreate reads the buyer id,
 * uss and a BankCardTypeInfo from the arguments bundle, and onCreateView fills the card view from
 * that info. The unbind button opens a confirm dialog whose positive button starts the unbind
 * request through payApi. A successful unbind returns RESULT_OK to the hosting activity and
 * finishes it. The pending request handle is kept so that onDestroy can cancel it.
 */
package com.fenvolin.payment.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenvolin.payment.R;
import com.fenvolin.payment.model.BankCardTypeInfo;
import com.fenvolin.payment.util.BundleUtils;
import com.fenvolin.payment.util.ToastUtils2;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.qualator.lib.imagehunter.ImageHunter;

import melrelor.dialog.ImageDownloader;

public class BankCardDetailFragment extends BaseFragment {

    /**
     * Argument keys: build the bundle with these and pass it to newInstance.
     */
    public static final String BANK_CARD_INFO = "bankCardInfo";
    public static final String KEY_BUYER_ID = "buyerId";
    public static final String KEY_USS = "uss";
    private String buyerId;
    private String uss;
    private BankCardTypeInfo bankCardTypeInfo;
    private View detailLayout;
    private ImageView bankIcon;
    private TextView textBankName;
    private TextView textBankType;
    private TextView textBankNumber;
    private Button btnContactBinding;
    private Cancellable unBindHandle;

    /**
     * Arguments are set here, before the fragment is attached, because onCreate reads them and
     * onCreateView relies on bankCardTypeInfo.
     */
    public static BankCardDetailFragment newInstance(Bundle args) {
        BankCardDetailFragment fragment = new BankCardDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        buyerId = BundleUtils.getString(bundle, KEY_BUYER_ID);
        uss = BundleUtils.getString(bundle, KEY_USS);
        // The card info must be a parcelable BankCardTypeInfo stored under BANK_CARD_INFO, because
        // onCreateView reads its fields without a null check.
        bankCardTypeInfo = (BankCardTypeInfo) BundleUtils.getParcelable(bundle, BANK_CARD_INFO);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pay_fragment_bank_detail, container, false);
        detailLayout = view.findViewById(R.id.detail_message);
        // A dbcr of DC in any letter case gets the blue background, and every other value gets
        // red.
        if (bankCardTypeInfo.dbcr.equalsIgnoreCase("DC")) {
            detailLayout.setBackgroundResource(R.drawable.pay_bank_detail_rectangle_blue);
        } else {
            detailLayout.setBackgroundResource(R.drawable.pay_bank_detail_rectangle_red);
        }

        bankIcon = view.findViewById(R.id.bank_icon);
        // ImageHunter loads the card logo from the logo field into the icon view.
        ImageHunter.with(getActivity()).load(bankCardTypeInfo.logo).into(bankIcon);

        textBankName = view.findViewById(R.id.bank_name);
        textBankName.setText(bankCardTypeInfo.bankName);
        textBankType = view.findViewById(R.id.bank_type);
        textBankType.setText(bankCardTypeInfo.dbcrDesc);
        textBankNumber = view.findViewById(R.id.bank_number);
        // bankNo is passed as the format argument of the pay_bank_num_prefix string resource.
        textBankNumber.setText(getActivity().getString(R.string.pay_bank_num_prefix, bankCardTypeInfo.bankNo));
        btnContactBinding = view.findViewById(R.id.button_contact_binding);
        btnContactBinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Built on first use and then reused, so later taps show the same dialog with the same
     * listeners.
     */
    private ImageDownloader unBindDialog;

    void showAlertDialog() {
        // No dialog is shown once the fragment has no activity or its activity is finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (unBindDialog == null) {
            unBindDialog = ImageDownloader.create(getActivity());
            unBindDialog.setTitle(R.string.pay_unbind_card);
            unBindDialog.setPositiveButton(R.string.pay_ensure, new ImageDownloader.OnDialogClickListener() {
                @Override
                public void onClick(ImageDownloader dialog) {
                    dialog.dismiss();
                    // Within this class, confirming in this dialog is the only path that starts
                    // the unbind request.
                    startUnbindBankCard();
                }
            });
            unBindDialog.setNegativeButton(R.string.pay_cancel, new ImageDownloader.OnDialogClickListener() {
                @Override
                public void onClick(ImageDownloader dialog) {
                    // Cancel closes the dialog without sending any request.
                    dialog.dismiss();
                    unBindDialog.cancel();
                }
            });
        }
        unBindDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A request still running when the fragment is destroyed is cancelled through the handle
        // returned by requestUnbindBank.
        if (unBindHandle != null) {
            unBindHandle.cancel();
        }
    }


    void startUnbindBankCard() {
        // Loading is shown on the host activity here and hidden first thing in both callbacks, so
        // every outcome clears it.
        mActivity.showLoading();
        unBindHandle = payApi.requestUnbindBank(buyerId, uss,
                bankCardTypeInfo.bankCardId, new ThorCallback<Boolean>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, Boolean aBoolean) {
                        mActivity.hideLoading();
                        // true means the card was unbound: a success toast is shown, and the host
                        // gets RESULT_OK and is finished if it is still attached.
                        if (aBoolean) {
                            ToastUtils2.showToastRes(getActivity(), R.string.pay_unbind_card_success);
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        } else if (!handleErrorCode(thorStatus.getCode())) {
                            ToastUtils2.showToastRes(getActivity(), R.string.pay_unbind_card_error);
                        }
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        // Request failures always show the generic unbind error toast.
                        mActivity.hideLoading();
                        ToastUtils2.showToastRes(getActivity(), R.string.pay_unbind_card_error);
                    }
                });
    }

}
