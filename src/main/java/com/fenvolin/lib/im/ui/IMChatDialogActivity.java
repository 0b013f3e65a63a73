/*
 * Shows a chat with one contact as a compact dialog. The intent, or a route's query, supplies the
 * contact id, chat type and title. A ChatFragment is hosted in the container view, and for chat
 * type 0 a label image is fetched and shown beside the title. onCreate runs initView before
 * initData because resetView and the label code use the views that initView finds. onNewIntent
 * reruns initData, so the same activity can switch to another contact, replacing the hosted
 * fragment and hiding the old label until a new one loads.
 */
package com.fenvolin.lib.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvolin.lib.im.IMChatContact;
import com.fenvolin.lib.im.IMContact;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.util.IMUtils;

public class IMChatDialogActivity extends IMActivity {

    private TextView mTitleTV;
    private ImageView mOfficalImageView;
    private RelativeLayout mOfficalImageLayout;
    private long mContactId;
    private int mChatType;
    private String mTitle;

    /**
     * The fragment now in the container. withFragment removes it in the same transaction that adds
     * the next one, so the container holds one chat at a time.
     */
    private ChatFragment lastChatFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData(getIntent());
    }

    @Override
    public void createContentView(ViewGroup transparentView) {
        LayoutInflater.from(this).inflate(R.layout.lib_im_chat_activity_main_simple, transparentView);
    }


    @Override
    protected int getBaseContentView() {
        return R.layout.lib_im_chat_activity_main_simple;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData(intent);
    }

    private void initData(Intent intent) {
        // Missing extras fall back to contact id 0 and chat type 0. Only chat type 0 leads
        // initLable to fetch a label.
        // A route (chat_dialog?key_to_userid=...&key_title=...) carries the contact and the title in
        // its query; they are read as the extras when the intent has none.
        android.net.Uri route = intent.getData();
        if (route != null && route.isHierarchical() && !intent.hasExtra("key_to_userid")) {
            String toUid = route.getQueryParameter("key_to_userid");
            // An empty or absent key_to_userid becomes 0, while a non-numeric value makes
            // Long.parseLong throw NumberFormatException. The hasExtra check above lets explicit
            // extras win over the route.
            intent.putExtra("key_to_userid", TextUtils.isEmpty(toUid) ? 0L : Long.parseLong(toUid));
            intent.putExtra("key_title", route.getQueryParameter("key_title"));
        }
        mContactId = intent.getLongExtra("key_to_userid", 0L);
        mChatType = intent.getIntExtra("key_chat_type", 0);
        mTitle = intent.getStringExtra("key_title");
        resetView();
        // withFragment reads lastChatFragment before this assignment, so the old fragment is
        // removed before the field points at the new one.
        lastChatFragment = withFragment();
        initLable();
    }


    private void resetView() {
        // An absent title clears the old text, so after onNewIntent the previous contact's title
        // is not kept; a ChatFragment title callback may fill it later.
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleTV.setText(mTitle);
        } else {
            mTitleTV.setText("");
        }
        // Stays hidden until initLable's callback makes it visible for the current contact.
        mOfficalImageLayout.setVisibility(View.GONE);
    }

    private void initView() {
        mTitleTV = findViewById(R.id.im_id_chat_simple_title);
        mOfficalImageLayout = findViewById(R.id.im_id_chat_simple_title_lable_layout);
        // The label view comes from the configured image loader so that loadImage can later draw
        // into it. It is added to the layout once; later loads only change its layout params.
        mOfficalImageView = IMLoadImageUtil.getImageLoader().createImageView(this);
        mOfficalImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        mOfficalImageLayout.addView(mOfficalImageView, layoutParams);
    }


    private ChatFragment withFragment() {
        ChatFragment frag = new ChatFragment();
        frag.setChatEventListener(new ChatFragment.IChatEventListener() {

            @Override
            public void onTitleChange(String title, boolean isAvailable) {
                // Empty titles are ignored so the current text stays; isAvailable is not used.
                if (!TextUtils.isEmpty(title)) {
                    mTitleTV.setText(title);
                }
            }

            @Override
            public void onSubTitleChange(String subTitle) {

            }

            @Override
            public void onInputStatusChange(String status, long delayTime) {
            }

            @Override
            public void onFocusChange() {
            }

            @Override
            public void onSetupTop(Bundle bundle) {

            }

            @Override
            public void onRefreshTop(Bundle bundle) {

            }
        });
        Bundle bundle = new Bundle();
        // Only the id and the chat type go to the fragment; the title stays in this activity.
        bundle.putLong("key_to_userid", mContactId);
        bundle.putInt("key_chat_type", mChatType);
        frag.setArguments(bundle);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (lastChatFragment != null) {
            transaction.remove(lastChatFragment);
        }
        transaction.add(R.id.im_id_chat_ac_container, frag);
        transaction.commit();
        return frag;
    }


    private void initLable() {
        if (mChatType == 0) {
            // The request's id and type are captured so the UI runnable can drop a result that
            // arrives after onNewIntent has switched to another contact.
            final long requestedId = mContactId;
            final int requestedType = mChatType;
            IMContactManager.getContact(mContactId, mChatType, new IMContactManager.ILoadContactListener() {

                @Override
                public void onSuccess(IMContact contact) {
                    IMChatContact imChatContact = null;
                    try {
                        // A contact of another class, or null, leaves imChatContact null, and the
                        // callback ends without a label.
                        imChatContact = (IMChatContact) contact;
                    } catch (ClassCastException e) {
                    }
                    if (imChatContact == null) return;
                    final String url = imChatContact.mExInfo.officialLable5;
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            if (TextUtils.isEmpty(url)) return;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (requestedId != mContactId || requestedType != mChatType) return;
                                    int h = 0; //这张图的高度
                                    int w = 0; //这张图的宽度
                                    // The size comes from the url's own query. w is read between
                                    // w= and &h=, and h from after h= to the end of the string;
                                    // each is doubled. A failed parse leaves that side at 0, so w
                                    // must sit just before h and h must come last. For example,
                                    // ...?w=40&h=20 gives w=80 and h=40.
                                    if (url.contains("w=") && url.contains("h=")) {
                                        try {
                                            h = Integer.valueOf(url.substring(url.indexOf("h=") + 2)) * 2;
                                        } catch (Exception e) {

                                        }
                                        try {
                                            w = Integer.valueOf(url.substring(url.indexOf("w=") + 2, url.indexOf("&h="))) * 2;
                                        } catch (Exception e) {
                                        }
                                    }
                                    ImageOptions.ImageOptionsBuilder builder = new ImageOptions.ImageOptionsBuilder();
                                    // With both sides known, the label is scaled to the fixed
                                    // label height while keeping its ratio: w=80, h=40 and a
                                    // height of 30 px give a width of 80*30/40=60.
                                    if (h > 0 && w > 0) {
                                        int recentHeight = getResources().getDimensionPixelOffset(R.dimen.im_recent_chat_laber_height);
                                        int width = w * recentHeight / h;
                                        builder.setWidth(width).setHeight(recentHeight);
                                    } else {
                                        //如果无法获得宽高，那么就需要缓存
                                        builder.setCacheInMemory(true);
                                    }
                                    builder.setPlaceholderRes(R.color.im_tran_white);
                                    builder.setUrl(url);
                                    ImageOptions options = builder.build();
                                    // The view takes its layout size from the built options before
                                    // the image is loaded into it.
                                    ViewGroup.LayoutParams layoutParams = mOfficalImageView.getLayoutParams();
                                    layoutParams.width = options.getWidth();
                                    layoutParams.height = options.getHeight();
                                    IMLoadImageUtil.getImageLoader().loadImage(mOfficalImageView, options, null);
                                    // Shown only here, after a successful fetch for the contact
                                    // that is still current.
                                    mOfficalImageLayout.setVisibility(View.VISIBLE);
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    public void close(View view) {
        // Zero transition resources turn off the exit animation; this call must follow finish().
        finish();
        overridePendingTransition(0, 0);
    }

    public void jump(View view) {
        // Passes the title from the intent, not one later set through onTitleChange. This dialog
        // then finishes, so only the full chat screen stays.
        Intent intent = new Intent(IMUtils.ActionUtil.getStartChatAction(this));
        intent.putExtra("key_to_userid", mContactId);
        intent.putExtra("key_chat_type", mChatType);
        intent.putExtra("key_title", mTitle);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }
}
