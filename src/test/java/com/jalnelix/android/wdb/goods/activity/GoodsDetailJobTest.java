package com.jalnelix.android.wdb.goods.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.StartTest;
import com.fenvolin.qualator.buyer.dialog.DialogStateHolder;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.business.tool.ClickUtils;
import com.jalnelix.android.wdb.follow.activity.FeedFullVideoActivity;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;
import com.jalnelix.transaction.cart.CartJobTest;
import com.jalnelix.transaction.cart.MiniSkuDialogActivity;
import com.jalnelix.transaction.cart.SkuDialogActivity;
import com.jalnelix.transaction.order.OrderConfirmActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The goods page as a buyer opens it by its route: the good loads; a sku is chosen and put in the cart, bought now (the order confirm scrolled to its end), a shop coupon fetched, the comments read, a comment's video played. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailJobTest {

    /** The goods pages a test opened. */
    private final List<Activity> pages = new ArrayList<>();

    /**
     * Each test starts the program anew, but in a JVM that keeps the statics of the test before: the time of the last
     * tap (the clock starts again) is made this start's.
     */
    @Before
    public void newStart() throws ReflectiveOperationException {
        Field lastClick = ClickUtils.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        // Left, as the buyer leaves them: a goods page still started takes a later test's sign-in as its own and
        // goes on with the action it began (its cart, buy or coupon tap).
        LaunchHookReset.restore();
        for (Activity page : pages) {
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(page);
        }
    }

    private Activity openGoods(Activity tabs, String itemId) throws Exception {
        Activity page = JobRun.open(tabs, "goods_detail?product_id=" + itemId);
        pages.add(page);
        return page;
    }

    /** The text shown somewhere down the page, scrolled to as the buyer would; null when none shows it. */
    private static TextView scrollTo(Activity page, String text) {
        return scrollTo(page, R.id.recycler_view, text);
    }

    private static TextView scrollTo(Activity page, int listId, String text) {
        return scrollTo(page, listId, text, View.NO_ID);
    }

    /** As above, counting only a text view of the given id (any, with View.NO_ID). */
    private static TextView scrollTo(Activity page, int listId, String text, int textId) {
        RecyclerView list = page.findViewById(listId);
        for (int pass = 0; pass < 15; pass++) {
            JobRun.idle();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                JobRun.idle();
                TextView found = find(page.getWindow().getDecorView(), text, textId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text view under the view, drawn readable, whose text contains the given text. */
    private static TextView find(View view, String text) {
        return find(view, text, View.NO_ID);
    }

    private static TextView find(View view, String text, int textId) {
        if (view instanceof TextView && (textId == View.NO_ID || view.getId() == textId)
                && ((TextView) view).getText().toString().contains(text) && JobRun.readable((TextView) view)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text, textId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void goodsPageLoadsTheGoodFromItsRoute() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        View agree = tabs.findViewById(tabs.getResources().getIdentifier("privacy_button", "id", tabs.getPackageName()));
        if (agree != null) {
            agree.performClick();
        }
        JobRun.idle();
        Activity goods = openGoods(tabs, "2001");
        assertNotNull("the good's name did not show", scrollTo(goods, "云南蓝莓 125g 4盒"));
        assertNotNull("its description did not show", scrollTo(goods, "云南蓝莓 125g 4盒，昆明山间果园发货"));
        TextView recommended = scrollTo(goods, "大家都喜欢");
        assertNotNull("its recommended goods did not show", recommended == null ? null : find((View) recommended.getParent(), "玫瑰精油 护手霜"));
        // A guest's cart tap asks for the login first.
        goods.findViewById(R.id.wdb_add_shopping_cart_btn).performClick();
        Intent login = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertNotNull("the cart tap asked for no login", login);
        assertTrue(login.getComponent().getClassName(), login.getComponent().getClassName().contains(".wdaccount."));
    }

    /** The open goods page, handed another good (as the collect list starts it, by its product_id), shows that good. */
    @Test
    public void theOpenGoodsPageShowsTheGoodANewIntentNames() throws Exception {
        JobRun.tabs();
        Application app = RuntimeEnvironment.getApplication();
        Activity goods = JobRun.build(new Intent(app, GoodsDetailActivity.class).putExtra(GoodsDetailActivity.PRODUCT_ID, "2001"));
        pages.add(goods);
        assertNotNull(scrollTo(goods, R.id.recycler_view, "云南蓝莓 125g 4盒", R.id.txt_commodity_name));
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(goods,
                new Intent(app, GoodsDetailActivity.class).putExtra(GoodsDetailActivity.PRODUCT_ID, "2003"));
        assertNotNull("the page did not load the new good", scrollTo(goods, R.id.recycler_view, "褚橙 礼盒 10斤", R.id.txt_commodity_name));
    }

    /** The share button's copy link copies the good's own link, and that link opens the good's page. */
    @Test
    public void copyLinkCopiesTheGoodsLinkThatOpensItsPage() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        // The start sets up the share library once the privacy terms are agreed.
        if (DialogStateHolder.DialogState.INSTANCE.getListener() != null) {
            DialogStateHolder.DialogState.INSTANCE.getListener().onConfirm();
        }
        Activity goods = openGoods(tabs, "2003");
        assertNotNull(scrollTo(goods, "褚橙 礼盒 10斤"));
        goods.findViewById(R.id.share_btn).performClick();
        Application app = RuntimeEnvironment.getApplication();
        JobRun.build(StartTest.nextStarted(app));
        View copy = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制链接");
        ((View) copy.getParent().getParent()).performClick();
        JobRun.idle();
        JobRun.build(StartTest.nextStarted(app));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
        String link = JobRun.link("goods_detail?product_id=2003");
        assertTrue(copied, copied.contains(link));

        assertTrue(Nav.from(tabs).toUri(copied.substring(copied.indexOf(link))));
        Intent toGoods = StartTest.nextStarted(app);
        assertEquals(GoodsDetailActivity.class.getName(), toGoods.getComponent().getClassName());
        assertNotNull(scrollTo(JobRun.build(toGoods), "褚橙 礼盒 10斤"));
    }

    @Test
    public void buyerChoosesASkuAndAddsTwoToTheCart() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800005555");
        Activity goods = openGoods(tabs, "2006");
        assertNotNull(scrollTo(goods, "玫瑰花茶 罐装"));
        goods.findViewById(R.id.wdb_add_shopping_cart_btn).performClick();
        Activity sku = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertEquals(SkuDialogActivity.class, sku.getClass());
        View dialog = sku.getWindow().getDecorView();
        assertNotNull("the skus did not show", JobRun.waitForText(sku, "大罐 100g"));
        // No sku chosen yet: the dialog asks for one and stays.
        find(dialog, "加入购物车").performClick();
        assertEquals("请选择规格", ShadowToast.getTextOfLatestToast());
        find(dialog, "大罐 100g").performClick();
        find(dialog, "加").performClick();
        find(dialog, "加入购物车").performClick();
        JobRun.idle();
        Activity cart = JobRun.open(tabs, "cart");
        View line = CartJobTest.line(cart, "玫瑰花茶 罐装");
        assertNotNull("the cart did not show the good", line);
        assertEquals("2", ((TextView) line.findViewById(com.jalnelix.transaction.R.id.txt_amount)).getText().toString());
        assertNotNull(JobRun.waitForText(cart, "69.00"));
    }

    @Test
    public void buyNowTakesTwoToTheOrderConfirm() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800004444");
        Activity goods = openGoods(tabs, "2003");
        assertNotNull(scrollTo(goods, "褚橙"));
        goods.findViewById(R.id.wdb_buy_btn).performClick();
        Activity sku = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        JobRun.waitForText(sku, "¥");
        find(sku.getWindow().getDecorView(), "加").performClick();
        find(sku.getWindow().getDecorView(), "立即购买").performClick();
        Activity confirm = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertEquals(OrderConfirmActivity.class, confirm.getClass());
        assertNotNull("the order confirm did not show the good",
                scrollTo(confirm, com.jalnelix.transaction.R.id.order_confirm_list, "褚橙 礼盒 10斤"));
        assertNotNull("two were not priced", JobRun.waitForText(confirm, "256.00"));
        // Scrolled to its end, every row bound: the shop's row shows how it is delivered.
        RecyclerView rows = confirm.findViewById(com.jalnelix.transaction.R.id.order_confirm_list);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        JobRun.idle();
        TextView delivery = scrollTo(confirm, com.jalnelix.transaction.R.id.order_confirm_list, "快递");
        assertNotNull("the shop row did not show its delivery", delivery);
        assertEquals(com.jalnelix.transaction.R.id.delivery_price, delivery.getId());
    }

    @Test
    public void buyerFetchesAShopCouponFromTheGoodsPage() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800003333");
        Activity goods = openGoods(tabs, "2001");
        assertNotNull("the coupon row did not show", scrollTo(goods, "满50减5"));
        goods.findViewById(R.id.coupon_rl).performClick();
        Activity coupons = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(scrollTo(coupons, R.id.coupon_recycler, "可领取优惠券"));
        View card = scrollTo(coupons, R.id.coupon_recycler, "满50元可用");
        while (card.findViewById(R.id.courtesy_card_get) == null) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.courtesy_card_get).performClick();
        assertEquals("领取成功", JobRun.waitForToast("领取成功"));
        // Its one a buyer is fetched: the reloaded list shows it among the fetched ones.
        assertNotNull(scrollTo(coupons, R.id.coupon_recycler, "已领取优惠券"));
    }

    @Test
    public void theCommentCardOpensTheGoodsComments() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        Activity goods = openGoods(tabs, "2001");
        assertNotNull("the comment card did not show", scrollTo(goods, "商品评价(3)"));
        assertNotNull(scrollTo(goods, "好评66%"));
        goods.findViewById(R.id.comment_touch).performClick();
        // Left for the comments, the goods page pauses and so hands them its good, as on a phone.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(goods);
        Activity comments = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertEquals(CommodityCommentListActivity.class, comments.getClass());
        assertNotNull(JobRun.waitForText(comments, "蓝莓很新鲜，颗颗饱满"));
        assertNotNull(JobRun.waitForText(comments, "有几颗压坏了，味道偏酸"));
    }

    /** A good of two skus: its comments' 选择款式 opens the mini sku dialog with its skus to choose from. */
    @Test
    public void theCommentsChooseAStyleInTheMiniSkuDialog() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        Activity goods = openGoods(tabs, "2006");
        assertNotNull("the comment card did not show", scrollTo(goods, "商品评价(1)"));
        goods.findViewById(R.id.comment_touch).performClick();
        // Left for the comments, the goods page pauses and so hands them its good (its skus).
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(goods);
        Activity comments = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(JobRun.waitForText(comments, "玫瑰香气足"));
        JobRun.waitForText(comments, "选择款式").performClick();
        Activity sku = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertEquals(MiniSkuDialogActivity.class, sku.getClass());
        assertNotNull(JobRun.waitForText(sku, "选择款式"));
        assertNotNull("the skus did not show", JobRun.waitForText(sku, "小罐 50g"));
        assertNotNull(JobRun.waitForText(sku, "大罐 100g"));
    }

    /** A comment's video plays full screen (full_item_video). */
    @Test
    public void aCommentsVideoPlaysFullScreen() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        Activity goods = openGoods(tabs, "2001");
        // The banner's comment ticker reads the same words; the comment card shows them in its comment_tv.
        View card = scrollTo(goods, R.id.recycler_view, "有几颗压坏了", R.id.comment_tv);
        assertNotNull("the comment with a video did not show", card);
        while (card.findViewById(R.id.video_view) == null) {
            card = (View) card.getParent();
        }
        // Its address comes from the video service while the card shows.
        JobRun.idle();
        card.findViewById(R.id.video_view).performClick();
        Intent toPlayer = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(FeedFullVideoActivity.class.getName(), toPlayer.getComponent().getClassName());
        assertTrue(toPlayer.getDataString(), toPlayer.getDataString().contains("v7001_hd.mp4"));
        Activity player = JobRun.build(toPlayer);
        assertFalse("the player found no video", player.isFinishing());
        // Off wifi the player asks first; the buyer plays on (土豪任性) and the video starts full screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_button).performClick();
        JobRun.idle();
        VDVideoView video = player.findViewById(com.jalnelix.android.wdb.follow.R.id.luc_player_view);
        assertTrue("the video did not start", video.isStarted());
        // Its full-screen button plays the same video on the full-screen page.
        player.findViewById(com.jalnelix.android.wdb.follow.R.id.vd_play_img_full_screen).performClick();
        Activity full = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        VDVideoView fullVideo = full.findViewById(com.jalnelix.android.wdb.follow.R.id.vd_play_player_view);
        assertTrue(String.valueOf(fullVideo.getVideoUri()), fullVideo.getVideoUri().toString().contains("v7001_hd.mp4"));
    }

    /**
     * The parameter and delivery rows show the good's own and open their dialogs with the whole of it; a crowdfunded
     * good's charge button (充电) opens the dialog of the buyer's V-coins, none bought.
     */
    @Test
    public void parameterDeliveryAndChargeDialogsOpenFromTheGoodsPage() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800006666");
        Activity goods = openGoods(tabs, "2001");
        assertNotNull("the parameter row did not show", scrollTo(goods, "产地 品类"));
        goods.findViewById(R.id.parameter_rl).performClick();
        Activity parameters = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(JobRun.waitForText(parameters, "昆明"));
        assertNotNull(JobRun.waitForText(parameters, "浆果"));
        newStart();
        assertNotNull("the delivery row did not show", scrollTo(goods, "门店自提"));
        goods.findViewById(R.id.delivery_service_rl).performClick();
        Activity delivery = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(JobRun.waitForText(delivery, "昆明发货"));
        assertNotNull(JobRun.waitForText(delivery, "山间果园"));
        newStart();
        Activity crowdfunded = openGoods(tabs, "2005");
        TextView chargeButton = JobRun.waitForText(crowdfunded, "充电");
        assertNotNull("the charge button did not show", chargeButton);
        ((View) chargeButton.getParent()).performClick();
        Activity charge = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        JobRun.idle();
        assertEquals("0", ((TextView) charge.findViewById(R.id.tv_my_vcharge)).getText().toString());
    }

    /** The freight row opens the shop's postage, the service row its promises (the goods_service_dialog link). */
    @Test
    public void freightAndServiceDialogsShowTheShopsTerms() throws Exception {
        Activity goods = openGoods(JobRun.tabs(), "2003");
        assertNotNull("the freight row did not show", scrollTo(goods, "快递 免运费"));
        goods.findViewById(R.id.delivery_fee_rl).performClick();
        Activity freight = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(JobRun.waitForText(freight, "全国包邮"));
        newStart();
        assertNotNull("the service row did not show", scrollTo(goods, "门店自提"));
        goods.findViewById(R.id.service_icons_ll).performClick();
        Activity services = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(JobRun.waitForText(services, "所有地区免运费"));
    }
}
