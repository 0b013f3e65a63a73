/*
 * Shows a two-column grid of template materials fetched through MaterialBoxManager, and runs a
 * template capture step that resolves one material by id, opens the template picker route and
 * reports the outcome. Host code drives it through the CaptureFragmentStep methods: execute stores
 * the config and callback, while executeWithParams also registers the make-result receiver and
 * starts a detail load. Results come back as local broadcasts on two actions, and both receivers
 * send resultCode -1 to deliverAssets, 0 to exitCapture and anything else to showError. Those
 * three helpers prefer the stored AssetSelectCallback and fall back to the hosting activity's
 * CaptureCallbackProvider. Receivers are dropped in onDestroyView or through releaseReceivers.
 */
package com.jalnelix.android.lib.media.template.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.media.base.MediaRouter;
import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.base.WDCaptureAssetType;
import com.jalnelix.android.lib.media.base.flow.AssetSelectCallback;
import com.jalnelix.android.lib.media.base.flow.CaptureConfig;
import com.jalnelix.android.lib.media.base.flow.CaptureFragmentStep;
import com.jalnelix.android.lib.media.base.flow.CaptureLifecycleListener;
import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterialList;
import com.jalnelix.android.lib.media.template.R;
import com.jalnelix.android.lib.media.template.bean.TemplateOutAsset;
import com.jalnelix.android.lib.media.ugckit.CreateSameParams;
import com.jalnelix.android.lib.media.ugckit.view.LoadingErrorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.capture.CaptureCallbackProvider;
import melrelor.adapter3.TemplateCardAdapter;
import melrelor.template.TemplateTracker;

/**
 * 模板 capture
 */
public class TemplateFragment extends Fragment implements CaptureFragmentStep {

    /**
     * Static, so it is shared by every instance: each call to execute overwrites it and
     * getFlowHost reads it. executeWithParams never sets it.
     */
    private static CaptureConfig captureFlow;
    // ui
    private RecyclerView recyclerView;
    private TemplateCardAdapter adapter;
    /**
     * Created in initView and attached under template_grid_view_parent; hidden after a successful
     * fetch and switched to its error state, with a retry click, after a failed one.
     */
    private LoadingErrorView loadingView = null;

    // 图片和视频的选择器 receiver
    private BroadcastReceiver pickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent==null)
                return;
            // A broadcast without a resultCode extra defaults to -1 and is therefore handled as a
            // success, passing whatever template_data holds (null if the extra is absent) to
            // deliverAssets.
            int resultCode = intent.getIntExtra("resultCode",-1);
            if(resultCode == -1){
                TemplateOutAsset templateOutAsset = intent.getParcelableExtra("template_data");
                deliverAssets(templateOutAsset);
            }else if(resultCode == 0){
                exitCapture();
            }else{
                showError(-1,"影集采集失败");
            }
        }
    };

    // 模板制作结果 receiver
    private BroadcastReceiver makeReceiver = new BroadcastReceiver() {
        // Same dispatch as pickerReceiver, but it listens on template_make_action and is
        // registered only from executeWithParams.
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent==null)
                return;
            int resultCode = intent.getIntExtra("resultCode",-1);
            if(resultCode == -1){
                TemplateOutAsset templateOutAsset = intent.getParcelableExtra("template_data");
                deliverAssets(templateOutAsset);
            }else if(resultCode == 0){
                exitCapture();
            }else{
                showError(-1,"影集采集失败");
            }
        }
    };

    /**
     * Last list whose data was non-null; onResume uses it to fill the adapter without fetching
     * again.
     */
    private TemplateMaterialList materialList;
    /**
     * Set from elapsedRealtime in onResume so onPause can report how many milliseconds the page
     * was visible.
     */
    private long resumeTime;
    private CaptureLifecycleListener pickerListener;
    /**
     * Set by execute or executeWithParams; while it is null, results go to the activity's capture
     * callback instead.
     */
    private AssetSelectCallback flowListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.template_fragment_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An adapter holding one item or none counts as not yet filled: the cached list is shown
        // if there is one, otherwise a fetch with showMaterials true shows the grid when it
        // returns.
        if(adapter!=null && adapter.getItemCount() <= 1) {
            if(materialList!=null && materialList.data!=null) {
                adapter.setMaterials(materialList.data);
                recyclerView.setVisibility(View.VISIBLE);
            }else
                loadMaterials(true);
        }
        DebugLogger.logMessage("<> page TemplateFragment onResume ");
        TemplateTracker.trackPageEvent("pageAppear", "template_list");
        resumeTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // initView must run first because the load callback touches adapter, recyclerView and
        // loadingView.
        initView(v);
        registerPickerReceiver();
        // This fetch only caches the list; the grid is filled in onResume. If it has not returned
        // by then, onResume starts a second fetch with showMaterials true, so two requests can be
        // in flight.
        loadMaterials(false);
        DebugLogger.logMessage("<> page TemplateFragment  onViewCreated ");
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLogger.logMessage("<> page TemplateFragment  onStart ");
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLogger.logMessage("<> page TemplateFragment  onStop ");
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLogger.logMessage("<> page TemplateFragment  onPause ");
        Map<String, Object> duration = new HashMap<String, Object>(1);
        // Milliseconds since the matching onResume, for example a resume at 5000 and a pause at
        // 8200 give 3200.
        duration.put("duration", SystemClock.elapsedRealtime() - resumeTime);
        TemplateTracker.trackPageEventWithArgs("pageDisappear", "template_list", duration);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterPickerReceiver();
        unregisterMakeReceiver();
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    /**
     * Lets the host drop both receivers without waiting for onDestroyView.
     */
    public void releaseReceivers(){
        unregisterPickerReceiver();
        unregisterMakeReceiver();
    }
    private void unregisterMakeReceiver() {
        // When the fragment is detached, the SDK context is used instead.
        // LocalBroadcastManager.getInstance works from the application context, so either context
        // reaches the same manager within one application.
        Context context = getActivity();
        if(context == null)
            context = SdkContext.getContext();
        if(context!=null && makeReceiver!=null){
            LocalBroadcastManager.getInstance(context).unregisterReceiver(makeReceiver);
        }
    }

    private void unregisterPickerReceiver(){
        Context context = getActivity();
        if(context == null)
            context = SdkContext.getContext();
        if(context!=null && pickerReceiver!=null){
            LocalBroadcastManager.getInstance(context).unregisterReceiver(pickerReceiver);
        }
    }

    private void registerPickerReceiver(){
        // Unregistering first keeps repeated calls from adding the same receiver twice.
        unregisterPickerReceiver();
        IntentFilter filter = new IntentFilter("template_picker_action");
        Context context = getActivity();
        if(context == null)
            context = SdkContext.getContext();
        if(context!=null && pickerReceiver!=null)
            LocalBroadcastManager.getInstance(context).registerReceiver(pickerReceiver,filter);
    }

    private void registerMakeReceiver() {
        unregisterMakeReceiver();
        IntentFilter filter = new IntentFilter("template_make_action");
        Context context = getActivity();
        if(context == null)
            context = SdkContext.getContext();
        if(context!=null && makeReceiver!=null)
            LocalBroadcastManager.getInstance(context).registerReceiver(makeReceiver,filter);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public String getKey() {
        return "影集";
    }

    @Override
    public int getTitleRes() {
        // Returns 0, which is not a valid resource id, so no title resource is supplied;
        // getIconRes does the same.
        return 0;
    }

    @Override
    public int getIconRes() {
        return 0;
    }

    @Override
    public WDCaptureAssetType getAssetType() {
        return WDCaptureAssetType.VideoTemplate;
    }

    private void initView(View v) {
        recyclerView = v.findViewById(R.id.template_gridview);
        // Two cards per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new TemplateCardAdapter();
        recyclerView.setAdapter(adapter);

        // 错误页面
        loadingView = (LoadingErrorView) LayoutInflater.from(getContext()).inflate(com.jalnelix.android.lib.media.ugckit.R.layout.loading_error_tip, null);
        loadingView.attachToParent((ViewParent)v.findViewById(R.id.template_grid_view_parent));
        recyclerView.setVisibility(View.INVISIBLE);

        v.findViewById(R.id.template_btn_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitCapture();
            }
        });
        //调整title的padding
        View titleLayout = v.findViewById(com.jalnelix.android.lib.media.choose.R.id.choose_title_layout);
        int statusHeight = ScreenUtils.getStatusBarHeight(getActivity());
        // The padding is reset only when it differs from the status bar height by more than 10 px,
        // e.g. a status bar of 72 and a padding of 60 differ by 12, so the top becomes 72 and the
        // other three sides become 0.
        if(Math.abs(statusHeight - titleLayout.getPaddingTop())>10){//误差大于10px
            titleLayout.setPadding(0, statusHeight, 0, 0);
        }
    }

    private void loadMaterials(final boolean showMaterials){
        // The success result is cast to TemplateMaterialList; any other type throws
        // ClassCastException inside the callback.
        MaterialBoxManager.getInstance().getMaterialByBusiness("0","12","1", new MaterialResourceCallback() {
            @Override
            public void onSuccess(Object result) {
                onMaterialsLoaded((TemplateMaterialList)result);
            }

            public void onMaterialsLoaded(TemplateMaterialList list){
                // A null list or null data leaves the previous cache untouched, but the loading
                // view is still hidden.
                if(list!=null && list.data!=null){
                    materialList = list;
                    if(showMaterials) {
                        adapter.setMaterials(materialList.data);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }

                loadingView.hide();
            }

            @Override
            public void onFail(int code, String message) {
                // A retry click shows the spinner again and reloads with showMaterials true, so
                // the grid appears on success even if the first call was only caching.
                loadingView.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingView.showLoading();
                        loadMaterials(true);

                    }
                });
            }
        });
    }

    @Override
    public void execute(CaptureConfig flow, AssetSelectCallback listener) {
        this.flowListener = listener;
        captureFlow = flow;
    }

    @Override
    public void executeWithParams(CaptureConfig flow, Map params, AssetSelectCallback listener) {
        // Registered before the params are checked, so it stays registered on the error paths too,
        // until onDestroyView or releaseReceivers.
        registerMakeReceiver();
        this.flowListener = listener;
        if(params != null) {
            // 用参数id获取素材详情
            long id = 0;
            try {
                // The value must be a boxed Long. An Integer or a missing key throws, and then the
                // error is reported and no detail request goes out.
                id = (Long)params.get(CreateSameParams.KEY_ID);
            } catch (Exception e){
                showError(-1,"id传值错误");
                e.printStackTrace();
                return;
            }
            loadMaterialDetail(id);
        }else{
            showError(-1,"map不能为空");
        }
    }

    private void loadMaterialDetail(long id) {
        // This specific id skips the network and opens the picker with the material from
        // getOriginalTempMaterial.
        if(id == 12000000000L){
            openPicker(TemplateMaterial.getOriginalTempMaterial());
            return;
        }
        MaterialBoxManager.getInstance().getMaterialDetailInfo(id, new MaterialResourceCallback() {
            @Override
            public void onSuccess(Object result) {
                parseDetail((String)result);
            }

            public void parseDetail(String result){
                // The result is cast to String and parsed as JSON with fastjson; only its
                // baseMaterial field is mapped to TemplateMaterial.
                JSONObject object = JSONObject.parseObject(result);
                TemplateMaterial material = JSONObject.parseObject(object.getString("baseMaterial"), TemplateMaterial.class);
                openPicker(material);
            }

            @Override
            public void onFail(int code, String message) {
                // A failed detail load shows a toast and reports the error to flowListener or the
                // activity callback.
                Toast.makeText(SdkContext.getContext(),"资源下载失败",Toast.LENGTH_SHORT).show();
                showError(-1,"资源下载失败");
            }
        });
    }

    private void openPicker(TemplateMaterial material) {
        Intent intent = new Intent();
        // Restricts the intent to the SDK context's own package.
        intent.setPackage(SdkContext.getContext().getPackageName());
        intent.putExtra("minCount",material.getMinCount());
        intent.putExtra("maxCount",material.getMaxCount());
        // selectType 0 maps to image, 2 to mix and any other value to video, e.g. 1 gives video.
        String mimeType = "video";
        if(material.getSelectType()==0)
            mimeType = "image";
        else if(material.getSelectType()==2)
            mimeType = "mix";
        // The material travels to the picker inside the result receiver extra.
        intent.putExtra("template_picker_ResultReceiver",new MyResultReceiver(material,null));
        intent.putExtra("mimeType",mimeType);
        // The picker is opened through MediaRouter on the /template_picker route, carrying the
        // count limits and mimeType set above.
        MediaRouter.launch(null,"/template_picker",null,intent);
    }

    @Override
    public void handleEvent(CaptureLifecycleListener listener) {
        this.pickerListener = listener;
    }

    // 视频或者图片选择器的结束回调
    private void deliverAssets(TemplateOutAsset templateOutAsset) {
        // The single asset is wrapped in a one-element list, because the callback takes a list.
        List resultList = new ArrayList<>(1);
        resultList.add(templateOutAsset);
        // The flow callback wins. If there is none, the activity is used only when it implements
        // CaptureCallbackProvider, and any exception from its callback is caught and printed
        // rather than thrown into the receiver. With neither, the result is dropped.
        if(flowListener!=null)
            flowListener.onAssetsSelected(resultList);
        else{
            FragmentActivity activity = getActivity();
            try{
                if(activity instanceof CaptureCallbackProvider){
                    ((CaptureCallbackProvider)activity).getCaptureCallback().onAssetsSelected(resultList);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Every caller in this class passes -1 as the code; the message goes to the same target that
     * deliverAssets would pick.
     */
    private void showError(int i, String message) {
        if(flowListener!=null)
            flowListener.onError(i,message);
        else{
            FragmentActivity activity = getActivity();
            try{
                if(activity instanceof CaptureCallbackProvider){
                    ((CaptureCallbackProvider)activity).getCaptureCallback().onError(i,message);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Reached from the back button and from a resultCode of 0, and uses the same callback choice
     * as deliverAssets.
     */
    private void exitCapture() {
        if(flowListener!=null)
            flowListener.onCancel();
        else{
            FragmentActivity activity = getActivity();
            try{
                if(activity instanceof CaptureCallbackProvider){
                    ((CaptureCallbackProvider)activity).getCaptureCallback().onCancel();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     *  返回当前的 capture 流程
     */
    public static CaptureConfig getFlowHost(){
        // Because the field is static, this returns the config from the latest execute call on any
        // instance, or null before the first one.
        return captureFlow;
    }
}
