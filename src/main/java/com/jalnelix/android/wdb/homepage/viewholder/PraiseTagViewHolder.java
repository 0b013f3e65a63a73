/*
 * Binds a praise-tag card: a tag name, a buyer-count text and up to four product pictures, with
 * one click handler on the card root. The constructor looks up the views through initViews once.
 * Each bindData call checks the model, records the position and card indexes, fills the views, and
 * installs a listener that tracks a click event and opens the tag's target page. The tab id given
 * at construction is read only inside that click handler.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomePraiseTagModel;
import com.qualator.wdimage.imagelib.view.WdImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description ：好评标签
 */
public class PraiseTagViewHolder extends CardViewHolder<HomePraiseTagModel> {

    /**
     * Four fixed slots that match the four picture ids looked up in initViews; bindData never
     * writes past index 3.
     */
    private WdImageView[] picViews = new WdImageView[4];
    private View itemRootView;
    private TextView reasonView;
    private TextView tagNameView;
    //tab来源
    private int tabId;

    public PraiseTagViewHolder(View itemView,int tabId) {
        super(itemView);
        initViews(itemView);
        this.tabId = tabId;
    }

    @Override
    public void initViews(View itemView) {
        int[] arr = new int[4];
        arr[0] = R.id.pic_one;
        arr[1] = R.id.pic_two;
        arr[2] = R.id.pic_three;
        arr[3] = R.id.pic_four;
        itemRootView = itemView.findViewById(R.id.item_root);
        tagNameView = itemView.findViewById(R.id.tag_name);
        reasonView = itemView.findViewById(R.id.reason);
        for (int index = 0; index < 4; index++) {
            picViews[index] = itemView.findViewById(arr[index]);
        }
    }

    @Override
    public void bindData(int index, View itemView, ViewGroup parent, final HomePraiseTagModel model) {
        // A null model or feed leaves the views as they were last bound and skips the position
        // update.
        if (model == null||model.feed==null) {
            return;
        }
        // These run before the listener is built because the click handler reads getPositionIndex
        // and getCardType when it fires.
        setPosition(index);
        setIndexes(model.frontType, model.cardId);
        bindData(model);
    }

    private void bindData(final HomePraiseTagModel model) {
        tagNameView.setText(model.feed.tagName);
        reasonView.setText(model.feed.tagBuyerNum);
        if (model.feed.itemPicList != null) {
            // Caps the count at four. With two pictures, slots 0 and 1 load those URLs and slots 2
            // and 3 load an empty string below, so recycled slots do not keep another card's
            // images.
            int imgSize = Math.min(4, model.feed.itemPicList.size());
            //先加载完返回图片集合内元素
            for (int i = 0; i < imgSize; i++) {
                picViews[i].load(model.feed.itemPicList.get(i));
            }
            //如果元素不足四个则用空字符串补全
            if(4-imgSize>0){
                for(int i=imgSize;i<4;i++){
                    picViews[i].load("");
                }
            }
        }
        itemRootView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject jsonObject = new JSONObject();
                        // Each put can throw. A failure skips the remaining keys, but the event is
                        // still tracked with the partial object and navigation still happens.
                        try {
                            jsonObject.put("tagId",model.feed.tagId);
                            jsonObject.put("spoor",model.spoor);
                            jsonObject.put("positionIndex",getPositionIndex());
                            jsonObject.put("cardType",getCardType());
                            jsonObject.put("tabId",tabId);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        WDUT.trackClickEvent("experience_tag",jsonObject);
                        HybridClient.toStaticH5(AppUtil.getAppContext(), model.feed.targetUrl);
                    }
                }
        );
    }
}
