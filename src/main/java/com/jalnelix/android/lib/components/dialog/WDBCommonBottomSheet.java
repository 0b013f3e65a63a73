/*
 * Builds and shows a bottom-sheet menu of tappable rows, with an optional grey title row, all
 * built in code, and reports the tapped row's index to a listener. Builder collects the item list,
 * title, icon, listener and cancel flag; the private Builder constructor copies them and calls
 * initView, which inflates the shell layout and appends one view per row plus 1px dividers into
 * list_layout. Each row comes from buildCellLayout, which stacks buildCellTitleLayout (text plus
 * optional icons, wrapped by addLineView) over an optional subtitle and passes the result to
 * cellLayoutWrapper for background, padding and click handling. show and dismiss route appearance
 * and removal through an AnimatorSetPlayer that is built once from the decor view's height.
 */
package com.jalnelix.android.lib.components.dialog;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalnelix.android.lib.components.R;

import java.util.List;

import melrelor.animation.AnimationCallback;
import melrelor.animation.AnimatorSetPlayer;
import melrelor.animation.SimpleAnimatorListener;

public class WDBCommonBottomSheet extends BottomSheetDialog {

    /**
     * Created on the first show and reused by later shows and by dismiss, which plays it in
     * reverse instead of removing the window directly while it exists.
     */
    AnimatorSetPlayer viewAnimator;
    CharSequence titleString;
    View titleIcon;

    List<BottomSheetCellItem> itemList;
    /**
     * Receives the row index on tap and -1 on cancel; when null, any row tap simply dismisses.
     */
    onClickListener onClickListener;
    boolean outCancelable;

    private WDBCommonBottomSheet(Context context) {
        this(context, 0);
    }

    private WDBCommonBottomSheet(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Fields are copied by reference from the builder before initView runs, because initView reads
     * them; an item list must be supplied, since initView takes its size.
     */
    private WDBCommonBottomSheet(Builder builder) {
        this(builder.context, R.style.wdb_components_common_bottom_sheet_dialog_style);
        this.itemList = builder.itemList;
        this.titleString = builder.titleString;
        this.titleIcon = builder.titleIcon;
        this.onClickListener = builder.onClickListener;
        this.outCancelable = builder.outCancelable;

        initView();
    }

    private void initView() {
        // The material library's own dismiss animation is turned off so the reverse run started in
        // dismiss is the only one.
        setDismissWithAnimation(false);
        setContentView(getLayoutInflater().inflate(R.layout.wdb_components_common_bottom_sheet, null, false));
        // When cancelable, a cancel reaches the listener below as index -1.
        this.setCancelable(this.outCancelable); // 点击外部是否可  消失掉弹窗
        LinearLayout layout = findViewById(R.id.list_layout);
        // The title row uses index -100, which cellLayoutWrapper treats as not clickable, and is
        // followed by its own divider.
        if (!TextUtils.isEmpty(this.titleString)) {
            layout.addView(this.buildTitleCellLayout(-100, this.titleIcon, null, this.titleString));
            layout.addView(this.buildBottomLine());
        }
        for (int i = 0; i < this.itemList.size(); i++) {
            BottomSheetCellItem item = this.itemList.get(i);
            layout.addView(this.buildCellLayout(item.index, item.titleIcon, item.titleRightIcon, item.titleString, item.titleColor, 16f, item.content, item.contentColor, false));
            // A divider follows every row except the last, and also except the second-to-last when
            // the last row is a cancel row (index -1), which draws its own grey spacer. For items
            // A, B and cancel: a line after A, none after B, none after cancel.
            if (i != this.itemList.size() - 1) {
                // 最后一项是取消项时，倒数第二项后面不加分割线
                if (this.itemList.size() >= 2 && i == this.itemList.size() - 2 && this.itemList.get(this.itemList.size() - 1).index == -1) {

                } else {
                    layout.addView(this.buildBottomLine());
                }
            }
        }

        // Child 0 is the title row when a title is set, otherwise the first item; the background
        // cellLayoutWrapper gave it is replaced with the _15 selector.
        if (layout.getChildCount() > 0) {
            layout.getChildAt(0).setBackground(getContext().getResources().getDrawable(R.drawable.wdb_components_selector_click_bg_15));
        }
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The listener's return value is ignored here because the dialog is already being
                // cancelled.
                if (onClickListener != null) onClickListener.onClick(-1);
            }
        });
    }

    /**
     * 获取虚拟按键的高度
     */
    private float getNavigationBarHeight() {
        // Looks up the system dimension by name; getIdentifier returns 0 when it does not exist,
        // which falls through to 0.
        int resourceId = getContext().getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getContext().getResources().getDimensionPixelSize(resourceId);
        }
        return 0f;
    }

    private View buildTitleCellLayout(int index, View titleIcon, View titleRightIcon, CharSequence titleString) {
        // Title rows are grey 14sp with no subtitle; item rows are drawn at 16sp.
        return this.buildCellLayout(index, titleIcon, titleRightIcon, titleString, 0xff999999, 14f, null, 0, false);
    }

    private View buildCellLayout(int index, View titleIcon, View titleRightIcon, CharSequence titleString, int colorTitle, float titleSize, CharSequence content, int contentColor, boolean isReport) {
        View titleLayout = this.buildCellTitleLayout(index, titleString, colorTitle, titleSize, titleIcon, titleRightIcon);
        // Without a subtitle the title view itself becomes the row and gets the wrapper's
        // background, padding and click listener; for non-cancel rows that padding call replaces
        // the 15dp horizontal padding addLineView set. With a subtitle both views are stacked in a
        // vertical LinearLayout and the outer layout is wrapped instead, so the title keeps its
        // horizontal padding.
        if (TextUtils.isEmpty(content)) {
            this.cellLayoutWrapper(titleLayout, index);
            return titleLayout;
        } else {
            // Subtitle: one centred 12sp line, ellipsized at the end, 4dp below the title, with
            // 15dp horizontal padding.
            TextView tv = new TextView(getContext());
            tv.setText(content);
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextColor(contentColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p.topMargin = (int) (getContext().getResources().getDimension(R.dimen.wdb_components_dp_4));
            tv.setLayoutParams(p);
            int margin = (int) (getContext().getResources().getDimension(R.dimen.wdb_components_dp_15));
            tv.setPadding(margin, 0, margin, 0);

            LinearLayout layout = new LinearLayout(getContext());
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(titleLayout);
            layout.addView(tv);
            this.cellLayoutWrapper(layout, index);
            return layout;
        }
    }

    private View buildBottomLine() {
        View view = new View(getContext());
        view.setBackgroundColor(0xffececec);
        // Height is 1 pixel, not 1dp.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return view;
    }

    private View buildCellTitleLayout(int index, CharSequence titleString, int colorTitle, float titleSize, View titleIconView, View titleRightIcon) {
        TextView tv = new TextView(getContext());
        tv.setText(titleString);
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextColor(colorTitle);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        tv.setGravity(Gravity.CENTER);

        View contentView = tv;
        // Icons need a horizontal container; with no icon the bare TextView is passed on. Each
        // icon View gets its layout params overwritten and is added as a child here, so it must
        // not already have a parent, and one View cannot serve two rows.
        if (null != titleIconView || titleRightIcon != null) {
            LinearLayout container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setGravity(Gravity.CENTER);
            if (titleIconView != null) {
                // Left icon is a 24dp square with a 6dp gap before the text; the right icon below
                // is 15dp with a 6dp gap after the text.
                int defaultIconSize = (int) getContext().getResources().getDimension(R.dimen.wdb_components_dp_24);
                LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(defaultIconSize, defaultIconSize);
                ivParams.rightMargin = (int) getContext().getResources().getDimension(R.dimen.wdb_components_dp_6);
                titleIconView.setLayoutParams(ivParams);

                container.addView(titleIconView);
            }
            container.addView(tv);

            if (titleRightIcon != null) {
                int defaultIconSize = (int) getContext().getResources().getDimension(R.dimen.wdb_components_dp_15);
                LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(defaultIconSize, defaultIconSize);
                ivParams.leftMargin = (int) getContext().getResources().getDimension(R.dimen.wdb_components_dp_6);
                titleRightIcon.setLayoutParams(ivParams);

                container.addView(titleRightIcon);
            }
            container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            contentView = container;
        }

        return this.addLineView(index, contentView);
    }

    /**
     * 给item添加一个line
     */
    private View addLineView(int index, View view) {
        int margin = (int) (getContext().getResources().getDimension(R.dimen.wdb_components_dp_15));

        view.setPadding(margin, 0, margin, 0); //设置整体边距
        // A cancel row (-1) is wrapped in a vertical layout topped by a 9dp light-grey spacer, and
        // its content gets 15dp padding on all four sides instead of only left and right;
        // cellLayoutWrapper then skips its vertical padding for this index.
        if (index == -1) {
            LinearLayout l = new LinearLayout(getContext());
            l.setOrientation(LinearLayout.VERTICAL);
            l.setGravity(Gravity.CENTER);
            View marginTopView = new View(getContext());
            marginTopView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getContext().getResources().getDimension(R.dimen.wdb_components_dp_9)));
            marginTopView.setBackgroundColor(0xfff8f8f8);
            l.addView(marginTopView);
            view.setPadding(margin, margin, margin, margin); //设置整体边距

            l.addView(view);
            return l;
        } else {
            return view;
        }
    }

    private void cellLayoutWrapper(View view, int index) {
        // Every row, the title included, gets the click-selector background; for index -1 it lands
        // on the outer layout holding the spacer.
        view.setBackground(getContext().getResources().getDrawable(R.drawable.wdb_components_selector_click_bg));
        if (index != -1) {
            // This padding replaces, rather than adds to, whatever padding the view already has.
            int paddingTB = (int) getContext().getResources().getDimension(R.dimen.wdb_components_dp_15);
            view.setPadding(0, paddingTB, 0, paddingTB);
        }
        // Index -100 marks the title row, so it gets no click listener and tapping it does
        // nothing; an item given -100 would behave the same.
        if (index != -100)
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is captured from the enclosing call, so each row reports its own
                    // value. A listener returning false keeps the sheet open; with no listener
                    // every tap dismisses.
                    if (onClickListener != null) {
                        if (onClickListener.onClick(index)) {
                            dismiss();
                        }
                    } else {
                        dismiss();
                    }
                }
            });
    }

    /**
     * Returning true asks the sheet to dismiss after a row tap; the value is ignored for the
     * cancel call.
     */
    public interface onClickListener {
        boolean onClick(int index);
    }

    @Override
    public void show() {
        super.show();
        if (getWindow().getDecorView() != null) {
            final View decorView = getWindow().getDecorView();
            // Posted so it runs after layout, when the decor view has a measured height to hand to
            // the animator builder.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    int height = decorView.getHeight();
                    if (viewAnimator == null) {
                        AnimatorSetPlayer.AnimatorSetBuilder builder = new AnimatorSetPlayer.AnimatorSetBuilder(decorView);
                        {
                            builder.addAnimators(height);
                        }
                        builder.withUpdateListener(new AnimationCallback() {
                            @Override
                            public void onEvent(String animId, String animProperty, Object targetView) {
                                // The update callback passes the animated value as targetView; for
                                // the "alpha" property it is cast to float and used as the
                                // window's dim amount, so the backdrop dimming follows the
                                // animation.
                                if (animProperty.equals("alpha")) {
                                    float alphaValue = (float) targetView;
                                    getWindow().setDimAmount(alphaValue);
                                }
                            }
                        });
                        builder.withListener(new SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animator, boolean isCancel) {
                                super.onAnimationEnd(animator, isCancel);
                                // When the listener reports isCancel, dismiss is called on the
                                // dialog.
                                if (isCancel) {
                                    WDBCommonBottomSheet.this.dismiss();
                                }
                            }
                        });
                        viewAnimator = builder.build();
                    }
                    // Runs on every show, reusing the same animator.
                    viewAnimator.playForward();
                }
            });
        }
    }

    @Override
    public void dismiss() {
        if (getWindow().getDecorView() != null) {
            // While an animator exists and is not already playing in reverse, dismiss only starts
            // the reverse run and returns, leaving the window up; otherwise, including before the
            // first show has built the animator or during a reverse run, super.dismiss removes it
            // at once.
            if (viewAnimator != null && !viewAnimator.isReverseRunning()) {
                viewAnimator.playReverse();
                return;
            }
        }
        super.dismiss();
    }


    /**
     * Collects options for the sheet; build creates a new dialog from the current values each
     * time, and outCancelable defaults to true.
     */
    public static final class Builder {
        private Context context;
        private List<BottomSheetCellItem> itemList;
        private View titleIcon;
        private CharSequence titleString;
        private onClickListener onClickListener;
        private boolean outCancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder itemList(List<BottomSheetCellItem> itemList) {
            this.itemList = itemList;
            return this;
        }

        public Builder title(CharSequence titleString) {
            this.titleString = titleString;
            return this;
        }

        public Builder titleIcon(View titleIcon) {
            this.titleIcon = titleIcon;
            return this;
        }

        public Builder onClickListener(onClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public Builder outCancelable(boolean outCancelable) {
            this.outCancelable = outCancelable;
            return this;
        }

        public WDBCommonBottomSheet build() {
            return new WDBCommonBottomSheet(this);
        }
    }


    /**
     * One row's data. index is the value passed to the listener on tap, with -1 giving the
     * cancel-row layout and -100 reserved for the title; titleColor defaults to black and
     * contentColor to grey for constructors that do not set them.
     */
    public static class BottomSheetCellItem {
        public View titleIcon;
        public View titleRightIcon;
        public CharSequence titleString;
        public int titleColor = 0xff000000;
        public CharSequence content;
        public int contentColor = 0xff999999;
        public int index;

        public BottomSheetCellItem(View titleIcon, View titleRightIcon, CharSequence titleString, int titleColor, CharSequence content, int contentColor, int index) {
            this.titleIcon = titleIcon;
            this.titleRightIcon = titleRightIcon;
            this.titleString = titleString;
            this.titleColor = titleColor;
            this.content = content;
            this.contentColor = contentColor;
            this.index = index;
        }

        /**
         * 左侧图标，主标题(右侧也可以展示图标),颜色,副标题, index
         */
        public BottomSheetCellItem(View titleIcon, View titleRightIcon, CharSequence titleString, int titleColor, CharSequence content, int index) {
            // contentColor keeps its grey default.
            this.titleIcon = titleIcon;
            this.titleRightIcon = titleRightIcon;
            this.titleString = titleString;
            this.titleColor = titleColor;
            this.content = content;
            this.index = index;
        }

        /**
         * 主标题,颜色,副标题, index
         */
        public BottomSheetCellItem(CharSequence titleString, int titleColor, CharSequence content, int index) {
            // Both icons stay null, so the title is a bare TextView; contentColor keeps its
            // default.
            this.titleString = titleString;
            this.titleColor = titleColor;
            this.content = content;
            this.index = index;
        }

        /**
         * 左侧图标，主标题, 颜色，副标题, index
         */
        public BottomSheetCellItem(View titleIcon, CharSequence titleString, int titleColor, CharSequence content, int index) {
            // No right icon; contentColor keeps its default.
            this.titleIcon = titleIcon;
            this.titleString = titleString;
            this.titleColor = titleColor;
            this.content = content;
            this.index = index;
        }

        /**
         * 左侧图标，主标题, 颜色，副标题，颜色, index
         */
        public BottomSheetCellItem(View titleIcon, CharSequence titleString, int titleColor, CharSequence content, int contentColor, int index) {
            // No right icon; both colors come from the arguments.
            this.titleIcon = titleIcon;
            this.titleString = titleString;
            this.titleColor = titleColor;
            this.content = content;
            this.contentColor = contentColor;
            this.index = index;
        }


        /**
         * 主标题, 副标题, index
         */
        public BottomSheetCellItem(CharSequence titleString, CharSequence content, int index) {
            // No icons, and both colors keep their defaults.
            this.titleString = titleString;
            this.content = content;
            this.index = index;
        }

        /**
         * 主标题, index
         */
        public BottomSheetCellItem(CharSequence titleString, int index) {
            // No subtitle, so the row is the title view alone, in the default black.
            this.titleString = titleString;
            this.index = index;
        }
    }


}
