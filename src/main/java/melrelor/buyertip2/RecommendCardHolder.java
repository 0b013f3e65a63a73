/*
 * Binds one recommendation card in a two-column list. bind sizes the main picture from the aspect
 * ratio in its URL and the screen size, and fills the title, body, author, quality label and
 * praise state. Tapping the card opens a detail URI and logs a click. Tapping the praise area
 * first checks login, then toggles the like: it logs the action, updates the bean and views at
 * once, and then calls praise or cancelPraise. The recommend field is the shared state: bind
 * replaces it, and the listeners, praise and unpraise read and change it.
 */
package melrelor.buyertip2;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.expcommunity.widget.EllipsizeText;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsRecommendBean;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsPraiseRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsPraiseResponse;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import melrelor.api6.BuyerTipsApi;
import melrelor.buyertip.AppUtil2;
import com.jalnelix.android.wdb.business.tool.AppUtil.DensityUtil;

public class RecommendCardHolder extends BaseViewHolder {

    private Context context;
    /**
     * Bean from the latest bind. The click listeners read it and praise or unpraise change it in
     * place, so its isPraised and praiseCount stay in step with what the row shows.
     */
    private BuyerTipsRecommendBean recommend;

    private WdImageView mainPic;
    private WdImageView userIcon;
    private EllipsizeText titleView;
    private EllipsizeText contentView;
    private TextView userNameView;
    private ImageView praiseIcon;
    private TextView praiseText;
    private LinearLayout praiseLayout;
    private TextView labelView;

    /**
     * Screen size in pixels, read once in the constructor and used by bind to size the picture.
     */
    private int screenHeight;
    private int screenWidth;

    public RecommendCardHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        mainPic = itemView.findViewById(R.id.main_pic);
        userIcon = itemView.findViewById(R.id.user_icon);
        titleView = itemView.findViewById(R.id.title);
        contentView = itemView.findViewById(R.id.content);
        userNameView = itemView.findViewById(R.id.user_name);
        praiseIcon = itemView.findViewById(R.id.user_praise_icon);
        praiseText = itemView.findViewById(R.id.user_praise_txt);
        praiseLayout = itemView.findViewById(R.id.user_praise_layout);
        labelView = itemView.findViewById(R.id.recommend_label);

        int realHeight = itemView.getContext().getResources().getDisplayMetrics().heightPixels;
        int realWidth = itemView.getContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = realHeight;
        screenWidth = realWidth;

        float radius = DensityUtil.dpToPx(context, 6);
        // Rounds only the two top corners of the picture, by 6dp.
        mainPic.setCornersRadius(radius, radius, 0, 0);
    }

    public void bind(BuyerTipsRecommendBean bean, int position){
        this.recommend = bean;
        WdImageUrl url = WdImageUrl.from(bean.pic);
        // scale is width over height, since picHeight below is half the screen width divided by
        // it. Ratios above 1.34 are clamped to 1.33.
        float scale = url.getRatioInPath(1);
        if(scale > 1.34){
            scale = 1.33f;
        } else {
            // Caps tall pictures at half the screen height. For example, on a 1080x1920 screen a
            // ratio of 0.5 gives picHeight 540 / 0.5 = 1080, which exceeds 960, so scale becomes
            // 540 / 960 = 0.5625.
            int picHeight = (int)(screenWidth / 2 / scale);
            if(picHeight > screenHeight/2){
                scale = (float) (screenWidth / 2) / (screenHeight/2);
            }
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mainPic.getLayoutParams();
        int leftMargin = 12;
        // The column width is half the screen minus 46dp, made of twice the 12dp margin plus 22dp.
        // Continuing the example at density 3, the column is (1080 - 138) / 2 = 471px and the
        // height is 471 / 0.5625 = 837px.
        layoutParams.height = (int) (((screenWidth - DensityUtil.dpToPx(itemView.getContext(), leftMargin*2 + 22))/2) / scale);
        mainPic.setLayoutParams(layoutParams);
        mainPic.load(recommend.pic);
        // With no title, the description moves up into the title view and the content view is
        // hidden. Each text is trimmed only when it is non-null.
        if (TextUtils.isEmpty(recommend.title)) {
            if(recommend.description != null){
                titleView.setText(recommend.description.trim());
            }
            contentView.setText("");
            contentView.setVisibility(View.GONE);
        } else {
            if(recommend.title != null)
                titleView.setText(recommend.title.trim());
            if(recommend.description != null)
                contentView.setText(recommend.description.trim());
            contentView.setVisibility(View.VISIBLE);
        }
        // When author is null, the icon and name are left untouched.
        if(recommend.author != null){
            userIcon.load(recommend.author.headUrl);
            userNameView.setText(recommend.author.nickName);
        }
        if (recommend.isPraised) {
            praiseIcon.setImageResource(R.drawable.wdb_buyer_tips_praise);
            praiseText.setTextColor(Color.parseColor("#FE5A4C"));
        } else {
            praiseIcon.setImageResource(R.drawable.wdb_buyer_tips_unpraise);
            praiseText.setTextColor(Color.parseColor("#989CA8"));
        }

        // A count of zero or less hides the number; only the icon and its colour remain.
        if (recommend.praiseCount <= 0) {
            praiseText.setVisibility(View.GONE);
        } else {
            praiseText.setVisibility(View.VISIBLE);
            praiseText.setText(AppUtil2.formatCount(recommend.praiseCount));
        }

        LinearLayout.LayoutParams titleLPS = (LinearLayout.LayoutParams)titleView.getLayoutParams();
        int padding12 = DensityUtil.dpToPx(itemView.getContext(), 12);
        int padding6 = DensityUtil.dpToPx(itemView.getContext(), 6);
        // The title's top margin is 6dp when a quality label sits above it and 12dp when the label
        // is hidden. The side margins stay at 12dp.
        if(!TextUtils.isEmpty(recommend.qualityLabel)) {
            labelView.setText(recommend.qualityLabel);
            labelView.setVisibility(View.VISIBLE);
            titleLPS.setMargins(padding12, padding6, padding12, 0);
        } else {
            labelView.setText("");
            labelView.setVisibility(View.GONE);
            titleLPS.setMargins(padding12, padding12, padding12, 0);
        }
        titleView.setLayoutParams(titleLPS);

        // The listeners are replaced on every bind and read the recommend field when clicked, so
        // they act on the bean currently shown.
        praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle runs only when the login check returns true. The current isPraised
                // value picks the direction.
                if(AppUtil2.ensureLoggedIn(context, (Handler) null)) {
                    if (recommend.isPraised) {
                        unpraise();
                    } else {
                        praise();
                    }
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the detail URI from the id and appends adsk as a query parameter only
                // when it is non-empty. For example, id 15 with adsk "a" gives
                // ...buyer_tips?id=15&adsk=a.
                String urlStr = "weidianbuyer://wdb/buyer_tips?id=" + recommend.id ;
                Uri uri = Uri.parse(urlStr);
                String url = uri.toString();
                if(!TextUtils.isEmpty(recommend.adsk)){
                    uri = uri.buildUpon().appendQueryParameter("adsk", recommend.adsk).build();
                    url = uri.toString();
                }
                Nav.from(context).toUri(url);

                NullMap<String, String> params = new NullMap<String, String>();
                // spoor is added only when non-empty, while adsk is always put.
                params.put("experienceId", recommend.id + "");
                params.put("itemId", recommend.itemId);
                if(!TextUtils.isEmpty(recommend.spoor)) {
                    params.put("spoor", recommend.spoor);
                }
                params.put("adsk", recommend.adsk);
                WDUT.trackClickEvent("relate_experience", params);
            }
        });
    }

    /**
     * Logs the like with type "0", then updates the bean and views, and only then sends the
     * request.
     */
    private void praise() {
        NullMap<String, String> params = new NullMap<String, String>();
        params.put("experienceId", recommend.id + "");
        params.put("itemId", recommend.itemId);
        params.put("type", "0");
        if(!TextUtils.isEmpty(recommend.spoor)) {
            params.put("spoor", recommend.spoor);
        }
        WDUT.commitClickEvent("relate_zan", params);

        // The bean and the views change before the request is sent. The callbacks shown do
        // nothing, so what the row shows comes from this local update.
        recommend.isPraised = true;
        recommend.praiseCount += 1;
        praiseIcon.setImageResource(R.drawable.wdb_buyer_tips_praise);
        praiseText.setTextColor(Color.parseColor("#FE5A4C"));
        praiseText.setVisibility(View.VISIBLE);
        praiseText.setText(AppUtil2.formatCount(recommend.praiseCount));

        // 请求服务端
        BuyerTipsPraiseRequest request = new BuyerTipsPraiseRequest();
        request.id = recommend.id;
        BuyerTipsApi api = ThorManager.getInstance().getService(BuyerTipsApi.class);
        api.praise(request, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object response) {
                // Casts the untyped result to BuyerTipsPraiseResponse and passes it to the helper
                // below.
                onPraiseResponse(thorStatus, (BuyerTipsPraiseResponse) response);
            }

            public void onPraiseResponse(ThorStatus thorStatus, BuyerTipsPraiseResponse buyerTipsPraiseResponse) {
            }

            @Override
            public void onFailure(ThorException e) {

            }
        });

    }

    /**
     * Mirrors praise with type "1": it decrements the count, restores the unpraised icon and
     * colour, and calls cancelPraise.
     */
    private void unpraise() {
        NullMap<String, String> params = new NullMap<String, String>();
        params.put("experienceId", recommend.id + "");
        params.put("itemId", recommend.itemId);
        params.put("type", "1");
        if(!TextUtils.isEmpty(recommend.spoor)) {
            params.put("spoor", recommend.spoor);
        }
        WDUT.commitClickEvent("relate_zan", params);

        recommend.isPraised = false;
        recommend.praiseCount -= 1;
        praiseIcon.setImageResource(R.drawable.wdb_buyer_tips_unpraise);
        praiseText.setTextColor(Color.parseColor("#989CA8"));
        // The count is hidden once it reaches zero or less. For example, unliking a card at 1
        // drops it to 0 and hides the number.
        if (recommend.praiseCount <= 0) {
            praiseText.setVisibility(View.GONE);
        } else {
            praiseText.setVisibility(View.VISIBLE);
            praiseText.setText(AppUtil2.formatCount(recommend.praiseCount));
        }

        // 请求服务端
        BuyerTipsPraiseRequest request = new BuyerTipsPraiseRequest();
        request.id = recommend.id;
        BuyerTipsApi api = ThorManager.getInstance().getService(BuyerTipsApi.class);
        api.cancelPraise(request, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object response) {
                // Same cast and hand-off as in praise; the helper has an empty body.
                onPraiseResponse(thorStatus, (BuyerTipsPraiseResponse) response);
            }

            public void onPraiseResponse(ThorStatus thorStatus, BuyerTipsPraiseResponse buyerTipsPraiseResponse) {
            }

            @Override
            public void onFailure(ThorException e) {

            }
        });
    }
}
