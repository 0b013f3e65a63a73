package melrelor.cart;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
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
 * The cart page's data: the cart itself, then the guess-you-like list that follows it, and the
 * others-bought row. Recommendation answers that arrive after {@link #cancelRequests()} are
 * dropped; the cart's answer always arrives.
 */
public class CartDataManager {

    /**
     * Told once the cart has been shown, so the recommendations below it can load.
     */
    public interface GuessYouLikeCallback {
        void onCartLoaded(QueryCartProxyRespDTO2 response);
    }

    private int generation;

    public void requestCart(QueryCartProxyReqDTO2 request, final ThorLifecycleCallback<QueryCartProxyRespDTO2> callback,
                            final GuessYouLikeCallback guessYouLikeCallback) {
        ThorService.getCartThorServer().queryCart(request, new ThorCallback<QueryCartProxyRespDTO2>() {
            @Override
            public void onSuccess(ThorStatus status, QueryCartProxyRespDTO2 result) {
                callback.onSuccess(status, result);
                if (guessYouLikeCallback != null) {
                    guessYouLikeCallback.onCartLoaded(result);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                callback.onFailure(e);
            }
        });
    }

    public void requestGuessYouLike(GuessYouLikeReq request, ThorLifecycleCallback<RecommendResp> callback) {
        ThorManager.getInstance().getService(WarLockTradeService.class).guessYouLikeNewest(request, unlessCancelled(callback));
    }

    public void requestOthersBuy(GetRecommendByServiceReqDTO request, ThorLifecycleCallback<GetRecommendByServiceResponse> callback) {
        ThorService.getNjordService().getRecommendByService(request, unlessCancelled(callback));
    }

    /**
     * Drops the answers of the recommendation requests made so far.
     */
    public void cancelRequests() {
        generation++;
    }

    private <T> ThorCallback<T> unlessCancelled(final ThorCallback<T> callback) {
        final int issuedIn = generation;
        return new ThorCallback<T>() {
            @Override
            public void onSuccess(ThorStatus status, T result) {
                if (issuedIn == generation) {
                    callback.onSuccess(status, result);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                if (issuedIn == generation) {
                    callback.onFailure(e);
                }
            }
        };
    }
}
