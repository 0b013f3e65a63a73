package com.fenvolin.lib.im.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.ui.IMActivity;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.util.others.SystemUtils;

import java.util.List;

/**
 * All search results of one kind (contacts, groups or chat history) for the key that
 * IMSearchMainFragment's "more" row hands on in "search_key" and "search_type".
 */
public class IMSearchResultActivity extends IMActivity {

    private IMSearchResultAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra(IMSearchManager.SEARCH_KEY);
        // The main page searches with the trimmed text but hands on the raw field text.
        key = key == null ? "" : key.trim();
        int type = getIntent().getIntExtra(IMSearchManager.SEARCH_TYPE, IMSearchManager.SEARCH_TYPE_CONTACT);
        if (getToolBar() != null) {
            if (type == IMSearchManager.SEARCH_TYPE_GROUP) {
                getToolBar().setTitle("群聊");
            } else if (type == IMSearchManager.SEARCH_TYPE_MSG) {
                getToolBar().setTitle("聊天记录");
            } else {
                getToolBar().setTitle("联系人");
            }
        }
        if (!TextUtils.isEmpty(key)) {
            search(type, key);
        }
    }

    @Override
    public void createContentView(ViewGroup contentView) {
        LayoutInflater.from(this).inflate(R.layout.lib_im_search_result_activity, contentView);
        ListView listView = contentView.findViewById(R.id.im_id_search_result_list);
        mAdapter = new IMSearchResultAdapter(this);
        listView.setAdapter(mAdapter);
    }

    private void search(final int type, final String key) {
        if (type == IMSearchManager.SEARCH_TYPE_MSG) {
            // searchType 1 as on the main page; the first page of the server's result.
            IMSearchManager.searchMessage(1, 1, key, new NetworkCallbackFactory.AbsRespDefaultCallback() {
                @Override
                public void onSuccess(Object object) {
                    show((List<IMSearchManager.SearchBean>) object);
                }

                @Override
                public void onError(int errorCode, String tip) {
                    show(null);
                }
            });
            return;
        }
        AppUtils2.executePacket(new Runnable() {
            @Override
            public void run() {
                show(type == IMSearchManager.SEARCH_TYPE_GROUP
                        ? IMSearchManager.searchGroup(key) : IMSearchManager.searchSingle(key));
            }
        });
    }

    private void show(final List<IMSearchManager.SearchBean> result) {
        SystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                mAdapter.setData(result);
            }
        });
    }
}
