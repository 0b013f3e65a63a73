package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelix.android.wdb.business.common.video.CommonVideoView;

/**
 * The dynamic detail's video: the common video view (ids resolved to play URLs), which starts by
 * itself once it is in sight.
 */
public class AutoPlayVideoView extends CommonVideoView {

    public AutoPlayVideoView(Context context) {
        super(context);
        setAutoPlay(true);
    }

    public AutoPlayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAutoPlay(true);
    }

    public AutoPlayVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAutoPlay(true);
    }
}
