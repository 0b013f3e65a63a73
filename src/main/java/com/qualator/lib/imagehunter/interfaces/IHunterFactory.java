package com.qualator.lib.imagehunter.interfaces;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

/**
 * Makes one IHunter per request, bound to its host.
 */
public interface IHunterFactory {
    IHunter create(Context context);

    IHunter create(Activity activity);

    IHunter create(FragmentActivity fragmentActivity);

    IHunter create(Fragment fragment);

    IHunter create(androidx.fragment.app.Fragment fragment);
}
