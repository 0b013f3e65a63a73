/*
 * Builds a bottom-sheet dialog with an optional title bar, a content area supplied by the caller
 * and up to two text buttons. Settings arrive through setters or BottomSheetParams.apply. Each
 * setter stores its value and also applies it at once when its view already exists. onCreate first
 * runs setupView, which inflates the fixed layout and fills the title, button and content panels
 * from the stored fields. It then configures the BottomSheetBehavior for peek height, swipe hiding
 * and state callbacks. Button clicks become Messages that DismissHandler handles: it calls the
 * listener, then dismisses when auto-dismiss is on.
 */
package framework.bottomsheet;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenvolin.lib.design.R;

import java.lang.ref.WeakReference;

public class CustomBottomSheetDialog extends BottomSheetDialog {

    TextView mButtonPositive;
    /**
     * Template message for the positive button: what is the button id and obj is its listener.
     * Each click sends a copy of it.
     */
    Message mButtonPositiveMessage;
    private CharSequence mButtonPositiveText;

    TextView mButtonNegative;
    Message mButtonNegativeMessage;
    private CharSequence mButtonNegativeText;

    /**
     * Whether a click on the matching button also dismisses the dialog after its listener has run.
     */
    boolean mPositiveAutoDismiss;
    boolean mNegativeAutoDismiss;
    private TextView mTitleView;

    /**
     * Created lazily by getHandler. Both the listener messages and the dismiss message go through
     * it.
     */
    Handler mHandler;

    private int mContentLayoutResId;
    private View mContentView;
    private CharSequence mTitle;
    private int mTitleGravity;
    private boolean mCloseEnable;
    private boolean mTitleDivider;
    /**
     * Defaults to false, so the sheet cannot be swiped away unless setHideable(true) is called.
     */
    private boolean mHideable;

    private View iv_close;
    private View divider_title;

    private BottomSheetBehavior<FrameLayout> mBehavior;

    protected CustomBottomSheetDialog(Context context) {
        super(context);
    }

    protected CustomBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * true -> 可下滑关闭,false -> 不可下滑关闭
     */
    public void setHideable(boolean hideable) {
        mHideable = hideable;
        // The behavior stays null until onCreate has run; until then the value is only stored, and
        // onCreate applies it.
        if (mBehavior != null) {
            mBehavior.setHideable(mHideable);
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Re-applies the stored hide setting after the base call, so swipe-to-hide follows
        // setHideable rather than the cancelable flag.
        setHideable(mHideable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupView installs the layout through BottomSheetDialog.setContentView, which wraps it
        // in the container holding design_bottom_sheet. That view is looked up just below, so this
        // call must come first.
        setupView();
        super.onCreate(savedInstanceState);
        FrameLayout bottomSheet = findViewById(R.id.design_bottom_sheet);
        mBehavior = BottomSheetBehavior.from(bottomSheet);
        // A peek height is computed from the screen size only when none was fixed. The computation
        // runs after layout.
        if (BottomSheetBehavior.PEEK_HEIGHT_AUTO == mBehavior.getPeekHeight()) {
            ((View) bottomSheet.getParent()).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // maxheight holds the screen height and maxWidth the width, so the branch runs
                    // only when the screen is taller than wide.
                    int maxheight = getContext().getResources().getDisplayMetrics().heightPixels;
                    int maxWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                    if (maxheight > maxWidth) {
                        // The peek is the screen height minus the height of a 16:9 area as wide as
                        // the screen. For example, 1080x1920 gives 9*1080/16 = 607 (integer
                        // division) and a peek of 1920 - 607 = 1313 pixels.
                        int peekHeight = maxheight - 9 * maxWidth / 16;
                        mBehavior.setPeekHeight(peekHeight);
                    }
                }
            });
        }
        // Applied here because a setHideable call before onCreate only stored the value.
        mBehavior.setHideable(mHideable);
        // Now that the sheet view exists, installs the stored callback, or the default one when
        // none was set.
        setBehaviorCallback(mBehaviorCallback);
    }

    /**
     * 当BottomSheet被拖动时执行此操作收缩
     */
    @Deprecated
    public void setBehaviorAlwaysCollapsed(boolean alwaysCollapsed) {
        // Only the default callback reads this flag, so it has no effect once a custom callback
        // replaces the default.
        mAlwaysCollapsed = alwaysCollapsed;
    }

    @Deprecated
    private boolean mAlwaysCollapsed;

    public void setBehaviorCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        // Null falls back to the default callback, which cancels the dialog when the sheet is
        // hidden. A custom callback gets no such handling.
        mBehaviorCallback = callback == null ? mDefaultBottomSheetCallback : callback;
        View bottomSheet = findViewById(R.id.design_bottom_sheet);
        // Before onCreate the sheet view does not exist yet, so the callback is only stored.
        // onCreate calls this method again to install it.
        if (bottomSheet == null) {
            return;
        }
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setBottomSheetCallback(mBehaviorCallback);
    }


    private BottomSheetBehavior.BottomSheetCallback mBehaviorCallback;
    private BottomSheetBehavior.BottomSheetCallback mDefaultBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Forces the sheet back to collapsed on every state change, including an expand by
            // drag.
            if (mAlwaysCollapsed) {
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            // Swiping the sheet fully down calls cancel(), which runs any cancel listener and
            // dismisses the dialog.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                cancel();
            }
        }
    };


    @Override
    @Deprecated
    public void setContentView(View contentView) {
        super.setContentView(contentView);
    }

    @Override
    @Deprecated
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    private void setupView() {
        super.setContentView(R.layout.design_bottom_sheet_custom_dialog);

        ViewGroup titlePanel = findViewById(R.id.title_panel);
        ViewGroup contentPanel = findViewById(R.id.content_panel);
        ViewGroup buttonPanel = findViewById(R.id.button_panel);

        // Title and buttons are filled from fields set earlier. Setters and apply must therefore
        // run before creation for the empty-title and button visibility to be right.
        setupTitle(titlePanel);
        setupButtons(buttonPanel);

        // Subclasses may replace onCreateContentView. Whatever view it returns is added to the
        // content panel here.
        mContentView = onCreateContentView(LayoutInflater.from(getContext()), contentPanel);
        contentPanel.addView(mContentView);
    }

    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parentPanel) {
        // A ready view from BottomSheetParams wins. Otherwise the layout resource is inflated
        // without attaching, because setupView adds the view itself. With neither set, the
        // resource id is 0, which cannot be inflated.
        return mContentView == null ? LayoutInflater.from(getContext()).inflate(mContentLayoutResId, parentPanel, false) : mContentView;
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        // Before setupView the view is null; setupTitle applies the stored title then.
        if (mTitleView != null) {
            mTitleView.setText(mTitle);
        }
    }

    public void setTitleGravity(int gravity) {
        mTitleGravity = gravity;
        if (mTitleView != null) {
            mTitleView.setGravity(mTitleGravity);
        }
    }

    public void setCloseEnable(boolean close) {
        mCloseEnable = close;
        // iv_close is found only in setupTitle, so a call made before that just stores the flag.
        if (iv_close != null) {
            iv_close.setVisibility(close ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitleDivider(boolean titleDivider) {
        mTitleDivider = titleDivider;
        if (divider_title != null) {
            divider_title.setVisibility(mTitleDivider ? View.VISIBLE : View.GONE);
        }
    }

    private void setupTitle(ViewGroup titlePanel) {
        // Panel visibility is decided only here, from the title set before creation. A later
        // setTitle changes the text but does not show a hidden panel.
        titlePanel.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);

        iv_close = titlePanel.findViewById(R.id.iv_close);
        setCloseEnable(mCloseEnable);

        divider_title = titlePanel.findViewById(R.id.divider_title);
        setTitleDivider(mTitleDivider);

        // The close view calls dismiss directly, so the cancel path and its listener are not used.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mTitleView = titlePanel.findViewById(R.id.text_title);
        mTitleView.setText(mTitle);
        mTitleView.setGravity(mTitleGravity);
    }

    protected Handler getHandler() {
        if (mHandler == null) {
            // The handler holds the dialog only weakly, so queued messages do not keep it alive.
            mHandler = new DismissHandler(this);
        }
        return mHandler;
    }

    public void setButton(int whichButton, CharSequence text,
                          DialogInterface.OnClickListener listener, boolean autoDismiss) {
        setButton(whichButton, text, listener, null, autoDismiss);
    }

    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg, boolean autoDismiss) {
        // When only a listener is given, it is wrapped in a Message whose what is the button id
        // and whose obj is the listener; DismissHandler unpacks it later. An explicit msg is used
        // as given.
        if (msg == null && listener != null) {
            msg = getHandler().obtainMessage(whichButton, listener);
        }

        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                mButtonPositiveText = text;
                mButtonPositiveMessage = msg;
                mPositiveAutoDismiss = autoDismiss;
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                mButtonNegativeText = text;
                mButtonNegativeMessage = msg;
                mNegativeAutoDismiss = autoDismiss;
                break;

            // Neutral is accepted but nothing is stored for it; any other id throws.
            case DialogInterface.BUTTON_NEUTRAL:
                break;

            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    private final View.OnClickListener mButtonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Message m;
            boolean dismiss;
            // A click on a button that has no message, e.g. one given text with a null listener,
            // falls to the else branch and dismisses regardless of its auto-dismiss flag.
            if (v == mButtonPositive && mButtonPositiveMessage != null) {
                // The stored message is copied because sendToTarget hands the copy to the queue,
                // which recycles it after handling. The original stays usable for the next click.
                m = Message.obtain(mButtonPositiveMessage);
                dismiss = mPositiveAutoDismiss;
            } else if (v == mButtonNegative && mButtonNegativeMessage != null) {
                m = Message.obtain(mButtonNegativeMessage);
                dismiss = mNegativeAutoDismiss;
            } else {
                m = null;
                dismiss = true;
            }

            if (m != null) {
                m.sendToTarget();
            }

            // Post a message so we dismiss after the above handlers are executed
            if (dismiss) {
                // 1 is DismissHandler.MSG_DISMISS, and obj carries this dialog to be dismissed.
                getHandler().obtainMessage(1, CustomBottomSheetDialog.this).sendToTarget();
            }
        }
    };

    private static final class DismissHandler extends Handler {

        /**
         * Listener callbacks receive dialogRef.get(), which is null once the dialog has been
         * collected.
         */
        private WeakReference<DialogInterface> dialogRef;

        private static final int MSG_DISMISS = 1;

        public DismissHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // The button ids are the negative DialogInterface constants (-1, -2, -3), so they
            // never clash with MSG_DISMISS = 1.
            switch (msg.what) {

                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    break;

                case MSG_DISMISS:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }
    }

    private void setupButtons(ViewGroup buttonPanel) {
        // Bit flags record which buttons got text. For example, only a negative text yields 2, and
        // both texts yield 3.
        int BIT_BUTTON_POSITIVE = 1;
        int BIT_BUTTON_NEGATIVE = 2;
        int whichButtons = 0;
        mButtonPositive = buttonPanel.findViewById(R.id.text_positive);
        // The listener is attached even to hidden buttons; mButtonHandler tells the buttons apart
        // by identity.
        mButtonPositive.setOnClickListener(mButtonHandler);

        if (TextUtils.isEmpty(mButtonPositiveText)) {
            mButtonPositive.setVisibility(View.GONE);
        } else {
            mButtonPositive.setText(mButtonPositiveText);
            mButtonPositive.setVisibility(View.VISIBLE);
            whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
        }

        mButtonNegative = buttonPanel.findViewById(R.id.text_negative);
        mButtonNegative.setOnClickListener(mButtonHandler);

        if (TextUtils.isEmpty(mButtonNegativeText)) {

            mButtonNegative.setVisibility(View.GONE);
        } else {
            mButtonNegative.setText(mButtonNegativeText);
            mButtonNegative.setVisibility(View.VISIBLE);

            whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
        }

        // When neither button has text, the whole panel is hidden.
        if (whichButtons == 0) {
            buttonPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null before setupView has run, and for any id other than positive or negative.
     */
    protected TextView getButton(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return mButtonPositive;
            case DialogInterface.BUTTON_NEGATIVE:
                return mButtonNegative;
            default:
                return null;
        }
    }

    public static final class CustomDialogBuilder extends BaseDialogBuilder<CustomDialogBuilder, CustomBottomSheetDialog> {

        public CustomDialogBuilder(Context context) {
            super(context);
        }

        public CustomDialogBuilder(Context context, int constraintId) {
            super(context, constraintId);
        }

        @Override
        protected CustomBottomSheetDialog createDialog() {
            return new CustomBottomSheetDialog(getContext(), mTheme);
        }

    }


    /**
     * Plain holder for dialog settings. Its defaults are a centered title, the title divider on,
     * cancelable on and cancel-on-outside-touch on.
     */
    public static class BottomSheetParams {

        public Context context;
        public int contentLayoutResId;
        public View contentView;
        public CharSequence title;
        public int titleGravity = Gravity.CENTER;
        public boolean closeEnable;
        public boolean cancelable = true;
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnDismissListener dismissListener;
        public DialogInterface.OnKeyListener keyListener;
        public boolean canceledOnTouchOutside = true;
        public boolean titleDivider = true;
        public boolean alwaysCollapsed;

        public CharSequence positiveText;
        public DialogInterface.OnClickListener positiveListener;
        public boolean positiveAutoDismiss;
        public CharSequence negativeText;
        public DialogInterface.OnClickListener negativeListener;
        public boolean negativeAutoDismiss;
        public BottomSheetBehavior.BottomSheetCallback behaviorCallback;

        public BottomSheetParams(Context context) {
            this.context = context;
        }

        /**
         * Must run before the dialog is created, because setupView reads these values in onCreate.
         * A null title or null button text leaves that part untouched, and a null behaviorCallback
         * selects the default callback.
         */
        public void apply(CustomBottomSheetDialog dialog) {
            if (title != null) {
                dialog.setTitle(title);
            }
            // The content fields are written directly because no setters exist for them;
            // onCreateContentView reads them.
            dialog.mContentLayoutResId = contentLayoutResId;
            dialog.mContentView = contentView;
            dialog.setTitleDivider(titleDivider);
            dialog.setTitleGravity(titleGravity);
            dialog.setCloseEnable(closeEnable);
            dialog.setBehaviorCallback(behaviorCallback);
            dialog.setBehaviorAlwaysCollapsed(alwaysCollapsed);
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener, positiveAutoDismiss);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener, negativeAutoDismiss);
            }
        }

        public interface OnPrepareListViewListener {
            void onPrepareListView(ListView listView);
        }

    }
}
