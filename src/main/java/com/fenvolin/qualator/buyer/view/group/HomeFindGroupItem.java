package com.fenvolin.qualator.buyer.view.group;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.fragment.HomeMineGroupFragment;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class HomeFindGroupItem extends LinearLayout {

    private WdImageView logoImage;
    private TextView memberCountText;
    private TextView groupNameText;
    private TextView introduceText;
    private Button goButton;

    private Context context;

    HomeMineGroupFragment.GroupFeedMarker applyListener;

    public HomeFindGroupItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void setLoginedApplyListener(HomeMineGroupFragment.GroupFeedMarker listener){
        applyListener = listener;
    }

    private void initView() {
        inflate(getContext(), R.layout.wdb_home_find_group_item, this);
        logoImage = findViewById(R.id.group_logo);
        memberCountText = findViewById(R.id.member_count);
        groupNameText = findViewById(R.id.group_name);
        introduceText = findViewById(R.id.group_introduce);
        goButton = findViewById(R.id.go_to_group);
    }
}
