package framework.listener;

import com.jalnelix.android.lib.media.image.ui.widget.EditTagView;

/**
 * Clicks on the three handles of an edit tag: edit and delete (pressed and released on the same
 * handle) and the control handle.
 */
public interface OnTagClickListener {

    void onEditClick(EditTagView view);

    void onDeleteClick(EditTagView view);

    void onControlClick(EditTagView view);
}
