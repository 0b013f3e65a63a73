package com.jalnelix.live.push.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.live.base.tools.LiveTimeUtil;
import com.jalnelix.live.pull.adapter.BaseRecyclerAdapter;
import com.jalnelix.live.push.R;
import com.jalnelix.live.push.bean.result.MyLiveBean;
import com.jalnelix.live.push.func.util.LiveNavigator;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.TimeZone;

/**
 * The anchor's lives: cover, title, start time and state; a row opens the live's push screen, its
 * edit word goes to the action listener. release() lets go of the screen.
 */
public class MyLiveAdapter extends BaseRecyclerAdapter<MyLiveBean.MyLiveData> {

    /** Hears the edit word of a live's row. */
    public interface LiveActionListener {
        void onEdit(MyLiveBean.MyLiveData live);
    }

    private Activity activity;
    private LiveActionListener actionListener;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setLiveActionListener(LiveActionListener listener) {
        actionListener = listener;
    }

    public void release() {
        activity = null;
        actionListener = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_push_item_my_live;
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, int position, final MyLiveBean.MyLiveData item) {
        ((WdImageView) holder.findView(R.id.img_cover)).load(String.valueOf(item.coverUrl));
        ((TextView) holder.findView(R.id.tv_live_title)).setText(item.title);
        ((TextView) holder.findView(R.id.tv_live_time)).setText(
                LiveTimeUtil.formatTime(TimeZone.getDefault(), item.beginTime, "yyyy-MM-dd HH:mm"));
        ((TextView) holder.findView(R.id.tv_live_status)).setText(
                item.status == 3 ? "直播中" : item.status == 4 ? "已结束" : "未开始");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    LiveNavigator.openLive(activity, item.id, item.status);
                }
            }
        });
        holder.findView(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onEdit(item);
                }
            }
        });
    }
}
