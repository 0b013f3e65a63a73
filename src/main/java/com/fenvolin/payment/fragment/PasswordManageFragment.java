/*
 * Password-management menu with two entries, one that changes the payment password and one for a
 * forgotten password that starts from picking a bank card. The identity values (uid, buyer id, uss
 * and public key) come from the fragment arguments and are forwarded as extras to whichever
 * activity is opened. When either activity returns RESULT_OK, the host activity is finished.
 * Results arrive through the base class's onOtherResult hook.
 */
package com.fenvolin.payment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvolin.payment.R;
import com.fenvolin.payment.activity.PasswordModifyActivity;
import com.fenvolin.payment.activity.PickBankCardActivity;
import com.fenvolin.payment.utils.BundleUtils;
import com.fenvolin.payment.utils.IntentUtils;

/**
 * 密码管理页。
 */
public class PasswordManageFragment extends BaseFragment {

    // 参数的key
    public static final String UID_KEY = "uid";
    /**
     * These keys name both the fragment arguments and the intent extras sent to the next screens.
     */
    public static final String BUYER_ID_KEY = "buyerId";
    public static final String USS_KEY = "uss";
    public static final String PUBLIC_KEY_KEY = "publicKey";

    public static final String BANK_CARD_LIST_KEY = "bankCardList";

    /**
     * Request codes that onOtherResult uses to recognise which screen returned.
     */
    private static final int REQUEST_MODIFY_PWD = 1001;
    private static final int REQUEST_PICK_BANKCARD = 1002;

    /**
     * Only the modify-password screen receives this key. The bank-card path does not forward it.
     */
    private String publicKey;

    private String uid;
    private String buyerId;
    private String uss;

    /** 修改支付密码页面的容器。 */
    private View modifyContainer;

    /** 忘记支付密码页面的容器。 */
    private View forgetContainer;

    /**
     * Fails fast with IllegalArgumentException when the arguments are null or lack a uid. The
     * other keys are optional here.
     */
    public static PasswordManageFragment newInstance(Bundle args) {
        if(args == null || !args.containsKey(UID_KEY)) {
            throw new IllegalArgumentException("uid must be a param");
        }
        PasswordManageFragment fragment = new PasswordManageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Values are copied into fields once in onCreate and reused by both click listeners.
        uid = BundleUtils.getString(args, UID_KEY);
        buyerId = BundleUtils.getString(args, BUYER_ID_KEY);
        uss = BundleUtils.getString(args, USS_KEY);
        publicKey = BundleUtils.getString(args, PUBLIC_KEY_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View source = inflater.inflate(R.layout.pay_pwd_manage_fragment, container, false);
        modifyContainer = (RelativeLayout) source.findViewById(R.id.modify_pwd_container);
        forgetContainer = (RelativeLayout) source.findViewById(R.id.forget_pwd_container);
        return source;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The two entries start different activities. Their results are handled together in
        // onOtherResult.
        modifyContainer.setOnClickListener(new ModifyPasswordClickListener());

        forgetContainer.setOnClickListener(new PickBankCardClickListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onOtherResult(int requestCode, int resultCode, Intent data) {
        super.onOtherResult(requestCode, resultCode, data);
        // Both branches end the same way. Results with other codes, or without RESULT_OK, leave
        // the menu open.
        if(requestCode == REQUEST_PICK_BANKCARD && resultCode == Activity.RESULT_OK) {
            finishActivity();
        } else if(requestCode == REQUEST_MODIFY_PWD && resultCode == Activity.RESULT_OK) {
            finishActivity();
        }
    }

    /**
     * 修改支付密码页面的点击监听。
     */
    class ModifyPasswordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Forwards all four identity values, including the public key, under the same key
            // names this fragment reads.
            Intent intent = IntentUtils.createIntent(getActivity(), "com.fenvolin.payment.ACTION_MODIFY_PWD",
                    PasswordModifyActivity.class);
            intent.putExtra(PUBLIC_KEY_KEY, publicKey);
            intent.putExtra(UID_KEY, uid);
            intent.putExtra(BUYER_ID_KEY, buyerId);
            intent.putExtra(USS_KEY, uss);
            startActivityForResult(intent, REQUEST_MODIFY_PWD);
        }
    }

    /**
     * 忘记支付密码页面的点击监听。
     */
    class PickBankCardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Forwards uid, buyer id and uss, but not the public key.
            Intent intent = IntentUtils.createIntent(getActivity(),
                    "com.fenvolin.payment.ACTION_PICK_BANKCARD", PickBankCardActivity.class);
            intent.putExtra(UID_KEY, uid);
            intent.putExtra(BUYER_ID_KEY, buyerId);
            intent.putExtra(USS_KEY, uss);
            startActivityForResult(intent, REQUEST_PICK_BANKCARD);
        }
    }

    /**
     * getActivity() can be null once the fragment is detached, so finishing is skipped in that
     * case.
     */
    private void finishActivity() {
        Activity activity = getActivity();
        if(activity != null) {
            activity.finish();
        }
    }
}
