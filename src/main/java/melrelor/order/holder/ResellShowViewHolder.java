/*
 * Binds a promotional banner row with an optional icon, a title whose highlight phrase is
 * coloured, content text and a button label. The click listener is set once in the constructor and
 * reads the response field that bind stores, so bind must run before any tap. A tap opens the
 * response's pageUrl through HybridClient and tracks the image and texts shown.
 */
package melrelor.order.holder;

import android.graphics.Color;
import android.text.Spannable;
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

public class ResellShowViewHolder extends BaseViewHolder {

    private WDImageView leftIconImg;
    private TextView titleView;
    private TextView contentView;
    private TextView buttonView;

    /**
     * The last bound data, read by the constructor's click listener at tap time, so a recycled row
     * opens the page for its current data.
     */
    private ResellShowResponse response;

    public ResellShowViewHolder(View itemView) {
        super(itemView);

        leftIconImg = itemView.findViewById(R.id.left_icon_img);
        titleView = itemView.findViewById(R.id.title_tv);
        contentView = itemView.findViewById(R.id.content_tv);
        buttonView = itemView.findViewById(R.id.right_icon_tv);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HybridClient.request(v.getContext(), response.pageUrl);

                Map<String, Object> maps = new HashMap<>();
                maps.put("background", response.leftImage);
                maps.put("content1", response.title);
                maps.put("content2", response.content);

                WDUT.trackClickEvent("babyCabinet", maps);
            }
        });
    }

    public void bind(ResellShowResponse data) {
        this.response = data;

        // A missing icon is INVISIBLE and keeps its space, as is a missing button label, while a
        // missing title or content is GONE.
        if(!TextUtils.isEmpty(data.leftImage)){
            leftIconImg.setVisibility(View.VISIBLE);
            leftIconImg.load(data.leftImage);
        }else{
            leftIconImg.setVisibility(View.INVISIBLE);
        }

        if(!TextUtils.isEmpty(data.title)){
            titleView.setVisibility(View.VISIBLE);

            SpannableStringBuilder style = new SpannableStringBuilder(data.title);
            // For example, title "abcXYdef" with highlight "XY" gives a start of 3, so characters
            // 3 to 5 are coloured; an empty highlight gives the title length, which the check
            // below skips.
            int targetStart = findHighlightStart(data.title, data.titleHighLight);

            // The check only screens out the value that means no highlight; only the first
            // occurrence of the phrase is coloured.
            if(targetStart < data.title.length()){
                ForegroundColorSpan red = new ForegroundColorSpan(Color.parseColor("#ff1f50"));
                style.setSpan(red,targetStart,targetStart + data.titleHighLight.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            titleView.setText(style);
        }else{
            titleView.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(data.content)){
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(data.content);
        }else{
            contentView.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(data.buttonText)){
            buttonView.setVisibility(View.VISIBLE);
            buttonView.setText(data.buttonText);
        }else{
            buttonView.setVisibility(View.INVISIBLE);
        }
    }

    //返回高亮文字在标题中的起始位置，没有高亮时返回标题长度
    private int findHighlightStart(String allText, String highlightText){
        if(TextUtils.isEmpty(highlightText)) return allText.length();

        // The start of the first match. "abcXYdef" with "XY" gives 3, and "abcXY" gives 3 as
        // well.
        int targetPos = allText.indexOf(highlightText);

        // A highlight that is not in the title, such as "XY" in "abcdef", gets -1 from indexOf and
        // is mapped to 6, the title length.
        return targetPos < 0 ? allText.length() : targetPos;
    }

}
