package com.jalnelix.live.push.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import com.jalnelix.live.push.LiveEnvProvider;
import com.jalnelix.live.push.bean.req.ReqCreateLiveBean;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Sends the new live: a title, a cover and a start time are needed first.
 */
final class CreateLiveClickListener implements View.OnClickListener {
    private final CreateLiveActivity activity;

    CreateLiveClickListener(CreateLiveActivity activity) {
        this.activity = activity;
    }

    static final String TIME_PATTERN = "yyyy-MM-dd HH:mm";

    @Override
    public void onClick(View v) {
        ReqCreateLiveBean bean = fill(activity, 0);
        if (bean != null) {
            CreateLiveActivity.startCreateLive(activity, bean);
        }
    }

    /** The request from the page's fields (id 0 creates), or null after telling what is missing. */
    static ReqCreateLiveBean fill(CreateLiveActivity activity, int id) {
        String title = activity.mTitleEdit.getText().toString().trim();
        String time = activity.mStartTimeText.getText().toString();
        long beginTime;
        try {
            beginTime = new SimpleDateFormat(TIME_PATTERN, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            beginTime = -1;
        }
        String missing = TextUtils.isEmpty(title) ? "请填写直播标题"
                : id == 0 && TextUtils.isEmpty(activity.mCoverUrl) ? "请添加直播封面"
                : beginTime < 0 ? "请选择开播时间" : null;
        if (missing != null) {
            Toast.makeText(activity, missing, Toast.LENGTH_SHORT).show();
            return null;
        }
        ReqCreateLiveBean bean = new ReqCreateLiveBean();
        bean.id = id;
        bean.anchorId = LiveEnvProvider.getInstance().getAnchorId();
        bean.title = title;
        bean.description = activity.mDescEdit.getText().toString().trim();
        bean.coverUrl = activity.mCoverUrl;
        bean.beginTime = beginTime;
        bean.itemIds = TextUtils.join(",", activity.mSelectedGoodsIds);
        activity.mLoadingDialog.show();
        return bean;
    }
}
