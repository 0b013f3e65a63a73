/*
 * Renders one row of an anchor-helper ranking. Ranks "1", "2" and "3" show a medal drawable in the
 * icon view with the rank text hidden, and any other rank string is shown as text with the icon
 * hidden. bind also fills the head image, name, phone and invited count, and returns without
 * touching the views when given null.
 */
package com.jalnelix.android.wdb.melrelor.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.HelpSortItem;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * @description 主播助力视图holder
 */
public class LiveHelpSortViewHolder extends BaseViewHolder {

    private TextView sortText;
    private ImageView sortIcon;
    private WdImageView headImage;
    private TextView titleText;
    private TextView subtitleText;
    private TextView numText;

    public LiveHelpSortViewHolder(View itemView) {
        super(itemView);
        sortText = itemView.findViewById(R.id.item_sort);
        sortIcon = itemView.findViewById(R.id.item_sort_im);
        headImage = itemView.findViewById(R.id.item_head);
        titleText = itemView.findViewById(R.id.item_title);
        subtitleText = itemView.findViewById(R.id.item_subtitle);
        numText = itemView.findViewById(R.id.item_num);
    }

    public void bind(HelpSortItem helpAnchor, int position) {
        if (helpAnchor == null) {
            return;
        }
        // The rank is compared as a string, so only the exact strings "1", "2" and "3" get a
        // medal.
        if (helpAnchor.getRank().equals("1")) {
            sortText.setVisibility(View.GONE);
            sortIcon.setVisibility(View.VISIBLE);
            sortIcon.setBackgroundResource(R.drawable.wdb_live_sort_one);
        } else if (helpAnchor.getRank().equals("2")) {
            sortText.setVisibility(View.GONE);
            sortIcon.setVisibility(View.VISIBLE);
            sortIcon.setBackgroundResource(R.drawable.wdb_live_sort_two);
        } else if (helpAnchor.getRank().equals("3")) {
            sortText.setVisibility(View.GONE);
            sortIcon.setVisibility(View.VISIBLE);
            sortIcon.setBackgroundResource(R.drawable.wdb_live_sort_three);
        } else {
            // Every branch sets both visibilities, because a recycled row may still show the medal
            // or the text from its previous bind.
            sortText.setVisibility(View.VISIBLE);
            sortIcon.setVisibility(View.GONE);
            sortText.setText(helpAnchor.getRank());
        }
        headImage.load(helpAnchor.getHeadImg());
        titleText.setText(helpAnchor.getUserName());
        subtitleText.setText(helpAnchor.getPhone());
        // Concatenating with "" turns the count into text, so setText never receives a bare int,
        // which TextView would read as a string resource id.
        numText.setText(helpAnchor.getInvited() + "");
    }
}
