package melrelor.holder2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.description.BaseDescriptionBean;

/**
 * The "more" row (type 1001) under a folded description: a tap asks the listener to spread it.
 */
public class MoreViewHolder extends RecyclerView.ViewHolder implements DescriptionItemBinder {

    public interface OnMoreClickListener {
        void onSpreadClicked();
    }

    private OnMoreClickListener listener;

    public MoreViewHolder(View itemView) {
        super(itemView);
        itemView.findViewById(R.id.description_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSpreadClicked();
                }
            }
        });
    }

    @Override
    public void bind(int position, View itemView, BaseDescriptionBean bean, int spacing) {
        DescriptionHolders.applySpacing(itemView, spacing);
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.listener = listener;
    }
}
