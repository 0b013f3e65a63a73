package com.jalnelix.android.wdb.order;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.my.ProductCollectJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Similar shops: a shop the buyer collected a good of heads the page, the shops of its kind follow with their goods. */
@RunWith(RobolectricTestRunner.class)
public class SimilarShopJobTest {
    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void similarShopsListTheShopsOfItsKindWithTheirGoods() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800007791");
        ProductCollectJobTest.collect("2002");
        Activity similar = JobRun.open(tabs, "similar_shop?shopId=1001");
        assertNotNull(JobRun.waitForText(similar, "山间果园"));
        // The good the buyer collected there shows under its title.
        assertNotNull(JobRun.waitForText(similar, "我喜欢的"));
        // The tea shop is of the fruit shop's kind; the beauty shop is not.
        assertNotNull(JobRun.scrollTo(similar, "云上茶铺"));
        assertNotNull(JobRun.scrollTo(similar, "玫瑰花茶 罐装"));
        assertNotNull(JobRun.scrollTo(similar, "普洱熟茶 357g 茶饼"));
        assertNull(JobRun.findShownText(similar.getWindow().getDecorView(), "花间美妆"));
    }
}
