/*
 * Acts as a routing hop into a chat: it parses the query parameters of the intent's data URI into
 * params, builds a Bundle from intent extras and those parameters, starts IMChatActivity with it
 * and then finishes. A logged-out user gets the activity finished before anything is parsed. When
 * the route has "sid" or "uid", that value is first exchanged through IMChatManager, and the chat
 * opens only in the success callback, after the returned id is written back into params as "sid".
 * buildChatBundle also sets toUserId, chatType and msgContent, which sendTextMessage reads, so
 * building must come before sending.
 */
package com.jalnelix.android.wdb.im.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.im.IMConstants;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.extension.base.TextMsgContent;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.ui.IMChatActivity;
import com.fenvolin.lib.im.wire.msg.EConstMsgMediaTypes;
import com.fenvolin.util.Urls;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.NumberUtils;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.android.lib.navcpt.NavAuth;

/**
 * 路由处理Chat详情页面
 **/
@NavAuth
public class IMChatFilterActivity extends DefaultActivity implements IForbidPage {

    /**
     * Target contact and chat type for the outgoing text; both are assigned only in
     * buildChatBundle, from extras first and then route parameters.
     */
    private long toUserId;
    private int chatType;

    /**
     * Text to send automatically once the chat opens, taken from the "msgContent" route parameter;
     * while it is empty, sendTextMessage sends nothing.
     */
    private String msgContent = "";
    /**
     * Starts as an empty map so the lookups in dispatchChat and buildChatBundle work when the
     * intent has no URI; initParamAndFragment replaces the whole map rather than merging into it.
     */
    protected ArrayMap<String, String> params = new ArrayMap<String, String>();

    public static final String MSG_CONTENT = "msgContent";

    /**
     * Order matters here: buildChatBundle fills toUserId, chatType and msgContent, which
     * sendTextMessage then reads to address and fill the message, and finish closes this routing
     * screen so only the chat stays on the stack.
     */
    protected Bundle openChatActivity(Intent intent) {
        Bundle chatBundle = buildChatBundle(intent);
        Intent chatIntent = new Intent(IMChatFilterActivity.this, IMChatActivity.class);
        chatIntent.putExtras(chatBundle);
        startActivity(chatIntent);
        sendTextMessage();
        finish();
        return chatBundle;
    }

    /**
     * Builds a text-type IMMessage addressed to the contact looked up from toUserId and chatType
     * and hands it to IMHelper; for example, route parameters key_to_userid=200 and msgContent=hi
     * send "hi" to contact 200.
     */
    private void sendTextMessage() {
        LogUtil.getLogger().d("sendTextMessage---" + msgContent);
        if (!TextUtils.isEmpty(msgContent)) {
            IMMessage message = IMMessage
                    .createSendMessage(EConstMsgMediaTypes.MSG_MEDIA_TYPE_TEXT.getValue());
            message.mChatType = chatType;
            message.mMsgContent = new TextMsgContent(msgContent);
            message.mToContact = IMContactManager.getContact(toUserId, chatType);
            IMHelper.getInstance().sendMessage(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // System UI flags are set on the decor view before super.onCreate and depend on the API
        // level: JELLY_BEAN through KITKAT get a stable fullscreen layout, later levels also lay
        // out behind the status bar, and older levels only hide the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                                                 View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        super.onCreate(savedInstanceState);
        // Login is checked after super.onCreate; a logged-out user gets the activity finished and
        // the method returns before params are parsed or any chat is opened.
        if (!AuthorityManager.isLogin(IMChatFilterActivity.this)) {
            finish();
            return;
        }
        // params must be parsed from the intent before dispatchChat reads it, since the dispatch
        // choice depends only on params.
        initParamAndFragment(getIntent());
        dispatchChat(getIntent());
    }

    /**
     * "sid" takes priority over "uid": "sid" is exchanged as the seller user type and "uid" as the
     * buyer type, and both paths open the chat later from the callback; with neither key the chat
     * opens at once.
     */
    private void dispatchChat(Intent intent) {
        if (params != null
            && params.containsKey("sid")) {
            getIMId(params.get("sid"), IMConstants.LoginUserType.USER_TYPE_SELLER);
        } else if (params != null
                   && params.containsKey("uid")) {
            getIMId(params.get("uid"), IMConstants.LoginUserType.USER_TYPE_BUYERS);
        } else {
            openChatActivity(intent);
        }
    }

    /**
     * Merges two sources: intent extras are read first as defaults, then non-null route parameters
     * override them, and the result goes into a new Bundle for IMChatActivity.
     */
    private Bundle buildChatBundle(Intent intent) {
        toUserId = intent.getLongExtra("key_to_userid", 0);
        chatType = intent.getIntExtra("key_chat_type", 0);
        String productLink = intent.getStringExtra("productLink");
        String productId = intent.getStringExtra("productID");
        String productName = intent.getStringExtra("productName");
        String productPrice = intent.getStringExtra("productPrice");
        String messageSourceId = intent.getStringExtra("message_source_id");
        String messageSourceType = intent.getStringExtra("message_source_type");
        String productUrl = intent.getStringExtra("productUrl");

        if (params != null) {
            if (!TextUtils.isEmpty(params.get("sid"))) {
                // NumberUtils.toLong turns the "sid" value into the target id; this covers both an
                // id given directly in the route and one written back by getIMId after an
                // exchange.
                toUserId = NumberUtils.toLong(params.get("sid"));
            }
            if (params.get("sub_id") != null) {
                messageSourceId = params.get("sub_id");
            }
            if (params.get("sub_type") != null) {
                messageSourceType = params.get("sub_type");
                if (TextUtils.equals(messageSourceType, "1")) {
                    messageSourceType = "1";
                } else if (TextUtils.equals(messageSourceType, "2")) {
                    messageSourceType = "2";
                }
            }
            // Checked after "sid", so when both are present key_to_userid wins; for example,
            // sid=100 and key_to_userid=200 give toUserId 200.
            if (!TextUtils.isEmpty(params.get("key_to_userid"))) {
                toUserId = NumberUtils.toLong(params.get("key_to_userid"));
            }
            if (params.get("productID") != null) {
                productId = params.get("productID");
            }
            // Checked after "sub_id", so message_source_id replaces a sub_id value;
            // message_source_type likewise replaces sub_type below.
            if (params.get("message_source_id") != null) {
                messageSourceId = params.get("message_source_id");
            }
            if (params.get("message_source_type") != null) {
                messageSourceType = params.get("message_source_type");
            }
            if (params.get("productName") != null) {
                productName = params.get("productName");
            }
            if (params.get("productLink") != null) {
                // Only productLink and productUrl go through RouteUtils.decodeStr; the other
                // product values are used as Urls.getEncodeParams returned them.
                productLink = RouteUtils.decodeStr(params.get("productLink"));
            }
            if (params.get("productPrice") != null) {
                productPrice = params.get("productPrice");
            }
            if (params.get("productUrl") != null) {
                productUrl = RouteUtils.decodeStr(params.get("productUrl"));
            }
            if (params.get("key_chat_type") != null) {
                chatType = Integer.valueOf(params.get("key_chat_type"));
            }
            if (params.get(MSG_CONTENT) != null) {
                msgContent = params.get(MSG_CONTENT);
            }
        }

        Bundle bundle = new Bundle();
        bundle.putLong("key_to_userid", toUserId);
        bundle.putInt("key_chat_type", chatType);
        // All five product fields are added only when productLink is non-empty; without a link, a
        // route that sets productID or productName still leaves those keys out of the bundle.
        if (!TextUtils.isEmpty(productLink)) {
            bundle.putString("productLink", productLink);
            bundle.putString("productID", productId);
            bundle.putString("productName", productName);
            bundle.putString("productPrice", productPrice);
            bundle.putString("productUrl", productUrl);
        }
        // Empty or null source id and type are left out of the bundle entirely rather than stored
        // as empty values.
        if (!TextUtils.isEmpty(messageSourceId)) {
            bundle.putString("message_source_id", messageSourceId);
        }
        if (!TextUtils.isEmpty(messageSourceType)) {
            // message_source_type is stored as an int; a non-numeric value such as "abc" makes
            // parseInt throw, and the key is then left out of the bundle.
            try {
                bundle.putInt("message_source_type", Integer.parseInt(messageSourceType));
            } catch (NumberFormatException ignored) {
            }
        }
        return bundle;

    }

    /**
     * Asks IMChatManager to exchange mUid for a Long id for the given user type; on success the
     * chat opens from the callback, while on error the message is logged and shown as a toast and
     * no chat is opened.
     */
    public void getIMId(String mUid, IMConstants.LoginUserType
            mUserType) {
        IMChatManager.getInstance().exchangeUid(mUid, mUserType,
                new NetworkCallbackFactory.AbsRespLongCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        onUidExchanged((Long) obj);
                    }

                    public void onUidExchanged(Long sid) {
                        // Storing the result under "sid" makes buildChatBundle use it as toUserId,
                        // unless the route also carries key_to_userid.
                        params.put("sid", String.valueOf(sid));
                        openChatActivity(getIntent());
                    }

                    @Override
                    public void onError(int statusCode, String error) {
                        LogUtil.getLogger().w(error);
                        ToastManager.appDefaultToast(getApplicationContext(), error);
                    }
                });
    }

    @Override
    protected void initParamAndFragment(Intent data) {
        // params is replaced only when the intent has a data URI; an intent without one leaves the
        // previous map, which is the initial empty map on first creation.
        String route = getUrl(data);
        if (!TextUtils.isEmpty(route)) {
            params = Urls.getEncodeParams(route, true);
        }
    }

    @Override
    protected String getUrl(Intent intent) {
        // Returns the intent's data URI as a string, or null when the intent or its data is null.
        String url = null;
        if (intent != null) {
            final Uri data = intent.getData();
            if (data != null) {
                url = data.toString();
            }
        }
        return url;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same parse-then-dispatch order as onCreate for an instance that receives a new intent,
        // but without the login check or the window flag setup.
        initParamAndFragment(intent);
        dispatchChat(intent);
    }

    @Override
    public void finish() {
        // finish reports to ActivityStore before the activity actually finishes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Each launch override reports to ActivityStore; startActivityIfNeeded does so before
        // calling super because it returns the super result directly, while the others report
        // after super.
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
