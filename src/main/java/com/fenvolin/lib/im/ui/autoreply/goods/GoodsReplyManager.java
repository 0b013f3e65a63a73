/*
 * Wraps the goods auto-reply requests behind one shared instance. Each public method builds a
 * request with HttpRequestFactory, sends it through RequestManager.sendThorRequest, and relays the
 * outcome to the caller's AbsCommonCallback. The manager keeps no state of its own, so calls can
 * be made in any order and each one stands alone. Every method logs the success, or the error code
 * and message, before forwarding it. Every method accepts a null callback as fire-and-forget and
 * drops progress updates.
 */
package com.fenvolin.lib.im.ui.autoreply.goods;

import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.bean.autoreply.goods.GoodsCommon;
import com.fenvolin.lib.im.request.http.bean.autoreply.goods.GoodsListBean;
import com.fenvolin.lib.im.util.ImLog;

import java.util.List;

public class GoodsReplyManager {

    /**
     * Private so that the holder's single instance is the only one; callers go through
     * getInstance.
     */
    private GoodsReplyManager(){

    }

    public static GoodsReplyManager getInstance(){
        return InnerHolder.INSTANCE;
    }

    /**
     * The holder class is loaded, and INSTANCE built, only on the first getInstance call. The
     * JVM's class-initialisation locking makes that creation happen once even with concurrent
     * callers.
     */
    private static class InnerHolder{
        static GoodsReplyManager INSTANCE = new GoodsReplyManager();
    }

    /**
     * Reads the current goods auto-reply switch and hands the GoodsCommon result to the callback
     * unchanged; no checks or conversion happen here.
     */
    public void getGoodsAutoReplySwitchStatus(final NetworkCallbackFactory.AbsCommonCallback<GoodsCommon> callback){
        RequestManager.sendThorRequest(HttpRequestFactory.createGetGoodsAutoReplySwitchStatus(), new IRespCallback<GoodsCommon>() {
            @Override
            public void onSuccess(GoodsCommon goodsCommon) {
                ImLog.debug("-lz- getGoodsAutoReplySwitchStatus success");
                // The callback is optional: with null the request still runs, and only the log
                // line records the outcome.
                if (callback != null) {
                    callback.onSuccess(goodsCommon);
                }
            }

            @Override
            public void onError(int code, String message) {
                ImLog.error("-lz- getGoodsAutoReplySwitchStatus error " + code + message);
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            // Progress is ignored here and in every other method of this class, so callers only
            // hear of completion or failure.
            @Override
            public void onProgress(int progress) {

            }
        });

    }

    /**
     * Sends flag as given, with no range check, and forwards whatever Object the success carries.
     */
    public void setGoodsAutoReplySwitchStatus(int flag, final NetworkCallbackFactory.AbsCommonCallback<Object> callback){
        RequestManager.sendThorRequest(HttpRequestFactory.createSetGoodsAutoReplySwitchStatus(flag), new IRespCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                ImLog.debug("-lz- getGoodsAutoReplySwitchStatus success");
                if (callback != null) {
                    callback.onSuccess(o);
                }
            }

            @Override
            public void onError(int code, String message) {
                // The code and message reach the callback exactly as the request layer reported
                // them.
                ImLog.error("-lz- getGoodsAutoReplySwitchStatus error " + code + message);
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });

    }

    /**
     * Sends productId, answer and keywordList to the factory as given, so an empty or null list is
     * not caught here. The String delivered on success is passed on untouched.
     */
    public void addGoodsAutoReplyRule(String productId, String answer, List<String> keywordList, final NetworkCallbackFactory.AbsCommonCallback<String> callback){
        RequestManager.sendThorRequest(HttpRequestFactory.createAddGoodsAutoReplyRule(productId, answer, keywordList), new IRespCallback<String>() {
            @Override
            public void onSuccess(String s) {
                ImLog.debug("-lz- addWordAutoReplyRule success");
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(int code, String message) {
                ImLog.error("-lz- addWordAutoReplyRule error " + code + message);
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * Unlike add, this also passes ruleId alongside productId, answer and the keyword list. The
     * success payload is forwarded as a plain Object.
     */
    public void editGoodsAutoReplyRule(String productId, String ruleId, String answer, List<String> keywordList, final NetworkCallbackFactory.AbsCommonCallback<Object> callback){
        RequestManager.sendThorRequest(HttpRequestFactory.createEditGoodsAutoReplyRule(productId, ruleId, answer, keywordList), new IRespCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                ImLog.debug("-lz- editWordAutoReplyRule success");
                if (callback != null) {
                    callback.onSuccess(o);
                }
            }

            @Override
            public void onError(int code, String message) {
                ImLog.error("-lz- editWordAutoReplyRule error " + code + message);
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });

    }

    /**
     * Only productId is sent, so the rule to remove is picked by product alone.
     */
    public void deleteGoodsAutoReplyRule(String productId, final NetworkCallbackFactory.AbsCommonCallback<Object> callback){
        RequestManager.sendThorRequest(HttpRequestFactory.DeleteGoodsAutoReplyRule(productId), new IRespCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                ImLog.debug("-lz- delGoodsAutoReplyRule success");
                if (callback != null) {
                    callback.onSuccess(o);
                }
            }

            @Override
            public void onError(int code, String message) {
                ImLog.error("-lz- delGoodsAutoReplyRule error " + code + message);
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });

    }

    /**
     * Fetches one page of rules. page and size go to the factory unchecked, so a zero or negative
     * value reaches the request as given; the GoodsListBean on success is forwarded unchanged.
     */
    public void getGoodsAutoReplyRuleList(int page, int size, final NetworkCallbackFactory.AbsCommonCallback<GoodsListBean> callback){
        RequestManager.sendThorRequest(HttpRequestFactory.createGetGoodsAutoReplyRuleList(page, size), new IRespCallback<GoodsListBean>() {
            @Override
            public void onSuccess(GoodsListBean goodsListBean) {
                ImLog.debug("-lz- getGoodsAutoReplyRuleList success");
                if (callback != null) {
                    callback.onSuccess(goodsListBean);
                }
            }

            @Override
            public void onError(int code, String message) {
                ImLog.error("-lz- getGoodsAutoReplyRuleList error " + code + message);
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }



}
