/*
 * Shows a progress dialog that cannot be cancelled by default, with its content taken from a
 * themeable layout that may hold title and message text views. Every constructor runs the
 * (context, theme) one, which picks the layout and the default message from WDesign attributes and
 * turns cancelling off; the other constructors then change the message or the cancelable setting.
 * Title and message are kept in fields and pushed into android.R.id.title and android.R.id.message
 * whenever those views exist.
 */
package com.fenvolin.lib.design.widget.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.lib.design.R;

public class LoadingDialog2 extends DesignAlertDialog {

    private TextView titleView;
    private TextView messageView;
    private CharSequence title;
    private CharSequence message;
    private int layoutRes;

    public LoadingDialog2(Context context) {
        this(context, 0);
    }

    public LoadingDialog2(Context context, CharSequence message) {
        this(context);
        setMessage(message);
    }

    public LoadingDialog2(Context context, boolean cancelable) {
        this(context);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    public LoadingDialog2(Context context, CharSequence message, boolean cancelable) {
        this(context, message);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }
    public LoadingDialog2(Context context, int theme) {
        // The loading theme is resolved first. If that gives 0, SafeDialog's own check then looks
        // up alertDialogTheme.
        super(context, resolveLoadingTheme(context, theme));
        TypedArray a = getContext().obtainStyledAttributes(R.styleable.WDesign);
        // Uses design_dialog_loading when the theme sets no loadingLayout.
        layoutRes = a.getResourceId(R.styleable.WDesign_loadingLayout, R.layout.design_dialog_loading);
        CharSequence message;
        try {
            message = a.getText(R.styleable.WDesign_alertDialogLoadingMessage);
        }catch (Exception e){
            // A fixed default text is used only if reading the attribute throws. An unset
            // attribute gives null, which leaves the layout's own message text in place.
            message = "加载中...";
        }
        a.recycle();
        setMessage(message);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    static int resolveLoadingTheme(Context context, int resId) {
        // 0, and any other value below 0x01000000, is replaced by the theme's
        // alertDialogLoadingTheme; a real style id passes through unchanged.
        if (resId >= 0x01000000) { // start of real resource IDs.
            return resId;
        }

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.alertDialogLoadingTheme, outValue, true);
        return outValue.resourceId;
    }

    @Override
    protected View onCreateExpandContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(layoutRes, parent, false);
    }

    @Override
    protected void onExpandContentViewCreated(View contentView) {
        super.onExpandContentViewCreated(contentView);

        titleView = contentView.findViewById(android.R.id.title);
        // Both views are optional in a custom layout; a missing view or an unset value is skipped.
        if (titleView != null && title != null) {
            titleView.setText(title);
        }
        messageView = contentView.findViewById(android.R.id.message);
        if (messageView != null && message != null) {
            messageView.setText(message);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Unlike the inherited version, this does not pass the title to the alert controller; only
        // this layout's title view shows it.
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getText(messageId));
    }

    @Override
    public void setMessage(CharSequence message) {
        // As with the title, the message is kept for later and shown only in this layout's message
        // view.
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }
}
