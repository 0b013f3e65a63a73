/*
 * Builds a small menu popup for a profile page with three possible items: edit own info, remove
 * from blacklist, or add to blacklist. Callers chain the setters, and bindViews reads the two
 * flags to show exactly one item, so the flags must be set before bindViews runs. Each click logs
 * an event and then either opens the user-info page or calls UserRelationService through
 * ThorManager. Adding first asks for confirmation in a CommonDialog. Blacklist results go to
 * ResultCallback, with true meaning added and false meaning removed, and the menu dismisses itself
 * after every click.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.fenvolin.nav.Nav;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.AddBlackRes;
import com.jalnelix.android.wdb.homepage.util.popup.BasePopup;

import java.util.HashMap;
import java.util.Map;

import melrelor.api3.UserRelationService;

public class HomeMenuPopup extends BasePopup<HomeMenuPopup> implements View.OnClickListener {

    public static HomeMenuPopup create() {
        return new HomeMenuPopup();
    }

    public static HomeMenuPopup createWithContext(Context context) {
        return new HomeMenuPopup(context);
    }

    public HomeMenuPopup() {
        super();
    }

    public HomeMenuPopup(Context context) {
        setContext(context);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.wdb_homepage_home_pop_menu);
        setFocusAndOutsideEnable(true);
        setBackgroundDimEnable(false);
    }

    View updateInfoView;
    View removeBlackView;
    View addBlackView;
    boolean showUpdateInfo;
    boolean showRemoveBlack;
    String authorId;
    /**
     * Called without a null check when a blacklist change succeeds, so it must be set before
     * either request can finish.
     */
    ResultCallback callback;

    @Override
    protected void bindViews(View contentView, HomeMenuPopup popup) {
        updateInfoView = contentView.findViewById(R.id.tv_update_info);
        removeBlackView = contentView.findViewById(R.id.tv_remove_black);
        addBlackView = contentView.findViewById(R.id.tv_add_black);

        // Exactly one item ends up visible. showUpdateInfo wins; otherwise showRemoveBlack picks
        // the item. For example, false and true show only the remove item, and false and false
        // show only the add item.
        if (showUpdateInfo) {
            updateInfoView.setVisibility(View.VISIBLE);
            removeBlackView.setVisibility(View.GONE);
            addBlackView.setVisibility(View.GONE);
        } else {
            updateInfoView.setVisibility(View.GONE);
            if (showRemoveBlack) {
                removeBlackView.setVisibility(View.VISIBLE);
                addBlackView.setVisibility(View.GONE);
            } else {
                removeBlackView.setVisibility(View.GONE);
                addBlackView.setVisibility(View.VISIBLE);
            }
        }

        // All three items get this listener, hidden ones included; onClick tells them apart by
        // view id.
        updateInfoView.setOnClickListener(this);
        removeBlackView.setOnClickListener(this);
        addBlackView.setOnClickListener(this);

    }

    public HomeMenuPopup setAuthorId(String authorId) {
        this.authorId = authorId;
        return this;
    }

    public HomeMenuPopup setShowUpdateInfo(boolean showUpdateInfo) {
        this.showUpdateInfo = showUpdateInfo;
        return this;
    }

    public HomeMenuPopup setShowRemoveBlack(boolean showRemoveBlack) {
        this.showRemoveBlack = showRemoveBlack;
        return this;
    }

    public HomeMenuPopup setCallback(ResultCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_update_info) {
            NullMap<String, Object> infoParams = new NullMap<>(1);
            infoParams.put("authorId", authorId);
            WDUT.trackClickEvent("revise_information", infoParams);
            Nav.from(getContext()).toUri("weidianbuyer://wdb/dynamic/user_info");
        } else if (id == R.id.tv_remove_black) {
            // The blacklist event's type is "0" for remove and "1" for add. Removing runs at once
            // with no confirmation.
            trackBlacklistClick("0");
            removeFromBlacklist();
        } else if (id == R.id.tv_add_black) {
            trackBlacklistClick("1");
            // Adding waits for the dialog. Only its confirm button calls addToBlacklist.
            CommonDialog.newInstance()
                    .setTitleText("确认加入黑名单")
                    .setBodyText("对方将无法评论你的作品、给你发私信等，对方不会收到被拉黑通知")
                    .setLeftButtonText("取消")
                    .setCommonButtonText("加入黑名单")
                    .setCommonButtonTextColor(Color.parseColor("#f2263f"))
                    .setLeftButtonTextColor(Color.parseColor("#4A90E2"))
                    .setLeftBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This dismiss belongs to the enclosing popup, not to the dialog.
                            dismiss();
                        }
                    })
                    .setCommonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addToBlacklist();
                        }
                    })
                    .showDialog(getContext());
        }
        // Runs for every item, including right after the dialog is shown, so the menu closes while
        // the dialog's listeners can still run.
        dismiss();
    }

    private void trackBlacklistClick(String type) {
        NullMap<String, Object> params = new NullMap<>(2);
        params.put("authorId", authorId);
        params.put("type", type);
        WDUT.trackClickEvent("blacklist", params);
    }


    /**
     * Sends the author as toUserId with the fixed bizChannel and bizSubChannel values.
     */
    private void addToBlacklist() {
        Map<String,String> params = new HashMap<>(3);
        params.put("toUserId",authorId);
        params.put("bizChannel", "1");
        params.put("bizSubChannel","3");
        ThorManager.getInstance().getService(UserRelationService.class).addBlack(params, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object o) {
                // The response object is cast to AddBlackRes.
                handleAddBlack(thorStatus,(AddBlackRes)o);
            }

            public void handleAddBlack(ThorStatus status, AddBlackRes res) {
                // Success is judged by a non-empty relationId. An empty one shows no toast and
                // does not call the callback.
                if (!TextUtils.isEmpty(res.relationId)) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(),"已拉黑，可在设置-黑名单管理中查看");
                    callback.onResult(true);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(),"拉黑失败，请重新操作");
            }
        });
    }

    private void removeFromBlacklist() {
        Map<String,String> params = new HashMap<>(1);
        params.put("toUserId",authorId);
        ThorManager.getInstance().getService(UserRelationService.class).removeBlack(params, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object o) {
                // The response is cast to Boolean and unboxed in the check below.
                handleRemoveBlack(thorStatus,(Boolean)o);
            }

            public void handleRemoveBlack(ThorStatus status, Boolean isRemoveSucceed) {
                // Only true reports success, as callback.onResult(false); false shows the same
                // failure toast as a request error.
                if (isRemoveSucceed) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(),"已移出黑名单");
                    callback.onResult(false);
                } else {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(),"移出失败，请重新操作");
                }
            }

            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(),"移出失败，请重新操作");
            }
        });
    }

    public interface ResultCallback {
        void onResult(boolean isAddBlack);
    }
}
