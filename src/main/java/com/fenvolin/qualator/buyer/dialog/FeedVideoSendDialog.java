/*
 * Offers a full-screen, transparent dialog with three ways to publish a video: record, upload, or
 * another source. onCreateDialog builds the Dialog itself, wires the four clickable views and
 * reads an optional "tag" argument. Each publish choice logs a "pubvideo_send" event with a type
 * code, routes with the tag attached, then dismisses. Record and upload both go through
 * routeToVideo to WDBRoute.publishVideo, while the other source routes to the
 * "dynamic_video_parse" page with the tag in a Bundle.
 */
package com.fenvolin.qualator.buyer.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.Map;

public class FeedVideoSendDialog extends DialogFragment implements View.OnClickListener {

    private View mCloseView;
    private View mRecordView, mUploadVideoView, mOtherVideoView;
    /**
     * Set only from the arguments. newInstance sets no arguments, so the tag stays null unless the
     * caller adds them, and it is forwarded only when non-empty.
     */
    private String tag;

    public static FeedVideoSendDialog newInstance(){
        return new FeedVideoSendDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_send_video_layout, null);
        mCloseView = view.findViewById(R.id.close_view);
        mRecordView = view.findViewById(R.id.record_video);
        mUploadVideoView = view.findViewById(R.id.upload_video);
        mOtherVideoView = view.findViewById(R.id.other_video);
        mCloseView.setOnClickListener(this);
        mRecordView.setOnClickListener(this);
        mUploadVideoView.setOnClickListener(this);
        mOtherVideoView.setOnClickListener(this);
        if (getArguments() != null) {
            tag = getArguments().getString("tag");
        }
        // Match-parent layout params, together with the match-parent window size and transparent
        // background below, let the layout draw over the whole screen.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.close_view:
                // Unlike the other options, closing logs "pubvideo_cancel" and no "pubvideo_send"
                // event.
                this.dismissAllowingStateLoss();
                WDUT.commitClickEvent("pubvideo_cancel");
                break;
            case R.id.record_video:
                routeToVideo("to_record_video");
                this.dismissAllowingStateLoss();
                break;
            case R.id.upload_video:
                routeToVideo("to_upload_video");
                this.dismissAllowingStateLoss();
                break;
            case R.id.other_video:
                // An empty name maps to type "2" in trackSend.
                trackSend("");
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(tag)) {
                    bundle.putString("tag", tag);
                }
                RouteUtils.route(getActivity(), RouteUtils.getRouteURL("dynamic_video_parse"), null, null, bundle, null);
                this.dismissAllowingStateLoss();
                break;
        }
    }

    private void routeToVideo(String routeToVideo){
        trackSend(routeToVideo);
        // Capacity 2 fits the optional tag plus the route key.
        HashMap<String, String> extra = new HashMap<>(2);
        if (!TextUtils.isEmpty(tag)) {
            extra.put("tag", tag);
        }
        // The route name passed in ("to_record_video" or "to_upload_video") is passed through to
        // publishVideo.
        extra.put("to_sdk_route", routeToVideo);
        WDBRoute.publishVideo(getActivity(), extra, null);
    }

    /**
     * Maps the route name to a type code: "to_record_video" gives "1", "to_upload_video" gives
     * "0", and anything else, including "", gives "2".
     */
    private void trackSend(String name){
        Map<String, String> map = new HashMap<>();
        if ("to_record_video".equals(name)){
            map.put("type", "1");
        } else if ("to_upload_video".equals(name)){
            map.put("type", "0");
        } else {
            map.put("type", "2");
        }
        WDUT.commitClickEvent("pubvideo_send", map);
    }

}
