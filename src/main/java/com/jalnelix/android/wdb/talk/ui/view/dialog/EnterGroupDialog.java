package com.jalnelix.android.wdb.talk.ui.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalnelix.android.wdb.talk.R;

/**
 * Asks a visitor of a group chat to join before writing. The join button reports the click and
 * then asks to join (not the quick way: the dialog offers no quick join).
 */
public class EnterGroupDialog extends DialogFragment {

    private OnJoinListener listener;
    private boolean showContent = true;
    private String content;

    public void setOnJoinListener(OnJoinListener listener) {
        this.listener = listener;
    }

    public void setShowContent(boolean showContent) {
        this.showContent = showContent;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wdb_talk_dialog_enter_group, container, false);
        TextView contentView = view.findViewById(R.id.tv_enter_group_content);
        contentView.setText(content);
        contentView.setVisibility(showContent ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.iv_enter_group_close).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onClose();
            }
        });
        view.findViewById(R.id.btn_enter_group_join).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onJoinClick();
                listener.onJoinGroup(false);
            }
        });
        return view;
    }

    public interface OnJoinListener {
        void onClose();

        void onJoinClick();

        void onJoinGroup(boolean isQuickJoinGroup);
    }
}
