/*
 * Shows one prize draw's details in a panel. setDrawListItem fills the goods image, name, winner
 * count and title. It then picks the notice text and which conditions and buttons to show from the
 * draw's in-progress, ended, joined and fulfilled flags. While the draw is in progress, a
 * self-reposting task refreshes the countdown every second and tells the listener once when time
 * runs out. Button taps go to the DrawDetailListener set through setOnItemClickListener, and
 * stopCountdown removes the pending tick so the task stops reposting.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawConditions;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawListItem;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

import melrelor.admin.LiveNavigator;
import melrelor.admin.TimeUtils;

/**
 * 描述:
 * 开奖详情
 */
public class DrawDetailLayout extends LinearLayout {
    /**
     * Null until setDrawListItem receives an item with goods data; the focus and join handlers and
     * the countdown read it.
     */
    private DrawListItem drawItem;
    private TextView titleText;
    private TextView joinButton;
    private ImageView backButton;
    private ScrollView contentScroll;
    private LinearLayout bottomLayout;
    private Context hostContext;

    private WdImageView goodsImage;
    private TextView nameText;
    private TextView numText;
    private TextView hourText;
    private TextView hourUnitText;
    private TextView minuteText;
    private TextView minuteUnitText;
    private TextView noticeText;
    private LinearLayout focusLayout;
    private TextView focusButton;
    private RelativeLayout shareLayout;
    private TextView shareName;
    private ProgressBar shareProgress;
    private TextView shareResult;
    private TextView shareButton;

    /**
     * May stay null; every tap handler and the award callback check it first, so taps made before
     * it is set are dropped.
     */
    private DrawDetailListener listener = null;

    public DrawDetailLayout(Context context) {
        super(context);
        initViews(context);
    }

    public DrawDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DrawDetailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    private void initViews(Context context) {
        this.hostContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_live_bottom_draw_detail_info, this);

        backButton = findViewById(R.id.detail_back);
        titleText = findViewById(R.id.detail_title_text);
        joinButton = findViewById(R.id.detail_jion);
        bottomLayout = findViewById(R.id.detail_bottom);
        contentScroll = findViewById(R.id.detail_content);

        goodsImage = findViewById(R.id.detail_good_img);
        nameText = findViewById(R.id.detail_name);
        numText = findViewById(R.id.detail_num);
        hourText = findViewById(R.id.detail_time1);
        hourUnitText = findViewById(R.id.detail_time2);
        minuteText = findViewById(R.id.detail_time3);
        minuteUnitText = findViewById(R.id.detail_time4);

        noticeText = findViewById(R.id.detail_notice);

        focusLayout = findViewById(R.id.detail_foucus_ll);
        focusButton = findViewById(R.id.detail_foucus);

        shareLayout = findViewById(R.id.detail_share_rl);
        shareName = findViewById(R.id.detail_share_name);
        shareProgress = findViewById(R.id.detail_share_progress);
        shareResult = findViewById(R.id.detail_share_res);
        shareButton = findViewById(R.id.detail_share);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                if (listener != null) {
                    listener.onBackClicked();
                }
            }
        });

        focusButton.setOnClickListener(new OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                if (listener != null && drawItem != null) {
                    listener.onFocusClicked(drawItem);
                }
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                if (listener != null) {
                    listener.onShareClicked();
                }
            }
        });

        joinButton.setOnClickListener(new OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                if (listener != null && drawItem != null) {
                    listener.onJoinClicked(drawItem);
                }
            }
        });

    }

    /**
     * Set on the first tick that finds the award time passed, so onAwardOpened fires at most once
     * for this view instance.
     */
    private boolean awardTriggered = false;
    /**
     * Created with the looper of the thread that constructs the view, so ticks run on that thread.
     */
    Handler countdownHandler = new Handler();
    /**
     * Refreshes the text and posts itself again 1000 ms later. It keeps running, even past the
     * award time, until stopCountdown or setDrawListItem removes it.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            updateCountdown();
            countdownHandler.postDelayed(countdownTask, 1000);
        }
    };

    /**
     * Needs drawItem set. With an hour or more left, only the whole hour count is shown; for
     * example, 7,200,000 ms gives 2. Under an hour it shows minutes and seconds; once the time is
     * negative, the listener is told once.
     */
    private void updateCountdown() {
        // Integer division truncates toward zero, so up to 999 ms past the award time still gives
        // second 0 and shows 00 and 00 before the award branch is reached.
        long ms = drawItem.getAwardTime() - System.currentTimeMillis();
        long second = ms / 1000;
        long hour = second / 3600;
        if (hour >= 1) {
            hourText.setVisibility(VISIBLE);
            hourUnitText.setVisibility(VISIBLE);
            minuteText.setVisibility(GONE);
            minuteUnitText.setVisibility(GONE);
            hourText.setText(hour + "");
            hourUnitText.setText("小时后开奖");
        } else if (hour < 1 && second >= 0) {
            hourText.setVisibility(VISIBLE);
            hourUnitText.setVisibility(VISIBLE);
            minuteText.setVisibility(VISIBLE);
            minuteUnitText.setVisibility(VISIBLE);
            // The hour and minute slots are reused here: the hour field shows minutes and the
            // minute field seconds, each padded to two digits. For example, 125000 ms gives second
            // 125, so the fields show 02 and 05.
            second = second % 3600;
            long sec = second % 60;
            second = second / 60;
            hourText.setText(second >= 10 ? second + "" : "0" + second);
            hourUnitText.setText("分");
            minuteText.setText(sec >= 10 ? sec + "" : "0" + sec);
            minuteUnitText.setText("秒后开奖");
        } else {
            // Fires on the first tick past the award time only; later ticks still run but do
            // nothing.
            if (listener != null && drawItem != null && !awardTriggered) {
                awardTriggered = true;
                listener.onAwardOpened(drawItem);
            }
        }
    }

    /**
     * Removes only the pending tick; the countdown starts again only if setDrawListItem is later
     * called with an in-progress item.
     */
    public void stopCountdown() {
        if (countdownHandler != null) {
            countdownHandler.removeCallbacks(countdownTask);
        }
    }

    public void setDrawListItem(final DrawListItem item) {
        // An item without goods data is ignored entirely: drawItem, the views and any running
        // countdown stay as they were.
        if (item != null && item.getItem() != null) {
            drawItem = item;

            String url = "";
            if (!TextUtils.isEmpty(item.getItem().getImgHead())) {
                url = item.getItem().getImgHead();
            }
            // An empty URL is passed when the item has no head image.
            goodsImage.load(url);

            String name = "";
            if (!TextUtils.isEmpty(item.getItem().getItemName())) {
                name = item.getItem().getItemName();
            }
            nameText.setText(name);

            numText.setText("中奖人数：" + item.getAwardAmt() + "人");
            goodsImage.setOnClickListener(new OnClickListener() {
                @Override
                public synchronized void onClick(View v) {
                    LiveNavigator.openProduct(getContext(), item.getItem().getItemId(), "", item.getLiveId());
                }
            });

            // Removes any pending tick before deciding again, so repeated calls never leave two
            // ticks running.
            countdownHandler.removeCallbacks(countdownTask);
            if (item.isIn()) {
                updateCountdown();
                countdownHandler.postDelayed(countdownTask, 1000);
            } else {
                // A finished draw hides the countdown slots and reuses the last text field for the
                // formatted award time followed by the drawn label.
                hourText.setVisibility(GONE);
                hourUnitText.setVisibility(GONE);
                minuteText.setVisibility(GONE);
                minuteUnitText.setVisibility(VISIBLE);
                minuteUnitText.setText(TimeUtils.formatTime(item.getAwardTime()) + "已开奖");
            }
            titleText.setText(item.isIn() ? "抽奖进行中" : "已开奖");

            // Chooses the notice by join state: joined and fulfilled, joined but not yet
            // fulfilled, or not joined. The ended cases below and the no-conditions case overwrite
            // it.
            noticeText.setText(item.isJoin() ? item.isFull() ? "您已参与并满足以下条件，等待开奖" : "已参与抽奖，开奖前满足以下条件就有机会获得奖品" : "参与并满足以下条件就有机会获得奖品");
            // An ended draw that the user missed or failed hides the conditions and the join
            // button. Every other case, including an ended and fulfilled draw, goes on to show the
            // conditions.
            if (item.isEnd() && !item.isJoin()) {
                focusLayout.setVisibility(GONE);
                shareLayout.setVisibility(GONE);
                joinButton.setVisibility(GONE);
                noticeText.setText("已开奖，下次早点来参与哦~");
            } else if (item.isEnd() && item.isJoin() && !item.isFull()) {
                focusLayout.setVisibility(GONE);
                shareLayout.setVisibility(GONE);
                joinButton.setVisibility(GONE);
                noticeText.setText("很遗憾未满足条件，下次继续努力吧");
            } else {
                if (item.getConditions() != null && item.getConditions().size() > 0) {
                    List<DrawConditions> conditions = item.getConditions();
                    DrawConditions follow = null;
                    DrawConditions share = null;
                    // Only the first two conditions are read; type 1 is the follow condition and
                    // type 2 the share condition, and if both have the same type the second one
                    // wins.
                    for (int i = 0; i < conditions.size(); i++) {
                        if (i <= 1) {
                            DrawConditions condition = conditions.get(i);
                            if (condition.getConditionType() == 1) {
                                follow = condition;
                            } else if (condition.getConditionType() == 2) {
                                share = condition;
                            }
                        }
                    }

                    // A satisfy status of 1 means the condition is met; a missing condition counts
                    // as not met and its row is hidden.
                    boolean followed = follow != null && follow.getSatisfyStatus() == 1;
                    boolean shared = share != null && share.getSatisfyStatus() == 1;
                    focusLayout.setVisibility(follow == null ? GONE : VISIBLE);
                    shareLayout.setVisibility(share == null ? GONE : VISIBLE);

                    focusButton.setText(followed ? "已关注" : "去关注");
                    // Once followed, the button is disabled and switches to the unclickable
                    // background.
                    focusButton.setEnabled(!followed);
                    focusButton.setBackgroundResource(followed ? R.drawable.wdb_live_add_card_bg_unclick : R.drawable.wdb_live_add_card_bg_red);

                    if (share != null) {
                        shareName.setText("邀请 " + share.getConditionAmt() + "人进入直播间");
                        shareResult.setText((share.getRealConditionAmt()) + "");

                        // Progress is an integer percentage capped at 100. For example, 2 of 3
                        // invites gives 200 / 3 = 66, and 5 of 3 gives 100. A target of 0 or less
                        // shows 0 instead of dividing by zero.
                        if (share.getConditionAmt() <= 0) {
                            shareProgress.setProgress(0);
                        } else {
                            if (share.getRealConditionAmt() > share.getConditionAmt()) {
                                shareProgress.setProgress(100);
                            } else {
                                shareProgress.setProgress((share.getRealConditionAmt() * 100) / share.getConditionAmt());
                            }
                        }
                    }
                } else {
                    focusLayout.setVisibility(GONE);
                    shareLayout.setVisibility(GONE);
                    noticeText.setText(item.isJoin() ? "您已参与，等待开奖" : "参与抽奖就有机会获得奖品");
                }

                // Hidden when the apply status is 1, shown for any other value.
                joinButton.setVisibility(item.getApplyStatus() == 1 ? GONE : VISIBLE);
            }
        }
    }

    public void setOnItemClickListener(DrawDetailListener listener) {
        this.listener = listener;
    }

    public interface DrawDetailListener {
        void onBackClicked();

        void onAwardOpened(DrawListItem item);

        void onShareClicked();

        void onFocusClicked(DrawListItem item);

        void onJoinClicked(DrawListItem item);
    }
}
