/*
 * Runs as an activity shown as a dialog. It displays the note text passed under the NOTE extra and
 * closes from its confirm button. After the layout is set, a global layout listener keeps the
 * scroll area's height between a minimum and a maximum. It does this by copying the text's
 * measured height, clamped, onto the scroll view, and it is removed in onDestroy. The finish and
 * start overrides report to ActivityStore around the normal behaviour.
 */
package com.jalnelix.android.wdb.shop.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.shop.R;
import com.vidan.android.navtomain.ActivityStore;

/**
 * 店铺说明弹框
 *
 */

public class ShopNoteDialog extends DefaultActivity implements IForbidPage {

    /**
     * Intent extra key under which callers pass the note text.
     */
    public static final String NOTE = "note";
    private ScrollView contentScroll;
    private TextView noteText;
    private TextView confirmButton;

    private String noteContent;
    /**
     * 内容区域的最小、最大高度
     **/
    private int minHeight = 84;
    /**
     * setupHeightAdjust overwrites this with a pixel value based on the screen height before any
     * layout reads it.
     */
    private int maxHeight = 320;

    private ViewTreeObserver layoutObserver;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_shop_dialog_note);
        initViews();
        setupHeightAdjust();
    }

    /**
     * 调整文字内容展示高度
     **/
    private void setupHeightAdjust() {
        //dp转为px
        minHeight = AppUtil.DensityUtil.dip2px(ShopNoteDialog.this, minHeight);
        // minHeight above is converted in place from 84 dp to pixels, so this method must run only
        // once per instance. For example, on a 2000 px tall screen at density 3, maxHeight is 1400
        // - 441 = 959 px and minHeight is 252 px.
        maxHeight = (int) ((AppUtil.getScreenHeight(AppUtil.getAppContext())) * 0.7
            - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 147));
        //设置弹框内容
        noteContent = getIntent().getStringExtra(NOTE);
        noteText.setText(noteContent);
        // The observer is captured once and kept so that onDestroy can remove this same listener.
        layoutObserver = noteText.getViewTreeObserver();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass, including the one triggered by setting the scroll
                // height. With the numbers above, a 100 px text gives a 252 px area, and a 1500 px
                // text gives 959 px with the rest scrolling.
                int height = noteText.getMeasuredHeight();
                if (height <= minHeight) {
                    height = minHeight;
                } else if (height >= maxHeight) {
                    height = maxHeight;
                }

                ViewGroup.LayoutParams params = contentScroll.getLayoutParams();
                params.height = height;
                contentScroll.setLayoutParams(params);
            }


        };
        layoutObserver.addOnGlobalLayoutListener(layoutListener);
    }

    private void initViews() {
        contentScroll = findViewById(R.id.scrollview_content);
        noteText = findViewById(R.id.tv_note_content);
        confirmButton = findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is recorded before the activity finishes.
                WDUT.commitClickEvent("know");
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ViewTreeObserver throws IllegalStateException when used after it stops being alive, so
        // the removal is skipped in that case.
        if (layoutObserver.isAlive()) {
            layoutObserver.removeOnGlobalLayoutListener(layoutListener);
        }

    }

    @Override
    public void finish() {
        // ActivityStore is told about this activity before it finishes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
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
        // This override records before delegating, while the two start overrides above record
        // after their superclass call.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

}
