package com.jalnelix.flutter.hybridrouter.page;

import android.content.Intent;

import java.util.Map;

/** A native page of the hybrid router: what its plugins and the router reach it by. */
public interface HybridPage extends FlutterPage, RouterPage, PageContainer {
    void startActivityForResult(Intent intent, int requestCode);

    /** Closes the page, handing the result map to the page that opened it. */
    void closePage(Map<String, Object> result);
}
