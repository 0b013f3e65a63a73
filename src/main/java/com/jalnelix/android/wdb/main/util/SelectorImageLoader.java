/*
 * Builds a two-state image for a WdImageView from two URLs: both images are downloaded in one
 * background AsyncTask, combined into a StateListDrawable keyed on the selected state, and set on
 * the view on the main thread.
 */
package com.jalnelix.android.wdb.main.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;

import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SelectorImageLoader {

    public static void setSelectorDrawable(final String normalUrl,
                                           final String selectedUrl,
                                           final WdImageView imageView) {
        new AsyncTask<Void, Void, Drawable>(){

            @Override
            protected Drawable doInBackground(Void... voids) {
                StateListDrawable stateListDrawable = new StateListDrawable();
                Drawable normalDrawable = loadDrawableFromUrl(normalUrl);
                Drawable selectedDrawable = loadDrawableFromUrl(selectedUrl);
                // The selected entry goes first because StateListDrawable uses the first entry
                // that matches; the second entry matches any state without selected.
                stateListDrawable.addState(new int[] { android.R.attr.state_selected }, selectedDrawable);
                stateListDrawable.addState(new int[] { -android.R.attr.state_selected }, normalDrawable);
                return stateListDrawable;
            }

            @Override
            protected void onPostExecute(Drawable drawable) {
                super.onPostExecute(drawable);
                // Runs on the main thread; the view stays referenced until both downloads finish.
                imageView.setImageDrawable(drawable);
            }
        }.execute();

    }
    private static Drawable loadDrawableFromUrl(final String imagePath) {
        Drawable drawable = null;
        try {

            // A malformed or null URL or a failed read lands in the catch and returns null, so
            // that state shows no image.
            URL url = new URL(imagePath);
            InputStream input = url.openStream();
            try {
                // The name argument only labels the source; the stream content decides the decoded
                // image.
                drawable = Drawable.createFromStream(input, "netUrl.jpg");
            } finally {
                input.close();
            }

        } catch (IOException exception) {
        }
        return drawable;
    }
}
