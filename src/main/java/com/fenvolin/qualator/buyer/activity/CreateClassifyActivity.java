/*
 * Creates a shop group, or updates an existing one when the launch parameters carry both a
 * classifyId and a classifyName. onCreate reads the inherited parameter map, then initViews,
 * bindListeners and initEditParams run in that order, so update mode's finish handler replaces the
 * create one. Either finish handler runs the same steps: throttle with isFastClick, check lengths
 * with validateInput, then call uploadImageThenCallback. That method first uploads any image
 * picked in onActivityResult (localImagePath) and then hands the remote URL (imageUrl) to the
 * ClassifyService request. In create mode with a shopId, the new group then receives the shop
 * through moveShopClassify, and a local broadcast reports success.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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
import android.widget.Toast;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.CreateClassifyResponse;
import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.fenvolin.qualator.buyer.model.ReqCreateClassifyBean;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.fenvolin.qualator.buyer.request.UpdateCollectGroupRequest;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.fenvolin.qualator.buyer.upload.WDBUploadAgent;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.ClassifyService;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.fenvolin.qualator.buyer.model.collectshop.WeishopCollectShopBean;
import com.jalnelix.imagechooser.imageChooser.bean.ImageItem;
import com.jalnelix.imagechooser.imageChooser.picker.ImageChooserConfig;
import com.jalnelix.imagechooser.imageChooser.ui.ImageGridActivity;
import com.qualator.android.lib.navcpt.NavAuth;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

@NavAuth
public class CreateClassifyActivity extends DefaultActivity {

    /**
     * Request code for the image picker launch. onActivityResult compares the incoming code
     * against this field.
     */
    private final int requestCode = 0x0000;

    private TextView titleView;
    private ImageView cancelView;
    private TextView finishView;

    private ImageView clearView;
    private EditText nameEdit;
    private ImageView privacySwitch;
    private EditText descriptionEdit;
    private WdImageView headImageView;
    private String followNum;
    /**
     * Mirrors privacySwitch's selected state. The switch click handler and initEditParams keep the
     * two in step. Create mode reads this flag, while update mode reads the switch itself.
     */
    private boolean isHidden;
    private boolean isFollowed;

    private String shopId;
    private String originalClassifyId;

    /**
     * Set only when the picked image is a plain filesystem path. While it is non-empty,
     * uploadImageThenCallback uploads the file before submitting.
     */
    String localImagePath;

    /**
     * Remote image URL that is sent with the request. initEditParams seeds it with the existing
     * image and a successful upload replaces it. It stays null in create mode until an upload
     * succeeds.
     */
    String imageUrl;

    /**
     * Static, so one timestamp is shared by every instance of this screen, and both finish
     * handlers go through it.
     */
    private static long lastClickTime;

    /**
     * Accepts a click only if 500 ms or more have passed since the last accepted click, and only
     * accepted clicks move the timestamp. Example: clicks at 1000, 1300 and 1600 ms give accepted,
     * rejected (300 < 500), then accepted (600 since 1000).
     */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_activity_create_classify);
        // A non-empty shopId makes a successful create continue by moving that shop into the new
        // group. originalClassifyId names the group it leaves.
        shopId = mParams.get("shopId");
        originalClassifyId = mParams.get("originalClassifyId");
        initViews();
        bindListeners();
        // Must run after bindListeners, because in update mode it overwrites the finish listener
        // and the switch's initial selected state set there.
        initEditParams();
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        cancelView = findViewById(R.id.tv_cancel);
        finishView = findViewById(R.id.tv_finish);
        clearView = findViewById(R.id.img_clear);
        nameEdit = findViewById(R.id.edt_classify_name);
        privacySwitch = findViewById(R.id.switch_box);
        descriptionEdit = findViewById(R.id.edt_classify_description);
        headImageView = findView(R.id.head_img);
    }

    private void initEditParams() {
        final String classifyId = mParams.get("classifyId");
        String classifyName = mParams.get("classifyName");
        String classifyImage = mParams.get("classifyImage");
        String classifyDescription = mParams.get("classifyDescription");
        String privacy = mParams.get("isPrivacy");
        // Update mode needs both id and name. If either is empty, every other edit parameter is
        // ignored and the screen stays in create mode.
        if (!TextUtils.isEmpty(classifyId) && !TextUtils.isEmpty(classifyName)) {
            followNum = mParams.get("followNum");

            if (!TextUtils.isEmpty(followNum)) {
                try {
                    // Example: "12" gives true, "0" gives false, and "abc" throws
                    // NumberFormatException, which is caught and gives false.
                    isFollowed = Long.parseLong(followNum) > 0;
                } catch (Exception e) {
                    isFollowed = false;
                }
            }

            titleView.setText("编辑店集");

            setTextAndSelect(nameEdit, classifyName);
            setTextAndSelect(descriptionEdit, classifyDescription);

            // Sets the field as well as the switch, so that the first toggle flips from the loaded
            // state.
            isHidden = WeishopCollectShopBean.isHideGroup(privacy);

            privacySwitch.setSelected(isHidden);

            if (!TextUtils.isEmpty(classifyImage)) {
                // Seeding imageUrl lets a submit without a newly picked image resend the current
                // image.
                imageUrl = classifyImage;
                headImageView.load(classifyImage);
            }

            // This replaces the create listener bound in bindListeners. Like that listener, it
            // is throttled by isFastClick.
            finishView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isFastClick()){
                        return;
                    }
                    if (!validateInput()) {
                        return;
                    }
                    uploadImageThenCallback(new ImageSelectedCallback() {
                        @Override
                        public void onImageReady(String image) {
                            final UpdateCollectGroupRequest request = new UpdateCollectGroupRequest();
                            request.groupId = classifyId;
                            request.type = "0";
                            request.groupDescription = descriptionEdit.getText().toString().trim();
                            request.groupName = nameEdit.getText().toString().trim();
                            request.groupImage = image;
                            // Privacy goes to the server as "1" when the switch is selected and
                            // "0" otherwise.
                            request.hide = privacySwitch.isSelected() ? "1" : "0";
                            ClassifyService.getInstance().updateCollectGroup(request, new ThorLifecycleCallback(CreateClassifyActivity.this) {
                                @Override
                                public void onSuccessWithLifecycle(@NonNull ThorStatus status, @Nullable Object data) {
                                    SimpleResponse response = (SimpleResponse) data;
                                    handleUpdateResponse(status, response);
                                }

                                public void handleUpdateResponse(@NonNull ThorStatus status, @Nullable SimpleResponse response) {
                                    // On success the edited values return to the caller as
                                    // RESULT_OK extras, with privacy as the same "1"/"0" string. A
                                    // null or unsuccessful response only shows a toast and the
                                    // screen stays open.
                                    if (response != null && response.success) {
                                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "更新店集成功~");
                                        Intent data=new Intent();
                                        data.putExtra("classifyName",request.groupName);
                                        data.putExtra("classifyImage",request.groupImage);
                                        data.putExtra("classifyDescription",request.groupDescription);
                                        data.putExtra("privacy",request.hide);
                                        setResult(Activity.RESULT_OK,data);
                                        finish();
                                    } else {
                                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "更新店集失败~");
                                    }
                                }

                                @Override
                                public void onFailureWithLifecycle(@NonNull ThorException e) {
                                    // Uses the server's description when there is one, otherwise
                                    // the generic failure string resource.
                                    if (e != null && !TextUtils.isEmpty(e.getDescription())) {
                                        ToastManager.appDefaultToast(AppUtil.getAppContext(), e.getDescription());
                                    } else {
                                        ToastManager.appDefaultToast(getApplicationContext(), R.string.wdb_usually_system_fail);
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Places the cursor at the end of the new text, and skips setSelection for empty text. setText
     * fires any TextWatcher again, so calling this from a watcher re-enters it once with the
     * shortened text.
     */
    private void setTextAndSelect(EditText editText, String text) {
        editText.setText(text);
        if (!TextUtils.isEmpty(text)) {
            editText.setSelection(text.length());
        }
    }

    /**
     * Final check before submit. The name is required and must be at most 10 characters, and the
     * description may be empty but must be at most 50. Lengths are CharSequence lengths, meaning
     * UTF-16 units.
     */
    private boolean validateInput() {
        final CharSequence nameText = nameEdit.getText();
        if (TextUtils.isEmpty(nameText)) {
            Toast.makeText(CreateClassifyActivity.this, "请填写店集名称~", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(nameText.length() > 10){
            ToastManager.appDefaultToast(CreateClassifyActivity.this,"店集名称超出10个字数");
            return false;
        }
        final CharSequence descriptionText = descriptionEdit.getText();
        if(!TextUtils.isEmpty(descriptionText) && descriptionText.length() > 50){
            ToastManager.appDefaultToast(CreateClassifyActivity.this,"店集简介超出50个字数");
            return false;
        }
        return true;
    }

    private void bindListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the name also fires its watcher, which hides the clear button.
                setTextAndSelect(nameEdit, "");
            }
        });
        headImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only when external storage is ready. Its result comes back
                // through onActivityResult under requestCode.
                if(AppUtil.isSdcardReady()) {
                    ImageChooserConfig.setScreenWidth(AppUtil.getScreenWidth(CreateClassifyActivity.this));
                    Intent intent = new Intent(CreateClassifyActivity.this, ImageGridActivity.class);
                    startActivityForResult(intent, requestCode);
                }else{
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "外部存储不可用");
                }
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the name is non-empty. Example: pasting 12
                // characters keeps the first 10 and shows a toast. setTextAndSelect then re-fires
                // this watcher with 10 characters, which passes unchanged.
                if (TextUtils.isEmpty(s.toString())) {
                    clearView.setVisibility(View.GONE);
                } else {
                    if (s.toString().length() > 10) {
                        setTextAndSelect(nameEdit, s.toString().substring(0, 10));
                        ToastManager.appDefaultToast(CreateClassifyActivity.this,"已超过10个字，请简化");
                    }
                    clearView.setVisibility(View.VISIBLE);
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
                // Same truncation as the name watcher, at 50 characters.
                if (!TextUtils.isEmpty(s.toString()) && s.toString().length() > 50) {
                    setTextAndSelect(descriptionEdit, s.toString().substring(0, 50));
                    ToastManager.appDefaultToast(CreateClassifyActivity.this,"已超过50个字，请简化");
                }
            }
        });
        // setFilters replaces the whole filter array. dest is the text before the edit, so
        // insertion is refused only once it already holds more than 10 characters. Example: at
        // exactly 10 one more character is accepted, and the watcher then trims it back to 10.
        nameEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (dest.length() > 10) { // 已经达到字数限定 不能在输入了
                    ToastManager.appDefaultToast(CreateClassifyActivity.this,"已超过10个字，请简化");
                    return "";
                }
                return null;
            }
        }});
        //switch 点击事件
        privacySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and mirrors it onto the switch, so isHidden and the selected
                // state always change together.
                isHidden = !isHidden;
                privacySwitch.setSelected(isHidden);
            }
        });
        // Defaults to visible. initEditParams, which runs after this, may select it again.
        privacySwitch.setSelected(false);

        descriptionEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (dest.length() > 50) { // 已经达到字数限定 不能在输入了
                    ToastManager.appDefaultToast(CreateClassifyActivity.this,"已超过50个字，请简化");

                    // Keeps the cursor at the end when the insertion is rejected.
                    descriptionEdit.setSelection(descriptionEdit.getText().length());
                    return "";
                }
                return null;
            }
        }});

        // Create-mode submit. In update mode initEditParams replaces this listener.
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFastClick()){
                    return;
                }
                if (!validateInput()) {
                    return;
                }
                uploadImageThenCallback(new ImageSelectedCallback() {
                    @Override
                    public void onImageReady(String image) {
                        // 请求
                        ReqCreateClassifyBean bean = new ReqCreateClassifyBean();
                        bean.groupName = nameEdit.getText().toString().trim();
                        // The create request uses an inverted flag: hidden sends 0 and visible
                        // sends 1.
                        bean.groupPublicVisual = isHidden ? 0 : 1;
                        bean.groupDescription = descriptionEdit.getText().toString().trim();
                        bean.groupImage = image;
                        ClassifyService.getInstance().createClassify(bean, new ThorCallback() {
                            // Becomes true only when the shop leaves an existing group. It selects
                            // the success toast text after the move.
                            boolean isUpdate = false;

                            @Override
                            public void onSuccess(@NonNull ThorStatus status, @Nullable Object data) {
                                CreateClassifyResponse response = (CreateClassifyResponse) data;
                                handleCreateResponse(status, response);
                            }

                            public void handleCreateResponse(@NonNull ThorStatus status, @Nullable CreateClassifyResponse response) {
                                if (response != null) {
                                    Log.e("CreateClassify", "" + "groupId:" + response.groupId + ",mClassifyShopId:" + shopId);
                                    // Creation counts as successful when groupId is anything other
                                    // than "0", including null, or when isSuccess is set.
                                    // Otherwise nothing happens and no message is shown.
                                    if (!"0".equals(response.groupId) || response.isSuccess) {
                                        // finish is called before the move request is issued, so
                                        // the move's callback runs while the screen is closing. In
                                        // create mode no activity result is set.
                                        finish();
                                        if (!TextUtils.isEmpty(shopId)) // 店集到店集的转换
                                        {

                                            UpdateShopToClassifyRequest data = new UpdateShopToClassifyRequest();
                                            data.shopId = shopId;
                                            data.groupId = response.groupId;
                                            // "0" is sent when there is no original group. It is
                                            // replaced only by an originalClassifyId that is
                                            // non-empty and not "0".
                                            data.originalGroupId = "0";
                                            if (!TextUtils.isEmpty(originalClassifyId) && !"0".equals(originalClassifyId)) {

                                                isUpdate = true;
                                                data.originalGroupId = originalClassifyId;

                                            }
                                            ClassifyService.getInstance().moveShopClassify(data, new ThorCallback() {
                                                @Override
                                                public void onSuccess(@NonNull ThorStatus status, @Nullable Object data) {
                                                    MoveClassifyResponse response = (MoveClassifyResponse) data;
                                                    handleMoveResponse(status, response);
                                                }

                                                public void handleMoveResponse(@NonNull
                                                                         ThorStatus status,@Nullable final MoveClassifyResponse response) {
                                                    // Only a successful move shows a toast and
                                                    // broadcasts action "remove_classify_success" with
                                                    // the shopId to in-process receivers. A null or
                                                    // unsuccessful response does nothing.
                                                    if (response != null && response.success) {

                                                        ToastManager.appDefaultToast(getApplicationContext(), isUpdate ? "更新店集成功~" : "添加成功-可到“我的”中查看");

                                                        Intent intent = new Intent();
                                                        intent.putExtra("shopId", shopId);
                                                        intent.setAction("remove_classify_success");
                                                        LocalBroadcastManager.getInstance(CreateClassifyActivity.this).sendBroadcast(intent);

                                                        finish();
                                                    }

                                                }


                                                @Override
                                                public void onFailure(@NonNull ThorException e) {
                                                    if (e != null && !TextUtils.isEmpty(e.getDescription())) {
                                                        ToastManager.appDefaultToast(getApplicationContext(), e.getDescription());
                                                    } else {
                                                        ToastManager.appDefaultToast(getApplicationContext(), R.string.wdb_usually_system_fail);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(@NonNull ThorException e) {
                                if (e != null && !TextUtils.isEmpty(e.getDescription())) {
                                    ToastManager.appDefaultToast(getApplicationContext(), e.getDescription());
                                } else {
                                    ToastManager.appDefaultToast(getApplicationContext(), R.string.wdb_usually_system_fail);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parameter shadows the field, so this.requestCode is needed to compare against the
        // picker's code.
        if (requestCode == this.requestCode) {
            if (data != null && data.getSerializableExtra("extra_result_items") != null) {
                // Only the first picked image is used.
                ArrayList<ImageItem> list = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                ImageItem item = list.get(0);
                if (item != null) {
                    String imagePath = item.path;
                    if (!TextUtils.isEmpty(imagePath) && imagePath.indexOf(":") == -1) {
                        localImagePath = imagePath;
                        imagePath = "file://" + imagePath;
                    }
                    headImageView.load(imagePath);
                }
            }
        }
    }

    /**
     * Receives the image URL to put in a create or update request, once any pending upload has
     * finished.
     */
    public interface ImageSelectedCallback {
        void onImageReady(String image);
    }

    /**
     * With no local image, the callback runs at once with imageUrl, which may be null. Otherwise
     * the file is uploaded under "classify", and a non-empty result is stored in imageUrl before
     * the callback runs. An empty result skips the callback silently, and an upload error shows
     * only its message, so the request is not sent in either case.
     */
    private void uploadImageThenCallback(final ImageSelectedCallback callback) {
        if (TextUtils.isEmpty(localImagePath)) {
            callback.onImageReady(imageUrl);
        } else {
            WDBUploadAgent.uploadImage(getApplicationContext(), "classify", new File(localImagePath), new WDBUploadAgent.Callback() {
                @Override
                public void onSuccess(@NonNull Object object, @Nullable Map extra) {
                    String image = (String) object;
                    handleUploadResult(image, extra);
                }

                public void handleUploadResult(@NonNull String image, @Nullable Map<String, String> extra) {
                    if (image != null && !TextUtils.isEmpty(image)) {
                        imageUrl = image;
                        callback.onImageReady(image);
                    }
                }

                @Override
                public void onError(int errorCode, String msg) {
                    ToastManager.appDefaultToast(getApplicationContext(), msg);
                }
            }, null);
        }
    }
}
