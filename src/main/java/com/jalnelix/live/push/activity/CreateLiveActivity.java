/*
 * A form for creating a live or, when the intent sets update_live_info, for editing one. The cover
 * is picked (request 200), cropped into a fixed temp file (request 203) and then uploaded. Goods
 * come back from another screen (request 204). Clicks are handled by listener classes that get
 * this activity and use its package-private fields, plus the static bridges for createLive and the
 * default back action. In update mode, fillUpdateInfo fills the fields from intent extras, hides
 * the goods row and replaces the confirm button's listener. Back press asks for confirmation
 * first.
 */
package com.jalnelix.live.push.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnelix.live.base.tools.DrawableTinter;
import com.jalnelix.live.base.tools.LiveStorageUtil;
import com.jalnelix.live.base.tools.LiveTimeUtil;
import com.jalnelix.live.base.tools.LoadingDialog;
import com.jalnelix.live.push.LiveEnvProvider;
import com.jalnelix.live.push.R;
import com.jalnelix.live.push.api.LiveApi;
import com.jalnelix.live.push.bean.req.ReqCreateLiveBean;
import com.jalnelix.live.push.func.util.ConfirmDialogUtil;
import com.qualator.upload.ImageUploader;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * 直播信息创建界面
 */
public class CreateLiveActivity extends LiveBaseActivity {

  private Toolbar mToolbar;

  private TextView mSureButton;
  private TextView mTitleView;

  private WdImageView mCoverImage;
  TextView mAddCoverText;
  EditText mTitleEdit;
  EditText mDescEdit;

  private ViewGroup mStartTimeLayout;
  private ViewGroup mGoodsLayout;
  TextView mStartTimeText;
  private TextView mGoodsText;
  TextView mChinaTimeText;

  LoadingDialog mLoadingDialog;
  boolean mPendingUpdate = false;

  /**
   * Built once, at class load, from the app context. Every crop writes to and reads from this one
   * file, overwriting the last one.
   */
  private static final String CROP_TEMP_PATH = LiveStorageUtil.getStorageDir(LiveEnvProvider.getAppContext()).getPath() + "/live_crop_tmp.png";

  ArrayList<String> mSelectedGoodsIds = new ArrayList<>();  // 已选商品

  /**
   * Not assigned anywhere in this class.
   */
  String mCoverUrl; // 封面Url

  /**
   * 供监听类调用私有的创建直播方法
   */
  static void startCreateLive(CreateLiveActivity activity, ReqCreateLiveBean bean) {
    // createLive is private, so listener classes start creation through this bridge.
    activity.createLive(bean);
  }

  /**
   * 供监听类执行默认的返回操作
   */
  static void callSuperBackPressed(CreateLiveActivity activity) {
    // This skips the overridden onBackPressed, which would show the confirm dialog again, and runs
    // the default back action.
    activity.superOnBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.live_push_activity_create_live);

    initToolbar();
    initViews();
    initListeners();

    // This must run after initListeners, so that in update mode the update listener replaces the
    // create listener set on the confirm button.
    fillUpdateInfo();
  }

  private void initToolbar() {
    mToolbar = findView(R.id.toolbar);
    setSupportActionBar(mToolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.setDisplayHomeAsUpEnabled(true);
      mToolbar.setNavigationIcon(
          DrawableTinter.tint(
              getResources().getDrawable(R.drawable.live_push_icon_back),
              LiveEnvProvider.getInstance().getThemeColor()
          )
      );
      mToolbar.setNavigationOnClickListener(new CreateLiveBackClickListener(this));
    }
  }

  private void initViews() {
    mSureButton = findView(R.id.tv_sure);
    mTitleView = findView(R.id.tv_title);
    mCoverImage = findView(R.id.img_cover);
    mAddCoverText = findView(R.id.tv_add_cover);
    mTitleEdit = findView(R.id.tv_live_title);
    mDescEdit = findView(R.id.tv_live_description);
    mStartTimeLayout = findView(R.id.layout_start_time);
    mGoodsLayout = findView(R.id.layout_live_goods);
    mStartTimeText = findView(R.id.tv_start_time);
    mGoodsText = findView(R.id.tv_live_goods);
    mChinaTimeText = findView(R.id.tv_china_time);
    mLoadingDialog = new LoadingDialog(this);
  }

  /**
   * 修改模式 填充数据
   */
  private void fillUpdateInfo() {
    if (isUpdateMode()) {
      mTitleView.setText("编辑直播");
      mSureButton.setText("确认更新");

      mGoodsLayout.setVisibility(View.GONE);
      // Missing extras fall back to -1 for the ID and to the current time for the date.
      final int liveId = getIntent().getIntExtra("live_id_from_update", -1);
      final String coverUrl = getIntent().getStringExtra("cover_url_from_update");
      String title = getIntent().getStringExtra("title_from_update");
      String description = getIntent().getStringExtra("description_from_update");
      long time = getIntent().getLongExtra("date_from_update", System.currentTimeMillis());

      // String.valueOf turns a missing URL into the text "null" rather than passing null to load.
      mCoverImage.load(String.valueOf(coverUrl));
      mTitleEdit.setText(title);
      mDescEdit.setText(description);
      // The start time is shown in the device's zone, and the same text is converted to China time
      // for the second label.
      String chinaTime = LiveTimeUtil.formatTime(TimeZone.getDefault(), time, "yyyy-MM-dd HH:mm");
      mStartTimeText.setText(chinaTime);
      mChinaTimeText.setText(String.format(getResources().getString(R.string.live_push_china_time),
          LiveTimeUtil.toChinaTime(chinaTime, "yyyy-MM-dd HH:mm")));

      mSureButton.setOnClickListener(new UpdateLiveClickListener(this, liveId));
    }
  }

  private boolean isUpdateMode() {
    return getIntent().getBooleanExtra("update_live_info", false);
  }

  private void initListeners() {
    mSureButton.setTextColor(LiveEnvProvider.getInstance().getThemeColor());
    mTitleView.setTextColor(LiveEnvProvider.getInstance().getThemeColor());
    mSureButton.setOnClickListener(new CreateLiveClickListener(this));
    mAddCoverText.setOnClickListener(new AddCoverClickListener(this));

    mCoverImage.setOnClickListener(new CoverImageClickListener(this));

    mStartTimeLayout.setOnClickListener(new StartTimeClickListener(this));

    mGoodsLayout.setOnClickListener(new LiveGoodsClickListener(this));
  }

  /**
   * 创建直播
   */
  private void createLive(ReqCreateLiveBean bean) {
    LiveApi.getInstance().createLive(bean, new CreateLiveCallback(this, this));
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The device time zone is checked on every resume, so the China time label can change between
    // visits.
    updateChinaTimeVisibility();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // The picked image's Uri is sent to the crop screen, which writes into the temp file.
      case 200: // 拿到图片进行裁剪

        if (resultCode == RESULT_OK && data != null) {
          final Uri sourceUri = data.getData();
          if (sourceUri != null) {
            final File targetFile = new File(CROP_TEMP_PATH);
            cropImage(sourceUri, targetFile);
          }
        }

        break;
      case 203: // 裁剪完成-可以上传图片了

        // The crop result does not carry the image, so the temp file is checked. Decoding and
        // upload happen only if the crop actually wrote it.
        if (resultCode == RESULT_OK) {

          File cropFile = new File(CROP_TEMP_PATH);
          if (cropFile.isFile()) {
            Bitmap bitmap = BitmapFactory.decodeFile(cropFile.getPath());
            mCoverImage.setImageBitmap(bitmap);
            uploadCover(cropFile);
          }

        }

        break;
      case 204: // 选择商品返回
        if (resultCode == RESULT_OK) {
          mSelectedGoodsIds = data.getStringArrayListExtra("selected_goods_ids");
          int selectedGoodsNum = data.getIntExtra("selected_goods_num", 0);
          SpannableString spannable = new SpannableString("已添加 " + selectedGoodsNum + " 个");
          // "已添加 " is four characters, so the number starts at index 4. For example, 12 colours
          // indices 4 to 6, which is "12".
          spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FFBB20")), 4, 4 + String.valueOf(selectedGoodsNum).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
          mGoodsText.setText(spannable);
          // Once a count is shown, the row's compound drawables are removed.
          mGoodsText.setCompoundDrawables(null, null, null, null);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Asks the system crop screen for a 3:2 crop scaled to 720x480, written to cropFile rather than
   * returned in the intent, with the result coming back under 203.
   */
  public void cropImage(Uri uri, File cropFile) {
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(uri, "image/*");
    intent.putExtra("crop", "true");
    // aspectX aspectY 是宽高的比例
    intent.putExtra("aspectX", 3);
    intent.putExtra("aspectY", 2);
    // outputX outputY 是裁剪图片宽高
    intent.putExtra("outputX", 720);
    intent.putExtra("outputY", 480);
    intent.putExtra("scale", true);
    intent.putExtra("return-data", false);
    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    intent.putExtra("noFaceDetection", true);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
    startActivityForResult(intent, 203);
  }


  /**
   * 根据时区决定是否显示北京时间
   */
  private void updateChinaTimeVisibility() {
    if (LiveTimeUtil.isInChinaTimeZone()) {
      mChinaTimeText.setVisibility(View.GONE);
    }
    else {
      mChinaTimeText.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 图片上传
   */
  private void uploadCover(File file) {
    ImageUploader uploader = ImageUploader.getInstance(this);
    // The file is passed along with the callback, so the result can be tied to the file that was
    // uploaded.
    uploader.upload(file, new CoverUploadCallback(this, file));
  }

  @Override
  public void onBackPressed() {
    // The prompt text depends on the mode, and the real back action runs only through the confirm
    // listener.
    ConfirmDialogUtil.show(this,
        isUpdateMode() ? "确定放弃更新直播吗?" : "确定放弃创建直播吗?",
        new GiveUpConfirmListener(this));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A dialog still showing is dismissed, so its window does not outlive the activity.
    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
      mLoadingDialog.dismiss();
    }
  }

  private void superOnBackPressed() {
    super.onBackPressed();
  }


}
