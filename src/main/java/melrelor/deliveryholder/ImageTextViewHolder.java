/*
 * Fills a vertical container in a recycled list row with one remote image per URL. The static
 * factory inflates the row layout without attaching it, and setImages rebuilds the image children
 * on every bind.
 */
package melrelor.deliveryholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.transaction.R;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.ArrayList;

public class ImageTextViewHolder extends RecyclerView.ViewHolder {

    LinearLayout rootLayout;

    public ImageTextViewHolder(View itemView) {
        super(itemView);
        rootLayout = itemView.findViewById(R.id.ll_img_txt_root);
    }

    public static ImageTextViewHolder create(ViewGroup parent) {
        return new ImageTextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_order_img_txt_explain,parent, false));
    }

    /**
     * Clears old children first because a recycled holder keeps the views from its previous bind;
     * an empty list leaves the row with no images.
     */
    public void setImages(ArrayList<String> image_arr) {
        rootLayout.removeAllViews();
        for (String img:image_arr) {
            WDImageView imageView = new WDImageView(itemView.getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layoutParams);
            WdImageUrl from = WdImageUrl.from(img);
            // Width is matched to the parent, so the height follows the ratio WdImageUrl reads
            // from the URL path, called here with 1f.
            imageView.setAspectRatio(from.getRatioInPath(1f));
            imageView.load(img);
            rootLayout.addView(imageView);
        }
    }
}
