/*
 * Shows community topic titles two at a time and, when there are more than two, cycles through
 * them. A background thread posts three messages in turn to a Handler: slide both visible and
 * backup rows up, refresh the visible pair, then refresh the backup pair and advance currentIndex
 * by two. setData resets the index and picks static or scrolling display by topic count; attaching
 * starts the ticker and detaching stops it. autoScroll keeps a second thread from starting, and
 * stopAutoScroll interrupts the thread and drops pending messages. A tap opens the community route
 * when the info has an index URL.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.feed.CommunityTopicInfo;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;

public class CommunityItemView extends LinearLayout {
    //话题数据
    private CommunityTopicInfo topicInfo;
    /**
     * Taken from the list size in setData; wrapIndex divides by it, and the handler ignores
     * messages while it is 2 or less.
     */
    private int topicCount = 0;
    //当前显示的话题下标
    private int currentIndex = 0;
    //自动滚动标记
    private boolean autoScroll = true;


    private TextView upText;
    private TextView belowText;
    private TextView upBackupText;
    private TextView belowBackupText;
    private View upPoint;
    private View downPoint;
    private View upBackupPoint;
    private View downBackupPoint;


    private Animation slideUpAnim;
    private Animation slideUpBackAnim;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * constructs this view.
     */
    private Handler handler;

    private Thread scrollThread;


    public CommunityItemView(Context context) {
        this(context, null);
    }

    public CommunityItemView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.wdb_home_community_view, this, true);

        upText = findViewById(R.id.scrollview_up);
        belowText = findViewById(R.id.scrollview_below);
        upBackupText = findViewById(R.id.scrollview_up_backup);
        belowBackupText = findViewById(R.id.scrollview_below_backup);
        upPoint = findViewById(R.id.point_up);
        downPoint = findViewById(R.id.point_down);
        upBackupPoint = findViewById(R.id.point_up_back);
        downBackupPoint = findViewById(R.id.point_down_back);

        //注册动画
        slideUpAnim = AnimationUtils.loadAnimation(context, R.anim.wdb_home_community_toup);
        slideUpBackAnim = AnimationUtils.loadAnimation(context, R.anim.wdb_home_community_toup_back);

        //主线程更新UI
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages already queued when the list shrank to two or fewer topics do nothing.
                if (topicCount <= 2) {
                    return;
                }
                switch (msg.what) {
                    case 0:
                        // 当前一组Text和Point上移
                        upText.startAnimation(slideUpAnim);
                        upPoint.startAnimation(slideUpAnim);
                        belowText.startAnimation(slideUpAnim);
                        downPoint.startAnimation(slideUpAnim);
                        // 备用一组Text和Point上移
                        upBackupText.startAnimation(slideUpBackAnim);
                        upBackupPoint.startAnimation(slideUpBackAnim);
                        belowBackupText.startAnimation(slideUpBackAnim);
                        downBackupPoint.startAnimation(slideUpBackAnim);
                        break;

                    case 1:
                        // 第一组Text的显示
                        showFirstPair();
                        break;

                    case 2:
                        // 第二组Text的显示
                        showSecondPair();
                        break;
                }
            }
        };

        // 点击事件
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicInfo == null || TextUtils.isEmpty(topicInfo.communityIndexUrl)) {
                    return;
                }
                // ut采点
                if (!TextUtils.isEmpty(topicInfo.communityIndexUrl)) {
                    WDUT.commitClickEvent("DT_community");
                    // do route
                    WDBRoute.community(CommunityItemView.this.getContext());
                }
            }
        });
    }

    /**
     * 更新第一组Text
     */
    private void showFirstPair() {
        // Indices wrap around the list. Example: 5 topics and currentIndex 4 show titles 4 and 0.
        upText.setText(topicInfo.communityTopics.get(wrapIndex(currentIndex)).title);
        belowText.setText(topicInfo.communityTopics.get(wrapIndex(currentIndex + 1)).title);
    }

    /**
     * 更新第二组Text，并将下标后移两位
     */
    private void showSecondPair() {
        // Example: 5 topics and currentIndex 4 fill the backup rows with topics 1 and 2, and the
        // index becomes 6 % 5 = 1. The next showFirstPair then shows the same pair the backup rows
        // just displayed.
        upBackupText.setText(topicInfo.communityTopics.get(wrapIndex(currentIndex + 2)).title);
        belowBackupText.setText(topicInfo.communityTopics.get(wrapIndex(currentIndex + 3)).title);
        currentIndex += 2;
        currentIndex %= topicCount;
    }

    /**
     * 角标
     * @param temp
     * @return 处理后角标
     */
    private int wrapIndex(final int temp) {
        // topicCount must be positive. Only setData and the ticker reach this, and only with at
        // least two topics.
        return temp % topicCount;
    }


    /**
     * 自动滚动
     */
    private void startAutoScroll() {
        //默认第一对
        showFirstPair();
        //默认第二对
        showSecondPair();

        // The flag makes the ticker thread start once while it runs. Later setData calls only
        // refresh the texts, and the running loop picks up the new topicInfo.
        if (autoScroll) {
            // Cleared before the thread starts, so an attach or setData during the run only
            // refreshes the texts.
            autoScroll = false;
            // Tread 发消息更新UI，使用Handler
            scrollThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // An interrupt during a sleep throws here and ends the loop; this is how
                    // stopAutoScroll ends the thread.
                    try {
                        while (true) {
                            // 两个Text之间，停留3000mills;
                            Thread.sleep(3000);

                            // 两组Text和Point的上移动画
                            handler.sendEmptyMessage(0);
                            // A pause between starting the slide animations and swapping the
                            // visible texts; a full cycle waits 3.7 seconds in total.
                            Thread.sleep(400);

                            // 第一组Text的显示
                            handler.sendEmptyMessage(1);
                            Thread.sleep(300);

                            // 第二组Text的显示
                            handler.sendEmptyMessage(2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            scrollThread.start();
        }
    }

    private void stopAutoScroll() {
        // An interrupt is the only stop signal the loop sees; clearing the handler afterward drops
        // updates it has already posted.
        if (scrollThread != null) {
            scrollThread.interrupt();
            scrollThread = null;
        }
        autoScroll = true;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 设置UI参数数据
     * @param topicInfo
     */
    public void setData(final CommunityTopicInfo topicInfo) {

        // Null info or a null list hides the view and returns before any state changes.
        if(topicInfo == null || topicInfo.communityTopics == null){
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        //赋值
        this.topicInfo = topicInfo;
        //重置
        currentIndex = 0;

        topicCount = topicInfo.communityTopics.size();
        // Two or fewer topics stop any running ticker before the static display below; zero topics
        // set no text.
        if (topicCount <= 2) {
            stopAutoScroll();
        }

        if (topicCount > 2) {
            startAutoScroll();
        } else if (topicCount == 2) {
            showFirstPair();
        } else if (topicCount == 1){
            upText.setText(topicInfo.communityTopics.get(0).title);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only if a detach reset the flag and the current data still has more than two
        // topics.
        if (autoScroll && topicCount > 2) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The ticker stops before the view leaves the window.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

}
