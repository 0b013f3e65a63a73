/*
 * Shows the user's custom faces in a five-column grid and lets them add, select, delete and move
 * them. Adding goes through the configured media chooser; the chosen paths are queued in
 * mImageList and handled one at a time by nextAddFace, which uploads each image (non-GIFs after
 * scaling) and registers it with FaceCustomManager, and each success or failure callback pulls the
 * next path. Edit mode, toggled from the toolbar item, shows the control bar; adapter selections
 * gather in mSelectList, which delete (after a confirmation dialog) and move turn into a sorted id
 * list. A local broadcast and each successful change reload the grid from FaceCustomManager.
 */
package com.fenvolin.lib.im.emoji.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.IMChatConfig;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.emoji.FaceCustomManager;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.RequestCallback2;
import com.fenvolin.lib.im.request.http.bean.CustomFaceBean;
import com.fenvolin.lib.im.ui.IMActivity;
import com.fenvolin.lib.im.ui.costomview.CustomDialog;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.UploadHelper;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.util.others.BitmapUtils;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 自定义表情管理页。
 *
 * 负责维护自定义表情的查看、选择、移动和删除流程：
 * 1. 页面通过 `FaceCustomManager` 读取最新收藏列表。
 * 2. 本地图片会先压缩再上传，动图直接上传。
 * 3. 管理模式下支持多选删除和移动，删除操作会先弹出确认框。
 */
public class FaceCustomControlActivity extends IMActivity {

    /** 当前页面自身引用，供异步压缩图片时使用。 */
    private FaceCustomControlActivity mActivity;
    /** 自定义表情列表 */
    private RecyclerView mRecyclerView;
    /**
     * Its edit flag is the only record of edit mode here, and its selection callback feeds
     * mSelectList.
     */
    private FaceCustomControlAdapter mRecyclerAdapter;
    /** 底部编辑控制条容器，仅在进入编辑模式后展示。 */
    private View mControlLayout;
    /** 已选数量文案。 */
    private TextView mCountTV;
    /** “删除”按钮，执行前会先走二次确认。 */
    private TextView mDeleteTV;
    /** “移动”按钮，移动选中的自定义表情。 */
    private TextView mMoveTV;
    /** 删除确认弹框。 */
    private CustomDialog mDialog;
    /** 右上角管理入口，点击后切换编辑模式。 */
    private MenuItem mMenuItem;
    /**
     * Overlay toggled through runInUIThread, so network and background callbacks may call
     * showLoading and hideLoading directly.
     */
    private View mLoadingLayout;
    /** 最大自定义表情数量：150 */
    private final int MAX_COUNT =  150;
    /** 已加载的自定义表情集合。 */
    private List<CustomFaceBean> mDataList;
    /** 正在编辑模式下已选中的自定义表情集合，删除/移动都基于这份列表。 */
    private List<CustomFaceBean> mSelectList;
    /** 待上传的本地图片列表（支持多张图片同时存储） */
    private List<String> mImageList;
    /** 自定义表情变更广播接收器，用于增删后的刷新同步。 */
    protected BroadcastReceiver mRefreshCustomFaceReceiver;

    /**
     * The lists and receiver are built here so they already exist when onCreate registers the
     * receiver.
     */
    public FaceCustomControlActivity() {
        this.mDataList = new ArrayList<CustomFaceBean>();
        this.mSelectList = new ArrayList<CustomFaceBean>();
        this.mImageList = new ArrayList<String>();
        // 监听自定义表情刷新广播，收到后刷新列表。
        this.mRefreshCustomFaceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mActivity = this;
        getToolBar().setTitle("收藏表情");
        // 注册本地广播，接收自定义表情刷新通知。
        IntentFilter filter = new IntentFilter(IMUtils.CustomBroadcastActions.getRefreshCustomFaceAction(this));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshCustomFaceReceiver, filter);
        initView();
    }

    @Override
    public void createContentView(ViewGroup container) {
        LayoutInflater.from(this).inflate(R.layout.lib_im_face_custom_control_activity, container);
    }

    /** 初始化自定义表情管理页 UI。 */
    private void initView() {
        mRecyclerView = findViewById(R.id.im_id_face_custom_control_rv);
        mControlLayout = findViewById(R.id.im_id_face_custom_control_rl);
        mCountTV = findViewById(R.id.im_id_face_custom_control_count_tv);
        mDeleteTV = findViewById(R.id.im_id_face_custom_control_delete_tv);
        mMoveTV = findViewById(R.id.im_id_face_custom_control_move_tv);
        mLoadingLayout = findViewById(R.id.im_id_face_custom_control_loading);
        // 从表情管理器读取自定义表情列表。
        mDataList = FaceCustomManager.getInstance().getCustomFaceList();
        // 初始化适配器集合
        mRecyclerAdapter = new FaceCustomControlAdapter(this, mDataList, new FaceCustomControlAdapter.OnItemClickCallback() {
            @Override
            public void onSelect(CustomFaceBean entity) {
                // The adapter sets isSelect before calling back; true adds the bean and false
                // removes it, so selecting three and deselecting one leaves a count of 2.
                if(entity.isSelect == true){
                    mSelectList.add(entity);
                }else{
                    mSelectList.remove(entity);
                }
                mCountTV.setText("已选(" + mSelectList.size() +")");
            }

            @Override
            public void onAdd() {
                openAlbum();
            }
        });
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // 显示操作按钮
        mMenuItem = getToolBar().getMenu().add("管理");
        // Returning true marks the click as handled; each click flips edit mode.
        mMenuItem.setOnMenuItemClickListener((item) -> {
            updateControlModel();
            return true;
        })
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mDeleteTV.setOnClickListener((v) -> {
            deleteDialog();
        });
        mMoveTV.setOnClickListener((v) -> {
            move();
        });
    }

    /** 刷新自定义表情
     */
    private void refresh() {
        // Posted to the UI thread because broadcasts and network callbacks call refresh; the
        // counter is rewritten too, so after resetSelect it reads 0.
        SystemUtils.runInUIThread(() -> {
            mCountTV.setText("已选(" + mSelectList.size() + ")");
            List<CustomFaceBean> list = FaceCustomManager.getInstance().getCustomFaceList();
            if(mRecyclerAdapter != null){
                mRecyclerAdapter.updateData(list);
            }
        });
    }

    /** 打开相册选择本地图片，准备上传成自定义表情。 */
    private void openAlbum() {
        // With 150 faces stored the chooser is never opened; with 142 it opens with a remaining
        // count of 8.
        if(mDataList.size() >= MAX_COUNT){
            toast("最多添加 " + MAX_COUNT + " 张表情");
            return;
        }
        // 检查图片参数选择监听器
        if (IMChatConfig.getChooseMediaListener() == null) {
            // With no chooser configured, tapping add does nothing and shows no message.
            return;
        }
        // The request code 1000 matches the case handled in onActivityResult; at most 9 images per
        // pick, bounded by the remaining capacity.
        Bundle addParam = new Bundle();
        addParam.putInt("key_choose_type", 0);
        addParam.putInt("key_choose_code", 1000);
        addParam.putInt("key_choose_max_count", 9);
        addParam.putInt("key_choose_residue_count", (MAX_COUNT - mDataList.size()));
        IMChatConfig.getChooseMediaListener().startChooseMediaForResult(this, addParam, new IMChatConfig.MediaResultCallback() {
            @Override
            public void onResult(String data) {
            }
            @Override
            public void onResult(List<String> dataList) {
                if (dataList != null && dataList.size() > 0) {
                    // The chooser's list becomes the queue by reference and is shrunk in place by
                    // nextAddFace.
                    mImageList = dataList;
                    nextAddFace();
                } else {
                    ToastUtil2.showToast(FaceCustomControlActivity.this, "图片结果为空");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arriving while the page is closing are dropped, so no upload chain starts.
        if (isFinishing()) {
            return;
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 选择图片后逐个上传；真正执行在 nextAddFace 中
                case 1000:
                    if(data != null) {
                        // The parsed list under key_choose_data_list replaces whatever is left in
                        // the queue before the chain starts.
                        Bundle result = IMChatConfig.getChooseMediaListener().parseMediaIntent(data);
                        mImageList = result.getStringArrayList("key_choose_data_list");
                        nextAddFace();
                    }
                    break;
            }
        }
    }

    /** 逐个处理待上传图片：动图直接上传，其他图片先压缩再上传。 */
    private void nextAddFace() {
        // An empty queue ends the chain; only the upload and add callbacks call this again.
        if(mImageList.size() > 0) {
            // 取出第一张图片的路径
            String key = mImageList.get(0);
            int dotIndex = key.lastIndexOf(".");
            // For a.GIF the extension is .GIF and matches case-insensitively; a path with no dot
            // gives an empty extension and is compressed.
            String ext = dotIndex >= 0 ? key.substring(dotIndex) : "";
            // 动图无法进行压缩（图片不变）
            boolean isGif = ext.equalsIgnoreCase(".gif");
            if(isGif){
                // 直接上传
                uploadImage(key, isGif);
            }else {
                // 先压缩图片
                compressImage(key, ext);
            }
            // 移除已处理的图片，用于下次继续上传
            mImageList.remove(0);
        }
    }

    /** 图片压缩
     *
     * @param path
     */
    private void compressImage(String path, String ext){
        // uploadImage runs inside this task, so its loading and result handling go through the
        // UI-thread helpers; the scaled file, not the original, is uploaded with isGif false.
        AppUtils2.executePacket(() -> {
            // 保存压缩文件
            String compressImage = BitmapUtils.saveScaledImage(mActivity, path, ext, 1080, 500);
            // 上传图片
            uploadImage(compressImage, false);
        });
    }

    /** 上传图片，成功后添加为自定义表情
     * @param isGif 是否为动图
     * @param pathImage
     */
    private void uploadImage(String pathImage, boolean isGif){
        showLoading();
        UploadHelper.uploadImage(IMHelper.getInstance().getAppContext(), pathImage, new RequestCallback2.TripleResultWithUploadCallback() {

            @Override
            public void onUploadProgress(long total, long size) {

            }

            @Override
            public void onSuccess(String localPath, String remoteGetPath, String remotePath) {
                if(isFinishing()){
                    return;
                }
                // 地址中没有宽高参数时，追加图片宽高
                // "?w=256&h=256"
                boolean isWHParam = remoteGetPath.matches("^.*w=([0-9]+)&h=([0-9]+).*$");
                if(!isWHParam){
                    // 获取图片的宽高
                    BitmapUtils.ImageSize2 info = BitmapUtils.getImageSize(localPath);
                    remoteGetPath = remoteGetPath + "?w=" + info.width + "&h=" + info.height;
                }
                // Hidden here because add shows the overlay again for its own request.
                hideLoading();
                // 添加自定义表情
                add(remoteGetPath, isGif ? 2 : 1);
            }

            @Override
            public void onFail(String errorMsg, Throwable tr) {
                if(isFinishing()){
                    return;
                }
                hideLoading();
                ImLog.debug("图片上传失败 " + tr.getMessage());
                // 尝试选择下一张
                nextAddFace();
            }
        });
    }

    /** 添加自定义表情 *
     * @param path
     */
    private void add(String path, int emojiType) {
        showLoading();
        // Both outcomes continue the queue, so one failure does not stop the remaining images.
        FaceCustomManager.getInstance().requestAddCustomFace(path, emojiType, new NetworkCallbackFactory.AbsRespDefaultCallback() {
            @Override
            public void onSuccess(Object data) {
                if(isFinishing()){
                    return;
                }
                hideLoading();
                // 刷新列表查看
                refresh();
                // 选择下一张图片
                nextAddFace();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if(isFinishing()){
                    return;
                }
                hideLoading();
                // The server's message is preferred; a generic one is shown when it is empty.
                toast(TextUtils.isEmpty(errorMsg) ? "添加表情失败" : errorMsg);
                // 添加失败时，尝试选择下一张图片并上传
                nextAddFace();
            }
        });
    }

    /** 生成 删除表情对话框 */
    private void deleteDialog() {
        mDialog = new CustomDialog(this);
        mDialog.setMessage("确定要删除选中的表情?");
        mDialog.setNegativeButton("取消", null);
        // delete only runs on confirm; the dialog is kept in mDialog so onDestroy can dismiss it.
        mDialog.setPositiveButton("确定", (dialog, which) -> {
            delete();
        });
        mDialog.show();
    }

    /** 删除表情 */
    private void delete() {
        if(mSelectList.size() == 0){
            ToastUtil2.showToast(FaceCustomControlActivity.this, "请选择要操作的表情");
            return;
        }
        // Sorts mSelectList in place by CustomFaceBean's natural order, so ids are sent in that
        // order and the selection stays sorted.
        Collections.sort(mSelectList);
        List<Long> ids = new ArrayList<Long>();
        for(CustomFaceBean bean : mSelectList){
            // Each bean's faceId becomes a boxed Long in the request list.
            ids.add(Long.valueOf(bean.faceId));
        }
        showLoading();
        FaceCustomManager.getInstance().requestDeleteCustomFace(ids, new NetworkCallbackFactory.AbsRespDefaultCallback() {

            @Override
            public void onSuccess(Object data) {
                if(isFinishing()){
                    return;
                }
                hideLoading();
                toast("删除成功");
                // 重置 状态
                resetSelect();
                // 刷新列表
                refresh();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if(isFinishing()){
                    return;
                }
                hideLoading();
                // On error the selection is kept so the user can retry without reselecting.
                toast(TextUtils.isEmpty(errorMsg) ? "删除失败" : errorMsg);
            }
        });
    }

    /** 移动表情 */
    private void move() {
        if(mSelectList.size() == 0){
            ToastUtil2.showToast(FaceCustomControlActivity.this, "请选择要操作的表情");
            return;
        }
        // 已选表情列表
        Collections.sort(mSelectList);
        // Same id list as delete: sorted selection converted faceId by faceId.
        List<Long> ids = new ArrayList<Long>();
        for(CustomFaceBean bean : mSelectList){
            ids.add(Long.valueOf(bean.faceId));
        }
        showLoading();
        FaceCustomManager.getInstance().requestMoveCustomFace(ids, new NetworkCallbackFactory.AbsRespDefaultCallback() {
            @Override
            public void onSuccess(Object data) {
                if(isFinishing()){
                    return;
                }
                hideLoading();
                toast("移动成功");
                // 重置 状态
                resetSelect();
                // 刷新列表
                refresh();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if(isFinishing()){
                    return;
                }
                hideLoading();
                toast(TextUtils.isEmpty(errorMsg) ? "移动失败" : errorMsg);
            }
        });
    }

    /** 更新UI显示模式
     */
    private void updateControlModel() {
        // Title and control bar follow the adapter's new state read back after the flip.
        mRecyclerAdapter.setEditModel(!mRecyclerAdapter.isEdit());
        mMenuItem.setTitle(mRecyclerAdapter.isEdit() ? "完成" : "管理");
        mControlLayout.setVisibility(mRecyclerAdapter.isEdit() ? View.VISIBLE : View.GONE);
        // 重置选择
        if(mRecyclerAdapter.isEdit() == false){
            resetSelect();
            mCountTV.setText("已选(" + mSelectList.size() + ")");
        }
    }

    /** 数据重置操作 */
    private void resetSelect() {
        // 恢复选择状态
        for (CustomFaceBean bean : mSelectList) {
            // Flags are cleared on the beans themselves so they no longer read as selected if
            // shown again.
            bean.isSelect = false;
        }
        mSelectList.clear();
    }

    /** 显示加载框
     */
    private void showLoading(){
        SystemUtils.runInUIThread(()->{
            mLoadingLayout.setVisibility(View.VISIBLE);
        });
    }

    /** 隐藏加载框
     */
    private void hideLoading(){
        SystemUtils.runInUIThread(()->{
            mLoadingLayout.setVisibility(View.GONE);
        });
    }

    /** 吐出一个Toast消息
     * @param msg
     */
    protected void toast(String msg) {
        // Posted to the UI thread because network callbacks call toast.
        SystemUtils.runInUIThread(()->{
            ToastUtil2.showToast(FaceCustomControlActivity.this, msg);
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate and dismisses any open dialog so it does
        // not outlive the window.
        super.onDestroy();
        // onDestroy 集中清理编辑态和弹窗，避免页面销毁后仍残留选择数据。
        resetSelect();
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        if(mRefreshCustomFaceReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshCustomFaceReceiver);
        }
    }
}
