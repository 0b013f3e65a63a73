/*
 * Shows subclass content in a sheet pinned to the bottom of a full-screen, dimmed dialog window,
 * inside a SwipeableLayout, and animates it down before dismissing. show(Context, tag) computes
 * maxHeight and minHeight before the view exists. onCreateView uses them to size the content,
 * slideIn and slideOut use them as travel distances, and they go into the saved state and are read
 * back on recreation. A back-key release and a tap on the outer container both call slideOut,
 * which dismisses when its animation ends; the swipe layout's close callback dismisses directly.
 * Swiping starts disabled and is toggled by expandLayout and collapseLayout.
 */
package com.jalnelix.android.wdb.homepage.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.view.SwipeableLayout;

/**
 * 底部弹出框基类，给一个根布局（SwipeableLayout），用来实现下滑关闭功能
 */
public class PushPopDialogFragment extends DialogFragment {
    private final static String TAG = "PushPopDialogFragment";
    private static final String MAX_HEIGHT_KEY = "maxHeight";
    private static final String MIN_HEIGHT_KEY = "minHeight";
    private SwipeableLayout swipeLayout;
    private FrameLayout container;
    /**
     * Zero means no height was computed: the content then wraps, and slideOut falls back to the
     * sheet's measured height.
     */
    private int maxHeight;
    private int minHeight;

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        final android.view.Window window = getDialog().getWindow();
        window.setDimAmount(0.5f);
        // The window fills the screen so the outer container covers the area above the sheet and
        // can take taps there, since touches outside are not set to cancel.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the release is consumed, so the dialog's default back cancel is replaced by
                // the slide-out animation; the press returns false.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    slideOut();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.wdb_homepage_trans_bottom_dialog_style);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the heights only when a field is still zero, which is the case after the
        // fragment is recreated without show() having run.
        if (savedInstanceState != null && (maxHeight == 0 || minHeight == 0)) {
            maxHeight = savedInstanceState.getInt(MAX_HEIGHT_KEY);
            minHeight = savedInstanceState.getInt(MIN_HEIGHT_KEY);
        }
        this.container = new FrameLayout(inflater.getContext());
        swipeLayout = new SwipeableLayout(inflater.getContext());
        View view = createContentView(inflater, swipeLayout);
        if (view != null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    maxHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : maxHeight);
            swipeLayout.addView(view, lp);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Bottom gravity keeps the sheet at the screen bottom and leaves the container's clickable
        // area above it.
        lp.gravity = Gravity.BOTTOM;
        this.container.addView(swipeLayout, lp);
        return this.container;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideOut();
            }
        });
        // Swiping starts off until collapseLayout enables it.
        swipeLayout.disableSwipe();
        swipeLayout.setOnLayoutCloseListener(new SwipeableLayout.OnLayoutCloseListener() {
            @Override
            public void onLayoutClose() {
                // Allowing state loss lets the close callback dismiss even after the activity has
                // saved its state.
                dismissAllowingStateLoss();
            }
        });
    }

    public void expandLayout() {
        swipeLayout.disableSwipe();
    }

    public void collapseLayout() {
        swipeLayout.enableSwipe();
    }

    public void show(Context context, String tag) {
        if (context == null) {
            return;
        }
        // The heights must be set here, before super.show, because onCreateView reads them.
        maxHeight = computeMaxHeight(context);
        minHeight = AppUtil.DensityUtil.dip2px(context, 200);
        // The context must be a FragmentActivity, or this cast throws ClassCastException.
        FragmentActivity activity = (FragmentActivity) context;
        FragmentManager manager = activity.getSupportFragmentManager();
        // Showing commits a fragment transaction, which throws once state is saved, so the call is
        // skipped in that case and when the manager is destroyed or the activity is finishing.
        if (!manager.isStateSaved() && !manager.isDestroyed()) {
            if (activity.isFinishing()) return;
            super.show(manager, tag);
        }
    }

    /**
     * 布局最大高度  这里给了一个默认值，实际使用类可以重写该方法
     */
    public int computeMaxHeight(Context context) {
        // For example, a 1920 px tall screen gives (int) (1920 * 0.8) = 1536.
        return (int) (context.getResources().getDisplayMetrics().heightPixels * 0.8);
    }


    public void slideIn() {
        ObjectAnimator swipe = ObjectAnimator.ofFloat(swipeLayout, "translationY",
                maxHeight == 0 ? minHeight : maxHeight, 0);
        swipe.setDuration(300);
        swipe.start();
    }

    public void slideOut() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(swipeLayout, "translationY",
                0, maxHeight == 0 ? swipeLayout.getHeight() : maxHeight);
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Dismissal waits for the animation to finish, so the sheet is seen leaving before
                // the dialog goes.
                dismissAllowingStateLoss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();

    }

    /**
     * 保存Fragment状态
     *
     * @param outState 保存状态的数据
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(MAX_HEIGHT_KEY, maxHeight);
        outState.putInt(MIN_HEIGHT_KEY, minHeight);
    }

    /**
     * 创建需要显示的内容，子类去编写
     *
     * @param inflater  布局解析器
     * @param container 容器View
     * @return 子类需要显示的内容
     */
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // The default returns null, which leaves the swipe layout empty.
        return null;
    }
}
