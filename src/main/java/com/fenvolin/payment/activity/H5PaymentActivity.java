/*
 * Hosts H5PayFragment as a web payment page. The back view and the hardware back key first let the
 * fragment go back in its own history; otherwise handleClose runs. The close view goes straight to
 * handleClose. For native service types, handleClose asks for confirmation and lets the fragment
 * end the flow itself before the activity finishes. Activity results go to
 * ActivityResultDispatcher first, then to the fragment, then to the JS bridge range.
 */
package com.fenvolin.payment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.fenvolin.payment.R;
import com.fenvolin.payment.fragment.H5PayFragment;
import com.fenvolin.payment.util.ActivityResultDispatcher;

import com.fenvolin.payment.dialog.PromptDialog;

public class H5PaymentActivity
        extends BaseActivity
        implements H5PayFragment.Callback {

    private static final String FRAGMENT_TAG_H5 = "h5";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity_pay_h5);
        findViewById(R.id.pay_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (h5PayFragment != null && h5PayFragment.isAdded()) {
                    if (h5PayFragment.goBackIfPossible()) {
                        return;
                    }
                }

                handleClose();
            }
        });
        findViewById(R.id.pay_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClose();
            }
        });

        initFragment();
    }

    /**
     * Only asks for confirmation when the fragment is attached and reports a native service type;
     * otherwise it finishes at once.
     */
    void handleClose() {
        if (h5PayFragment != null
                && h5PayFragment.isAdded()
                && h5PayFragment.isNativeServiceType()) {
            PromptDialog promptDialog = PromptDialog.create(this);
            promptDialog.setPositiveButton(R.string.pay_ensure, new PromptDialog.DialogClickListener() {
                @Override
                public void onClick(PromptDialog dialog) {
                    dialog.dismiss();
                    if (h5PayFragment != null
                            && h5PayFragment.isAdded()) {
                        // A true result means the fragment handles the ending itself, so the
                        // activity is not finished here.
                        if (h5PayFragment.finishWithProcessing()) {
                            return;
                        }
                    }
                    finish();
                }
            });
            promptDialog.setNegativeButton(R.string.pay_cancel, new PromptDialog.DialogClickListener() {
                @Override
                public void onClick(PromptDialog dialog) {
                    dialog.dismiss();
                }
            });
            promptDialog.setTitle(R.string.pay_ensure_exit);
            promptDialog.show();
        } else {
            finish();
        }
    }

    /**
     * Set by initFragment, either to the instance restored under the tag or to a new one.
     */
    H5PayFragment h5PayFragment;

    void initFragment() {
        h5PayFragment = (H5PayFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_H5);
        if (h5PayFragment == null) {
            h5PayFragment = new H5PayFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.h5_fragment_container, h5PayFragment, FRAGMENT_TAG_H5).commit();
    }

    @Override
    public void setTitle(String title) {
        setTitle(R.id.title, title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and never reaches super. It either navigates the page back or
        // goes through handleClose.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (h5PayFragment != null
                    && h5PayFragment.isAdded()) {
                if (h5PayFragment.goBackIfPossible()) {
                    return true;
                }
            }

            handleClose();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The shared dispatcher gets the first chance; a handled result stops further routing.
        if(ActivityResultDispatcher.getInstance().dispatchActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (h5PayFragment != null && h5PayFragment.handleH5ActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // request codes 1000..2000 belong to JS bridge calls
        if (requestCode >= 1000 && requestCode <= 2000) {
            h5PayFragment.onJsBridgeResult(requestCode, resultCode, data);
        }
    }
}
