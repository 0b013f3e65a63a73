/*
 * Binds one recommended feed card from a `RecFeedModel`: author avatar and name, view count, cover
 * image, title and video badge. Cover and text are chosen by content type through helpers that
 * catch missing nested data and fall back to "". A card click sends a buyer-experience or video
 * tracking event, then navigates. A click on the author area opens the seller profile. Like
 * `CommonFeedHolder`, the click handlers read the `model` field at click time.
 */
package melrelor.circle;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.BaseFeedBean;
import com.jalnelix.android.wdb.search.model.response.productsearch.RecFeedModel;
import com.jalnelix.android.wdb.search.util.ImageRatioUtil;
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class RecFeedHolder extends BaseSearchHolder {

    private WdImageView image;
    private TextView title;
    private View itemRoot;

    private WdImageView userLogo;
    private TextView userName;
    private TextView viewNum;
    private View userInfoArea;
    private ImageView videoPlayLogo;

    /**
     * The item most recently bound. Handlers created in `bindData` read it at click time.
     */
    private RecFeedModel model;

    public RecFeedHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        title = itemView.findViewById(R.id.title);
        itemRoot = itemView.findViewById(R.id.item_root);

        userLogo = itemView.findViewById(R.id.user_logo);
        userName = itemView.findViewById(R.id.user_name);
        viewNum = itemView.findViewById(R.id.view_num);
        userInfoArea = itemView.findViewById(R.id.user_info_area);
        videoPlayLogo = itemView.findViewById(R.id.video_play_logo);
    }

    /**
     * Does nothing for null input or a bean that is not a `RecFeedModel`.
     */
    public void bindData(BaseFeedBean recFeed) {
        if (recFeed == null || !(recFeed instanceof RecFeedModel)) {
            return;
        }
        model = (RecFeedModel) recFeed;

        if (videoPlayLogo != null) {
            videoPlayLogo.setVisibility(model.getType() == 123 ? View.VISIBLE : View.GONE);
        }

        // With no author info, the avatar and name are cleared, so a recycled holder does not keep
        // the previous author.
        if (model.authorInfo != null) {
            userLogo.load(model.authorInfo.headUrl);
            userName.setText(model.authorInfo.name);
        } else {
            userLogo.load("");
            userName.setText("");
        }

        // Shows an empty label when `content` is null.
        viewNum.setText(model.content != null ? NumberFormatUtil.formatCount(model.content.viewCount) : "");

        // Both helpers receive the model's type. Types without a branch in `getCoverUrl` produce
        // an empty cover URL.
        String imgUrl = getCoverUrl(model.getType());
        String text = getContentText(model.getType());
        title.setText(text);
        image.setAspectRatio(calcAspectRatio(imgUrl));
        image.load(imgUrl);

        itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 101 is tracked as a buyer experience. Every other type goes through
                // `trackVideoClick`.
                if (model.getType() == 101) {
                    trackBuyerExperClick();
                } else {
                    trackVideoClick();
                }
                // Tracking has already been sent by this point. Navigation needs `content` and
                // prefers `redirectUrl`, falling back to `shareH5Url`.
                if (model.content == null) {
                    return;
                }
                if (!TextUtils.isEmpty(model.content.redirectUrl)) {
                    Nav.from(itemView.getContext()).toUri(model.content.redirectUrl);
                } else {
                    Nav.from(itemView.getContext()).toUri(model.content.shareH5Url);
                }
            }
        });

        userInfoArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSellerProfile();
            }
        });
    }

    /**
     * Any exception, such as a null `content` or `buyerExper`, is swallowed, and `text` stays "".
     */
    private String getContentText(int type) {
        String text = "";
        try {
            if (101 == type) {
                text = model.content.buyerExper.content;
            } else {
                text = model.content.feedContent;
            }
        } catch (Exception e) {

        }
        return text;
    }

    /**
     * Out-of-range list access or a missing nested object is caught and leaves `url` as "". For
     * example, type 0 with an empty `feedImg` list returns "".
     */
    private String getCoverUrl(int type) {
        String url = "";
        try {
            /**
             * 只处理这三个类型
             * 0：实拍，61：视频，101：买家体验
             */
            if (type == 0) {
                //实拍取第一张图
                url = model.content.feedImg.get(0).url;
            } else if (61 == type) {
                //gif地址优先是gifUrl，否则就是图片地址thumbnail
                url = TextUtils.isEmpty(model.content.gifUrl) ?
                        model.content.thumbnail : model.content.gifUrl;
            } else if (101 == type) {
                //买家体验取pics第一张
                url = model.content.buyerExper.pics.get(0);
            }
        } catch (Exception e) {

        }
        return url;
    }

    /**
     * Clamps to the range 3/4 to 4/3. For example, 1.5 becomes about 1.333.
     */
    private float calcAspectRatio(String imgUrl) {
        float ratio = ImageRatioUtil.getImageRatio(imgUrl);
        final float max_ratio = (float) 4 / 3;
        final float min_ratio = (float) 3 / 4;
        if (ratio > max_ratio) {
            ratio = max_ratio;
        } else if (ratio < min_ratio) {
            ratio = min_ratio;
        }
        return ratio;
    }

    /**
     * Sends only when `content`, `buyerExper` and `authorInfo` are all present.
     */
    private void trackBuyerExperClick() {
        if (model.content != null && model.content.buyerExper != null && model
                .authorInfo != null) {
            Map<String, String> map = new HashMap<>();
            putBaseData(map);
            map.put("itemId", model.content.buyerExper.itemId);
            map.put("experienceId", model.content.buyerExper.id);
            if (!TextUtils.isEmpty(model.adsk)) {
                map.put("adsk", model.adsk);
            }
            if (!TextUtils.isEmpty(model.spoor)) {
                map.put("spoor", model.spoor);
            }
            WDUT.commitClickEvent("exp_explist", map);
        }
    }

    /**
     * Unlike the common holder's version, this one has no try/catch, and it reports `scene` "0"
     * with no `isTop` or position.
     */
    private void trackVideoClick() {
        if (model == null || model.content == null || TextUtils.isEmpty(model.content.feedId)) {
            return;
        }
        Map<String, String> utMap = new HashMap<>();
        putBaseData(utMap);
        // 内容类型 type
        utMap.put("type", model.getType() == 123 ? "61" : "0");
        utMap.put("feedId", model.content.feedId);
        utMap.put("videoId", model.content.vid);
        if (!TextUtils.isEmpty(model.adsk)) {
            utMap.put("adsk", model.adsk);
        }
        if (!TextUtils.isEmpty(model.spoor)) {
            utMap.put("spoor", model.spoor);
        }
        utMap.put("scene", "0");
        if (model.materialId != 0) {
            utMap.put("materialId", String.valueOf(model.materialId));
        }
        if (!TextUtils.isEmpty(model.materialKey)) {
            utMap.put("materialKey", model.materialKey);
        }
        WDUT.commitClickEvent("video_click", utMap);
    }

    /**
     * 跳转商家主页
     */
    private void openSellerProfile() {
        // Requires a non-null author id. It sends the click event and routes with the same
        // single-entry params map.
        if (model != null && model.authorInfo != null && model.authorInfo.id != null) {
            HashMap<String, String> params = new HashMap<>(1);
            params.put("userId", model.authorInfo.id);
            //UT 埋点
            WDUT.commitClickEvent("enter_video_pages", params);
            //路由调用
            RouteUtils.route(AppUtil.getAppContext(),
                    RouteUtils.getRouteURL("seller_profile", params));
        }
    }

}
