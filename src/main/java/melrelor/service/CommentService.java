package melrelor.service;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.goods.bean.request.AutoFetchCashCouponRequest;
import com.jalnelix.android.wdb.goods.bean.request.BigSaleImgReq;
import com.jalnelix.android.wdb.goods.bean.request.DetailDescRequest;
import com.jalnelix.android.wdb.goods.bean.request.ItemCommentsRequest;
import com.jalnelix.android.wdb.homepage.request.QueryVideoUrlRequest;
import com.fenvolin.qualator.buyer.goodsdetail.bean.request.RecommendGoodsRequest;
import com.jalnelix.android.wdb.goods.bean.request.RegularCustomerSayingRequest;
import com.jalnelix.android.wdb.goods.bean.response.AutoFetchCashCouponResponse;
import com.jalnelix.android.wdb.goods.bean.response.BigSaleImgResp;
import com.jalnelix.android.wdb.goods.bean.response.GoodsDescriptionResponse;
import com.jalnelix.android.wdb.goods.bean.response.ItemCommentsResponse;
import com.jalnelix.android.wdb.business.common.video.QueryVideoResultBean;
import com.jalnelix.android.wdb.goods.bean.response.RecommendGoodsResponse;
import com.jalnelix.android.wdb.goods.bean.response.RegularCustomerSayingResponse;

/**
 * The goods detail modules' calls: description, comments, recommendations, regular customers'
 * sayings, the new-buyer coupon, the big sale picture and comment videos. Same endpoints as
 * GoodsThorApi.
 */
public interface CommentService {

    @ThorApi(name = "getDetailDesc", scope = "detailmjb", version = "1.0")
    void getItemDescription(DetailDescRequest params, ThorCallback<GoodsDescriptionResponse> callback);

    @ThorApi(name = "getItemCommentCard", scope = "detailmjb", version = "1.0")
    void queryItemComments(ItemCommentsRequest params, ThorCallback<ItemCommentsResponse> callback);

    @ThorApi(name = "getRecommendItems", scope = "detailmjb", version = "1.3")
    void getRecommendGoods(RecommendGoodsRequest params, ThorCallback<RecommendGoodsResponse> callback);

    @ThorApi(name = "getRegularCustomerSaying", scope = "detailmjb", version = "1.0")
    void getRegularCustomerSaying(RegularCustomerSayingRequest params, ThorCallback<RegularCustomerSayingResponse> callback);

    @ThorApi(name = "coupon.autoFetchCashCoupon", scope = "medusa", version = "1.0")
    void autoFetchCashCoupon(AutoFetchCashCouponRequest params, ThorCallback<AutoFetchCashCouponResponse> callback);

    @ThorApi(name = "launch.materialJson", scope = "zhuge", version = "1.0")
    void getBigSaleImg(BigSaleImgReq params, ThorCallback<BigSaleImgResp> callback);

    @ThorApi(name = "queryVideoPublicUrl", scope = "vimg", version = "1.0")
    void queryVideoUrl(QueryVideoUrlRequest params, ThorCallback<QueryVideoResultBean> callback);
}
