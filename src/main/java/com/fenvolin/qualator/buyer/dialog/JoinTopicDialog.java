package com.fenvolin.qualator.buyer.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.jalnelix.android.wdb.route.WDBRoute;

/**
 * Joining a topic: the user chooses a picture dynamic (the dynamic post page) or a video one (the
 * video send sheet), each carrying the topic's tag. With tips, the dialog shows how a dynamic is
 * chosen for the topic.
 */
public class JoinTopicDialog {

    /** A dynamic of no topic. */
    public static void show(Activity activity) {
        show(activity, null, false, null);
    }

    public static void show(final Activity activity, final String tagName, boolean showTips, String tips) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(tagName) ? "发布动态" : "#" + tagName + "#")
                .setPositiveButton("图片动态", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        if (!TextUtils.isEmpty(tagName)) {
                            bundle.putString("tag", tagName);
                        }
                        WDBRoute.releaseDynamic(activity, bundle);
                    }
                })
                .setNegativeButton("视频动态", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FeedVideoSendDialog videoDialog = FeedVideoSendDialog.newInstance();
                        Bundle args = new Bundle();
                        args.putString("tag", tagName);
                        videoDialog.setArguments(args);
                        videoDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "join_topic_video");
                    }
                });
        if (showTips) {
            builder.setMessage(tips);
        }
        builder.show();
    }
}
