/*
 * Shows a seller-note card inside the shared feed card. createCardContent inflates the note
 * layout, initCardLayout looks up its views, and bindData fills them from the bean's
 * VapSellerNoteFeedBean. A note with an image shows it under a gradient with white text; a note
 * without one hides the image and uses a flat background with gray text. A click on the main
 * content tracks the event and opens the note URL as a static web page.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.SellerNoteFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.VapSellerNoteFeedBean;
import com.jalnelix.android.wdb.follow.util.FeedTrackParams;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class SellerNoteViewHolder extends FeedCardViewHolder<SellerNoteFeedFlowBeanVap> {


    private ViewGroup noteArea;
    private TextView summaryView;
    private TextView noteTitleView;
    private WdImageView noteImage;
    private ViewGroup mainContent;

    public SellerNoteViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public View createCardContent(ViewGroup parent) {
        // Because parent is passed as root, the layout is attached to parent, and parent itself is
        // returned rather than the inflated child.
        return LayoutInflater.from(context).inflate(R.layout.wdb_follow_shop_note_content, parent);
    }

    @Override
    public void initCardLayout(View cardlayout) {
        noteImage = cardlayout.findViewById(R.id.item_note_image);
        noteTitleView = cardlayout.findViewById(R.id.item_note_title);
        noteArea = cardlayout.findViewById(R.id.note_area);
        summaryView = cardlayout.findViewById(R.id.item_note_summary);
        mainContent = cardlayout.findViewById(R.id.maincontent);

    }

    @Override
    public void bindData(int position, View itemView, ViewGroup parent, final SellerNoteFeedFlowBeanVap bean) {
        // A null bean, or a feed of another type, returns without touching the views, so they keep
        // the previous item's content.
        if (bean == null || !(bean.feed instanceof VapSellerNoteFeedBean)) {
            return;
        }
        final VapSellerNoteFeedBean noteFeed = bean.feed;
        if (noteFeed.noteImg == null || noteFeed.noteImg.length() <= 0) {
            noteImage.setVisibility(View.GONE);
            try {
                noteArea.setBackgroundColor(Color.parseColor("#F8FAFC"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            noteTitleView.setTextColor(context.getResources().getColor(R.color.wdb_follow_gray00));
            summaryView.setTextColor(context.getResources().getColor(R.color.wdb_follow_gray30));

        } else {
            // An earlier bind without an image may have hidden this view.
            if (noteImage.getVisibility() == View.GONE) {
                noteImage.setVisibility(View.VISIBLE);
            }
            noteImage.load(noteFeed.noteImg);
            noteArea.setBackgroundResource(R.drawable.wdb_follow_gradient_cover);
            noteTitleView.setTextColor(context.getResources().getColor(R.color.wdb_follow_white));
            summaryView.setTextColor(context.getResources().getColor(R.color.wdb_follow_white));
        }
        noteTitleView.setText(noteFeed.noteTitle);
        summaryView.setText(noteFeed.feedContent);
        // The listener captures this bind's bean and noteFeed. Each bind replaces it, so a click
        // always uses the latest note URL.
        mainContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NullMap<String, String> params = FeedTrackParams.buildFeedParams(bean, bean.getUTPosition());
                params.put("url", noteFeed.noteUrl);
                WDUT.commitClickEvent("feedcard_content", params);

                HybridClient.toStaticH5(context, noteFeed.noteUrl);
            }
        });

    }
}
