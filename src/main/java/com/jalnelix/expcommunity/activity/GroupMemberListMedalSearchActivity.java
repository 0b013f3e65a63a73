package com.jalnelix.expcommunity.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.adapter.SearchMemberAdapter;
import com.jalnelix.expcommunity.activity.base.BaseActivity;
import com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.SearchMemberBean;
import com.jalnelix.expcommunity.vap.community.model.request.ReqSearchMember;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapClient;

public class GroupMemberListMedalSearchActivity extends BaseActivity implements OnRefreshListener {
    private EditText keywordInput;
    private WdRecyclerView resultList;
    private TextView backIcon;
    private ImageView removeKeyIcon;
    private ImageView searchIcon;
    private SearchMemberAdapter adapter;

    private String groupId;
    private String keyword;

    @Override
    protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        super.onLoginStatusChanged(status);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wd_lib_exp_activity_group_member_medal_search_list);
        backIcon = findViewById(R.id.goback_icon);
        removeKeyIcon = findViewById(R.id.remove_key);
        keywordInput = findViewById(R.id.seach_keyword);
        searchIcon = findViewById(R.id.search_icon);
        resultList = findViewById(R.id.content);
        groupId = getIntent().getStringExtra("groupId");
        if (params != null) {
            try {
                groupId = params.get("groupId");
            } catch (Exception e) {

            }
        }
        adapter = new SearchMemberAdapter();
        adapter.setGroupId(groupId);
        resultList.setAdapter(adapter);
        resultList.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        resultList.setOnRefreshListener(this);
        resultList.removeDefaultItemDecoration();
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        removeKeyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keywordInput.setText("");
            }
        });
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!TextUtils.isEmpty(charSequence.toString().trim()) && !TextUtils.equals(charSequence.toString().trim(), keyword)) {
                    keyword = charSequence.toString().trim();
                    searchMembers();
                }
                if (!TextUtils.isEmpty(charSequence.toString().trim())) {
                    removeKeyIcon.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.VISIBLE);
                } else {
                    removeKeyIcon.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        removeKeyIcon.setVisibility(View.GONE);
        searchIcon.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        InputMethodManager manager = ((InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        if (manager != null) {
            keywordInput.requestFocus();
            manager.showSoftInput(keywordInput, 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = super.dispatchTouchEvent(ev);
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    // 获得列表的坐标
                    int location[] = new int[2];
                    resultList.getLocationOnScreen(location);
                    final float x = ev.getRawX();
                    final float y = ev.getRawY();
                    if (y > location[1] && y < location[1] + resultList.getHeight()) {
                        if (x > location[0]
                                && x < location[0] + resultList.getWidth()) {
                            putSpmIntoIntent();
                        }
                    } else
                        break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void putSpmIntoIntent() {
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    keywordInput.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        InputMethodManager manager = ((InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        manager.hideSoftInputFromWindow(this.getWindow().getDecorView()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPullDownToRefresh() {

    }

    @Override
    public void onPullUpToRefresh() {

    }

    private void searchMembers() {
        //发起请求
        ReqSearchMember params = new ReqSearchMember();
        params.setGroupId(groupId);
        params.setNickName(keyword);
        final String requestKeyword = keyword;
        VapClient.getInstance().getService(CommunityService.class).searchMember(params, new ActivityVapCallback(this) {
            @Override
            protected void onActivityResponse(Object data) {
                if (!TextUtils.equals(requestKeyword, GroupMemberListMedalSearchActivity.this.keyword)) {
                    return;
                }
                SearchMemberBean infos = (SearchMemberBean) data;
                handleSearchResult(infos);
            }

            protected void handleSearchResult(SearchMemberBean infos) {
                if ((infos == null || infos.getNickNameInfos() == null || infos.getNickNameInfos().size() == 0)) {
                    setResultState(ERROR);
                } else {
                    adapter.setNewData(infos.getNickNameInfos());
                    setResultState(NOMAL);
                    resultList.pauseAutoLoading();
                }
            }

            @Override
            protected void onActivityError(Status status) {
                if (!TextUtils.equals(requestKeyword, GroupMemberListMedalSearchActivity.this.keyword)) {
                    return;
                }
                setResultState(ERROR);
            }
        });
    }

    private final int ERROR = -1;
    private final int NOMAL = 1;

    private void setResultState(int type) {
        switch (type) {
            case ERROR:
                ToastUtils2.showToast(ToastUtils2.getAppContext(), "没有找到该组员", 0);
                resultList.setVisibility(View.GONE);
                break;
            case NOMAL:
                resultList.setVisibility(View.VISIBLE);
                break;
        }
    }
}
