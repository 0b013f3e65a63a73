/*
 * Shows a short-lived banner at the bottom of the screen for a shop tag, with an image, a title
 * prefixed with '#', and a background and divider in the tag's colour. Callers build it through
 * newInstance. Its Bundle arguments are read back in onCreateView before the views are bound and
 * an event is committed for the showing. The window sits at the bottom, gets its size in onStart
 * and dismisses itself after five seconds in the resumed state. A tap instead records a click,
 * closes the banner and routes to the tag detail page. Both show and the timed dismiss allow state
 * loss, so neither throws after the host has saved its state.
 */
package com.jalnelix.android.wdb.shop.dialog;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.shop.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

import melrelor.shop3.AppContextHolder;

/**
 * 通知弹窗
 *
 */

public class NotificationDialog extends DialogFragment implements IForbidPage {
    /**
     * Created in onCreate on the calling thread's looper. onResume posts the auto-dismiss to it
     * and onPause clears it.
     */
    private Handler handler;
    /**
     * Built once and kept across view recreations. Its colour is set only when a tag colour is
     * given.
     */
    private GradientDrawable tagBackground;
    private WdImageView tagImage;
    private TextView tagText;
    private View divideLine;
    private ConstraintLayout parentLayout;
    private String imgUrl, tagTitle, tagColor, tagId, shopId, spoor;
    /**
     * Event name shared by the click event and by the arg1 of the showing event.
     */
    private static final String POPUP_TAG = "popup_rectag";

    /**
     * The values go into the fragment's argument Bundle rather than into fields, so they survive
     * the framework recreating the fragment. bindViews skips a null or empty title, colour or
     * image URL.
     */
    public static NotificationDialog newInstance(String imgUrl, String tagTitle, String tagColor, String tagId, String shopId, String spoor) {
        NotificationDialog fragment = new NotificationDialog();
        Bundle bundle = new Bundle();
        bundle.putString("imgUrl", imgUrl);
        bundle.putString("tagTitle", tagTitle);
        bundle.putString("tagColor", tagColor);
        bundle.putString("tagId", tagId);
        bundle.putString("shopId", shopId);
        bundle.putString("spoor", spoor);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setStyle(STYLE_NO_TITLE, R.style.wdb_shop_notification_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wdb_shop_dialog_notification_layout, container, false);
        readArguments();
        bindViews(view);
        // Runs each time the view is created, so a recreated fragment commits the showing event
        // again.
        trackEvent(tagId, spoor);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // With bottom gravity, y is an offset in pixels up from the bottom edge.
        params.y = 200;
        window.setAttributes(params);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        // Applied in onStart because the dialog window exists by then. For example, on a 1080 px
        // wide screen where dip2px scales by a density of 3, the width is 1080 - 120 = 960 px and
        // the height is 150 px.
        int dialogWidth = AppUtil.getScreenWidth(getActivity()) - AppUtil.DensityUtil.dip2px(getActivity(), 40);
        int dialogHeight = AppUtil.DensityUtil.dip2px(getActivity(), 50);
        // 宽度为屏宽减去40dp，高度为50dp
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 5s后自动消失
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        }, 5000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null token removes every pending callback and message on this handler, which here is
        // only the dismiss timer.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        transaction.add(this, tag);
        // The commit here does not throw if the activity has already saved its state. The value
        // returned is the transaction's commit id.
        return transaction.commitAllowingStateLoss();
    }

    /**
     * Needs the Bundle set by newInstance, because a fragment created any other way has no
     * arguments to read here.
     */
    private void readArguments() {
        imgUrl = getArguments().getString("imgUrl");
        tagTitle = getArguments().getString("tagTitle");
        tagColor = getArguments().getString("tagColor");
        tagId = getArguments().getString("tagId");
        shopId = getArguments().getString("shopId");
        spoor = getArguments().getString("spoor");
    }


    private void bindViews(View view) {

        if (tagBackground == null) {
            tagBackground = new GradientDrawable();
            tagBackground.setCornerRadius(AppUtil.DensityUtil.dip2px(getContext(), 3));
        }

        parentLayout = view.findViewById(R.id.parent_layout);
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is recorded first and the fragment then closes. The route uses the
                // application context, so opening the detail page does not depend on this
                // fragment's activity after the dismiss.
                trackClick(tagId, spoor);
                // 关闭弹窗
                dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("tagName", tagTitle);
                bundle.putString("tagId", tagId);
                WDBRoute.shopTagDetail(AppContextHolder.getAppContext(), bundle);
            }
        });

        tagText = view.findViewById(R.id.txt_tag);
        divideLine = view.findViewById(R.id.divide_line);
        if (!TextUtils.isEmpty(tagTitle)) {
            // With no title, the text view keeps whatever text the layout gives it.
            tagText.setText("#" + tagTitle);
        }
        if (!TextUtils.isEmpty(tagColor)) {
            // The same parsed colour fills the rounded tag background and the divider. The
            // drawable is attached to the text only in this branch, so with no colour the text
            // keeps its layout background.
            tagBackground.setColor(AppContextHolder.parseColor(tagColor));
            divideLine.setBackgroundColor(AppContextHolder.parseColor(tagColor));
            tagText.setBackground(tagBackground);
        }
        tagImage = view.findViewById(R.id.img_tag);
        if (!TextUtils.isEmpty(imgUrl)) {
            tagImage.load(imgUrl);
        }
    }

    private void trackClick(String tagId, String spoor) {
        // Sends tagId and spoor under POPUP_TAG. The click, unlike the showing event, carries no
        // shopId.
        Map<String, String> args = new HashMap<>(3);
        args.put("tagId", tagId);
        args.put("spoor", spoor);
        WDUT.commitClickEvent(POPUP_TAG, args);
    }

    private void trackEvent(String tagId, String spoor) {
        // The event id, page "shop" and POPUP_TAG as arg1 identify the showing. The args add
        // tagId, shopId and spoor.
        TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder();
        traceBuilder.setEventId(7001);
        traceBuilder.setPage("shop");
        traceBuilder.setArg1(POPUP_TAG);
        HashMap<String, String> args = new HashMap<>(2);
        args.put("tagId", tagId);
        args.put("shopId", shopId);
        args.put("spoor", spoor);
        traceBuilder.setArgs(args);
        WDUT.commitEvent(traceBuilder);
    }


}
