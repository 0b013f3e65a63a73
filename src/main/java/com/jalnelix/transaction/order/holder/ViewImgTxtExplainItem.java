/*
 * Shows a vertical stack of full-width images, one per URL. create inflates the row layout under a
 * parent without attaching it. bindImages rebuilds the child image views on every bind.
 */
package com.jalnelix.transaction.order.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.transaction.R;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.ArrayList;

public class ViewImgTxtExplainItem extends RecyclerView.ViewHolder {
    LinearLayout rootLayout;

    public ViewImgTxtExplainItem(@NonNull View itemView) {
        super(itemView);
        rootLayout = itemView.findViewById(R.id.ll_img_txt_root);
    }

    public static ViewImgTxtExplainItem create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_order_img_txt_explain, parent,false);
        return new ViewImgTxtExplainItem(view);
    }

    public void bindImages(ArrayList<String> imgList) {
        // Clearing the children first stops a recycled holder from piling new images on top of
        // those from earlier binds.
        rootLayout.removeAllViews();
        for (String img : imgList) {
            WDImageView imageView = new WDImageView(itemView.getContext());
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each image spans the row's width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            imageView.setLayoutParams(lp);
            WdImageUrl wdImageUrl = WdImageUrl.from(img);
            // The ratio comes from the URL through WdImageUrl, with 1.0f passed in. It is set on
            // the view before loading starts.
            float ratio = wdImageUrl.getRatioInPath(1.0f);
            imageView.setAspectRatio(ratio);
            imageView.load(img);
            rootLayout.addView(imageView);
        }
    }
}
