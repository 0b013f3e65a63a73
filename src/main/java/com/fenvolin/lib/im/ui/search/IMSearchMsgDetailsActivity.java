package com.fenvolin.lib.im.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.ui.IMActivity;
import com.fenvolin.lib.im.util.others.SystemUtils;

import java.util.List;

/**
 * The messages of one chat that match the search key, opened by IMSearchManager.goToChatPage for
 * a chat with more than one hit. A row opens the chat at its message.
 */
public class IMSearchMsgDetailsActivity extends IMActivity {

    private IMSearchResultAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String key = intent.getStringExtra(IMSearchManager.SEARCH_KEY);
        long uid = intent.getLongExtra(IMSearchManager.SEARCH_UID, 0);
        long realUid = intent.getLongExtra(IMSearchManager.SEARCH_REAL_UID, 0);
        int detailType = intent.getIntExtra(IMSearchManager.SEARCH_DETAIL_TYPE, 0);
        int count = intent.getIntExtra(IMSearchManager.SEARCH_COUNT, 0);
        String title = intent.getStringExtra(IMSearchManager.SEARCH_TITLE);
        if (getToolBar() != null) {
            getToolBar().setTitle(title);
            getToolBar().setSubtitle(String.format("共%d条与“%s”相关的聊天记录", count, key));
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }
        IMSearchManager.searchMessageDetails(key, detailType, uid, realUid, new NetworkCallbackFactory.AbsRespDefaultCallback() {
            @Override
            public void onSuccess(Object object) {
                List<IMSearchManager.SearchBean> result = (List<IMSearchManager.SearchBean>) object;
                for (IMSearchManager.SearchBean bean : result) {
                    // Each row is one message: fillMsg highlights it and shows the sender's name,
                    // and goToChatPage opens the chat at it.
                    bean.msgCount = 1;
                    String sender = TextUtils.isEmpty(bean.memo) ? bean.nickName : bean.memo;
                    bean.userName = sender;
                    bean.groupName = sender;
                }
                show(result);
            }

            @Override
            public void onError(int errorCode, String tip) {
                show(null);
            }
        });
    }

    @Override
    public void createContentView(ViewGroup contentView) {
        LayoutInflater.from(this).inflate(R.layout.lib_im_search_result_activity, contentView);
        ListView listView = contentView.findViewById(R.id.im_id_search_result_list);
        mAdapter = new IMSearchResultAdapter(this);
        listView.setAdapter(mAdapter);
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
