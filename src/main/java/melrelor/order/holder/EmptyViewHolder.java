/*
 * Shows the empty state of an order list. The constructor looks up an icon view and a text view
 * once, and showEmpty fills them each time it is called.
 */
package melrelor.order.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.ui.WDErrorIcon;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class EmptyViewHolder extends BaseViewHolder {

    private ImageView emptyIcon;
    private TextView emptyText;

    public EmptyViewHolder(View itemView) {
        super(itemView);
        emptyIcon = itemView.findViewById(R.id.des_iv);
        emptyText = itemView.findViewById(R.id.des_tv);
    }

    /**
     * Always sets the same empty-order icon; only the message changes, taken from the caller's
     * text.
     */
    public void showEmpty(String text){
        emptyIcon.setImageResource(WDErrorIcon.emptyOrder);
        emptyText.setText(text);
    }
}
