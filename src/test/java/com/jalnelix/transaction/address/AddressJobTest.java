package com.jalnelix.transaction.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.cart.CartJobTest;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The buyer's addresses as the address list shows them: added, one with a mistake first, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** The view that handles a tap on the shown text: the text itself or the nearest clickable view holding it. */
    public static View tap(Activity activity, String text) {
        View view = JobRun.waitForText(activity, text);
        assertNotNull("not shown: " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        JobRun.idle();
        return view;
    }

    /** The activity that the last tap started, built. */
    static Activity next() throws Exception {
        return JobRun.build(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Types the fields of the open address editor and saves. */
    static void save(Activity editor, String name, String phone, String street) {
        ((TextView) editor.findViewById(R.id.address_name_edit)).setText(name);
        ((TextView) editor.findViewById(R.id.phone_num_edit)).setText(phone);
        ((TextView) editor.findViewById(R.id.address_detail_edit)).setText(street);
        editor.findViewById(R.id.save_btn).performClick();
        JobRun.idle();
    }

    /** Adds an address from the list: the region picked level by level, then the fields saved. */
    static void add(ActivityController<AddressListActivity> list, String name, String area, String street) throws Exception {
        list.get().findViewById(R.id.btn_address_add).performClick();
        Activity editor = next();
        editor.findViewById(R.id.area_select_tv).performClick();
        Activity regions = next();
        for (String region : area.split(" ")) {
            row((RecyclerView) regions.findViewById(R.id.address_sel_list), region).performClick();
            JobRun.idle();
        }
        save(editor, name, "13800001111", street);
        backTo(list, editor);
    }

    /** Returns to the list from the editor that finished. */
    static void backTo(ActivityController<AddressListActivity> list, Activity editor) {
        assertEquals(true, editor.isFinishing());
        list.pause().resume();
        JobRun.idle();
    }

    /** The row of the list that shows the text, scrolled to as the buyer would; null when none does. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // A frame passes, as on the phone, so the list lays the row out where it scrolled to.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && shows(holder.itemView, text)) {
                return holder.itemView;
            }
        }
        return null;
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static View row(Activity list, String name) {
        JobRun.idle();
        return row((RecyclerView) list.findViewById(R.id.address_recycler_view), name);
    }

    @Test
    public void addressesAreAddedEditedAndDeleted() throws Exception {
        CartJobTest.signedInTabs();
        WdTransaction.getInstance().showUserAddressList();
        ActivityController<AddressListActivity> list = Robolectric.buildActivity(AddressListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        JobRun.idle();

        // A first try without a phone number is refused before anything is sent.
        list.get().findViewById(R.id.btn_address_add).performClick();
        Activity editor = next();
        save(editor, "张三", "", "翠湖路1号");
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        editor.finish();
        backTo(list, editor);

        add(list, "张三", "云南省 昆明市 五华区", "翠湖路1号");
        add(list, "李四", "北京市 北京市 朝阳区", "建国路8号");
        assertNotNull(row(list.get(), "张三"));
        assertNotNull(row(list.get(), "李四"));

        row(list.get(), "张三").findViewById(R.id.address_edit).performClick();
        editor = next();
        assertNotNull(JobRun.waitForText(editor, "翠湖路1号"));
        save(editor, "张三丰", "13800002222", "翠湖路2号");
        backTo(list, editor);
        assertNotNull(JobRun.waitForText(list.get(), "张三丰"));

        row(list.get(), "李四").findViewById(R.id.address_edit).performClick();
        editor = next();
        editor.findViewById(R.id.cancel_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobRun.idle();
        backTo(list, editor);
        assertNull("the deleted address stayed", row(list.get(), "李四"));
        assertNotNull(row(list.get(), "张三丰"));
    }

    /** A recognition the gateway answers with nothing leaves the editor open with what the buyer typed. */
    @Test
    public void aRecognitionAnsweredWithNothingLeavesTheEditorAsTyped() throws Exception {
        CartJobTest.signedInTabs();
        JobRun.gateway().register("address", "analysisAddress", "1.0", call -> null);
        WdTransaction.getInstance().showUserAddressList();
        ActivityController<AddressListActivity> list = Robolectric.buildActivity(AddressListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        JobRun.idle();
        list.get().findViewById(R.id.btn_address_add).performClick();
        Activity editor = next();
        ((TextView) editor.findViewById(R.id.address_name_edit)).setText("张三");
        ((TextView) editor.findViewById(R.id.ai_edit)).setText("李四 13800001111 北京市朝阳区建国路8号");
        editor.findViewById(R.id.ai_txt_btn).performClick();
        JobRun.idle();
        assertEquals(false, editor.isFinishing());
        assertEquals("张三", ((TextView) editor.findViewById(R.id.address_name_edit)).getText().toString());
        assertEquals(View.GONE, editor.findViewById(R.id.ai_loadingView).getVisibility());
    }

    @Test
    public void theZonePicksTheCountryCode() throws Exception {
        CartJobTest.signedInTabs();
        WdTransaction.getInstance().showUserAddressList();
        ActivityController<AddressListActivity> list = Robolectric.buildActivity(AddressListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        JobRun.idle();
        list.get().findViewById(R.id.btn_address_add).performClick();
        Activity editor = next();
        editor.findViewById(R.id.country_code).performClick();
        Activity countries = next();
        row((RecyclerView) countries.findViewById(R.id.recycler_view), "中国香港").findViewById(R.id.country_layout).performClick();
        JobRun.idle();
        assertEquals(true, countries.isFinishing());
        assertEquals("+852", ((TextView) editor.findViewById(R.id.country_code)).getText().toString());
    }
}
