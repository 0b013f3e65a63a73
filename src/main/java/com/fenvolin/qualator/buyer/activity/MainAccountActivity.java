/*
 * Hosts the main-account settings fragment and reports the result back to the screen that launched
 * it. onCreate gives the fragment a Messenger bound to resultHandler. Results reach the private
 * notifyCallback through postResult. notifyCallback sends the code and text through the Messenger
 * taken from the launching intent, refreshes the IM unread count, clears the stored user name and
 * phone, and finishes. MainAccountState.inProgress is reset on each exit path so the flag does not
 * stay set after the screen closes.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.android.internal.util.Predicate;
import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.base.BaseActivity;
import com.fenvolin.qualator.buyer.fragment.MainAccountSetFragment;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.CountManager;
import com.fenvolin.qualator.buyer.util.LocalPrefs;
import com.fenvolin.qualator.buyer.util.LogFactory;
import com.fenvolin.qualator.buyer.vap.account.MainAccountState;

/**
 * 主账号设置页面
 */
public class MainAccountActivity extends BaseActivity {

    static final Logger log = LogFactory.getLogger();

    /**
     * Bound to the main looper, so messages sent through the fragment's Messenger are handled on
     * the UI thread.
     */
    private Handler resultHandler = new MainAccountHandler(this, Looper.getMainLooper());

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    // Lets MainAccountHandler reach the private callback
    static void postResult(MainAccountActivity activity, String text, int code) {
        activity.notifyCallback(text, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_main_accountset);

        Bundle bundle = new Bundle();
        bundle.putParcelable("handler", new Messenger(resultHandler));
        Fragment maf = new MainAccountSetFragment();
        maf.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.mainaccount_fragment, maf, "mainaccount_set");
        // On recreation the FragmentManager restores the fragment already added under this tag.
        // The transaction is therefore committed only on a first start, to avoid a second copy.
        if (savedInstanceState == null) {
            ft.commitAllowingStateLoss();
        }
    }

    private void onBack() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 2);
        }
        MainAccountState.inProgress = false;
        finish();
    }

    private void notifyCallback(String text, int code) {
        // The caller's Messenger is optional. Without it the result is dropped, but the count
        // refresh and cleanup below still run.
        Messenger messenger = (Messenger) getIntent().getParcelableExtra("handler");
        if (messenger != null) {
            AccountResult result = new AccountResult();
            result.code = code;
            result.text = text;
            // The launching intent's own "data" extra is echoed back unchanged alongside the code
            // and text. The message's what falls back to -1 when no "messageType" extra was
            // supplied.
            result.data = getIntent().getSerializableExtra("data");

            Message msg = new Message();
            msg.what = getIntent().getIntExtra("messageType", -1);
            msg.obj = result;
            try {
                messenger.send(msg);
            } catch (Exception e) {
                // A failed send is only logged, so the count refresh, preference cleanup and
                // finish still happen.
                log.error("set main account callback error", e);
            }
        }

        //更新imclient
        CountManager.getInstance().updateCount("im_msg", IMChatManager.getInstance().getUnreadCount());
        CountManager.getInstance().sendCountChanged();

        //清除用户名和手机号
        LocalPrefs.remove(AppUtil.getAppContext(), "user_name");
        LocalPrefs.remove(AppUtil.getAppContext(), "phone");
        MainAccountState.inProgress = false;
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results delivered to the activity are passed on to the fragment added in onCreate.
        // Before that fragment exists the lookup returns null and the result is not forwarded.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("mainaccount_set");
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Only clears the flag. The key still goes to the superclass, so normal back handling
            // continues.
            MainAccountState.inProgress = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainAccountState.inProgress = false;
    }

    /**
     * Plain holder sent as Message.obj. Code and text come from the callback, and data comes from
     * the launching intent.
     */
    public static class AccountResult {
        public int code;
        public Object data;
        public String text;

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }

}
