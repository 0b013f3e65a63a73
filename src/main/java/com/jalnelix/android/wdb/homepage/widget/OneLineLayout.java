/*
 * Lays out clickable nickname labels in a single row, stops at the first label that does not fit
 * in the remaining width, and then appends a trailing " 等" label. setTags measures the view tree
 * up front to learn this view's width, stores a copy of the tags and rebuilds every child in
 * renderTags. Clicking a label passes its tag's userId to WDBRoute.personalProfile and commits a
 * click event through WDUT. An optional OnTagBoundListener can adjust each TextView before its
 * text is set and measured.
 */
package com.jalnelix.android.wdb.homepage.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.ShopTagsItemBean;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一行排列标签，排不下的标签不显示，末尾追加“等”
 */
public class OneLineLayout extends LinearLayout {

    private List<ShopTagsItemBean.TagCreator> tags = new ArrayList<>();
    private int remainingWidth = 0;
    private boolean overflowed = false;
    private OnTagBoundListener tagBoundListener;
    private static final int MAX_NICKNAME_LENGTH =8;

    public interface OnTagBoundListener{
        void onTagBound(TextView tv);
    }

    public OneLineLayout(Context context) {
        super(context);
        initOrientation();
    }

    public OneLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOrientation();
    }

    public OneLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initOrientation();
    }

    private void initOrientation() {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setTags(List<ShopTagsItemBean.TagCreator> tags, OnTagBoundListener listener) {
        // A null or empty list returns early, leaving the current labels and listener as they
        // were.
        if(tags != null && !tags.isEmpty()) {
            // The whole view tree is measured at display size so this view has a measured width
            // before its own layout; the width budget is that width minus 10dp.
            getRootView().measure(View.MeasureSpec.makeMeasureSpec(Resources.getSystem().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Resources.getSystem().getDisplayMetrics().heightPixels, View.MeasureSpec.EXACTLY));
            this.remainingWidth = this.getMeasuredWidth() - dpToPx(this.getContext(), 10);
            tagBoundListener = listener;
            this.tags.clear();
            this.tags.addAll(tags);
            renderTags();
        }
    }

    public void setData(List<ShopTagsItemBean.TagCreator> tags){
        // Passing null replaces any tag-bound listener set by an earlier setTags.
        setTags(tags,null);
    }

    private void renderTags() {
        removeAllViews();
        overflowed = false;
        if (tags != null && !tags.isEmpty()) {
            int tagsCount = tags.size();
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < tagsCount; i++) {
                TextView textView = new TextView(this.getContext());
                final ShopTagsItemBean.TagCreator creator = tags.get(i);
                textView.setTextSize(13);
                textView.setClickable(true);
                textView.setFocusable(true);
                textView.setTextColor(getResources().getColor(R.color.wdb_homepage_blue4));
                // The listener runs before the text is set and measured, so any styling it
                // applies, such as text size, counts in the fit check.
                if (tagBoundListener != null) {
                    tagBoundListener.onTagBound(textView);
                }
                // Every label after the first starts with the "、" separator, which is included in
                // its measured width.
                String rawText = formatNickname(creator.userNickName, i);
                textView.setText(rawText);
                textView.measure(0, 0);
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WDBRoute.personalProfile(getContext(),creator.userId,"1");
                        Map<String, String> params = new HashMap<>();
                        params.put("type", "1");
                        params.put("userId", creator.userId);
                        WDUT.commitClickEvent("desc_name", params);
                    }
                });
                // Labels are placed while they fit. With 300px left and widths 120, 100 and 110,
                // the first two use 220 and leave 80, so the third overflows and the loop stops.
                // The " 等" label is then added without a width check.
                if (remainingWidth < textView.getMeasuredWidth()) {
                    overflowed = true;
                    break;
                }
                remainingWidth -= textView.getMeasuredWidth();

                this.addView(textView, lp);
            }

            if (overflowed) {
                TextView more = new TextView(this.getContext());
                more.setTextSize(13);
                more.setClickable(true);
                more.setTextColor(getResources().getColor(R.color.wdb_homepage_blue4));
                more.setText(" 等");
                this.addView(more, lp);
            }
        }
    }

    private String formatNickname(String nickname,int index) {
        StringBuilder result = new StringBuilder();
        if(index!=0){
            result.append("、");
        }
        // Names longer than 8 characters are cut to 8 and followed by "…".
        if(!TextUtils.isEmpty(nickname)&&nickname.length()>MAX_NICKNAME_LENGTH){
            result.append(nickname.substring(0, MAX_NICKNAME_LENGTH));
            result.append("…");
        }else{
            result.append(nickname);
        }
        return result.toString();
    }

    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10dp at density 2.75 is 27.5 + 0.5, giving 28.
        return (int) (dp * density + 0.5f);
    }
}
