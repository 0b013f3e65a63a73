/*
 * A dismissible banner that shows a link and reports usage events. setLinkInfo stores the space
 * id, group id and URL that both click listeners read later, and records an exposure event.
 * Tapping the text records a click and navigates to the stored URL. Tapping the close icon sends a
 * closeBind request and then hides the banner and runs hideCallback, whether the request succeeds
 * or fails. Until setLinkInfo is called, the fields are null, so taps send null ids and a null
 * URL.
 */
package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.thor.TalkService;
import com.jalnelix.login.WdLogin;

import java.util.HashMap;
import java.util.Map;

public class ChatActivityLinkView extends FrameLayout {

    TextView linkText;
    VIcon closeIcon;
    /**
     * Read at click time rather than captured in initView, so the listeners always use the values
     * from the latest setLinkInfo call.
     */
    String spaceId;
    String groupId;
    String bindRelationUrl;
    /**
     * Run once the banner has hidden itself after a close tap; when null, the banner only hides.
     */
    Runnable hideCallback;

    public ChatActivityLinkView(Context context) {
        this(context, null);
    }

    public ChatActivityLinkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so initView runs exactly once for every construction
     * path.
     */
    public ChatActivityLinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Each call records another exposure event, so calling it again with the same values is
     * tracked again.
     */
    public void setLinkInfo(String spaceId, String groupId, String bindRelationUrl) {
        this.spaceId = spaceId;
        this.groupId = groupId;
        this.bindRelationUrl = bindRelationUrl;
        NullMap<String, String> param = new NullMap<>();
        param.put("groupId", groupId);
        param.put("bindRelationUrl", bindRelationUrl);
        WDUT.trackExposure(param, WDUT.getCurPage(), "connectFeed");
    }

    private void initView() {
        // Passing this as the root attaches the layout to this FrameLayout and returns this view,
        // so the lookups below search its children.
        View rootView = inflate(getContext(), R.layout.wdb_talk_common_link, this);
        linkText = rootView.findViewById(R.id.tv_tolink);
        closeIcon = rootView.findViewById(R.id.vicon_close);
        closeIcon.setIconData("&#xe738;");
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                // The uid is added only when the user is logged in and login info loads; otherwise
                // the request carries just spaceId and groupId.
                if (WdLogin.getInstance().isLogin() && ACHelper.loadLoginInfo() != null) {
                    // 已经登录，传UID
                    params.put("uid", ACHelper.loadLoginInfo().getUid());
                }
                params.put("spaceId", spaceId);
                params.put("groupId", groupId);
                // Both callbacks do the same thing, so a failed close request still dismisses the
                // banner locally.
                ThorManager.getInstance().getService(TalkService.class).closeBind(params, new ThorCallback<Boolean>() {
                    @Override
                    public void onSuccess(ThorStatus status, Boolean response) {
                        // The response arrives asynchronously, so the context is checked before
                        // the view is changed.
                        if (getContext() != null) {
                            setVisibility(View.GONE);
                            if (hideCallback != null) {
                                hideCallback.run();
                            }
                        }
                    }

                    @Override
                    public void onFailure(ThorException exception) {
                        if (getContext() != null) {
                            setVisibility(View.GONE);
                            if (hideCallback != null) {
                                hideCallback.run();
                            }
                        }
                    }
                });
            }
        });
        closeIcon.setColor(0xFFC0C0C0);
        linkText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capacity 2 matches the two entries put below.
                HashMap<String, Object> exposureParams = new HashMap<>(2);
                exposureParams.put("groupId", groupId);
                exposureParams.put("bindRelationUrl", bindRelationUrl);
                WDUT.trackClickEvent("connectFeed", exposureParams);
                // Navigation starts from the application context, not from this view's context.
                Nav.from(AppUtil.getAppContext()).toUri(bindRelationUrl);
            }
        });
    }

}
