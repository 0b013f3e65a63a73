/*
 * Loads one paged list of message entries for a single content type and pushes each page into the
 * attached view. loadComments sets the page counter: REFRESH goes back to page 1 and any other
 * value moves on one page. requestPage then sends that page, with pageSize as the limit, to an
 * endpoint chosen by contentType. The callback stores the response and picks view calls by whether
 * the call was a refresh or a load-more. loadMoreComments and refreshComments send no request and
 * only set view state.
 */
package melrelor.chat2;

import android.content.Context;

import com.jalnelix.android.lib.mvp.base.MvpBasePresenter;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.im.thor.AresService;
import com.jalnelix.android.wdb.im.thor.model.AbsMsgResponse;
import com.fenvolin.qualator.buyer.request.BasePageRequest;
import com.jalnelix.android.wdb.im.thor.model.MsgBuytipsResponse;
import com.jalnelix.android.wdb.im.thor.model.MsgCommentsResponse;
import com.jalnelix.android.wdb.im.ui.view.ImMessageContentContract;

public class MessageContentPresenter extends MvpBasePresenter<ImMessageContentContract.MessageContentView> implements ImMessageContentContract.MessageContentPresenter {

    /**
     * Serves both as the request limit and as the short-page threshold: with 20, a page of 7
     * entries ends paging and a page of 20 leaves it open.
     */
    private int pageSize = 20;
    /**
     * Starts at 1 and is moved before any request is sent, so a refresh followed by two load-more
     * calls sends pages 1, 2 and 3.
     */
    private int pageIndex = 1; //当前要加载的页数
    private final String contentType; //当前加载的内容类型
    private Context context;
    /**
     * Set on every successful callback, even when the body is null, and left unchanged on failure;
     * loadComments only checks it for null, setting state 0 on a refresh while nothing is stored.
     */
    private AbsMsgResponse lastResponse;

    public MessageContentPresenter(Context context, String contentType) {
        this.context = context;
        this.contentType = contentType;
    }

    /**
     * Both branches need an attached view and a non-null context before sending; the refresh
     * branch also sets state 0 first, but only while lastResponse is null.
     */
    @Override
    public void loadComments(final ImMessageContentContract.LoadWhat what) {
        // Any value other than REFRESH is treated as a load-more and moves to the next page.
        if (ImMessageContentContract.LoadWhat.REFRESH.equals(what)) {
            pageIndex = 1;
        } else {
            pageIndex ++;
        }
        if (what.equals(ImMessageContentContract.LoadWhat.REFRESH)) {
            if (getView() == null || context == null) {
                return;
            }
            if (lastResponse == null) {
                getView().setState(0);
            }
            requestPage(what);
        } else {
            if (getView() == null || context == null) {
                return;
            }
            requestPage(what);
        }
    }

    /**
     * contentType "buytip" goes to populartity, and any other value, null included, goes to
     * commentList. The anonymous callback keeps what, so each response is handled in the mode of
     * the call that sent it.
     */
    private void requestPage(final ImMessageContentContract.LoadWhat what) {
        BasePageRequest basePageRequest = new BasePageRequest();
        basePageRequest.setPage(pageIndex);
        basePageRequest.setLimit(pageSize);
        if ("buytip".equals(contentType)) {
            ThorManager.getInstance().getService(AresService.class).populartity(basePageRequest, new ThorCallback<MsgBuytipsResponse>() {
                @Override
                public void onSuccess(ThorStatus status, MsgBuytipsResponse data) {
                    handleBuytipsResponse(status, data);
                }

                // On refresh, a null or empty list sets state 2 and any other list goes to
                // appendComments; on load-more, the list goes to showComments instead.
                public void handleBuytipsResponse(ThorStatus status, MsgBuytipsResponse data) {
                    lastResponse = data;
                    // lastResponse is stored before this check, so a response that arrives after
                    // the view is gone still affects the next refresh.
                    if (getView() == null) {
                        return;
                    }
                    if (what.equals(ImMessageContentContract.LoadWhat.REFRESH)) {
                        if (data == null || data.myPopulartityList == null || data.myPopulartityList.size() == 0) {
                            getView().setState(2);
                        } else {
                            getView().appendComments(data.myPopulartityList);
                            getView().setState(1);
                            getView().hideLoading();
                            if (data.myPopulartityList.size() < pageSize) {
                                getView().showLoadFailed();
                            }
                        }
                        getView().showLoading();
                    } else {
                        // On load-more, a short page is shown and then ends paging.
                        // Any non-empty page reaches showComments.
                        if (data == null || data.myPopulartityList == null || data.myPopulartityList.size() == 0) {
                            getView().showLoadFailed();
                        } else {
                            getView().showComments(data.myPopulartityList);
                            getView().setState(1);
                            getView().hideLoading();
                            getView().showLoading();
                            if (data.myPopulartityList.size() < pageSize) {
                                getView().showLoadFailed();
                            }
                        }
                    }
                }

                // Sets state -1 in both modes; pageIndex keeps the value of the failed request,
                // and only a refresh brings it back to 1.
                @Override
                public void onFailure(ThorException exception) {
                    if (getView() != null) {
                        getView().setState(-1);
                    }
                }
            });
        } else {
            ThorManager.getInstance().getService(AresService.class).commentList(basePageRequest, new ThorCallback<MsgCommentsResponse>() {
                @Override
                public void onSuccess(ThorStatus status, MsgCommentsResponse data) {
                    handleCommentsResponse(status, data);
                }

                // Same handling as the buytip callback, but reads messageList instead of
                // myPopulartityList.
                public void handleCommentsResponse(ThorStatus status, MsgCommentsResponse data) {
                    lastResponse = data;
                    if (getView() == null) {
                        return;
                    }
                    if (what.equals(ImMessageContentContract.LoadWhat.REFRESH)) {
                        if (data == null || data.messageList == null || data.messageList.size() == 0) {
                            getView().setState(2);
                        } else {
                            getView().appendComments(data.messageList);
                            getView().setState(1);
                            getView().hideLoading();
                            if (data.messageList.size() < pageSize) {
                                getView().showLoadFailed();
                            }
                        }
                        getView().showLoading();
                    } else {
                        if (data == null || data.messageList == null || data.messageList.size() == 0) {
                            getView().showLoadFailed();
                        } else {
                            getView().showComments(data.messageList);
                            getView().setState(1);
                            getView().hideLoading();
                            getView().showLoading();
                            if (data.messageList.size() < pageSize) {
                                getView().showLoadFailed();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(ThorException exception) {
                    if (getView() != null) {
                        getView().setState(-1);
                    }
                }
            });
        }
    }

    /**
     * Sends no request: REFRESH sets state 1 and any other value calls showLoading, each only
     * while a view is attached.
     */
    @Override
    public void loadMoreComments(ImMessageContentContract.LoadWhat what) {
        if (what.equals(ImMessageContentContract.LoadWhat.REFRESH)) {
            if (getView() != null) {
                getView().setState(1);
            }
        } else {
            if (getView() != null) {
                getView().showLoading();
            }
        }
    }

    /**
     * Only REFRESH has an effect, setting state -1; any other value returns without touching the
     * view, and no request is sent.
     */
    @Override
    public void refreshComments(ImMessageContentContract.LoadWhat what) {
        if (what.equals(ImMessageContentContract.LoadWhat.REFRESH)) {
            if (getView() != null) {
                getView().setState(-1);
            }
        }
    }

}
