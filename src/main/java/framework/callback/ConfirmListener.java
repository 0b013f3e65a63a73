/*
 * Confirmation callback: the positive click must be handled, while dismissal handling defaults to
 * nothing.
 */
package framework.callback;

public interface ConfirmListener {
    void onPositiveButtonClick();

    default void onDismiss() {}
}
