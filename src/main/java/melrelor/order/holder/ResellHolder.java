/*
 * Binds a resell banner made of an optional background image, a left icon, a title, content text
 * with one highlighted substring, and a right-side label. bindResell stores the response in a
 * field and sets each view's visibility by whether its string is empty. The click listener, wired
 * once in the constructor, reads that field, so it acts on the response bound last. A tap opens
 * resellPageUrl through HybridClient and records a click event with the background and both texts.
 */
package melrelor.order.holder;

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

public class ResellHolder extends BaseViewHolder {

    private WDImageView bgImage;

    private WDImageView leftIcon;

    private TextView titleView;

    private TextView contentView;

    private TextView rightIconView;

    private ResellShowResponse resell;

    public ResellHolder(View view) {
        super(view);
        bgImage = view.findViewById(R.id.bg_img);
        leftIcon = view.findViewById(R.id.left_icon_img);
        titleView = view.findViewById(R.id.title_tv);
        contentView = view.findViewById(R.id.content_tv);
        rightIconView = view.findViewById(R.id.right_icon_tv);
        // Set up once here rather than on each bind. The listener reads the resell field at click
        // time, so bindResell must run before the row can be tapped.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HybridClient.request(v.getContext(), resell.resellPageUrl);
                Map<String, Object> args = new HashMap<>();
                args.put("background", resell.bgImg);
                args.put("content1", resell.resellTitle);
                args.put("content2", resell.resellContent);
                WDUT.trackClickEvent("keyToResell", args);
            }
        });
    }

    public void bindResell(ResellShowResponse resell) {
        this.resell = resell;
        // An empty background or title uses GONE, while an empty left icon or right label uses
        // INVISIBLE and keeps its space.
        if (!TextUtils.isEmpty(resell.bgImg)) {
            bgImage.setVisibility(View.VISIBLE);
            bgImage.load(resell.bgImg);
        } else {
            bgImage.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(resell.leftIcon)) {
            leftIcon.setVisibility(View.VISIBLE);
            leftIcon.load(resell.leftIcon);
        } else {
            leftIcon.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(resell.resellTitle)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(resell.resellTitle);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(resell.resellContent)) {
            contentView.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder = new SpannableStringBuilder(resell.resellContent);
            // findHighlightStart returns the content length when there is nothing to highlight, so
            // the check below skips the span. For content "earn 5 yuan" and highlight "5", index
            // is 5 and the span covers characters 5 to 6.
            int index = findHighlightStart(resell.resellContent, resell.resellContentHighLight);
            if (index < resell.resellContent.length()) {
                // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted right after the span also takes the
                // highlight colour.
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff1f50")), index, index + resell.resellContentHighLight.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            contentView.setText(builder);
        } else {
            contentView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(resell.rightIconTxt)) {
            rightIconView.setVisibility(View.VISIBLE);
            rightIconView.setText(resell.rightIconTxt);
        } else {
            rightIconView.setVisibility(View.INVISIBLE);
        }
    }
    
    // index of the first occurrence of the highlight; content length if there is none
    private int findHighlightStart(String content, String highlight) {
        if (TextUtils.isEmpty(highlight)) return content.length();
        // If the highlight is absent this equals content length. For "abc5" with "5", it returns
        // 3, the start of the trailing highlight.
        int index = content.indexOf(highlight);
        return index < 0 ? content.length() : index;
    }

}
