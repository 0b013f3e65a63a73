package com.fenvolin.lib.im.ui;

import androidx.fragment.app.FragmentActivity;

/**
 * 占位的Activity
 */
public class PluginStubFragmentActivity_ extends FragmentActivity {
}
