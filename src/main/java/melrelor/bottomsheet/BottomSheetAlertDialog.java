/*
 * Builds a bottom sheet dialog with an optional title bar, a content area and up to two text
 * buttons, all placed in one custom layout during onCreate. Settings go into fields first, usually
 * through Params.apply, and setupView reads them when the dialog is created. Setters that find
 * their view already present also update it at once. Button clicks travel as Messages through a
 * ButtonHandler that holds the dialog weakly; it calls the listener and then, when auto-dismiss is
 * on, dismisses the dialog. After the base onCreate, the BottomSheetBehavior receives the hideable
 * flag, a landscape peek height and the state callback.
 */
package melrelor.bottomsheet;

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

/**
 * 底部弹窗
 */
public class BottomSheetAlertDialog extends BottomSheetDialog {
    // View相关
    private boolean mCloseEnable;
    private CharSequence mTitle;
    private TextView mTitleView;
    private View iv_close;
    private View divider_title;

    /**
     * Content comes from mContentView when it is set, otherwise from inflating this layout id;
     * Params.apply writes both fields directly.
     */
    private int mContentLayoutResId;
    private View mContentView;

    private CharSequence mButtonPositiveText;
    private CharSequence mButtonNegativeText;

    /**
     * Message templates built by setButton, with what set to the button id and obj to the
     * listener; each click sends a copy, so the template can be used again.
     */
    Message mButtonPositiveMessage;
    Message mButtonNegativeMessage;
    TextView mButtonPositive;
    TextView mButtonNegative;

    /**
     * 是否拥有隐藏功能
     */
    private boolean mHideable;

    /**
     * 当拥有折叠功能时,默认折叠 true: 默认折叠
     */
    @Deprecated
    private boolean mAlwaysCollapsed = false;

    private int mTitleGravity;
    private boolean mTitleDivider;


    Handler mHandler;

    /**
     * Whether a click on the matching button also dismisses the dialog; setButton sets each one
     * separately.
     */
    boolean mPositiveAutoDismiss;
    boolean mNegativeAutoDismiss;

    protected BottomSheetAlertDialog(Context context) {
        super(context);
    }

    protected BottomSheetAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 是否允许隐藏
     */
    public void setHideable(boolean hideable) {
        // Before onCreate, mBehavior is still null, so the flag is only stored here and onCreate
        // applies it later.
        mHideable = hideable;
        if (mBehavior != null) {
            mBehavior.setHideable(hideable);
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // After the base call, the stored hideable flag is applied again, so the behavior's
        // hideable state stays the one given to setHideable.
        super.setCancelable(cancelable);
        // 更新BottomSheetBehavior的属性
        setHideable(mHideable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupView must run first: it installs the custom layout and fills the title, buttons and
        // content from the stored fields, before the base onCreate and before the
        // design_bottom_sheet lookup below.
        setupView();
        super.onCreate(savedInstanceState);

        FrameLayout bottomSheetView = findViewById(R.id.design_bottom_sheet);

        mBehavior = BottomSheetBehavior.from(bottomSheetView);

        // Runs only when no peek height has been set. The listener recomputes on every layout pass
        // from display metrics and sets a peek only in landscape. Example: 1920x1080 gives
        // 1080*9/16 = 607 in integer math, so the peek is 1920-607 = 1313 px; in portrait nothing
        // is set.
        if (-1 == mBehavior.getPeekHeight()) {// 还没设置过peek高度
            ((View)bottomSheetView.getParent()).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int width = getContext().getResources().getDisplayMetrics().widthPixels;
                    int height = getContext().getResources().getDisplayMetrics().heightPixels;
                    if (width > height) { // 横屏
                        int peek = width-height*9/16;
                        mBehavior.setPeekHeight(peek);
                    }
                }
            });
        }
        // Applies the flag and callback saved before the sheet existed; setBehaviorCallback now
        // finds the sheet view and installs the callback, and a still-null callback falls back to
        // the default one.
        mBehavior.setHideable(mHideable); // 是否允许隐藏
        setBehaviorCallback(mBehaviorCallback);
    }


    /**
     * 底部弹窗是否折叠
     */
    @Deprecated
    public void setBehaviorAlwaysCollapsed(boolean behaviorAlwaysCollapsed ) {
        mAlwaysCollapsed = behaviorAlwaysCollapsed;
    }

    private BottomSheetBehavior<FrameLayout> mBehavior;

    private BottomSheetBehavior.BottomSheetCallback mBehaviorCallback;
    /**
     * 设置底部弹窗的行为回调, 为空时使用默认回调
     */
    public void setBehaviorCallback( BottomSheetBehavior.BottomSheetCallback behaviorCallback) {
        // A null argument selects the default callback, which cancels the dialog when the sheet
        // becomes hidden.
        mBehaviorCallback = (behaviorCallback == null )
                ? mDefaultBottomSheetCallback
                : behaviorCallback;

        View bottomSheet = findViewById(R.id.design_bottom_sheet);
        // Before onCreate the sheet view may not exist yet; in that case the callback is only
        // stored and onCreate installs it.
        if(bottomSheet == null) {
            return;
        }
        BottomSheetBehavior.from(bottomSheet).setBottomSheetCallback(mBehaviorCallback);
    }

    /**
     * 做了Behavior的处理
     */
    private BottomSheetBehavior.BottomSheetCallback mDefaultBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // When always-collapsed is on, any state change snaps the sheet back to collapsed; a
            // change to hidden still cancels the dialog below.
            if(mAlwaysCollapsed) {
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
            }

            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                cancel();
            }
        }


        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            //does nothing.
        }
    };


    @Override
    @Deprecated
    public void setContentView(View view) {
        // setupView calls super.setContentView with its own layout during onCreate, so a view set
        // here before the dialog is created is replaced.
        super.setContentView(view);
    }

    @Override
    @Deprecated
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    /**
     * 设置标题Gravity
     * @param gravity
     */
    public void setTitleGravity(int gravity) {
        mTitleGravity = gravity;
        if (mTitleView != null) {
            mTitleView.setGravity(gravity);
        }
    }

    public void setCloseEnable(boolean closeEnable) {
        mCloseEnable = closeEnable;
        if(iv_close != null) iv_close.setVisibility(closeEnable ? View.VISIBLE : View.GONE);
    }


    public void setTitleDivider(boolean enable) {
        mTitleDivider = enable;
        if(divider_title != null) divider_title.setVisibility(enable ? View.VISIBLE : View.GONE);
    }


    private void setupView() {
        // Fills the three fixed panels: title and buttons come from the stored fields, then the
        // content view is created and appended to the content panel.
        super.setContentView(R.layout.design_bottom_sheet_custom_dialog);
        ViewGroup titlePanel = findViewById(R.id.title_panel);
        ViewGroup contentPanel = findViewById(R.id.content_panel);
        ViewGroup buttonPanel = findViewById(R.id.button_panel);

        setupTitle(titlePanel);
        setupButtons(buttonPanel);

        mContentView = onCreateContentView(LayoutInflater.from(getContext()), contentPanel);
        contentPanel.addView(mContentView);
    }

    protected View onCreateContentView(LayoutInflater inflater, final ViewGroup contentPanel) {
        // A view supplied through Params wins. Otherwise the layout id is inflated without
        // attaching, because setupView adds the result itself; subclasses can override this to
        // build their own content.
        if (mContentView != null) {
            return mContentView;
        } else {
            return LayoutInflater.from(getContext()).inflate(mContentLayoutResId, contentPanel, false);
        }
    }

    private void setupTitle(ViewGroup titlePanel) {
        // The whole title panel, including the close button and divider, is hidden when the title
        // is null or empty at creation time.
        titlePanel.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);

        iv_close = titlePanel.findViewById(R.id.iv_close);
        // setCloseEnable and setTitleDivider run again now that their views exist, applying the
        // values stored earlier.
        setCloseEnable(mCloseEnable);

        divider_title = titlePanel.findViewById(R.id.divider_title);
        setTitleDivider(mTitleDivider);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 设置标题
        mTitleView = titlePanel.findViewById(R.id.text_title);
        mTitleView.setText(mTitle);
        mTitleView.setGravity(mTitleGravity);
    }

    protected Handler getHandler() {
        // Created lazily on first use: setButton calls this when it wraps a listener, and each
        // click calls it again to post the dismiss.
        if (mHandler == null) {
            mHandler = new ButtonHandler(this);
        }
        return mHandler;
    }

    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, boolean autoDismiss) {
        setButton(whichButton, text, listener, null, autoDismiss);
    }

    public void setButton(int whichButton, final CharSequence text,
                          DialogInterface.OnClickListener listener,
                          Message msg, boolean autoDismiss) {

        // A listener without an explicit message is wrapped as a message with what = whichButton
        // and obj = listener, which ButtonHandler unpacks.
        if (msg == null && listener != null) {
            msg = getHandler().obtainMessage(whichButton, listener);
        }

        // Only positive and negative are stored; neutral is accepted and ignored, and any other
        // value throws IllegalArgumentException.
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
            case DialogInterface.BUTTON_NEUTRAL:
                break;
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    private final View.OnClickListener mButtonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message m = null;
            // autoDismiss starts as true, so a click on a button with no message still dismisses
            // the dialog.
            boolean autoDismiss = true;
            if ((v == mButtonPositive) && (mButtonPositiveMessage != null)) {
                // Message.obtain copies the template, because a sent message is recycled and the
                // template must survive for later clicks.
                m = Message.obtain(mButtonPositiveMessage);
                autoDismiss = mPositiveAutoDismiss;
            } else if ((v == mButtonNegative) && (mButtonNegativeMessage != null)) {
                m = Message.obtain(mButtonNegativeMessage);
                autoDismiss = mNegativeAutoDismiss;
            }
            if (m != null) {
                m.sendToTarget();
            }

            // The dismiss is posted to the same handler after the click message, so the listener
            // runs before the dialog closes.
            if (autoDismiss) {
                getHandler().obtainMessage(ButtonHandler.MSG_DISMISS, BottomSheetAlertDialog.this).sendToTarget();
            }
        }
    };

    private void setupButtons(ViewGroup buttonPanel) {
        // A bit mask, not a count: bit 0 marks the positive button and bit 1 the negative. Zero
        // means neither has text, and then the whole panel is hidden.
        int butttonCount = 0;

        mButtonPositive = buttonPanel.findViewById(R.id.text_positive);
        // The click listener is attached even when the button stays hidden; the button shows only
        // when its text is non-empty.
        mButtonPositive.setOnClickListener(mButtonHandler);

        if (TextUtils.isEmpty(mButtonPositiveText)) {
            mButtonPositive.setVisibility(View.GONE);
        } else {
            mButtonPositive.setText(mButtonPositiveText);
            mButtonPositive.setVisibility(View.VISIBLE);
            butttonCount |= 1;
        }


        mButtonNegative = buttonPanel.findViewById(R.id.text_negative);
        mButtonNegative.setOnClickListener(mButtonHandler);

        if (TextUtils.isEmpty(mButtonNegativeText)) {
            mButtonNegative.setVisibility(View.GONE);
        } else {
            mButtonNegative.setText(mButtonNegativeText);
            mButtonNegative.setVisibility(View.VISIBLE);

            butttonCount |= 2;
        }

        if (butttonCount == 0) {
            buttonPanel.setVisibility(View.GONE);
        }
    }

    protected TextView getButton(int whichButton) {
        // Returns null for neutral or unknown ids, and for both buttons until onCreate has run
        // setupButtons.
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return mButtonPositive;
            case DialogInterface.BUTTON_NEGATIVE:
                return mButtonNegative;
            case DialogInterface.BUTTON_NEUTRAL:
                break;
        }
        return null;
    }

    /**
     * Static, and holds the dialog only through a weak reference. MSG_DISMISS is 1, which does not
     * clash with the button ids -1, -2 and -3.
     */
    private static final class ButtonHandler extends Handler {
        private static final int MSG_DISMISS = 1;

        private WeakReference<DialogInterface> dialogRef;

        public ButtonHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // Button messages call the listener with the dialog from the weak reference, which is
            // null if the dialog has been collected; MSG_DISMISS dismisses the dialog carried in
            // obj.
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    break;

                case MSG_DISMISS:
                    ((DialogInterface) msg.obj).dismiss();
                    break;
            }
        }
    }

    public static final class Builder2 extends BottomSheetBuilder<Builder2, BottomSheetAlertDialog> {
        public Builder2(Context context) {
            super(context);
        }

        public Builder2(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        protected BottomSheetAlertDialog createDialog() {
            return new BottomSheetAlertDialog(getContext(), mTheme);
        }

    }

    /**
     * Holder for builder settings that apply copies onto a dialog. Defaults are a centered title,
     * a visible divider, and cancel allowed both by back press and by touches outside.
     */
    public static class Params {
        public Context context;
        public CharSequence title;
        public View contentView;
        public boolean closeEnable;
        public int gravity = Gravity.CENTER;
        public int contentLayoutResId;

        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public boolean positiveButtonAutoDismiss;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
        public boolean negativeButtonAutoDismiss;
        public DialogInterface.OnCancelListener onCancelListener;

        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        public DialogInterface.OnDismissListener onDismissListener;

        public DialogInterface.OnKeyListener onKeyListener;

        public boolean titleDivider = true;

        public BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;
        public boolean behaviorAlwaysCollapsed;

        public Params(Context context) {
            this.context = context;
        }

        public void apply(BottomSheetAlertDialog dialog) {
            // A null title leaves the dialog's title untouched, and a button is set only when its
            // text is non-null. Content fields are written directly so setupView can read them in
            // onCreate.
            if(this.title != null) {
                dialog.setTitle(this.title);
            }
            dialog.mContentLayoutResId = this.contentLayoutResId;
            dialog.mContentView = this.contentView;
            dialog.setTitleDivider(this.titleDivider);
            dialog.setTitleGravity(this.gravity);
            dialog.setCloseEnable(closeEnable);

            // A null callback here selects the default callback.
            dialog.setBehaviorCallback(bottomSheetCallback);
            dialog.setBehaviorAlwaysCollapsed(behaviorAlwaysCollapsed);


            if (this.positiveButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.positiveButtonText, this.positiveButtonListener, null, this.positiveButtonAutoDismiss);
            }
            if (this.negativeButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.negativeButtonText, this.negativeButtonListener, null, this.negativeButtonAutoDismiss);
            }
        }

        public interface OnPrepareListViewListener {

            void prepareListView(ListView listView);
        }
    }

}
