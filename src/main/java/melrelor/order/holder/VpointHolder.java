/*
 * Shows a points balance and the cash amount it can offset, rendered from an HTML string, plus a
 * spend button. The button routes to the weex page and passes a fallback url.
 */
package melrelor.order.holder;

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

public class VpointHolder extends BaseViewHolder {

    /**
     * Taken from the view at construction and used for routing when the button is clicked.
     */
    private Context context;

    private TextView contentView;

    private Button spendButton;

    public VpointHolder(View view) {
        super(view);
        contentView = view.findViewById(R.id.txt_show_credit_content);
        spendButton = view.findViewById(R.id.button_show_credit_spend);
        context = view.getContext();
    }

    public void bindVpoint(final VpointInfoResponse vpoint) {
        // %1$s takes the point value and %2$s the deduction, each turned into a string by
        // concatenation. Html.fromHtml then renders both in bold with the given font colour.
        String html = String.format(
                "<html>" +
                        "<body>你有 <font color=\"#BD8543\" ><b>%1$s</b></font> 积分，大约可抵 <font color=\"#BD8543\"><b>%2$s</b></font> 元" +
                        "</body>" +
                        "</html>",
               vpoint.getVpoint()+"", vpoint.getDeduction()+"");
        contentView.setText(Html.fromHtml(html));
        spendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fallback url is encoded and appended as the downgradeUrl query value.
                String weex = vpoint.getWeex();
                // The separator depends on whether weex already has a query: "page?a=1" gets
                // "&downgradeUrl=...", and "page" gets "?downgradeUrl=...".
                RouteUtils.route(context, weex + (weex != null && weex.contains("?") ? "&" : "?")
                        + "downgradeUrl=" + Uri.encode(vpoint.getUrl()));
            }
        });
    }

}
