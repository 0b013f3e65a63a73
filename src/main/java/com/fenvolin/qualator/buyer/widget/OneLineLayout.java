/*
 * Lays out a single row of nicknames from tag items, adding one clickable TextView per name until
 * the row's width is used up. setTags measures the view tree at screen size and takes this view's
 * width less 10 dp as the budget. addTagViews then subtracts each label's natural width; the first
 * label that does not fit stops the loop, and a trailing suffix label is added. Tapping a name
 * opens that user's profile page and commits a click event with the user id.
 */
package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.feed.ShopTagsItemBean;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneLineLayout extends LinearLayout {
    private TextDecorator decorator;
    private List<ShopTagsItemBean.TagCreator> tags = new ArrayList<>();
    /**
     * Pixels still free in the row; set by setTags and reduced for each added label.
     */
    private int remainingWidth = 0;
    private boolean overflow = false;

    public OneLineLayout(Context context) {
        super(context);
        init();
    }

    public OneLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OneLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setOrientation(HORIZONTAL);
    }

    public interface TextDecorator {
        void decorate(TextView textView);
    }


    public void setTags(List<ShopTagsItemBean.TagCreator> tags, TextDecorator decorator) {
        // Null or empty input keeps the current labels.
        if(tags == null || tags.isEmpty()) {
            return;
        }
        getRootView().measure(View.MeasureSpec.makeMeasureSpec(Resources.getSystem().getDisplayMetrics().widthPixels,View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(Resources.getSystem().getDisplayMetrics().heightPixels,View.MeasureSpec.EXACTLY));
        remainingWidth = getMeasuredWidth() - dpToPx(getContext(),10);

        this.decorator = decorator;
        this.tags.clear();
        this.tags.addAll(tags);
        addTagViews();
    }

    /**
     * Same as setTags with no decorator, so labels keep only the default size and color.
     */
    public void setData(List<ShopTagsItemBean.TagCreator> tags){
        setTags(tags,null);
    }

    private void addTagViews() {
        removeAllViews();
        overflow = false;
        if(tags == null || tags.isEmpty()) {
            return;
        }
        final int size = tags.size();
        // One params object, wrap_content in both directions, is shared by every label.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        for(int i = 0;i < size;i++) {
            final TextView tvTag = new TextView(getContext());
            final ShopTagsItemBean.TagCreator tag = tags.get(i);
            tvTag.setTextSize(13);
            tvTag.setClickable(true);
            tvTag.setFocusable(true);
            tvTag.setTextColor(getResources().getColor(R.color.wdb_blue4));
            // Runs after the default styling and before the text is set and measured, so its
            // changes count toward the measured width.
            if (decorator != null) {
                decorator.decorate(tvTag);
            }
            tvTag.setText(buildNameText(tag.userNickName, i));
            // A spec of 0 is UNSPECIFIED, so the measured width is the label's full natural width.
            tvTag.measure(0, 0);
            tvTag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WDBRoute.personalProfile(getContext(),tag.userId,"1");
                    Map<String,String> param = new HashMap<>();
                    param.put("type","1");
                    param.put("userId",tag.userId);
                    WDUT.commitClickEvent("desc_name",param);
                }
            });

            // A label fits when its width is at most the remaining width. Example: a budget of 300
            // with labels of 120, 110 and 90 leaves 180, then 70, and the 90 px label sets
            // overflow.
            if(remainingWidth < tvTag.getMeasuredWidth()){
                overflow = true;
                break;
            }else{
                remainingWidth-=tvTag.getMeasuredWidth();
                addView(tvTag, layoutParams);
            }
        }

        // The suffix label is not checked against the remaining width.
        if(overflow){
            TextView textView = new TextView(getContext());
            textView.setTextSize(13);
            textView.setClickable(true);
            textView.setTextColor(getResources().getColor(R.color.wdb_blue4));
            textView.setText(" 等");
            addView(textView,layoutParams);
        }
    }

    private String buildNameText(String nickName, int index) {
        StringBuilder builder = new StringBuilder();
        // Every label after the first starts with a separator mark.
        if(index != 0) {
            builder.append("、");
        }
        // Names longer than 8 characters keep the first 8 plus an ellipsis. A null name reaches
        // append, which adds the text null for a null String.
        if(!TextUtils.isEmpty(nickName) && nickName.length() > 8) {
            builder.append(nickName.substring(0, 8)).append("…");
        }else {
            builder.append(nickName);
        }
        return builder.toString();
    }

    public int dpToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
