/*
 * Shows a note card with an optional cover image, a title, a view count and a like count.
 * bindNotes fills these from a DescriptionNotesBean, formats both counts with formatCount and
 * makes the card clickable only when a note URL exists. A null bean hides the card.
 */
package com.fenvolin.qualator.buyer.view.commodity.detailchild;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionNotesBean;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class DescriptionNotesView extends RelativeLayout {

    private WdImageView notesImage;
    private TextView notesTitle;
    private TextView watchCount;
    private TextView likeCount;

    public DescriptionNotesView(Context context) {
        super(context);
        initView(context);
    }

    public DescriptionNotesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.commodity_description_notes_view, this);
        setBackgroundColor(getResources().getColor(R.color.wdb_background));
        // Padding is given in dp and converted to pixels for the current screen density.
        setPadding(AppUtil.DensityUtil.dip2px(context, 10.0F), AppUtil.DensityUtil.dip2px(context, 11.0F), AppUtil.DensityUtil.dip2px(context, 10.0F), AppUtil.DensityUtil.dip2px(context, 12.0F));

        notesImage = findViewById(R.id.notes_img);
        notesTitle = findViewById(R.id.notes_title);
        watchCount = findViewById(R.id.notes_watch);
        likeCount = findViewById(R.id.notes_like);
    }

    public void bindNotes(DescriptionNotesBean bean) {
        if (bean == null) {
            setVisibility(GONE);
            return;
        }
        // With no image URL the image view is hidden rather than left showing an earlier picture.
        if (!TextUtils.isEmpty(bean.diaryImg)) {
            notesImage.setVisibility(View.VISIBLE);
            ImageFetcher.displayImage(notesImage, bean.diaryImg);
        } else {
            notesImage.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bean.diaryTitle)) {
            notesTitle.setText(bean.diaryTitle);
        }
        watchCount.setText(formatCount(bean.clickNum));
        likeCount.setText(formatCount(bean.likeNum));

        // Without a note URL no click listener is set, so the card cannot be tapped.
        if (!TextUtils.isEmpty(bean.diaryUrl)) {
            setOnClickListener(new NotesClickListener(this, bean));
        }

    }

    /**
     * Counts up to 9999 print as plain numbers. Larger ones print in units of ten thousand with
     * one truncated decimal, dropped when it is zero: 123456 gives "12.3" plus the unit and 120000
     * gives "12" plus the unit. Negative counts print as they are.
     */
    public String formatCount(int num) {
        String str;
        if(num > 9999) {
            int temp = num / 10000;
            int i = (num % 10000) / 1000;
            StringBuilder sb = new StringBuilder(String.valueOf(temp));
            if(i != 0) {
                sb.append(".").append(String.valueOf(i));
            }
            str = sb.append("万").toString();
        } else {
            str = String.valueOf(num);
        }
        return str;
    }


}
