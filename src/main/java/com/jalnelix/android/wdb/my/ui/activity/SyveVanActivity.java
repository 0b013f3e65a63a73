/*
 * Opens the followed-shop collection and, from the launch parameters, chooses the fragment for the
 * current user's own collection or for another user's. Without a classifyId or groupId parameter
 * the activity closes at once. The self flag set during creation is later used in onResume to name
 * the page and tag its properties for WDUT. The overrides of finish and the start methods notify
 * ActivityStore each time this activity ends or starts another one.
 */
package com.jalnelix.android.wdb.my.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.BaseMVPFragment;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.ui.fragment.OtherSyveVanFragment;
import com.jalnelix.android.wdb.my.ui.fragment.SelfSyveVanFragment;
import com.jalnelix.login.WdLogin;
import com.vidan.android.navtomain.ActivityStore;

import java.util.HashMap;

/**
 * Shows the followed-shop collection either as the logged-in user's own (SelfSyveVanFragment)
 * or as someone else's (OtherSyveVanFragment).
 */
public class SyveVanActivity extends DefaultActivity {

    /**
     * Set once in initFragment from onCreate; it stays false if the activity finished early, so
     * onResume then reports an "other" page.
     */
    boolean isSelf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_my_shop_collect);
        initFragment();
    }

    protected void initFragment() {
        // Either key is enough, since onResume falls back from classifyId to groupId for
        // reporting.
        if (!mParams.containsKey("classifyId") && !mParams.containsKey("groupId")) {
            this.finish();
            return;
        }
        BaseMVPFragment fragment = null;
        isSelf = isSelfShop();
        if (isSelf) {
            fragment = new SelfSyveVanFragment();
        } else {
            fragment = new OtherSyveVanFragment();
        }
        // commitAllowingStateLoss lets the transaction go through even if the state was already
        // saved, at the cost of not restoring it in that case.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }


    /**
     * Logged-out users are never "self". A logged-in user is "self" when their stored user id
     * matches the userId parameter or the parameter is empty, and only if their stored user info
     * exists.
     */
    private boolean isSelfShop() {
        // 确保是登录状态
        if (!WdLogin.getInstance().isLogin()) {
            return false;
        }
        String userId = mParams.get("userId");
        AuthorityManager.FenvolinUserInfo fenvolinUserInfo = AuthorityManager.getFenvolinUserInfo(AppUtil.getAppContext());
        return fenvolinUserInfo != null && (TextUtils.equals(fenvolinUserInfo.loginResponse.userId, userId) || TextUtils.isEmpty(userId));
    }

    @Override
    protected void onResume() {
        super.onResume();
        String classifyId = mParams.get("classifyId");
        if (TextUtils.isEmpty(classifyId)) {
            classifyId = mParams.get("groupId");
        }
        HashMap<String, String> params = new HashMap<>(1);
        // classifyId is reported under the key "groupId"; without it, groupId is reported.
        params.put("groupId", classifyId);
        params.put("me", isSelf ? "1" : "0");
        WDUT.appendPageProperty(this, params);
        String pageName = isSelf ? "own_collect_shop" : "other_collect_shop";
        WDUT.updatePageName(this, pageName);
    }

    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Recorded before calling super, because the call returns its result directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }


}
