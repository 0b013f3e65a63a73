package com.jalnelix.flutter.hybridrouter.page;

import android.content.Context;

/** A native page that starts activities for its plugins and hands their results back. */
public interface PageContainer {
    Context getContext();

    int generateRequestCodeByCallback(ActivityResultCallback callback);
}
