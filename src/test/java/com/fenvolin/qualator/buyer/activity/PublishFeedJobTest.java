package com.fenvolin.qualator.buyer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.StartTest;
import com.fenvolin.qualator.buyer.activity.feed.PublishFeedActivity;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import standin.gateway.GatewayServer;

/** A seller tags a picture with a good of the shop and publishes it as a dynamic with a text. */
@RunWith(RobolectricTestRunner.class)
public class PublishFeedJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void sellerPublishesAPictureWithAGoodsLink() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        gateway.accounts.openShop("13800008181", "1001");
        Activity from = AccountJobTest.signIn("13800008181");

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "berries.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Bundle params = new Bundle();
        params.putString("imagePath", picture.getPath());
        assertTrue(RouteUtils.route(from, RouteUtils.getRouteURL("tag_image"), null, null, params, null));
        Activity tagPage = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));

        // A tap on the picture offers a tag or a goods link there; the seller links a good of the shop.
        View image = tagPage.findViewById(R.id.imagetagview);
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 90, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 120, 90, 0));
        JobRun.idle();
        tagPage.findViewById(R.id.add_item_link).performClick();
        Intent toGoods = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        Activity goods = JobRun.build(toGoods);
        View row = JobRun.waitForText(goods, "云南蓝莓 125g 4盒");
        assertNotNull(row);
        ListView list = findList(row);
        list.performItemClick(row, list.getPositionForView(row), 0);
        JobRun.idle();
        assertEquals("2001", shadowOf(goods).getResultIntent().getStringExtra("id"));
        shadowOf(tagPage).receiveResult(toGoods, shadowOf(goods).getResultCode(), shadowOf(goods).getResultIntent());
        assertNotNull(JobRun.waitForText(tagPage, "点击购买"));

        JobRun.waitForText(tagPage, "下一步").performClick();
        Activity publish = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        ((EditText) publish.findViewById(R.id.content)).setText("蓝莓到了，点图里的链接就能买");
        // Shared nowhere: Moments, chosen at first, is unchecked.
        publish.findViewById(R.id.share_friend_group).performClick();
        publish.findViewById(R.id.next).performClick();
        assertEquals("发布成功", JobRun.waitForToast("发布成功"));
        assertTrue(publish.isFinishing());

        List<JSONObject> posts = gateway.checkIns.feeds();
        assertEquals(1, posts.size());
        JSONObject post = posts.get(0);
        assertEquals("蓝莓到了，点图里的链接就能买", post.getString("content"));
        assertTrue(post.getJSONArray("picUrls").getString(0).contains("/files/"));
        JSONObject tag = post.getJSONArray("pics").getJSONObject(0).getJSONArray("tags").getJSONObject(0);
        assertEquals("type=0&id=2001", tag.getString("tagUrl"));
        assertEquals(2, tag.getIntValue("tagType"));
    }

    @Test
    public void sellerFindsAGoodOfTheShopByAKeyword() throws Exception {
        JobRun.gateway().accounts.openShop("13800008182", "1001");
        Activity from = AccountJobTest.signIn("13800008182");
        Bundle params = new Bundle();
        params.putString("shopId", "1001");
        assertTrue(RouteUtils.route(from, RouteUtils.getRouteURL("select_goods_link"), null, null, params, null));
        Activity goods = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(JobRun.waitForText(goods, "云南蓝莓 125g 4盒"));

        JobRun.waitForText(goods, "搜索店内商品").performClick();
        Intent toSearch = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        Activity search = JobRun.build(toSearch);
        ((EditText) search.findViewById(R.id.search_keywords)).setText("丑橘");
        search.findViewById(R.id.finish).performClick();
        View row = JobRun.waitForText(search, "丑橘 5斤装");
        assertNotNull(row);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // Only the shop's good with the keyword is listed.
        assertEquals(1, ((BaseQuickAdapter<?>) ((RecyclerView) row.getParent()).getAdapter()).getCount());
        row.performClick();
        JobRun.idle();
        assertEquals("2002", shadowOf(search).getResultIntent().getStringExtra("id"));

        shadowOf(goods).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(goods.isFinishing());
        assertEquals("2002", shadowOf(goods).getResultIntent().getStringExtra("id"));
    }

    @Test
    public void theCountLeftGrowsAgainWhenTheSellerDeletesText() throws Exception {
        AccountJobTest.signIn("13800008183");
        Activity publish = JobRun.build(new Intent(RuntimeEnvironment.getApplication(),
                PublishFeedActivity.class));
        EditText content = publish.findViewById(R.id.content);
        content.setText("蓝莓到了");
        TextView left = publish.findViewById(R.id.inputable_nums);
        assertEquals("还可以输入136字", left.getText().toString());

        content.getText().delete(3, 4);
        assertEquals("还可以输入137字", left.getText().toString());
    }

    private static ListView findList(View view) {
        while (!(view instanceof ListView)) {
            view = (View) view.getParent();
        }
        return (ListView) view;
    }
}
