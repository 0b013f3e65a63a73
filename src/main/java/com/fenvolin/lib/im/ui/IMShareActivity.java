/*
 * Lets the user pick a chat to share content into. Share fields arrive as string and int intent
 * extras, are packed into an IMShareData, then copied one by one into the arguments of a
 * ShareFragment placed in the list container. If ChainShopRefreshManager reports a refresh dialog,
 * setup waits: a receiver runs init on the refresh-complete broadcast and finishes the activity on
 * the go-home broadcast. Tapping a temporary contact in the fragment starts the share action again
 * with the same data plus that contact's name, which addFragment then reads as the page title.
 */
package com.fenvolin.lib.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvolin.lib.im.ChainShopRefreshManager;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.others.AppUtils2;

public class IMShareActivity extends IMActivity {

    /**
     * Defaults to 1, the same value used when the intent has no type extra.
     */
    private int mShowType = 1;
    private IMShareData mShareData;
    /**
     * Non-null only when a refresh was pending at creation, which is how onDestroy knows whether
     * to unregister.
     */
    private ChainShopBroadcastReceiver mChainShopRefreshReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this returns true, init is postponed until one of the two broadcasts in the filter
        // arrives.
        boolean showRefresh = ChainShopRefreshManager.getInstance().showRefreshDialog(this);
        if (showRefresh) {
            mChainShopRefreshReceiver = new ChainShopBroadcastReceiver();
            IntentFilter filter = new IntentFilter(IMUtils.ActionUtil.notifyChainShopRefreshGoHomeAction(this));
            filter.addAction(IMUtils.ActionUtil.notifyChainShopRefreshCompleteAction(this));
            registerReceiver(mChainShopRefreshReceiver, filter);
        } else {
            init();
        }
    }

    private void init() {
        getToolBar().setTitle("选择一个聊天");

        Intent intent = getIntent();
        if (intent != null) {
            // parseStr turns missing extras into empty strings, so these six fields are empty
            // rather than null; groupIdentify is read raw and may stay null.
            String mainTitle = parseStr(intent.getStringExtra("mainTitle"));
            String title = parseStr(intent.getStringExtra("title"));
            String image = parseStr(intent.getStringExtra("image"));
            String content = parseStr(intent.getStringExtra("content"));
            String url = parseStr(intent.getStringExtra("url"));
            String extension = parseStr(intent.getStringExtra("extension"));
            int shareType = intent.getIntExtra("shareType", 0);
            // Unlike shareType, which defaults to 0, a missing groupType becomes -1.
            int groupType = intent.getIntExtra("groupType", -1);
            String groupIdentify = intent.getStringExtra("groupIdentify");

            mShareData = new IMShareData();
            // Names shift on the way in: the mainTitle extra becomes title, title becomes content,
            // and content becomes subContent; the click handler below reverses this mapping when
            // it rebuilds the extras.
            mShareData.title = mainTitle;
            mShareData.content = title;
            mShareData.subContent = content;
            mShareData.imgUrl = image;
            mShareData.jumpUrl = url;
            mShareData.shareType = shareType;
            mShareData.extension = extension;
            mShareData.groupType = groupType;
            mShareData.groupIdentify = groupIdentify;

            mShowType = intent.getIntExtra("type", 1);
        }
        addFragment();
    }

    @Override
    public void createContentView(ViewGroup parent) {
        LayoutInflater.from(this).inflate(R.layout.lib_im_temp_list, parent);
    }

    private void addFragment(){
        // A ShareFragment already in the container, such as one the fragment manager restored
        // after recreation, is reused; it gets neither new arguments nor a second add, only a
        // fresh click listener.
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.rly_temp_im_message_container);
        ShareFragment fragment = existing instanceof ShareFragment ? (ShareFragment) existing : new ShareFragment();
        Bundle bundle = new Bundle();
        // Covers a null intent, so the bundle below can read the fields without null checks.
        if(mShareData == null){
            mShareData = new IMShareData();
        }
        bundle.putInt("key_show_type", mShowType);
        bundle.putString("key_share_title", mShareData.title);
        bundle.putString("key_share_content", mShareData.content);
        bundle.putString("key_share_img", mShareData.imgUrl);
        bundle.putString("key_share_subcontent", mShareData.subContent);
        bundle.putString("key_share_jumpurl", mShareData.jumpUrl);
        bundle.putString("key_share_extension", mShareData.extension);
        bundle.putInt("key_share_type",mShareData.shareType);
        bundle.putInt("key_share_group_type", mShareData.groupType);
        bundle.putString("key_share_group_identify", mShareData.groupIdentify);
        // The click handler below passes a contact name under this key; an empty or missing name
        // adds no title key.
        String tempContactName = parseStr(getIntent().getStringExtra("temp_contacts_name"));
        if(!TextUtils.isEmpty(tempContactName)){
            bundle.putString("key_share_temp_page_title", tempContactName);
        }
        if (fragment != existing) {
            fragment.setArguments(bundle);
        }

        // Set on every call, including for a reused fragment, because a listener is not carried in
        // the fragment's arguments.
        fragment.setTempirtualVContactClickListener(new ShareFragment.ITempirtualVContactClickListener() {
            @Override
            public void onclick(IMConversation imConversation) {
                // Rebuilds the original extra names from mShareData so the started screen's init
                // can parse them again, and also attaches the whole object as a parcelable; type
                // is fixed at 1.
                Bundle args = new Bundle();
                args.putInt("key_user_relation", 2);
                args.putParcelable("key_share_data_bean", mShareData);
                args.putString("mainTitle", mShareData.title);
                args.putString("title", mShareData.content);
                args.putString("image", mShareData.imgUrl);
                args.putString("content", mShareData.subContent);
                args.putString("url", mShareData.jumpUrl);
                args.putInt("shareType", mShareData.shareType);
                args.putString("extension", mShareData.extension);
                args.putInt("type", 1);
                args.putInt("groupType", mShareData.groupType);
                args.putString("groupIdentify", mShareData.groupIdentify);
                args.putString("temp_contacts_name", imConversation.mParticipant.getName());

                Intent intent = new Intent(IMUtils.ActionUtil.getStartShareAction(IMShareActivity.this));
                intent.putExtras(args);
                AppUtils2.startActivitySafely(IMShareActivity.this, intent);
            }
        });

        if (fragment != existing) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.rly_temp_im_message_container, fragment);
            // commitAllowingStateLoss lets the add go through even when init runs from the
            // broadcast after state was saved, at the cost that the transaction may be lost.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters only when onCreate registered, pairing with the showRefresh branch.
        if (mChainShopRefreshReceiver != null) {
            unregisterReceiver(mChainShopRefreshReceiver);
        }
        super.onDestroy();
    }

    private String parseStr(String str) {
        return str == null ? "" : str;
    }

    /**
     * The Parcel constructor must read fields in exactly the order writeToParcel writes them, six
     * strings, two ints, then one string, or values land in the wrong fields.
     */
    public static class IMShareData implements Parcelable {
        public String title;
        public String content;
        public String imgUrl;
        public String subContent;
        public String jumpUrl;
        public String extension;
        public int shareType;
        public int groupType;
        public String groupIdentify;
        public IMShareData() {}

        protected IMShareData(Parcel in) {
            title = in.readString();
            content = in.readString();
            imgUrl = in.readString();
            subContent = in.readString();
            jumpUrl = in.readString();
            extension = in.readString();
            shareType = in.readInt();
            groupType = in.readInt();
            groupIdentify = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(content);
            dest.writeString(imgUrl);
            dest.writeString(subContent);
            dest.writeString(jumpUrl);
            dest.writeString(extension);
            dest.writeInt(shareType);
            dest.writeInt(groupType);
            dest.writeString(groupIdentify);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<IMShareData> CREATOR = new Creator<IMShareData>() {
            @Override
            public IMShareData createFromParcel(Parcel in) {
                return new IMShareData(in);
            }

            @Override
            public IMShareData[] newArray(int size) {
                return new IMShareData[size];
            }
        };
    }

    /**
     * The filter holds only the two chain shop actions, so any broadcast that is not
     * refresh-complete is the go-home one and finishes the activity.
     */
    protected class ChainShopBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (IMUtils.ActionUtil.notifyChainShopRefreshCompleteAction(IMShareActivity.this).equals(intent.getAction())) {
                init();
            } else {
                finish();
            }
        }
    }
}
