/*
 * Shows whether the current user meets two conditions for creating a group, and enables or
 * disables the create button to match. The view is inflated once and cached in rootView, and its
 * loading layout starts out in the loading state. A login-gated request runs from the loading
 * layout's retry hook or when the login status changes to logged in. The response sets the two
 * condition icons, the button state and the analytics page property "type", then hides the loader.
 * A button click goes to the listener the host supplies through setCreateGroupListener, which must
 * be set before the button can be clicked.
 */
package com.jalnelix.expcommunity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.fragment.base.BaseUTFragment;
import com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.response.GroupIdentityBean;
import com.jalnelix.expcommunity.view.WDLoadingLayout;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;

import java.util.HashMap;

/**
 * 新建圈子提示页
 * 展示新建圈子的两个条件是否满足
 */
public class CreateGroupMentionFragment extends BaseUTFragment implements View.OnClickListener {

    private View rootView;
    private Button createGroupButton;
    private ImageView firstConditionIcon;
    private ImageView secondConditionIcon;
    private WDLoadingLayout loadingLayout;
    private OnCreateGroupListener createGroupListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built only once and reused if onCreateView runs again, so the widget fields
        // stay bound to the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_create_group_mention, container, false);
            loadingLayout = rootView.findViewById(R.id.loading_layout);
            createGroupButton = rootView.findViewById(R.id.create_group_btn);
            firstConditionIcon = rootView.findViewById(R.id.first_condition);
            secondConditionIcon = rootView.findViewById(R.id.second_condition);

            createGroupButton.setOnClickListener(this);
            // Nothing in onCreateView starts the request; loadGroupData runs only from this retry
            // callback or from onLoginStatusChanged.
            loadingLayout.showLoading(new WDLoadingLayout.RetryListener() {
                @Override
                public void onRetry() {
                    loadGroupData();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the page properties on each resume; applyIdentity sets "type" again once data
        // arrives.
        WDUT.updatePageProperties(null);
    }

    /**
     * 加载圈子数据
     */
    private void loadGroupData() {
        // When checkLogin returns false no request is made, and the loading layout keeps its
        // current state.
        if (ToastUtils2.checkLogin(getActivity())) {
            requestGroupIdentity();
        }
    }

    private void requestGroupIdentity() {
        VapClient.getInstance().getService(CommunityService.class).getGroupIdentity(new VapCallback() {
            @Override
            public void onError(Status status) {
                // A failed request switches to the retry view, whose listener calls loadGroupData
                // again.
                loadingLayout.showRetry();
            }

            @Override
            public void onResponse(Object rsp) {
                applyIdentity((GroupIdentityBean) rsp);
            }
        });
    }

    private void applyIdentity(GroupIdentityBean groupIdentityBean) {
        // onlyOneGroup drives the first icon and minLikeNum the second; each shows the right icon
        // when true and the error icon otherwise.
        if (groupIdentityBean.onlyOneGroup) {
            firstConditionIcon.setImageResource(R.drawable.create_group_right_icon);
        } else {
            firstConditionIcon.setImageResource(R.drawable.create_group_error_icon);
        }

        if (groupIdentityBean.minLikeNum) {
            secondConditionIcon.setImageResource(R.drawable.create_group_right_icon);
        }else {
            secondConditionIcon.setImageResource(R.drawable.create_group_error_icon);
        }

        // The button follows only permitted and not the two condition flags, so both icons can
        // show ticks while the button stays disabled.
        if (groupIdentityBean.permitted) {
            setCreateButtonEnabled(true);
            HashMap<String, String> prop = new HashMap<>();
            prop.put("type", "1");
            // "type" is "1" when creation is permitted and "0" otherwise, and it replaces the null
            // set in onResume.
            WDUT.updatePageProperties(prop);
        } else {
            setCreateButtonEnabled(false);
            HashMap<String,String> prop = new HashMap<>();
            prop.put("type", "0");
            WDUT.updatePageProperties(prop);
        }
        // The loader is hidden only after a successful response; an error leaves the retry view
        // showing.
        loadingLayout.hideLoading();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.create_group_btn) {
            // createGroupListener is read without a check, so the host must have called
            // setCreateGroupListener first.
            createGroupListener.onCreateGroup();
            WDUT.commitClickEvent("group_create");
        }
    }

    public void setCreateGroupListener(OnCreateGroupListener createGroupListener) {
        this.createGroupListener = createGroupListener;
    }

    /**
     * Besides changing the enabled state, a disabled button gets grey text (#BBBBBB) and an
     * enabled one gets white text (#FFFFFF).
     */
    private void setCreateButtonEnabled(boolean enable) {
        createGroupButton.setEnabled(enable);
        if (enable) {
            createGroupButton.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            createGroupButton.setTextColor(Color.parseColor("#BBBBBB"));
        }
    }

    /**
     * 登录后续行为
     */
    @Override
    protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        super.onLoginStatusChanged(status);
        // Only a change to the logged-in status triggers a fetch; other statuses leave the screen
        // unchanged.
        if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            loadGroupData();
        }
    }

    /**
     * 创建按钮事件监听
     */
    public interface OnCreateGroupListener {
        void onCreateGroup();
    }

    @Override
    public String getPageName() {
        // Page name for analytics; it matches the click event name sent from onClick.
        return "group_create";
    }
}
