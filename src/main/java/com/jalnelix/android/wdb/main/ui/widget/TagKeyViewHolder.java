/*
 * A view holder for a tag text view: bind shows the tag's name and keeps the bean for the click
 * listener. The touch listener makes the text bold on press and returns it to normal on release or
 * cancel. It returns false so the view's own click handling still runs. The click comes after the
 * release, so after a tap the text stays bold, and the stored bean goes to the listener set
 * through setOnTagClickListener.
 */
package com.jalnelix.android.wdb.main.ui.widget;

import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.wdb.main.R;
import com.jalnelix.android.wdb.main.ui.model.TagKeyBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import melrelor.blockword.BlockWordAdapter.OnTagClickListener;

public class TagKeyViewHolder extends BaseViewHolder {
    private  TextView tagTextView; // 标签
    private OnTagClickListener clickListener;
    private TagKeyBean tagKey;

    public TagKeyViewHolder(View itemView) {
        super(itemView);
        tagTextView = itemView.findViewById(R.id.tvKey);
        tagTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs after ACTION_UP has reset the typeface, so this is what leaves the tapped
                // tag bold.
                tagTextView.setTypeface(Typeface.DEFAULT_BOLD);
                if (clickListener != null) {
                    clickListener.onClick(tagKey);
                }
            }
        });
        tagTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tagTextView.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    tagTextView.setTypeface(Typeface.DEFAULT);
                }
                // Returning false lets the TextView go on processing the event, which is what
                // produces the click.
                return false;
            }
        });
    }

    /**
     * bind does not reset the typeface, so a reused holder keeps whatever weight it last had.
     */
    public void bind(TagKeyBean tagKey) {
        tagTextView.setText(tagKey.getTagName());
        this.tagKey = tagKey;
    }

    public void setOnTagClickListener(OnTagClickListener tagClickListener) {
        this.clickListener = tagClickListener;
    }
}
