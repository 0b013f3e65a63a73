/*
 * Template media picker screen: it reads min and max counts, a ResultReceiver and a media-type key
 * from the launching intent. It then reconfigures the shared PickerConfig and
 * SelectionItemCollection singletons for this screen and puts the kept copies back in onDestroy. A
 * MediaChooseFragment shows the media. Selection changes rewrite its done text as "selected/max".
 * The result goes back through the ResultReceiver as thumbnail paths plus a parallel image-flag
 * array. Two local broadcasts drive the screen: one finishes it, the other shows, updates or hides
 * a progress dialog. Activity starts and finish are also reported to ActivityStore.
 */
package com.jalnelix.android.lib.media.choose.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelix.android.lib.media.base.bus.EventBus;
import com.jalnelix.android.lib.media.choose.R;
import com.jalnelix.android.lib.media.choose.data.MimeType;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.choose.data.PickerConfig;
import com.jalnelix.android.lib.media.choose.data.SelectionItemCollection;
import com.jalnelix.android.lib.media.choose.ui.widget.ProgressDialog2;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 魔板的视频/图片选择列表
 */
public class TemplatePickerActivity extends PickerActivity {
    /**
     * Either the fragment restored after recreation or a new one, as chosen in initContent.
     */
    private MediaChooseFragment mediaChooseFragment;
    private BroadcastReceiver finishReceiver;
    private ProgressDialog2 progressDialog;
    private BroadcastReceiver progressReceiver;
    private int minCount;
    private int maxCount;
    private ResultReceiver resultReceiver;
    private String mimeType;
    /**
     * Objects returned by copyOf for the default config and the shared selection, taken before
     * configureChooser changes them. onDestroy hands them back so later users of the singletons
     * see the earlier setup.
     */
    private PickerConfig pickerStore;
    private SelectionItemCollection pickerSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_picker);
        transparentStatusBar(this);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above the content view stops fitting system windows, so the layout can
            // draw under the status bar made transparent just above.
            getWindow().getDecorView().findViewById(android.R.id.content).setFitsSystemWindows(false);
        }

        // initContent must run before the receivers are registered. Its progress dialog and
        // fragment setup are used once broadcasts arrive.
        initContent();

        registerFinishReceiver();
        registerProgressReceiver();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initContent() {
        // Both counts default to 1 when the extras are missing, so by default exactly one item is
        // allowed.
        minCount = getIntent().getIntExtra("minCount", 1);
        maxCount = getIntent().getIntExtra("maxCount", 1);
        resultReceiver = getIntent().getParcelableExtra("template_picker_ResultReceiver");
        mimeType = getIntent().getStringExtra("mimeType");

        // The copies are taken here, before configureChooser on the next lines mutates the same
        // singletons. Swapping the order would make onDestroy restore the template settings
        // instead of the prior ones.
        this.pickerStore = PickerConfig.copyOf(PickerConfig.getDefault());
        this.pickerSession = SelectionItemCollection.copyOf(SelectionItemCollection.getInstance());
        configureChooser();

        // After a configuration change the fragment manager may already hold the fragment. Reusing
        // it avoids adding a second one to the same panel.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.media_choose_fragment_panel);
        if (restored instanceof MediaChooseFragment) {
            mediaChooseFragment = (MediaChooseFragment) restored;
        } else {
            mediaChooseFragment = new MediaChooseFragment();
            Bundle arg = new Bundle();
            arg.putString("extra_from", "create_outer");
            // The initial done text shows zero selected, for example "下一步0/9" when maxCount is 9;
            // onSelectionChanged replaces it later.
            arg.putString("extra_done_text", "下一步0/" + maxCount);
            mediaChooseFragment.setArguments(arg);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!mediaChooseFragment.isAdded()) {
            transaction.add(R.id.media_choose_fragment_panel, mediaChooseFragment);
        } else {
            transaction.show(mediaChooseFragment);
        }
        // commitAllowingStateLoss does not throw if the activity state was already saved; the
        // transaction may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Reads mimeType, minCount and maxCount, so it must be called after initContent has loaded
     * them from the intent.
     */
    private void configureChooser() {
        final PickerConfig imagePick = PickerConfig.getDefault();
        final SelectionItemCollection collection = SelectionItemCollection.getInstance();
        collection.reset2();
        // Null or empty mimeType means images. Any string other than "image", "video" or "mix"
        // matches no case and leaves mimeTypes as it was.
        if (TextUtils.isEmpty(mimeType)) {
            imagePick.mimeTypes = MimeType.ofImage();
        }else {
            switch (mimeType) {
                case "image":
                    imagePick.mimeTypes = MimeType.ofImage();
                    break;
                case "video":
                    imagePick.mimeTypes = MimeType.ofVideo();
                    break;
                case "mix":
                    imagePick.mimeTypes = MimeType.ofAll();
                    break;
            }
        }
        // Multi-select is always turned on, even when maxCount is 1.
        imagePick.multiSelect = true;
        SelectionItemCollection.getInstance().setCounts(minCount, maxCount, maxCount);
    }

    private void registerProgressReceiver() {
        IntentFilter filter = new IntentFilter("com.jalnelix.com.android.generator_progress");
        progressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // Progress defaults to 0 and show defaults to true, so a broadcast with no
                    // extras shows the dialog at 0. Only an explicit false hides it.
                    int progress = intent.getIntExtra("extra_generator_progress", 0);
                    boolean show = intent.getBooleanExtra("extra_generator_progress_show", true);
                    if (show) {
                        showProgress(progress);
                    } else {
                        hideProgress();
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, filter);
    }

    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter("com.jalnelix.com.android.finishTemplateCapturePages");
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast with this action finishes the screen; its intent content is
                // ignored.
                finish();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);
    }

    /**
     * The null checks cover onDestroy running when a receiver was never created.
     */
    private void unregisterFinishReceiver() {
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        }
    }

    private void unregisterProgressReceiver() {
        if (progressReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        }
    }

    @Override
    public void sendChooseResult() {
        // Builds two lists of the same size: index i of videoPaths holds asset i's thumbnail path,
        // and index i of isImages holds its isImage flag. A receiver must read them together by
        // index.
        List<PickerAsset> mediaItems = SelectionItemCollection.getInstance().getSelectedAssets();
        if (mediaItems != null) {
            ArrayList<String> videoPaths = new ArrayList<>(mediaItems.size());
            boolean[] isImages = new boolean[mediaItems.size()];
            for (int i = 0; i < mediaItems.size(); i++) {
                PickerAsset mediaItem = mediaItems.get(i);
                isImages[i] = mediaItem.isImage();
                videoPaths.add(mediaItem.getThumbnailImage());
            }
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("template_picker_data", videoPaths);
            bundle.putBooleanArray("template_picker_data_is_image", isImages);
            // The result is only sent if a ResultReceiver came with the intent. A null selection
            // list sends nothing.
            if (resultReceiver != null) {
                resultReceiver.send(Activity.RESULT_OK, bundle);
            }
        }
        // The finish_preview event is posted in every case, including a null selection. This
        // method itself does not call finish.
        EventBus.getInstance().postEvent(this, "finish_preview", Object.class, "", false);
    }

    @Override
    public void sendCancelResult() {
        // Sends RESULT_CANCELED with an empty bundle, then closes the screen.
        if (resultReceiver != null) {
            resultReceiver.send(Activity.RESULT_CANCELED, new Bundle());
        }
        finish();
    }

    private void showProgress(int progress) {
        // The dialog is created lazily on the first progress broadcast and reused after that. show
        // is skipped when it is already visible, so repeated updates only change the progress.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog2(this);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        progressDialog.updateProgress(progress);
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onSelectionChanged() {
        if (mediaChooseFragment != null) {
            // For example, 3 selected with maxCount 9 gives "下一步3/9". The same text goes to the
            // fragment and to the set_button_text event, and both are skipped until the fragment
            // exists.
            String buttionTxt = "下一步" + SelectionItemCollection.getInstance().getSelectedCount() + "/" + maxCount;
            mediaChooseFragment.setDoneText(buttionTxt);
            EventBus.getInstance().postEvent(this, "set_button_text", String.class, buttionTxt, false);
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, a cancel result is sent so the caller hears about the
        // exit.
        super.onBackPressed();
        sendCancelResult();
    }

    @Override
    protected void onDestroy() {
        // resultReceiver is cleared first so nothing is sent through it during or after teardown.
        // The progress dialog is dismissed before super.onDestroy, while its window is still
        // attached.
        resultReceiver = null;
        hideProgress();
        super.onDestroy();
        unregisterFinishReceiver();
        unregisterProgressReceiver();
        // Puts back the configuration and selection kept in initContent, undoing the changes made
        // by configureChooser.
        PickerConfig.getDefault().applyFrom(pickerStore);
        SelectionItemCollection.getInstance().setInstance(pickerSession);
    }

    @Override
    public void finish() {
        // ActivityStore is notified before the activity actually finishes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Each of the three start overrides reports the launch to ActivityStore. In
        // startActivityIfNeeded the report comes before the super call; in the other two it comes
        // after.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
