/*
 * Hosts the seller page fragment for a personal video page and links it to the rest of the app.
 * onCreate registers a local publish receiver, loads an activity-scoped view model from the
 * launching intent, and then attaches the fragment synchronously. Results from other screens are
 * passed on: edited profile text goes to the view model, and comment counts are posted as a
 * messenger event. A successful publish reloads the first page of personal videos. Starting and
 * finishing other activities is reported to ActivityStore.
 */
package com.jalnelix.android.wdb.homepage.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelProviders;

import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.CommentEvent;
import com.jalnelix.android.wdb.homepage.model.VideoScrollerViewModel;
import com.vidan.android.navtomain.ActivityStore;

import java.io.Serializable;
import java.util.Map;

public class PersonalVideoActivity extends DefaultActivity implements IForbidPage {

    private SellerPageFragmentNew sellerFragment;
    private VideoScrollerViewModel scrollerViewModel;
    /**
     * Registered in onCreate and unregistered in onDestroy, on the local broadcast manager.
     */
    private PublishReceiver publishReceiver = new PublishReceiver();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the view model exists, which is why onReceive checks scrollerViewModel
        // for null.
        registerPublishReceiver();
        // The view model gets the intent, mParams and the intent's path before the fragment is
        // attached.
        initViewModel();
        initSellerFragment();
    }

    private void initViewModel() {
        scrollerViewModel = ViewModelProviders.of(this).get(VideoScrollerViewModel.class);
        scrollerViewModel.getInitData(getIntent(),mParams,getPath(getIntent()));
    }

    private void initSellerFragment() {
        setStatusBar();
        setContentView(R.layout.wdb_homepage_personal_video_page);
        sellerFragment = SellerPageFragmentNew.newInstance();
        sellerFragment.setCloseListener(new SellerPageFragmentNew.CloseListener() {
            @Override
            public void onClose() {
                // Closing from the fragment goes through the finish override below, so
                // ActivityStore is told.
                finish();
            }
        });

         // commitNow attaches the fragment synchronously, so it is in place when onCreate returns.
         getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, sellerFragment).commitNow();
    }
    public void setStatusBar() {
        WDBStatusBarUtils.setDarkThemeTranslucent(this,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Request 2101 answered with 2102 carries edited profile text. Only non-empty text reaches
       // the view model.
       if(requestCode == 2101 && resultCode == 2102){
           String text = data.getStringExtra("personal_profile");
           if (!TextUtils.isEmpty(text)) {
               scrollerViewModel.editPersonalProfile(1,text,"");
           }
       }
       if(requestCode == 3000 && resultCode == Activity.RESULT_OK){
           if (data == null){
               return;
           }
           // The returned map is read field by field: only a String feedId and an Integer totalNum
           // are copied, and anything else leaves the CommentEvent fields unset.
           Serializable result = data.getSerializableExtra("arg_flutter_result");
           if (result instanceof Map) {
               try {
                   Map map = (Map) result;
                   CommentEvent commentEvent = new CommentEvent();
                   if (map.containsKey("feedId") && map.get("feedId") instanceof String) {
                       commentEvent.feedId = (String) map.get("feedId");
                   }
                   if (map.containsKey("totalNum") && map.get("totalNum") instanceof Integer) {
                       commentEvent.totalNum = (int) map.get("totalNum");
                   }
                   LogUtil.getLogger().d("commentEvent onActivityResult:" + commentEvent.toString());
                   // Posted under the key "EVENT_VIDEO_COMMENT", so the event reaches whatever is
                   // subscribed to that key. Any exception while reading the map is caught and
                   // only printed.
                   WDMessager.getInstance().post("EVENT_VIDEO_COMMENT", commentEvent);
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }


       }
       // super runs for every request code after the handling above.
       super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 注册发布广播
     */
    private void registerPublishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.action.publish.success");
        filter.addAction("com.android.action.publishtips.success");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the local broadcast manager, so only broadcasts sent inside this app process
        // arrive.
        getLocalBroadcastManager().registerReceiver(publishReceiver, filter);
    }

    private class PublishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.android.action.publish.success".equals(action)
                    || "com.android.action.publishtips.success".equals(action)) {
                // Reloads page 1 only while the activity is not finishing and the view model's
                // releaseFeed flag is set.
                if (!isFinishing() && scrollerViewModel != null && scrollerViewModel.releaseFeed) {
                    scrollerViewModel.getPersonalVideos(1, true);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate.
        getLocalBroadcastManager().unregisterReceiver(publishReceiver);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // ActivityStore is told before the activity actually finishes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle bundle) {
        super.startActivities(intents, bundle);
        // Recorded after the start succeeds. In startActivityIfNeeded below, the record is made
        // before the call instead.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle bundle) {
        super.startActivityForResult(intent, requestCode, bundle);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle bundle) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, bundle);
    }
}
