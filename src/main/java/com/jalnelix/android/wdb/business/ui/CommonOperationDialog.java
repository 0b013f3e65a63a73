/*
 * Shows a bottom-anchored, dimmed dialog with an optional title, one full-width row per registered
 * action and a cancel control. Callers register actions with addAction and then call show, which
 * refuses to show the dialog when the activity can no longer commit fragment transactions. When
 * the view is created, onViewCreated fills in the title, builds the rows from the action list and
 * slides the content up from below. Tapping a row runs its handler and then dismisses the dialog;
 * tapping cancel only dismisses it.
 */
package com.jalnelix.android.wdb.business.ui;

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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.compat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * desc : 底部按钮弹窗通用dialog
 */
public class CommonOperationDialog extends DialogFragment implements View.OnClickListener {

    /**
     * One action row: getName supplies the row's label and handle receives the clicked row view
     * before the dialog dismisses itself.
     */
    public interface IActionCallback {

        String getName();

        void handle(View view);
    }

    private LinearLayout mainLayout;

    /**
     * Rows are built once, in onViewCreated, so actions must be added before the view is created
     * to appear.
     */
    private List<IActionCallback> actionList = new ArrayList<>();

    /**
     * An empty or null title hides the title view and removes the divider above the first row.
     */
    public String titleString;

    /**
     * Uses an empty title, so no title is shown.
     */
    public CommonOperationDialog() {
        this("");
    }

    public CommonOperationDialog(String title) {
        this.titleString = title;
    }

    /**
     * Appends to the end; rows appear in the order the actions were added, and duplicates produce
     * duplicate rows.
     */
    public void addAction(IActionCallback callback) {
        actionList.add(callback);
    }

    /**
     * Applies the dim, full width, wrap-content height and bottom animation again once the window
     * exists, since the window can reset these between creation and display.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setDimAmount(0.5f);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getDialog().getWindow().setWindowAnimations(R.style.wdb_compat_bottom_dialog_style);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The window animation is set here as well as in onStart.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setWindowAnimations(R.style.wdb_compat_bottom_dialog_style);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before onCreateDialog builds the dialog, for the frameless theme
        // to apply.
        this.setStyle(STYLE_NO_FRAME, R.style.wdb_compat_trans_bottom_floating_dialog_style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestWindowFeature has to be called before the dialog's content is set, so it runs
        // here before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        // Bottom gravity combined with MATCH_PARENT width anchors the sheet to the bottom edge,
        // full width.
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setDimAmount(0.5f);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(params);
        // Inflated without attaching; the fragment attaches the returned view to the dialog
        // itself.
        return inflater.inflate(R.layout.wdb_compat_dialog_common_operation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title view is looked up again for each call; an empty title sets it to GONE.
        if (!TextUtils.isEmpty(titleString)) {
            ((TextView) view.findViewById(R.id.title)).setText(titleString);
            ((TextView) view.findViewById(R.id.title)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) view.findViewById(R.id.title)).setVisibility(View.GONE);
        }
        // This fragment's onClick handles only the cancel id; the action rows get their own
        // listeners.
        view.findViewById(R.id.cancel).setOnClickListener(this);
        buildButtonList(view);
        doShowAnimation();
    }


    /**
     * Adds rows to bottomSheet_main_layout below whatever the layout file already contains; an
     * empty list adds nothing.
     */
    private void buildButtonList(View view) {
        mainLayout = view.findViewById(R.id.bottomSheet_main_layout);
        if (actionList == null || actionList.size() == 0) {
            return;
        }
        int index = 0;
        for (IActionCallback callback : actionList) {
            // A 1px divider goes above each row except the first, and above the first too when a
            // title is shown. Example: no title and three actions gives dividers above rows two
            // and three only.
            View actionView = buildActionButton(callback, !TextUtils.isEmpty(titleString) || index > 0);
            index++;
            mainLayout.addView(actionView);
        }
    }

    /**
     * Each row is a vertical LinearLayout made of an optional divider and a centered 16sp label,
     * 57dp high in total.
     */
    private View buildActionButton(IActionCallback callback,boolean needSpaceOrWithTitle) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        if (needSpaceOrWithTitle) {
            View view = new View(getContext());
            // Fixed divider and text colors, not taken from the theme.
            final int strokeColor = Color.parseColor("#FFECECEC");
            view.setBackgroundColor(strokeColor);
            linearLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        }

        TextView textView = new TextView(getContext());
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#FF333333"));
        textView.setText(callback.getName());
        linearLayout.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The 57dp height is converted to pixels with the fragment's context.
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtil.DensityUtil.dip2px(getContext(), 57)));
        // The handler runs first, then the dialog dismisses itself; dismissAllowingStateLoss still
        // dismisses when state is already saved.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.handle(v);
                dismissAllowingStateLoss();
            }
        });
        return linearLayout;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel){
            dismissAllowingStateLoss();
        }
    }

    /**
     * The context must be a FragmentActivity, because the cast below throws otherwise; a null
     * context returns without showing anything.
     */
    public void show(Context context) {
        if (context == null) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) context;
        FragmentManager manager = activity.getSupportFragmentManager();
        // Showing after state is saved or the manager is destroyed would throw, so these cases
        // return silently.
        if (manager.isStateSaved() || manager.isDestroyed()) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        // Every show uses the same fragment tag.
        super.show(manager, "CommonOperationDialog");
    }

    /**
     * The content slides up from 237dp below with more than one action, or from 180dp with one or
     * none, over 300ms.
     */
    private void doShowAnimation() {
        View v = getView();
        final ObjectAnimator animator;
        if (actionList.size() > 1) {
            animator = ObjectAnimator.ofFloat(v, "translationY",
                    AppUtil.DensityUtil.dip2px(getContext(), 237), 0);
        } else {
            animator = ObjectAnimator.ofFloat(v, "translationY",
                    AppUtil.DensityUtil.dip2px(getContext(), 180), 0);
        }
        animator.setDuration(300);
        animator.start();
    }

}
