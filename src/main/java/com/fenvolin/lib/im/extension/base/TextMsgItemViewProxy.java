package com.fenvolin.lib.im.extension.base;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.CommonMsgItemViewProxy;
import com.fenvolin.lib.im.ui.MessageAdapter;

/**
 * 文本消息行，也是没有注册显示类的消息的缺省显示
 */
public class TextMsgItemViewProxy extends CommonMsgItemViewProxy {

    public TextMsgItemViewProxy(MessageAdapter adapter) {
        super(adapter);
    }

    private static class ViewHolder extends CommonViewHolder {
        TextView contentTV;
    }

    @Override
    protected View createView(Context context, IMMessage message, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return message.mMsgDirect == 2
                ? inflater.inflate(R.layout.lib_im_row_received_message, null)
                : inflater.inflate(R.layout.lib_im_row_sent_message, null);
    }

    @Override
    protected CommonViewHolder createViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.contentTV = (TextView) view.findViewById(R.id.im_id_tv_chatcontent);
        return holder;
    }

    @Override
    protected void handleMessage(Context context, IMMessage message, CommonViewHolder holder, int position) {
        TextView tv = ((ViewHolder) holder).contentTV;
        String text = "";
        if (message.mMsgContent != null) {
            text = message.mMsgContent.getSummary();
        } else if (message.mMsgBody != null) {
            text = message.mMsgBody.getSummary();
        }
        tv.setText(text == null ? "" : text);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
