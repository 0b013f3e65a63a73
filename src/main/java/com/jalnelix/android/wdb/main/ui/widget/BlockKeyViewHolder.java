/*
 * Shows one TagKeyBean's name in a TextView and makes the text bold while it is pressed. A touch
 * listener sets the pressed look and lets each event through. A click listener then passes the
 * bound bean to the adapter's listener. bind must run before a click can report a bean, because
 * keyBean is null until then.
 */
package com.jalnelix.android.wdb.main.ui.widget;

import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.wdb.main.R;
import com.jalnelix.android.wdb.main.ui.adapter.BlockKeyAdapter;
import com.jalnelix.android.wdb.main.ui.model.TagKeyBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class BlockKeyViewHolder extends BaseViewHolder{
    /**
     * 布局
     */
    private TextView keyText;

    /**
     * 数据
     */
    private TagKeyBean keyBean;
    /**
     * Set by BlockKeyAdapter after construction; clicks call nothing while it is null.
     */
    private BlockKeyAdapter.KeyClickListener clickListener;
    
    public BlockKeyViewHolder(View itemView) {
        super(itemView);
        keyText = itemView.findViewById(R.id.tvKey);
        keyText .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Android calls the touch listener with ACTION_UP before this click runs, so after
                // a completed tap the text ends bold rather than normal.
                keyText.setTypeface(Typeface.DEFAULT_BOLD);
                if (clickListener != null)
                    clickListener.onClick(keyBean);
            }
        });
        keyText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    keyText.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    keyText.setTypeface(Typeface.DEFAULT);
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling,
                // and with it the click listener, still runs.
                return false;
            }
        });

    }

    public void bind(TagKeyBean keyBean) {
        keyText.setText(keyBean.getTagName());
        // Holders are reused across positions, so storing the bean here makes the next click
        // report the item now shown.
        this.keyBean = keyBean;
    }

    public void setClickListener(BlockKeyAdapter.KeyClickListener clickListener) {
        this.clickListener = clickListener;
    }


}
