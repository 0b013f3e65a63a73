/*
 * Every constructor passes straight through to WXWdImageView, so this class behaves exactly like
 * it, including the failure image and gesture forwarding.
 */
package wdb.android.vdian.com.basewx.extension.component.img;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ImageView
 *
 * @deprecated use {@link WXWdImageView}
 */
@Deprecated
public class WDImageView extends WXWdImageView {

    /**
     * @param context Context
     */
    public WDImageView(Context context) {
        super(context);
    }

    public WDImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WDImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }
}
