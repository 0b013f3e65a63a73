/*
 * Screen that hosts the H5 pay fragment between a back button and a close button. onCreate sets
 * the layout, wires both buttons and attaches the fragment under the tag "h5". The fragment
 * reports title changes through updateTitle. The back key first lets the fragment step back inside
 * its own page history, and only otherwise asks the user to confirm leaving.
 */
package com.fenvolin.payment.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.KeyEvent;

import com.android.internal.util.Predicate;
import com.fenvolin.payment.R;
import com.fenvolin.payment.fragment.H5PayFragment;
import com.fenvolin.payment.widget.PayDialog;

/**
 * H5收银台Activity
 */
public class H5PayActivity extends BaseActivity implements H5PayFragment.PayFragmentCallback {

    H5PayFragment payFragment;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity_pay_h5);
        findViewById(R.id.pay_btn_back).setOnClickListener(new PayBackClickListener(this));
        findViewById(R.id.pay_btn_close).setOnClickListener(new PayCloseClickListener(this));
        initFragment();
    }

    /**
     * Confirming goes to PayEnsureExitListener. PayCancelListener receives the dialog itself along
     * with the activity.
     */
    final void showExitDialog() {
        PayDialog dialog = PayDialog.create(this);
        dialog.setPositiveButton(R.string.pay_ensure, new PayEnsureExitListener(this));
        dialog.setNegativeButton(R.string.pay_cancel, new PayCancelListener(this, dialog));
        dialog.setTitle(R.string.pay_ensure_exit);
        dialog.show();
    }

    private void initFragment() {
        // After recreation the fragment manager may already hold the tagged fragment, so it is
        // reused rather than creating a second instance. replace then installs whichever instance
        // is in payFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("h5");
        payFragment = fragment == null ? new H5PayFragment() : (H5PayFragment) fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.h5_fragment_container, payFragment,
                "h5").commit();
    }

    @Override
    public void updateTitle(String title) {
        setTitle(R.id.title, title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // isAdded keeps an unattached fragment from being asked to navigate. The back key is
            // consumed in both branches, so back alone never finishes this activity.
            if (payFragment != null && payFragment.isAdded() && payFragment.goBackIfPossible()) {
                return true;
            }
            showExitDialog();
            return true;
        }
        // Other keys fall through to the superclass.
        return super.onKeyDown(keyCode, event);
    }

}
