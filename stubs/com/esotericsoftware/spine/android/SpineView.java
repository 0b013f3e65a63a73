// Stand-in for the Spine runtime for Android (com.esotericsoftware.spine, on libGDX utils), a renderer not rebuilt here; names are the ones the app calls.
package com.esotericsoftware.spine.android;

import android.content.Context;
import android.view.View;

import com.esotericsoftware.spine.android.bounds.a;
import com.esotericsoftware.spine.android.bounds.b;

/** Shows a skeleton; with no renderer it lays out and keeps state but draws nothing. */
public class SpineView extends View {

    private h controller;
    private com.esotericsoftware.spine.android.b drawable;
    private a bounds;

    public SpineView(Context context) {
        super(context);
    }

    public static SpineView a(com.esotericsoftware.spine.android.b drawable, Context context, h controller) {
        SpineView view = new SpineView(context);
        view.drawable = drawable;
        view.controller = controller;
        controller.init(drawable);
        return view;
    }

    public void setBoundsProvider(b provider) {
        bounds = provider.a(drawable);
        invalidate();
    }

    public a getBounds() {
        return bounds;
    }

    public h getController() {
        return controller;
    }
}
