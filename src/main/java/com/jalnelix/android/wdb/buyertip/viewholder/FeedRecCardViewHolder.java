/*
 * Shows one recommendation feed card: an author header, a reason line, a title, an expandable
 * description and an optional nine-picture grid. The constructor finds the views and sets one
 * click listener on the author area, which reads the author stored by the latest bind. bind fills
 * the views from the card bean and builds a fresh grid adapter whose taps open the full-screen
 * image viewer at the tapped index.
 */
package com.jalnelix.android.wdb.buyertip.viewholder;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.ui.adapter.NineImgAdapter;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.AuthorInfo;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsFeedCardBean;
import com.jalnelix.android.wdb.buyertip.view.NineImageView;
import com.jalnelix.android.wdb.buyertip.view.ShrinkTextView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

import melrelor.util.UserNavigator;

public class FeedRecCardViewHolder extends BaseViewHolder {
    private TextView contentTitle;
    private ShrinkTextView contentExpand;
    private TextView userNameText;
    private TextView userRecDesc;
    private WdImageView userHeader;


    private NineImageView nineImageView;

    /**
     * Author of the most recently bound card, read at click time by the listener installed once in
     * initListeners.
     */
    private AuthorInfo author;

    public FeedRecCardViewHolder(View itemView) {
        super(itemView);

        initViews();
        initListeners();
    }

    private void initViews() {
        userHeader = itemView.findViewById(R.id.user_header);
        userNameText = itemView.findViewById(R.id.user_name);
        userRecDesc = itemView.findViewById(R.id.user_rec_desc);

        contentTitle = itemView.findViewById(R.id.content_title);
        contentExpand = itemView.findViewById(R.id.content_expand);
        nineImageView = itemView.findViewById(R.id.img_nine_grid);
    }

    private void initListeners() {
        itemView.findViewById(R.id.user_info_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user page opens only when an author is bound and has a non-empty userId.
                if (null != author && !TextUtils.isEmpty(author.userId)) {
                    UserNavigator.openUserPage(v.getContext(), author.userId);
                }
            }
        });
    }

    public void bind(final BuyerTipsFeedCardBean feedCardBean) {
        // A null bean returns at once, so the views keep whatever the previous bind put there.
        if (feedCardBean == null) {
            return;
        }

        // If creator is null, author, header and name are cleared.
        author = feedCardBean.creator;
        userHeader.load(author != null ? author.headUrl : null);
        userNameText.setText(author != null ? author.nickName : "");

        // An empty or blank recRean falls back to purchase counts. A buyItemNum of 2 or more gives
        // "买过这件商品N次" (bought this item N times); otherwise a buyNum of 2 or more gives "在这家店买过N次"
        // (bought in this shop N times); otherwise the line is hidden. Example: buyItemNum 1 and
        // buyNum 3 show the shop line with 3.
        if (TextUtils.isEmpty(feedCardBean.recRean) || TextUtils.isEmpty(feedCardBean.recRean.trim())) {
            if (feedCardBean.buyItemNum >= 2L) {
                userRecDesc.setText(String.format("买过这件商品%s次", feedCardBean.buyItemNum));
                userRecDesc.setVisibility(View.VISIBLE);
            } else if (feedCardBean.buyNum >= 2L) {
                userRecDesc.setText(String.format("在这家店买过%s次", feedCardBean.buyNum));
                userRecDesc.setVisibility(View.VISIBLE);
            } else {
                userRecDesc.setText("");
                userRecDesc.setVisibility(View.GONE);
            }
        } else {
            // A non-blank recRean wins over both counts and is shown trimmed.
            userRecDesc.setText(feedCardBean.recRean.trim());
            userRecDesc.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(feedCardBean.title)) {
            contentTitle.setVisibility(View.VISIBLE);
            contentTitle.setText(feedCardBean.title);
        } else {
            contentTitle.setVisibility(View.GONE);
        }

        contentExpand.setText(feedCardBean.description);

        // type 2 shows no image grid
        if (feedCardBean.type == 2) {
            nineImageView.setVisibility(View.GONE);
        } else {
            // Other types show the grid only when pics has at least one entry.
            if (feedCardBean.pics == null || feedCardBean.pics.size() == 0) {
                nineImageView.setVisibility(View.GONE);
            } else {
                nineImageView.setVisibility(View.VISIBLE);
                final List<String> pics = feedCardBean.pics;
                // A new adapter on each bind captures this card's pics; its callbacks cast each
                // item to String because the grid data is a List of String.
                NineImgAdapter nineImgAdapter = new NineImgAdapter() {
                    @Override
                    public void ItemClick(Context context, WdImageView imageView, int index, Object o) {
                        openImageViewer(context, imageView, index, (String) o);
                    }

                    @Override
                    public void defineImg(Context context, WdImageView imageView, Object o) {
                        loadImage(context, imageView, (String) o);
                    }

                    public void loadImage(Context context, WdImageView iv, String url) {
                        iv.load(url);
                    }

                    public void openImageViewer(Context context, WdImageView imageView, int index, String s) {
                        ArrayList<String> listUrl = new ArrayList<>();
                        // Copied into an ArrayList because Bundle.putStringArrayList takes that
                        // type; the viewer gets the whole list and the tapped index.
                        listUrl.addAll(pics);
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("listUrl", listUrl);
                        bundle.putInt("position", index);
                        WDBRoute.commentImage(context, bundle);
                    }
                };
                nineImageView.setAdapter(nineImgAdapter);
                nineImageView.setImgData(pics);
            }
        }
    }
}
