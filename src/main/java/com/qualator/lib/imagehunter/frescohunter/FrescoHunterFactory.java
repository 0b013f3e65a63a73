/*
 * Creates a new FrescoHunter on each call, with the constructor chosen by argument type. Activity
 * and FragmentActivity are passed as plain Contexts, so the hunter gets the activity itself. Both
 * fragment overloads instead go through the fragment's activity to its application context.
 */
package com.qualator.lib.imagehunter.frescohunter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.qualator.lib.imagehunter.interfaces.IHunter;
import com.qualator.lib.imagehunter.interfaces.IHunterFactory;

public class FrescoHunterFactory implements IHunterFactory {
    //-----------------------------------------------------------------------------
    // Override Methods
    //-----------------------------------------------------------------------------

    @Override
    public IHunter create(Context context) {
        return new FrescoHunter(context);
    }

    @Override
    public IHunter create(Activity activity) {
        return new FrescoHunter(activity);
    }

    @Override
    public IHunter create(FragmentActivity fragmentActivity) {
        return new FrescoHunter(fragmentActivity);
    }

    /**
     * The fragment must be attached, since its constructor calls getActivity().
     */
    @Override
    public IHunter create(Fragment fragment) {
        return new FrescoHunter(fragment);
    }

    @Override
    public IHunter create(androidx.fragment.app.Fragment fragment) {
        return new FrescoHunter(fragment);
    }
}
