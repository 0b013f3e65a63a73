package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.thor.bean.RelationInfoRes;

import melrelor.share.TalkGroupExtendAdapter;

/**
 * The head of a space's group list: the space's name, its number of groups and its entry cards.
 */
public class TalkGroupHeader extends LinearLayout {
    private final TextView spaceNameView;
    private final TextView groupCountView;
    private final RecyclerView extendList;
    private final TalkGroupExtendAdapter extendAdapter = new TalkGroupExtendAdapter();

    public TalkGroupHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.wdb_talk_talk_group_header, this, true);
        spaceNameView = findViewById(R.id.tv_space_name);
        groupCountView = findViewById(R.id.tv_group_count);
        extendList = findViewById(R.id.rv_space_extend);
        extendList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        extendList.setAdapter(extendAdapter);
    }

    public void setData(RelationInfoRes relationInfo) {
        spaceNameView.setText(relationInfo.spaceName);
        groupCountView.setText(relationInfo.groupCount + "个群");
        boolean hasCards = relationInfo.spaceExtendVo != null && !relationInfo.spaceExtendVo.isEmpty();
        extendList.setVisibility(hasCards ? View.VISIBLE : View.GONE);
        if (hasCards) {
            extendAdapter.setNewData(relationInfo.spaceExtendVo);
        }
    }
}
