/*
 * Base of the quick-check screens. createFragment picks the password-free or fingerprint subclass
 * by KEY_TYPE from the extras that BaseFragment's quick-check launchers fill. onCreate reads the
 * payment data from the arguments. onViewCreated binds the shared layout, wires the close,
 * agreement and enable buttons, and then lets the subclass fill texts through initViews.
 * Subclasses do the enabling in enableWithTicket and report progress with the showEnable methods;
 * finishDelayed and the close button end the host after a short pause.
 */
package com.fenvolin.payment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvolin.payment.R;
import com.fenvolin.payment.activity.H5PaymentActivity;
import com.fenvolin.payment.util.BundleUtils;
import com.fenvolin.payment.util.IntentUtils;
import com.fenvolin.payment.util.ViewClickListener;

public abstract class BaseQuickCheckFragment extends BaseFragment {

    public static final String KEY_TYPE = "key_type";
    public static final int TYPE_PWD_FREE = 1;
    public static final int TYPE_FINGERPRINT = 2;

    public static final String KEY_UID = "key_uid";
    public static final String KEY_BUYER_ID = "key_buyer_id";
    public static final String KEY_USS = "key_uss";
    public static final String KEY_TICKET = "key_ticket";
    public static final String KEY_AGREEMENT_URL = "key_agreement_url";

    /**
     * Returns null when KEY_TYPE is missing or holds another value. The extras become the
     * fragment's arguments, which onCreate reads back.
     */
    public static BaseQuickCheckFragment createFragment(Bundle extras) {
        BaseQuickCheckFragment fragment = null;
        if (extras.containsKey(KEY_TYPE)) {
            if (extras.getInt(KEY_TYPE) == TYPE_PWD_FREE) {
                fragment = new PayPwdFreeQuickCheckFragment();
                fragment.setArguments(extras);
            } else if (extras.getInt(KEY_TYPE) == TYPE_FINGERPRINT) {
                fragment = new PayFingerprintCheckFragment();
                fragment.setArguments(extras);
            }
        }
        return fragment;
    }

    protected String ticket;
    private String agreementUrl;
    protected String uid;
    protected String buyerId;
    protected String uss;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Read in onCreate, so ticket is set before the enable listener can use it. The
        // BaseFragment launchers put no KEY_BUYER_ID, so buyerId is whatever BundleUtils returns
        // for an absent key.
        ticket = BundleUtils.getString(bundle, KEY_TICKET);
        agreementUrl = BundleUtils.getString(bundle, KEY_AGREEMENT_URL);
        uid = BundleUtils.getString(bundle, KEY_UID);
        buyerId = BundleUtils.getString(bundle, KEY_BUYER_ID);
        uss = BundleUtils.getString(bundle, KEY_USS);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with an inflater taken from the host activity, not the one passed in.
        LayoutInflater originInflater = LayoutInflater.from(activity);
        return originInflater.inflate(R.layout.pay_fragment_quick_check, container, false);
    }

    private ImageView closeButton;
    protected TextView titleText;
    protected TextView descText;
    protected TextView userAgreementText;
    private View enableButton;

    private TextView statusText;
    private ImageView successIcon;
    private ProgressBar loadingBar;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        closeButton = view.findViewById(R.id.iv_close);
        titleText = view.findViewById(R.id.text_title);
        descText = view.findViewById(R.id.text_desc);
        userAgreementText = view.findViewById(R.id.text_user_agreement);
        enableButton = view.findViewById(R.id.btn_enable);
        statusText = view.findViewById(R.id.text_enable_status);
        successIcon = view.findViewById(R.id.iv_enable_success);
        loadingBar = view.findViewById(R.id.pb_enable_loading);

        // Tints the spinner white; a bar without an indeterminate drawable is left untinted.
        Drawable pbDrawable = loadingBar.getIndeterminateDrawable();
        if (pbDrawable != null) {
            pbDrawable.setColorFilter(activity.getResources().getColor(R.color.pay_white), PorterDuff.Mode.SRC_IN);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subclass hook runs first. The host then finishes with RESULT_CANCELED a
                // second later, through a Handler on the click's thread.
                onCloseRequested();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.setResult(Activity.RESULT_CANCELED);
                        activity.finish();
                    }
                }, 1000);
            }
        });

        userAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserAgreement();
            }
        });

        enableButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onClicked(View v) {
                // The action lives in ViewClickListener's onClicked, not onClick; ticket is the
                // value read in onCreate.
                enableWithTicket(ticket);
            }
        });

        // Runs after every view is bound, so subclasses can use titleText, descText and
        // userAgreementText.
        initViews();
    }

    private void openUserAgreement() {
        // Shows the agreement page at the link read from the arguments.
        Intent intent = IntentUtils.createIntent(getActivity(), "com.fenvolin.payment.ACTION_H5", H5PaymentActivity.class);
        intent.putExtra("isGetRequesst", true);
        intent.putExtra("url", agreementUrl);
        intent.putExtra("title", getString(R.string.pay_h5_title_user_agreement));
        startActivity(intent);
    }

    /**
     * Finishes the host 1.5 s later without setting any result here.
     */
    protected void finishDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, 1500);
    }

    /**
     * Each of the three status methods sets the bar, icon and text together. They need
     * onViewCreated to have bound these views.
     */
    protected void showEnableLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        successIcon.setVisibility(View.GONE);
        statusText.setText(R.string.pay_status_start_enable);
    }

    protected void showEnableSuccess() {
        loadingBar.setVisibility(View.GONE);
        successIcon.setVisibility(View.VISIBLE);
        statusText.setText(R.string.pay_status_enable_success);
    }

    protected void showEnableFailed() {
        loadingBar.setVisibility(View.GONE);
        successIcon.setVisibility(View.GONE);
        statusText.setText(R.string.pay_status_enable_fail);
    }

    protected abstract void initViews();

    protected abstract void enableWithTicket(String ticket);

    protected abstract void onCloseRequested();
}
