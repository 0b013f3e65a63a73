/*
 * Hosts the media picker. It sets the selection limits from the default PickerConfig and places a
 * single MediaChooseFragment in the panel, reusing one that was restored. Each selection change
 * rebuilds the done text with the selected count and pushes it to the fragment and over EventBus.
 * sendChooseResult either returns the selection as the activity result plus a local broadcast, or
 * hands the raw paths to PermissionManager and finishes from its callback. On destroy it resets
 * the shared selection and config and shuts down the first ActivityLauncher service; finish and
 * the start calls are also recorded in ActivityStore.
 */
package com.jalnelix.android.lib.media.choose.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelix.android.lib.media.base.flow.ActivityLauncher;
import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.choose.R;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.choose.data.PickerConfig;
import com.jalnelix.android.lib.media.choose.data.SelectionItemCollection;
import com.jalnelix.android.lib.media.base.bus.EventBus;
import com.vidan.android.navtomain.ActivityStore;
import melrelor.permission.PermissionManager;
import melrelor.service.Service2;
import melrelor.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerActivity extends PickerActivity {

    private MediaChooseFragment chooseFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_picker_send);
        // The content view is told not to fit system windows so the layout draws under the
        // transparent status bar.
        transparentStatusBar(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //给ContentView添加 fitsSystemWindows 属性
            View mChildView = window.getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
            mChildView.setFitsSystemWindows(false);
        }
        // Limits are set before the fragment is built, because the fragment's selection listener
        // reads them.
        SelectionItemCollection.getInstance().setMaxCounts(PickerConfig.getDefault().maxImageCount, PickerConfig.getDefault().maxVideoCount);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A recreated activity gets its fragment back from the fragment manager; adding another
        // would stack two pickers in the panel.
        Fragment restored = fragmentManager.findFragmentById(R.id.media_choose_fragment_panel);
        if (restored instanceof MediaChooseFragment) {
            chooseFragment = (MediaChooseFragment) restored;
            return;
        }
        chooseFragment = new MediaChooseFragment();
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_FROM, "create_outer");
        arguments.putString(EXTRA_DONE_TEXT, PickerConfig.getDefault().getDoneText());
        arguments.putInt(EXTRA_LEFT_ICON, PickerConfig.getDefault().backIconRes);
        // A picker limited to one image turns off asset selection in the grid.
        if (SelectionItemCollection.getInstance().getMaxImageCount() == 1
                && PickerConfig.getDefault().isImageOnly()) {
            arguments.putBoolean(EXTRA_NEED_PREVIEW_ASSET, false);
        }
        chooseFragment.setArguments(arguments);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!chooseFragment.isAdded()) {
            transaction.add(R.id.media_choose_fragment_panel, chooseFragment);
        } else {
            transaction.show(chooseFragment);
        }
        // State loss is allowed so the commit does not throw if state has already been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onSelectionChanged() {
        if (chooseFragment != null) {
            // E.g. done text "Send" with 3 selected gives "Send(3)", which is also posted as
            // set_button_text.
            String doneText = PickerConfig.getDefault().getDoneText() + "(" + SelectionItemCollection.getInstance().getSelectedCount() + ")";
            chooseFragment.setDoneText(doneText);
            EventBus.getInstance().postEvent(this, "set_button_text", String.class, doneText, false);
        }
    }

    @Override
    public void sendChooseResult() {
        List<PickerAsset> mediaAssets = SelectionItemCollection.getInstance().getSelectedAssets();
        Intent intent = new Intent();
        // The result extras are filled only when the selection comes back as an ArrayList. The
        // list is cloned, a shallow copy, so the reset in onDestroy does not empty the returned
        // list.
        if (mediaAssets instanceof ArrayList) {
            ArrayList<PickerAsset> assetList = (ArrayList<PickerAsset>) mediaAssets;
            intent.putParcelableArrayListExtra("extra_picker_result", (ArrayList<? extends Parcelable>) assetList.clone());
            if (mediaAssets.size() > 0) {
                PickerAsset firstAsset = mediaAssets.get(0);
                intent.putExtra("extra_picker_path", firstAsset.getPath());
                ArrayList<String> cachePaths = new ArrayList<>(mediaAssets.size());
                for (int i = 0; i < mediaAssets.size(); i++) {
                    PickerAsset mediaAsset = mediaAssets.get(i);
                    cachePaths.add(mediaAsset.getThumbnailImage());
                }
            }
        }
        // Without a back button the selection is returned at once. The same intent then gets an
        // action and is broadcast as the success callback, and the activity finishes.
        if (!PickerConfig.getDefault().showBackButton) {
            setResult(Activity.RESULT_OK, intent);
            EventBus.getInstance().postEvent(this, "finish_preview", Object.class, "", false);
            intent.setAction("inner_select_callback_success");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finish();
        } else {
            // With a back button, the raw pick paths go to PermissionManager, and the activity
            // finishes only from its callback.
            List<String> lists = new ArrayList<>();
            for (PickerAsset asset : mediaAssets) {
                lists.add(asset.getRawPickPath());
            }
            PermissionManager.getInstance().requestPermissions(this, lists, new PermissionManager.PermissionGrantCallback() {
                @Override
                public void onGranted(List<String> deniedPermissions) {

                    PermissionManager.getInstance().onDenied(deniedPermissions);
                    MediaPickerActivity.this.finish();
                }

            });
        }
    }

    @Override
    public void sendCancelResult() {
        Intent intent = new Intent();
        intent.setAction("inner_select_callback_cancel");
        // The cancel broadcast goes out before the base class sets RESULT_CANCELED and finishes.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        super.sendCancelResult();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLogger.logMessage("<> MediaPickerActivity SelectionItemCollection.getInstance().reset() ");
        // The selection singleton outlives this activity, so it is reset here for the next picker.
        SelectionItemCollection.getInstance().reset2();

        //关闭ActivityLauncher的服务。
        for (Service2 service2 : ServiceRegistry.getInstance().getServices()) {
            // Only the first ActivityLauncher found is shut down.
            if (service2 instanceof ActivityLauncher) {
                ((ActivityLauncher) service2).shutdown();
                break;
            }
        }
        resetSelection();
    }

    private void resetSelection() {
        // Restores the default PickerConfig so limits and done text do not carry over to the next
        // picker.
        PickerConfig.getDefault().reset();
    }

    @Override
    public void finish() {
        // ActivityStore is notified before the base finish runs.
        ActivityStore.detectAppTask(this);
        super.finish();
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
        // Recorded before the start here, while the other two start methods record after it.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
