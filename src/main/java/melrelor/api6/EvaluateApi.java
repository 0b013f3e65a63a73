/*
 * Declares evaluation-related calls across several scopes. Each method names its scope, call and
 * version in a ThorApi annotation and returns its typed result through a ThorCallback instead of a
 * return value.
 */
package melrelor.api6;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.buyertip.bean.request.AddItemEvaluateRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.EvaluateBuyNumRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.EvaluateGetCommentRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.PushPosterRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.TogetherBuyOrderRateRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.AddItemEvaluateResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.EvaluateBuyNumResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.EvaluateGetCommentResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.PushPosterResponse;

import java.util.Map;

public interface EvaluateApi {
    /**
     * The only call here in the community scope; the others go to wdcomment, medusa, panda or
     * feedserver.
     */
    @ThorApi(scope = "community", name = "buyerExperience.itemCards", version = "1.0")
    void getItemCards(EvaluateBuyNumRequest request, ThorCallback<EvaluateBuyNumResponse> callback);


    @ThorApi(scope = "wdcomment", name = "getCommentItem", version = "1.0")
    void getComment(EvaluateGetCommentRequest request, ThorCallback<EvaluateGetCommentResponse> callback);


    /**
     * 评价商品
     */
    @ThorApi(scope = "wdcomment", name = "addComment", version = "1.0")
    void addComment(AddItemEvaluateRequest request, ThorCallback<AddItemEvaluateResponse> callback);

    /**
     * 拼团订单评价
     */
    @ThorApi(scope = "medusa", name = "togetherBuy.orderRate", version = "1.0")
    void orderRate(TogetherBuyOrderRateRequest request, ThorCallback<JSONObject> callback);

    /**
     * Marked Deprecated, so callers get compiler warnings, but it is still declared against the
     * panda scope.
     */
    @ThorApi(scope = "panda", name = "buyerExperience.pushposter", version = "1.0")
    @Deprecated
    void pushPoster(PushPosterRequest request, ThorCallback<PushPosterResponse> callback);

    /**
     * The caller sets the request keys in a string map, and the callback only receives a Boolean.
     */
    @ThorApi(scope = "feedserver", name = "feed.pushCardMessage", version = "1.0")
    void pushCardMessage(Map<String, String> request, ThorCallback<Boolean> callback);

}
