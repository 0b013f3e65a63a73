package melrelor.blockword;

import com.jalnelix.android.wdb.main.ui.model.TagKeyBean;

/**
 * Click on a word of the blocked-words list.
 */
public interface OnTagClickListener {
    void onClick(TagKeyBean tagKey);
}
