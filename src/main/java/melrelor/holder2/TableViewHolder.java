package melrelor.holder2;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.description.BaseDescriptionBean;
import com.jalnelix.android.wdb.goods.bean.description.DescriptionTableContent;

import java.util.List;

/**
 * Table of the description (type 14): one table row a bean row, one cell a string.
 */
public class TableViewHolder extends RecyclerView.ViewHolder implements DescriptionItemBinder {
    private final TableLayout table;

    public TableViewHolder(View itemView) {
        super(itemView);
        table = itemView.findViewById(R.id.description_table);
    }

    @Override
    public void bind(int position, View itemView, BaseDescriptionBean bean, int spacing) {
        DescriptionHolders.applySpacing(itemView, spacing);
        table.removeAllViews();
        if (!(bean instanceof DescriptionTableContent) || ((DescriptionTableContent) bean).rows == null) {
            return;
        }
        int pad = Math.round(6 * itemView.getResources().getDisplayMetrics().density);
        for (List<String> cells : ((DescriptionTableContent) bean).rows) {
            TableRow row = new TableRow(itemView.getContext());
            if (cells != null) {
                for (String cell : cells) {
                    TextView text = new TextView(itemView.getContext());
                    text.setPadding(pad, pad, pad, pad);
                    text.setText(cell);
                    row.addView(text);
                }
            }
            table.addView(row);
        }
    }
}
