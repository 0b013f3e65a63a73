/*
 * Shows a freight-information dialog activity built from two Intent extras: an optional
 * express-fee description and a serialized list of postage entries. onCreate first inflates the
 * layout and finds the views. adjustDialogLayout then reads the extras and appends one inflated
 * row per entry to contentContainer. Finally, the close icon is wired to finish. A postage row may
 * also hold a sub-list of free-postage lines, built as plain TextViews. The finish and
 * start-activity overrides report to ActivityStore around the superclass calls.
 */
package com.jalnelix.android.wdb.goods.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.util.TouchUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.activity.BaseDialogActivity;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;

/**
 * 运费信息弹层
 */
public class FreightDialogActivity extends BaseDialogActivity {

    private VIcon closeIcon;

    private LinearLayout contentContainer;

    /**
     * Read from the "post_info" extra and may be null, in which case no postage rows are added.
     */
    private ArrayList<ItemInfoResponse.PostageInfoNew> postageInfos;

    private String expressFeeDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: it sets the content view and assigns contentContainer and closeIcon,
        // which the next two calls dereference.
        initViews();
        adjustDialogLayout();
        setupCloseButton();
    }

    private void adjustDialogLayout() {
        postageInfos = (ArrayList<ItemInfoResponse.PostageInfoNew>) getIntent().getSerializableExtra("post_info");
        expressFeeDesc = getIntent().getStringExtra("express_fee_desc");
        // When the fee description is non-empty it becomes the first row, showing only its title,
        // because the logo and the free-postage area are hidden.
        if (!TextUtils.isEmpty(expressFeeDesc)) {
            LinearLayout itemLayout = inflateItemLayout(R.layout.wdb_goods_freight_item_layout, contentContainer);
            ((TextView) itemLayout.findViewById(R.id.freight_title)).setText(expressFeeDesc);
            itemLayout.findViewById(R.id.freight_content_ll).setVisibility(View.GONE);
            itemLayout.findViewById(R.id.freight_logo).setVisibility(View.GONE);
            contentContainer.addView(itemLayout);
        }

        // The null check sits in the loop condition, so a missing list skips the loop entirely.
        // Null entries inside the list are skipped without adding a row.
        for (int i = 0; postageInfos != null && i < postageInfos.size(); i++) {
            ItemInfoResponse.PostageInfoNew postageInfo = postageInfos.get(i);
            if (postageInfo != null) {
                LinearLayout itemLayout = inflateItemLayout(R.layout.wdb_goods_freight_item_layout, contentContainer);
                ((TextView) itemLayout.findViewById(R.id.freight_logo)).setText(postageInfo.deliveryTitle);
                ((TextView) itemLayout.findViewById(R.id.freight_title)).setText(postageInfo.deliveryDes);
                LinearLayout freightContentLl = itemLayout.findViewById(R.id.freight_content_ll);
                // The free-postage area is shown only when the sub-list has at least one entry.
                // Otherwise it is hidden and the row shows just the logo and the title.
                if (postageInfo.freePostageInfos != null && postageInfo.freePostageInfos.size() > 0) {
                    freightContentLl.setVisibility(View.VISIBLE);
                    for (int j = 0; postageInfo.freePostageInfos != null &&
                            j < postageInfo.freePostageInfos
                                    .size(); j ++) {
                        ItemInfoResponse.FreePostageInfo
                                freePostageInfo =
                                postageInfo.freePostageInfos.get(
                                        j);
                        TextView tvFreeInfo = new TextView(FreightDialogActivity.this);
                        tvFreeInfo.setTextColor(Color.parseColor("#999999"));
                        tvFreeInfo.setTextSize(13);
                        // Builds desc, a full-width colon, then area. Desc A with area B gives
                        // "A：B", only B gives "B", only A gives "A", and neither gives an empty
                        // line.
                        StringBuilder sb = new StringBuilder(
                                freePostageInfo.freePostageDesc == null ? "" : freePostageInfo.freePostageDesc);
                        if (!TextUtils.isEmpty(
                                freePostageInfo.freePostageDesc)
                                && !TextUtils.isEmpty(
                                freePostageInfo.freePostageAreaDesc)) {
                            sb.append("：");
                        }
                        if (!TextUtils.isEmpty(
                                freePostageInfo.freePostageAreaDesc)) {
                            sb.append(
                                    freePostageInfo.freePostageAreaDesc);
                        }
                        tvFreeInfo.setText(sb);
                        freightContentLl.addView(tvFreeInfo);
                    }
                } else {
                    freightContentLl.setVisibility(View.GONE);
                }

                contentContainer.addView(itemLayout);
            }
        }
    }

    private void setupCloseButton() {
        TouchUtil.expendTouchArea(closeIcon, 10);
        closeIcon.setIconData("&#xe738;");
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.wdb_goods_view_detail_dialog_freight);
        contentContainer = findViewById(R.id.content_container);
        closeIcon = findViewById(R.id.close_img);
    }

    /**
     * Inflates against the given parent with attachToRoot false, so the parent's layout params are
     * resolved but the caller must addView the result itself. The inflater comes from the
     * application context rather than this activity, and the layout's root must be a LinearLayout
     * or the cast throws.
     */
    private LinearLayout inflateItemLayout(int layoutResID, View viewGroup) {
        return (LinearLayout) LayoutInflater.from(AppUtil.getAppContext()).inflate(layoutResID,
                (ViewGroup) viewGroup, false);
    }

    @Override
    public void finish() {
        // detectAppTask runs before super.finish(). The three start overrides below call
        // recordStartNext after the superclass call, except startActivityIfNeeded, which calls it
        // first.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
