/*
 * ViewModel that loads paged user lists over the Thor service and publishes the results and errors
 * through LiveData. getInitData should run before any request, because both request methods send
 * userId from the field it sets. Each request makes its blocking service call on the io scheduler,
 * delivers on the main thread and registers its subscription in one shared CompositeDisposable,
 * which onCleared disposes. Follow lists go to followUsersLD, and their first page also updates
 * userName; special collection lists go to specialFollowUsersLD.
 */
package com.jalnelix.android.wdb.homepage.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorResult;
import com.jalnelix.android.wdb.homepage.result.FollowUsersResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import melrelor.api3.HomeThorApi;

public class PersoanlFollowerVM extends ViewModel implements Serializable {

    /**
     * Sent as the limit parameter by both request methods.
     */
    public static final int REQUEST_PAGE_LIMIT = 20;
    public Map<String, String> mParams;
    public String userId, userName, sourceType;
    //关注用户
    public MutableLiveData<FollowUsersResponse> followUsersLD;
    //特殊合集用户列表
    public MutableLiveData<FollowUsersResponse> specialFollowUsersLD;
    public MutableLiveData<ThorException> exceptionLD;
    public MutableLiveData<String> userNameLD;
    /**
     * Transient, so Java serialization skips it and it is null after deserialization;
     * disposables() recreates it on demand.
     */
    private transient CompositeDisposable mDisposables;

    /**
     * Creates the container lazily. Every request adds its subscription here, and onCleared
     * disposes all of them together.
     */
    private CompositeDisposable disposables() {
        if (mDisposables == null) {
            mDisposables = new CompositeDisposable();
        }
        return mDisposables;
    }

    /**
     * All LiveData getters here create their field on first call; the subscribers call them before
     * setValue because the field stays null until someone asks for it.
     */
    public LiveData<ThorException> getExceptionLD() {
        if (exceptionLD == null) {
            exceptionLD = new MutableLiveData<>();
        }
        return exceptionLD;
    }

    public LiveData<FollowUsersResponse> getFollowUsersLD() {
        if (followUsersLD == null) {
            followUsersLD = new MutableLiveData<>();
        }
        return followUsersLD;
    }

    public LiveData<FollowUsersResponse> getSpecialFollowUsersLD() {
        if (specialFollowUsersLD == null) {
            specialFollowUsersLD = new MutableLiveData<>();
        }
        return specialFollowUsersLD;
    }

    public LiveData<String> getUserNameLD() {
        if (userNameLD == null) {
            userNameLD = new MutableLiveData<>();
        }
        return userNameLD;
    }

    /**
     * Copies three route values into fields. A null map leaves earlier values in place, and a
     * missing key sets its field to null.
     */
    public void getInitData(Map<String, String> params){
        mParams = params;
        if(mParams!=null){
            userName = mParams.get("userName");
            userId = mParams.get("userId");
            sourceType = mParams.get("sourceType");
        }
    }

    /**
     * Page 1 is treated as the first page: only it refreshes the user name, and only its
     * ThorException failures reach exceptionLD.
     */
    public void getFollowUsers(final int page, final int tabType){
        Map<String, Object> params = new HashMap<>();
        params.put("limit", REQUEST_PAGE_LIMIT);
        params.put("page", page);
        params.put("type", tabType);
        params.put("userId", userId);
        disposables().add(Observable.just(params)
                .map(new Function<Map<String, Object>, FollowUsersResponse>() {
                    @Override
                    public FollowUsersResponse apply(Map<String, Object> params) throws Exception {
                        ThorResult<FollowUsersResponse> result = ThorManager.getInstance().getService(HomeThorApi.class).getFollowUsers(params);
                        FollowUsersResponse rsp = result.getResult();
                        // The traceId and requesting tabType are stamped on the response so
                        // observers can tell which tab a result belongs to when several requests
                        // are in flight.
                        rsp.traceId = result.getStatus().getTraceId();
                        rsp.tabType = tabType;
                        return rsp;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FollowUsersResponse>() {
                    @Override
                    public void accept(FollowUsersResponse response) throws Exception {
                        // Makes sure followUsersLD exists before setValue, which is allowed here
                        // because delivery is on the main thread.
                        PersoanlFollowerVM.this.getFollowUsersLD();
                        PersoanlFollowerVM.this.followUsersLD.setValue(response);

                        // Only the first page's response overwrites userName, replacing the value
                        // taken from getInitData, and republishes it.
                        if (page == 1 && response != null) {
                            PersoanlFollowerVM.this.userName = response.userName;
                            PersoanlFollowerVM.this.getUserNameLD();
                            PersoanlFollowerVM.this.userNameLD.setValue(PersoanlFollowerVM.this.userName);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // Errors on later pages, and errors that are not ThorException, are only
                        // printed, so observers see nothing for them.
                        if (page == 1 && throwable instanceof ThorException) {
                            PersoanlFollowerVM.this.getExceptionLD();
                            PersoanlFollowerVM.this.exceptionLD.setValue((ThorException) throwable);
                        }

                    }
                }));
    }

    public void getSpecialCollectUser(final int page, final int tabType){
        Map<String, Object> params = new HashMap<>();
        params.put("limit", REQUEST_PAGE_LIMIT);
        params.put("page", page);
        params.put("type", tabType);
        params.put("userId", userId);
        disposables().add(Observable.just(params)
                .map(new Function<Map<String, Object>, FollowUsersResponse>() {
                    @Override
                    public FollowUsersResponse apply(Map<String, Object> params) throws Exception {
                        ThorResult<FollowUsersResponse> result = ThorManager.getInstance().getService(HomeThorApi.class).getSpecialCollectUsers(params);
                        FollowUsersResponse rsp = result.getResult();
                        rsp.traceId = result.getStatus().getTraceId();
                        rsp.tabType = tabType;
                        return rsp;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FollowUsersResponse>() {
                    @Override
                    public void accept(FollowUsersResponse response) throws Exception {
                        PersoanlFollowerVM.this.getSpecialFollowUsersLD();
                        PersoanlFollowerVM.this.specialFollowUsersLD.setValue(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure on any page publishes an empty response carrying only
                        // tabType, so the observer for that tab still receives a value.
                        throwable.printStackTrace();
                        PersoanlFollowerVM.this.getSpecialFollowUsersLD();
                        FollowUsersResponse followUsersResponse = new FollowUsersResponse();
                        followUsersResponse.tabType = tabType;
                        PersoanlFollowerVM.this.specialFollowUsersLD.setValue(followUsersResponse);
                    }
                }));
    }

    /**
     * Disposing stops pending request callbacks from writing to LiveData after clearing; if no
     * request ever ran, the container was never created.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if (mDisposables != null) {
            mDisposables.dispose();
        }
    }
}
