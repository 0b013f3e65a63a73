/*
 * Lets the user pick one share channel from three image buttons and starts a share for that pick.
 * onClick toggles the tapped image and clears the other two, so at most one is selected. The group
 * image starts selected, and clearSelection empties the choice. The share methods and getShareType
 * read the current selection, and getShareTitle supplies the logged-in user's nickname.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.wdb.business.tool.ShareHelper;
import com.qualator.share.callback.ShareCallback;

/**
 * 用于动态分享的自定义视图
 */
public class DynamicShareView extends RelativeLayout implements View.OnClickListener {
    private ImageView groupImg;
    private ImageView friendImg;
    private ImageView sinaImg;

    public DynamicShareView(Context context) {
        super(context);
        initView(context);
    }

    public DynamicShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wdb_dynamic_share_layout, this);
        groupImg = findViewById(R.id.share_group_img);
        friendImg = findViewById(R.id.share_friend_img);
        sinaImg = findViewById(R.id.share_sina_img);
        groupImg.setOnClickListener(this);
        friendImg.setOnClickListener(this);
        sinaImg.setOnClickListener(this);
        // Preselects the group image, so without any tap the share methods use the group branch
        // and getShareType returns "0".
        groupImg.setSelected(true);
    }

    public void clearSelection(){
        groupImg.setSelected(false);
        friendImg.setSelected(false);
        sinaImg.setSelected(false);
    }

    public void shareWithDefaultTypes(ShareHelper.ShareParams params,ShareCallback callback) {
        // The checks run friend first, then group. The last code covers the third image and also
        // the case where nothing is selected; with no selection, for example, this calls
        // shareJumpListener with 5.
        if(friendImg.isSelected()){
            AppUtil.shareJumpListener(params, 1, callback);
        }else if(groupImg.isSelected()){
            AppUtil.shareJumpListener(params, 2, callback);
        }else{
            AppUtil.shareJumpListener(params, 5, callback);
        }
    }

    public void shareWithAltTypes(ShareHelper.ShareParams params,ShareCallback callback) {
        if(friendImg.isSelected()){
            // Uses the same selection order as shareWithDefaultTypes, with other codes for the
            // first two choices and the same fallback code 5.
            AppUtil.shareJumpListener(params, 13, callback);
        }else if(groupImg.isSelected()){
            AppUtil.shareJumpListener(params, 17, callback);
        }else{
            AppUtil.shareJumpListener(params, 5, callback);
        }
    }

    public boolean hasSelection() {
        return friendImg.isSelected() || groupImg.isSelected() || sinaImg.isSelected();
    }

    public String getShareTitle() {
        String title = "";
        // Returns an empty title when not logged in; when the stored login info lacks a response
        // or user info, the title also stays empty.
        if(!AuthorityManager.isLogin(getContext())){
            return title;
        }
        AuthorityManager.FenvolinUserInfo userInfo= AuthorityManager.getFenvolinUserInfo(getContext());
        if(userInfo.loginResponse != null && userInfo.loginResponse.info !=null){
             title = userInfo.loginResponse.info.nickName;
        }
        return title;

    }


    public Bitmap decodeSampledBitmap(int size, String fromFile) {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // BitmapFactory rounds inSampleSize down to a power of two, so a value of 4 gives an image
        // a quarter as wide and high; decodeFile returns null when the file cannot be decoded.
        options.inSampleSize = size;

        // Decode bitmap with inSampleSize set
        return BitmapFactory.decodeFile(fromFile, options);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_group_img:
                // Tapping a selected image deselects it and leaves no selection; the other two are
                // cleared in either case.
                groupImg.setSelected(!groupImg.isSelected());
                friendImg.setSelected(false);
                sinaImg.setSelected(false);
                break;
            case R.id.share_friend_img:
                friendImg.setSelected(!friendImg.isSelected());
                groupImg.setSelected(false);
                sinaImg.setSelected(false);
                break;
            case R.id.share_sina_img:
                sinaImg.setSelected(!sinaImg.isSelected());
                friendImg.setSelected(false);
                groupImg.setSelected(false);
                break;
        }
    }

    public String getShareType(){
        // Maps group to "0", friend to "1", the third image to "2" and no selection to "".
        return groupImg.isSelected() ? "0" : (friendImg.isSelected() ? "1" :  (sinaImg.isSelected() ? "2" : ""));
    }

}
