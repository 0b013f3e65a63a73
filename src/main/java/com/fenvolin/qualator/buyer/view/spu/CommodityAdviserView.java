/*
 * Shows the product's adviser card: photo, name, description, comment and a rating capped at five.
 * bindAdviser fills the card from the detail response, or hides it when there is no adviser. Taps
 * on the header, photo, comment or touch area open the adviser's web page and log a click event.
 * The ask button logs its own event and notifies the AdviserListener given to setListener.
 */
package com.fenvolin.qualator.buyer.view.spu;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.commodity.CommodityAdviserBean;
import com.fenvolin.qualator.buyer.model.commodity.CommodityDetailResponse;
import com.jalnelix.android.lib.ut.WDUT;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class CommodityAdviserView extends LinearLayout implements View.OnClickListener{

    private LinearLayout adviserButton;
    private WdImageView adviserImage;
    private TextView adviserName;
    private TextView adviserTag;
    private TextView adviserComment;
    private RatingBar ratingBar;
    private AdviserListener listener;
    private String h5Url;

    public CommodityAdviserView(Context context) {
        super(context);
        initViews();
    }

    public CommodityAdviserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CommodityAdviserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommodityAdviserView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.wdb_commodity_detail_adviser_comment, this);
        adviserButton = findViewById(R.id.adviser_button);
        adviserImage = findViewById(R.id.wdb_adviser_img);
        adviserName = findViewById(R.id.wdb_adviser_name);
        adviserTag = findViewById(R.id.wdb_adviser_tag);
        adviserComment = findViewById(R.id.adviserComment);
        ratingBar = findViewById(R.id.wdb_comment_rating);
    }

    public void bindAdviser(CommodityDetailResponse response) {
        // The response and its item detail are dereferenced directly, so both must be non-null.
        CommodityAdviserBean bean = response.itemDetail.itemCounselorInfo;
        if (bean == null) {
            setVisibility(GONE);
        } else {
            ImageFetcher.load(adviserImage, bean.counselorImg);
            adviserName.setText(bean.counselorName);
            adviserTag.setText(bean.counselorDesc);
            adviserComment.setText(bean.counselorCommnet);
            // The ask button is always wired, while the four page targets are wired only when a
            // page URL exists.
            adviserButton.setOnClickListener(this);
            if (!TextUtils.isEmpty(bean.counselorCommentH5Url)) {
                // h5Url is assigned only here, so a later bind with an empty URL keeps the URL and
                // click listeners from an earlier bind.
                h5Url = bean.counselorCommentH5Url;
                findViewById(R.id.adviser_header).setOnClickListener(this);
                findViewById(R.id.touch_area).setOnClickListener(this);
                adviserImage.setOnClickListener(this);
                adviserComment.setOnClickListener(this);
            }
            float level = bean.counselorLevel;
            boolean isLevelEmpty = true;
            // Only a positive level is shown. It is capped at five, so 7.5 becomes 5 and 3.5 stays
            // 3.5, and the bar is made visible. Otherwise the rating is cleared to zero and the
            // bar keeps its current visibility.
            if (level > 0) {
                isLevelEmpty = false;
            }
            if (!isLevelEmpty) {
                level = Math.min(5, level);
                ratingBar.setRating(level);
                int visible = View.VISIBLE;
                if(ratingBar.getVisibility() != visible){
                    ratingBar.setVisibility(visible);
                }
            } else {
                ratingBar.setRating(0);
            }
        }
    }

    /**
     * Implemented by the host to handle the ask button; the click goes to the listener set most
     * recently.
     */
    public interface AdviserListener {
        void onAskClick();
    }

    public void setListener(AdviserListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The four page targets share one branch that opens h5Url and logs "item_adviser_all". The
        // ask button logs "item_ask" before calling the listener.
        switch (v.getId()) {
            case R.id.adviser_header:
            case R.id.wdb_adviser_img:
            case R.id.touch_area:
            case R.id.adviserComment:
                HybridRouter.open(getContext(), h5Url);
                WDUT.commitClickEvent("item_adviser_all");
                break;
            case R.id.adviser_button:
                WDUT.commitClickEvent("item_ask");
                listener.onAskClick();
                break;
            default:break;
        }
    }
}
