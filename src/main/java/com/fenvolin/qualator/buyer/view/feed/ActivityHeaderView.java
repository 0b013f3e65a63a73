/*
 * Header for a release form holding a text field and a tag label, with two tappable areas that log
 * a click event and open a tag picker or an activity picker through WDBRoute. The chosen tag, the
 * activity list and a publish type are kept in fields so they can be passed into those pickers and
 * read back by the host.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.feed.BaseActivityBean;
import com.fenvolin.qualator.buyer.model.feed.FeedSelectTagBean;
import com.fenvolin.qualator.buyer.model.feed.ReleaseActivityBean;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.List;

public class ActivityHeaderView extends RelativeLayout implements OnClickListener {
    private Context context;
    private EditText editText;
    private TextView tagText;
    private FeedSelectTagBean selectTag;
    private List<BaseActivityBean> activityList;
    /**
     * Set by setActivityData and sent only alongside a non-empty activity list.
     */
    private int publishType;
    private String shopId;

    public ActivityHeaderView(Context context, String shopId) {
        super(context);
        this.context = context;
        this.shopId = shopId;
        initViews();
    }

    private void initViews() {
        inflate(context, R.layout.wdb_release_activity_header, this);
        tagText = findViewById(R.id.select_tags_txt);
        editText = findViewById(R.id.edit_text);
        findViewById(R.id.release_tags).setOnClickListener(this);
        findViewById(R.id.release_activity).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.release_tags:
                chooseTags();
                break;
            case R.id.release_activity:
                chooseActivity();
                break;
        }
    }

    /**
     * True if either the text field or the tag label has text, including a tag set through the
     * String overload.
     */
    public boolean hasContent() {
        return !TextUtils.isEmpty(editText.getText()) || !TextUtils.isEmpty(tagText.getText());
    }

    /**
     * Prefers the selected bean's tag; otherwise it falls back to the label text, or null when the
     * label is empty.
     */
    public String getTagText() {
        return selectTag == null ? (!TextUtils.isEmpty(tagText.getText()) ? tagText.getText() .toString() : null) : selectTag.tag;
    }

    public String getContent() {
        return editText.getText().toString();
    }

    public FeedSelectTagBean getSelectTagBean() {
        return selectTag;
    }

    /**
     * The tag must not be null, because its field is read here.
     */
    public void setSelectTagBean(FeedSelectTagBean tag) {
        selectTag = tag;
        tagText.setText(selectTag.tag);
    }

    /**
     * Updates only the label and leaves selectTag as it is, so getTagText still returns an earlier
     * bean's tag if one was set.
     */
    public void setSelectTagBean(String tag){
        tagText.setText(tag);
    }

    public List<BaseActivityBean> getDataList() {
        return activityList;
    }

    public void setActivityData(List<BaseActivityBean> activityList, int type) {
        this.publishType = type;
        this.activityList = activityList;
    }

    private void chooseTags() {
        WDUT.commitClickEvent("send_addtag");
        Bundle bundle = new Bundle();
        // selectTag may still be null here when no tag has been chosen yet.
        bundle.putSerializable("tag", selectTag);
        WDBRoute.selectTags(context, bundle, 1001);
    }

    public void chooseActivity() {
        WDUT.commitClickEvent("send_addsale");
        Bundle bundle = new Bundle();
        bundle.putString("shopId", shopId);
        bundle.putBoolean("fromRelease", true);
        // The data entry is added only when there is at least one activity.
        if (activityList != null && activityList.size() > 0) {
            ReleaseActivityBean releaseActivityBean = new ReleaseActivityBean();
            releaseActivityBean.activityBeanList = activityList;
            releaseActivityBean.pulishType = publishType;
            bundle.putSerializable("data", releaseActivityBean);
        }
        // The tag picker uses 1001 and this call uses 1002, so the two can be told apart.
        WDBRoute.chooseActivity(context, bundle, 1002);
    }

}
