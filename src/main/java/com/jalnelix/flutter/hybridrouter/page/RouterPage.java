package com.jalnelix.flutter.hybridrouter.page;

import android.app.Activity;
import android.content.Context;

/** A native page of the hybrid router, seen by plugins that need its context or activity. */
public interface RouterPage {
    Context getContext();

    Activity getActivity();
}
