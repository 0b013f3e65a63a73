package com.jalnelix.expcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Community jobs from their routes: creating a group (one each) and seeing its page, picking a photo for a post. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void createGroupAsksForANameThenShowsTheNewGroup() throws Exception {
        Activity create = JobRun.open(AccountJobTest.signIn("13800005151"), "group_create");
        JobRun.idle();
        assertTrue(create.findViewById(R.id.create_group_btn).isEnabled());
        create.findViewById(R.id.create_group_btn).performClick();
        JobRun.idle();

        create.findViewById(R.id.create_finish_btn).performClick();
        assertEquals(create.getString(R.string.create_group_name_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) create.findViewById(R.id.group_name_edit)).setText("周末烘焙圈");
        ((EditText) create.findViewById(R.id.group_description_edit)).setText("每周分享一款面包");
        create.findViewById(R.id.create_finish_btn).performClick();
        assertNotNull(JobRun.waitForText(create, "周末烘焙圈"));
        assertNotNull(JobRun.waitForText(create, "1成员"));
        assertEquals("每周分享一款面包", JobRun.gateway().community.group("周末烘焙圈").getString("description"));

        // The group's page shows it to its creator, the leader and only member.
        int groupId = JobRun.gateway().community.group("周末烘焙圈").getIntValue("id");
        Activity detail = JobRun.open(create, "group_detail?groupId=" + groupId);
        assertNotNull(JobRun.waitForText(detail, "1成员·0话题"));
        assertNotNull(JobRun.waitForText(detail, "周末烘焙圈"));
        assertNotNull(JobRun.waitForText(detail, "用户5151"));

        // One group each: the page opened again does not offer to create another.
        Activity again = JobRun.open(create, "group_create");
        JobRun.idle();
        assertFalse(again.findViewById(R.id.create_group_btn).isEnabled());
    }

    @Test
    public void galleryReturnsThePickedPhoto() throws Exception {
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        Activity gallery = JobRun.open(JobRun.tabs(), "gallery");
        JobRun.idle();
        GridView grid = (GridView) gallery.findViewById(R.id.wdb_gallery);
        assertEquals(2, grid.getAdapter().getCount());

        grid.getAdapter().getView(1, null, grid).findViewById(R.id.wdb_picture).performClick();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals("/sdcard/DCIM/cake.jpg", shadowOf(gallery).getResultIntent().getStringExtra("choose_image_url"));
    }

    /** The device's photos, newest first, as the media store lists them. */
    public static class Photos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor photos = new MatrixCursor(projection);
            photos.addRow(new Object[]{"/sdcard/DCIM/bread.jpg", 2, 0});
            photos.addRow(new Object[]{"/sdcard/DCIM/cake.jpg", 1, 0});
            return photos;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
