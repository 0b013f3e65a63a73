/*
 * Shows one resale promotion card. bindData stores the ResellShowResponse and fills a background
 * image, a left icon, a title, content with an optional highlighted substring, and a right-hand
 * text. Any part whose value is empty is hidden. The click listener is set once in the constructor
 * and reads whichever response was bound last, so a recycled holder opens and reports the card it
 * currently shows. A click routes to the resell page URL through HybridClient, then sends a
 * "keyToResell" click event with the background, title and content values.
 */
package com.jalnelix.android.wdb.order.adapter.viewholder;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

public class ResellViewHolder extends BaseViewHolder {
    private WDImageView bgImageView;
    private WDImageView leftIconImageView;
    private TextView titleTextView;
    private TextView contentTextView;
    private TextView rightIconTextView;
    private ResellShowResponse showResponse;

    public ResellViewHolder(View itemView) {
        super(itemView);
        bgImageView = itemView.findViewById(R.id.bg_img);
        leftIconImageView = itemView.findViewById(R.id.left_icon_img);
        titleTextView = itemView.findViewById(R.id.title_tv);
        contentTextView = itemView.findViewById(R.id.content_tv);
        rightIconTextView = itemView.findViewById(R.id.right_icon_tv);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Navigation runs before the tracking map is built, using the page URL of the most
                // recently bound response.
                HybridClient.request(v.getContext(), showResponse.resellPageUrl);

                Map<String, Object> map = new HashMap<>();
                map.put("background", showResponse.bgImg);
                map.put("content1", showResponse.resellTitle);
                map.put("content2", showResponse.resellContent);
                WDUT.trackClickEvent("keyToResell", map);

            }
        });
    }

    public void bindData(ResellShowResponse resellShowResponse) {
        showResponse = resellShowResponse;

        if (!TextUtils.isEmpty(resellShowResponse.bgImg)) {
            bgImageView.setVisibility(View.VISIBLE);
            bgImageView.load(resellShowResponse.bgImg);
        } else {
            // GONE removes the background from layout. The left icon and right text below use
            // INVISIBLE instead, which keeps their space so the row does not shift when they are
            // empty.
            bgImageView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(resellShowResponse.leftIcon)) {
            leftIconImageView.setVisibility(View.VISIBLE);
            leftIconImageView.load(resellShowResponse.leftIcon);
        } else {
            leftIconImageView.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(resellShowResponse.resellTitle)) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(resellShowResponse.resellTitle);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(resellShowResponse.resellContent)) {
            contentTextView.setVisibility(View.VISIBLE);

            SpannableStringBuilder spanStr = new SpannableStringBuilder(resellShowResponse.resellContent);
            // findHighlightStart returns content.length() to mean "not found", so the check below
            // applies the span only when the highlight really occurs. For content "abcXYdef" and
            // highlight "XY", index is 3 and characters 3 to 5 are colored. For highlight "ZZ" or
            // an empty one, index is 8 and the text stays plain.
            int index = findHighlightStart(resellShowResponse.resellContent, resellShowResponse.resellContentHighLight);
            if (index < resellShowResponse.resellContent.length()) {
                spanStr.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#ff1f50")),
                    index,
                    index + resellShowResponse.resellContentHighLight.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                );
            }
            contentTextView.setText(spanStr);
        } else {
            contentTextView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(resellShowResponse.rightIconTxt)) {
            rightIconTextView.setVisibility(View.VISIBLE);
            rightIconTextView.setText(resellShowResponse.rightIconTxt);
        } else {
            rightIconTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the start of the first occurrence of highlight in content, or content.length() when
     * there is none. For "abcXYdef" and "XY", it returns 3.
     */
    private int findHighlightStart(String content, String highlight) {
        // Checked first because indexOf with an empty highlight returns 0, which the caller would
        // read as a match.
        if (TextUtils.isEmpty(highlight)) {
            return content.length();
        }
        int start = content.indexOf(highlight);
        return start < 0 ? content.length() : start;
    }
}
