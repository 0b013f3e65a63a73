/*
 * Hosts one message-interaction fragment built from the configured community scope id and the
 * "areaId" navigation parameter, and reports that area id as a page property each time it resumes.
 */
package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import android.support.annotation.Keep;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.appconfig.MBoxConfigAgent;
import com.fenvolin.qualator.buyer.fragment.MsgInteractFragment;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.qualator.android.lib.navcpt.NavAuth;

import java.util.HashMap;
import java.util.Map;

@NavAuth
public class MsgInteractActivity extends DefaultActivity {

    private String areaId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_sns);

        loadFragment();
    }

    private void loadFragment() {
        // May be null; kept in a field because onResume reports it too.
        areaId = mParams.get("areaId");
        MsgInteractFragment fragment = MsgInteractFragment.newInstance(String.valueOf(MBoxConfigAgent.getCommunityScopeId()), areaId);
        // commitAllowingStateLoss lets the add go through even if state has already been saved, at
        // the cost of the transaction possibly being lost on restore.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    @Keep
    public boolean supportSlideBack() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Map<String, String> properties = new HashMap<>(1);
        properties.put("areaId", areaId);
        WDUT.updatePageProperties(properties);
    }

    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        // Any status other than logged in triggers a login check with no callback.
        if (LoginStatusNotificationCenter.STATUS.LOGIN_STATUS != status) {
            AppUtil.checkLogin(getApplicationContext(), null);
        }
    }

}
