/*
 * Shows an app-update prompt built from the UpdateResponse passed in the intent extra "data", and
 * finishes at once if that extra is missing. onCreate picks the layout, binds the views and calls
 * setupViews, which registers a layout listener, fills the views, loads the optional image and
 * decides whether the close button shows. updateViewState switches between an "install now"
 * screen, when the APK is already downloaded, and a title-plus-description screen. onStart runs it
 * again so the screen reflects download progress when the user returns. onUpdate hands the
 * response and the "handler" Messenger to UpdateUtils.startUpdate.
 */
package com.jalnelix.wdupdate.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 *
 * 新版升级界面
 *
 */
public class UpdateActivity extends Activity {

    LinearLayout dialogLayout;
    TextView contentText;
    TextView okButton;
    Context context;
    private ImageView closeButton;
    private WdImageView imageView;
    ScrollView scrollView;
    private TextView titleText;
    private TextView titleText2;
    private UpdateResponse updateResponse;
    private RelativeLayout titleLayout;
    ProgressBar progressBar;
    TextView progressText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView means no view is bound when the extra is absent, so
        // nothing below may run in that case.
        updateResponse = (UpdateResponse) getIntent().getSerializableExtra("data");
        if (updateResponse == null) {
            finish();
            return;
        }
        // Zero means no custom layout was supplied. A custom layout must contain every id looked
        // up below, since findViewById returns null for a missing id and setupViews would then
        // fail.
        int layout = getIntent().getIntExtra("layout", 0);
        setContentView(layout == 0 ? R.layout.lib_update_activity : layout);
        context = this;

        dialogLayout = (LinearLayout) findViewById(R.id.dialog);
        contentText = (TextView) findViewById(R.id.lib_update_content);
        scrollView = (ScrollView) findViewById(R.id.lib_update_scroll);
        titleText = (TextView) findViewById(R.id.lib_update_id_title);
        titleLayout = (RelativeLayout) findViewById(R.id.update_title);
        okButton = (TextView) findViewById(R.id.lib_update_id_ok);
        titleText2 = (TextView) findViewById(R.id.lib_update_id_title2);
        imageView = (WdImageView) findViewById(R.id.lib_update_img);
        closeButton = (ImageView) findViewById(R.id.lib_update_id_close);
        progressBar = (ProgressBar) findViewById(R.id.lib_update_progress);
        progressText = (TextView) findViewById(R.id.progress_text);
        setupViews();
    }

    private void setupViews() {
        addLayoutListener();
        updateViewState();

        if (!TextUtils.isEmpty(updateResponse.getImgUrl())) {
            imageView.load(updateResponse.getImgUrl());
        }

        // The close button is only touched for updateType 2. It shows only when the update is not
        // forced and UpdateManager allows cancelling; other types keep the layout's own
        // visibility.
        if (updateResponse.updateType == 2) {
            if (UpdateUtils.isForceUpdate()) {
                closeButton.setVisibility(View.GONE);
            } else if (UpdateManager.getInstance().canCancel()) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.GONE);
            }
        }
    }

    private void addLayoutListener() {
        ViewTreeObserver vto = contentText.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new GlobalLayoutListener(this));
    }

    private void updateViewState() {
        // If the APK for apkUrl is already on the device, the description and progress views are
        // hidden and the button offers installation instead of download.
        if (UpdateUtils.isApkReady(this, updateResponse.apkUrl)) {
            titleLayout.setVisibility(View.GONE);
            titleText2.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            contentText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(getString(R.string.LibInstallNow));
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            String defTitle = getResources().getString(R.string.lib_update_find_new_version);
            // With an empty title and versionName "3.2.0", this reads as the default "new version"
            // string followed by " V3.2.0".
            titleText.setText((TextUtils.isEmpty(updateResponse.getTitle()) ? defTitle : updateResponse.getTitle()) + " V" + updateResponse.getVersionName());
            titleText2.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(buildDescription());
            okButton.setVisibility(View.VISIBLE);

            okButton.setText(getString(R.string.LibUpdateNow));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // setupViews already ran this in onCreate, so on first display the state is computed
        // twice. Re-running it here lets a finished download switch the screen to "install now"
        // when the activity comes back.
        updateViewState();
    }

    public void onUpdate(View v) {
        // For type 2 the listener is registered before the download starts, so progress reaches
        // this activity, and the screen stays open. Other types start the update and close
        // immediately.
        if (updateResponse.updateType == 2) {
            UpdateManager.getInstance().setListener(new DownloadListener(this));
            Messenger messenger = getIntent().getParcelableExtra("handler");
            UpdateUtils.startUpdate(this, updateResponse, messenger);
        } else {
            Messenger messenger = getIntent().getParcelableExtra("handler");
            UpdateUtils.startUpdate(this, updateResponse, messenger);
            finish();
        }
    }

    /**
     * 返回String化的内容
     */
    private String buildDescription(){
        // Only the description is copied, so the content text is exactly
        // updateResponse.description as a String.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(updateResponse.description);
        return stringBuffer.toString();
    }

    public void onClose(View v) {
        finish();
    }


    /**
     * Because every key is consumed, the back key cannot dismiss the prompt. The only exits are
     * onClose and the non-type-2 branch of onUpdate.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截所有按键，包括返回键
        return true;
    }
}
