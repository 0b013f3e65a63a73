/*
 * Shows a bottom sheet with a title, a cancel button and one row per registered action, sliding it
 * up on open. Callers construct it, call addAction for each listener whose class carries
 * BottomSheetActionDef, then call showSafely; onViewCreated later turns the stored action list
 * into rows in insertion order. Tapping a row runs its listener and then dismisses the sheet. When
 * a FeedVideoBean was supplied, showing and cancelling also send tracking events with its video
 * and feed ids.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.FeedVideoBean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonOperationDialog extends DialogFragment implements View.OnClickListener {

    private LinearLayout optionContainer;
    /**
     * Each entry pairs the annotation that supplies the row label with the listener it invokes; it
     * is filled before the view exists and its size is read again by animateEntrance.
     */
    private List<Pair<BottomSheetActionDef, OnActionClickListener>> actionItems;
    /**
     * Put into the title view when the view is created, so it must be set before that.
     */
    public String title;

    private FeedVideoBean feedVideo;

    /**
     * The no-argument form is what the framework uses to recreate the fragment; it starts with an
     * empty action list and no title or video.
     */
    public CommonOperationDialog() {
        this.actionItems = new ArrayList<>();
    }

    public CommonOperationDialog(String title, FeedVideoBean feedVideo) {
        this.actionItems = new ArrayList<>();
        this.title = title;
        this.feedVideo = feedVideo;
    }

    /**
     * 添加操作项
     *
     * @param action 操作项
     */
    public void addAction(OnActionClickListener action) {
        // The label is read from the listener's own class at runtime, so a listener whose class
        // lacks the annotation, such as a lambda, or whose showName is empty, is dropped without
        // error. Actions added after the view is created are not turned into rows.
        BottomSheetActionDef actionDef = action.getClass().getAnnotation(BottomSheetActionDef.class);
        if (actionDef == null) {
            return;
        }

        if (TextUtils.isEmpty(actionDef.showName())) {
            return;
        }
        actionItems.add(new Pair<>(actionDef, action));
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        // The same dim, full width, wrap-content height and animation set in onCreateView and
        // onCreateDialog are applied again here in onStart.
        getDialog().getWindow().setDimAmount(0.5f);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().getWindow().setWindowAnimations(R.style.wdb_homepage_bottom_dialog_style);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setWindowAnimations(R.style.wdb_homepage_bottom_dialog_style);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is built in onCreateDialog, for it to
        // take effect.
        setStyle(STYLE_NO_FRAME, R.style.wdb_homepage_trans_bottom_floating_dialog_style);
        // A sheet restored by the system has lost its actions, so it is closed.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title request has to come before the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;//设置对话框置底部
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;//设置宽度
        window.setDimAmount(0.5f);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
        return inflater.inflate(R.layout.wdb_homepage_dialog_common_operation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView viewById = view.findViewById(R.id.title);
        viewById.setText(title);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        populateActions(view);
        animateEntrance();
    }

    private void populateActions(View view) {
        optionContainer = view.findViewById(R.id.bottomSheet_main_layout);
        // safety check
        if (this.actionItems == null || this.actionItems.size() == 0) {
            return;
        }
        for (Pair<BottomSheetActionDef, OnActionClickListener> actionItem : this.actionItems) {
            View action = createActionView(actionItem.first, actionItem.second);
            optionContainer.addView(action);
        }
    }

    /**
     * Each row is a vertical layout 57 dp tall: a 1-pixel light grey divider on top, then the
     * label centred in the remaining space.
     */
    private View createActionView(BottomSheetActionDef actionDef, final OnActionClickListener action) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        View blankView = new View(getContext());
        blankView.setBackgroundColor(Color.parseColor("#FFECECEC"));
        layout.addView(blankView, ViewGroup.LayoutParams.MATCH_PARENT, 1);

        TextView txv = new TextView(getContext());
        txv.setTextSize(16);
        txv.setGravity(Gravity.CENTER);
        txv.setTextColor(Color.parseColor("#FF333333"));
        txv.setText(actionDef.showName());
        layout.addView(txv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtil.DensityUtil.dip2px(getContext(), 57)));

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs first and the sheet closes after it returns;
                // dismissAllowingStateLoss does not throw if the host state is already saved.
                action.onActionClick(v);
                dismissAllowingStateLoss();
            }
        });

        return layout;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            // The cancel click is reported only for a video sheet; the sheet closes either way.
            if (feedVideo != null) {
                Map<String, Object> params = new HashMap<>(2);
                params.put("videoId", feedVideo.getVideoId());
                params.put("feedId", feedVideo.getFeedId());
                WDUT.trackClickEvent("comment_press_cancel", params);
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * context must be a FragmentActivity, or the cast throws ClassCastException; a null context
     * does nothing. The sheet is not shown when the fragment manager has saved its state or is
     * destroyed, or the activity is finishing, and the exposure event is sent only after a real
     * show.
     */
    public void showSafely(Context context) {
        if (context == null) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) context;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (!fragmentManager.isStateSaved() && !fragmentManager.isDestroyed()) {
            if (activity.isFinishing()) {
                return;
            }
            super.show(fragmentManager, "CommonOperationDialog");
            if (feedVideo != null) {
                HashMap<String, Object> args = new HashMap<>(2);
                args.put("videoId", feedVideo.getVideoId());
                // Here feedId is sent as text, unlike the cancel event, which puts the value in as
                // it is.
                args.put("feedId", String.valueOf(feedVideo.getFeedId()));
                UTEventInfo.Builder builder = UTEventInfo.newBuilder();
                builder.setEventId(2201);
                builder.setArg1("comment_press_expose");
                builder.setPage("video_flow");
                builder.setArgs(args);
                WDUT.trackEvent(builder.build());
            }
        }
    }

    private void animateEntrance() {
        final View v = getView();
        // Starting offset in dp is 237 with two or more actions, else 180; for example, with one
        // action the view slides up from 180 dp below its place to 0 over 300 ms.
        float height = actionItems.size() > 1 ? 237 : 180;
        float offset = AppUtil.DensityUtil.dip2px(getContext(), height);
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationY", offset, 0);
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Runtime retention lets addAction read it with getAnnotation; it is placed on the listener's
     * class.
     */
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface BottomSheetActionDef {
        String showName();
    }

    /**
     * 操作项
     */
    public interface OnActionClickListener {

        void onActionClick(View view);
    }

    /**
     * An action written as onAction; the sheet calls it through onActionClick.
     */
    public interface BottomSheetAction extends OnActionClickListener {

        void onAction(View view);

        @Override
        default void onActionClick(View view) {
            onAction(view);
        }
    }
}
