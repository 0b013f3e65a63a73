package com.jalnelix.android.wdb.homepage.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.PersonalCommonFeedBean;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.homepage.util.ImageUtil2;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;

/**
 * The video card views of the profile lists (cover, title, author, play count) bound from a
 * profile feed; a tap opens the feed's detail.
 */
class PersonalFeedCardBinder {
    private final WdImageView coverImage;
    private final TextView titleText;
    private final View itemRoot;
    private final WdImageView userLogo;
    private final TextView userName;
    private final TextView viewNumText;

    PersonalFeedCardBinder(View root) {
        coverImage = root.findViewById(R.id.image);
        titleText = root.findViewById(R.id.title);
        itemRoot = root.findViewById(R.id.item_root);
        userLogo = root.findViewById(R.id.user_logo);
        userName = root.findViewById(R.id.user_name);
        viewNumText = root.findViewById(R.id.view_num);
    }

    void bind(final PersonalCommonFeedBean feed) {
        String cover = !TextUtils.isEmpty(feed.gifCover) ? ImageUtil2.toUrl(feed.gifCover) : feed.coverUrl;
        if (coverImage != null && !TextUtils.isEmpty(cover)) {
            coverImage.load(cover);
        }
        if (titleText != null) {
            titleText.setText(!TextUtils.isEmpty(feed.videoDescription) ? feed.videoDescription : feed.feedContent);
        }
        if (userLogo != null) {
            String logo = !TextUtils.isEmpty(feed.getFinalLogoStr()) ? feed.getFinalLogoStr() : feed.userLogo;
            if (!TextUtils.isEmpty(logo)) {
                userLogo.load(logo);
            }
        }
        if (userName != null) {
            userName.setText(!TextUtils.isEmpty(feed.getFinalNameStr()) ? feed.getFinalNameStr() : feed.userName);
        }
        if (viewNumText != null) {
            viewNumText.setText(String.format("%s", HomeUiUtil.formatCount(feed.videoPlayNum)));
        }
        View clickView = itemRoot != null ? itemRoot : coverImage;
        if (clickView != null) {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(v, feed);
                }
            });
        }
    }

    static void openDetail(View v, PersonalCommonFeedBean feed) {
        if (TextUtils.isEmpty(feed.feedId)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(feed.authorId)) {
            params.put("authorId", feed.authorId);
        }
        params.put("feedId", feed.feedId);
        WDBRoute.navToFeedDetail(v.getContext(), params);
    }
}
