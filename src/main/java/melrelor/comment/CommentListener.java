/*
 * Callbacks for a sent comment and for the draft left when the composer closes.
 */
package melrelor.comment;

import com.jalnelix.android.wdb.melrelor.bean.model.CommentInputState;

public interface CommentListener {
    public void onCommentSent(CommentInputState model);

    public void onDraftChanged(CommentInputState model);
}
