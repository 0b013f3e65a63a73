/*
 * Takes a pasted video link, has the server parse it and hands the result to the video publishing
 * page. The next button is enabled only while the field holds text. Tapping it checks the network,
 * sends a VideoParseRequest with the trimmed link and shows a loading dialog until the callback
 * answers. A parsed result carries the url, the thumbnail and any tag to the publish route and
 * closes this page, while an error shows the status description as a toast. The two tip links log
 * a click with type 0 or 1 and open a web page.
 */
package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.dialog.LoadingDialog;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.feed.VideoInfoModel;
import com.fenvolin.qualator.buyer.request.feed.VideoParseRequest;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.vap.android.Status;
import com.qualator.android.lib.navcpt.NavAuth;

/**
 * 选择视频
 */

@NavAuth
public class ChooseVideoActivity extends DefaultActivity implements TextWatcher, View.OnClickListener{

    private TextView nextButton;
    private View cancelButton;
    private EditText linkEditText;
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_choose_video_layout);
        // The tag comes from the intent extra and falls back to the page parameters only when the
        // extra is empty.
        tag = getIntent().getStringExtra("tag");
        if(mParams != null && TextUtils.isEmpty(tag)) {
            tag = mParams.get("tag");
        }
        nextButton = findViewById(R.id.next_btn);
        cancelButton = findViewById(R.id.cancel_btn);
        linkEditText = findViewById(R.id.edit_text);

        linkEditText.addTextChangedListener(this);
        nextButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        findViewById(R.id.tip_one).setOnClickListener(this);
        findViewById(R.id.tip_two).setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the length is checked here, so whitespace such as "  " enables the button.
        // parseVideoLink then trims it to empty and shows a toast instead of sending.
        if(s.length() > 0){
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.next_btn:
                // The tap is logged before parsing, even when parsing then stops on a missing
                // network or an empty link.
                WDUT.commitClickEvent("send_video_next");
                parseVideoLink();
                break;
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.tip_one:
                NullMap<String, String> params1 = new NullMap<>();
                params1.put("type", "0");
                WDUT.commitClickEvent("send_video_tips", params1);
                openTipPage("https://pages.example/video-tip-1.html");
                break;
            case R.id.tip_two:
                NullMap<String, String> params2 = new NullMap<>();
                params2.put("type", "1");
                WDUT.commitClickEvent("send_video_tips", params2);
                openTipPage("https://pages.example/video-tip-2.html");
                break;
        }
    }

    /**
     * Created on first use and reused for every later request.
     */
    private LoadingDialog loadingDialog;

    private void dismissLoading() {
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        } 
    }

    private void showLoading(String msg) {
        if(loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        } 
        loadingDialog.showMessage(msg);
    }

    private void parseVideoLink() {
        // Without a network a toast is shown and nothing is sent, so the loading dialog never
        // appears.
        if(!AppUtil.hasNetWork(AppUtil.getAppContext())) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), R.string.wdb_network_disable);
        } else {
            final String link = linkEditText.getText().toString().trim();
            if(TextUtils.isEmpty(link)) {
                ToastManager.appDefaultToast(this, "链接不能为空");
                return;
            }
            showLoading("");
            VideoParseRequest request = new VideoParseRequest(link);
            VapClient.getInstance().parseVideo(request, new ActivityVapCallback(ChooseVideoActivity.this){
                @Override
                public void onActivityResponse(Object valueObject) {
                    // The response is cast to VideoInfoModel and passed on through publish to
                    // publishVideo.
                    publish((VideoInfoModel) valueObject);
                }

                @Override
                public void onActivityError(Status status) {
                    String desc = status.getDescription();
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), desc);
                    // The dialog is dismissed on failure too, which leaves the page open for
                    // another try.
                    dismissLoading();
                }

                public void publish(VideoInfoModel result) {
                    publishVideo(result);
                }
            });
        }
    }

    private void publishVideo(VideoInfoModel result) {
        dismissLoading();
        // A null result only closes the dialog and keeps the page open. The tag is added only when
        // it is non-empty.
        if(result != null) {
            Bundle bundle = new Bundle();
            bundle.putString("url", result.url);
            bundle.putString("thumbnail", result.thumbnail);
            if(!TextUtils.isEmpty(tag)) {
                bundle.putString("tag", tag);
            }
            WDBRoute.publishVideo(this, bundle, null);
            // The page closes right after routing to the publish page.
            finish();
        }
    }

    private void openTipPage(String url) {
        HybridRouter.openUrl(this, url);
    }
}
