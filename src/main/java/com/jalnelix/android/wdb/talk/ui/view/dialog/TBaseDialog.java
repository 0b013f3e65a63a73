package com.jalnelix.android.wdb.talk.ui.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.model.ShareBean;
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupBean;
import com.jalnelix.android.wdb.talk.util.TalkMessageSender;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Shares a card into a group: shows the group and the card, takes a message to go with it, and on
 * send hands both to TalkMessageSender (the card first, then the message). Either button closes it.
 */
public abstract class TBaseDialog extends DialogFragment {

    protected final ShareBean share;
    protected final TalkGroupBean group;
    protected final FragmentActivity activity;

    protected TBaseDialog(ShareBean share, TalkGroupBean group, FragmentActivity activity) {
        this.share = share;
        this.group = group;
        this.activity = activity;
    }

    /** The picture the card shows. */
    protected abstract String cardImage();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wdb_talk_dialog_share, container, false);
        ((TextView) view.findViewById(R.id.tv_share_group)).setText(group != null ? group.groupName : "");
        ((TextView) view.findViewById(R.id.tv_share_title)).setText(share != null ? share.getTitle() : "");
        ((TextView) view.findViewById(R.id.tv_share_sub_title)).setText(share != null ? share.getSubTitle() : "");
        ((WdImageView) view.findViewById(R.id.iv_share_image)).load(cardImage());
        final EditText message = view.findViewById(R.id.et_share_message);
        view.findViewById(R.id.btn_share_cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        view.findViewById(R.id.btn_share_send).setOnClickListener(v -> {
            if (share != null && group != null) {
                TalkMessageSender.INSTANCE.sendShareMessage(activity, share, group.groupId, message.getText().toString());
            }
            dismissAllowingStateLoss();
        });
        return view;
    }
}
