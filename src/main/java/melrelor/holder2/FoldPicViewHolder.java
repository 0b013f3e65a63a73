package melrelor.holder2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.description.BaseDescriptionBean;
import com.jalnelix.android.wdb.goods.bean.description.DescriptionFoldPicBean;

/**
 * Row standing for the pictures the gateway folded away (type 10000): it tells how many there are.
 */
public class FoldPicViewHolder extends RecyclerView.ViewHolder implements DescriptionItemBinder {
    private final TextView count;

    public FoldPicViewHolder(View itemView) {
        super(itemView);
        count = itemView.findViewById(R.id.fold_pic_count);
    }

    @Override
    public void bind(int position, View itemView, BaseDescriptionBean bean, int spacing) {
        DescriptionHolders.applySpacing(itemView, spacing);
        int folded = bean instanceof DescriptionFoldPicBean ? ((DescriptionFoldPicBean) bean).count : 0;
        count.setText(itemView.getResources().getString(R.string.wdb_goods_fold_pic_count, folded));
    }
}
