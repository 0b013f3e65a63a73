package com.jalnelix.android.lib.media.image.ui.widget;

import com.jalnelix.android.lib.media.base.tag.TagPosition;

/**
 * A tag's side and its tag point as fractions of the edit area, as the tag manager stores them.
 */
public class TagParamsPosition extends TagPosition {

    public TagParamsPosition(int alignment, float xRatio, float yRatio) {
        super(alignment, xRatio, yRatio);
    }
}
