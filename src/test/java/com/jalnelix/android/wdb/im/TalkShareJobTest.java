package com.jalnelix.android.wdb.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.talk.ui.activity.TalkShareListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Messages: a link shared to the talk groups (talk_share) lists the buyer's groups to pick from; a picked group gets the card to send. */
@RunWith(RobolectricTestRunner.class)
public class TalkShareJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void theSharedLinkListsTheBuyersGroupsAndAPickedOneShowsTheCard() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800007777");
        String buyerId = AuthorityManager.getFenvolinUserInfo(tabs).loginResponse.userId;
        JobRun.gateway().spaceGroups.group("Others' Group", "user-1");
        JobRun.gateway().spaceGroups.group("Tea Talk", buyerId, "user-1");
        String share = "{\"msgType\":102,\"title\":\"Blue Mug\",\"subTitle\":\"hand made\",\"jumpUrl\":\"https://example.org/item/1\"}";
        Activity list = JobRun.open(tabs, "talk_share?spaceGroup=" + Uri.encode(share));
        assertEquals(TalkShareListActivity.class, list.getClass());
        View row = JobRun.waitForText(list, "Tea Talk");
        assertNotNull(row);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        assertNull("only the buyer's groups", JobRun.findText(list.getWindow().getDecorView(), "Others' Group"));
        row.performClick();
        JobRun.idle();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) list).getSupportFragmentManager().findFragmentByTag("shareCommonDialog");
        assertNotNull(dialog);
        assertEquals("Tea Talk", ((TextView) dialog.getView().findViewById(R.id.tv_share_group)).getText().toString());
        assertEquals("Blue Mug", ((TextView) dialog.getView().findViewById(R.id.tv_share_title)).getText().toString());
    }
}
