package melrelor.holder2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.description.BaseDescriptionBean;
import com.jalnelix.android.wdb.goods.bean.description.DescriptionTxtBean;

/**
 * Text block of the description (type 1).
 */
public class TextViewHolder extends RecyclerView.ViewHolder implements DescriptionItemBinder {
    private final TextView text;

    public TextViewHolder(View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.description_txt);
    }

    @Override
    public void bind(int position, View itemView, BaseDescriptionBean bean, int spacing) {
        DescriptionHolders.applySpacing(itemView, spacing);
        text.setText(bean instanceof DescriptionTxtBean ? ((DescriptionTxtBean) bean).text : null);
    }
}
