package melrelor.holder2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.description.BaseDescriptionBean;
import com.jalnelix.android.wdb.goods.bean.description.DescriptionImgAlbum;
import com.jalnelix.android.wdb.goods.bean.description.DescriptionImgBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Album of the description (type 13): its pictures side by side in a scrolling row, each one at
 * its own aspect ratio.
 */
public class ImgAlbumViewHolder extends RecyclerView.ViewHolder implements DescriptionItemBinder {
    private final LinearLayout album;

    public ImgAlbumViewHolder(View itemView) {
        super(itemView);
        album = itemView.findViewById(R.id.description_album);
    }

    @Override
    public void bind(int position, View itemView, BaseDescriptionBean bean, int spacing) {
        DescriptionHolders.applySpacing(itemView, spacing);
        album.removeAllViews();
        if (!(bean instanceof DescriptionImgAlbum) || ((DescriptionImgAlbum) bean).imgs == null) {
            return;
        }
        int height = Math.round(200 * itemView.getResources().getDisplayMetrics().density);
        for (DescriptionImgBean img : ((DescriptionImgAlbum) bean).imgs) {
            if (img == null) {
                continue;
            }
            float ratio = img.width > 0 && img.height > 0 ? img.width * 1.0f / img.height : 1.0f;
            WdImageView view = new WdImageView(itemView.getContext());
            view.setAspectRatio(ratio);
            album.addView(view, new LinearLayout.LayoutParams(Math.round(height * ratio), ViewGroup.LayoutParams.MATCH_PARENT));
            view.load(img.url == null ? "" : img.url);
        }
    }
}
