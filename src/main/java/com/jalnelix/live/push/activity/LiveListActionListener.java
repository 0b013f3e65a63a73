package com.jalnelix.live.push.activity;

import android.content.Intent;
import com.jalnelix.live.push.adapter.MyLiveAdapter;
import com.jalnelix.live.push.bean.result.MyLiveBean;

/**
 * A live's edit word opens the create page on that live's info; the list loads again when it shows.
 */
final class LiveListActionListener implements MyLiveAdapter.LiveActionListener {
    private final MyLiveListActivity activity;

    LiveListActionListener(MyLiveListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEdit(MyLiveBean.MyLiveData live) {
        Intent intent = new Intent(activity, CreateLiveActivity.class);
        intent.putExtra("update_live_info", true);
        intent.putExtra("live_id_from_update", live.id);
        intent.putExtra("cover_url_from_update", live.coverUrl);
        intent.putExtra("title_from_update", live.title);
        intent.putExtra("description_from_update", live.description);
        intent.putExtra("date_from_update", live.beginTime);
        activity.mNeedRefresh = true;
        activity.startActivity(intent);
    }
}
