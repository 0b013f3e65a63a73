/*
 * Shows up to three seller tags in a horizontal row and hides any tag that would not fit the
 * available width. setTags stores the list and renders it through setTagText, which checks each
 * tag in order with isFittingWidth. If no positive width is known yet, setTags sets needsLayout
 * instead, and onMeasure re-runs it once a measured width arrives. The placeholder and the text
 * size enter the width check only when tags are next rendered.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.shop.SellerTagInfo;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedGoodShopTags extends LinearLayout {
    private TextView tag1View;
    private TextView tag2View;
    private TextView tag3View;
    /**
     * The three tag views in layout order. Their count caps how many tags can show.
     */
    private List<TextView> tagViews;
    private Context context;
    private List<SellerTagInfo> tags;
    private TagClickListener tagClickListener;
    private String placeHolder;
    /**
     * Width available for the tags in pixels. It is 0 until it is taken from the layout params or
     * from onMeasure.
     */
    private int measuredWidth;
    /**
     * Set when setTags ran without a positive width, so that onMeasure renders the tags once.
     */
    private boolean needsLayout;
    /**
     * Event name for tag clicks, replaceable through setUtParam.
     */
    private String utEventName = "shop_tag";

    public FeedGoodShopTags(Context context) {
        super(context);
        initViews(context, null);
    }

    public FeedGoodShopTags(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context initTag, AttributeSet attrs) {
        View.inflate(initTag, R.layout.wdb_shop_tags_layout, this);
        this.setOrientation(HORIZONTAL);
        context = initTag;
        tag1View = findViewById(R.id.shop_tag1);
        tag2View = findViewById(R.id.shop_tag2);
        tag3View = findViewById(R.id.shop_tag3);

        tagViews = new ArrayList<>();
        tagViews.add(tag1View);
        tagViews.add(tag2View);
        tagViews.add(tag3View);
    }


    public TagClickListener getTagClickListener() {
        return tagClickListener;
    }

    public void setTagClickListener(TagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    /**
     * Null is ignored and keeps the previous tags. The width comes from the layout params, so
     * MATCH_PARENT or WRAP_CONTENT, both negative, defer rendering until onMeasure. Tags beyond
     * the third are not shown, and views with no tag are hidden.
     */
    public void setTags(List<SellerTagInfo> tags) {
        if(tags == null) {
            return;
        }
        this.tags = tags;
        if (measuredWidth == 0) {
            measuredWidth = getLayoutParams().width;
        }
        if (measuredWidth <= 0) {
            needsLayout = true;
        } else {

            int i = 0;
            while (i < this.tags.size() && i < tagViews.size()) {
                // Order matters here, because isFittingWidth reads the visibility and text that
                // earlier calls gave the preceding views.
                setTagText(i);
                i++;
            }
            while (i < tagViews.size()) {
                tagViews.get(i).setVisibility(GONE);
                i++;
            }
        }
    }

    private void setTagText(final int i) {
      if(tagViews != null && tagViews.size() > i && tags != null && tags.size() > i) {
          final TextView textView = tagViews.get(i);
          final SellerTagInfo tagInfo = tags.get(i);
          textView.setVisibility(View.VISIBLE);
          if (tagInfo == null) {
              textView.setVisibility(View.GONE);
          } else if (TextUtils.isEmpty(tagInfo.tagName) || !isFittingWidth(i, tagInfo.tagName)) {
              textView.setVisibility(View.GONE);
          } else {
              String tagName = this.tags.get(i).tagName;
              if (!TextUtils.isEmpty(placeHolder)) {
                  // The placeholder is prepended to the shown text only. The click still sends the
                  // bare tagName.
                  tagName = placeHolder.concat(tagName);
              }
              textView.setText(tagName);
              textView.setVisibility(View.VISIBLE);
              textView.setOnClickListener(new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      if (tagClickListener != null) {
                          tagClickListener.onTagClicked(tagInfo);
                      }

                      Bundle bundle = new Bundle();
                      bundle.putString("tagName", tagInfo.tagName);
                      bundle.putString("tagId", String.valueOf(tagInfo.tagId));
                      // Routes from the application context with the tag name and id, then commits
                      // the click event under utEventName.
                      WDBRoute.shopTagDetail(AppUtil.getAppContext(), bundle);

                      Map<String, String> map = new HashMap<>();
                      map.put("tagName", tagInfo.tagName);
                      WDUT.commitClickEvent(utEventName, map);
                  }
              });
          }
      }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Only the first positive width after a deferred setTags is taken. Later measures don't
        // re-render, so a width change after that keeps the earlier layout.
        if (widthSize > 0 && needsLayout) {
            measuredWidth = widthSize;
            needsLayout = false;
            setTags(tags);
        }
    }

    /**
     * Adds up the text and padding widths of the shown earlier tags (their text already holds the
     * placeholder), plus the left margins after the first. It measures everything with tag1View's
     * paint.
     */
    private boolean isFittingWidth(int position, String tagValue) {
        try {
            int occupiedWidth = 0;
            Paint paint = tag1View.getPaint();
            int phWidth = 0;
            if (!TextUtils.isEmpty(placeHolder)) {
                phWidth = (int) paint.measureText(placeHolder);
            }
            int i = 0;
            while (i < getChildCount() && i < position) {
                TextView tv = (TextView) getChildAt(i);
                if (tv.getVisibility() == GONE) {
                    i++;
                    continue;
                }
                occupiedWidth = (int) (occupiedWidth + (paint.measureText(tv.getText().toString()) + tv.getPaddingLeft() + tv.getPaddingRight()));
                if (i > 0) {
                    occupiedWidth += ((ViewGroup.MarginLayoutParams) tv.getLayoutParams()).leftMargin;
                }
                if (occupiedWidth >= measuredWidth) {
                    return false;
                }
                i++;
            }
            // The candidate is sized with tag1View's padding plus the placeholder. For example,
            // with measuredWidth 300, one shown tag of 80 text plus 20 padding, and a candidate of
            // 150 text plus 20 padding, the sum of 270 is under 300 and the tag fits. The
            // candidate's own left margin is not added.
            occupiedWidth = (int) (occupiedWidth + (phWidth + paint.measureText(tagValue) + tag1View.getPaddingLeft() + tag1View.getPaddingRight()));

            if (occupiedWidth < measuredWidth) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // Any exception while measuring, such as a child that is not a TextView, counts as
            // fitting.
            return true;
        }
    }

    /**
     * 设置背景
     *
     * @param backgrouId
     */
    public void setTvBackground(int backgrouId) {
        for (TextView childView : tagViews) {
            childView.setBackgroundResource(backgrouId);
        }
    }

    public void setTextColor(int color) {
        for (TextView textView : tagViews) {
            textView.setTextColor(color);
        }
    }

    /**
     * Applies to all three views. The new size also changes the paint that isFittingWidth measures
     * with, which matters only for tags rendered afterwards.
     */
    public void setTextSize(float size) {
        for (TextView textView : tagViews) {
            textView.setTextSize(size);
        }
    }

    public interface TagClickListener {
        void onTagClicked(SellerTagInfo tagInfo);
    }

    public void setPlaceHolderStr(String str) {
        // Used only when tags are next rendered. Already shown tags keep their text.
        placeHolder = str;
    }

    public void setUtParam(String utName){
        utEventName = utName;
    }
}
