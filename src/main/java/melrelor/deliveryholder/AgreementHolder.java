/*
 * Renders the checkout agreement sentence in one TextView and turns the three bracketed document
 * titles into tappable links, each opening a fixed page through Nav. The holder keeps no state
 * beyond its view reference, so bind can run on every rebind and simply rebuilds the text.
 */
package melrelor.deliveryholder;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.nav.Nav;
import com.jalnelix.transaction.R;

/**
 * @Description: 协议
 */
public class AgreementHolder extends RecyclerView.ViewHolder {
    private TextView agreementText;

    public AgreementHolder(View itemView) {
        super(itemView);

        agreementText = itemView.findViewById(R.id.tv_desc);
    }

    public void bind() {
        // The span offsets below are hard-coded character positions in this string. The lead-in is
        // 10 characters, so the first title covers 10–18. The next two pieces each start with a
        // one-character separator that the spans skip, giving 19–31 and 32–44. Changing any piece
        // of text means recomputing all three ranges.
        SpannableStringBuilder builder = new SpannableStringBuilder("提交订单即表示你同意")
                .append("《消费者告知书》")
                .append("、《跨境商品交易授权须知》")
                .append("及《跨境商品配送服务协议》");
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#4A90E2"));
            }

            @Override
            public void onClick(View widget) {
                Nav.from(itemView.getContext()).toUri("https://vmspub.shop.example/gaia/49181/26b5a22d.html");
            }
        }, 10, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#4A90E2"));
            }

            @Override
            public void onClick(View widget) {
                Nav.from(itemView.getContext()).toUri("http://k.shop.example/saNnIt81");
            }
        }, 19, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#4A90E2"));
            }

            @Override
            public void onClick(View widget) {
                Nav.from(itemView.getContext()).toUri("http://k.shop.example/3lvAKkoE");
            }
        }, 32, 44, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the titles show in
        // color but ignore clicks.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(builder);
    }
}
