package com.jalnelix.flutter.hybridrouter.page;

import android.content.Intent;

/** Receives the result of an activity a page started with a request code it generated. */
public interface ActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
