/*
 * Shows a full-screen guide page with a subtitle whose characters at indexes 3 to 9 are colored
 * red, an example image and a close icon that finishes the page. onCreate sets the layout, binds
 * the views and then commits one event tagged with the popup tag. finish and the three
 * start-activity overrides each call ActivityStore, so that helper hears both when this page
 * leaves and when it opens another page.
 */
package com.jalnelix.android.wdb.shop.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.shop.R;
import com.vidan.android.navtomain.ActivityStore;

public class CollectGuideDialog extends DefaultActivity implements IForbidPage {

    private TextView subtitleText;
    private VIcon closeIcon;
    private WDImageView exampleImage;

    /**
     * Sent as arg1 of the event in reportShow, which marks the event as coming from this popup.
     */
    private static final String popupTag = "popup_firstcollect_up";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wdb_shop_dialog_collect_guide_layout);

        prepare();

        initViews();

        reportShow();
    }

    private void initViews() {
        subtitleText = findViewById(R.id.txt_subtitle);
        closeIcon = findViewById(R.id.close_btn);
        closeIcon.setIconData("&#xe75a;");
        exampleImage = findViewById(R.id.img_example);
        exampleImage.load(R.drawable.wdb_shop_focus_example);

        // Colors the characters at indexes 3 to 9 with wdb_shop_red00; the string resource needs
        // at least 10 characters, or setSpan throws.
        SpannableString span = new SpannableString(getString(R.string.wdb_shop_see_more_news));
        span.setSpan(new ForegroundColorSpan(Globals.getApplication().getResources().getColor(R.color.wdb_shop_red00)), 3, 10,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        subtitleText.setText(span);

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectGuideDialog.this.finish();
            }
        });
    }

    /**
     * Builds a trace with event id 2201 on page "shop" and commits it once per onCreate, so a
     * recreated page reports again.
     */
    private void reportShow() {
        TraceInfo.TraceBuilder pageAppear = new TraceInfo.TraceBuilder();
        pageAppear.setEventId(2201);
        pageAppear.setPage("shop");
        pageAppear.setArg1(popupTag);
        WDUT.commitEvent(pageAppear);
    }

    private void prepare() {
    }

    @Override
    public void finish() {
        // ActivityStore is called before super.finish(), so it sees the page before finishing
        // begins.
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
        // Recorded before super here because the super call's result is returned directly; the
        // other two overrides record after the start call.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
