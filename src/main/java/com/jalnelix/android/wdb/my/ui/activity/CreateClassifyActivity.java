/*
 * Screen that creates a new shop collection group, or edits an existing one when launched with a
 * group id and name. It collects a name of up to 10 characters, an optional description of up to
 * 50, a privacy toggle and an optional square cover image. onCreate reads launch parameters,
 * builds views and installs the create-mode listeners, after which initEditMode may switch the
 * screen to edit mode by replacing the confirm listener. On confirm, input is validated, the
 * button is disabled, resolveImageUrl uploads a locally picked image or reuses the current URL,
 * and then the create or update request goes through AresService. Results are announced with local
 * broadcasts, and a create made with a shop id is followed by a request that moves that shop into
 * the new group.
 */
package com.jalnelix.android.wdb.my.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.fenvolin.qualator.buyer.upload.WDBUploadAgent;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.components.navigation.WDBTitleBar;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.callback.AssetsCallback;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.state.params.ExtraCropModeParams;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WindowSoftInputManager;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.AresService;
import com.fenvolin.qualator.buyer.model.CreateClassifyResponse;
import com.fenvolin.qualator.buyer.model.ReqCreateClassifyBean;
import com.fenvolin.qualator.buyer.request.UpdateCollectGroupRequest;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.fenvolin.qualator.buyer.model.collectshop.WeishopCollectShopBean;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.android.lib.navcpt.NavAuth;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared state drives the confirm flow: imageUrl holds the remote cover URL (the existing one in
 * edit mode, or the last upload), imagePath the local file from the picker, and isPrivate mirrors
 * the privacy switch's selected state.
 */
@NavAuth
public class CreateClassifyActivity extends DefaultActivity {
    private WDBTitleBar titleBar;
    /**
     * Not part of the layout: initViews creates it and adds it to the title bar, and its click
     * listener is set in code by bindListeners and, in edit mode, again by initEditMode.
     */
    TextView confirmButton;
    private ImageView clearNameView;
    EditText nameEdit;
    EditText descriptionEdit;
    private WdImageView headImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_my_activity_create_classify);
        // mParams is the launch parameter map from DefaultActivity; a non-empty shopId makes a
        // successful create also move that shop into the new group, and originalClassifyId names
        // the group the shop leaves.
        shopId = mParams.get("shopId");
        originalClassifyId = mParams.get("originalClassifyId");
        initViews();
        bindListeners();
        initEditMode();
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.getLeftBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Built in code and placed as the title bar's right-hand text action.
        confirmButton = new TextView(this);
        confirmButton.setText("完成");
        titleBar.addRightTextView(confirmButton);

        clearNameView = findViewById(R.id.img_clear);
        nameEdit = findViewById(R.id.edt_classify_name);
        // An ImageView used as a toggle: its selected state is the privacy on/off value.
        privacySwitch = findViewById(R.id.switch_box);
        descriptionEdit = findViewById(R.id.edt_classify_description);
        headImage = (WdImageView) findView(R.id.head_img);
    }

    /**
     * Local broadcast actions sent after a successful create or update; both carry classifyId,
     * classifyName, classifyImage, classifyDescription and privacy extras, with privacy as an int
     * on create and a "1"/"0" string on update.
     */
    public static final String NEW_CLASSIFY_SUCCESS_ACTION = "new_classify_success";
    public static final String UPDATE_CLASSIFY_SUCCESS_ACTION = "update_classify_success";

    /**
     * Static, so the 500 ms window is shared by every instance of this screen and every caller of
     * isFastClick.
     */
    private static long lastClickTime;

    /**
     * Returns true for a tap less than 500 ms after the last accepted one. Example: taps at 1000
     * ms (accepted), 1300 ms (rejected), 1450 ms (rejected), 1550 ms (accepted, 550 ms after
     * 1000).
     */
    public synchronized static boolean isFastClick() {
        boolean isFastClick = false;
        long time = System.currentTimeMillis();
        // lastClickTime only moves on an accepted tap, so the window is measured from the last
        // accepted tap rather than from the latest tap.
        if (time - lastClickTime < 500) {
            isFastClick = true;
        } else {
            lastClickTime = time;
        }

        return isFastClick;
    }

    /**
     * Switches the screen to edit mode when the launch parameters describe an existing group:
     * fills the fields, sets title, privacy and cover, and installs a confirm listener that sends
     * an update request instead of a create.
     */
    private void initEditMode() {
        final String classifyId = mParams.get("classifyId");
        String classifyName = mParams.get("classifyName");
        final String classifyImage = mParams.get("classifyImage");
        String classifyDescription = mParams.get("classifyDescription");
        String privacy = mParams.get("isPrivacy");
        // Both id and name are required; otherwise the screen stays in create mode with the
        // listeners from bindListeners.
        if (TextUtils.isEmpty(classifyId) || TextUtils.isEmpty(classifyName)) {
            return;
        }
        followNumText = mParams.get("followNum");
        // Example: "3" gives true, "0" gives false, non-numeric text such as "abc" is caught and
        // gives false; empty text leaves the default false.
        if(!TextUtils.isEmpty(followNumText)){
            try {
                hasFollowers = Long.parseLong(followNumText) > 0;
            }catch (Exception e){
                hasFollowers = false;
            }
        }
        titleBar.setTitle("编辑店集");
        setEditTextValue(nameEdit,classifyName);
        setEditTextValue(descriptionEdit,classifyDescription);
        // The isPrivacy parameter is converted by WeishopCollectShopBean.isHideGroup; the field
        // and the switch are set together so the toggle listener, which flips both, starts from a
        // consistent state.
        isPrivate = WeishopCollectShopBean.isHideGroup(privacy);
        privacySwitch.setSelected(isPrivate);
        if (!TextUtils.isEmpty(classifyImage)) {
            // Storing the existing URL lets resolveImageUrl send it unchanged when the user picks
            // no new image.
            this.imageUrl = classifyImage;
            headImage.load(classifyImage);
        }
        // Replaces the create listener set in bindListeners, since this runs after it.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the edit path debounces; taps within 500 ms of the last accepted tap are
                // ignored before validation.
                if (isFastClick()) return;

                if (!validateInput()) {
                    return;
                }
                // Disabled while the image and network steps run so a second tap can't submit
                // again; the callbacks below re-enable it.
                confirmButton.setEnabled(false);
                confirmButton.setClickable(false);
                resolveImageUrl(new GroupImageCallback() {
                    @Override
                    public void onImageReady(final String groupImage) {
                        // Built from the current field values at the time the image step finishes,
                        // with the cover URL from resolveImageUrl and type fixed at "0".
                        final UpdateCollectGroupRequest request = new UpdateCollectGroupRequest();
                        request.groupId = classifyId;
                        request.type = "0";
                        request.groupDescription = descriptionEdit.getText().toString().trim();
                        request.groupName = nameEdit.getText().toString().trim();
                        request.groupImage = groupImage;
                        // hide is "1" when the switch is selected (private) and "0" otherwise.
                        request.hide = privacySwitch.isSelected() ? "1" : "0";
                        ThorManager.getInstance().getService(AresService.class)
                                .updateCollectGroup(request, new ThorLifecycleCallback<SimpleResponse>(CreateClassifyActivity.this) {
                                    @Override
                                    public void onSuccessWithLifecycle(ThorStatus status, SimpleResponse response) {
                                        handleUpdateResponse(status,response);
                                    }
                                    public void handleUpdateResponse(ThorStatus status, SimpleResponse response) {
                                        confirmButton.setEnabled(true);
                                        confirmButton.setClickable(true);

                                        // Only a non-null response with success set counts as
                                        // updated; anything else just toasts and leaves the screen
                                        // open for another try.
                                        if (response != null && response.success) {
                                            ToastManager.appDefaultToast(AppUtil.getAppContext(), "更新店集成功~");
                                            // The result intent is for the caller that launched
                                            // this screen for a result; the broadcast carries the
                                            // same values plus the group id for any other
                                            // listeners.
                                            Intent result = new Intent();
                                            result.putExtra("classifyName", request.groupName);
                                            result.putExtra("classifyImage", request.groupImage);
                                            result.putExtra("classifyDescription", request.groupDescription);
                                            result.putExtra("privacy", request.hide);
                                            CreateClassifyActivity.this.setResult(Activity.RESULT_OK, result);
                                            Intent broadcast = new Intent(UPDATE_CLASSIFY_SUCCESS_ACTION);
                                            broadcast.putExtra("classifyId", request.groupId);
                                            broadcast.putExtra("classifyName", request.groupName);
                                            broadcast.putExtra("classifyImage", request.groupImage);
                                            broadcast.putExtra("classifyDescription", request.groupDescription);
                                            broadcast.putExtra("privacy", request.hide);
                                            LocalBroadcastManager.getInstance(CreateClassifyActivity.this)
                                                    .sendBroadcast(broadcast);
                                            // The keyboard is closed before finishing so it does
                                            // not stay up over the previous screen.
                                            WindowSoftInputManager.closeSoftInput(CreateClassifyActivity.this);
                                            CreateClassifyActivity.this.finish();
                                        } else {
                                            ToastManager.appDefaultToast(AppUtil.getAppContext(), "更新店集失败~");
                                        }

                                    }

                                    @Override
                                    public void onFailureWithLifecycle(ThorException e) {
                                        confirmButton.setEnabled(true);
                                        confirmButton.setClickable(true);

                                        // Prefers the server's description and falls back to the
                                        // configured generic request-error hint; the same pattern
                                        // is used by the other failure handlers.
                                        if (e != null && !TextUtils.isEmpty(e.getDescription())) {
                                            ToastManager.appDefaultToast(AppUtil.getAppContext(), e.getDescription());
                                        } else {
                                            ToastManager.appDefaultToast(CreateClassifyActivity.this.getApplicationContext(), EmptyViewConfig.getConfig().requestErrorHint);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onImageFailed() {
                        confirmButton.setEnabled(true);
                        confirmButton.setClickable(true);
                    }
                });
            }
        });
    }

    /**
     * Moves the cursor to the end of the new text; for an empty string the selection call is
     * skipped.
     */
    private void setEditTextValue(EditText editText, String str) {
        editText.setText(str);
        if (!TextUtils.isEmpty(str)) {
            editText.setSelection(str.length());
        }
    }

    String shopId;
    String originalClassifyId;

    /**
     * imageUrl is a remote URL or null (create mode with no upload yet); imagePath is set only by
     * the picker and, when non-empty, makes resolveImageUrl upload before submitting.
     */
    String imageUrl;
    String imagePath;
    /**
     * true means private; toggled by the privacy switch and sent as groupPublicVisual 0 on create.
     */
    boolean isPrivate;
    private boolean hasFollowers;
    private String followNumText;
    private ImageView privacySwitch;

    /**
     * Checks the limits again at submit time, toasting the first problem found and returning
     * false.
     */
    final boolean validateInput() {
        Editable name = nameEdit.getText();
        // Emptiness is judged on the trimmed text but length on the raw text: "  abc  " passes
        // with 7 characters, while 11 characters counting spaces fail.
        if (TextUtils.isEmpty(name.toString().trim())) {
            ToastManager.appDefaultToast(this, "请填写店集名称~");
            return false;
        }
        if (name.length() > 10) {
            ToastManager.appDefaultToast(this, "店集名称超出10个字数");
            return false;
        }
        Editable description = descriptionEdit.getText();
        // The description is optional; only its length is checked, against 50.
        if (!TextUtils.isEmpty(description)) {
            if (description.length() > 50) {
                ToastManager.appDefaultToast(this, "店集简介超出50个字数");
                return false;
            }
        }
        return true;
    }

    /**
     * Installs the create-mode behaviour: clear button, cover picker, length limits on both
     * fields, privacy toggle and the create confirm listener.
     */
    private void bindListeners() {
        clearNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditTextValue(nameEdit, "");
            }
        });
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker only starts when external storage is ready; otherwise only a toast is
                // shown.
                if (FileUtil.isSdcardReady()) {
                    Map<String, String> exParam = new HashMap<>();
                    // Picker options: single tab index 1, cropping on with crop mode 4 and a
                    // square rather than circular crop, sent to the picker as JSON under the
                    // "extraCrop" key.
                    ExtraCropModeParams params = new ExtraCropModeParams();
                    params.setSingleTabIndex(1);
                    params.setHasCrop(true);
                    params.setCropMode(4);
                    //use square
                    params.setCircleCrop(false);
                    exParam.put("extraCrop", JSON.toJSONString(params));
                    // Any earlier creation flow is ended before starting one limited to a single
                    // image in the "shopSetEdit" scope; each callback below ends the flow again
                    // whatever the outcome.
                    CreativeFacade.getInstance().finishCreateFlow();
                    CreativeFacade.getInstance().startCreateFlow(CreativeFacade.getInstance()
                            .createBusinessConfig()
                            .setSelectMode(2)
                            .setMediaAssetType(WDMediaAssetType.IMAGE)
                            .setMaxTotalCount(1)
                            .setMaxImageCount(1)
                            .setScope("shopSetEdit")
                    );
                    CreativeFacade.getInstance().addAssets(CreateClassifyActivity.this, WDMediaAssetType.IMAGE, exParam, new AssetsCallback() {
                        @Override
                        public void onResult(List<AssetInterface> list) {
                            if (list != null && list.size() > 0) {
                                // Only the first asset is used, matching the one-image limit set
                                // above.
                                EditPhotoAsset editPhotoAsset = (EditPhotoAsset) list.get(0);

                                String imgSrcRaw = "";
                                // Path preference: the edited local path, then the crop path, then
                                // the raw path; if all are empty imgSrcRaw stays "".
                                if (!TextUtils.isEmpty(editPhotoAsset.getNewLocalPath())) {
                                    imgSrcRaw = editPhotoAsset.getNewLocalPath();
                                } else if (!TextUtils.isEmpty(editPhotoAsset.getCropPath())) {
                                    imgSrcRaw = editPhotoAsset.getCropPath();
                                } else if (!TextUtils.isEmpty(editPhotoAsset.getRawPath())) {
                                    imgSrcRaw = editPhotoAsset.getRawPath();
                                }

                                if (!TextUtils.isEmpty(imgSrcRaw) && imgSrcRaw.indexOf(":") == -1) {
                                    imagePath = imgSrcRaw;
                                    imgSrcRaw = "file://" + imgSrcRaw;
                                } else {
                                    imagePath = imgSrcRaw;
                                }
                                // Only the preview changes here; nothing is uploaded until
                                // confirm.
                                headImage.load(imgSrcRaw);

                            }
                            CreativeFacade.getInstance().finishCreateFlow();
                        }

                        @Override
                        public void onFailed(int i, String s) {
                            CreativeFacade.getInstance().finishCreateFlow();
                        }

                        @Override
                        public void onCancel() {
                            CreativeFacade.getInstance().finishCreateFlow();
                        }
                    });
                }else{
                    ToastManager.appDefaultToast(AppUtil.getAppContext(),"外部存储不可用");
                }
            }
        });
        // Shows the clear button only when the name has text, and cuts text longer than 10
        // characters back to its first 10.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(s.toString())) {
                    clearNameView.setVisibility(View.GONE);
                } else {
                    if(s.toString().length() > 10) {
                        // setEditTextValue fires this watcher again with 10 characters, which then
                        // only keeps the clear button visible.
                        setEditTextValue(nameEdit,s.toString().substring(0,10));
                        ToastManager.appDefaultToast(CreateClassifyActivity.this, "已超过10个字，请简化");
                    }
                    clearNameView.setVisibility(View.VISIBLE);
                }
            }
        });
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty description needs no action; there is no clear button for this field.
                if(TextUtils.isEmpty(s.toString())) {
                } else {
                    if(s.toString().length() > 50) {
                        setEditTextValue(descriptionEdit,s.toString().substring(0,50));
                        ToastManager.appDefaultToast(CreateClassifyActivity.this, "已超过50个字，请简化");
                    }
                }
            }
        });
        // Rejects input once the name is already over 10 characters, working together with the
        // watcher above.
        nameEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // dest is the text before the edit, so a field at exactly 10 characters still
                // accepts one more insertion (giving 11), which the watcher then cuts back to 10.
                // Returning "" drops the input and null keeps it.
                if (dest.length() > 10) {
                    ToastManager.appDefaultToast(CreateClassifyActivity.this, "已超过10个字，请简化");
                    return "";
                }
                return null;
            }
        }});
        // Flips the field and the switch's selected state together so they stay in step.
        privacySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPrivate = !isPrivate;
                privacySwitch.setSelected(isPrivate);
            }
        });
        // Starts unselected; initEditMode, which runs afterwards, may select it from the launch
        // parameters.
        privacySwitch.setSelected(false);
        descriptionEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Same rule as the name filter with a limit of 50; the cursor is also moved to the
                // end when input is dropped.
                if (dest.length() > 50) {
                    ToastManager.appDefaultToast(CreateClassifyActivity.this, "已超过50个字，请简化");
                    descriptionEdit.setSelection(descriptionEdit.getText().length());
                    return "";
                }
                return null;
            }
        }});
        // Create-mode confirm; unlike the edit listener it does not call isFastClick, relying on
        // disabling the button.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!validateInput()) {
                    return;
                }
                confirmButton.setEnabled(false);
                confirmButton.setClickable(false);

                resolveImageUrl(new GroupImageCallback() {

                    @Override
                    public void onImageReady(String groupImage) {
                        final ReqCreateClassifyBean bean = new ReqCreateClassifyBean();
                        bean.groupName = nameEdit.getText().toString().trim();
                        // Inverted from isPrivate: 1 means public, 0 private, whereas the update
                        // request sends hide as "1" for private.
                        bean.groupPublicVisual = isPrivate ? 0 : 1;
                        bean.groupDescription = descriptionEdit.getText().toString().trim();
                        bean.groupImage = groupImage;

                        ThorManager.getInstance().getService(AresService.class)
                                .createClassify(bean, new ThorCallback<CreateClassifyResponse>() {
                                    // Set when the shop is moved out of a real original group,
                                    // choosing the update toast instead of the add toast.
                                    boolean isUpdate = false;

                                    @Override
                                    public void onSuccess(ThorStatus status, CreateClassifyResponse response) {
                                        handleCreateResponse(status,response);
                                    }
                                    public void handleCreateResponse(ThorStatus status, CreateClassifyResponse response) {
                                        confirmButton.setEnabled(true);
                                        confirmButton.setClickable(true);

                                        // A null response leaves the screen open with the button
                                        // already re-enabled and no toast.
                                        if (response == null) {
                                            return;
                                        }
                                        Log.e("classify","groupId:"+response.groupId+",mClassifyShopId:"+shopId);
                                        // Treated as failure only when groupId is "0" and
                                        // isSuccess is false together; groupId "0" with isSuccess
                                        // true still proceeds.
                                        if ("0".equals(response.groupId) && !response.isSuccess) {
                                            return;
                                        }
                                        // Finishes before any follow-up, so in the shop case the
                                        // move request runs while the screen is already closing
                                        // and its outcome shows only as a toast and broadcast.
                                        CreateClassifyActivity.this.finish();
                                        // Without a shop id the create is complete and is
                                        // announced with NEW_CLASSIFY_SUCCESS_ACTION and the new
                                        // group id.
                                        if (TextUtils.isEmpty(shopId)) {
                                            Intent intent = new Intent(NEW_CLASSIFY_SUCCESS_ACTION);
                                            intent.putExtra("classifyId", response.groupId);
                                            intent.putExtra("classifyName", bean.groupName);
                                            intent.putExtra("classifyImage", bean.groupImage);
                                            intent.putExtra("classifyDescription", bean.groupDescription);
                                            intent.putExtra("privacy", bean.groupPublicVisual);
                                            LocalBroadcastManager.getInstance(CreateClassifyActivity.this).sendBroadcast(intent);
                                            return;
                                        }

                                        // Moves the shop into the new group; originalGroupId "0"
                                        // is sent when the shop had no previous group.
                                        final UpdateShopToClassifyRequest addShopToClassifyRequest = new UpdateShopToClassifyRequest();
                                        addShopToClassifyRequest.shopId = shopId;
                                        addShopToClassifyRequest.groupId = response.groupId;
                                        addShopToClassifyRequest.originalGroupId = "0";
                                        // Example: originalClassifyId "12" moves the shop out of
                                        // group 12 and shows the update toast; "" or "0" keeps "0"
                                        // and shows the add toast.
                                        if (!TextUtils.isEmpty(originalClassifyId) && !"0".equals(originalClassifyId)) {
                                            isUpdate = true;
                                            addShopToClassifyRequest.originalGroupId = originalClassifyId;
                                        }
                                        ThorManager.getInstance().getService(AresService.class).moveShopClassify(addShopToClassifyRequest, new ThorCallback<MoveClassifyResponse>() {
                                            @Override
                                            public void onSuccess(ThorStatus status, MoveClassifyResponse response) {
                                                handleMoveResponse(status,response);
                                            }
                                            public void handleMoveResponse(ThorStatus status, MoveClassifyResponse response) {
                                                // On success the "remove_classify_success" broadcast
                                                // carries the new group's name, read from nameEdit,
                                                // its id and the shop id.
                                                if (response != null && response.success) {
                                                    ToastManager.appDefaultToast(CreateClassifyActivity.this.getApplicationContext(), isUpdate ? "更新店集成功~" : "添加成功-可到“我的”中查看");
                                                    Intent intent = new Intent();
                                                    intent.putExtra("groupName", nameEdit.getText().toString().trim());
                                                    intent.putExtra("groupId", addShopToClassifyRequest.groupId);
                                                    intent.putExtra("shopId", shopId);
                                                    intent.setAction("remove_classify_success");
                                                    LocalBroadcastManager.getInstance(CreateClassifyActivity.this).sendBroadcast(intent);
                                                    CreateClassifyActivity.this.finish();
                                                } else {
                                                    ToastManager.appDefaultToast(CreateClassifyActivity.this.getApplicationContext(), EmptyViewConfig.getConfig().requestErrorHint);
                                                }
                                            }

                                            @Override
                                            public void onFailure(ThorException e) {
                                                if (e != null && !TextUtils.isEmpty(e.getDescription())) {
                                                    ToastManager.appDefaultToast(CreateClassifyActivity.this.getApplicationContext(), e.getDescription());
                                                } else {
                                                    ToastManager.appDefaultToast(CreateClassifyActivity.this.getApplicationContext(), EmptyViewConfig.getConfig().requestErrorHint);
                                                }


                                            }
                                        });
                                    }
                                    @Override
                                    public void onFailure(ThorException e) {
                                        confirmButton.setEnabled(true);
                                        confirmButton.setClickable(true);

                                        if (e != null && !TextUtils.isEmpty(e.getDescription())) {
                                            ToastManager.appDefaultToast(CreateClassifyActivity.this.getApplicationContext(), e.getDescription());
                                        } else {
                                            ToastManager.appDefaultToast(CreateClassifyActivity.this.getApplicationContext(), EmptyViewConfig.getConfig().requestErrorHint);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onImageFailed() {
                        confirmButton.setEnabled(true);
                        confirmButton.setClickable(true);

                    }
                });
            }
        });

    }

    /**
     * Produces the cover URL for a request: with no local pick it passes the current imageUrl
     * straight through, otherwise it uploads imagePath first and reports the resulting URL.
     */
    final void resolveImageUrl(final GroupImageCallback callback) {
        // In create mode with no picked image imageUrl is still null, so null is passed as the
        // group image.
        if (TextUtils.isEmpty(imagePath)) {
            callback.onImageReady(imageUrl);
            return;
        }
        // Uploads under the "classify" key with a File built from imagePath; the result arrives
        // asynchronously through the callback.
        WDBUploadAgent.uploadImage(getApplicationContext(), "classify",
                new File(imagePath), new WDBUploadAgent.Callback<String>() {
                    @Override
                    public void onSuccess(String imageUrl, Map<String, String> result) {
                        // The uploaded URL is stored in imageUrl before being forwarded, so later
                        // calls fall back to it.
                        if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                            CreateClassifyActivity.this.imageUrl = imageUrl;
                            callback.onImageReady(CreateClassifyActivity.this.imageUrl);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        // fall back to the previous image url
                        callback.onImageReady(CreateClassifyActivity.this.imageUrl);
                        // After proceeding with the previous URL, the upload error message is
                        // shown, or the generic hint when the message is empty.
                        if (!TextUtils.isEmpty(msg)) {
                            ToastManager.appDefaultToast(getApplicationContext(), msg);
                        } else {
                            ToastManager.appDefaultToast(getApplicationContext(), EmptyViewConfig.getConfig().requestErrorHint);
                        }
                    }
                },
                null);
    }

    /**
     * Continuation used by both confirm listeners: onImageReady receives the cover URL, possibly
     * null, to send; onImageFailed implementations only re-enable the confirm button.
     */
    public interface GroupImageCallback {
        void onImageReady(String groupImage);

        void onImageFailed();
    }

    @Override
    public void finish() {
        // ActivityStore.detectAppTask runs before super.finish while this activity is still
        // active.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Each start override records the launch with ActivityStore.recordStartNext; here and for
        // startActivityForResult it runs after the super call.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Unlike the other start overrides, the record call runs before super, so it happens even
        // when no activity is started and false is returned.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
