package com.fenvolin.lib.design.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;

/**
 * 有title, message, contentView, buttons
 */
public class DesignAlertDialog extends SafeDialog implements DialogInterface {
    //layout params
    static final int LAYOUT_HINT_NONE = 0;
    /**
     * Values passed to setButtonPanelLayoutHint; the controller decides how each one lays out the
     * button panel.
     */
    static final int LAYOUT_HINT_SIDE = 1;

    /**
     * All title, message, icon, button and view setters forward to this controller, which builds
     * the window content in onCreate through installContent.
     */
    final AlertController mAlert;

    protected DesignAlertDialog(Context context) {
        this(context, 0);
    }

    protected DesignAlertDialog(Context context, int theme) {
        super(context, theme);
        // getWindow() is only available once the superclass constructor has created the dialog
        // window, so the controller is built after it.
        mAlert = new AlertController(getContext(), this, getWindow());
    }

    protected DesignAlertDialog(Context context, boolean cancelable,
                                DialogInterface.OnCancelListener cancelListener) {
        // Theme 0 is passed on, and SafeDialog resolves it from the alertDialogTheme attribute.
        this(context, 0);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    public Button getButton(int whichButton) {
        return mAlert.getButton(whichButton);
    }

    public ListView getListView() {
        return mAlert.getListView();
    }

    @Override
    public void setTitle(CharSequence title) {
        // super keeps the window title in step with the title the controller shows.
        super.setTitle(title);
        mAlert.setTitle(title);
    }

    public void setCustomTitle(View customTitleView) {
        mAlert.setCustomTitle(customTitleView);
    }

    public void setMessage(CharSequence message) {
        mAlert.setMessage(message);
    }

    /**
     * @param view The view to display in the content area of the dialog
     */
    @Deprecated
    public void setView(View view) {
        mAlert.setView(view);
    }

    /**
     * Set the view to display in this dialog.
     */
    public void setView(View view, int viewSpacingLeft, int viewSpacingTop,
                        int viewSpacingRight, int viewSpacingBottom) {
        mAlert.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight,
                viewSpacingBottom);
    }

    void setButtonPanelLayoutHint(int layoutHint) {
        mAlert.setButtonPanelLayoutHint(layoutHint);
    }

    /**
     * Sets a message to be sent when a button is pressed.
     *
     * @param whichButton Identifies which button to set the listener on, one of
     *                    the choices: {@link DialogInterface#BUTTON_POSITIVE},
     *                    {@link DialogInterface#BUTTON_NEGATIVE},
     *                    {@link DialogInterface#BUTTON_NEUTRAL}
     * @param text        The text to display in positive button.
     * @param msg         The {@link Message} to be sent when clicked.
     */
    public void setButton(int whichButton, CharSequence text,
                          Message msg, boolean dismiss) {
        // The Message variant passes a null listener, so each call sets exactly one of listener or
        // message.
        mAlert.setButton(whichButton, text, null, msg, dismiss);
    }

    /**
     * Sets a click listener to be called when the button is clicked.
     *
     * @param whichButton Which button, can be one of
     *                    {@link DialogInterface#BUTTON_POSITIVE},
     *                    {@link DialogInterface#BUTTON_NEGATIVE}, or
     *                    {@link DialogInterface#BUTTON_NEUTRAL}
     * @param text        The text to display in positive button.
     * @param listener    The {@link DialogInterface.OnClickListener} to use.
     */
    public void setButton(int whichButton, CharSequence text,
                          DialogInterface.OnClickListener listener, boolean dismiss) {
        mAlert.setButton(whichButton, text, listener, null, dismiss);
    }

    /**
     * Specify the icon displayed on the title of this dialog.
     *
     * @param resId the resourceId of the drawable to use as the icon or 0 if
     *              you don't want an icon.
     */
    public void setIcon(@DrawableRes int resId) {
        mAlert.setIcon(resId);
    }

    /**
     * Specify the icon displayed on the title of this dialog.
     *
     * @param icon a Drawable to used as the icon or null if you don't want an
     *             icon.
     */
    public void setIcon(Drawable icon) {
        mAlert.setIcon(icon);
    }

    /**
     * A special variation of {@link #setIcon(Drawable)} that takes an Attribute
     * ID instead of the actual drawable.
     *
     * @param attrId
     */
    public void setIconAttribute(@AttrRes int attrId) {
        TypedValue out = new TypedValue();
        // If the attribute is not in the theme, resourceId stays 0, which setIcon(int) treats as
        // no icon.
        getContext().getTheme().resolveAttribute(attrId, out, true);
        mAlert.setIcon(out.resourceId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is built only here, from whatever the controller holds at this point.
        mAlert.installContent();
    }

    /**
     * Sets the view to display in this dialog.
     */
    @Override
    @Deprecated
    public void setContentView(View view) {
        // Content normally comes from installContent in onCreate; a view set here directly
        // bypasses the controller.
        super.setContentView(view);
    }

    @Override
    @Deprecated
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    @Deprecated
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    @SuppressWarnings("RestrictedApi")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller sees key events first, and only unhandled ones reach the default dialog
        // handling, such as Back cancelling.
        if (mAlert.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("RestrictedApi")
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mAlert.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Default returns null; subclasses override it to supply a custom content view.
     */
    protected View onCreateCustomContentView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    protected void onCustomContentViewCreated(View customContentView) {

    }

    /**
     * 使用继承的方式来改变contentView
     */
    protected View onCreateExpandContentView(LayoutInflater inflater, ViewGroup parent) {
        // EditTextDialog and LoadingDialog2 override this to inflate their layouts, then get the
        // view back in onExpandContentViewCreated.
        return null;
    }

    protected void onExpandContentViewCreated(View customContentView) {

    }

    /**
     * Builds a plain alert: a message and the buttons set on the base builder.
     */
    public static class Builder extends BaseDialogBuilder<Builder, DesignAlertDialog> {

        public Builder(Context context) {
            super(context);
        }

        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        @Override
        protected DesignAlertDialog createDialog() {
            return new DesignAlertDialog(params.context, theme);
        }
    }
}
