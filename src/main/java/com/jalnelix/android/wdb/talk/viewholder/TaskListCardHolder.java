/*
 * Renders a task-list card message with a bold title, an optional subtitle, one inflated row per
 * task item and an optional bottom button. The constructor fixes the card width from the screen
 * width and gives the container a rounded 12dp background that its content is clipped to. bindData
 * lets CommonMessageHolder bind first, then leaves the rows alone if the content is not a
 * TaskListCardContent. Otherwise it clears and rebuilds the rows on every bind, so rows never pile
 * up in a recycled holder. The button forwards clicks to msgEvent with data from
 * buildClickEventData.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.conversation.message.TaskListCardContent;
import com.jalnelix.android.wdb.talk.ui.event.EventCardMsgEvent;
import com.jalnelix.android.wdb.talk.ui.view.EmojiableTextView;
import com.jalnelix.android.wdb.talk.util.DebugLabelUtil;

import java.util.List;

import melrelor.drawable.RoundCornerDrawable;

/**
 * 日程卡片
 */
@MessageHolderAnnotation(event = EventCardMsgEvent.class,
        messageType = MessageType.TASK_LIST,
        send = false)
public class TaskListCardHolder extends CommonMessageHolder {
    View wdb_talk_chat_item_view_container;
    EmojiableTextView tv_task_title;
    EmojiableTextView tv_task_sub_title;
    LinearLayout ll_task_list;
    TextView btn_task_action;
    
    public TaskListCardHolder(View itemView) {
        super(itemView);
        wdb_talk_chat_item_view_container = itemView.findViewById(R.id.wdb_talk_chat_item_view_container);
        tv_task_title = itemView.findViewById(R.id.tv_task_title);
        tv_task_sub_title = itemView.findViewById(R.id.tv_task_sub_title);
        ll_task_list = itemView.findViewById(R.id.ll_task_list);
        btn_task_action = itemView.findViewById(R.id.btn_task_action);

        // 动态设置卡片宽度
        ViewGroup.LayoutParams params = wdb_talk_chat_item_view_container.getLayoutParams();
        // 84 + 42 = 126dp is taken off the screen width; on a 1080px screen where 126dp is 378px,
        // the card is 702px wide.
        params.width = AppUtil.getScreenWidth(AppUtil.getAppContext()) - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 84 + 42);
        wdb_talk_chat_item_view_container.setLayoutParams(params);

        wdb_talk_chat_item_view_container.setBackground(new RoundCornerDrawable(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),12)));
        // Clipping to the background's outline keeps row backgrounds inside the rounded corners.
        wdb_talk_chat_item_view_container.setClipToOutline(true);
    }

    @Override
    public void bindData(int position, final View view, ViewGroup parent, final Message message) {
        super.bindData(position, view, parent, message);
        // instanceof is false for null content too, so a missing content returns here after the
        // common binding.
        if (message == null || !(message.getMessageContent() instanceof TaskListCardContent)) {
            return;
        }
        TaskListCardContent content = (TaskListCardContent) message.getMessageContent();
        if (content == null) {
            return;
        }

        //show 标题
        String title = content.getTitle();
        // A null title becomes empty so that a recycled holder does not keep an earlier title.
        if (title == null) {
            title = "";
        }
        tv_task_title.setText(title);
        FontUtils.changeViewFont(tv_task_title, Typeface.BOLD);

        //显示副标题
        String subTitle = content.getSubTitle();
        // Both null and empty subtitles hide the view, so no blank line takes up space.
        if (TextUtils.isEmpty(subTitle)) {
            tv_task_sub_title.setVisibility(View.GONE);
        } else {
            tv_task_sub_title.setVisibility(View.VISIBLE);
            tv_task_sub_title.setText(subTitle);
        }

        // Rows from the previous bind are dropped before the rebuild; without this each rebind
        // would append another full set.
        ll_task_list.removeAllViews();
        List<TaskListCardContent.TaskItem> taskList = content.getTaskList();
        if (taskList != null && !taskList.isEmpty()) {

            for (int i = 0; i < taskList.size(); i++) {
                TaskListCardContent.TaskItem taskItem = taskList.get(i);
                // Null items are skipped but i still advances, so with [null, A] the row for A has
                // i = 1 and gets the 6dp top margin.
                if (taskItem == null) {
                    continue;
                }
                // Passing the parent with attachToRoot false gives the root
                // LinearLayout-compatible params, and the row is added explicitly at the end of
                // the loop.
                View inflate = LayoutInflater.from(itemView.getContext()).inflate(R.layout.wdb_talk_item_task_list_item, ll_task_list, false);
                View flContainer = inflate.findViewById(R.id.fl_task_item_container);
                if (i > 0) {
                    // The cast requires the container's layout params to be
                    // LinearLayout.LayoutParams, as set by the row layout.
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) flContainer.getLayoutParams();
                    linearLayoutParams.topMargin = AppUtil.DensityUtil.dip2px(itemView.getContext(), 6);
                    flContainer.setLayoutParams(linearLayoutParams);
                }
                TextView tvTaskName = inflate.findViewById(R.id.tv_task_name);

                //为高亮部分文字设置颜色
                String taskName = taskItem.getTaskName();
                String labelText = taskItem.getLabelText();
                if (taskName == null) {
                    taskName = "";
                }
                // Highlighting needs a non-empty label that occurs inside the name; any other case
                // shows the name unstyled.
                if (TextUtils.isEmpty(labelText) || !taskName.contains(labelText)) {
                    //高亮文字显示失败
                    tvTaskName.setText(taskName);
                } else {
                    //执行高亮文字显示
                    int labListText = taskName.indexOf(labelText);
                    int labListTextEndIndex = labListText + labelText.length();

                    SpannableString spannableString = new SpannableString(taskName);

                    // This default is used when labelColor is empty or when parseColor rejects it,
                    // because the exception is swallowed.
                    int labelColor = 0xffff1f50;
                    //设置高亮颜色
                    if (!TextUtils.isEmpty(content.getLabelColor())) {
                        try {
                            labelColor = Color.parseColor(content.getLabelColor());
                        } catch (Exception ignored) {
                        }
                    }
                    // The colour and bold spans cover the same range, and EXCLUSIVE_EXCLUSIVE
                    // keeps them from spreading to text inserted at either edge.
                    spannableString.setSpan(new ForegroundColorSpan(labelColor), labListText, labListTextEndIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //设置高亮加粗
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), labListText, labListTextEndIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                    tvTaskName.setText(spannableString);
                }

                VIcon ivTaskStatus = inflate.findViewById(R.id.iv_task_status);
                //任务状态为 "已完成"
                if (taskItem.getStatus() == 1) {
                    flContainer.setBackgroundResource(R.drawable.wdb_talk_bg_task_item_completed);

                    ivTaskStatus.setVisibility(View.VISIBLE);
                    ivTaskStatus.setIconData("&#xe745;");
                    ivTaskStatus.setColor(Color.parseColor("#FFFF1F50"));
                } else {
                    flContainer.setBackgroundResource(R.drawable.wdb_talk_bg_task_item_uncompleted);
                    ivTaskStatus.setVisibility(View.GONE);
                }
                ll_task_list.addView(inflate);
            }
        }

        //显示底部按钮文字
        if (!TextUtils.isEmpty(content.getBtnText())) {
            btn_task_action.setVisibility(View.VISIBLE);
            btn_task_action.setText(content.getBtnText());

            btn_task_action.setOnClickListener(v -> {
                if (msgEvent != null) {
                    msgEvent.onClick(v.getContext(), buildClickEventData(message));
                }
            });
        } else {
            btn_task_action.setVisibility(View.GONE);
        }

        DebugLabelUtil.showDebugLabel(wdb_talk_chat_item_view_container, MessageType.TASK_LIST);

    }
}
