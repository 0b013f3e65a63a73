/*
 * Shows one recommended tag as a cover image, a "#"-prefixed name and an optional reason line. A
 * tap logs a click event and opens that tag's detail page: bind fills the inflated child views and
 * installs the listener, and trackClickAndOpenTag does the logging and routing.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.feed.HomeTagItemBean;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.Map;

public class SelectTagsItemView extends RelativeLayout {
    private WdImageView cover;
    private TextView tagName;
    private TextView reason;

    public SelectTagsItemView(Context context) {
        super(context);
        initViews();
    }

    public SelectTagsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Both constructors run this, so the child views exist before bind is called; the layout is
     * inflated straight into this RelativeLayout.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_select_tags_item, this);
        cover = findViewById(R.id.cover);
        tagName = findViewById(R.id.tag_name);
        reason = findViewById(R.id.reason);

    }

    /**
     * A null bean changes nothing and sets no click listener. The click reports ut_position as the
     * tracked index; position, title and totalCount are not read here.
     */
    public void bind(final HomeTagItemBean bean, String title, final int ut_position, final int position, String totalCount) {
        if (bean != null) {
            cover.showImgWithUri(bean.tagImage);
            if (!TextUtils.isEmpty(bean.tag)) {
                tagName.setText("#" + bean.tag);
            }

            if (!TextUtils.isEmpty(bean.recReason)) {
                reason.setText(bean.recReason);
                reason.setVisibility(VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the reason line's space in the layout.
                reason.setVisibility(INVISIBLE);
            }

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackClickAndOpenTag(bean.tag, bean.tagId, bean.spoor, ut_position);
                }
            });
        }
    }

    /**
     * The click event "find_select_sug_tag" is committed before routing, with tagId, spoor and the
     * index as a decimal string. The tag name and id then go to the tag detail route in a Bundle,
     * opened from the application context rather than this view's context.
     */
    private void trackClickAndOpenTag(String tagName, String tagId, String spoor, int position) {
        Map<String, String> map = new NullMap<>();
        map.put("tagId", tagId);
        map.put("index", position + "");
        map.put("spoor", spoor);
        WDUT.commitClickEvent("find_select_sug_tag", map);
        Bundle param = new Bundle();
        param.putString("tagName", tagName);
        param.putString("tagId", tagId);
        WDBRoute.shopTagDetail(AppUtil.getAppContext(), param);

    }
}
