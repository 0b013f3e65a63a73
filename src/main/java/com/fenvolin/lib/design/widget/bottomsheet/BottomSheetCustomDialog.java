/*
 * Shows a bottom-sheet dialog built from a fixed layout with a title panel, a content panel and a
 * panel of up to two text buttons. Setters store their value in a field and also update the
 * matching view once it exists, so they work both before and after creation. onCreate builds the
 * panels from those fields, then attaches to the sheet's BottomSheetBehavior for hideable state,
 * landscape peek height and state callbacks. A button listener becomes a Message aimed at a lazily
 * created DialogHandler. A click sends a copy of that Message, then queues a dismiss on the same
 * handler. Params copies builder settings onto a dialog, and CustomBuilder supplies the instance.
 */
package com.fenvolin.lib.design.widget.bottomsheet;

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

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenvolin.lib.design.R;

import java.lang.ref.WeakReference;

public class BottomSheetCustomDialog extends BottomSheetDialog {

    /**
     * Null until onCreate, which is why setHideable checks it before use.
     */
    private BottomSheetBehavior<FrameLayout> mBehavior;
    private boolean mAlwaysCollapsed;
    private boolean mHideable;

    private View mContentView;
    private int mContentLayoutResId;
    private boolean mCloseEnable;
    private boolean mTitleDivider;
    private int mTitleGravity;
    private CharSequence mTitle;
    private CharSequence mButtonPositiveText;
    Message mButtonPositiveMessage;
    boolean mPositiveAutoDismiss;
    private CharSequence mButtonNegativeText;
    Message mButtonNegativeMessage;
    TextView mButtonPositive, mButtonNegative;
    boolean mNegativeAutoDismiss;
    private BottomSheetBehavior.BottomSheetCallback mBehaviorCallback;

    private TextView mTitleView;
    private View iv_close;
    private View divider_title;
    Handler mHandler;

    protected BottomSheetCustomDialog(Context context) {
        super(context);
    }

    protected BottomSheetCustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Before creation this only stores the flag, and onCreate applies it to the behavior.
     */
    public void setHideable(boolean hideable) {
        mHideable = hideable;
        if (mBehavior != null) {
            mBehavior.setHideable(hideable);
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // Re-applies the stored hideable flag after the superclass call, so the value set through
        // setHideable stays in force instead of following cancelable.
        super.setCancelable(cancelable);
        setHideable(mHideable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is installed before super.onCreate, so the design_bottom_sheet container
        // exists for the lookup just below.
        setupView();
        super.onCreate(savedInstanceState);
        FrameLayout layout = findViewById(R.id.design_bottom_sheet);
        mBehavior = BottomSheetBehavior.from(layout);
        // -1 is the value of BottomSheetBehavior.PEEK_HEIGHT_AUTO. The listener stays registered
        // and recomputes on every global layout, but it changes the peek height only while width
        // exceeds height.
        if (-1 == mBehavior.getPeekHeight()) {
            ((View) layout.getParent()).getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int widthPixels = getContext().getResources()
                                    .getDisplayMetrics().widthPixels;
                            int heightPixels = getContext().getResources()
                                    .getDisplayMetrics().heightPixels;
                            // In landscape, derive the peek height from the screen size
                            if (widthPixels > heightPixels) {
                                // For a 1920x1080 screen, 1080*9/16 is 607 in integer division, so
                                // the peek height becomes 1920-607 = 1313 pixels.
                                int height = widthPixels - heightPixels * 9 / 16;
                                mBehavior.setPeekHeight(height);
                            }
                        }
                    });
        }

        mBehavior.setHideable(mHideable);
        // Re-registers the stored callback now that the sheet exists. With none stored, null maps
        // to the default callback.
        setBehaviorCallback(mBehaviorCallback);
    }

    /**
     * @param always 是否永远收起
     */
    @Deprecated
    public void setBehaviorAlwaysCollapsed(boolean always) {
        // Read only by the default callback, so it has no effect once a custom callback is
        // installed.
        mAlwaysCollapsed = always;
    }

    public void setBehaviorCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        // Null selects the default callback. When the sheet container is not found yet, the choice
        // is only stored, and onCreate installs it later.
        mBehaviorCallback = callback == null ? mDefaultBottomSheetCallback : callback;
        View bottomSheet = findViewById(R.id.design_bottom_sheet);
        if (bottomSheet == null) {
            return;
        }
        BottomSheetBehavior.from(bottomSheet).setBottomSheetCallback(mBehaviorCallback);
    }

    private BottomSheetBehavior.BottomSheetCallback mDefaultBottomSheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Forces the collapsed state again after every state change. The hidden check
                    // below still runs for the same event.
                    if (mAlwaysCollapsed) {
                        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                    // Dragging the sheet away goes through cancel(), so cancel and dismiss
                    // listeners fire as for a back press.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        cancel();
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {}
            };

    @Deprecated
    @Override
    public void setContentView(@NonNull View view) {
        // Delegates unchanged. setupView installs the dialog's own layout through
        // super.setContentView directly and does not pass through these overrides.
        super.setContentView(view);
    }

    @Deprecated
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
    }

    /**
     * Runs once, from onCreate. Values set before creation become view state here; the title and
     * button panels' visibility is decided only now.
     */
    private void setupView() {
        super.setContentView(R.layout.design_bottom_sheet_custom_dialog);
        ViewGroup title = findViewById(R.id.title_panel);
        ViewGroup content = findViewById(R.id.content_panel);
        ViewGroup button = findViewById(R.id.button_panel);

        setupTitle(title);
        setupButtons(button);

        // Subclasses supply their own content by overriding onCreateContentView.
        mContentView = onCreateContentView(LayoutInflater.from(getContext()), content);
        content.addView(mContentView);
    }

    /**
     * Returns a preset view if there is one, otherwise inflates mContentLayoutResId with a new
     * inflater from the dialog context. One of the two must be set before onCreate.
     */
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup contentPanel) {
        if (mContentView != null) {
            return mContentView;
        }
        return LayoutInflater.from(getContext()).inflate(mContentLayoutResId, contentPanel, false);
    }

    @Override
    public void setTitle(CharSequence title) {
        // After creation this changes only the text; the title panel's visibility was fixed in
        // setupTitle.
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void setTitleGravity(int gravity) {
        mTitleGravity = gravity;
        if (mTitleView != null) {
            mTitleView.setGravity(gravity);
        }
    }

    public void setCloseEnable(boolean closeEnable) {
        mCloseEnable = closeEnable;
        if (iv_close != null) {
            iv_close.setVisibility(closeEnable ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitleDivider(boolean titleDivider) {
        mTitleDivider = titleDivider;
        if (divider_title != null) {
            divider_title.setVisibility(titleDivider ? View.VISIBLE : View.GONE);
        }
    }

    private void setupTitle(ViewGroup titlePanel) {
        // A null or empty title at creation hides the whole title panel, close button and divider
        // included.
        titlePanel.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);

        iv_close = titlePanel.findViewById(R.id.iv_close);
        // Re-runs the setters now that the views exist, applying flags stored before creation.
        setCloseEnable(mCloseEnable);

        divider_title = titlePanel.findViewById(R.id.divider_title);
        setTitleDivider(mTitleDivider);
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
        // Created lazily, so the no-argument Handler constructor binds to the Looper of the thread
        // making the first call.
        if (mHandler == null) {
            mHandler = new DialogHandler(this);
        }
        return mHandler;
    }

    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener,
            boolean autoDismiss) {
        setButton(which, text, listener, null, autoDismiss);
    }

    /**
     * Set a message to be sent when a button is pressed.
     *
     * @param which   Which button to set the message for, can be one of
     *                {@link DialogInterface#BUTTON_POSITIVE},
     *                {@link DialogInterface#BUTTON_NEGATIVE},
     *                {@link DialogInterface#BUTTON_NEUTRAL}
     * @param text    The text to display in the button.
     * @param listener The listener to invoke when clicked, used if msg is null.
     * @param msg     The {@link Message} to be sent when clicked.
     * @param autoDismiss Whether the dialog is dismissed after the click.
     */
    public void setButton(int which, CharSequence text,
            DialogInterface.OnClickListener listener, Message msg, boolean autoDismiss) {
        // A listener becomes a Message whose what is the button constant and whose obj is the
        // listener. An explicit msg takes precedence; with both null the button carries no message
        // and a click may only dismiss.
        if (msg == null && listener != null) {
            msg = getHandler().obtainMessage(which, listener);
        }
        switch (which) {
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

            // Accepted without error but ignored, since the layout has no neutral button.
            case DialogInterface.BUTTON_NEUTRAL:
                break;
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    private void setupButtons(ViewGroup buttonPanel) {
        // Each visible button sets one bit. For example, positive text only gives whichButtons = 1
        // and the panel stays visible; with neither text it stays 0 and the panel is hidden.
        int BIT_BUTTON_POSITIVE = 1;
        int BIT_BUTTON_NEGATIVE = 1 << 1;
        int whichButtons = 0;
        mButtonPositive = (TextView) buttonPanel.findViewById(R.id.text_positive);
        mButtonPositive.setOnClickListener(mButtonHandler);

        // Read once here, so button text set after creation never shows.
        if (TextUtils.isEmpty(mButtonPositiveText)) {
            mButtonPositive.setVisibility(View.GONE);
        } else {
            mButtonPositive.setText(mButtonPositiveText);
            mButtonPositive.setVisibility(View.VISIBLE);
            whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
        }

        mButtonNegative = (TextView) buttonPanel.findViewById(R.id.text_negative);
        mButtonNegative.setOnClickListener(mButtonHandler);

        if (TextUtils.isEmpty(mButtonNegativeText)) {
            mButtonNegative.setVisibility(View.GONE);
        } else {
            mButtonNegative.setText(mButtonNegativeText);
            mButtonNegative.setVisibility(View.VISIBLE);
            whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
        }

        boolean hasButtons = whichButtons != 0;
        if (!hasButtons) {
            buttonPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null before onCreate, because setupButtons assigns both views.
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

    private final View.OnClickListener mButtonHandler = new View.OnClickListener() {
        public void onClick(View v) {
            Message m = null;
            // Starts true, so a button without a message still dismisses the dialog.
            boolean autoDismiss = true;
            if (v == mButtonPositive && mButtonPositiveMessage != null) {
                // Sends a copy so the stored Message survives sending and can be reused on the
                // next click.
                m = Message.obtain(mButtonPositiveMessage);
                autoDismiss = mPositiveAutoDismiss;
            } else if (v == mButtonNegative && mButtonNegativeMessage != null) {
                m = Message.obtain(mButtonNegativeMessage);
                autoDismiss = mNegativeAutoDismiss;
            }
            if (m != null) {
                m.sendToTarget();
            }
            if (autoDismiss) {
                // Post a message so we dismiss after the above handlers are executed
                getHandler().obtainMessage(DialogHandler.DISMISS_WHAT, BottomSheetCustomDialog.this).sendToTarget();
            }

        }
    };

    /**
     * Settings collected by a builder and applied to a dialog.
     */
    public static class Params {
        public interface ListCallback {
            void onListReady(ListView lv);
        }

        public boolean behaviorAlwaysCollapsed;
        public BottomSheetBehavior.BottomSheetCallback behaviorCallback;
        public boolean closeEnable;
        /**
         * Defaults: title divider shown, title centered, dialog cancelable and cancelable by an
         * outside touch.
         */
        public boolean titleDivider = true;
        public int gravity = Gravity.CENTER;
        public int contentLayoutResId;
        public View contentView;

        public CharSequence title;
        public CharSequence positiveText;
        public DialogInterface.OnClickListener positiveListener;
        public boolean positiveAutoDismiss;
        public CharSequence negativeText;
        public DialogInterface.OnClickListener negativeListener;
        public boolean negativeAutoDismiss;

        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnDismissListener dismissListener;
        public DialogInterface.OnKeyListener keyListener;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;

        public Context context;

        public Params(Context context) {
            this.context = context;
        }

        /**
         * The title and buttons are applied only when non-null, but the content fields are always
         * overwritten. A null behaviorCallback installs the default callback, and an empty button
         * text passes here but is later hidden by setupButtons.
         */
        public void apply(BottomSheetCustomDialog dialog) {
            if (title != null) {
                dialog.setTitle(title);
            }
            dialog.mContentLayoutResId = contentLayoutResId;
            dialog.mContentView = contentView;
            dialog.setTitleDivider(titleDivider);
            dialog.setTitleGravity(gravity);
            dialog.setCloseEnable(closeEnable);
            dialog.setBehaviorCallback(behaviorCallback);
            dialog.setBehaviorAlwaysCollapsed(behaviorAlwaysCollapsed);
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener, null,
                        positiveAutoDismiss);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener, null,
                        negativeAutoDismiss);
            }
        }

    }

    public final static class CustomBuilder
            extends com.fenvolin.lib.design.widget.bottomsheet.BaseBottomSheetBuilder<CustomBuilder, BottomSheetCustomDialog> {

        public CustomBuilder(Context context) {
            super(context);
        }

        public CustomBuilder(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected BottomSheetCustomDialog createDialog() {
            // Builds the dialog with the theme held by the builder.
            return new BottomSheetCustomDialog(getContext(), mTheme);
        }
    }

    /**
     * Keeps only a weak reference to the dialog, so queued messages do not keep it alive. A click
     * listener may therefore receive null if the dialog has been collected.
     */
    private static final class DialogHandler extends Handler {
        /**
         * 1 does not clash with the button constants, which are -1, -2 and -3.
         */
        private static final int DISMISS_WHAT = 1;

        private WeakReference<DialogInterface> dialogRef;

        public DialogHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                case DialogInterface.BUTTON_NEGATIVE:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    break;

                case DISMISS_WHAT:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }
    }
}
