package com.jalnelix.android.wdb.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.fenvolin.qualator.buyer.dialog.DialogStateHolder;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;
import com.jalnelix.android.wdb.share.activity.ShareActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/** The share panel, opened by its app link with a page's share data. */
@RunWith(RobolectricTestRunner.class)
public class SharePanelTest {
    private static final String LINK_SHARE = "{\"panelStyle\":1,\"userInfo\":{\"from\":\"item\"},\"panelList\":[{\"panelType\":1,"
            + "\"content\":{\"title\":\"Blue cup\",\"content\":\"A cup\",\"url\":\"https://shop.test/item?id=2001\",\"scene\":\"1_2_3_4_5_6\"}}]}";

    private static final String PICTURE = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGM4IScHRwzEcQCxYxBBO0tjggAAAABJRU5ErkJggg==";

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void copyLinkPutsTheSharedLinkOnTheClipboard() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        // The start sets up the share library once the privacy terms are agreed.
        agreeToThePrivacyTerms();

        JobRun.open(tabs, "share_panel?newShareDO=" + Uri.encode(LINK_SHARE));
        Dialog panel = ShadowDialog.getLatestDialog();
        // The link panel's targets: WeChat, Moments, QQ, Qzone, Weibo and "copy link".
        TextView copy = find(panel.getWindow().getDecorView(), "\u590d\u5236\u94fe\u63a5");
        ((View) copy.getParent().getParent()).performClick();
        JobRun.idle();

        Application app = RuntimeEnvironment.getApplication();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        JobRun.build(share);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertNotNull(clipboard.getPrimaryClip());
        assertEquals("A cup https://shop.test/item?id=2001&wfr=copyURL", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
    }

    @Test
    public void sharingToQqGoesThroughTheQqSdk() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        agreeToThePrivacyTerms();
        JobRun.open(tabs, "share_panel?newShareDO=" + Uri.encode(LINK_SHARE));
        TextView qq = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "QQ");
        ((View) qq.getParent().getParent()).performClick();
        JobRun.idle();

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("3", intent.getStringExtra("scene"));
        assertEquals("https://shop.test/item?id=2001&wfr=qqShare", intent.getStringExtra("jump_url"));
        Activity share = JobRun.build(intent);
        JobRun.idle();
        // QQ can't be reached here: the SDK answers with an error and the share screen closes.
        assertTrue(share.isFinishing());
    }

    @Test
    public void sharingThePosterToWeChatHandsTheImageToWeChat() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        agreeToThePrivacyTerms();
        // WeChat is on the phone: its package, signed with the key the WeChat SDK checks for.
        Field key = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        key.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) key.get(null))};
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(weChat);

        // A page's poster that goes straight to a WeChat chat (scene 1).
        JobRun.open(tabs, "share_panel?newShareDO=" + Uri.encode(poster("1")));
        Activity share = JobRun.build(shadowOf(app).getNextStartedActivity());
        Intent toWeChat = StartTest.nextStarted(app);

        // The SDK hands WeChat a request to send the poster image to a chat.
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWeChat.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        WXImageObject image = (WXImageObject) req.message.mediaObject;
        Bitmap sent = image.imageData != null ? BitmapFactory.decodeByteArray(image.imageData, 0, image.imageData.length)
                : BitmapFactory.decodeFile(image.imagePath);
        assertEquals(4, sent.getWidth());
        assertTrue(share.isFinishing());
    }

    @Test
    public void aWeiboShareThatWeiboAnswersAsFailedSaysSo() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        agreeToThePrivacyTerms();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(app.getPackageManager()).installPackage(weibo);

        // A page's poster that goes straight to Weibo (scene 5): the share screen waits for Weibo's answer.
        JobRun.open(tabs, "share_panel?newShareDO=" + Uri.encode(poster("5")));
        Activity share = JobRun.build(shadowOf(app).getNextStartedActivity());
        JobRun.idle();
        assertFalse(share.isFinishing());

        // Weibo comes back; the Weibo SDK (its stand-in here) answers that the share failed.
        ((ShareActivity) share).onActivityResult(1, Activity.RESULT_OK, new Intent());
        JobRun.idle();
        assertNotNull(find(ShadowToast.getLatestToast().getView(), "\u5206\u4eab\u5931\u8d25\uff01"));
        assertTrue(share.isFinishing());
    }

    @Test
    public void aQzonePosterShareEndsAndLeavesNoImageBehind() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        agreeToThePrivacyTerms();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new android.content.pm.ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        shadowOf(app.getPackageManager()).installPackage(qq);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // A page's poster that goes straight to Qzone (scene 4); the QQ SDK can't reach QQ here and answers with an error.
        JobRun.open(tabs, "share_panel?newShareDO=" + Uri.encode(poster("4")));
        Activity share = JobRun.build(shadowOf(app).getNextStartedActivity());
        JobRun.idle();

        assertTrue(share.isFinishing());
        // The image written for QQ is deleted once QQ has answered.
        File[] left = new File(app.getExternalCacheDir(), "wdbuyer_share_cache").listFiles();
        assertEquals(0, left.length);
    }

    @Test
    public void savingThePosterWritesTheImageFile() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        agreeToThePrivacyTerms();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);

        // A page's poster that goes straight to "save image" (scene 7).
        JobRun.open(tabs, "share_panel?newShareDO=" + Uri.encode(poster("7")));
        JobRun.build(shadowOf(app).getNextStartedActivity());

        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "qualator").listFiles();
        assertEquals(1, saved.length);
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(4, image.getWidth());
    }

    /** A page's poster panel that shares its image straight to the given scene. */
    private static String poster(String directScene) {
        return "{\"panelStyle\":1,\"panelList\":[{\"panelType\":2,\"content\":{\"url\":\"https://shop.test/item?id=2001\","
                + "\"scene\":\"1_2_5_7\",\"directScene\":\"" + directScene + "\",\"postList\":[{\"postType\":0,\"content\":{\"img\":\""
                + PICTURE + "\"}}]}}]}";
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user agrees to the privacy terms the start shows; the start then sets up the libraries it holds back. */
    static void agreeToThePrivacyTerms() {
        if (DialogStateHolder.DialogState.INSTANCE.getListener() != null) {
            DialogStateHolder.DialogState.INSTANCE.getListener().onConfirm();
        }
        JobRun.idle();
    }

    /** A link panel sent without share targets still opens. */
    @Test
    public void aLinkPanelWithNoTargetsOpensWithoutCrashing() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        agreeToThePrivacyTerms();
        String data = "{\"panelStyle\":1,\"panelList\":[{\"panelType\":1,\"content\":{\"title\":\"Blue cup\","
                + "\"content\":\"A cup\",\"url\":\"https://shop.test/item?id=2001\"}}]}";
        Activity panel = JobRun.open(tabs, "share_panel?newShareDO=" + Uri.encode(data));
        assertTrue(panel instanceof SharePanelActivity);
    }

    /** The poster panel's page, rebuilt from its saved state as after turning the phone, opens again. */
    @Test
    public void aPosterPanelRebuiltFromItsSavedStateOpensAgain() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        agreeToThePrivacyTerms();
        Application app = RuntimeEnvironment.getApplication();
        String data = "{\"panelStyle\":-1,\"panelList\":[{\"panelType\":2,\"content\":{\"url\":\"https://shop.test/item?id=2001\","
                + "\"scene\":\"1_2_7\",\"postList\":[{\"postType\":0,\"content\":{\"img\":\"" + PICTURE + "\"}}]}}]}";
        Nav.from(tabs).toUri(JobRun.link("share_panel?newShareDO=" + Uri.encode(data)));
        ActivityController<SharePanelActivity> page =
                Robolectric.buildActivity(SharePanelActivity.class, StartTest.nextStarted(app)).setup();
        JobRun.idle();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        android.os.Bundle saved = new android.os.Bundle();
        page.pause().stop().saveInstanceState(saved).destroy();
        Robolectric.buildActivity(SharePanelActivity.class, page.getIntent()).setup(saved);
        JobRun.idle();
    }
}
