/*
 * Shows a draw list in two row kinds chosen from each item's status: rows still counting down to
 * the draw, and rows whose draw is over or called off. Every row action, and the end of a
 * countdown, goes to the one OnDrawActionListener set through setOnDrawActionListener. Rows read
 * that field when clicked or ticked, so setting it later still reaches rows already bound.
 * Countdown rows share the adapter's single Handler, each posting its own one-second task. Bind,
 * attach and detach start and stop that task, so only rows in the window keep ticking.
 */
package com.jalnelix.android.wdb.melrelor.adapter;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawConditions;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawListItem;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import melrelor.util.TimeFormatter;

public class LiveDrawAdapter extends BaseQuickAdapter {
    private OnDrawActionListener listener;
    private RecyclerView recyclerView;
    /**
     * Bound to the looper of the thread that creates the adapter; every countdown row posts on it,
     * and removeCallbacks with one holder's task leaves the other rows' tasks in place.
     */
    Handler handler = new Handler();

    @Override
    protected void convert(BaseViewHolder holder, Object o, int i) {
        // Items must be DrawListItem; any other object throws ClassCastException here.
        DrawListItem item = (DrawListItem) o;
        bindItem(holder, item, i);
    }

    /**
     * The holder's class decides which bind runs, and that class was fixed when getDefItemViewType
     * picked the layout, so at most one branch matches.
     */
    protected void bindItem(BaseViewHolder holder, DrawListItem item, int position) {
        if (holder instanceof UndrawnItemViewHolder) {
            ((UndrawnItemViewHolder) holder).bind(item, position);
        }
        if (holder instanceof DrawnItemViewHolder) {
            ((DrawnItemViewHolder) holder).bind(item, position);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup viewGroup, int itemViewType) {
        // Type 2 gets the drawn-row layout and type 1 the countdown layout, matching the codes
        // returned by getDefItemViewType.
        switch (itemViewType) {
            case 2:
                return new DrawnItemViewHolder(getItemView(R.layout.wdb_live_draw_item, viewGroup));
            case 1:
                return new UndrawnItemViewHolder(getItemView(R.layout.wdb_live_undraw_item, viewGroup));
        }
        return null;
    }

    @Override
    protected int getDefItemViewType(int position) {
        DrawListItem drawListItem = (DrawListItem) getItem(position);
        // Statuses 300, 400, 500, 600 and -100 all use the drawn row; inside it only 300 shows as
        // a finished draw, and the rest show as cancelled.
        if (drawListItem.getStatus() == 300 || drawListItem.getStatus() == 400 || drawListItem.getStatus() == 500 || drawListItem.getStatus() == 600 || drawListItem.getStatus() == -100) {//已经开奖
            return 2;
        } else if (drawListItem.getStatus() == 100) {//未开奖
            return 1;
        }
        return 0;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    class UndrawnItemViewHolder extends BaseViewHolder {

        private final WdImageView goodImg;
        private final TextView goodName;
        private final TextView drawTime1;
        private final TextView drawTime2;
        private final TextView drawTime3;
        private final TextView drawTime4;
        private final TextView drawResult;
        private final TextView drawButton;
        private final ImageView statusImg;

        private View itemView;
        /**
         * Makes onCountdownEnd fire once per bind; bind resets it to false.
         */
        private boolean expired = false;
        /**
         * Last bound item, read by the countdown task and the attach listener; while it is null
         * the holder was never bound, so attaching starts nothing.
         */
        private DrawListItem item;

        public UndrawnItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            goodImg = itemView.findViewById(R.id.draw_good_img);
            goodName = itemView.findViewById(R.id.draw_good_name);
            drawTime1 = itemView.findViewById(R.id.draw_draw_time1);
            drawTime2 = itemView.findViewById(R.id.draw_draw_time2);
            drawTime3 = itemView.findViewById(R.id.draw_draw_time3);
            drawTime4 = itemView.findViewById(R.id.draw_draw_time4);
            drawResult = itemView.findViewById(R.id.draw_draw_result);
            drawButton = itemView.findViewById(R.id.draw_btn);
            statusImg = itemView.findViewById(R.id.draw_status_img);
            // Attaching removes any pending tick before posting, so no second loop builds up;
            // detaching stops ticking, so off-screen or recycled rows stay still until shown
            // again.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    handler.removeCallbacks(countdownTask);
                    if (item != null) {
                        handler.post(countdownTask);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handler.removeCallbacks(countdownTask);
                }
            });
        }

        public void bind(final DrawListItem item, final int position) {
            // Returns before touching the views, the item field or the countdown.
            if (item == null || item == null || item.getItem() == null) {
                return;
            }
            this.item = item;

            Log.i("LiveDrawAdapter", "LiveUnDrawViewHolder " + item.toString());
            // A rebound row may count down again, so its end can be reported again.
            expired = false;

            goodName.setText(TextUtils.isEmpty(item.getItem().getItemName()) ? "" : item.getItem().getItemName());
            goodImg.load(!TextUtils.isEmpty(item.getItem().getImgHead()) ? item.getItem().getImgHead() : "");

            if (item.getApplyStatus() == 1) {
                // For applied users, satisfyStatus 0 shows the unmet-condition text from the item,
                // and any other value shows the waiting text.
                drawResult.setText(item.getSatisfyStatus() == 0 ? ("未满足条件：" + item.getUnSatisfyConditionStr()) : "已满足条件，等待开奖");
            } else {
                drawResult.setText("还未参与抽奖");
            }

            // Clears the tick left from an earlier bind before the new one is posted at the end,
            // so a rebind never runs two loops.
            handler.removeCallbacks(countdownTask);

            // Both start true, so a null or empty condition list, or one with no type 1 or 2
            // entry, counts as met and hides the button; a later condition of the same type
            // overwrites an earlier one.
            boolean followedShop = true;
            boolean invitedFriend = true;

            if (item.getApplyStatus() == 1) {
                if (item.getConditions() != null) {
                    for (int i = 0; i < item.getConditions().size(); i++) {
                        DrawConditions conditions = item.getConditions().get(i);
                        if (conditions.getConditionType() == 1) {
                            followedShop = conditions.getSatisfyStatus() == 1 ? true : false;
                        } else if (conditions.getConditionType() == 2) {
                            invitedFriend = conditions.getSatisfyStatus() == 1 ? true : false;
                        }
                    }
                }

                // One button offers one step: with both unmet, follow shop is offered first, and
                // invite only once following is met.
                if (followedShop && invitedFriend) {
                    drawButton.setVisibility(View.GONE);
                } else if (followedShop && !invitedFriend) {
                    drawButton.setVisibility(View.VISIBLE);
                    drawButton.setText("邀请好友");
                    // The listener captures the item and position from this bind; a row that moves
                    // without being rebound still reports its old position.
                    drawButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public synchronized void onClick(View view) {
                            if (listener != null && item != null) {
                                listener.onInviteFriend(item, position);
                            }
                        }
                    });
                } else if (!followedShop && invitedFriend) {
                    drawButton.setVisibility(View.VISIBLE);
                    drawButton.setText("关注店铺");
                    drawButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public synchronized void onClick(View view) {
                            if (listener != null && item != null) {
                                listener.onFollowShop(item, position);
                            }
                        }
                    });
                } else if (!followedShop && !invitedFriend) {
                    drawButton.setVisibility(View.VISIBLE);
                    drawButton.setText("关注店铺");
                    drawButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public synchronized void onClick(View view) {
                            if (listener != null && item != null) {
                                listener.onFollowShop(item, position);
                            }
                        }
                    });
                }

            } else {
                // Users who have not applied get the join button, whatever the conditions are.
                drawButton.setVisibility(View.VISIBLE);
                drawButton.setText("参与抽奖");
                drawButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public synchronized void onClick(View view) {
                        if (listener != null && item != null) {
                            listener.onJoinDraw(item, position);
                        }
                    }
                });
            }

            // Draws the countdown now so the row shows current text at once, then ticks every
            // second.
            updateCountdown(item, drawTime1, drawTime2, drawTime3, drawTime4);
            handler.postDelayed(countdownTask, 1000);
        }


        /**
         * Reposts itself every 1000 ms and reads the holder's current item field, so after a
         * rebind it counts down for the new item. It stops on rebind or when the row leaves the
         * window, and restarts when the row is attached again.
         */
        Runnable countdownTask = new Runnable() {
            @Override
            public void run() {
                updateCountdown(item, drawTime1, drawTime2, drawTime3, drawTime4);
                handler.postDelayed(countdownTask, 1000);
            }
        };


        /**
         * Works in whole seconds truncated toward zero, so the last second before the award time
         * and the first fraction after it both give diff 0 and show 00 and 00. From an hour up
         * only the hour count shows: diff 5000 gives 1. Under an hour, minutes and seconds are
         * padded to two digits: diff 754 gives 12 and 34, diff 65 gives 01 and 05. Once diff is
         * negative, the views keep their last text.
         */
        public void updateCountdown(DrawListItem item, TextView tv1, TextView tv2, TextView tv3, TextView tv4) {
            long diff = (item.getAwardTime() - System.currentTimeMillis()) / 1000;
            long hour = diff / 3600;
            if (hour >= 1 && diff >= 0) {
                tv1.setVisibility(View.VISIBLE);
                tv2.setVisibility(View.VISIBLE);
                tv3.setVisibility(View.GONE);
                tv4.setVisibility(View.GONE);
                tv1.setText(hour + "");
                tv2.setText("小时后开奖");
            } else if (hour < 1 && diff >= 0) {
                tv1.setVisibility(View.VISIBLE);
                tv2.setVisibility(View.VISIBLE);
                tv3.setVisibility(View.VISIBLE);
                tv4.setVisibility(View.VISIBLE);
                long seconds = diff % 3600 % 60;
                long cm = diff % 3600 / 60;
                tv1.setText(cm >= 10 ? cm + "" : "0" + cm);
                tv2.setText("分");
                tv3.setText(seconds >= 10 ? seconds + "" : "0" + seconds);
                tv4.setText("秒后开奖");
            } else if (diff < 0) {
                // The task keeps reposting after this, so only the expired flag stops repeat calls
                // until the next bind.
                if (listener != null && !expired) {
                    expired = true;
                    listener.onCountdownEnd();
                }
            }
        }
    }


    class DrawnItemViewHolder extends BaseViewHolder {

        private final WdImageView goodImg;
        private final TextView goodName;
        private final TextView drawTime;
        private final TextView drawResult;
        private final TextView drawGet;
        private final ImageView statusImg;

        private View itemView;

        public DrawnItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            goodImg = itemView.findViewById(R.id.draw_good_img);
            goodName = itemView.findViewById(R.id.draw_good_name);
            drawTime = itemView.findViewById(R.id.draw_draw_time);
            drawResult = itemView.findViewById(R.id.draw_draw_result);
            drawGet = itemView.findViewById(R.id.draw_draw_get);
            statusImg = itemView.findViewById(R.id.draw_status_img);
        }

        public void bind(final DrawListItem item, final int position) {
            if (item == null || item == null || (item != null && item.getItem() == null)) {
                return;
            }
            Log.i("LiveDrawAdapter", "LiveDrawViewHolder " + item.toString());

            goodName.setText(TextUtils.isEmpty(item.getItem().getItemName()) ? "" : item.getItem().getItemName());
            goodImg.load(TextUtils.isEmpty(item.getItem().getImgHead()) ? "" : item.getItem().getImgHead());

            if (item.getApplyStatus() == 1) {
                if (item.getSatisfyStatus() == 1) {
                    // Win text appears only for applied users who met the conditions; winStatus
                    // 200, 300 or 600 counts as a win.
                    drawResult.setText((item.getWinStatus() == 200 || item.getWinStatus() == 300 || item.getWinStatus() == 600) ? "恭喜中奖啦" : "很遗憾，您未中奖");
                } else {
                    drawResult.setText("未达到中奖条件");
                }
            } else {
                drawResult.setText("未参与抽奖");
            }

            // TimeFormatter.format runs twice; an empty result leaves the time blank, otherwise
            // the drawn suffix is appended.
            drawTime.setText(TextUtils.isEmpty(TimeFormatter.format(item.getAwardTime())) ? "" : TimeFormatter.format(item.getAwardTime()) + "已开奖");

            // winStatus 200, 300 and 600 show the button labelled claim, claimed and expired; 300
            // and 600 get the greyed background and 200 the red one.
            drawGet.setVisibility((item.getWinStatus() == 200 || item.getWinStatus() == 300 || item.getWinStatus() == 600) ? View.VISIBLE : View.GONE);
            drawGet.setBackgroundResource((item.getWinStatus() == 300 || item.getWinStatus() == 600) ? R.drawable.wdb_live_add_card_bg_unclick : R.drawable.wdb_live_add_card_bg_red);
            drawGet.setText(item.getWinStatus() == 200 ? "去领取" : (item.getWinStatus() == 300 ? "已领取" : (item.getWinStatus() == 600 ? "已过期" : "")));

            // Only status 300 counts as a finished draw. Every other drawn status shows the
            // cancelled image, replaces the result text set above with the cancelled text, and
            // hides the time, so these lines must stay after the result text.
            statusImg.setBackgroundResource(item.getStatus() == 300 ? R.drawable.wdb_live_draw_status_draw : R.drawable.wdb_live_award_status_cancle);
            drawResult.setText(item.getStatus() == 300 ? drawResult.getText().toString() : "抽奖已取消");
            drawTime.setVisibility(item.getStatus() == 300 ? View.VISIBLE : View.GONE);//已取消的设置为不可见

            // The listener is attached whatever the win status, but the button is visible only for
            // 200, 300 or 600, so users can tap it only on those rows.
            drawGet.setOnClickListener(new View.OnClickListener() {
                @Override
                public synchronized void onClick(View view) {
                    if (listener != null) {
                        listener.onReceiveAward(item, position);
                    }
                }
            });
        }
    }

    /**
     * Each action passes the item and position captured at bind time; onCountdownEnd carries
     * neither.
     */
    public interface OnDrawActionListener {

        void onReceiveAward(DrawListItem item, int position);

        void onJoinDraw(DrawListItem item, int position);

        void onFollowShop(DrawListItem item, int position);

        void onInviteFriend(DrawListItem item, int position);

        void onCountdownEnd();
    }


    /**
     * May be set or cleared at any time, since rows check it for null on every click and tick.
     */
    public void setOnDrawActionListener(OnDrawActionListener listener) {
        this.listener = listener;
    }
}
