/*
 * Binds one promotional row (icon, title, content and a button label) from a ResellShowResponse.
 * Part of the title can be drawn in a highlight colour. The constructor installs a single row
 * click handler that reads whatever data bind last stored. A tap opens the page URL through the
 * hybrid client and sends a tracking event.
 */
package com.jalnelix.android.wdb.order.adapter.viewholder;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.model.response.ResellShowResponse;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

public class EvaArkViewHolder extends BaseViewHolder
{
    private TextView buttonView;
    private TextView contentView;
    private ResellShowResponse data;
    private WDImageView iconImage;
    private TextView titleView;
    
    public EvaArkViewHolder(final View view) {
        super(view);
        this.iconImage = view.findViewById(R.id.left_icon_img);
        this.titleView = view.findViewById(R.id.title_tv);
        this.contentView = view.findViewById(R.id.content_tv);
        this.buttonView = view.findViewById(R.id.right_icon_tv);
        // The listener is set once and reads the data field at click time, so it always acts on
        // the most recent bind; it must not fire before bind has run.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                HybridClient.request(v.getContext(), EvaArkViewHolder.this.data.pageUrl);
                final Map<String, Object> map = new HashMap<String, Object>();
                map.put("background", EvaArkViewHolder.this.data.leftImage);
                map.put("content1", EvaArkViewHolder.this.data.title);
                map.put("content2", EvaArkViewHolder.this.data.content);
                WDUT.trackClickEvent("babyCabinet", map);
            }
        });
    }
    
    public void bind(final ResellShowResponse data) {
        this.data = data;
        // An empty icon or button is hidden with INVISIBLE, which keeps its space, while an empty
        // title or content uses GONE and collapses.
        if (!TextUtils.isEmpty(data.leftImage)) {
            this.iconImage.setVisibility(View.VISIBLE);
            this.iconImage.load(data.leftImage);
        }
        else {
            this.iconImage.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(data.title)) {
            this.titleView.setVisibility(View.VISIBLE);
            final SpannableStringBuilder builder = new SpannableStringBuilder(data.title);
            // findHighlightStart returns the title length when there is nothing to highlight, so
            // the test below skips the span. For the title "Save 50% now" with highlight "50%",
            // the start is 5 and the span covers 5 to 8.
            final int start = this.findHighlightStart(data.title, data.titleHighLight);
            if (start < data.title.length()) {
                // Flag 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE.
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff1f50")), start, data.titleHighLight.length() + start, 34);
            }
            this.titleView.setText(builder);
        }
        else {
            this.titleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data.content)) {
            this.contentView.setVisibility(View.VISIBLE);
            this.contentView.setText(data.content);
        }
        else {
            this.contentView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data.buttonText)) {
            this.buttonView.setVisibility(View.VISIBLE);
            this.buttonView.setText(data.buttonText);
        }
        else {
            this.buttonView.setVisibility(View.INVISIBLE);
        }
    }
    
    // Returns the index where the highlight starts in the title, or the title length if there is none.
    private int findHighlightStart(final String title, final String highlight) {
        // A null or empty highlight counts as no match, which makes the caller skip the span.
        if (TextUtils.isEmpty(highlight)) {
            return title.length();
        }
        // The start of the first occurrence. For "abcXYdef" with "XY" the result is 3. For "abcXY"
        // the result is 3 as well.
        final int index = title.indexOf(highlight);
        return index < 0 ? title.length() : index;
    }
}
