package com.fenvolin.payment.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.fenvolin.payment.util.RsaUtils;
import com.fenvolin.payment.view.KeyBoardView;

/**
 * The six-digit payment password field. Digits come from the page's {@link KeyBoardView}, never
 * from the system keyboard; the listener hears when the password is full, when a full one loses a
 * digit, when delete is pressed on an empty field and when the field is cleared. The text leaves
 * the page only RSA-encrypted with the server's {@link #publicKey}.
 */
public class PasswordInputEditText extends EditText implements KeyBoardView.OnKeyBoardClickListener {

    private static final int PASSWORD_MAX_LENGTH = 6;

    /** The server's RSA public key, set when the user's payment info arrives. */
    public static String publicKey;

    private PasswordCompleteListener listener;

    public PasswordInputEditText(Context context) {
        this(context, null);
    }

    public PasswordInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_MAX_LENGTH)});
        setShowSoftInputOnFocus(false);
        setCursorVisible(false);
        setLongClickable(false);
        setFocusable(false);
    }

    public static int getPasswordMaxLength() {
        return PASSWORD_MAX_LENGTH;
    }

    public void setPasswordInputCompleteListener(PasswordCompleteListener listener) {
        this.listener = listener;
    }

    /** Marks this field as the one the keyboard types into. */
    public void setFocused(boolean focused) {
        setSelected(focused);
        setActivated(focused);
    }

    public boolean isInputComplete() {
        return getText().length() == PASSWORD_MAX_LENGTH;
    }

    @Override
    public void onKeyClick(String key) {
        if (getText().length() >= PASSWORD_MAX_LENGTH) {
            return;
        }
        append(key);
        if (isInputComplete() && listener != null) {
            listener.onInputComplete(getText().toString());
        }
    }

    @Override
    public void onDeleteClick() {
        deleteLast();
    }

    /** Removes the last digit; on an empty field tells the listener instead. */
    public void deleteLast() {
        int length = getText().length();
        if (length == 0) {
            if (listener != null) {
                listener.onDeleteOnEmpty();
            }
            return;
        }
        boolean wasComplete = length == PASSWORD_MAX_LENGTH;
        getText().delete(length - 1, length);
        if (wasComplete && listener != null) {
            listener.onPasswordIncomplete();
        }
    }

    public void clear() {
        clearPassword();
    }

    public void clearPassword() {
        setText("");
        if (listener != null) {
            listener.onInputCleared();
        }
    }

    /** The password encrypted with {@link #publicKey}, Base64; "" when either is missing. */
    public String getEncryptText() {
        return RsaUtils.encryptString(getText().toString(), publicKey);
    }

    /**
     * What the password field tells its page. A full password arrives through
     * {@link #onInputComplete}, which hands it on to {@link #onPasswordComplete} and then, encrypted
     * with {@link #publicKey} as the cashier takes it, to {@link #onPasswordInputComplete}, so a
     * page overrides the one it names.
     */
    public interface PasswordCompleteListener {

        default void onInputComplete(String password) {
            onPasswordComplete(password);
        }

        default void onPasswordComplete(String password) {
            onPasswordInputComplete(RsaUtils.encryptString(password, publicKey));
        }

        default void onPasswordInputComplete(String password) {
        }

        /** A full password lost its last digit. */
        default void onPasswordIncomplete() {
        }

        /** Delete was pressed with no digit left. */
        default void onDeleteOnEmpty() {
        }

        /** The field was emptied by the page. */
        default void onInputCleared() {
        }
    }
}
