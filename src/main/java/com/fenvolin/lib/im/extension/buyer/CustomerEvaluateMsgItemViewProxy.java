/*
 * Shows a customer-service evaluation card in the chat list and lets the user pick one to five
 * stars and submit them. newView inflates the row and caches a holder in the view tag. bindView
 * decides whether the timestamp shows, then setupUI reads the submitted "grade" and the pending
 * "evaluateLevel" from the card's detail. A graded card shows read-only stars with no submit
 * button. Otherwise each star tap goes through setupStarLevel, which writes the pick back into the
 * message detail, and submit sends it through IMChatManager. On success the result is stored as
 * the grade, the pending pick is cleared, the row is redrawn if it still shows that message, and
 * the message is saved to the database.
 */
package com.fenvolin.lib.im.extension.buyer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.AbsMsgItemViewProxy;
import com.fenvolin.lib.im.extension.common.CardMsgContent;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.http.bean.EvaluateBean;
import com.fenvolin.lib.im.ui.MessageAdapter;
import com.fenvolin.lib.im.util.ChatTimeFormatter;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.TimeUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;

public class CustomerEvaluateMsgItemViewProxy extends AbsMsgItemViewProxy {

    /**
     * One holder per inflated row, kept in the view's tag. The message field records which message
     * the row currently shows, so the submit callback can tell if the view was reused.
     */
    private static class ViewHolder {
        public TextView timestampTV;

        public View evaluateCL;
        public TextView titleTV;
        public ImageView starIV1;
        public TextView starTV1;
        public ImageView starIV2;
        public TextView starTV2;
        public ImageView starIV3;
        public TextView starTV3;
        public ImageView starIV4;
        public TextView starTV4;
        public ImageView starIV5;
        public TextView starTV5;
        public TextView submitTV;
        public IMMessage message;
    }

    /**
     * There is one field for every row this proxy binds. Binding or tapping any evaluate row
     * overwrites it, so submit reads the pick from the row's message detail instead.
     */
    private int evaluateLevel = 0; // 评价分数：1-5


    public CustomerEvaluateMsgItemViewProxy(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    public View newView(Context context, IMMessage message, ViewGroup parent, int position) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View convertView = mInflater.inflate(R.layout.lib_im_row_customer_evaluate, null);
        ViewHolder holder = new ViewHolder();
        holder.timestampTV = (TextView) convertView.findViewById(R.id.im_id_timestamp);
        holder.evaluateCL = convertView.findViewById(R.id.imIdEvaluateCL);
        holder.titleTV = (TextView) convertView.findViewById(R.id.imIdEvaluateTitleTV);
        holder.starIV1 = (ImageView) convertView.findViewById(R.id.imIdEvaluateStarIV1);
        holder.starTV1 = (TextView) convertView.findViewById(R.id.imIdEvaluateStarTV1);
        holder.starIV2 = (ImageView) convertView.findViewById(R.id.imIdEvaluateStarIV2);
        holder.starTV2 = (TextView) convertView.findViewById(R.id.imIdEvaluateStarTV2);
        holder.starIV3 = (ImageView) convertView.findViewById(R.id.imIdEvaluateStarIV3);
        holder.starTV3 = (TextView) convertView.findViewById(R.id.imIdEvaluateStarTV3);
        holder.starIV4 = (ImageView) convertView.findViewById(R.id.imIdEvaluateStarIV4);
        holder.starTV4 = (TextView) convertView.findViewById(R.id.imIdEvaluateStarTV4);
        holder.starIV5 = (ImageView) convertView.findViewById(R.id.imIdEvaluateStarIV5);
        holder.starTV5 = (TextView) convertView.findViewById(R.id.imIdEvaluateStarTV5);
        holder.submitTV = (TextView) convertView.findViewById(R.id.imIdEvaluateSubmitTV);
        // The listener only logs, but having one makes the card clickable, so taps on it are
        // consumed rather than passed to views behind it.
        holder.evaluateCL.setOnClickListener(v -> ImLog.debug("防止误触缩回键盘"));
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void bindView(Context context, IMMessage message , View convertView, int position) {
        // Null content returns before touching the holder, so the row keeps whatever the previous
        // bind showed.
        if (message.mMsgContent == null) {
            return;
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // The first item always shows its time.
        if (position == 0) {
            holder.timestampTV.setText(ChatTimeFormatter.formatChatTime(context, message.mMsgTime));
            holder.timestampTV.setVisibility(View.VISIBLE);
        } else {
            // Despite its name, this index is the item before this one. The getCount check sends
            // an out-of-range index to the branch that shows the time.
            int nextPosition = position - 1;
            if (nextPosition >= mAdapter.getCount()) {
                holder.timestampTV.setText(ChatTimeFormatter
                        .formatChatTime(context, message.mMsgTime));
                holder.timestampTV.setVisibility(View.VISIBLE);
            } else {
                IMMessage preMsg = mAdapter.getItem(nextPosition);
                // The time is hidden when TimeUtils.isWithinThreeMinutes returns true for this
                // message and the previous one; otherwise it is shown.
                if (TimeUtils.isWithinThreeMinutes(message.mMsgTime, preMsg.mMsgTime)) {
                    holder.timestampTV.setVisibility(View.GONE);
                } else {
                    holder.timestampTV.setText(ChatTimeFormatter
                            .formatChatTime(context, message.mMsgTime));
                    holder.timestampTV.setVisibility(View.VISIBLE);
                }
            }
        }

        setupUI(context, holder, message);
    }

    private void setupUI(Context context, ViewHolder holder, IMMessage message) {
        CardMsgContent extMsg = (CardMsgContent) message.mMsgContent;
        // Must be set on every bind, because the success callback compares it to decide whether to
        // redraw this holder.
        holder.message = message;

        // A grade above 0 marks the card as already evaluated; a missing attribute reads as 0.
        int grade = extMsg.getIntAttributeFromDetail("grade", 0);
        // Restores a pick that was made but not submitted, because setupStarLevel saves each pick
        // into the message detail.
        evaluateLevel = extMsg.getIntAttributeFromDetail("evaluateLevel", 0);

        String title = grade > 0 ? "非常感谢您的评价！" : "请对本次服务做出评价";
        holder.titleTV.setText(title);

        // Reset on every bind because holders are reused. setupStarLevel enables submit only for a
        // level above 0 and never disables it.
        holder.submitTV.setVisibility(View.VISIBLE);
        holder.submitTV.setEnabled(false);

        if (grade > 0) {
            // The graded path also passes through setupStarLevel, which copies the grade into the
            // message's evaluateLevel attribute.
            setupStarLevel(holder, grade, message);
            holder.submitTV.setVisibility(View.GONE);
            // Clearing the listeners stops a reused view from an unrated card from keeping
            // tappable stars. The submit listener stays, but the button is hidden.
            holder.starIV1.setOnClickListener(null);
            holder.starIV2.setOnClickListener(null);
            holder.starIV3.setOnClickListener(null);
            holder.starIV4.setOnClickListener(null);
            holder.starIV5.setOnClickListener(null);
        } else {
            setupStarLevel(holder, evaluateLevel, message);
            // Each lambda captures this bind's holder and message, so a tap always writes to the
            // message the row showed when it was bound.
            holder.starIV1.setOnClickListener((view) -> setupStarLevel(holder, 1, message));
            holder.starIV2.setOnClickListener((view) -> setupStarLevel(holder, 2, message));
            holder.starIV3.setOnClickListener((view) -> setupStarLevel(holder, 3, message));
            holder.starIV4.setOnClickListener((view) -> setupStarLevel(holder, 4, message));
            holder.starIV5.setOnClickListener((view) -> setupStarLevel(holder, 5, message));
            holder.submitTV.setOnClickListener((view) -> submitEvaluate(context, holder, message));
        }
    }

    /**
     * Saves the level both in the shared field and in the message detail. It first resets all five
     * stars to normal and hides every label, then lights stars 1 to level and shows only the
     * chosen star's label. For example, level 3 lights stars 1–3 and shows starTV3. Level 0, or
     * any value outside 1–5, leaves all stars unlit and no label shown.
     */
    private void setupStarLevel(ViewHolder holder, int level, IMMessage message) {
        evaluateLevel = level;
        message.mMsgContent.addAttributeToDetail("evaluateLevel", evaluateLevel);
        if (evaluateLevel > 0) {
            holder.submitTV.setEnabled(true);
        }

        holder.starIV1.setImageResource(R.drawable.lib_im_ic_chat_evaluate_star_normal);
        holder.starIV2.setImageResource(R.drawable.lib_im_ic_chat_evaluate_star_normal);
        holder.starIV3.setImageResource(R.drawable.lib_im_ic_chat_evaluate_star_normal);
        holder.starIV4.setImageResource(R.drawable.lib_im_ic_chat_evaluate_star_normal);
        holder.starIV5.setImageResource(R.drawable.lib_im_ic_chat_evaluate_star_normal);

        holder.starTV1.setVisibility(View.GONE);
        holder.starTV2.setVisibility(View.GONE);
        holder.starTV3.setVisibility(View.GONE);
        holder.starTV4.setVisibility(View.GONE);
        holder.starTV5.setVisibility(View.GONE);

        if (evaluateLevel == 1) {
            holder.starIV1.setImageResource(R.drawable.lib_im_ic_chat_evaluate_star_light);
            holder.starTV1.setVisibility(View.VISIBLE);
        } else if (evaluateLevel == 2) {
            holder.starIV1.setImageResource(R.drawable.lib_im_ic_chat_evaluate_star_light);
            holder.starIV2.setImageResource(R.drawable.lib_im_ic_chat_evaluate_star_light);
            holder.starTV2.setVisibility(View.VISIBLE);
        } else if (evaluateLevel == 3) {
            holder.starIV1.setImageResource(R.drawable.lib_im_ic_chat_evaluate_star_light);
            holder.starIV2.setImageResource(R.drawable.lib_im_ic_chat_evaluate_star_light);
            holder.starIV3.setImageResource(R.drawable.lib_im_ic_chat_evaluate_star_light);
            holder.starTV3.setVisibility(View.VISIBLE);
        } else if (evaluateLevel == 4) {
            holder.starIV1.setImageResource(R.drawable.lib_im_ic_chat_evaluate_star_light);
            holder.starIV2.setImageResource(R.drawable.lib_im_ic_chat_evaluate_star_light);
            holder.starIV3.setImageResource(R.drawable.lib_im_ic_chat_evaluate_star_light);
            holder.starIV4.setImageResource(R.drawable.lib_im_ic_chat_evaluate_star_light);
            holder.starTV4.setVisibility(View.VISIBLE);
        } else if (evaluateLevel == 5) {
            holder.starIV1.setImageResource(R.drawable.lib_im_ic_chat_evaluate_star_light);
            holder.starIV2.setImageResource(R.drawable.lib_im_ic_chat_evaluate_star_light);
            holder.starIV3.setImageResource(R.drawable.lib_im_ic_chat_evaluate_star_light);
            holder.starIV4.setImageResource(R.drawable.lib_im_ic_chat_evaluate_star_light);
            holder.starIV5.setImageResource(R.drawable.lib_im_ic_chat_evaluate_star_light);
            holder.starTV5.setVisibility(View.VISIBLE);
        }
    }

    private void submitEvaluate(Context context, ViewHolder holder, IMMessage message) {
        // Guards against submitting with no star chosen. The pick is read from this row's message.
        final int level = ((CardMsgContent) message.mMsgContent)
                .getIntAttributeFromDetail("evaluateLevel", 0);
        if (level == 0) {
            ToastUtil2.showToast(context, "请选择评价级别");
            return;
        }

        // The server message id and the sender's id identify what is evaluated; for a chain shop
        // the inner uid replaces the sender id.
        long msgID = message.mServerMsgID;
        long chatId = message.mFromContact.mId;
        if (IMSessionManager.getInstance().isChainShop()) {
            chatId = message.mInnerUid;
        }

        IMChatManager.getInstance().submitCustomerEvaluate(chatId, msgID, level,
                new NetworkCallbackFactory.AbsCommonCallback<EvaluateBean>() {

                    @Override
                    public void onSuccess(final EvaluateBean bean) {
                        // The detail and views are updated through runInUIThread, not in the
                        // callback directly.
                        SystemUtils.runInUIThread(() -> {
                            // If the server reports an earlier evaluation, its grade is stored
                            // instead of the level that was submitted.
                            if (bean.hasEvaluateBefore) {
                                message.mMsgContent.addAttributeToDetail("grade", bean.grade);
                            } else {
                                // This stores the level that was sent.
                                message.mMsgContent.addAttributeToDetail("grade", level);
                            }
                            // Clears the pending pick. The stored grade now drives the stars, and
                            // setupUI sees grade > 0 and locks the card.
                            message.mMsgContent.addAttributeToDetail("evaluateLevel", 0);
                            // The holder may have been rebound to another message while the
                            // request ran; only the row still showing this message is redrawn.
                            if (holder.message == message) {
                                CustomerEvaluateMsgItemViewProxy.this.setupUI(context, holder, message);
                            }
                            // The updated detail is saved even when the row is no longer on
                            // screen.
                            IMConversationManager.updateChatMessageInDB(message);
                        });
                    }

                    @Override
                    public void onError(int code, final String desc) {
                        SystemUtils.runInUIThread(() -> {
                            // An empty error description falls back to a generic failure toast;
                            // otherwise the server's text is shown. The stars and pick are left
                            // unchanged, so the user can retry.
                            if (TextUtils.isEmpty(desc)) {
                                ToastUtil2.showToast(context, "评价失败，请稍后再试");
                            } else {
                                ToastUtil2.showToast(context, desc);
                            }
                        });
                    }
                });
    }


}
