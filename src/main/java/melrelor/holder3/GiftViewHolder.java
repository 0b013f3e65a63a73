/*
 * Binds one gift message to a fixed row of views: optional admin and purple-V icons, the sender's
 * name, the gift name after 送出, a count of at least one and an optional gift image. Each non-null
 * bind sets the visibility of all three optional views, so a recycled row does not keep an icon or
 * image from its previous message. Icon end margins are recomputed first, so spacing follows
 * whether the admin icon is shown.
 */
package melrelor.holder3;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.CommentBean;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVBadgeRenderer;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import melrelor.admin.WdUtils;

/**
 * @description 礼物消息
 */
public class GiftViewHolder extends BaseViewHolder {

    private final TextView userName;
    private final WdImageView purpleVIcon;
    private final WdImageView giftImage;
    private final TextView giftCount;
    private final TextView giftName;
    private final WdImageView adminIcon;

    public GiftViewHolder(View view) {
        super(view);

        adminIcon = view.findViewById(R.id.wdb_live_gift_admin_icon);
        purpleVIcon = view.findViewById(R.id.wdb_live_gift_purple_v_icon);
        userName = view.findViewById(R.id.wdb_live_gift_user_name);
        giftName = view.findViewById(R.id.wdb_live_gift_name);
        giftImage = view.findViewById(R.id.wdb_live_gift_image);
        giftCount = view.findViewById(R.id.wdb_live_gift_count);

    }

    /**
     * A null comment returns before anything is touched, so the row keeps whatever the previous
     * bind showed.
     */
    public void bind(CommentBean commentBean) {
        if (commentBean == null) {
            return;
        }

        // Admin state is not passed to the renderer here; the admin icon is handled separately
        // below.
        PurpleVBadgeRenderer.BadgeInfo purpleVBadgeInfo = PurpleVBadgeRenderer.createPurpleVBadgeInfo(commentBean.isPurpleVMember(), commentBean.getPurpleVIconUrl(), false);

        boolean showAdmin = commentBean.getAdminFlag() == 1;
        updateIconMargins(showAdmin);
        if (showAdmin) {
            adminIcon.setVisibility(View.VISIBLE);
            adminIcon.load(commentBean.getAdminUrl());
        } else {
            adminIcon.setVisibility(View.GONE);
        }
        if (purpleVBadgeInfo.isPurpleV()) {
            purpleVIcon.setVisibility(View.VISIBLE);
            // An unlabelled purple-V member shows the local badge drawable; otherwise the label is
            // loaded as the image source.
            if (purpleVBadgeInfo.isPurpleVWithoutLabel()) {
                purpleVIcon.setImageResource(R.drawable.wdb_live_purple_v_badge);
            } else {
                purpleVIcon.load(purpleVBadgeInfo.getLabel());
            }
        } else {
            purpleVIcon.setVisibility(View.GONE);
        }

        String name = !TextUtils.isEmpty(commentBean.getFromUserName()) ? commentBean.getFromUserName() : "微店用户";
        String giftNameString = TextUtils.isEmpty(commentBean.getGiftName()) ? "礼物" : commentBean.getGiftName();

        userName.setText(name);
        giftName.setText("送出 " + giftNameString);
        // Counts of zero or less display as x1.
        giftCount.setText("x" + Math.max(1, commentBean.getGiftCount()));
        if (TextUtils.isEmpty(commentBean.getGiftImage())) {
            giftImage.setVisibility(View.GONE);
        } else {
            giftImage.setVisibility(View.VISIBLE);
            giftImage.load(commentBean.getGiftImage());
        }

    }

    /**
     * The purple-V icon gets a 2 dp end margin when the admin icon is shown and 3 dp otherwise,
     * while the admin icon always keeps 3 dp. Both params are set back on their views so the
     * layout picks up the change.
     */
    private void updateIconMargins(boolean showAdmin) {
        ViewGroup.MarginLayoutParams purpleVParams = (ViewGroup.MarginLayoutParams) purpleVIcon.getLayoutParams();
        purpleVParams.setMarginEnd(WdUtils.dpToPx(purpleVIcon.getContext(), showAdmin ? 2.0F : 3.0F));
        purpleVIcon.setLayoutParams(purpleVParams);

        ViewGroup.MarginLayoutParams adminParams = (ViewGroup.MarginLayoutParams) adminIcon.getLayoutParams();
        adminParams.setMarginEnd(WdUtils.dpToPx(adminIcon.getContext(), 3.0F));
        adminIcon.setLayoutParams(adminParams);
    }

}
