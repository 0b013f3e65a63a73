/*
 * Bottom sheet offering three kinds of post: text topic, link and video. Each choice logs its own
 * click event, starts the matching release activity with the group's labels, leader flag and group
 * id, and closes the sheet. Cancel only closes it. groupId and isGroupLeader come from the
 * arguments, and the labels come from setGroupLabels.
 */
package com.jalnelix.expcommunity.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvolin.lib.utils.DeviceUtils;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.activity.ReleaseLinkActivity;
import com.jalnelix.expcommunity.activity.ReleaseTopicActivity;
import com.jalnelix.expcommunity.activity.ReleaseVideoActivity;
import com.jalnelix.expcommunity.utils.KeyboardUtils;
import com.jalnelix.expcommunity.vap.community.model.response.LabelBean;

import java.util.ArrayList;
import java.util.List;

public class ReleaseDialog extends DialogFragment implements View.OnClickListener{

    private TextView releaseTextView;
    private TextView releaseLinkView;
    private TextView releaseVideoView;
    private String groupId;
    private boolean isGroupLeader;
    /**
     * Passed on as a Serializable extra; it stays null unless setGroupLabels is called.
     */
    private ArrayList<LabelBean> groupLabels;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View root = inflater.inflate(R.layout.view_release_dialog, container);
        releaseTextView = root.findViewById(R.id.release_text);
        releaseLinkView = root.findViewById(R.id.release_link);
        releaseVideoView = root.findViewById(R.id.release_video);
        View cancelButton = root.findViewById(R.id.cancel);

        cancelButton.setOnClickListener(this);
        releaseTextView.setOnClickListener(this);
        releaseLinkView.setOnClickListener(this);
        releaseVideoView.setOnClickListener(this);

        // Arguments are read here rather than in onCreate. A missing bundle throws, and a missing
        // isGroupLeader reads as false.
        groupId = getArguments().getString("groupId");
        isGroupLeader = getArguments().getBoolean("isGroupLeader");
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams windowParams = window.getAttributes();
                windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                // Integer math at full width: a 2000-pixel-tall screen gives 2000 * 37 / 100 = 740
                // pixels.
                windowParams.height = DeviceUtils.getScreenHeight(getActivity()) * 37 / 100;
                window.setAttributes(windowParams);
            }
        }
    }

    public void setGroupLabels(List<LabelBean> labels){
        // The list must be an ArrayList, since it is cast so it can go into the extras as a
        // Serializable.
        groupLabels = (ArrayList<LabelBean>) labels;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.release_text) {
            WDUT.commitClickEvent(KeyboardUtils.TrackEvent.RELEASE_TEXT_CLICK);
            // Each of the three branches builds the same bundle; only the target activity and the
            // tracked event differ.
            Intent topicIntent = new Intent(getActivity(), ReleaseTopicActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("groupLabel",groupLabels);
            bundle.putBoolean("isGroupLeader", isGroupLeader);
            bundle.putString("groupId",groupId);
            topicIntent.putExtras(bundle);
            startActivity(topicIntent);
            // Dismissed after startActivity, so the sheet is gone when the user returns.
            dismiss();
        } else if (view.getId() == R.id.release_link) {
            WDUT.commitClickEvent(KeyboardUtils.TrackEvent.RELEASE_LINK_CLICK);
            Intent linkIntent = new Intent(getActivity(), ReleaseLinkActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("groupLabel",groupLabels);
            bundle.putBoolean("isGroupLeader", isGroupLeader);
            bundle.putString("groupId",groupId);
            linkIntent.putExtras(bundle);
            startActivity(linkIntent);
            dismiss();
        } else if (view.getId() == R.id.release_video) {
            WDUT.commitClickEvent(KeyboardUtils.TrackEvent.RELEASE_VIDEO_CLICK);
            Intent videoIntent = new Intent(getActivity(), ReleaseVideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("groupLabel",groupLabels);
            bundle.putBoolean("isGroupLeader", isGroupLeader);
            bundle.putString("groupId",groupId);
            videoIntent.putExtras(bundle);
            startActivity(videoIntent);
            dismiss();
        }
        // This is a separate if, but the view ids differ, so only the cancel button gets here.
        if (view.getId() == R.id.cancel) {
            dismiss();
        }
    }

}
