package com.jalnelix.android.wdb.my.ui.view.tag;

import java.util.List;

/** Told the positions of the checked tags after a tap. */
public interface OnTagSelectListener {
    void onTagSelect(FlowTagLayout parent, List<Integer> selectedList);
}
