/*
 * Shows an alert whose expanded content area is an EditText inflated from
 * design_alert_dialog_edittext, optionally with an extra layout beside it. The nested builder
 * keeps the input settings itself, builds the dialog through the base create() path and then
 * copies those settings into the dialog's private fields. When the content view is created,
 * onExpandContentViewCreated applies them to the EditText and calls the two listeners. Until then
 * the hint and text accessors use the stored fields; after that they use the EditText.
 */
package com.fenvolin.lib.design.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;

import com.fenvolin.lib.design.R;

public class EditTextDialog extends DesignAlertDialog {

    private EditText editText;

    /**
     * These are dialog-side defaults. createEditTextDialog overwrites all of them, including
     * singleLine, whose builder default is false.
     */
    private boolean singleLine = true;
    private boolean selectAll;
    /**
     * -1 means the EditText's own line limits are left as they are.
     */
    private int minLines = -1;
    private int maxLines = -1;
    private CharSequence hint;
    private CharSequence text;
    private EditTextDialogBuilder.EditTextListener editTextListener;
    private EditTextDialogBuilder.RightContainerListener rightContainerListener;
    private int rightLayoutRes;

    protected EditTextDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected View onCreateExpandContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.design_alert_dialog_edittext, parent, false);
    }

    @Override
    protected void onExpandContentViewCreated(View contentView) {
        super.onExpandContentViewCreated(contentView);

        editText = contentView.findViewById(R.id.editText);
        EditText editText = contentView.findViewById(R.id.editText);
        editText.setHint(hint);
        editText.setText(text);
        // Line limits apply only to multi-line input. Example: minLines 3 with maxLines -1 calls
        // only setMinLines(3); when singleLine is true, both values are ignored.
        if (!singleLine) {
            // 负数表示不设置
            if (minLines > -1) {
                editText.setMinLines(minLines);
            }
            if (maxLines > -1) {
                editText.setMaxLines(maxLines);
            }
        } else {
            editText.setSingleLine(singleLine);
        }
        // selectAll highlights the whole preset text. Otherwise the cursor goes after the text:
        // "abc" puts it at index 3, and empty text puts it at 0.
        if (selectAll) {
            editText.setSelection(0, editText.length());
        } else {
            //设置光标在文字的末尾
            editText.setSelection(editText.length());
        }

        // Called after the hint, text, lines and selection are set, so the listener can change any
        // of them.
        if (editTextListener != null) {
            editTextListener.onEditTextCreated(this, editText);
        }

        // 0 means there is no right container. Otherwise the ViewStub is replaced by the given
        // layout, and the listener receives the inflated view rather than the stub.
        if (rightLayoutRes != 0) {
            ViewStub stub = (ViewStub) contentView.findViewById(
                    R.id.right_container);
            stub.setLayoutResource(rightLayoutRes);
            View inflated = stub.inflate();

            if (rightContainerListener != null) {
                rightContainerListener.onRightContainerInflated(this, inflated);
            }
        }
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Before the content view exists, this returns the stored text as a String, or null if none
     * was set; after that it reads the live EditText.
     */
    public String getText() {
        if (getEditText() == null) return text == null ? null : text.toString();
        return getEditText().getText().toString();
    }

    /**
     * The hint is stored as well as applied, so a hint set before the view is built is used when
     * the view is built.
     */
    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (getEditText() != null) getEditText().setHint(hint);
    }

    public CharSequence getHint() {
        if (getEditText() == null) return this.hint;
        return getEditText().getHint();
    }

    public void setText(CharSequence text) {
        this.text = text;
        if (getEditText() != null) getEditText().setText(text);
    }

    /**
     * Extends the raw base type, so inherited setters such as setTitle return BaseDialogBuilder. A
     * chain must call the builder-specific setters first, or cast.
     */
    public final static class EditTextDialogBuilder extends BaseDialogBuilder {

        /**
         * Starts false and is copied over the dialog's default of true, so input is multi-line
         * unless setSingleLine is called.
         */
        private boolean singleLine;
        private boolean selectAll;
        private int minLines = -1;
        private int maxLines = -1;
        private CharSequence hint;
        private CharSequence text;
        private EditTextListener editTextListener;
        private RightContainerListener rightContainerListener;
        private int rightLayoutRes;


        public EditTextDialogBuilder(Context context) {
            this(context, 0);
        }

        public EditTextDialogBuilder(Context context, int theme) {
            super(context, theme);
        }

        public EditTextDialogBuilder setSelectAll(boolean selectAll) {
            this.selectAll = selectAll;
            return this;
        }

        public EditTextDialogBuilder setEditTextListener(EditTextListener editTextListener) {
            this.editTextListener = editTextListener;
            return this;
        }

        protected EditTextDialog createInstance() {
            return new EditTextDialog(params.context, theme);
        }

        public EditTextDialogBuilder setRightContainer(int layoutRes, RightContainerListener rightContainerListener) {
            this.rightLayoutRes = layoutRes;
            this.rightContainerListener = rightContainerListener;
            return this;
        }

        public EditTextDialogBuilder setMinLines(int minLines) {
            this.minLines = minLines;
            return this;
        }

        public EditTextDialogBuilder setMaxLines(int maxLines) {
            this.maxLines = maxLines;
            return this;
        }

        public EditTextDialogBuilder setSingleLine() {
            return setSingleLine(true);
        }

        public EditTextDialogBuilder setSingleLine(boolean singleLine) {
            this.singleLine = singleLine;
            return this;
        }

        public EditTextDialogBuilder setMessage(int messageId) {
            params.message = getContext().getText(messageId);
            return this;
        }

        public EditTextDialogBuilder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        public EditTextDialogBuilder setHint(int hintResId) {
            setHint(getContext().getText(hintResId));
            return this;
        }

        public EditTextDialogBuilder setText(int textResId) {
            setText(getContext().getText(textResId));
            return this;
        }

        public EditTextDialogBuilder setHint(CharSequence hint) {
            this.hint = hint;
            return this;
        }


        public EditTextDialogBuilder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        /**
         * The fields are copied after super.create() has built the dialog and applied params, and
         * before anything can show it, because the base show() also goes through the overridden
         * create().
         */
        public EditTextDialog createEditTextDialog() {
            EditTextDialog ret = (EditTextDialog) super.create();
            ret.hint = hint;
            ret.text = text;
            ret.singleLine = singleLine;
            ret.minLines = minLines;
            ret.maxLines = maxLines;
            ret.selectAll = selectAll;
            ret.editTextListener = editTextListener;
            ret.rightContainerListener = rightContainerListener;
            ret.rightLayoutRes = rightLayoutRes;
            return ret;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected DesignAlertDialog createDialog() {
            // Called from the base create() and always returns an EditTextDialog; the cast in
            // createEditTextDialog depends on this.
            return createInstance();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public DesignAlertDialog create() {
            // Sends both the base create() and show() through createEditTextDialog, so the input
            // settings are always copied.
            return createEditTextDialog();
        }

        public interface EditTextListener {

            /**
             * Receives the dialog and its EditText once every builder setting has been applied.
             */
            void onEditTextCreated(Dialog dialog, EditText editText);
        }

        public interface RightContainerListener {
            /**
             * stubView is the view inflated in place of the ViewStub.
             */
            void onRightContainerInflated(Dialog dialog, View stubView);
        }
    }
}
