package com.jalnelix.android.wdb.homepage.view.vote;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.homepage.model.JoinInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of a feed vote, one row each with its vote count. The option voted for is marked;
 * tapping an option votes for it, tapping the voted one takes the vote back. After the vote's end
 * taps are ignored.
 */
public class VoteView extends LinearLayout {
    private static final int NORMAL_COLOR = 0xFF333333;
    private static final int SELECTED_COLOR = 0xFFFF1F50;

    private final List<JoinInfo> joinList = new ArrayList<>();
    private long selectId = -1;
    private boolean timeOver;
    private VoteItemListener voteListener;

    public VoteView(Context context) {
        this(context, null);
    }

    public VoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setTimeOver(boolean timeOver) {
        this.timeOver = timeOver;
    }

    public void setSelectId(long selectId) {
        this.selectId = selectId;
        refresh();
    }

    public void setVoteListener(VoteItemListener voteListener) {
        this.voteListener = voteListener;
    }

    public void bindJoinList(List<JoinInfo> list) {
        joinList.clear();
        if (list != null) {
            joinList.addAll(list);
        }
        refresh();
    }

    public void setJoinList(List<JoinInfo> list) {
        bindJoinList(list);
    }

    public List<JoinInfo> getData() {
        return joinList;
    }

    /**
     * Votes of all options together.
     */
    public int getTotal() {
        int total = 0;
        for (JoinInfo info : joinList) {
            total += info.voteNum;
        }
        return total;
    }

    /**
     * Applies a vote that the server took (voted true) or took back (false) for the option of the
     * given row.
     */
    public void setVoteState(View optionView, boolean voted) {
        int position = indexOfChild(optionView);
        if (position < 0 || position >= joinList.size()) {
            return;
        }
        JoinInfo info = joinList.get(position);
        if (voted) {
            if (selectId != info.id) {
                info.voteNum++;
                selectId = info.id;
            }
        } else if (selectId == info.id) {
            info.voteNum = Math.max(0, info.voteNum - 1);
            selectId = -1;
        }
        refresh();
    }

    /**
     * Forgets the user's vote.
     */
    public void resetVote() {
        selectId = -1;
        refresh();
    }

    private void refresh() {
        removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        for (int i = 0; i < joinList.size(); i++) {
            final JoinInfo info = joinList.get(i);
            final int position = i;
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            boolean selected = info.id == selectId;
            row.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            row.setBackgroundColor(selected ? 0x14FF1F50 : Color.TRANSPARENT);
            row.setText((info.name == null ? "" : info.name) + "  " + info.voteNum);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (timeOver || voteListener == null) {
                        return;
                    }
                    voteListener.onVoteClick(v, position, info.id != selectId);
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
