/*
 * Callback for a dialog's positive button; dismissal handling is optional, defaulting to nothing.
 */
package melrelor.dialog2;

public interface ConfirmListener {
    void onPositiveButtonClick();

    default void onDismiss() {
    }
}
