/*
 * Binds one circle search result into a card row and handles its taps. bindCircle stores the
 * circle in the shared circle field and fills the images, name, stats line, topic line and
 * join/enter button. onClick reads that same field. A tap on the button opens the circle when
 * already joined, or sends a join request after a login check; a tap elsewhere tracks and opens
 * the detail page.
 */
package melrelor.circle;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.nav.Nav;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;
import com.jalnelix.android.wdb.homepage.model.SimpleResponse;
import com.jalnelix.android.wdb.search.model.response.circle.CircleRes;
import com.jalnelix.android.wdb.search.thor.SearchService;
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;

public class CircleViewHolder extends BaseSearchHolder implements View.OnClickListener {

    WdImageView logoView;
    WdImageView featureLogoView;
    TextView nameView;
    TextView topicView;
    TextView enterView;
    /**
     * 圈子简介
     */
    TextView descView;
    /**
     * bindCircle sets this and onClick and the join callback read it. A rebind to another circle
     * can replace it while a join request is still pending.
     */
    CircleRes.Circle circle;
    private String keyword;

    public CircleViewHolder(View itemView, String keyword) {
        super(itemView);

        this.keyword = keyword;

        logoView = itemView.findViewById(R.id.circle_logo);
        nameView = itemView.findViewById(R.id.circle_name);
        descView = itemView.findViewById(R.id.circle_des);
        topicView = itemView.findViewById(R.id.circle_topic);
        enterView = itemView.findViewById(R.id.circle_enter);
        featureLogoView = itemView.findViewById(R.id.circle_logo_feature);
    }


    public void bindCircle(CircleRes.Circle circle) {
        // A null circle, or one without info, returns before anything is touched, so the previous
        // circle, views and listeners stay as they were.
        if (circle == null || circle.circleInfo == null) return;


        this.circle = circle;
        CircleRes.CircleInfoBean circleInfoBean = circle.circleInfo;
        logoView.load(circleInfoBean.logo);
        featureLogoView.load(circleInfoBean.featureImg);

        nameView.setText(circleInfoBean.circleName);

        StringBuilder descStr = new StringBuilder();

        // Each count is shown only when positive. For example, feedCount 0 and userCount 5 with an
        // empty memberAlias give just the formatted 5 followed by 个圈友, and both at zero leave the
        // line empty.
        if (circleInfoBean.feedCount > 0) {
            descStr.append(String.format("%s帖子  ", NumberFormatUtil.formatCount(circleInfoBean.feedCount)));
        }

        if (circleInfoBean.userCount > 0) {
            descStr.append(String.format("%s个%s", NumberFormatUtil.formatCount(circleInfoBean.userCount),
                    TextUtils.isEmpty(circleInfoBean.memberAlias) ? "圈友" : circleInfoBean.memberAlias));
        }

        descView.setText(descStr);

        String topic = "";

        // The first tag's title wins, prefixed with #. With no tags the circle description is used
        // instead.
        if (circleInfoBean.tagInfoList != null && circleInfoBean.tagInfoList.size() > 0) {
            topic = String.format("#%s", circleInfoBean.tagInfoList.get(0).title);
        } else {
            topic = circleInfoBean.circleDesc;
        }


        if (TextUtils.isEmpty(topic)) {
            topic = circleInfoBean.circleDesc;
        }

        int screenWidth = AppUtil.getScreenWidth(itemView.getContext());
        // The dp values add up to 135, so the topic may use the screen width minus 135 dp
        // converted to pixels.
        int rightPadding = AppUtil.DensityUtil.dip2px(itemView.getContext(), 27 + 16 + 11 + 61 + 20);
        topicView.setMaxWidth(screenWidth - rightPadding);
        if(TextUtils.isEmpty(topic)){
            topicView.setVisibility(View.GONE);
        }else{
            topicView.setVisibility(View.VISIBLE);
            topicView.setText(topic);
        }
        // The button is selected only while the user has not joined, and its text switches between
        // the joined and join strings.
        enterView.setSelected(!circle.isJoinCircle);
        enterView.setText(circle.isJoinCircle ? R.string.wdb_search_circle_joined : R.string.wdb_search_circle_join);
        enterView.setOnClickListener(this);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (circle == null || circle.circleInfo == null) return;
        CircleRes.CircleInfoBean circleInfo = circle.circleInfo;
        // Both the button and the whole row send taps here, told apart by view id. Any other id,
        // in practice the row, tracks circleFeedCard with the search keyword and opens detailPage.
        if (id == R.id.circle_enter) {
            if (circle.isJoinCircle) {
                trackAndNavigate("toCircle", v.getContext(), circleInfo.circleId, circleInfo.circleName, circleInfo.detailPage);
            } else {
                joinCircle("joinCircle", v.getContext(), circleInfo.circleId, circleInfo.circleName);
            }
        } else {
            JSONObject params = new JSONObject();
            try {
                params.put("circleId", circleInfo.circleId);
                params.put("circleName", circleInfo.circleName);
                params.put("keyWord", keyword);
                params.put("jumpUrl", circleInfo.detailPage);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            WDUT.trackClickEvent("circleFeedCard", params);
            Nav.from(v.getContext()).toUri(circleInfo.detailPage);
        }
    }

    private void trackAndNavigate(String key, Context ctx, String circleId, String starName, String url) {
        // Without a circle id nothing is tracked and there is no navigation. The circle name is
        // sent under the key starName.
        if (TextUtils.isEmpty(circleId)) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("starName", starName);
            params.put("circleId", circleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent(key, params);
        Nav.from(ctx).toUri(url);
    }


    private void joinCircle(String key, final Context context, String circleId, String starName) {
        JSONObject params = new JSONObject();
        try {
            params.put("starName", starName);
            params.put("circleId", circleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The click is tracked before the login check, so it is recorded even when the user is
        // sent to the login page and no request is made.
        WDUT.trackClickEvent(key, params);

        if (!WdLogin.getInstance().isLogin()) {
            WdLogin.getInstance().jumpToLoginPage(context);
            return;
        }

        HashMap<String, Object> request = new HashMap<>(1);
        request.put("circleId", circleId);
        // Captured now so the callback can tell whether this holder still shows the same circle
        // object when the response arrives.
        final CircleRes.Circle joinedCircle = circle;
        ThorManager.getInstance().getService(SearchService.class).joinCircle(request, new ThorCallback<SimpleResponse>() {
            @Override
            public void onSuccess(ThorStatus status, SimpleResponse result) {
                handleJoinResult(status, result);
            }

            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(context, e.getMessage());
            }

            public void handleJoinResult(ThorStatus status, SimpleResponse resp) {
                if (resp != null && resp.success && enterView != null) {

                    // This is a reference comparison. If the holder was rebound to another circle,
                    // its button is left alone, but the captured model is still marked as joined
                    // below, so a later bind shows the joined state.
                    if (enterView != null && circle == joinedCircle) {
                        enterView.setText(R.string.wdb_search_circle_joined);
                        enterView.setSelected(false);
                    }
                    ToastManager.appDefaultToast(context, "欢迎加入圈子，进圈一起玩呀～");

                    if (joinedCircle != null) {
                        joinedCircle.isJoinCircle = true;
                    }

                } else {
                    // A null response or one with success false shows the failure toast. A
                    // transport failure instead toasts the exception message.
                    ToastManager.appDefaultToast(context, " 加圈失败，请重试～");
                }
            }
        });
    }

}
