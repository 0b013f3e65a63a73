/*
 * Shows one tappable line about instalment payment. setData chooses between the dynamic memo and
 * the fallback unite memo, then sets the text, the arrow icon and a click handler that opens the
 * link through HybridClient and logs a click. A pre-draw listener, registered only while the view
 * is attached, sends one exposure event the first time the view has a visible area.
 */
package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;

import java.util.HashMap;
import java.util.Map;

public class NewSpaceInstallmentView extends FrameLayout {

    public NewSpaceInstallmentView(Context context) {
        super(context);
    }

    public NewSpaceInstallmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TextView contentText;
    public VIcon icon;

    /**
     * Inflates the layout into this frame, binds the text and icon, and sets the icon glyph.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_goods_new_installment_layout, this);
        contentText = findViewById(R.id.instalment_new_space_content_tv);
        icon = findViewById(R.id.instalment_new_space_content_icon);
        icon.setIconData("&#xe739;");
    }

    private ItemInfoResponse.InstalmentPayInfo payInfo;

    public void setData(ItemInfoResponse.InstalmentPayInfo payInfo) {
        this.payInfo = payInfo;
        // A null payload hides the view and leaves everything else as it was.
        if (payInfo == null) {
            this.setVisibility(GONE);
            return;
        }

        // Captured as finals, so the click handler below uses the strings from this call, whereas
        // the unite branch reads payInfo's fields at click time.
        final String content = payInfo.mercuryMemo;
        final String url = payInfo.mercuryUrl;
        // With an empty memo, showSpace 1 shows the unite memo and link instead; any other value
        // hides the view.
        if (TextUtils.isEmpty(content)) {//如果空间动态为空，则空间动态入口不展示
            if (payInfo.showSpace == 1) {
                this.setVisibility(VISIBLE);
                contentText.setText(payInfo.uniteMemo);
                this.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HybridClient.request(v.getContext(), payInfo.uniteUrl);
                        Map<String, String> args = new HashMap<>();
                        args.put("url", payInfo.uniteUrl);
                        args.put("content", payInfo.uniteMemo);
                        args.put("position", "1");
                        WDUT.commitClickEvent("instalmentBanner", args);
                    }
                });
            } else {
                this.setVisibility(GONE);
            }
        } else {
            this.setVisibility(VISIBLE);
            contentText.setText(content);
            // Without a link the arrow is hidden and any click handler left by an earlier setData
            // is removed, so the line becomes plain text.
            if (TextUtils.isEmpty(url)) {
                icon.setVisibility(GONE);
                this.setOnClickListener(null);
            } else {
                icon.setVisibility(VISIBLE);
                this.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HybridClient.request(v.getContext(), url);
                        Map<String, String> args = new HashMap<>();
                        args.put("url", url);
                        args.put("content", content);
                        args.put("position", "1");
                        WDUT.commitClickEvent("instalmentBanner", args);
                    }
                });
            }
        }
    }

    private boolean exposed = false;

    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            Rect rect = new Rect();
            // getLocalVisibleRect returns false while no part of the view is on screen, so the
            // event waits until some of it is.
            boolean visible = NewSpaceInstallmentView.this.getLocalVisibleRect(rect);
            // exposed is never reset, so each instance reports once; the arguments always come
            // from the unite fields, whichever branch setData showed.
            if (visible && !exposed) {//曝光
                exposed = true;
                TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder()
                        .setEventId(2201)
                        .setArg1("instalmentBanner");
                HashMap<String, String> args = new HashMap<>();
                args.put("url", payInfo.uniteUrl);
                args.put("content", payInfo.uniteMemo);
                args.put("position", "1");
                builder.setArgs(args);
                WDUT.commitEvent(builder);
            }
            // Returning true lets the frame draw.
            return true;
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Mirrors the add in onAttachedToWindow so a detached view stops receiving pre-draw
        // callbacks.
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }
}
