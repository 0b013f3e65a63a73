/*
 * Binds a points summary card. bindData formats the point count and deduction amount into an HTML
 * sentence with both values bold and colored. It also wires the spend button to open the model's
 * weex route, with the model's URL appended as a downgradeUrl query parameter.
 */
package com.jalnelix.android.wdb.order.adapter.viewholder;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.model.response.VpointInfoResponse;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class VpointInfoViewHolder extends BaseViewHolder {
    private TextView contentTextView;
    private Button spendButton;
    private Context context;

    public VpointInfoViewHolder(View itemView) {
        super(itemView);
        contentTextView = itemView.findViewById(R.id.txt_show_credit_content);
        spendButton = itemView.findViewById(R.id.button_show_credit_spend);
        context = itemView.getContext();
    }

    public void bindData(final VpointInfoResponse model) {
        String content = String.format(
                "<html><body>你有 <font color=\"#BD8543\" ><b>%1$s</b></font> 积分，" +
                        "大约可抵 <font color=\"#BD8543\"><b>%2$s</b></font> 元</body></html>",
                model.getVpoint() + "", model.getDeduction() + ""
        );
        // Html.fromHtml turns the font and b tags into color and bold spans for the TextView.
        contentTextView.setText(Html.fromHtml(content));

        spendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String weex = model.getWeex();
                // The separator depends on whether the route already has a query: "page?a=1" gets
                // "&downgradeUrl=...", and "page" gets "?downgradeUrl=...". Uri.encode escapes the
                // URL so its own ? and & stay inside the one parameter value.
                RouteUtils.route(context, weex + (weex != null && weex.contains("?") ? "&" : "?")
                        + "downgradeUrl=" + Uri.encode(model.getUrl()));
            }
        });
    }
}
