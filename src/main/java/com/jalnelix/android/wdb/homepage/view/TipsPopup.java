/*
 * Popup that shows a tips layout and dismisses itself when the tip is tapped. The tap is first
 * forwarded to an optional listener. Layout and touch behaviour are set in initAttributes, and the
 * click wiring is done in initViews on the inflated view. The no-arg factory does not call
 * createPopup, while the context factory does so at construction.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.view.View;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.util.popup.BasePopup;

/**
 * 提示Popup
 */
public class TipsPopup extends BasePopup<TipsPopup> {
    /**
     * Read at click time, so the listener can be set before or after the views are created.
     */
    OnTipsClickListener clickListener;
    View tipsView;

    /**
     * Builds the object without calling createPopup.
     */
    public TipsPopup() {

    }

    public TipsPopup(Context context) {
        createPopup(context);
    }

    public static TipsPopup create() {
        return new TipsPopup();
    }

    public static TipsPopup createWithContext(Context context) {
        return new TipsPopup(context);
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.wdb_homepage_pop_tips);
        // Touching outside the popup can dismiss it, and it does not take focus from the window
        // below.
        setOutsideTouchable(true);
        setFocusable(false);

    }

    @Override
    protected void initViews(View view, TipsPopup configurations) {

        tipsView = view.findViewById(R.id.ll_tips);
        // The whole ll_tips area is the tap target.
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
                // Dismisses on every tap, whether or not a listener is set.
                dismiss();
            }
        });
    }

    /**
     * Returns this so it can be chained after create or createWithContext.
     */
    public TipsPopup setOnTipsClickListener(OnTipsClickListener onTipsClickListener) {
        this.clickListener = onTipsClickListener;
        return this;
    }

    public interface OnTipsClickListener {
        void onClick(View view);
    }
}
