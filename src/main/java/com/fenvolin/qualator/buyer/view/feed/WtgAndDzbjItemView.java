/*
 * Card content with two sides, the wtg views and the dzbj views, each opening its own URL on a
 * tap. The public groupTheme and sellerNote fields are read only when a view is clicked, so they
 * can be set any time before a tap. The height is tied to the width in onMeasure.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.feed.FeedSellerNoteTheme;
import com.fenvolin.qualator.buyer.model.feed.VGroupTheme;
import com.jalnelix.android.lib.ut.WDUT;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 卡片内容的view：拼团 或 笔记
 */
public class WtgAndDzbjItemView extends LinearLayout implements View.OnClickListener {

    private WdImageView wtgPicture;
    private TextView wtgTitle;
    private TextView wtgContent;
    private TextView wtgBtn;
    private ViewGroup wtgLayout;
    private WdImageView dzbjPicture;
    private TextView dzbjTitle;
    private TextView dzbjContent;
    private TextView dzbjBtn;
    private ViewGroup dzbjLayout;

    /**
     * Source of the wtg link. If it is null or its groupoUrl is empty, a wtg tap only logs.
     */
    public VGroupTheme groupTheme;


    /**
     * Source of the dzbj link, with the same rule as groupTheme applied to sellNoteUrl.
     */
    public FeedSellerNoteTheme sellerNote;

    public WtgAndDzbjItemView(Context context) {
        this(context, null);
    }

    public WtgAndDzbjItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching with true puts the layout's children inside this LinearLayout before
        // findViewById looks them up.
        LayoutInflater.from(context).inflate(R.layout.wdb_wtg_dzbj_item, this, true);

        wtgPicture = findViewById(R.id.wtg_picture);
        wtgTitle = findViewById(R.id.wtg_title);
        wtgContent = findViewById(R.id.wtg_content);
        wtgBtn = findViewById(R.id.wtg_btn);
        wtgLayout = findViewById(R.id.wtg_layout);
        // The four wtg views, and the four dzbj views below, share this view as their listener;
        // onClick tells them apart by id.
        wtgPicture.setOnClickListener(this);
        wtgTitle.setOnClickListener(this);
        wtgContent.setOnClickListener(this);
        wtgBtn.setOnClickListener(this);


        dzbjPicture = findViewById(R.id.dzbj_picture);
        dzbjTitle = findViewById(R.id.dzbj_title);
        dzbjContent = findViewById(R.id.dzbj_content);
        dzbjBtn = findViewById(R.id.dzbj_btn);
        dzbjLayout = findViewById(R.id.dzbj_layout);

        dzbjPicture.setOnClickListener(this);
        dzbjTitle.setOnClickListener(this);
        dzbjContent.setOnClickListener(this);
        dzbjBtn.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Height is forced to 34.7% of the width, rounded to nearest, and passed as EXACTLY. For
        // example, width 1080 gives 1080 * 0.347 + 0.5 = 375.26, so 375 pixels.
        int h = (int) (w * 0.347f + 0.5);//143/412=34.7%
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wtg_picture:
            case R.id.wtg_title:
            case R.id.wtg_content:
            case R.id.wtg_btn:
                if (groupTheme != null && !TextUtils.isEmpty(groupTheme.groupoUrl)) {
                    HybridRouter.openUrl(getContext(), groupTheme.groupoUrl);
                }
                // The event is committed on every wtg tap, whether or not a URL opened.
                WDUT.commitClickEvent("DT_shenghuo_tuangou");
                break;
            case R.id.dzbj_picture:
            case R.id.dzbj_title:
            case R.id.dzbj_content:
            case R.id.dzbj_btn:
                if (sellerNote != null && !TextUtils.isEmpty(sellerNote.sellNoteUrl)) {
                    HybridRouter.openUrl(getContext(), sellerNote.sellNoteUrl);
                }
                // Likewise committed on every dzbj tap.
                WDUT.commitClickEvent("DT_shenghuo_biji");
                break;
        }
    }


}
