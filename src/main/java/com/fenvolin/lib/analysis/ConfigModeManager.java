/*
 * Adds an on-screen controller to the foreground activity that toggles a marker overlay, where a
 * long press on a marked element fetches and edits that element's description on a server.
 * setForegroundActivity records the activity and adds a ControllerView to its root view. Each
 * click of the controller either creates a MarkerLayerFrameView inserted before the root view's
 * last child or removes the current one. A long press passes the element's spm id to
 * doRequestDesc; its success shows ConfigEditDialog, and a non-empty submitted text goes to
 * doUploadConfigRequest. Both requests run on AsyncExecutor and stop early without network or
 * without both static credentials.
 */
package com.fenvolin.lib.analysis;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenvolin.lib.analysis.log.Logger;
import com.fenvolin.lib.analysis.net.request.AbsResponseCallback;
import com.fenvolin.lib.analysis.request.BaseAnalysisRequest;
import com.fenvolin.lib.analysis.request.DefineConfigEventRequest;
import com.fenvolin.lib.analysis.request.GetMatterDescRequest;
import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.analysis.view.ConfigEditDialog;
import com.fenvolin.lib.analysis.view.ControllerView;
import com.fenvolin.lib.analysis.view.MarkerLayerFrameView;
import com.fenvolin.lib.statistics.CommonParams;
import com.fenvolin.lib.statistics.AppContextHolder;
import com.fenvolin.lib.statistics.AsyncExecutor;

import java.util.HashMap;
import java.util.Map;

public class ConfigModeManager {
    private static final Logger logger = CommonUtil.getDefaultLogger();
    private Activity foregroundActivity;
    private Context mContext;
    private ViewGroup mRootView;
    private MarkerLayerFrameView mMarkerLayerFrameView;
    /**
     * Public static credentials shared by all instances. Both requests need them non-empty, and
     * the upload sends them as the user and password params.
     */
    public static String mConfigUserName;
    public static String mConfigPassword;
    public ConfigModeManager(final Context context) {
        // Only the application context is kept. It is used for the ControllerView and the failure
        // toast, while the overlay and dialog use the activity.
        mContext = context.getApplicationContext();
    }

    public void setForegroundActivity(Activity activity) {
        foregroundActivity = activity;
        // Each call adds another ControllerView to the new activity's root view;
        // removeForegroundActivity takes such views off again.
        initControllerButton();
    }

    /**
     * 从布局中移除开关
     */
    public void removeForegroundActivity(Activity activity) {
        // Removes the overlay and controller views from that activity's root view.
        // mMarkerLayerFrameView is cleared when it is one of the removed views.
        ViewGroup view = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        int count = view.getChildCount();
        // Goes from the last child down, so removing a view does not shift the indexes still to be
        // visited.
        for (int i = count - 1; i >= 0; i--) {
            View child = view.getChildAt(i);
            if (child instanceof MarkerLayerFrameView
                    || child instanceof ControllerView) {
                view.removeView(child);
                if (child == mMarkerLayerFrameView) {
                    mMarkerLayerFrameView = null;
                }
            }
        }
    }

    private void initControllerButton(){
        mRootView = (ViewGroup) foregroundActivity.getWindow()
                .getDecorView().getRootView();
        ControllerView controllerView = new ControllerView(mContext);
        mRootView.addView(controllerView);
        controllerView.setControllerClickListener(new ControllerView.ControllerClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay reference doubles as the toggle state: non-null means it is showing
                // and the click hides it, null means the click builds a new one.
                if(mMarkerLayerFrameView != null){
                    removeViewUpper();
                }else {
                    createViewUpper2Activity();
                }
            }
        });
    }

    private void createViewUpper2Activity() {
        if(foregroundActivity!=null){
            mMarkerLayerFrameView = new MarkerLayerFrameView(foregroundActivity, mRootView);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Inserted at index childCount-1, before the current last child. When the controller
            // was the last view added, the overlay sits beneath it and the controller stays on
            // top.
            mRootView.addView(mMarkerLayerFrameView,
                    mRootView.getChildCount()-1, lp);
            mMarkerLayerFrameView.setFrameViewOnLongClickListener(new MarkerLayerFrameView.FrameViewOnLongClickListener() {
                @Override
                public void onLongClick(String spmId) {
                    logger.d("长按 " + spmId);
                    doRequestDesc(foregroundActivity, spmId);
                }
            });
            // Plain clicks on a marked element get an empty listener, so they do nothing here.
            mMarkerLayerFrameView.setFrameViewOnclickListener(new MarkerLayerFrameView.FrameViewOnclickListener() {
                @Override
                public void onClick(String spmId) {
                }
            });
        }
    }

    private void removeViewUpper() {
        if(mMarkerLayerFrameView != null){
            // Removal goes through the overlay's own unDetachFromWindow rather than
            // mRootView.removeView, then the reference is cleared so the next click builds a new
            // overlay.
            mMarkerLayerFrameView.unDetachFromWindow();
            mMarkerLayerFrameView = null;
        }
    }

    private void doRequestDesc(final Context context,final String spmId){
        // Runs on AsyncExecutor, and any Throwable is logged.
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    logger.d("doRequestDesc");
                    if(!AppContextHolder.isNetworkAvailable(AppContextHolder.context)){
                        Toast.makeText(context, "无网络", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Both credentials must be non-empty before the description is fetched, though
                    // this request itself sends only id and appKey.
                    if(TextUtils.isEmpty(mConfigUserName) || TextUtils.isEmpty(mConfigPassword)){
                        return;
                    }
                    Map<String,String> params = new HashMap<>();
                    params.put("id",spmId);
                    params.put("appKey", CommonParams.getAppKey());
                    GetMatterDescRequest request = new GetMatterDescRequest(params, new BaseAnalysisRequest.ResponseCallback<GetMatterDescRequest.MatterDescInfo>() {
                        @Override
                        public void onSuccess(GetMatterDescRequest.MatterDescInfo result) {
                            // The dialog is built on the context passed in, which is the
                            // foreground activity, and shows the server's last modifier and
                            // current description.
                            ConfigEditDialog configEditDialog = new ConfigEditDialog(context, spmId, result.lastModifyUser, result.des);
                            configEditDialog.setButtonClickCallback(new ConfigEditDialog.ConfigDialogCallBack() {
                                @Override
                                public void submit(String msg) {
                                    if(!TextUtils.isEmpty(msg)){
                                        //上传
                                        doUploadConfigRequest(spmId,msg);
                                    }else {
                                        //提示输入为空
                                        Toast.makeText(context,"输入为空",Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                            configEditDialog.show();
                        }

                        @Override
                        public void onFail(AbsResponseCallback.ErrorEntity error) {
                            //提示请求失败
                            Toast.makeText(mContext,"请求配置信息失败",Toast.LENGTH_LONG).show();
                            logger.d("onFailure "+error.error.getErrorMessage());
                        }
                    });
                    request.execute();
                }catch (Throwable e){
                    logger.d("doRequestDesc error " + e);
                }
            }
        });
    }
    /**
     * Sends the edited description for spmId with the app key and the stored credentials. Unlike
     * doRequestDesc, a missing network returns silently with no toast.
     */
    private void doUploadConfigRequest(final String spmId,final String configMsg) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    logger.d("doUploadConfigRequest");
                    if(!AppContextHolder.isNetworkAvailable(AppContextHolder.context)){
                        return;
                    }
                    if(TextUtils.isEmpty(mConfigUserName) || TextUtils.isEmpty(mConfigPassword)){
                        return;
                    }
                    Map<String,String> params = new HashMap<>();
                    params.put("id",spmId);
                    params.put("des",configMsg);
                    params.put("appKey", CommonParams.getAppKey());
                    params.put("user",mConfigUserName);
                    params.put("password",mConfigPassword);
                    DefineConfigEventRequest request = new DefineConfigEventRequest(params, new BaseAnalysisRequest.ResponseCallback<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            logger.d("success "+result.toString());
                            // These toasts use AppContextHolder.context rather than an activity
                            // context.
                            Toast.makeText(AppContextHolder.context,"add desc: " + configMsg + "success", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFail(AbsResponseCallback.ErrorEntity error) {
                            logger.d("onFailure "+error.error.getErrorMessage());
                            Toast.makeText(AppContextHolder.context,"add desc: " + configMsg + "failure error: " + error.error.getErrorMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                    request.execute();
                }catch (Throwable e){
                    logger.d("doUploadConfigRequest error " + e);
                }
            }
        });
    }
}
