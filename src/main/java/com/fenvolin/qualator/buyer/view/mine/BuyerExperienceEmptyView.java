/*
 * An empty-state header that inflates a layout and sets its tip text to a fixed phrase framed by
 * two hand-drawn decorations. buildTipText pads the phrase with one space on each side and puts an
 * image span over each space. The left and right bitmaps are mirror images: a horizontal line at
 * mid-height with a small diamond near the end that faces the text. All sizes are given in dp and
 * converted to pixels with rounding by dpToPx.
 */
package com.fenvolin.qualator.buyer.view.mine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.view.DecorationImageSpan;

/**
 * 买入体验为空时的提示
 */
public class BuyerExperienceEmptyView extends LinearLayout {

    private TextView tipView;

    public BuyerExperienceEmptyView(Context context){
        super(context);
        initView();
    }


    public void initView(){
        inflate(getContext(), R.layout.view_personal_homepage_buyer_experience_empty_head, this);
        tipView = findViewById(R.id.tv_person_profile_recommend_bottom_tip);
        tipView.setText(buildTipText("看看其他人的好物心得"));
    }

    private SpannableStringBuilder buildTipText(String tip){
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // An empty or null tip gives an empty builder with no spans.
        if(TextUtils.isEmpty(tip)){
            return sb.append("");
        }

        // With a 10-character tip the builder holds 12 characters; the left span covers index 0
        // and the right span covers index 11, which is tip.length() + 1.
        sb.append(" ").append(tip.trim()).append(" ");
        sb.setSpan(new DecorationImageSpan(getContext(), getLeftDecoration(), 2), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new DecorationImageSpan(getContext(), getRightDecoration(), 2), tip.length() + 1, tip.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    private Bitmap getLeftDecoration(){
        // The bitmap is 66×5 dp, and ALPHA_8 keeps only the alpha of what is drawn into it.
        Bitmap bitmap = Bitmap.createBitmap(dpToPx(66), dpToPx(5), Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#646A7D"));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        // The line runs from 0 to 50 dp along the vertical middle at 2.5 dp, leaving a 5 dp gap
        // before the diamond.
        canvas.drawLine(0f, dpToPx(2.5f), dpToPx(50), dpToPx(2.5f), paint);
        Path triangle = new Path();
        // The diamond's points are left, top, right and bottom, spanning 55 to 60 dp across the
        // full 5 dp height.
        triangle.moveTo(dpToPx(55), dpToPx(2.5f));
        triangle.lineTo(dpToPx(57.5f), 0);
        triangle.lineTo(dpToPx(60), dpToPx(2.5f));
        triangle.lineTo(dpToPx(57.5f), dpToPx(5));
        triangle.lineTo(dpToPx(55), dpToPx(2.5f));
        triangle.close();
        canvas.drawPath(triangle, paint);
        return bitmap;
    }

    private Bitmap getRightDecoration(){
        Bitmap bitmap = Bitmap.createBitmap(dpToPx(66), dpToPx(5), Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#646A7D"));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        Path triangle = new Path();
        // The same diamond as on the left, placed at 6 to 11 dp so that it sits the same distance
        // from the inner edge.
        triangle.moveTo(dpToPx(6), dpToPx(2.5f));
        triangle.lineTo(dpToPx(8.5f), 0);
        triangle.lineTo(dpToPx(11), dpToPx(2.5f));
        triangle.lineTo(dpToPx(8.5f), dpToPx(5));
        triangle.lineTo(dpToPx(6), dpToPx(2.5f));
        triangle.close();
        // The line starts 5 dp after the diamond and runs to the bitmap's right edge at 66 dp.
        canvas.drawLine(dpToPx(16), dpToPx(2.5f), dpToPx(66), dpToPx(2.5f), paint);
        canvas.drawPath(triangle, paint);
        return bitmap;
    }

    private int dpToPx(float dp){
        // Adding 0.5 before truncating rounds to the nearest pixel; at density 2.75, 2.5 dp gives
        // 6.875 + 0.5 = 7.375, which becomes 7.
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5f);
    }
}
