/*
 * Renders one recommended-tag cell and opens that tag's detail screen when the cell is tapped. The
 * constructor inflates the cell layout and attaches the click handler. bind() then stores the tag
 * item and tracking value and fills the views. openTagDetail() reads those same stored fields, so
 * a click before any bind, or after bind(null, ...), does nothing.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeTagItemBean;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 推荐标签
 */
public class SimilarTagCellView extends RelativeLayout {

    private TextView nameView;
    private WdImageView bgImage;
    private TextView reasonView;
    private Context context;
    private HomeTagItemBean tagItem;
    private int position;
    private String spoor;

    public SimilarTagCellView(Context context, int position) {
        super(context);
        this.context = context;
        this.position = position;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.wdb_homepage_similar_tag_item, this, true);
        bgImage = findViewById(R.id.tag_bg);
        nameView = findViewById(R.id.tag_name);
        reasonView = findViewById(R.id.reason);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openTagDetail();
            }
        });
    }

    /**
     * Both fields are stored before the null check. A null item therefore turns later clicks into
     * no-ops, while the views keep what they last showed.
     */
    public void bind(HomeTagItemBean tagItem, String spoor) {
        this.tagItem = tagItem;
        this.spoor = spoor;
        if (tagItem == null) {
            return;
        }
        SpannableString ss = new SpannableString("#" + this.tagItem.tag);
        // The span covers only index 0, so just the leading "#" takes the parsed tag colour. For
        // example, tag "coffee" becomes "#coffee" and only the "#" is tinted.
        ss.setSpan(new ForegroundColorSpan(HomeUiUtil.parseTagColor(this.tagItem.tagBgColor)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        nameView.setText(ss);
        bgImage.load(this.tagItem.tagImage);
        if (!TextUtils.isEmpty(this.tagItem.recReason)) {
            reasonView.setText(this.tagItem.recReason);
            reasonView.setVisibility(VISIBLE);
        } else {
            // Clearing the text as well as hiding the view stops a re-bound cell from keeping an
            // earlier item's reason.
            reasonView.setText("");
            reasonView.setVisibility(GONE);
        }
    }

    private void openTagDetail() {
        if (tagItem == null) {
            return;
        }
        // The click event carries the tag id, the spoor value passed to bind(), and a fixed
        // cardType value.
        Map<String, String> options = new HashMap<>();
        options.put("tagId", tagItem.tagId);
        options.put("spoor", spoor);
        options.put("cardType", "55");
        WDUT.commitClickEvent("tag_similar_tag", options);

        Bundle bundle = new Bundle();
        bundle.putString("tagName", tagItem.tag);
        bundle.putString("tagId", tagItem.tagId);
        // The route is opened with the application context from AppUtil, not with this view's
        // context.
        WDBRoute.shopTagDetail(AppUtil.getAppContext(), bundle);
    }
}
