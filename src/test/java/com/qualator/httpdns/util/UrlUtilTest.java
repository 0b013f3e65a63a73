package com.qualator.httpdns.util;

import com.fenvolin.qualator.buyer.LaunchHookReset;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HTTP DNS swaps a request's host for a resolved address: the host it reads and the swap it makes. */
@RunWith(RobolectricTestRunner.class)
public class UrlUtilTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void extractsTheHostWithOrWithoutAScheme() {
        assertEquals("api.example.com", UrlUtil.extractHost("  HTTPS://API.example.com/v1/items?id=3 "));
        assertEquals("api.example.com", UrlUtil.extractHost("api.example.com/v1/items"));
        assertEquals("", UrlUtil.extractHost(null));
    }

    @Test
    public void replacesTheHostByTheAddress() {
        assertEquals("https://127.0.0.1/v1/items",
                UrlUtil.replaceHost("https://api.example.com/v1/items", "api.example.com", "127.0.0.1"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesAMissingAddress() {
        UrlUtil.replaceHost("https://api.example.com/", "api.example.com", null);
    }
}
