package com.fenvolin.lib.im.ui.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.http.bean.shortcut.ShortCutGroup;
import com.fenvolin.lib.im.ui.IMActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷回复的分组：列出 group_type 的分组，点一组带着 group_data 返回；当前的组（group_data）打勾
 */
public class ShortCutGroupControlActivity extends IMActivity {

    private final List<ShortCutGroup> mGroups = new ArrayList<ShortCutGroup>();
    private ArrayAdapter<String> mAdapter;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolBar().setTitle("选择分组");
        final ShortCutGroup current = (ShortCutGroup) getIntent().getSerializableExtra("group_data");
        ShortCutMessageManager.getInstance().getShortCutGroups(getIntent().getIntExtra("group_type", 0),
                new NetworkCallbackFactory.AbsCommonCallback<List<ShortCutGroup>>() {
                    @Override
                    public void onSuccess(final List<ShortCutGroup> groups) {
                        mListView.post(() -> showGroups(groups, current));
                    }

                    @Override
                    public void onError(int code, final String errMsg) {
                        super.onError(code, errMsg);
                        mListView.post(() -> Toast.makeText(ShortCutGroupControlActivity.this,
                                "获取分组失败，请重试", Toast.LENGTH_SHORT).show());
                    }
                });
    }

    @Override
    public void createContentView(ViewGroup parent) {
        mListView = new ListView(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((adapterView, view, position, id) -> {
            Intent data = new Intent();
            data.putExtra("group_data", mGroups.get(position));
            setResult(Activity.RESULT_OK, data);
            finish();
        });
        parent.addView(mListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void showGroups(List<ShortCutGroup> groups, ShortCutGroup current) {
        mGroups.clear();
        mAdapter.clear();
        if (groups != null) {
            mGroups.addAll(groups);
        }
        for (int i = 0; i < mGroups.size(); i++) {
            ShortCutGroup group = mGroups.get(i);
            mAdapter.add(group.groupName);
            if (current != null && current.groupType == group.groupType && current.groupNum == group.groupNum) {
                mListView.setItemChecked(i, true);
            }
        }
    }
}
