/*
 * Immutable settings for one comment dialog: its starting draft, the text it shows as a hint,
 * whether typing is allowed, whether sending closes it, a length cap and whether the keyboard
 * opens on start. The two factories fix the flags: create makes an editable dialog that closes on
 * send and is capped at 100 characters, while fromText puts the text into an empty draft, sets no
 * hint, stays open after sending, caps input at 15 and auto-focuses.
 */
package melrelor.comment;

import com.jalnelix.android.wdb.melrelor.bean.model.CommentInputState;

public final class CommentConfig {

    private final CommentInputState model;
    private final String text;
    private final boolean editable;
    private final boolean dismissOnSend;
    private final int maxLength;
    private final boolean autoFocus;

    private CommentConfig(CommentInputState model, String text, boolean editable,
                          boolean dismissOnSend, int maxLength, boolean autoFocus) {
        // A null model becomes an empty state, so getModel never returns null.
        this.model = model != null ? model : CommentInputState.empty();
        this.text = text;
        this.editable = editable;
        this.dismissOnSend = dismissOnSend;
        this.maxLength = maxLength;
        this.autoFocus = autoFocus;
    }

    public static CommentConfig create(CommentInputState model, String text) {
        return new CommentConfig(model, text, true, true, 100, false);
    }

    public static CommentConfig fromText(String text) {
        CommentInputState model = CommentInputState.empty().withInputText(text);
        return new CommentConfig(model, "", true, false, 15, true);
    }

    CommentInputState getModel() {
        return model;
    }

    String getText() {
        return text;
    }

    boolean isEditable() {
        return editable;
    }

    boolean isDismissOnSend() {
        return dismissOnSend;
    }

    int getMaxLength() {
        return maxLength;
    }

    boolean isAutoFocus() {
        return autoFocus;
    }
}
