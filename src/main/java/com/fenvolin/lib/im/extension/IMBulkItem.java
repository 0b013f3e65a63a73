package com.fenvolin.lib.im.extension;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenvolin.lib.im.ui.bottom.IMBulkViewData;

import java.util.Map;

/**
 * 聊天页“+”面板里的一项（拍摄、照片、视频、评价、网页跳转……），mBulkType 为它的编号
 */
public abstract class IMBulkItem {

    public int mBulkType;
    public String mTagName;
    public String mBulkTitle;
    public int mDrawableRes;
    public String mDrawableName;
    public boolean mEnable;
    public boolean mIsShowRedTag;
    public boolean showTips;
    public String tipsContent;

    public IMBulkItem(int bulkType, String tagName, int drawableRes, boolean enable) {
        this.mBulkType = bulkType;
        this.mTagName = tagName;
        this.mBulkTitle = tagName;
        this.mDrawableRes = drawableRes;
        this.mEnable = enable;
    }

    public IMBulkItem(int bulkType, String tagName, String bulkTitle, String drawableName, boolean enable) {
        this.mBulkType = bulkType;
        this.mTagName = tagName;
        this.mBulkTitle = bulkTitle;
        this.mDrawableName = drawableName;
        this.mEnable = enable;
    }

    /**
     * 选完后异步交回结果（相册、拍摄）时的接收方，由“+”面板设置
     */
    public interface OnBulkDataListener {
        void onBulkData(IMBulkItem item, IMBulkViewData data);
    }

    private OnBulkDataListener mDataListener;

    public void setOnBulkDataListener(OnBulkDataListener listener) {
        mDataListener = listener;
    }

    /**
     * 把异步选出的结果交给面板；data 可为 null（没有可发的）
     */
    protected void notifyData(IMBulkViewData data) {
        if (mDataListener != null) {
            mDataListener.onBulkData(this, data);
        }
    }

    /**
     * 点了这一项；bundle 里有 contact_id、chat_type 等会话信息
     */
    public abstract void onItemClick(Fragment fragment, View itemView, Bundle bundle);

    /**
     * 这一项打开的页面返回后，把结果变成要发出的消息；没有要发的为 null
     */
    public IMBulkViewData onParseData(Intent data) {
        return null;
    }

    /**
     * 在这种会话里是否可用
     */
    public boolean isSupport(int bizTag, int bizSubTag, int extraFlag) {
        return true;
    }

    /**
     * 按参数决定是否显示在面板里；需要按店铺、身份隐藏的项覆写，缺省都显示
     */
    public boolean isShow(Map<String, String> params) {
        return true;
    }
}
