package melrelor.cart;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.recommend.model.request.GuessYouLikeReq;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendResp;
import com.jalnelix.android.wdb.business.common.recommend.thor.WarLockTradeService;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.cart.model.QueryCartProxyReqDTO2;
import com.jalnelix.transaction.vap.cart.model.QueryCartProxyRespDTO2;
import com.jalnelix.transaction.vap.njord.GetRecommendByServiceReqDTO;
import com.jalnelix.transaction.vap.njord.GetRecommendByServiceResponse;

/**
 * The cart page's requests: the cart itself, "guess you like" and "others also bought".
 * cancelRequests drops the recommendation answers still on their way (and the guess-you-like
 * follow-up of a cart answer); the cart answer itself is always delivered.
 */
public class CartDataManager {

    public interface GuessYouLikeCallback {
        void onCartLoaded(QueryCartProxyRespDTO2 responseDTO2);
    }

    private int recommendGeneration;

    public void requestCart(QueryCartProxyReqDTO2 req, final ThorCallback<QueryCartProxyRespDTO2> callback,
                            final GuessYouLikeCallback guessYouLikeCallback) {
        final int generation = recommendGeneration;
        ThorService.getCartThorServer().queryCart(req, new ThorCallback<QueryCartProxyRespDTO2>() {
            @Override
            public void onSuccess(ThorStatus status, QueryCartProxyRespDTO2 result) {
                callback.onSuccess(status, result);
                if (guessYouLikeCallback != null && generation == recommendGeneration) {
                    guessYouLikeCallback.onCartLoaded(result);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                callback.onFailure(e);
            }
        });
    }

    public void requestGuessYouLike(GuessYouLikeReq req, ThorCallback<RecommendResp> callback) {
        ThorManager.getInstance().getService(WarLockTradeService.class)
                .guessYouLikeNewest(req, unlessCancelled(callback));
    }

    public void requestOthersBuy(GetRecommendByServiceReqDTO req, ThorCallback<GetRecommendByServiceResponse> callback) {
        ThorService.getNjordService().getRecommendByService(req, unlessCancelled(callback));
    }

    public void cancelRequests() {
        recommendGeneration++;
    }

    private <T> ThorCallback<T> unlessCancelled(final ThorCallback<T> callback) {
        final int generation = recommendGeneration;
        return new ThorCallback<T>() {
            @Override
            public void onSuccess(ThorStatus status, T result) {
                if (generation == recommendGeneration) {
                    callback.onSuccess(status, result);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                if (generation == recommendGeneration) {
                    callback.onFailure(e);
                }
            }
        };
    }
}
