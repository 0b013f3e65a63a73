/*
 * Binds one SpaceGroupBean to a group card and routes taps on it. The card shows a title, with a
 * leading badge image when official is 0, plus the group image loaded as PNG from groupImg, a
 * member-count line and a living icon. A tag is shown only when inGroup is 1. The constructor
 * looks up the views once, and bindData fills them for each position. A tap first reports a
 * "groupCard" click with the group's name, id and position, then posts "EVENT_MENU_ACTION" with a
 * ChangeGroup that carries the group id.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.thor.bean.ChangeGroup;
import com.jalnelix.android.wdb.talk.thor.bean.SpaceGroupBean;
import com.jalnelix.android.wdb.talk.ui.view.CenteredImageSpan;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.HashMap;
import java.util.Map;

public class TalkGroupHolder extends BaseViewHolder {

    TextView tv_group_title;
    WdImageView iv_group_icon;
    TextView tv_group_state;
    WdImageView iv_icon_living;
    TextView tv_tag_add;

    /**
     * View lookups happen once here, so binding a recycled holder does no view searches.
     */
    public TalkGroupHolder(View itemView) {
        super(itemView);
        tv_group_title = itemView.findViewById(R.id.tv_group_title);
        iv_group_icon = itemView.findViewById(R.id.iv_group_icon);
        tv_group_state = itemView.findViewById(R.id.tv_group_state);
        iv_icon_living = itemView.findViewById(R.id.iv_icon_living);
        tv_tag_add = itemView.findViewById(R.id.tv_tag_add);

    }

    /**
     * A null itemData returns before any view is touched, so a recycled holder keeps its previous
     * content. An empty group name clears the old title.
     */
    public void bindData(int position, View itemView, ViewGroup parent, final SpaceGroupBean itemData) {
        if (itemData == null) {
            return;
        }
        if (!TextUtils.isEmpty(itemData.groupName)) {
            tv_group_title.setText(itemData.groupName);
            String groupName = itemData.groupName;
            // Only an official value of 0 gets the badge; any other value shows the plain name.
            if (itemData.official == 0) {
                Drawable drawable = AppUtil.getAppContext().getResources().getDrawable(R.drawable.wdb_talk_ic_official);
                // An ImageSpan draws its drawable inside the drawable's bounds, so without this
                // the badge would have zero size and not appear.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                CenteredImageSpan imageSpan = new CenteredImageSpan(drawable);
                // The first character is a placeholder that the image span covers, and the space
                // after it leaves a gap before the name.
                StringBuilder spanName = new StringBuilder("图 ").append(groupName);
                SpannableString spannableString_name = new SpannableString(spanName);
                // The span covers index 0 only, so it replaces just the placeholder character and
                // leaves the name as text.
                spannableString_name.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_group_title.setText(spannableString_name);
            } else {
                tv_group_title.setText(groupName);
            }
        } else {
            tv_group_title.setText("");
        }
        WdFetcherBuilder builder = WdFetcherBuilder.newBuilderWithSource(Uri.parse(itemData.groupImg))
                .setImgFormat(WdImageUrl.Format.PNG.name());
        iv_group_icon.load(builder);
        // A count of 0 or 1 gets the waiting wording, and 2 or more gets the chatting wording; for
        // example, 5 is shown as 5 followed by the chatting text.
        if (itemData.memberCount <= 1) {
            tv_group_state.setText(String.format("%s人在等待", itemData.memberCount));
        } else {
            tv_group_state.setText(String.format("%s人在聊", itemData.memberCount));
        }
        iv_icon_living.load(R.drawable.wdb_talk_ic_chat_living);
        iv_icon_living.setVisibility(View.VISIBLE);
        // The listener is replaced on every bind, so it always captures this bind's itemData and
        // position.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> argsMap = new HashMap<>();
                argsMap.put("groupName", itemData.groupName);
                argsMap.put("groupId", itemData.groupId);
                // This is the position passed to bindData, not the adapter position at the moment
                // of the click.
                argsMap.put("positionIndex", position);
                WDUT.trackClickEvent("groupCard", argsMap);

                // show chat
                ChangeGroup changeGroup = new ChangeGroup();
                changeGroup.action = 0;
                changeGroup.groupId = itemData.groupId;
                WDMessager.getInstance().post("EVENT_MENU_ACTION", changeGroup);
            }
        });
        // Both branches set visibility, so a recycled card never keeps the tag from an earlier
        // group.
        if (itemData.inGroup == 1) {
            tv_tag_add.setVisibility(View.VISIBLE);
        } else {
            tv_tag_add.setVisibility(View.GONE);
        }

    }
}
