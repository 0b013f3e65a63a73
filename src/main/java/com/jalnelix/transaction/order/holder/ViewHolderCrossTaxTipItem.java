/*
 * Shows the cross-border consent sentence with three tappable agreement titles, each opening its
 * own page through Nav; bindTips rebuilds the whole text on every call.
 */
package com.jalnelix.transaction.order.holder;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.nav.Nav;
import com.jalnelix.transaction.R;

public class ViewHolderCrossTaxTipItem extends RecyclerView.ViewHolder {
    private TextView descTv;

    public ViewHolderCrossTaxTipItem(@NonNull View itemView) {
        super(itemView);
        descTv = itemView.findViewById(R.id.tv_desc);
    }

    public void bindTips() {
        SpannableStringBuilder builder = new SpannableStringBuilder("提交订单即表示你同意");

        builder.append("《消费者告知书》");
        builder.append("、《跨境商品交易授权须知》");
        builder.append("及《跨境商品配送服务协议》");

        // Span offsets count characters of the built text: the 10-character lead-in ends at 10,
        // and the first 8-character title spans 10 to 18.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Only the color is set and super is not called, so the link text gets this blue
                // and none of the default link styling such as the underline.
                ds.setColor(Color.parseColor("#4A90E2"));
            }

            @Override
            public void onClick(@NonNull View widget) {
                Nav.from(itemView.getContext()).toUri("https://vmspub.shop.example/gaia/49181/26b5a22d.html");
            }
        }, 10, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The range 19 to 31 skips the separator at 18 and covers the 12-character second title.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#4A90E2"));
            }

            @Override
            public void onClick(@NonNull View widget) {
                Nav.from(itemView.getContext()).toUri("http://k.shop.example/saNnIt81");
            }
        }, 19, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The range 32 to 44 skips the joining character at 31 and covers the last title up to the
        // end of the text. Editing any appended string shifts these offsets.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#4A90E2"));
            }

            @Override
            public void onClick(@NonNull View widget) {
                Nav.from(itemView.getContext()).toUri("http://k.shop.example/3lvAKkoE");
            }
        }, 32, 44, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the ClickableSpans draw but receive no taps.
        descTv.setMovementMethod(LinkMovementMethod.getInstance());
        descTv.setText(builder);
    }
}
