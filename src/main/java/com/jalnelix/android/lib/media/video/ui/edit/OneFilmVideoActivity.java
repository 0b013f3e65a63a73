/*
 * Builds a one-tap film from a list of asset paths passed in the intent, using a template and a
 * background music id, and plays it once the editor reports ready. setupEditor starts the editor's
 * asynchronous template setup behind a waiting dialog. readySuccess then reloads the range and
 * starts playback, while readyFail finishes the page with result -2. Choosing an item in
 * FilmTemplateFragment re-initialises the editor with that template. The right toolbar button
 * hands the asset to VideoEffectActivity for a result: a cancel restarts playback here, and an OK
 * is forwarded to this page's caller before it finishes. ActivityStore is told on finish and in
 * each start-activity override.
 */
package com.jalnelix.android.lib.media.video.ui.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalnelix.android.lib.media.base.ui.widget.CreateTopToolBar;
import com.jalnelix.android.lib.media.base.ut.UtEvent;
import com.jalnelix.android.lib.media.base.ut.UtReporter;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.media.ugckit.MediaStoryBoard;
import com.jalnelix.android.lib.media.ugckit.utils.VideoReportUtil;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import com.jalnelix.android.lib.media.ugckit.view.BaseEffectFragment;
import com.jalnelix.android.lib.media.ugckit.view.WaitingDialogManager;
import com.jalnelix.android.lib.media.ugckit.view.filmtemplate.FilmTemplateFragment;
import com.jalnelix.android.lib.media.video.R;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.HashMap;

import melrelor.bubble.BubbleAnimator;
import melrelor.editor.VideoEditor2;
import melrelor.scene.SceneBuilder;
import melrelor.scene.TimelineBuilder;

/**
 * 一键成片的activity
 *
 */
public class OneFilmVideoActivity extends BaseVideoShowActivity implements FilmTemplateFragment.ItemClickCallback, VideoEditor2.ReadyListener {

    public static final String TAG = "OneFilmVideoActivity";

    public static final String EDIT_AGAIN = "edit_again";

    private CreateTopToolBar topToolBar;
    /**
     * Defaults to -1 when the intent has no music extra, and is passed unchanged to
     * appendAudioMaterial.
     */
    private long bgmId = -1L;

    private ArrayList<String> assetList;

    public static final String EXTRA_ASSET_LIST = "OneFilmVideoActivity_assetlist";
    public static final String EXTRA_RANDOM_BGM = "OneFilmVideoActivity_bgm";
    public static final String EXTRA_SCOPE = "business_scope";

    private VideoAssetImpl videoAsset;

    private FilmTemplateFragment filmFragment;
    private BaseEffectFragment effectFragment;

    /**
     * 气泡动画
     */
    public BubbleAnimator bubbleAnimatorHelper;

    private TemplateMaterial templateMaterial;


    private String businessScope;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate and setContentView, so they apply from the
        // first frame.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The base onCreate calls reportPageAppear, so mEditor is set here but its range is read
        // before any template is loaded; readySuccess reads it again.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wdv_activity_video_one_film);

        assetList = getIntent().getStringArrayListExtra(EXTRA_ASSET_LIST);
        bgmId = getIntent().getLongExtra(EXTRA_RANDOM_BGM, -1L);
        // An absent or empty asset list ends the page without a result. The return skips the
        // toolbar, the editor setup and the fragment.
        if (assetList == null || assetList.size() < 1) {
            finish();
            return;
        }

        videoAsset = new VideoAssetImpl();
        videoAsset.captureFrom = 4;
        videoAsset.setFrom(4);
        VideoReportUtil.initSession();
        VideoReportUtil.onWorkStart();

        initToolBar();

        // Editor setup finishes asynchronously. Playback starts in readySuccess, and the waiting
        // dialog stays up until readySuccess or readyFail. If setup throws, the page finishes at
        // once with result -2.
        if (!setupEditor()) {
            return;
        }
        // Runs only after a setup that did not throw; the failure path has already called finish.
        showFilmTemplate();

        // Read last and used only when the next button forwards it to the effect page.
        businessScope = getIntent().getStringExtra(EXTRA_SCOPE);
    }

    private boolean setupEditor() {
        // Shown before the try so the catch can dismiss it; on success it stays up until
        // readySuccess or readyFail.
        WaitingDialogManager.showForActivity(this);
        try {
            templateMaterial = TemplateMaterial.getOriginalTempMaterial();
            ArrayList<String> editList = assetList;
            // Padding applies only to mutable-repeat templates with fewer assets than the maximum.
            // For example, 3 assets with getMaxCount 5 calls padList with 5.
            if (templateMaterial.getMutableRepeat() && assetList.size() < templateMaterial.getMaxCount()) {
                editList = SceneBuilder.padList(assetList, templateMaterial.getMaxCount());
            }

            // reportItemClick reads templateMaterial, so it must follow the assignment above.
            reportItemClick();
            TimelineBuilder.appendAudioMaterial(templateMaterial, bgmId);
            VideoEditor2.getInstance().initTemplate(editList, templateMaterial);
        } catch (Exception e) {
            e.printStackTrace();
            WaitingDialogManager.dismiss();
            showAbnormalFinish();
            return false;
        }
        VideoEditor2.getInstance().setPlaybackRate(4);
        // The listener is removed in onDestroy.
        VideoEditor2.getInstance().addReadyListener(this);
        return true;
    }

    /**
     * Sends result -2 with the message, shows it as a toast, then finishes.
     */
    private void showAbnormalFinish(){
        String msg = getResources().getString(R.string.wdv_tc_video_effect_activity_status_is_abnormal_finish_editing);
        sendResult(-2, msg);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public FrameLayout createVideoPreviewLayout() {
        // Base playback and onActivityResult both attach this view as the editor's preview
        // container.
        return (FrameLayout) findViewById(R.id.editer_fl_video);
    }


    private void initToolBar() {
        topToolBar = findViewById(R.id.video_edit_top_bar);
        topToolBar.setLeftViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releases the editor before finishing, so the edit is dropped.
                cancelEdit();

                finish();
            }
        });
        topToolBar.setRightViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also disables the next button; only a RESULT_CANCELED return re-enables it,
                // which blocks a second launch while the effect page is open.
                reportNextClick();

                Intent intent = new Intent(OneFilmVideoActivity.this, VideoEffectActivity.class);
                intent.putExtra("from_onefilm", true);
                if (!TextUtils.isEmpty(businessScope)) {
                    intent.putExtra(EXTRA_SCOPE, businessScope);
                }
                // The editor duration is stored on the asset as a string.
                videoAsset.setDuration(String.valueOf(VideoEditor2.getInstance().getDuration()));
                // Failures here are only logged, so the effect page opens even without a template
                // id.
                try {
                    videoAsset.getEditContext().getVideoInfo()
                            .setVideoTemplateId(templateMaterial.getEffectId());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                intent.putExtra("key_video_editer_assets", videoAsset);
                // onActivityResult does not check this request code; it branches only on the
                // result code.
                startActivityForResult(intent, 1000);
            }
        });

    }

    @Override
    public void previewAtTime(long timeMs) {
        super.previewAtTime(timeMs);

        // The effect fragment is notified only when it has been set.
        if (effectFragment != null) {
            effectFragment.onEffectProgress(timeMs);
        }
    }

    @Override
    public void notifyPlayStateChange(final int playState) {
        // Only state 1 is posted to the UI thread. States 2 and 3 call the fragment on the
        // caller's thread, and state 4 is ignored.
        if (playState == 1) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (effectFragment != null) {
                        effectFragment.onEffectShow();
                    }
                }
            });


        } else if (playState == 2) {
            if (effectFragment != null) {
                effectFragment.onEffectHide();
            }

        } else if (playState == 3) {
            if (effectFragment != null) {
                effectFragment.onEffectRelease();
            }

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Output is disabled while the page is visible and turned back on in onStop.
        MediaStoryBoard.getInstance().setOutputEnabled(false);
        UtReporter.reportPage(UtEvent.UT_OBJECT_ID,"video_film_page",null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after the base registers the preview listener. It resets speed to 1.0, then stops
        // and restarts the stored range.
        mEditor.setSpeed(1.0F);
        restartPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MediaStoryBoard.getInstance().setOutputEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoEditor2.getInstance().removeReadyListener(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; the editor is then released, as the left
        // button also does.
        super.onBackPressed();

        cancelEdit();
    }

    private void cancelEdit() {
        VideoEditor2.getInstance().release();
    }

    private void reportNextClick(){
        try {
            HashMap<String, Object> arg = new HashMap<>();
            arg.put("effectId", templateMaterial.getEffectId());
            arg.put("title", templateMaterial.getTitle());
            UtReporter.reportEvent(UtEvent.UT_OBJECT_ID,"one_film_next_click","video_film",arg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Disabled only after the event is sent, even if reporting threw.
        topToolBar.setRightViewClickable(false);
    }


    private void showFilmTemplate() {
        // The fragment is built once. It receives the first asset path as its cover and the asset
        // count, and the onCreate check guarantees at least one asset.
        if (filmFragment == null) {
            filmFragment = new FilmTemplateFragment();
            filmFragment.setItemClickCallback(this);

            Bundle args = new Bundle();
            args.putString("film_cover", assetList.get(0));
            args.putInt("film_num", assetList.size());
            filmFragment.setArguments(args);
        }

        showFragment(filmFragment);
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.wdv_slide_in_bottom, R.anim.wdv_slide_out_bottom, R.anim.wdv_slide_in_bottom, R.anim.wdv_slide_out_bottom);

        // An already visible fragment returns early, and the prepared transaction is never
        // committed.
        if (fragment != null && fragment.isVisible()) {
            return;
        }
        try
        {
            if (!fragment.isAdded()) {
                fragmentTransaction.add(R.id.editer_one_film, fragment);
            } else {
                fragmentTransaction.show(fragment);
            }
            // commitAllowingStateLoss does not throw when state has already been saved; any other
            // exception is only logged.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 模板选择的callback
    @Override
    public void onItemClick(TemplateMaterial templateMaterial, int position) {
        // Replaces the current template. Audio is appended only for origin templates, then the
        // same padding rule as setupEditor applies before re-initialising the editor. This method
        // does not restart playback itself.
        this.templateMaterial = templateMaterial;
        if (this.templateMaterial.getOriginTemplate()) {
            TimelineBuilder.appendAudioMaterial(this.templateMaterial, bgmId);
        }

        reportItemClick();
        ArrayList<String> editList = assetList;
        if (this.templateMaterial.getMutableRepeat() && assetList.size() < this.templateMaterial.getMaxCount()) {
            editList = SceneBuilder.padList(assetList, this.templateMaterial.getMaxCount());
        }

        VideoEditor2.getInstance().initTemplate(editList, this.templateMaterial);
        VideoEditor2.getInstance().generateThumbnails(new VideoEditor2.ThumbnailFrameCallback() {
            @Override
            public void onProcess(int frameTime) {

            }

            @Override
            public void onSuccess() {

            }
        });
    }

    private void reportItemClick(){
        HashMap<String, Object> params = new HashMap<>();
        params.put("effectId", templateMaterial.getEffectId());
        params.put("title", templateMaterial.getTitle());
        // Unlike reportNextClick, these params go through VideoReportUtil.buildParams, and
        // failures are not caught here.
        UtReporter.reportEvent(UtEvent.UT_OBJECT_ID,"one_film_item_click","video_film",VideoReportUtil.buildParams(params));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel the preview view is attached again and mRangeEnd becomes the full duration;
        // playback then restarts and the next button is re-enabled. On OK the result is forwarded
        // and the page finishes. Other codes are ignored.
        if (resultCode == RESULT_CANCELED) {
            VideoEditor2.getInstance().setPreviewContainer(createVideoPreviewLayout());
            mRangeEnd = VideoEditor2.getInstance().getDuration();
            mEditor.setSpeed(1.0F);
            restartPlay();

            topToolBar.setRightViewClickable(true);
        } else if (resultCode == RESULT_OK) {
            sendResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void readySuccess() {
        // Order matters here. reportPageAppear must reload the range from the ready editor before
        // startPlayFromRange attaches the preview view and plays.
        WaitingDialogManager.dismiss();
        VideoEditor2.getInstance().generateThumbnails(new VideoEditor2.ThumbnailFrameCallback() {
            @Override
            public void onProcess(int frameTime) {

            }

            @Override
            public void onSuccess() {
            }
        });
        reportPageAppear();
        startPlayFromRange();

        HashMap<String, Object> params = new HashMap<>();
        params.put("status", "success");
        UtReporter.reportEvent(UtEvent.UT_OBJECT_ID,"one_film_play_info","video_film",params);
    }

    @Override
    public void readyFail() {
        // Finishes with result -2 and a toast, then dismisses the dialog and reports the failure.
        showAbnormalFinish();
        WaitingDialogManager.dismiss();

        HashMap<String, Object> params = new HashMap<>();
        params.put("status", "fail");
        UtReporter.reportEvent(UtEvent.UT_OBJECT_ID,"one_film_play_info","video_film",params);
    }

    @Override
    public void finish() {
        // ActivityStore is told before the activity actually finishes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public String pageName() {
        return "edit";
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Here the record is made before starting, because super returns a value.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
