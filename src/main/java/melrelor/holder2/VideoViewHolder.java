package melrelor.holder2;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.description.BaseDescriptionBean;
import com.jalnelix.android.wdb.goods.bean.description.DescriptionVideoBean;
import com.jalnelix.android.wdb.goods.view.commodity.detailchild.DescriptionVideoView;

/**
 * Video of the description (types 4 and 11): DescriptionVideoView plays it, tracked with the item id.
 */
public class VideoViewHolder extends RecyclerView.ViewHolder implements DescriptionItemBinder {
    private final DescriptionVideoView videoView;
    private final String itemId;

    public VideoViewHolder(View itemView, Context context, String itemId) {
        super(itemView);
        this.itemId = itemId;
        videoView = itemView.findViewById(R.id.description_video);
    }

    @Override
    public void bind(int position, View itemView, BaseDescriptionBean bean, int spacing) {
        DescriptionHolders.applySpacing(itemView, spacing);
        videoView.bindData(bean instanceof DescriptionVideoBean ? (DescriptionVideoBean) bean : null, itemId);
    }
}
